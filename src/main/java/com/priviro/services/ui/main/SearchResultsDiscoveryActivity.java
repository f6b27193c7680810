/*
 * Shows search results in up to two pager tabs. onCreate reads the term, the sort and which tabs
 * to show from a sticky SearchResultsDiscoveryEvent, or from saved state. It builds the tabs list,
 * then reposts the term and sort as two sticky events that the list fragments read. The tabs list
 * maps pager positions to tab kinds for the adapter, the back-to-top button and the saved state.
 * The result lists report scrolling through toggleToolbarElevationAndFab. A
 * ToggleCustomLoadingIconEvent drives the spinner while the screen is registered between onStart
 * and onStop.
 */
package com.priviro.services.ui.main;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.priviro.services.R;
import com.priviro.services.event.ScrollToTopArtistsEvent;
import com.priviro.services.event.ScrollToTopWorksEvent;
import com.priviro.services.event.SearchResultsDiscoveryArtistsEvent;
import com.priviro.services.event.SearchResultsDiscoveryEvent;
import com.priviro.services.event.SearchResultsDiscoveryWorksEvent;
import com.priviro.services.event.ToggleCustomLoadingIconEvent;
import com.priviro.services.home.customer.search.works.FragmentDiscoveryWorks;
import com.priviro.services.home.customer.shops.listing.FragmentDiscoveryArtists;
import com.priviro.services.util.Utility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Results of a search term (started with a sticky {@link SearchResultsDiscoveryEvent}): a tab of
 * shops ({@link FragmentDiscoveryArtists}) and a tab of work photos ({@link FragmentDiscoveryWorks}).
 * The lists call {@link #toggleToolbarElevationAndFab(boolean)} as they scroll: once scrolled down
 * the toolbar gets a shadow and a "back to top" button appears.
 */
public class SearchResultsDiscoveryActivity extends BaseActivity {

    /**
     * Tab kinds, not pager positions: a works-only search has TAB_WORKS at position 0.
     */
    private static final int TAB_SHOPS = 0;
    private static final int TAB_WORKS = 1;

    private AppBarLayout appBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton scrollTopButton;
    private ProgressBar progress;

    private String term;
    private String sort;
    /**
     * Pager position to tab kind, filled once by setupTabs.
     */
    private final List<Integer> tabs = new ArrayList<>();
    /**
     * Last state applied, so toggleToolbarElevationAndFab skips repeated calls.
     */
    private boolean isToolbarRaised;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results_discovery);

        appBar = (AppBarLayout) findViewById(R.id.abl_search_results_discovery);
        tabLayout = (TabLayout) findViewById(R.id.tabl_search_results_discovery);
        viewPager = (ViewPager) findViewById(R.id.vp_search_results_discovery);
        scrollTopButton = (FloatingActionButton) findViewById(R.id.fab_search_results_discovery);
        progress = (ProgressBar) findViewById(R.id.progress_search_results_discovery);

        // -1 means "not stated" and passes the != 0 tests below, so with neither an event nor
        // saved state both tabs are shown.
        int showArtists = -1;
        int showWorks = -1;
        SearchResultsDiscoveryEvent event = EventBus.getDefault().getStickyEvent(SearchResultsDiscoveryEvent.class);
        if (!Utility.isEmpty(event)) {
            term = event.getTerm();
            sort = event.getSort();
            showArtists = event.getShowArtists();
            showWorks = event.getShowWorks();
            // Removed once read, so a recreated activity falls back to the saved bundle.
            EventBus.getDefault().removeStickyEvent(event);
        } else if (savedInstanceState != null) {
            term = savedInstanceState.getString("term");
            sort = savedInstanceState.getString("sort");
            // Saved booleans come back as 1 or 0 to share the path of the event's values.
            showArtists = savedInstanceState.getBoolean("showShops") ? 1 : 0;
            showWorks = savedInstanceState.getBoolean("showWorks") ? 1 : 0;
        }
        Timber.d("Search results for: " + term);

        setupToolbar();
        setupTabs(showArtists != 0, showWorks != 0);
        setupScrollTopButton();

        // The lists pick their search up when they register
        EventBus.getDefault().postSticky(new SearchResultsDiscoveryArtistsEvent(sort, term));
        EventBus.getDefault().postSticky(new SearchResultsDiscoveryWorksEvent(sort, term));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("term", term);
        outState.putString("sort", sort);
        // Saved from the tabs actually built, so a shops tab that was forced in comes back as
        // showShops true.
        outState.putBoolean("showShops", tabs.contains(TAB_SHOPS));
        outState.putBoolean("showWorks", tabs.contains(TAB_WORKS));
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** The window's action bar shows the term; it sits flat on the tabs until the lists scroll. */
    private void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(Utility.isEmpty(term) ? "" : term);
            getSupportActionBar().setElevation(0);
        }
    }

    private void setupTabs(boolean showShops, boolean showWorks) {
        // Shops is added when asked for or when works is not, so the pager is never empty. For
        // example, (false, false) gives [TAB_SHOPS], and (false, true) gives [TAB_WORKS].
        if (showShops || !showWorks) {
            tabs.add(TAB_SHOPS);
        }
        if (showWorks) {
            tabs.add(TAB_WORKS);
        }
        viewPager.setAdapter(new ResultsPagerAdapter(getSupportFragmentManager()));
        // A limit equal to the tab count keeps every result fragment alive while switching tabs.
        viewPager.setOffscreenPageLimit(tabs.size());
        tabLayout.setupWithViewPager(viewPager);
        // With a single tab the strip is hidden.
        tabLayout.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Switching pages resets to a flat toolbar with no button; the new list raises it
                // again as it scrolls.
                toggleToolbarElevationAndFab(false);
            }
        });
    }

    private void setupScrollTopButton() {
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current position is mapped through tabs to tell which list to scroll back
                // up.
                if (tabs.get(viewPager.getCurrentItem()) == TAB_WORKS) {
                    EventBus.getDefault().post(new ScrollToTopWorksEvent());
                } else {
                    EventBus.getDefault().post(new ScrollToTopArtistsEvent());
                }
                appBar.setExpanded(true, true);
            }
        });
    }

    /**
     * Called by the result lists: {@code true} once the list is scrolled down (raise the toolbar
     * and show the "back to top" button), {@code false} back at the top.
     */
    public void toggleToolbarElevationAndFab(boolean toShow) {
        // Returns when the state already matches, so scroll callbacks don't redo the work.
        if (isToolbarRaised == toShow) {
            return;
        }
        isToolbarRaised = toShow;
        // 4dp in pixels; at density 2.0 this gives 8px, and 0 lowers the toolbar flat again.
        float elevation = toShow ? getResources().getDisplayMetrics().density * 4 : 0;
        ViewCompat.setElevation(appBar, elevation);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(elevation);
        }
        if (toShow) {
            scrollTopButton.show();
        } else {
            scrollTopButton.hide();
        }
    }

    @Subscribe
    public void onToggleLoading(ToggleCustomLoadingIconEvent event) {
        if (!Utility.isEmpty(event)) {
            // Shows or hides the spinner according to the event's toShow flag.
            progress.setVisibility(event.toShow() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ResultsPagerAdapter extends FragmentPagerAdapter {

        ResultsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment kind comes from tabs, not from the position, so a works-only pager
            // builds works at position 0.
            if (tabs.get(position) == TAB_WORKS) {
                return new FragmentDiscoveryWorks();
            }
            return FragmentDiscoveryArtists.create(new Bundle());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title follows the same tabs mapping as getItem.
            return getString(tabs.get(position) == TAB_WORKS ? R.string.search_tab_works : R.string.search_tab_shops);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
    }
}
