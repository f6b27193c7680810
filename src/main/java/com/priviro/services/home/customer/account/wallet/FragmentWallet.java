/*
 * Shows a four-page wallet pager (deals, promo, credits, points) with four buttons that act as
 * tabs. The chosen tab is kept in tabPosition[0] and applied by handleTab, which moves the pager
 * and restyles all four buttons so that one shows the pressed look; pager swipes, button touches,
 * lifecycle callbacks and EventBus events all lead into it. The first tab comes from the creation
 * arguments read in onCreate and is applied once the views exist in onCreateView and again in
 * onResume. The fragment is registered on the default EventBus only between onStart and onStop, so
 * ordinary events posted outside that span are missed, while the sticky credits event arrives on
 * registration.
 */
package com.priviro.services.home.customer.account.wallet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.event.ChooseWalletTypeEvent;
import com.priviro.services.event.RefreshCreditsEvent;
import com.priviro.services.event.RefreshUserCreditsEventFromReact;
import com.priviro.services.home.customer.account.wallet.credits.FragmentCredits;
import com.priviro.services.home.customer.account.wallet.offers.FragmentDeals;
import com.priviro.services.home.customer.account.wallet.points.FragmentPoints;
import com.priviro.services.home.customer.account.wallet.promo.FragmentPromo;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentWallet extends Fragment{

    /**
     * Tab indices are also ViewPager page positions: 0 deals, 1 promo, 2 credits, 3 points.
     */
    public static final int TAB_DEALS = 0;
    public static final int TAB_PROMO = 1;
    public static final int TAB_CREDITS = 2;
    public static final int TAB_POINTS = 3;
    public static final int TYPE_BANNER = 4;
    public static final int TYPE_MORE = 5;
    public static final int TYPE_DIVIDER = 6;

    /**
     * Child fragments are cached so getItem hands back the same instance for a page; each is made
     * on its first request.
     */
    Fragment fragmentDeals;
    Fragment fragmentPromo;
    Fragment fragmentCredits;
    Fragment fragmentPoints;
    View root;
    /**
     * Entry flags; credits wins when both are true, both in onCreate and in setCurrentTab.
     */
    boolean fromProfileCredits;
    boolean fromProfilePoints;
    /**
     * Single-element array with the selected tab index; written by onCreate, the page listener and
     * the button listeners, and read when handleTab is run again in onCreateView and onResume.
     */
    int[] tabPosition = {0};
    @BindView(R.id.deals_btn)
    Button dealsBtn;
    @BindView(R.id.promo_btn)
    Button promoBtn;
    @BindView(R.id.credits_btn)
    Button creditsBtn;
    @BindView(R.id.points_btn)
    Button pointsBtn;
    @BindView(R.id.pager)
    ViewPager pager;

    @Subscribe
    public void onEventMainThread(ChooseWalletTypeEvent event) {
        // Stores the event's flags so later reads of the fields match the tab just picked.
        fromProfileCredits = event.fromProfileCredits;
        fromProfilePoints = event.fromProfilePoints;
        setCurrentTab(fromProfileCredits, fromProfilePoints);
    }

    /**
     * Being sticky, an event posted before registration is delivered when onStart registers;
     * removing it first keeps it from firing again on the next registration.
     */
    @Subscribe(sticky = true)
    public void refreshCreditsEvent(RefreshUserCreditsEventFromReact event) {
        if (!Utility.isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(event);
            setCurrentTab(true, false);
            // Posted sticky so a subscriber that registers later still receives the refresh
            // request.
            EventBus.getDefault().postSticky(new RefreshCreditsEvent());
        }
    }

    /**
     * Both false gives promo; credits true gives credits whatever points is; only points true
     * gives points.
     */
    private void setCurrentTab(boolean fromProfileCredits, boolean fromProfilePoints) {
        if (!fromProfilePoints && !fromProfileCredits) {
            handleTab(TAB_PROMO);
        } else if (fromProfileCredits) {
            handleTab(TAB_CREDITS);
        } else {
            handleTab(TAB_POINTS);
        }
    }

    /**
     * Only isAccount is stored, so onCreate finds both entry flags false and the deals tab (index
     * 0) is shown first.
     */
    public static FragmentWallet create(boolean isAccount) {
        FragmentWallet fragment = new FragmentWallet();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAccount", isAccount);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Flags are set on the instance and in the arguments; onCreate reads them back from the
     * arguments, which outlast a recreated instance.
     */
    public static FragmentWallet create(boolean isAccount, boolean fromProfilePoints, boolean fromProfileCredits) {
        FragmentWallet fragment = new FragmentWallet();
        fragment.fromProfileCredits = fromProfileCredits;
        fragment.fromProfilePoints = fromProfilePoints;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAccount", isAccount);
        bundle.putBoolean("fromProfileCredits", fromProfileCredits);
        bundle.putBoolean("fromProfilePoints", fromProfilePoints);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The current field values serve as the fallback when a key is absent.
            fromProfileCredits = args.getBoolean("fromProfileCredits", fromProfileCredits);
            fromProfilePoints = args.getBoolean("fromProfilePoints", fromProfilePoints);
        }
        // With neither flag set, tabPosition keeps its starting 0, so the deals tab is selected.
        if (fromProfileCredits) {
            tabPosition[0] = TAB_CREDITS;
        } else if (fromProfilePoints) {
            tabPosition[0] = TAB_POINTS;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister call in onStop.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frame_wallet, container, false);
        ButterKnife.bind(this, root);
        // A limit of 4 covers every other page of the four, so their views are kept rather than
        // destroyed when scrolled away.
        pager.setOffscreenPageLimit(4);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe records the new tab and restyles the buttons to match.
                tabPosition[0] = position;
                handleTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The child fragment manager makes the pages children of this fragment.
        pager.setAdapter(new WalletPagerAdapter(getChildFragmentManager()));

        // Returning true consumes the touch, so the button's own click handling does not run; the
        // tab is reselected on each touch event.
        dealsBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                tabPosition[0] = TAB_DEALS;
                handleTab(tabPosition[0]);
                pager.setCurrentItem(0);
                return true;
            }
        });

        promoBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                tabPosition[0] = TAB_PROMO;
                handleTab(tabPosition[0]);
                pager.setCurrentItem(1);
                return true;
            }
        });

        creditsBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                tabPosition[0] = TAB_CREDITS;
                handleTab(tabPosition[0]);
                pager.setCurrentItem(2);
                return true;
            }
        });
        pointsBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                tabPosition[0] = TAB_POINTS;
                handleTab(tabPosition[0]);
                pager.setCurrentItem(3);
                return true;
            }
        });
        // Applies the tab chosen in onCreate now that the buttons and pager are bound, which
        // handleTab needs.
        handleTab(tabPosition[0]);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the stored tab again whenever the fragment returns to the foreground.
        handleTab(tabPosition[0]);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            VaniHashMap<String, String> params = new VaniHashMap<>();
        }
    }

    /**
     * Needs bound views and an attached activity, since the colours are resolved through
     * getActivity(); the page moved to equals the tab index.
     */
    public void handleTab(int position) {
        if (position == TAB_DEALS) {
            pager.setCurrentItem(0);
            dealsBtn.setBackgroundResource(R.drawable.round_button_pink_booking_pressed);
            dealsBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            pointsBtn.setBackgroundResource(R.drawable.round_button_pink_booking_normal);
            pointsBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));

            creditsBtn.setBackgroundResource(R.drawable.round_button_pink_booking_normal);
            creditsBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));

            promoBtn.setBackgroundResource(R.drawable.round_button_pink_booking_normal);
            promoBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));
        } else if (position == TAB_POINTS) {
            pager.setCurrentItem(3);
            dealsBtn.setBackgroundResource(R.drawable.round_button_pink_booking_normal);
            dealsBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));

            pointsBtn.setBackgroundResource(R.drawable.round_button_pink_booking_pressed);
            pointsBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            creditsBtn.setBackgroundResource(R.drawable.round_button_pink_booking_normal);
            creditsBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));

            promoBtn.setBackgroundResource(R.drawable.round_button_pink_booking_normal);
            promoBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));

        } else if (position == TAB_CREDITS) {
            pager.setCurrentItem(2);
            dealsBtn.setBackgroundResource(R.drawable.round_button_pink_booking_normal);
            dealsBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));

            creditsBtn.setBackgroundResource(R.drawable.round_button_pink_booking_pressed);
            creditsBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            promoBtn.setBackgroundResource(R.drawable.round_button_pink_booking_normal);
            promoBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));

            pointsBtn.setBackgroundResource(R.drawable.round_button_pink_booking_normal);
            pointsBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));
        } else {
            pager.setCurrentItem(1);
            dealsBtn.setBackgroundResource(R.drawable.round_button_pink_booking_normal);
            dealsBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));

            promoBtn.setBackgroundResource(R.drawable.round_button_pink_booking_pressed);
            promoBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            creditsBtn.setBackgroundResource(R.drawable.round_button_pink_booking_normal);
            creditsBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));

            pointsBtn.setBackgroundResource(R.drawable.round_button_pink_booking_normal);
            pointsBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // After unregistering, events are no longer delivered while the fragment is stopped.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Maps page positions to the cached child fragments; the else branch serves position 1
     * (promo).
     */
    class WalletPagerAdapter extends FragmentPagerAdapter {
        public WalletPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == TAB_DEALS) {
                if (fragmentDeals == null) {
                    fragmentDeals = FragmentDeals.create();
                }
                fragment = fragmentDeals;
            } else if (position == TAB_POINTS) {
                if (fragmentPoints == null) {
                    fragmentPoints = FragmentPoints.create();
                }
                fragment = fragmentPoints;
            }
            else if (position == TAB_CREDITS) {
                if (fragmentCredits == null) {
                    fragmentCredits = FragmentCredits.create();
                }
                fragment = fragmentCredits;
            }
            else {
                if (fragmentPromo == null) {
                    fragmentPromo = FragmentPromo.create();
                }
                fragment = fragmentPromo;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Matches the four tab indices; handleTab and the buttons address pages 0 to 3.
            return 4;
        }
    }
}
