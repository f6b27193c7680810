package com.priviro.services.home.customer.vaniteepay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priviro.services.AppDriver;
import com.priviro.services.R;
import com.priviro.services.home.Customer;
import com.priviro.services.home.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: VaniteePay: scan a shop's QR code, pay it from the balance, see the shop in the history; more than the balance is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class VaniteePayTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.server.stop();
    }

    private static void shows(Activity activity, String... texts) {
        assertTrue(AppDriver.texts(activity).toString(), AppDriver.texts(activity).containsAll(Arrays.asList(texts)));
    }

    /** The camera sees the code: the scanner decodes the image and hands the result to the screen's handler, as ZXing does. */
    private void scan(Activity scanner, String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                pixels[y * 200 + x] = code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels))));
        FragmentQR screen = (FragmentQR) ((FragmentActivity) scanner).getSupportFragmentManager().findFragmentById(R.id.container);
        screen.resultHandler.handleResult(result);
        app.settle();
    }

    /** Enters the amount and pays it with the screen's button, confirming in its dialog. */
    private void pay(Activity payment, String amount) {
        app.type(payment, R.id.vanipay_amount, amount);
        app.click(payment, R.id.next);
        app.click(payment, R.id.next);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Pay");
        app.settle();
    }

    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void paysAShopByItsQrCodeFromTheBalance() throws Exception {
        Customer.signIn(app, "meiling@example.com", "orchid88");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // No native screen opens the scanner (the React Native menu does): it opens as that menu opens it
        Activity scanner = app.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("type", 81));
        scan(scanner, scanner.getString(R.string.vpay_address) + "pro1");
        Activity payment = app.next();
        shows(payment, "How much are you paying lacquerlab?");
        // The card the payment falls back on: the server's cards are listed and the second one chosen
        app.type(payment, R.id.vanipay_amount, "10");
        app.click(payment, R.id.next);
        app.click(payment, R.id.current_card_box);
        Activity cards = app.next();
        shows(cards, "•••• •••• •••• 4242", "•••• •••• •••• 5454");
        android.widget.ListView list = (android.widget.ListView) cards.findViewById(R.id.list);
        list.getChildAt(list.getChildCount() - 2).findViewById(R.id.radioButton).performClick();
        app.click(cards, R.id.save_card_button);
        app.returnResult(cards, payment);
        assertEquals("5454 • Credits $15.00", ((TextView) payment.findViewById(R.id.current_card)).getText().toString());
        app.click(payment, R.id.next);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Pay");
        app.settle();
        shows(payment, "Credits", "-$10.00", "Total", "$0.00");
        assertEquals("You have paid lacquerlab. Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(payment.isFinishing());
        Customer.closeFinished(payment);

        app.click(scanner, R.id.history);
        Activity history = app.next();
        shows(history, "lacquerlab");
        app.tap(history, "lacquerlab");
        Activity again = app.next();
        pay(again, "30");
        assertEquals("Your balance of $5.00 does not cover $30.00.", ShadowToast.getTextOfLatestToast());
        assertTrue(!again.isFinishing());

        // Or she finds the shop by its exact username
        app.click(scanner, R.id.search);
        Activity byName = app.next();
        app.type(byName, R.id.vanipay_who, "LacquerLab");
        app.click(byName, R.id.next);
        shows(byName, "How much are you paying lacquerlab?");
    }
}
