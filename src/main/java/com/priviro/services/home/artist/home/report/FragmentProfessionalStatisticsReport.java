/*
 * Shows profile-view and offer-view statistics as a two-line chart over the fetched intervals,
 * with a month pager and two value rows for the selected page. onCreateView binds the views,
 * builds empty lists and the row adapter, styles the legend, starts a fetch through GraphHelper
 * and shows placeholder rows. On success, prepareGraphData fills the chart entries and interval
 * list and rebuilds the pager, prepareGraph draws the chart, and displayList rebuilds the rows.
 * Refresh, account-switch events, the chevrons and swipes all feed back into that fetch or display
 * path, and pagerPosition is the selected page shared between them.
 */
package com.priviro.services.home.artist.home.report;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class FragmentProfessionalStatisticsReport extends Fragment {

  @BindView(R.id.bar_chart)
  BarChart barChart;
  @BindView(R.id.graph_range)
  TextView graphRange;
  @BindView(R.id.graph_title)
  TextView graphTitle;
  @BindView(R.id.button)
  Button learnMore;
  @BindView(R.id.legend_one)
  TextView legendOne;
  @BindView(R.id.legend_one_square)
  View legendOneSquare;
  @BindView(R.id.legend_one_view)
  View legendOneView;
  @BindView(R.id.legend_two)
  TextView legendTwo;
  @BindView(R.id.legend_two_square)
  View legendTwoSquare;
  @BindView(R.id.legend_two_view)
  View legendTwoView;
  @BindView(R.id.line_chart)
  LineChart lineChart;
  @BindView(R.id.month_view_pager)
  ViewPager monthViewPager;
  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;
  @BindView(R.id.refresh_icon)
  ImageView refresh;
  /**
   * Data sets last handed to the chart. getDataFromServer checks this list to decide whether the
   * chart has values to clear.
   */
  private List<ILineDataSet> dataSets;
  private MonthPagerAdapter mAdapter;
  private ProfessionalStats mProfessionalStats;
  private DiscoveryItemAdapterV2 mRecyclerAdapter;
  /**
   * Selected pager page. Page p shows the interval whose chart x value is p.
   */
  private int pagerPosition;
  /**
   * Intervals in server order. displayList reads index size-1-p, so that index matches page p.
   */
  private List<ProfessionalStats.IntervalStats> professionalStatsList;
  private List<Entry> entries1;
  private List<Entry> entries2;
  private List<DiscoveryItem> discoveryItems;

  /**
   * Refetches with clearing, so the lists and chart are empty before the new data is appended.
   */
  @Subscribe
  public void onAccountSwitched(AccountSwitchedEvent event) {
    getDataFromServer(true);
  }

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frame_professional_reports_page, container, false);
    // Registered here and unregistered in onDestroyView, so events arrive only while the view
    // exists.
    EventBus.getDefault().register(this);
    // Views must be bound before the setup calls below, because every one of them touches bound
    // views.
    ButterKnife.bind(this, view);
    setHasOptionsMenu(true);
    // The entry lists, and the lists created in setupRecyclerView, must exist before
    // getDataFromServer and displayList(-1) use them.
    initLists();
    setupRecyclerView();
    setGraphComponents();
    // Passing false keeps the current lists and, on success, shows rows for pagerPosition. Until
    // then, displayList(-1) shows rows with titles only.
    getDataFromServer(false);
    displayList(-1);
    return view;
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
    // Spins the icon about its centre without end, one turn per second. The success callback in
    // getDataFromServer calls clearAnimation to stop it.
    Animation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    rotate.setRepeatCount(Animation.INFINITE);
    rotate.setDuration(1000);
    refresh.setAnimation(rotate);
    refresh.startAnimation(rotate);
    getDataFromServer(true);
  }

  @OnClick(R.id.left_chevron)
  public void onClickLeftChevron() {
    // Nothing moves before any interval has loaded.
    if (professionalStatsList.size() != 0) {
      // At page 0 the pager stays put; otherwise it steps back one, e.g. from 3 to 2. The rows are
      // then built for the page the pager actually shows.
      monthViewPager.setCurrentItem(pagerPosition == 0 ? 0 : pagerPosition - 1);
      displayList(monthViewPager.getCurrentItem());
    }
  }

  @OnClick(R.id.right_chevron)
  public void onClickRightChevron() {
    if (professionalStatsList.size() != 0) {
      // Steps forward one unless pagerPosition equals entries1.size(). ViewPager keeps the page
      // within its count, so getCurrentItem returns the page really shown.
      monthViewPager.setCurrentItem(pagerPosition == entries1.size() ? entries1.size() : pagerPosition + 1);
      displayList(monthViewPager.getCurrentItem());
    }
  }

  private void initLists() {
    dataSets = new ArrayList<>();
    entries1 = new ArrayList<>();
    entries2 = new ArrayList<>();
  }

  private void setupViewPager() {
    // Starts at the last page, e.g. 6 intervals give 5.
    pagerPosition = professionalStatsList.size() - 1;
    mAdapter = new MonthPagerAdapter(getContext(), professionalStatsList.size());
    monthViewPager.setAdapter(mAdapter);
    // At this point entries1 has one entry per interval, so this requests page size. ViewPager
    // clamps that to the last page, size-1.
    monthViewPager.setCurrentItem(entries1.size());
    monthViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      // A swipe or setCurrentItem updates the shared position and the rows. With no intervals, it
      // falls back to placeholder rows.
      @Override public void onPageSelected(int position) {
        pagerPosition = position;
        displayList(professionalStatsList.isEmpty() ? -1 : position);
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });
  }

  private void setGraphComponents() {
    graphTitle.setText(getString(R.string.graph_title_statistics));
    legendOneSquare.setVisibility(View.GONE);
    legendTwoSquare.setVisibility(View.GONE);
    // set legend view one
    legendOne.setText(getString(R.string.statistics_graph_label_profile_views));
    // The legend views get a line drawable tinted with the same colors the data sets receive in
    // getLineData. The casts require that drawable to be a GradientDrawable.
    GraphHelper.toggleBackground(legendOneView, ContextCompat.getDrawable(getContext(), R.drawable.graph_legend_line));
    GradientDrawable gd = (GradientDrawable) legendOneView.getBackground();
    gd.setColor(ContextCompat.getColor(getContext(), R.color.graph_pink));
    // set data for legend view two
    legendTwo.setText(getString(R.string.statistics_graph_label_offer_views));
    GraphHelper.toggleBackground(legendTwoView, ContextCompat.getDrawable(getContext(), R.drawable.graph_legend_line));
    gd = (GradientDrawable) legendTwoView.getBackground();
    gd.setColor(ContextCompat.getColor(getContext(), R.color.chartreuse400));
    // Range text is built from ProfessionalStats.getMonths for indices 0 and 5, plus the current
    // year.
    graphRange.setText(
        String.format(getString(R.string.graph_range_months), ProfessionalStats.getMonths(0, "MMMM"), ProfessionalStats.getMonths(5, "MMMM"),
            ProfessionalStats.getCurrentYear()));
  }

  private void setupRecyclerView() {
    // If it is first run
    if (professionalStatsList == null) {
      professionalStatsList = new ArrayList<>();
    }
    if (discoveryItems == null) {
      discoveryItems = new ArrayList<>();
    }
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    // The adapter holds discoveryItems itself, so displayList edits that list in place and then
    // only notifies.
    mRecyclerAdapter = new DiscoveryItemAdapterV2(getActivity(), discoveryItems, Glide.with(getContext()));
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(mRecyclerAdapter);

  }

  private void getDataFromServer(boolean toClear) {
    if (toClear) {
      // Clearing is needed because prepareGraphData and getLineData append. Without it, a refetch
      // would add a second copy of every entry and data set.
      professionalStatsList.clear();
      entries1.clear();
      entries2.clear();
      mRecyclerAdapter.notifyDataSetChanged();
      if (!Utility.isEmpty(dataSets)) {
        lineChart.clearValues();
        lineChart.invalidate();
        dataSets.clear();
      }
    }
    GraphHelper graphHelper = new GraphHelper(getContext());
    graphHelper.getDataFromServer(new GraphDataLoadedCallback() {
      @Override public void success(ProfessionalStats professionalStats) {
        // Stops the spin started in onClickRefresh. prepareGraphData must run before prepareGraph,
        // which reads the entries it fills.
        refresh.clearAnimation();
        mProfessionalStats = professionalStats;
        prepareGraphData();
        prepareGraph();
        if (!toClear) {
          displayList(pagerPosition);
        }
      }

      @Override public void failure() {

      }
    });
  }

  /**
   * Prepare graph data from the server data (mProfessionalStats) and set up the month pager
   */
  private void prepareGraphData() {
    // x values count down from size-1, so the first interval gets the highest x; e.g. 3 intervals
    // give x = 2, 1, 0.
    int i = mProfessionalStats.intervalStats.size() - 1;
    for (ProfessionalStats.IntervalStats intervalStats : mProfessionalStats.intervalStats) {
      entries1.add(new Entry(i--, intervalStats.profileTotalViews));
    }
    i = mProfessionalStats.intervalStats.size() - 1;
    for (ProfessionalStats.IntervalStats intervalStats : mProfessionalStats.intervalStats) {
      professionalStatsList.add(intervalStats);
      entries2.add(new Entry(i--, intervalStats.offerTotalViews));
    }
    setupViewPager();
    // Sorted by ascending x because the line chart expects entries in x order. In the example
    // above, the order becomes x = 0, 1, 2, holding the third, second and first intervals.
    Collections.sort(entries1, new EntryXComparator());
    Collections.sort(entries2, new EntryXComparator());
  }

  private void displayList(int pagerPosition) {
    // Returns when detached, since getString and getContext need an attached fragment.
    if (!isAdded()) {
      return;
    }
    discoveryItems.clear();
    // -1 means no data yet: the rows get titles but no value, trend or description.
    if (pagerPosition == -1) {
      DiscoveryItem revenueItem = new DiscoveryItem();
      revenueItem.type = 104;
      revenueItem.title = getString(R.string.statistics_graph_label_profile_views);
      discoveryItems.add(revenueItem);
      // Add spacing
      DiscoveryItem space = new DiscoveryItem();
      // A type 14 item with padding from AppSettings.getPixel(8f) sits between the two value rows.
      space.type = 14;
      space.padding = (int) AppSettings.getPixel(getContext(), 8f);
      discoveryItems.add(space);
      // Offer views
      DiscoveryItem averageItem = new DiscoveryItem();
      averageItem.type = 104;
      averageItem.title = getString(R.string.statistics_graph_label_offer_views);
      discoveryItems.add(averageItem);
    } else {
      // Profile views item
      DiscoveryItem revenueItem = new DiscoveryItem();
      revenueItem.type = 104;
      revenueItem.title = getString(R.string.statistics_graph_label_profile_views);
      // Page p reads index size-1-p. With 6 intervals, page 5 reads index 0, whose chart x is also
      // 5.
      revenueItem.trendDirection = professionalStatsList.get(professionalStatsList.size() - 1 - pagerPosition).profileViewTrendDirection;
      revenueItem.desc = professionalStatsList.get(professionalStatsList.size() - 1 - pagerPosition).profileViewTrendDisplay;
      revenueItem.value = professionalStatsList.get(professionalStatsList.size() - 1 - pagerPosition).profileTotalViews;
      discoveryItems.add(revenueItem);
      // Add spacing
      DiscoveryItem space = new DiscoveryItem();
      space.type = 14;
      space.padding = (int) AppSettings.getPixel(getContext(), 8f);
      discoveryItems.add(space);
      // Offer views
      DiscoveryItem averageItem = new DiscoveryItem();
      averageItem.type = 104;
      averageItem.title = getString(R.string.statistics_graph_label_offer_views);
      averageItem.trendDirection = professionalStatsList.get(professionalStatsList.size() - 1 - pagerPosition).offerViewTrendDirection;
      averageItem.desc = professionalStatsList.get(professionalStatsList.size() - 1 - pagerPosition).offerViewTrendDisplay;
      averageItem.value = professionalStatsList.get(professionalStatsList.size() - 1 - pagerPosition).offerTotalViews;
      discoveryItems.add(averageItem);
    }
    // One notify after all edits, since the list was cleared and refilled in place.
    mRecyclerAdapter.notifyDataSetChanged();
  }

  private void prepareGraph() {
    lineChart.setVisibility(View.VISIBLE);
    // Only the line chart is drawn; the bar chart is hidden.
    barChart.setVisibility(View.GONE);
    prepareLineGraph();
  }

  private void prepareLineGraph() {
    // Skips all setup when detached, because getContext and resources are needed below.
    if (isAdded()) {
      lineChart.setData(getLineData());
      // With touch off, the chart cannot be scrolled, zoomed or tapped.
      lineChart.setTouchEnabled(false);
      /**
       * Just to set labels
       */
      IAxisValueFormatter formatter = new IAxisValueFormatter() {
        @Override public String getFormattedValue(float value, AxisBase axis) {

          // x values are whole interval indices (granularity 1). Each tick is cast to int and
          // turned into a short month name by ProfessionalStats.getMonths.
          return ProfessionalStats.getMonths((int) value, "MMM");
        }
      };

      XAxis xAxis = lineChart.getXAxis();
      xAxis.setGranularity(1f);
      xAxis.setValueFormatter(formatter);
      Description description = new Description();
      // An empty description keeps the chart from drawing its default description text.
      description.setText("");
      lineChart.setDescription(description);
      lineChart.setDrawGridBackground(false);
      lineChart.setDrawBorders(false);
      lineChart.setExtraBottomOffset(24f);

      YAxis leftAxis = lineChart.getAxisLeft();

      leftAxis.setEnabled(true);
      leftAxis.setDrawAxisLine(false);
      leftAxis.setGranularity(1f);
      leftAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.white));
      leftAxis.setGridColor(ContextCompat.getColor(getContext(), R.color.white));
      leftAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

      YAxis rightAxis = lineChart.getAxisRight();
      rightAxis.setEnabled(false);

      // Format x-axis label
      xAxis.setDrawLabels(true);
      xAxis.setDrawAxisLine(true);
      xAxis.setAxisLineWidth(1.5f);
      xAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.white));
      xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
      xAxis.setDrawGridLines(false);
      xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

      Legend legend = lineChart.getLegend();
      // The chart's own legend is off; the legend views styled in setGraphComponents take its
      // place.
      legend.setEnabled(false);

      // Animates for 200 ms along x and 500 ms along y.
      lineChart.animateXY(200, 500);
      lineChart.invalidate();
    }
  }

  private LineData getLineData() {
    LineData data;
    if (!isAdded()) {
      // A detached fragment gets empty data, because getString would fail.
      data = new LineData();
    } else {
      LineDataSet dataSet1 = new LineDataSet(entries1, getString(R.string.bookings_graph_label_checked_out_bookings));
      dataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
      dataSet1.setValueTextColor(ContextCompat.getColor(getContext(), R.color.white));
      dataSet1.setValueTextSize(12f);

      LineDataSet dataSet2 = new LineDataSet(entries2, getString(R.string.bookings_graph_label_cancelled_bookings));
      dataSet2.setAxisDependency(YAxis.AxisDependency.LEFT);
      dataSet2.setValueTextColor(ContextCompat.getColor(getContext(), R.color.white));
      dataSet2.setValueTextSize(12f);


      // These colors match the legend lines: pink for entries1 (profile views) and chartreuse for
      // entries2 (offer views).
      dataSet1.setColor(ContextCompat.getColor(getContext(), R.color.graph_pink));
      dataSet1.setCircleColor(ContextCompat.getColor(getContext(), R.color.graph_pink));

      dataSet2.setColor(ContextCompat.getColor(getContext(), R.color.chartreuse400));
      dataSet2.setCircleColor(ContextCompat.getColor(getContext(), R.color.chartreuse400));


      // Appended to the field list, which getDataFromServer clears before a refetch.
      dataSets.add(dataSet1);
      dataSets.add(dataSet2);

      dataSet1.setValueFormatter(new LineDataValueFormatter());

      dataSet2.setValueFormatter(new LineDataValueFormatter());

      data = new LineData(dataSets);
    }
    return data;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Undoes the registration made in onCreateView, so events sent after the view is gone no
    // longer reach this fragment.
    EventBus.getDefault().unregister(this);
  }

}
