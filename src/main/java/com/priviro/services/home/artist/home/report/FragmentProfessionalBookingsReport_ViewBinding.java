/*
 * Connects FragmentProfessionalBookingsReport to its layout. The constructor finds each required
 * view by id in source, stores it in the fragment's field, and attaches click listeners that call
 * the fragment's refresh, learn-more and chevron handlers. The four clickable views are kept in
 * fields so unbind can detach their listeners, and unbind also nulls every view field on the
 * fragment.
 */
package com.priviro.services.home.artist.home.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.priviro.services.R;

public class FragmentProfessionalBookingsReport_ViewBinding implements Unbinder {
  /**
   * The bound fragment; it is null after unbind, which is how a second unbind is detected.
   */
  private FragmentProfessionalBookingsReport target;

  /**
   * Clickable views are kept only to remove their listeners in unbind: view7f090057 is the
   * learn-more button, view7f090409 the refresh icon, and view7f0904b5 and view7f0904b0 the left
   * and right chevrons.
   */
  private View view7f090057;

  private View view7f090409;

  private View view7f0904b5;

  private View view7f0904b0;

  @UiThread
  public FragmentProfessionalBookingsReport_ViewBinding(
      final FragmentProfessionalBookingsReport target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, naming the field from the quoted text,
    // when the id is missing or the view has the wrong type.
    target.graphTitle = Utils.findRequiredViewAsType(source, R.id.graph_title, "field 'graphTitle'", TextView.class);
    target.graphRange = Utils.findRequiredViewAsType(source, R.id.graph_range, "field 'graphRange'", TextView.class);
    target.monthViewPager = Utils.findRequiredViewAsType(source, R.id.month_view_pager, "field 'monthViewPager'", ViewPager.class);
    target.lineChart = Utils.findRequiredViewAsType(source, R.id.line_chart, "field 'lineChart'", LineChart.class);
    target.barChart = Utils.findRequiredViewAsType(source, R.id.bar_chart, "field 'barChart'", BarChart.class);
    target.legendOne = Utils.findRequiredViewAsType(source, R.id.legend_one, "field 'legendOne'", TextView.class);
    target.legendOneView = Utils.findRequiredView(source, R.id.legend_one_view, "field 'legendOneView'");
    target.legendTwo = Utils.findRequiredViewAsType(source, R.id.legend_two, "field 'legendTwo'", TextView.class);
    target.legendTwoView = Utils.findRequiredView(source, R.id.legend_two_view, "field 'legendTwoView'");
    target.legendOneSquare = Utils.findRequiredView(source, R.id.legend_one_square, "field 'legendOneSquare'");
    target.legendTwoSquare = Utils.findRequiredView(source, R.id.legend_two_square, "field 'legendTwoSquare'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // One lookup serves both the refresh field and its click handler; castView then checks the
    // type.
    view = Utils.findRequiredView(source, R.id.refresh_icon, "field 'refresh' and method 'onClickRefresh'");
    target.refresh = Utils.castView(view, R.id.refresh_icon, "field 'refresh'", ImageView.class);
    view7f090409 = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap does not start
    // onClickRefresh twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRefresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.button, "field 'learnMore' and method 'onClickLearnMore'");
    target.learnMore = Utils.castView(view, R.id.button, "field 'learnMore'", Button.class);
    view7f090057 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLearnMore();
      }
    });
    // The chevrons get no fields, only click handlers.
    view = Utils.findRequiredView(source, R.id.left_chevron, "method 'onClickLeftChevron'");
    view7f0904b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLeftChevron();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_chevron, "method 'onClickRightChevron'");
    view7f0904b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRightChevron();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentProfessionalBookingsReport target = this.target;
    // Calling unbind twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.graphTitle = null;
    target.graphRange = null;
    target.monthViewPager = null;
    target.lineChart = null;
    target.barChart = null;
    target.legendOne = null;
    target.legendOneView = null;
    target.legendTwo = null;
    target.legendTwoView = null;
    target.legendOneSquare = null;
    target.legendTwoSquare = null;
    target.recyclerView = null;
    target.refresh = null;
    target.learnMore = null;

    // Removing the listeners drops their references to the fragment.
    view7f090409.setOnClickListener(null);
    view7f090409 = null;
    view7f090057.setOnClickListener(null);
    view7f090057 = null;
    view7f0904b5.setOnClickListener(null);
    view7f0904b5 = null;
    view7f0904b0.setOnClickListener(null);
    view7f0904b0 = null;
  }
}
