/*
 * Hosts the account screen as a four-page tabbed ViewPager (profile, bookings, wallet, likes),
 * with each page wrapped in FragmentFake so its real content is added after a staggered delay.
 * Child pages post EventBus events that the subscriber methods here turn into page switches, and
 * they relay follow-up events for the target page. A sticky GoToWalletsDealView read in onCreate
 * sets state that onCreateView consumes once. Registration happens at the end of onCreateView and
 * is undone in onDestroyView, so the handlers that move the pager only run while the view exists.
 */
package com.priviro.services.home.customer.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.ChooseLikedTypeEvent;
import com.priviro.services.event.ChooseWalletTypeEvent;
import com.priviro.services.event.GoToPendingBookingsEvent;
import com.priviro.services.event.GoToWalletsDealView;
import com.priviro.services.event.MoreUpcomingBookingsEvent;
import com.priviro.services.event.NavigateToUserCreditsEventFromReact;
import com.priviro.services.event.RefreshUserCreditsEventFromReact;
import com.priviro.services.event.SendToRedeemFormEvent;
import com.priviro.services.event.SendToWalletEvent;
import com.priviro.services.event.ShowToastEvent;
import com.priviro.services.event.UpdateNotificationMyAccountEvent;
import com.priviro.services.home.customer.HomeActivity;
import com.priviro.services.home.customer.account.bookings.list.FragmentBookings;
import com.priviro.services.home.customer.account.likes.FragmentLikes;
import com.priviro.services.home.customer.account.profile.FragmentUserProfile;
import com.priviro.services.home.customer.account.wallet.FragmentWallet;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.util.Font;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.view.RedeemFormFocusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentAccount extends Fragment {
    public static final String FRAGMENT_PROFILE = "fragmentProfile";
    public static final String FRAGMENT_BOOKING = "fragmentBooking";
    public static final String FRAGMENT_WALLET = "fragmentWallet";
    public static final String FRAGMENT_LIKES = "fragmentLikes";

    /**
     * Static, so every instance shares it; onCreateView sets it from the arguments, and the page
     * listener overwrites it on each page selection.
     */
    public static int position;

    /**
     * These indices must agree with the page order in getItem, getPageTitle and the count of 4 in
     * getCount.
     */
    final int ME_TAB = 0;
    final int BOOKINGS_TAB = 1;
    final int WALLET_TAB = 2;
    final int LIKES_TAB = 3;

    /**
     * Set by the SendToWalletEvent handler and forwarded in ChooseWalletTypeEvent so the wallet
     * page knows which section to open.
     */
    public boolean fromProfileCredits;
    public boolean fromProfilePoints;
    View root;
    Fragment fragmentProfile;
    Fragment fragmentBooking;
    Fragment fragmentWallet;
    Fragment fragmentLikes;
    /**
     * Stored so that onCreateOptionsMenu can show the badge even if the count arrived before the
     * menu was built.
     */
    private int notificationCount;
    private TextView notificationBadge;
    /**
     * buyDeal, showRefundToast and amount are copied from a sticky GoToWalletsDealView and
     * consumed once in onCreateView.
     */
    private boolean buyDeal;
    private boolean showRefundToast;
    private String amount;

    @Subscribe
    public void onEventMainThread(MoreUpcomingBookingsEvent event) {
        // Compares string resource ids: the upcoming bookings id opens the bookings tab, and any
        // other id opens the likes tab.
        if (event.text == R.string.upcoming_bookings) {
            EventBus.getDefault().post(new GoToPendingBookingsEvent());
            pager.setCurrentItem(BOOKINGS_TAB);
        } else {
            // 0 selects liked artists, 1 liked photos
            int type = event.text == R.string.liked_artists ? 0 : 1;
            // Posted sticky so the likes page still receives the choice if it registers only after
            // its FragmentFake delay.
            EventBus.getDefault().postSticky(new ChooseLikedTypeEvent(type));
            pager.setCurrentItem(LIKES_TAB);
        }
    }

    @Subscribe
    public void onEventMainThread(SendToWalletEvent event) {
        // The id tells which profile container was tapped. Any other id clears both flags, so the
        // wallet opens with neither section chosen.
        if (event.id == R.id.credits_container) {
            fromProfileCredits = true;
            fromProfilePoints = false;
        } else if (event.id == R.id.points_container) {
            fromProfilePoints = true;
            fromProfileCredits = false;
        } else {
            fromProfilePoints = false;
            fromProfileCredits = false;
        }

        EventBus.getDefault().post(new ChooseWalletTypeEvent(fromProfileCredits, fromProfilePoints));
        pager.setCurrentItem(WALLET_TAB, true);
    }

    @Subscribe
    public void onEventMainThread(SendToRedeemFormEvent event) {
        EventBus.getDefault().post(new RedeemFormFocusEvent());
        pager.setCurrentItem(ME_TAB);
    }

    /**
     * Sticky, so an event posted before registration is still delivered. onCreate also calls this
     * directly, and there the argument may be null because getStickyEvent returns null when
     * nothing is stored.
     */
    @Subscribe(sticky = true)
    public void goToDealsWallet(GoToWalletsDealView event) {
        if(!Utility.isEmpty(event)) {
            buyDeal = event.buyDeal;
            showRefundToast = event.showToast;
            amount = event.amount;
            // Removing the sticky event stops the same deal state from being applied again on the
            // next registration.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true)
    public void updateNotificationCount(final UpdateNotificationMyAccountEvent event) {
        if(!Utility.isEmpty(event)) {
            // The Handler posts to the thread that delivered the event, and the update runs 500 ms
            // later. The count is stored before the badge check so that a menu built later can
            // still show it. This sticky event is never removed, so it is delivered again at each
            // registration.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationCount = event.notificationCount;
                    if(notificationBadge == null) {
                        return;
                    }
                    if(event.notificationCount > 0) {
                        notificationBadge.setVisibility(View.VISIBLE);
                        notificationBadge.setText(String.valueOf(event.notificationCount));
                    } else {
                        // INVISIBLE rather than GONE keeps the badge's layout space.
                        notificationBadge.setVisibility(View.INVISIBLE);
                    }
                }
            },500);
        }
    }

    @Subscribe(sticky = true)
    public void onEventFromReact(NavigateToUserCreditsEventFromReact event) {
        if(!Utility.isEmpty(event)) {
            // Removed first so that a later registration does not repeat the navigation. The
            // sticky refresh event then reaches the wallet page whenever that page subscribes.
            EventBus.getDefault().removeStickyEvent(event);
            EventBus.getDefault().postSticky(new RefreshUserCreditsEventFromReact());
            pager.setCurrentItem(WALLET_TAB, true);
        }
    }

    public MyAccountPagerAdapter myAccountPagerAdapter;

    AppBarLayout appBarLayout;
    TabLayout tabs;
    ViewPager pager;

    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new FragmentAccount();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate with the child FragmentManager, so the adapter and its cached pages
        // outlive view recreation of this fragment instance.
        myAccountPagerAdapter = new MyAccountPagerAdapter(getChildFragmentManager());
        setHasOptionsMenu(true);
        // Read here because registration only happens at the end of onCreateView, after the
        // buyDeal check. Waiting for sticky delivery would set buyDeal too late for the first
        // view.
        goToDealsWallet(EventBus.getDefault().getStickyEvent(GoToWalletsDealView.class));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.my_account);
        // Looks up the toolbar in the host activity's layout, not in this fragment's view.
        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.tb_home);
        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sixthGray));
        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.grey_500));
        
       root = inflater.inflate(R.layout.frame_my_account, container, false);

        // getInt returns 0 when the key is absent, which selects the profile tab.
        position = getArguments().getInt("position");
        tabs = (TabLayout) root.findViewById(R.id.tl_bookings);
        appBarLayout = (AppBarLayout) root.findViewById(R.id.abl_bookings);
        Utility.changeTabsFont(tabs, Font.getInstance(getActivity()).getVarelaRound());
        pager = (ViewPager) root.findViewById(R.id.vp_bookings);
        // A limit of 4 covers all four pages, so none are destroyed when the user swipes between
        // tabs.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(myAccountPagerAdapter);

        // The deal path opens the wallet and posts a sticky toast event for it, then clears
        // buyDeal so that a recreated view falls back to the argument position.
        if (buyDeal) {
            pager.setCurrentItem(WALLET_TAB);
            EventBus.getDefault().postSticky(new ShowToastEvent(showRefundToast, amount));
            buyDeal = false;
        } else {
          pager.setCurrentItem(position);
        }
        // Records the selected page in the static position field on every page selection.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
               FragmentAccount.position = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // Tab labels come from getPageTitle of the adapter already set on the pager.
        tabs.setupWithViewPager(pager);
        // Registered only after pager is assigned, because the handlers call pager.setCurrentItem.
        // Pending sticky events are delivered during this call.
        EventBus.getDefault().register(this);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so events stop reaching handlers that would
        // touch the destroyed pager.
        EventBus.getDefault().unregister(this);

    }


    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host activity to be a HomeActivity.
        ActionBar supportBar = ((HomeActivity) getActivity()).getSupportActionBar();
        supportBar.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notification_message_menu, menu);
        View notification = menu.findItem(R.id.notification).getActionView();
        notificationBadge  = (TextView) notification.findViewById(R.id.notification_badge);
        // Applies a count stored earlier by updateNotificationCount. A zero count leaves the badge
        // in its layout-defined visibility.
        if(notificationCount > 0) {
            notificationBadge.setVisibility(View.VISIBLE);
            notificationBadge.setText(String.valueOf(notificationCount));
        }
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasAccess reports through a callback, and the notifications screen opens only
                // when access is granted.
                AppSettings.hasAccess(getActivity(), new HasAccessCallback() {
                    @Override
                    public void done(boolean hasAccess) {
                        if(hasAccess) {
                            Intent intent = new Intent(getContext(), WelcomeActivity.class);
                            intent.putExtra("type", 62);
                            FragmentAccount.this.startActivity(intent);
                        }
                    }
                });

            }
        });

        super.onCreateOptionsMenu(menu, inflater);
	}

    /**
     * Inner class, so it caches the page wrappers in the outer fragment's fields and reads the tab
     * constants.
     */
    class MyAccountPagerAdapter extends FragmentPagerAdapter {
        public MyAccountPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each wrapper is created once and cached, so repeated calls return the same instance.
            // The delays of 50, 100, 150 and 200 ms stagger when each page's real content is
            // added. Any position outside 0 to 3 returns null.
            Fragment fragment = null;
            if(position == ME_TAB) {
                if(Utility.isEmpty(fragmentProfile)) {
                    fragmentProfile = FragmentFake.create(new FragmentUserProfile(), 50);
                }
                fragment = fragmentProfile;
            } else if (position == BOOKINGS_TAB) {
                if (Utility.isEmpty(fragmentBooking)) {
                    fragmentBooking = FragmentFake.create(new FragmentBookings(), 100);
                }
                fragment = fragmentBooking;

            } else if (position == WALLET_TAB) {
                if (Utility.isEmpty(fragmentWallet)) {
                    fragmentWallet = FragmentFake.create(new FragmentWallet(), 150);
                }
                fragment = fragmentWallet;

            } else if (position == LIKES_TAB) {
                if (Utility.isEmpty(fragmentLikes)) {
                    fragmentLikes = FragmentFake.create(new FragmentLikes(), 200);
                }
                fragment = fragmentLikes;
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the ViewPager to treat every page as changed whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 4;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside the four tabs produce a null title.
            String tabName = null;
            switch (position) {
                case ME_TAB:
                    tabName = getContext().getString(R.string.me_tab);
                    break;
                case BOOKINGS_TAB:
                    tabName = getContext().getString(R.string.bookings_tab);
                    break;
                case WALLET_TAB:
                    tabName = getContext().getString(R.string.wallet_tab);
                    break;
                case LIKES_TAB:
                    tabName = getContext().getString(R.string.likes_tab);
                    break;

            }
            return tabName;
        }
    }

}
