package com.priviro.services.home.customer;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.bottombar.HomeBottomBar;
import com.priviro.services.ui.main.BaseActivity;
import com.roughike.bottombar.OnTabSelectListener;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/** The customer's home: a tab of the bottom bar shows its screen above it. */
public class HomeActivity extends BaseActivity implements OnTabSelectListener {

    @BindView(R.id.abl_home)
    AppBarLayout appBarLayout;
    @BindView(R.id.tb_home)
    Toolbar toolbar;
    @BindView(R.id.bottomBar)
    HomeBottomBar bottomBar;
    @BindView(R.id.imgv_happiness_scrim)
    ImageView scrim;
    @BindView(R.id.booking_error_display)
    View bookingErrorDisplay;
    @BindView(R.id.booking_error_display_title)
    TextView bookingErrorDisplayTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        AppSettings.loadUser(getBaseContext());

        bottomBar.activity = this;
        bottomBar.setOnTabSelectListener(this);
    }

    @Override
    public void onTabSelected(int tabId) {
        Fragment fragment = null;
        // Each tab's screen joins here as it comes into the build
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @OnClick(R.id.booking_error_display)
    void onBookingErrorDisplayClick() {
        bookingErrorDisplay.setVisibility(View.GONE);
    }
}
