/*
 * Shows the screen that follows a completed gift card purchase. It hides the action bar, sets the
 * app name as title and shows a button that finishes the host activity; the image view is only
 * looked up and stored.
 */
package com.priviro.services.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviro.services.R;

import java.util.ArrayList;

public class FragmentGiftCheckoutSuccess extends Fragment {

    Button next;
    ArrayList<TextView> pagesDots;
    public static final int NUM_PAGES = 4;

    static final int[] background = new int[]{
            R.drawable.app_yay1,
            R.drawable.app_yay2,
            R.drawable.app_yay3,
            R.drawable.app_yay4
    };

    ImageView imageView;

    /**
     * Attaches the given bundle as arguments; onCreateView does not use its contents.
     */
    public static FragmentGiftCheckoutSuccess create(Bundle b) {
        FragmentGiftCheckoutSuccess fragment = new FragmentGiftCheckoutSuccess();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments();

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        ((AppCompatActivity) getActivity()).setTitle(R.string.app_name);

        View root = inflater.inflate(R.layout.fragment_gift_success, container, false);

        next = root.findViewById(R.id.btn_gift_success);
        // The button is forced visible whatever the layout's default, and tapping it finishes the
        // host activity.
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        imageView = root.findViewById(R.id.image);
        return root;
    }


}
