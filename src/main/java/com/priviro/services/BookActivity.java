package com.priviro.services;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.priviro.services.home.customer.booking.FragmentServiceBookingV2;
import com.priviro.services.ui.main.BaseActivity;
import com.priviro.services.ui.main.FragmentServiceBookingChooseTime;
import com.priviro.services.ui.main.FragmentServiceBookingConfirmation;
import com.priviro.services.ui.main.FragmentServiceLocationAddress;
import com.priviro.services.ui.professional.FragmentProfessionalMyScheduleMonth;
import com.priviro.services.util.Communicator;

/**
 * The booking flow's screens, one per activity so that each step returns RESULT_OK to the one
 * before it. The int extra "type" names the screen; the other extras are its arguments:
 * <ul>
 * <li>{@link #TYPE_CHOOSE_DATE} (11007): the date to book. With the extra "json" = "isBooking"
 * the booking screen that reads the sticky BookServiceEvent, otherwise the month calendar of
 * the professional's free days (the chosen services are in "json").</li>
 * <li>{@link #TYPE_CHOOSE_TIME} (11002): the free times of the chosen day.</li>
 * <li>{@link #TYPE_LOCATION} (11003): the address of a house call.</li>
 * <li>{@link #TYPE_SUMMARY} (11006): the booking's summary and confirmation.</li>
 * </ul>
 */
public class BookActivity extends BaseActivity implements Communicator {

    public static final int TYPE_CHOOSE_TIME = 11002;
    public static final int TYPE_LOCATION = 11003;
    public static final int TYPE_SUMMARY = 11006;
    public static final int TYPE_CHOOSE_DATE = 11007;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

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
            case TYPE_CHOOSE_DATE:
                if ("isBooking".equals(extras.getString("json"))) {
                    return FragmentServiceBookingV2.create(extras);
                }
                return FragmentProfessionalMyScheduleMonth.create(extras);
            case TYPE_CHOOSE_TIME:
                return FragmentServiceBookingChooseTime.create(extras);
            case TYPE_LOCATION:
                return FragmentServiceLocationAddress.create(extras);
            case TYPE_SUMMARY:
                return FragmentServiceBookingConfirmation.create(extras);
            default:
                throw new IllegalArgumentException("No booking screen of type " + type);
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
        // the booking screens keep their photos themselves
    }
}
