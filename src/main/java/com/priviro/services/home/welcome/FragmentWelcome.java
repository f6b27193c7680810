/*
 * Shows the welcome screen with a login button and a register button. Each button asks the host
 * activity, which must implement Communicator, to swap in the next screen. The arguments given to
 * create are passed on to the login screen only, and the register screen always starts without
 * arguments. The title is reset to the app name on each resume.
 */
package com.priviro.services.home.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priviro.services.R;
import com.priviro.services.util.Communicator;

/** Asks a signed-out user to log in or sign up. */
public class FragmentWelcome extends Fragment {

    /**
     * Builds the fragment and keeps the bundle as its arguments, so that a login click can forward
     * it.
     */
    public static FragmentWelcome create(Bundle bundle) {
        FragmentWelcome fragment = new FragmentWelcome();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        View root = inflater.inflate(R.layout.frame_welcome, container, false);
        // The host is cast once; an activity that does not implement Communicator makes this throw
        // ClassCastException.
        final Communicator communicator = (Communicator) getActivity();
        root.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                communicator.replaceFragment(FragmentLogin.create(getArguments()));
            }
        });
        root.findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                communicator.replaceFragment(FragmentRegister.create(null));
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the title on resume makes it apply again when the back stack returns to this
        // screen.
        getActivity().setTitle(R.string.app_name);
    }
}
