/*
 * Shows a professional's monthly booking stats as a two-line chart of checked-out and cancelled
 * bookings, with a month pager and a list of summary cards for the selected month. onCreateView
 * binds the views, builds the lists and the recycler, and styles the static legend before asking
 * GraphHelper for data. The success callback fills professionalStatsList and the chart entries,
 * rebuilds the pager and chart, and fills the cards. Pager page p, chart x value p and list index
 * size-1-p all refer to the same interval, and the chevrons, page listener and displayList all
 * depend on that mapping. An account switch or the refresh icon clears everything and reloads.
 */
package com.priviro.services.home.artist.home.report;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.DiscoveryItemAdapterV2;
import com.priviro.services.event.AccountSwitchedEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.ProfessionalStats;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentProfessionalBookingsReport extends Fragment {
    @BindView(R.id.graph_title)
    TextView graphTitle;
    @BindView(R.id.graph_range)
    TextView graphRange;
    @BindView(R.id.month_view_pager)
    ViewPager monthViewPager;
    @BindView(R.id.line_chart)
    LineChart lineChart;
    @BindView(R.id.bar_chart)
    BarChart barChart;
    @BindView(R.id.legend_one)
    TextView legendOne;
    @BindView(R.id.legend_one_view)
    View legendOneView;
    @BindView(R.id.legend_two)
    TextView legendTwo;
    @BindView(R.id.legend_two_view)
    View legendTwoView;
    @BindView(R.id.legend_one_square)
    View legendOneSquare;
    @BindView(R.id.legend_two_square)
    View legendTwoSquare;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_icon)
    ImageView refresh;
    @BindView(R.id.button)
    Button learnMore;

    /**
     * Stats object from the last successful load; prepareGraphData reads its intervalStats.
     */
    private ProfessionalStats mProfessionalStats;
    private MonthPagerAdapter mAdapter;
    private DiscoveryItemAdapterV2 mRecyclerAdapter;

    /**
     * Intervals in server order, appended on each load and emptied only by a clearing reload;
     * index size-1-p gives the interval for pager page p.
     */
    private List<ProfessionalStats.IntervalStats> professionalStatsList;
    private List<DiscoveryItem> discoveryItems;
    /**
     * Chart points for checked-out (entries1) and cancelled (entries2) bookings, built with x
     * running from size-1 down to 0 and then sorted by x.
     */
    private List<Entry> entries1, entries2;
    /**
     * Data sets handed to the line chart; getLineData appends to it, and only a clearing reload
     * empties it.
     */
    private List<ILineDataSet> dataSets;

    private ProfessionalStats.IntervalStats lastProfessionalStat;
    /**
     * Current pager page, kept by onPageSelected and used by the chevrons; it stays 0 until
     * setupViewPager sets it to the last page.
     */
    private int pagerPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frame_professional_reports_page, container, false);
        // Pairs with unregister in onDestroyView; EventBus throws if the same subscriber registers
        // twice, so both calls must run for each view.
        EventBus.getDefault().register(this);
        // Views must be bound before any step below touches them.
        ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        initLists();
        // Must run before displayList, which needs discoveryItems and mRecyclerAdapter.
        setupRecyclerView();
        setGraphComponents();
        // false because there is nothing to clear on the first load.
        getDataFromServer(false);
        // -1 fills title-only placeholder cards until data arrives.
        displayList(-1);
        return rootView;
    }

    @OnClick(R.id.button)
    public void onClickLearnMore() {
        // Opens WelcomeActivity with the fixed "type" extra 86 and the tips title.
        Intent intent = new Intent(getContext(), WelcomeActivity.class);
        intent.putExtra("type", 86);
        intent.putExtra("title", getString(R.string.frame_priviro_tips));
        startActivity(intent);
    }

    @OnClick(R.id.refresh_icon)
    public void onClickRefresh() {
        // Spins the icon endlessly about its centre, one turn per second; both callbacks in
        // getDataFromServer stop it.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);
        refresh.setAnimation(anim);
        refresh.startAnimation(anim);
        // true so the old data is cleared before reloading.
        getDataFromServer(true);
    }

    @OnClick(R.id.left_chevron)
    public void onClickLeftChevron() {
        // No paging before any data has loaded.
        if(professionalStatsList.size() != 0) {
            // Steps back one page, staying at 0 when already on the first.
            monthViewPager.setCurrentItem(pagerPosition == 0 ? 0 : pagerPosition - 1);
            displayList(monthViewPager.getCurrentItem());
        }
    }

    @OnClick(R.id.right_chevron)
    public void onClickRightChevron() {
        if(professionalStatsList.size() != 0) {
            // Steps forward one page unless pagerPosition equals the list size.
            monthViewPager.setCurrentItem(pagerPosition == professionalStatsList.size() ? professionalStatsList.size() : pagerPosition + 1);
            displayList(monthViewPager.getCurrentItem());
        }
    }

    private void initLists() {
        dataSets = new ArrayList<>();
        entries1 = new ArrayList<>();
        entries2 = new ArrayList<>();
    }

    private void setupViewPager() {
        // Starts on the last page, which maps to x = size-1, the first interval the server
        // returned.
        pagerPosition = professionalStatsList.size() -1;
        // A new adapter on every load, so the page count follows the current list size.
        mAdapter = new MonthPagerAdapter(getContext(), professionalStatsList.size());
        monthViewPager.setAdapter(mAdapter);
        // Asks for the page at entries1.size(), which after prepareGraphData equals the interval
        // count.
        monthViewPager.setCurrentItem(entries1.size());
        monthViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
                // Shows placeholders if the list is empty, otherwise the cards for this page's
                // interval.
                displayList(professionalStatsList.isEmpty() ? -1 : position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setGraphComponents() {
        // Fixed labels and colours for the custom legend; the chart's own legend is turned off in
        // prepareLineGraph.
        graphTitle.setText(getString(R.string.graph_title_bookings));
        legendOneSquare.setVisibility(View.GONE);
        legendTwoSquare.setVisibility(View.GONE);
        legendOne.setText(getString(R.string.bookings_graph_label_checked_out_bookings));
        GraphHelper.toggleBackground(legendOneView, ContextCompat.getDrawable(getContext(), R.drawable.graph_legend_line));
        // The cast needs the background set by toggleBackground to be a GradientDrawable; the
        // colour matches the checked-out line, marigold_300.
        GradientDrawable drawable = (GradientDrawable) legendOneView.getBackground();
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.marigold_300));

        legendTwo.setText(getString(R.string.bookings_graph_label_cancelled_bookings));
        GraphHelper.toggleBackground(legendTwoView, ContextCompat.getDrawable(getContext(), R.drawable.graph_legend_line));
        GradientDrawable drawable2 = (GradientDrawable) legendTwoView.getBackground();
        // White, matching the cancelled-bookings line.
        drawable2.setColor(ContextCompat.getColor(getContext(), R.color.white));
        // The range text spans the month names that ProfessionalStats.getMonths returns for 0 and
        // 5, plus the current year.
        graphRange.setText(String.format(getString(R.string.graph_range_months), ProfessionalStats.getMonths(0, "MMMM"), ProfessionalStats.getMonths(5, "MMMM"), ProfessionalStats.getCurrentYear()));
    }

    private void setupRecyclerView() {
        // Lists are created only if absent, so the same discoveryItems instance stays in use while
        // displayList refills it.
        if(professionalStatsList == null) {
            professionalStatsList = new ArrayList<>();
        }
        if(discoveryItems == null) {
            discoveryItems = new ArrayList<>();
        }

        LinearLayoutManager layout = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerAdapter = new DiscoveryItemAdapterV2(getActivity(), discoveryItems, Glide.with(getContext()));
        recyclerView.setLayoutManager(layout);
        recyclerView.setAdapter(mRecyclerAdapter);
    }
    /**
     * When toClear is true, all earlier data is dropped first; otherwise prepareGraphData would
     * append a second copy of every interval and point.
     */
    private void getDataFromServer(boolean toClear) {
        if (toClear) {
            professionalStatsList.clear();
            mRecyclerAdapter.notifyDataSetChanged();
            // Chart values are cleared only when a data set has already been built, as
            // Utility.isEmpty judges it.
            if(!Utility.isEmpty(dataSets)) {
                lineChart.clearValues();
                lineChart.invalidate();
            }
            entries1.clear();
            entries2.clear();
            dataSets.clear();
        }

        GraphHelper graphHelper = new GraphHelper(getContext());
        graphHelper.getDataFromServer(new GraphDataLoadedCallback() {
            @Override
            public void success(ProfessionalStats professionalStats) {
                refresh.clearAnimation();
                mProfessionalStats = professionalStats;

                prepareGraphData();
                prepareGraph();
                // The card list is refilled here only on a non-clearing load, using the last page
                // that setupViewPager picked.
                if(!toClear) {
                    displayList(pagerPosition);
                }
            }

            @Override
            public void failure() {
                refresh.clearAnimation();
            }
        });
    }
    private void prepareGraphData() {
        // The first interval gets x = size-1 and the last gets 0; for example, intervals A, B, C
        // give (2,A), (1,B), (0,C).
        int index = mProfessionalStats.intervalStats.size() - 1;
        for(ProfessionalStats.IntervalStats intervalStats : mProfessionalStats.intervalStats) {
            professionalStatsList.add(intervalStats);
            entries1.add(new Entry(index--, intervalStats.checkoutBookingsCount));
        }

        // Same x mapping for the cancelled counts, so both lines share their x values.
        index = mProfessionalStats.intervalStats.size() - 1;
        for(ProfessionalStats.IntervalStats intervalStats : mProfessionalStats.intervalStats) {
            entries2.add(new Entry(index--, intervalStats.cancelledBookingsCount));
        }
        setupViewPager();
        // MPAndroidChart line data must be sorted by x, so the example becomes (0,C), (1,B),
        // (2,A); professionalStatsList keeps server order.
        Collections.sort(entries1, new EntryXComparator());
        Collections.sort(entries2, new EntryXComparator());
    }
    private void prepareGraph() {
        // Only the line chart is used here; the bar chart is hidden.
        lineChart.setVisibility(View.VISIBLE);
        barChart.setVisibility(View.GONE);

        prepareLineGraph();
    }
    private void prepareLineGraph() {
        // The success callback can arrive after the fragment is detached, when getString and
        // getContext would fail, so nothing is drawn then.
        if(isAdded()) {
            LineData data = getLineData();
            lineChart.setData(data);
            lineChart.setTouchEnabled(false);

            IAxisValueFormatter formatter = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Each x value becomes a short month label via ProfessionalStats.getMonths.
                    return ProfessionalStats.getMonths((int) value, "MMM");
                }
            };

            XAxis xAxis = lineChart.getXAxis();
            xAxis.setGranularity(1f); // minimum axis-step interval is 1
            xAxis.setValueFormatter(formatter);
            Description description = new Description();
            // An empty description hides the chart's default description text.
            description.setText("");
            lineChart.setDescription(description);
            lineChart.setDrawGridBackground(false);
            lineChart.setDrawBorders(false);

            // Extra room below the x-axis labels.
            lineChart.setExtraBottomOffset(24f);

            YAxis leftAxis = lineChart.getAxisLeft();
            leftAxis.setEnabled(true);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setGranularity(1f);
            leftAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.white));
            leftAxis.setGridColor(ContextCompat.getColor(getContext(), R.color.white));

            leftAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            YAxis rightAxis = lineChart.getAxisRight();
            // Only the left axis is used; both data sets depend on it.
            rightAxis.setEnabled(false);

            xAxis.setDrawLabels(true);
            xAxis.setDrawAxisLine(true);
            xAxis.setAxisLineWidth(1.5f);
            xAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.white));
            xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            xAxis.setDrawGridLines(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            Legend legend = lineChart.getLegend();
            // Hidden because the legend views styled in setGraphComponents take its place.
            legend.setEnabled(false);

            // Animates X over 200 ms and Y over 500 ms.
            lineChart.animateXY(200, 500);
            lineChart.invalidate();
        }
    }
    private LineData getLineData() {
        // Returns empty data when detached, since the string and colour lookups below need a
        // context.
        if(!isAdded()) {
            return new LineData();
        }

        LineDataSet dataset = new LineDataSet(entries1, getString(R.string.bookings_graph_label_checked_out_bookings));
        dataset.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataset.setValueTextColor(ContextCompat.getColor(getContext(), R.color.white));
        dataset.setValueTextSize(12f);

        LineDataSet dataset2 = new LineDataSet(entries2, getString(R.string.bookings_graph_label_cancelled_bookings));
        dataset2.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataset2.setValueTextColor(ContextCompat.getColor(getContext(), R.color.white));
        dataset2.setValueTextSize(12f);

        // Colours match the legend views: marigold_300 for checked out, white for cancelled.
        dataset.setColor(ContextCompat.getColor(getContext(), R.color.marigold_300));
        dataset.setCircleColor(ContextCompat.getColor(getContext(), R.color.marigold_300));
        dataset2.setColor(ContextCompat.getColor(getContext(), R.color.white));
        dataset2.setCircleColor(ContextCompat.getColor(getContext(), R.color.white));

        // Appended to the shared dataSets, which only a clearing reload empties.
        dataSets.add(dataset);
        dataSets.add(dataset2);

        // LineDataValueFormatter formats the value text drawn at each point.
        dataset.setValueFormatter(new LineDataValueFormatter());
        dataset2.setValueFormatter(new LineDataValueFormatter());

        LineData data = new LineData(dataSets);
        return data;
    }

    private void displayList(int position) {
        if(isAdded()) {
            // Cleared and refilled in place, then the adapter is notified once at the end.
            discoveryItems.clear();
            // -1 means no interval is selected: the same two cards and spacer are shown, but with
            // titles only.
            if(position == -1) {
                DiscoveryItem earnings = new DiscoveryItem();
                earnings.type = 104;
                earnings.title = getString(R.string.bookings_graph_label_checked_out_bookings);
                discoveryItems.add(earnings);

                DiscoveryItem spacer = new DiscoveryItem();
                spacer.type = 14;
                // Spacer between the two cards, padded by AppSettings.getPixel of 8.
                spacer.padding = (int) AppSettings.getPixel(getContext(), 8);
                discoveryItems.add(spacer);

                DiscoveryItem newCustomers = new DiscoveryItem();
                newCustomers.type = 104;
                newCustomers.title = getString(R.string.bookings_graph_label_cancelled_bookings);
                discoveryItems.add(newCustomers);
            } else {

                DiscoveryItem earnings = new DiscoveryItem();
                earnings.type = 104;
                earnings.title = getString(R.string.bookings_graph_label_checked_out_bookings);
                // Page p maps to list index size-1-p; with 6 intervals, page 5 reads index 0 and
                // page 0 reads index 5, matching the chart's x values.
                earnings.trendDirection = professionalStatsList.get(professionalStatsList.size() - 1 - position).checkoutTrendDirection;
                earnings.desc = professionalStatsList.get(professionalStatsList.size() - 1 - position).checkoutTrendDisplay;
                earnings.value = professionalStatsList.get(professionalStatsList.size() - 1 - position).checkoutBookingsCount;
                discoveryItems.add(earnings);

                DiscoveryItem spacer = new DiscoveryItem();
                spacer.type = 14;
                spacer.padding = (int) AppSettings.getPixel(getContext(), 8);
                discoveryItems.add(spacer);


                DiscoveryItem newCustomers = new DiscoveryItem();
                newCustomers.type = 104;
                newCustomers.title = getString(R.string.bookings_graph_label_cancelled_bookings);
                // Same interval as above, using its cancelled-booking fields.
                newCustomers.trendDirection = professionalStatsList.get(professionalStatsList.size() - 1 - position).cancelledTrendDirection;
                newCustomers.desc = professionalStatsList.get(professionalStatsList.size() - 1 - position).cancelledTrendDisplay;
                newCustomers.value = professionalStatsList.get(professionalStatsList.size() - 1 - position).cancelledBookingsCount;
                discoveryItems.add(newCustomers);
            }
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }
    @Subscribe
    public void onAccountSwitched(AccountSwitchedEvent event) {
        getDataFromServer(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered once the view is gone, so events no longer reach views that are being
        // released.
        EventBus.getDefault().unregister(this);
    }
}
