/*
 * Connects a FragmentProfessionalRevenueReport to its inflated layout. The constructor looks up
 * each required view under source, casts it and stores it in a fragment field, then wires four
 * clickable views to the fragment's click handlers. Those clickable views are also kept in this
 * object's own fields so unbind can later detach their listeners. unbind may run only once;
 * afterwards the fragment's bound fields and this object's references are all null.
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

public class FragmentProfessionalRevenueReport_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind. A null value is how unbind detects a second
   * call.
   */
  private FragmentProfessionalRevenueReport target;

  /**
   * These four view fields hold the clickable views so unbind can remove the listeners attached
   * below. They are set only in the constructor.
   */
  private View view2131756291;

  private View view2131755139;

  private View view2131756294;

  private View view2131756296;

  @UiThread
  public FragmentProfessionalRevenueReport_ViewBinding(final FragmentProfessionalRevenueReport target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing under source or the view has the wrong type. The
    // quoted text only names the field in that error message.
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
    // One view backs both a field and a click handler, so it is found once with findRequiredView
    // and then cast for the field.
    view = Utils.findRequiredView(source, R.id.refresh_icon, "field 'refresh' and method 'onClickRefresh'");
    target.refresh = Utils.castView(view, R.id.refresh_icon, "field 'refresh'", ImageView.class);
    view2131756291 = view;
    // DebouncingOnClickListener ignores clicks that follow another too quickly, so a fast double
    // tap calls onClickRefresh once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRefresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.button, "field 'learnMore' and method 'onClickLearnMore'");
    target.learnMore = Utils.castView(view, R.id.button, "field 'learnMore'", Button.class);
    view2131755139 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLearnMore();
      }
    });
    // The chevrons are bound only to methods, so no fragment field is set for them.
    view = Utils.findRequiredView(source, R.id.left_chevron, "method 'onClickLeftChevron'");
    view2131756294 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLeftChevron();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_chevron, "method 'onClickRightChevron'");
    view2131756296 = view;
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
    FragmentProfessionalRevenueReport target = this.target;
    // A second unbind throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the remaining steps, so any later call fails the check above.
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

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the fragment.
    view2131756291.setOnClickListener(null);
    view2131756291 = null;
    view2131755139.setOnClickListener(null);
    view2131755139 = null;
    view2131756294.setOnClickListener(null);
    view2131756294 = null;
    view2131756296.setOnClickListener(null);
    view2131756296 = null;
  }
}
