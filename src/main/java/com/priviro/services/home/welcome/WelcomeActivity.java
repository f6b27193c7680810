package com.priviro.services.home.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.priviro.services.R;
import com.priviro.services.home.settings.account.FragmentPhoneActivation;
import com.priviro.services.ui.main.BaseActivity;
import com.priviro.services.ui.main.FragmentCheckVerifyMobileEmail;
import com.priviro.services.ui.main.FragmentVerificationCode;
import com.priviro.services.util.Communicator;

/**
 * Shows the screen that the int extra "type" names; the other extras are handed to it as its arguments.
 */
public class WelcomeActivity extends BaseActivity implements Communicator {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (extras.containsKey("title")) {
            setTitle(extras.getString("title"));
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, createFragment(extras.getInt("type"), extras))
                    .commit();
        }
    }

    private Fragment createFragment(int type, Bundle extras) {
        switch (type) {
            case 0:
                return FragmentWelcome.create(extras);
            case 3:
                return FragmentPhoneActivation.create(extras);
            case 17:
                return FragmentVerificationCode.create(extras);
            case 95:
                return FragmentCheckVerifyMobileEmail.create(extras);
            case 120:
                return FragmentLogin.create(extras);
            default:
                throw new IllegalArgumentException("No screen of type " + type);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void reviewImagePath(String path) {
        // The review screen keeps its photo itself
    }
}
