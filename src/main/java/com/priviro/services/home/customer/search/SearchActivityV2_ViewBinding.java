/*
 * Binds the views of SearchActivityV2's layout into the activity's fields, then routes taps on the
 * search icon to onClickSearchIcon. The one-argument constructor looks views up from the window's
 * decor view. The two-argument constructor accepts any root view. unbind reverses the work: it
 * clears every bound field and removes the icon's listener, and it can be called only once.
 */
package com.priviro.services.home.customer.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class SearchActivityV2_ViewBinding implements Unbinder {
  private SearchActivityV2 target;

  /**
   * Kept here, apart from the target's fields, so unbind can still remove the click listener after
   * those fields have been set to null.
   */
  private View searchIconView;

  @UiThread
  public SearchActivityV2_ViewBinding(SearchActivityV2 target) {
    // The decor view is the activity's whole window, so every id below is searched across the full
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivityV2_ViewBinding(final SearchActivityV2 target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type. The quoted
    // text names the field in that error.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'searchText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.search_icon, "field 'searchIcon' and method 'onClickSearchIcon'");
    target.searchIcon = Utils.castView(view, R.id.search_icon, "field 'searchIcon'", ImageView.class);
    searchIconView = view;
    // The debouncing listener drops a click that comes straight after another, so a quick double
    // tap calls onClickSearchIcon only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchIcon();
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.filter_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tb_home, "field 'toolbar'", Toolbar.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.layout_conatiner, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivityV2 target = this.target;
    // A second call to unbind fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.searchText = null;
    target.searchIcon = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.recyclerView = null;
    target.toolbar = null;
    target.coordinatorLayout = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    searchIconView.setOnClickListener(null);
    searchIconView = null;
  }
}
