/*
 * Shows revenue per interval as a stacked bar chart (a cash and a card amount per bar), plus a
 * list with the card and cash figures and trends for one selected month. onCreateView binds views,
 * builds empty lists, styles the legend, starts a load through GraphHelper and shows label-only
 * rows. The success callback copies the intervals into professionalStatsList and barEntries,
 * rebuilds the month pager and draws the chart. The month pager, the chevrons and displayList
 * share pagerPosition: with N intervals, page p shows list entry N-1-p and lines up with the bar
 * at x = p. Refresh and account switches reload with the lists cleared first.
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
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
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

public class FragmentProfessionalRevenueReport extends Fragment {

    @BindView(R.id.graph_title)
    TextView graphTitle;
    @BindView(R.id.bar_chart)
    BarChart barChart;
    @BindView(R.id.legend_one)
    TextView legendOne;
    @BindView(R.id.legend_two)
    TextView legendTwo;
    @BindView(R.id.graph_range)
    TextView graphRange;
    @BindView(R.id.legend_one_square)
    View legendOneSquare;
    @BindView(R.id.legend_two_square)
    View legendTwoSquare;
    @BindView(R.id.legend_one_view)
    View legendOneView;
    @BindView(R.id.legend_two_view)
    View legendTwoView;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_icon)
    ImageView refresh;
    @BindView(R.id.line_chart)
    LineChart lineChart;
    @BindView(R.id.month_view_pager)
    ViewPager monthViewPager;
    @BindView(R.id.button)
    Button learnMore;

    /**
     * One stacked entry per interval, with x assigned in prepareGraphData and sorted ascending by
     * x before drawing.
     */
    private List<BarEntry> barEntries;
    private BarData barData;
    private List<IBarDataSet> dataSets;
    private DiscoveryItemAdapterV2 mRecyclerAdapter;
    private List<DiscoveryItem> discoveryItems;
    private MonthPagerAdapter mAdapter;
    /**
     * Intervals in the order the load returned them; entry i is drawn at x = N-1-i.
     */
    private List<ProfessionalStats.IntervalStats> professionalStatsList;
    private ProfessionalStats mProfessionalStats;
    /**
     * Selected month page, 0 to N-1; set to N-1 by setupViewPager and updated by the page
     * listener.
     */
    private int pagerPosition;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frame_professional_reports_page, container, false);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        // initLists and setupRecyclerView must come first: they create barEntries,
        // professionalStatsList and discoveryItems, which getDataFromServer and displayList use
        // right away.
        initLists();
        setupRecyclerView();
        setGraphComponents();
        getDataFromServer(false);
        // -1 selects the label-only rows, with no trend, description or amount.
        displayList(-1);

        return rootView;
    }

    @OnClick(R.id.button)
    public void onClickLearnMore() {
        Intent intent = new Intent(getContext(), WelcomeActivity.class);
        intent.putExtra("type", 86);
        intent.putExtra("title", getString(R.string.frame_priviro_tips));
        startActivity(intent);
    }

    @OnClick(R.id.refresh_icon)
    public void onClickRefresh() {
        // Spins the icon one full turn per second about its own centre and repeats without end;
        // the success callback's clearAnimation stops it.
        Animation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1000);
        refresh.setAnimation(rotate);
        refresh.startAnimation(rotate);
        // true clears the lists and chart first, since prepareGraphData appends to them.
        getDataFromServer(true);
    }

    @OnClick(R.id.left_chevron_container)
    public void onClickLeftChevron() {
        // With no data the month pager has no pages, so the chevrons do nothing.
        if (professionalStatsList.size() == 0) return;
        // Steps one page back, staying on page 0, then lists the page the pager actually landed
        // on.
        monthViewPager.setCurrentItem((pagerPosition == 0) ? 0 : pagerPosition - 1);
        displayList(monthViewPager.getCurrentItem());
    }

    @OnClick(R.id.right_chevron_container)
    public void onClickRightChevron() {
        if (professionalStatsList.size() == 0) return;
        // The bound is barEntries.size(), one past the last page, but ViewPager clamps an index
        // beyond its last page: with 6 months, pressing right on page 5 stays on page 5.
        monthViewPager.setCurrentItem((pagerPosition == barEntries.size()) ? barEntries.size() : pagerPosition + 1);
        displayList(monthViewPager.getCurrentItem());
    }

    private void initLists() {
        dataSets = new ArrayList<>();
        // barData starts out wrapping the empty dataSets list; getBarData later replaces both.
        barData = new BarData(dataSets);
        barEntries = new ArrayList<>();
    }

    private void setupViewPager() {
        // Starts on the last page, N-1. The setCurrentItem(barEntries.size()) below asks for N,
        // which the pager clamps to that same last page, because both lists hold N entries once
        // they start empty.
        pagerPosition = professionalStatsList.size() - 1;
        mAdapter = new MonthPagerAdapter(getContext(), professionalStatsList.size());
        monthViewPager.setAdapter(mAdapter);
        monthViewPager.setCurrentItem(barEntries.size());

        monthViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
                // Guards the lookup in displayList, which reads entry N-1-position and so needs
                // position below the list size.
                if (position < professionalStatsList.size())
                    displayList(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setGraphComponents() {
        graphTitle.setText(getString(R.string.graph_title_revenue));
        legendOneView.setVisibility(View.GONE);
        legendTwoView.setVisibility(View.GONE);
        legendOne.setText(getString(R.string.revenue_graph_label_card_payment));
        GraphHelper.toggleBackground(legendOneSquare, ContextCompat.getDrawable(getContext(), R.drawable.graph_legend_square));
        // The cast requires the square's background to be a GradientDrawable after
        // toggleBackground. Card is tinted dark mint here and cash marigold below, the same
        // colours getBarData gives the bar stacks.
        GradientDrawable squareOneDrawable = (GradientDrawable) legendOneSquare.getBackground();
        squareOneDrawable.setColor(ContextCompat.getColor(getContext(), R.color.dark_mint));

        legendTwo.setText(getString(R.string.revenue_graph_label_cash_payment));
        GraphHelper.toggleBackground(legendTwoSquare, ContextCompat.getDrawable(getContext(), R.drawable.graph_legend_square));
        GradientDrawable squareTwoDrawable = (GradientDrawable) legendTwoSquare.getBackground();
        squareTwoDrawable.setColor(ContextCompat.getColor(getContext(), R.color.marigold_300));

        // The range text uses getMonths for positions 0 and 5, the same lookup the x-axis
        // formatter applies to bar x values.
        graphRange.setText(String.format(getString(R.string.graph_range_months), ProfessionalStats.getMonths(0, "MMMM"), ProfessionalStats.getMonths(5, "MMMM"), ProfessionalStats.getCurrentYear()));
    }

    private void setupRecyclerView() {
        if(professionalStatsList == null)
            professionalStatsList = new ArrayList<>();
        if(discoveryItems == null)
            discoveryItems = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerAdapter = new DiscoveryItemAdapterV2(getActivity(), discoveryItems, Glide.with(getContext()));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mRecyclerAdapter);
    }

    private void getDataFromServer(boolean toClear) {
        if (toClear) {
            professionalStatsList.clear();
            barEntries.clear();
            mRecyclerAdapter.notifyDataSetChanged();
            // Chart values are wiped only when Utility.isEmpty reports that a data set has already
            // been built.
            if(!Utility.isEmpty(dataSets)) {
                barChart.clearValues();
                barChart.invalidate();
            }
        }
        GraphHelper graphHelper = new GraphHelper(getContext());
        graphHelper.getDataFromServer(new GraphDataLoadedCallback() {
            @Override
            public void success(ProfessionalStats professionalStats) {
                refresh.clearAnimation();
                mProfessionalStats = professionalStats;
                prepareGraphData();
                prepareGraph();
                // Only the first load refreshes the list here; a reload with toClear true skips
                // this call.
                if (!toClear)
                    displayList(pagerPosition);
            }

            @Override
            public void failure() {

            }
        });
    }

    private void prepareGraphData() {
        // The first interval gets the highest x and the last gets x = 0: with 6 intervals, entry 0
        // goes to x = 5 and entry 5 to x = 0. Each bar stacks cash first, then card.
        int position = mProfessionalStats.intervalStats.size() - 1;
        for (ProfessionalStats.IntervalStats stats : mProfessionalStats.intervalStats) {
            professionalStatsList.add(stats);
            barEntries.add(new BarEntry(position--, new float[]{stats.cashPaymentsRevenue, stats.cardPaymentsRevenue}));
        }
        // setupViewPager sizes the pager from the lists just filled, so it must run after the
        // loop.
        setupViewPager();
        // Entries were added with x descending; the chart library expects a data set's entries
        // sorted by ascending x.
        Collections.sort(barEntries, new EntryXComparator());
    }

    private void displayList(int position) {
        // Returns early when detached, because getString and getContext need an attached activity;
        // this also covers calls from the load callback.
        if (!isAdded())
            return;
        // The rows are rebuilt on every call: a card label, a spacer padded by
        // AppSettings.getPixel(getContext(), 8), and a cash label.
        discoveryItems.clear();
        if (position == -1) {
            DiscoveryItem labelOne = new DiscoveryItem();
            labelOne.type = 104;
            labelOne.title = getString(R.string.revenue_graph_label_card_payment);
            discoveryItems.add(labelOne);

            DiscoveryItem spacer = new DiscoveryItem();
            spacer.type = 14;
            spacer.padding = (int) AppSettings.getPixel(getContext(), 8);
            discoveryItems.add(spacer);

            DiscoveryItem labelTwo = new DiscoveryItem();
            labelTwo.type = 104;
            labelTwo.title = getString(R.string.revenue_graph_label_cash_payment);
            discoveryItems.add(labelTwo);
        } else {
            DiscoveryItem labelOne = new DiscoveryItem();
            labelOne.type = 104;
            labelOne.title = getString(R.string.revenue_graph_label_card_payment);
            // Page p reads entry N-1-p, the interval drawn at x = p: with 6 intervals, page 5
            // shows entry 0 and page 0 shows entry 5.
            labelOne.trendDirection = professionalStatsList.get(professionalStatsList.size() - 1 - position).cardTrendDirection;
            labelOne.desc = professionalStatsList.get(professionalStatsList.size() - 1 - position).cardTrendDisplay;
            labelOne.value = professionalStatsList.get(professionalStatsList.size() - 1 - position).cardPaymentsRevenue;
            discoveryItems.add(labelOne);

            DiscoveryItem spacer = new DiscoveryItem();
            spacer.type = 14;
            spacer.padding = (int) AppSettings.getPixel(getContext(), 8);
            discoveryItems.add(spacer);

            DiscoveryItem labelTwo = new DiscoveryItem();
            labelTwo.type = 104;
            labelTwo.title = getString(R.string.revenue_graph_label_cash_payment);
            labelTwo.trendDirection = professionalStatsList.get(professionalStatsList.size() - 1 - position).cashTrendDirection;
            labelTwo.desc = professionalStatsList.get(professionalStatsList.size() - 1 - position).cashTrendDisplay;
            labelTwo.value = professionalStatsList.get(professionalStatsList.size() - 1 - position).cashPaymentsRevenue;
            discoveryItems.add(labelTwo);
        }
        mRecyclerAdapter.notifyDataSetChanged();
    }

    private void prepareGraph() {
        // Revenue uses only the bar chart, so the line chart in the shared page layout is hidden.
        lineChart.setVisibility(View.GONE);
        barChart.setVisibility(View.VISIBLE);
        prepareBarGraph();
    }

    private void prepareBarGraph() {
        if (!isAdded())
            return;
        // getBarData builds a fresh data set from barEntries on each call, so a redraw after a
        // reload shows the refilled list.
        barChart.setData(getBarData());
        // With touch off the chart can't be zoomed, dragged or highlighted.
        barChart.setTouchEnabled(false);

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return ProfessionalStats.getMonths((int) value, "MMM");
            }
        };

        XAxis xAxisBar = barChart.getXAxis();
        // Granularity 1 keeps x labels on whole numbers, one per bar; the formatter turns each x
        // into a short month name.
        xAxisBar.setGranularity(1f);
        xAxisBar.setValueFormatter(formatter);

        Description description = new Description();
        description.setText("");
        barChart.setDescription(description);

        barChart.setDrawGridBackground(false);
        barChart.setDrawBorders(false);

        barChart.setExtraBottomOffset(24f);

        YAxis axisLeft = barChart.getAxisLeft();
        axisLeft.setEnabled(true);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setValueFormatter(new YAxisValueFormatter());
        axisLeft.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.white));
        axisLeft.setGridColor(ContextCompat.getColor(getContext(), R.color.white));
        axisLeft.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        YAxis axisRight = barChart.getAxisRight();
        axisRight.setEnabled(false);

        xAxisBar.setDrawLabels(true);
        xAxisBar.setDrawAxisLine(true);
        xAxisBar.setAxisLineWidth(1.5f);
        xAxisBar.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.white));
        xAxisBar.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        xAxisBar.setDrawGridLines(false);
        xAxisBar.setPosition(XAxis.XAxisPosition.BOTTOM);

        Legend legend = barChart.getLegend();
        // The library legend is off, so the data set label given in getBarData is never drawn.
        legend.setEnabled(false);

        // Animates 200 ms along x and 500 ms along y; invalidate forces a redraw with the new
        // data.
        barChart.animateXY(200, 500);
        barChart.invalidate();
    }

    public BarData getBarData() {
        if (!isAdded())
            return new BarData();

        BarDataSet barDataSet1 = new BarDataSet(barEntries, getString(R.string.bookings_graph_label_checked_out_bookings));
        barDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Colours go to the stack values in order: marigold for cash (first value) and dark mint
        // for card (second), matching the legend squares.
        barDataSet1.setColors(new int[]{ContextCompat.getColor(getContext(), R.color.marigold_300), ContextCompat.getColor(getContext(), R.color.dark_mint)});
        barDataSet1.setValueTextColor(ContextCompat.getColor(getContext(), R.color.white));
        barDataSet1.setValueTextSize(12f);

        // Each call replaces dataSets and barData with new instances, so the chart never reuses
        // data objects from an earlier call.
        dataSets = new ArrayList<>();
        dataSets.add(barDataSet1);

        barData.setBarWidth(0.5f);

        barData = new BarData(dataSets);
        barData.setValueFormatter(new BarDataValueFormatter());
        return barData;
    }

    @Subscribe
    public void onAccountSwitched(AccountSwitchedEvent accountSwitchedEvent) {
        // Reloads with clearing, so the previous account's intervals and bars are dropped before
        // the new ones are appended.
        getDataFromServer(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onCreateView, so events stop once the view is gone.
        EventBus.getDefault().unregister(this);
    }
}
