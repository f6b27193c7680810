/*
 * Shows a screen with two tabs, pending and past payouts, each a
 * FragmentProfessionalPayoutReportTab inside a ViewPager under a collapsing app bar. onCreateView
 * builds the strings, title, tab bar and pager in a fixed order, then may show a help dialog.
 * Between onStart and onStop the fragment is registered on EventBus, so a
 * ShowPayoutHelpDialogEvent opens the help dialog. Selecting a tab moves the pager, may show a
 * first-payout dialog, expands the app bar and, on a later UI pass, points the shared
 * NestedScrollBehavior at the selected tab's transactionsRecyclerView.
 */
package com.priviro.services.home.settings.artist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.ViewPagerAdapter;
import com.priviro.services.event.ShowPayoutHelpDialogEvent;
import com.priviro.services.ui.BaseFragment;
import com.priviro.services.util.Font;
import com.priviro.services.util.Utility;
import com.priviro.services.view.NestedScrollBehavior;
import com.priviro.services.view.PayoutHelpDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class FragmentProfessionalPayoutReport extends Fragment {

    View root;
    TabLayout tabLayout;
    ViewPager viewPager;
    AppBarLayout appBarLayout;
    ViewPagerAdapter adapter;

    List<BaseFragment> fragments;
    String pendingTab;
    String pastTab;

    /**
     * These indexes match the order the tab fragments are added to the fragments list, pending
     * first and past second.
     */
    final int PENDING_TAB = 0;
    final int PAST_TAB = 1;

    FragmentProfessionalPayoutReportTab fragmentProfessionalPayoutReportTabPending;
    FragmentProfessionalPayoutReportTab fragmentProfessionalPayoutReportTabPast;
    NestedScrollBehavior appBarBehavior;

    /**
     * Delivered only while registered, between onStart and onStop; an event that passes the
     * Utility.isEmpty check always shows the dialog, with no settings flag consulted.
     */
    @Subscribe
    public void showHelperDialog(ShowPayoutHelpDialogEvent showPayoutHelpDialogEvent) {
        if (!Utility.isEmpty(showPayoutHelpDialogEvent)) {
            displayDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_professional_payout_report, container, false);

        // initStringResources must run before setupViewPager, which uses the tab titles.
        // setupTabLayout must also come first, because setupViewPager uses tabLayout, appBarLayout
        // and appBarBehavior.
        initStringResources();
        setupToolbar();
        setupTabLayout();
        setupViewPager();
        displayHelpDialog();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Shows help dialog type 1 under the tag "payout" in the child fragment manager, whatever the
     * help flag holds.
     */
    private void displayDialog() {
        Bundle extras = new Bundle();
        extras.putInt("dialog_type", 1);
        PayoutHelpDialog payoutHelpDialog = PayoutHelpDialog.create(extras);
        payoutHelpDialog.show(getChildFragmentManager(), "payout");
    }

    /**
     * Shows the same type 1 dialog only while AppSettings.getFirstShownHelpFlag() returns false;
     * this method does not change the flag.
     */
    private void displayHelpDialog() {
        if (!AppSettings.getFirstShownHelpFlag()) {
            Bundle extras = new Bundle();
            extras.putInt("dialog_type", 1);
            PayoutHelpDialog payoutHelpDialog = PayoutHelpDialog.create(extras);
            payoutHelpDialog.show(getChildFragmentManager(), "payout");
        }
    }

    /**
     * Dialog type 2, shown only while AppSettings.getFirstShownPayoutFlag() returns false; the tab
     * listener is its only caller here.
     */
    private void displayFirstPayoutDialog() {
        if (!AppSettings.getFirstShownPayoutFlag()) {
            Bundle extras = new Bundle();
            extras.putInt("dialog_type", 2);
            PayoutHelpDialog payoutHelpDialog = PayoutHelpDialog.create(extras);
            payoutHelpDialog.show(getChildFragmentManager(), "payout");
        }
    }

    private void initStringResources() {
        pendingTab = getString(R.string.tab_payout_report_pending);
        pastTab = getString(R.string.tab_payout_report_past);
    }

    private void setupTabLayout() {
        tabLayout = (TabLayout) root.findViewById(R.id.tl_professional_payout_report);
        appBarLayout = (AppBarLayout) root.findViewById(R.id.abl_professional_payout_report);
        Utility.changeTabsFont(tabLayout, Font.getInstance(getActivity()).getVarelaRound());
        appBarBehavior = new NestedScrollBehavior();
        // The cast needs the app bar's parent to be a CoordinatorLayout, or it throws
        // ClassCastException. Setting the params back applies the new scroll behavior.
        CoordinatorLayout.LayoutParams appbarLayoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        appbarLayoutParams.setBehavior(appBarBehavior);
        appBarLayout.setLayoutParams(appbarLayoutParams);
        ViewCompat.setElevation(appBarLayout, 0f);
    }

    private void setupToolbar() {
        getActivity().setTitle(R.string.frame_title_pro_payout);
    }

    private void setupViewPager() {
        viewPager = (ViewPager) root.findViewById(R.id.vp_professional_payout_report);
        // If the view is created again for the same fragment instance, the list is cleared so the
        // two new tab fragments replace the old ones.
        if (fragments == null)
            fragments = new ArrayList<>();
        else
            fragments.clear();

        Bundle pendingBundle = new Bundle();
        pendingBundle.putInt("fragment_type", 1);
        fragmentProfessionalPayoutReportTabPending = FragmentProfessionalPayoutReportTab.create(pendingBundle);
        fragmentProfessionalPayoutReportTabPending.setTitle(pendingTab);

        Bundle pastBundle = new Bundle();
        pastBundle.putInt("fragment_type", 2);
        fragmentProfessionalPayoutReportTabPast = FragmentProfessionalPayoutReportTab.create(pastBundle);
        fragmentProfessionalPayoutReportTabPast.setTitle(pastTab);

        fragments.add(fragmentProfessionalPayoutReportTabPending);
        fragments.add(fragmentProfessionalPayoutReportTabPast);

        adapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager(), fragments);
        // With two pages, a limit of 2 keeps both tab fragments alive whichever page is shown, so
        // the listener can reach either one's transactionsRecyclerView.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // The overridden onTabSelected does not call super, so it moves the pager itself with
        // setCurrentItem.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                final int position = tab.getPosition();
                Timber.d("Tab position: %d", tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition());

                // The first-payout dialog appears only on the Past tab, and only when that tab's
                // list exists and holds exactly 2 entries; a list of 1 or 3 shows nothing.
                if (tab.getPosition() == PAST_TAB && !Utility.isEmpty(fragmentProfessionalPayoutReportTabPast) && !Utility.isEmpty(fragmentProfessionalPayoutReportTabPast.list) &&  fragmentProfessionalPayoutReportTabPast.list.size() == 2) {
                    displayFirstPayoutDialog();
                }

                appBarLayout.setExpanded(true, true);
                // The behavior switch is posted so it runs after this selection callback returns;
                // position is copied into a final local so the Runnable can read it.
                appBarLayout.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          if(position == PAST_TAB) {
                                              appBarBehavior.setRecyclerView(fragmentProfessionalPayoutReportTabPast.transactionsRecyclerView);
                                          }else {
                                              appBarBehavior.setRecyclerView(fragmentProfessionalPayoutReportTabPending.transactionsRecyclerView);
                                          }
                                      }
                                  }
                );
            }

            // Unselect and reselect do nothing, so tapping the current tab neither re-expands the
            // app bar nor changes the scroll target.
            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the registration in onStart, so no dialog events arrive while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this);
    }

}
