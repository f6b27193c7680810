/*
 * Shows a customer's bookings as a pager with the pending list on page 0 and the completed list on
 * page 1, plus two buttons that act as tabs above it. The one-element isCompleted array holds the
 * selected tab. It is written by the launch arguments, the page listener, both button touch
 * listeners and the pending-bookings event, and each of these then calls handleTab to restyle the
 * buttons and move the pager. The adapter and handleTab share the two lazily created list
 * fragments, so both paths show the same instances. EventBus events reach this fragment only
 * between onStart and onStop.
 */
package com.priviro.services.home.customer.account.bookings.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.BookingStatusChangedEvent;
import com.priviro.services.event.GoToPendingBookingsEvent;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentBookings extends Fragment {


    @BindView(R.id.vp_bookings) ViewPager pager;
    @BindView(R.id.upcoming_btn) Button upcomingBtn;
    @BindView(R.id.completed_btn) Button completedBtn;
    @BindView(R.id.abl_bookings) AppBarLayout appBarLayout;

    /**
     * Index of the last chosen page, set by the page listener and the buttons. The event handler
     * and onResume call handleTab without updating it.
     */
    public int currentActiveBooking;
    int pos;
    boolean isAccount;
    final int PENDING_TAB = 0;
    final int COMPLETED_TAB = 1;
    Bundle arguments;

    /**
     * Index 0 is true when the completed page is selected. It starts false, so the pending page
     * shows unless the arguments say otherwise.
     */
    final boolean[] isCompleted = new boolean[]{false};

    public FragmentBookings() {
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(GoToPendingBookingsEvent event) {
        isCompleted[0] = false;
        handleTab(isCompleted[0]);
    }


    public static FragmentBookings create(boolean isAccount) {
        FragmentBookings fragment = new FragmentBookings();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isAccount", isAccount);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Passing true opens the fragment on the completed page. The one-argument create leaves this
     * key absent, so onCreateView keeps the default of false.
     */
    public static FragmentBookings create(boolean isAccount, boolean isCompleted) {
        FragmentBookings fragment = new FragmentBookings();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isAccount", isAccount);
        bundle.putBoolean("isCompleted", isCompleted);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Subscribe(sticky = true)
    public void onCheckoutSuccessful(BookingStatusChangedEvent event) {
        if (!Utility.isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(event);
            if (fragmentPending != null) fragmentPending.refreshList(true);
            if (fragmentCompleted != null) fragmentCompleted.refreshList(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    FragmentBookingsList fragmentCompleted;
    FragmentBookingsList fragmentPending;

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored tab on each resume, so button colors and the pager page match
        // isCompleted again.
        handleTab(isCompleted[0]);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            new VaniHashMap<>();
        }
    }

    private void sendViewEventTracking(int position) {
        switch (position) {
            default:
                return;
        }
    }

    View root;
    String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        arguments = getArguments();
        // The isAccount argument put in by create is not read here. The field is always true after
        // this line, so the adapter reports two pages.
        isAccount = true;

        if (arguments != null) {
            // When the key is absent, the current value is kept as the default.
            isCompleted[0] = arguments.getBoolean("isCompleted", isCompleted[0]);
        }

        root = inflater.inflate(R.layout.frame_bookings, container, false);
        ButterKnife.bind(this, root);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentActiveBooking = position;
                // Only position 1 counts as completed; every other position selects pending.
                isCompleted[0] = position == 1;
                handleTab(isCompleted[0]);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The child fragment manager is used because the pages are nested inside this fragment.
        pager.setAdapter(new BookingsPagerAdapter(getChildFragmentManager()));

        upcomingBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isCompleted[0] = false;
                currentActiveBooking = PENDING_TAB;
                handleTab(isCompleted[0]);
                return true;
            }
        });

        completedBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isCompleted[0] = true;
                currentActiveBooking = COMPLETED_TAB;
                handleTab(isCompleted[0]);
                return true;
            }
        });

        userId = AppSettings.getCurrentUserId();

        return root;
    }

    /**
     * Marks the chosen button as pressed and the other as normal, then moves the pager. Calling
     * setCurrentItem on the page already shown does not fire onPageSelected, so a call that starts
     * in the page listener ends there instead of looping. The method needs the views bound in
     * onCreateView and an attached activity for the color lookups.
     */
    public void handleTab(boolean isComplete) {

        // The list fragment is created here as well as in getItem, so whichever runs first builds
        // the single shared instance.
        if (isComplete) {

            // 2183 selects the completed bookings list
            if (fragmentCompleted == null)
                fragmentCompleted = FragmentBookingsList.create(isAccount, FragmentBookingsList.TYPE_COMPLETED);

            completedBtn.setBackgroundResource(R.drawable.round_button_pink_booking_pressed);
            completedBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            upcomingBtn.setBackgroundResource(R.drawable.round_button_pink_booking_normal);
            upcomingBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));
            pager.setCurrentItem(1);

        } else {

            // 2182 selects the pending bookings list
            if (fragmentPending == null)
                fragmentPending = FragmentBookingsList.create(isAccount, FragmentBookingsList.TYPE_PENDING);

            upcomingBtn.setBackgroundResource(R.drawable.round_button_pink_booking_pressed);
            upcomingBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            completedBtn.setBackgroundResource(R.drawable.round_button_pink_booking_normal);
            completedBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));
            pager.setCurrentItem(0);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    class BookingsPagerAdapter extends FragmentPagerAdapter {


        public BookingsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and re-fetch every page on
            // notifyDataSetChanged instead of keeping the cached ones.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return isAccount ? 2 : 3;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            // Any position other than 1, including position 2 when getCount gives 3, returns the
            // shared pending list.
            if (position == 1) {
                if (fragmentCompleted == null)
                    fragmentCompleted = FragmentBookingsList.create(isAccount, FragmentBookingsList.TYPE_COMPLETED);
                fragment = fragmentCompleted;
            } else {
                if (fragmentPending == null)
                    fragmentPending = FragmentBookingsList.create(isAccount, FragmentBookingsList.TYPE_PENDING);
                fragment = fragmentPending;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist only for positions 0 and 1; any other position gets null.
            switch (position) {
                case 0:
                    return getContext().getString(R.string.pending);
                case 1:
                    return getContext().getString(R.string.completed);
                default:
                    return null;
            }
        }
    }

}
