/*
 * Hosts three report pages (bookings, revenue, hours/statistics) in a ViewPager and keeps three
 * tab labels in step with it. Tapping a label moves the pager, and each page selection restyles
 * the labels so only the matching one is bold pink. The fragment is on the EventBus for the
 * lifetime of its view, so a ProfessionalPlanLoadedEvent reruns the same permission check as
 * onViewCreated. That check overlays a subscription block in the activity's container when
 * "see_trends" is off, and removes it by tag when it is on.
 */
package com.priviro.services.home.artist.home.report;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.ProfessionalPlanLoadedEvent;
import com.priviro.services.home.artist.home.subscription.block.FragmentSubscriptionBlock;
import com.priviro.services.model.ProfessionalPlan;
import com.priviro.services.util.Utility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentProfessionalReports extends Fragment {

    String[] infoText;
    ReportAdapter adapter;
    TextView revenue;
    TextView bookings;
    TextView hours;
    ViewPager pager;
    Bundle args;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Paired with the unregister in onDestroyView, so plan events reach this fragment only
        // while its view exists; EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        // Titles in page order: 0 bookings, 1 revenue, 2 hours, the same order
        // ReportAdapter.getItem uses.
        infoText = new String[3];
        infoText[0] = getString(R.string.report_title_bookings);
        infoText[1] = getString(R.string.report_title_revenue);
        infoText[2] = getString(R.string.report_title_hours);

        getActivity().setTitle(R.string.frame_title_reports);

        View root = inflater.inflate(R.layout.frame_professional_reports, container, false);

        pager = (ViewPager) root.findViewById(R.id.pager);
        // There are three pages, so any page has at most two neighbours and a limit of 3 keeps all
        // report fragments alive while swiping.
        pager.setOffscreenPageLimit(3);
        adapter = new ReportAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                revenue.setTypeface(null, Typeface.NORMAL);
                bookings.setTypeface(null, Typeface.NORMAL);
                hours.setTypeface(null, Typeface.NORMAL);
                ContextCompat.getColor(getActivity(), R.color.linkColor);
                revenue.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_thirtynine_percent_opacity));
                bookings.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_thirtynine_percent_opacity));
                hours.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_thirtynine_percent_opacity));
                if (position == 0) {
                    bookings.setTypeface(null, Typeface.BOLD);
                    bookings.setTextColor(ContextCompat.getColor(getActivity(), R.color.pink500));
                } else if (position == 1) {
                    revenue.setTypeface(null, Typeface.BOLD);
                    revenue.setTextColor(ContextCompat.getColor(getActivity(), R.color.pink500));
                } else {
                    hours.setTypeface(null, Typeface.BOLD);
                    hours.setTextColor(ContextCompat.getColor(getActivity(), R.color.pink500));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pager.setCurrentItem(0);


        // The labels are looked up after the page listener is attached; that listener dereferences
        // these fields, so they must be assigned before any later page change reaches it.
        revenue = (TextView) root.findViewById(R.id.revenue);
        revenue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1, true);
            }
        });
        bookings = (TextView) root.findViewById(R.id.bookings);
        bookings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0, true);
            }
        });
        hours = (TextView) root.findViewById(R.id.hours);
        hours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(2, true);
            }
        });


        return root;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Checked once the view exists, because the block goes into the activity's container and
        // getString needs an attached fragment.
        checkPermission();
    }

    @Subscribe
    public void onProPlanLoaded(ProfessionalPlanLoadedEvent professionalPlanLoadedEvent) {
        // Re-evaluates access when the plan finishes loading, so the block appears or disappears
        // without recreating this fragment.
        checkPermission();
    }

    private void checkPermission() {
        ProfessionalPlan.PermissionObject permissionObject = ProfessionalPlan.isPermissionEnabled("see_trends");
        // The permission lookup above still runs when detached; this guard skips only the
        // getString calls and fragment transactions, which need an activity.
        if (!isAdded()) return;
        if (!permissionObject.enabled) {
            // Add Block if permission is not available
            Bundle arguments = new Bundle();
            arguments.putString("title", getString(R.string.dashboard_block_title));
            arguments.putString("desc", getString(R.string.dashboard_block_desc));
            arguments.putString("price", permissionObject.permission.priceDisplay);
            arguments.putBoolean("showImage", true);
            arguments.putString("upgrade_to", AppSettings.SPFUser.getValue("upgradable_to", ""));
            arguments.putBoolean("show_priviro_dialog", true);
            FragmentSubscriptionBlock fragmentSubscriptionBlock = FragmentSubscriptionBlock.create(arguments, false, permissionObject);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The block sits in the activity's fragment manager under TAG_REPORT_BLOCK; the else
            // branch must search that same manager to find it.
            fragmentTransaction.add(R.id.container, fragmentSubscriptionBlock, "TAG_REPORT_BLOCK");
            fragmentTransaction.commit();
        } else {
            Fragment fragmentSubscriptionBlock = getActivity().getSupportFragmentManager().findFragmentByTag("TAG_REPORT_BLOCK");
            // Removal happens only when a block with that tag exists, so an enabled permission
            // with no block shown changes nothing.
            if (!Utility.isEmpty(fragmentSubscriptionBlock))
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragmentSubscriptionBlock).commit();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a new report fragment whenever the pager asks for a position.
     */
    class ReportAdapter extends FragmentStatePagerAdapter {

        public ReportAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            switch (position) {
                case 0:
                    f = new FragmentProfessionalBookingsReport();
                    break;
                case 1:
                    f = new FragmentProfessionalRevenueReport();
                    break;
                case 2:
                    f = new FragmentProfessionalStatisticsReport();
                    break;
                default:
                    // Out-of-range positions fall back to the bookings report, though with
                    // getCount fixed at 3 the pager asks only for 0 to 2.
                    f = new FragmentProfessionalBookingsReport();
            }

            return f;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged on this adapter
            // rebuilds all pages through getItem.
            return POSITION_NONE;
        }
    }
}
