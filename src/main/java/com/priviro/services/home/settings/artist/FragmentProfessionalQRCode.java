/*
 * Draws the shop's payment QR code into an image view when the screen's view is created. The
 * encoded text is the vpay_address string followed by the current professional user id from
 * AppSettings. ZXing's QRCodeWriter turns that text into a SIZE by SIZE bit matrix, and the matrix
 * is copied pixel by pixel into an ARGB bitmap.
 */
package com.priviro.services.home.settings.artist;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priviro.services.AppSettings;
import com.priviro.services.R;

/**
 * The shop's VaniteePay QR code, which customers scan to pay it: the VaniteePay address followed by the shop's id.
 */
public class FragmentProfessionalQRCode extends Fragment {

    /**
     * Width and height in pixels of the square code, and of the bitmap made from it.
     */
    private static final int SIZE = 512;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.my_qr_code);
        View root = inflater.inflate(R.layout.frame_professional_qr_code, container, false);
        try {
            BitMatrix code = new QRCodeWriter().encode(getString(R.string.vpay_address) + AppSettings.getCurrentProUserId(),
                    BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int i = 0; i < pixels.length; i++) {
                // Pixels are stored row by row, so index i is column i % SIZE and row i / SIZE;
                // with SIZE 512, index 1025 is column 1, row 2.
                pixels[i] = code.get(i % SIZE, i / SIZE) ? Color.BLACK : Color.WHITE;
            }
            ((ImageView) root.findViewById(R.id.qr)).setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            // If encoding fails, no bitmap is set and the inflated view is still returned.
            e.printStackTrace();
        }
        return root;
    }
}
