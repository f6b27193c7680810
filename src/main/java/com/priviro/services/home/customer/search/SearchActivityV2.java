/*
 * The activity builds the tab pager and the filter pill strip once in onCreate, and after that it
 * talks to the tabs and the filter screens only through the default EventBus, while registered
 * between onStart and onStop. Filter choices arrive as sticky events. Each handler stores the
 * value in a field and calls rebuildFilters, which turns those fields into the list behind
 * FilterAdapter. Tapping a pill clears its field, drops the sticky event so it is not replayed,
 * and posts the matching Remove event. The strip shows only when that list is non-empty and
 * filtersHidden, which HideFilterViewEvent sets and a move to a tab other than works clears, is
 * false.
 */
package com.priviro.services.home.customer.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.event.AllCategoryFilterSetEvent;
import com.priviro.services.event.CategoryFilterSetEvent;
import com.priviro.services.event.HideFilterViewEvent;
import com.priviro.services.event.PassSearchTermForWorksEvent;
import com.priviro.services.event.RemoveCategoryFilterEvent;
import com.priviro.services.event.RemovePriceFilterEvent;
import com.priviro.services.event.RemoveShopFilterEvent;
import com.priviro.services.event.RemoveShopTypeFilterEvent;
import com.priviro.services.event.RemoveSortOrderFilterEvent;
import com.priviro.services.event.SearchIconClickEvent;
import com.priviro.services.event.SeeAllCategoryFilterSetEvent;
import com.priviro.services.event.SortOrderFilterSetEvent;
import com.priviro.services.event.SortPriceFilterEvent;
import com.priviro.services.event.SortShopFilterEvent;
import com.priviro.services.event.SortShopTypeFilterEvent;
import com.priviro.services.event.ToggleCustomLoadingIconEvent;
import com.priviro.services.home.customer.search.offers.FragmentSearchOffers;
import com.priviro.services.home.customer.search.services.listing.FragmentSearchServices;
import com.priviro.services.home.customer.search.shops.FragmentSearchShops;
import com.priviro.services.home.customer.search.works.FragmentSearchWorks;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.SearchSortFilter;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * The customer's search screen: a search box in the toolbar and one tab per kind of result
 * (shops, services, offers, works). The tabs read the search box themselves; this activity tells
 * them when to search ({@link SearchIconClickEvent}, {@link PassSearchTermForWorksEvent}), shows
 * their loading state, and lists the filters they have applied as pills that remove the filter
 * when tapped.
 */
public class SearchActivityV2 extends AppCompatActivity {

    /**
     * These values are also the pager positions: SearchPagerAdapter maps each one to a fragment
     * and a title, and EXTRA_TAB is expected to hold one of them.
     */
    public static final int TAB_SHOPS = 0;
    public static final int TAB_SERVICES = 1;
    public static final int TAB_OFFERS = 2;
    public static final int TAB_WORKS = 3;
    /** Intent extra: the tab to open first */
    public static final String EXTRA_TAB = "tab";
    /** Intent extra: a term to search right away */
    public static final String EXTRA_TERM = "term";

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.search_text)
    EditText searchText;
    @BindView(R.id.search_icon)
    ImageView searchIcon;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.filter_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tb_home)
    Toolbar toolbar;
    @BindView(R.id.layout_conatiner)
    CoordinatorLayout coordinatorLayout;

    /**
     * These are the pills in display order. rebuildFilters rebuilds the list from the filter
     * fields on every change, and FilterAdapter reads it by position, so it must only change right
     * before notifyDataSetChanged.
     */
    private final List<AppliedFilter> appliedFilters = new ArrayList<>();
    private FilterAdapter filterAdapter;
    /**
     * When true, the strip stays hidden even if filters are applied.
     */
    private boolean filtersHidden;

    // filters currently applied, as reported by the tabs and the filter screens
    private String sortOrder;
    private String shopType;
    /**
     * All three true means no shop type filter, and so does all three false; only a mix produces
     * pills.
     */
    private boolean retailShop = true, housecall = true, homeBased = true;
    private String categoryName;
    /**
     * This is null when no price filter applies, including when a price event comes with both
     * minimum and maximum at 0.
     */
    private SearchSortFilter priceFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_v2);
        // Binding has to happen before the setup methods, because they all use the bound views.
        ButterKnife.bind(this);

        setupToolbar();
        setupSearchBox();
        // filterAdapter must exist before onStart registers with the bus, because registering
        // delivers the sticky filter events at once and their handlers call rebuildFilters, which
        // notifies this adapter.
        setupFilters();
        setupTabs();

        // This only fills the box and moves the cursor to its end; nothing is posted here, so no
        // search event goes out from onCreate.
        String term = getIntent().getStringExtra(EXTRA_TERM);
        if (!Utility.isEmpty(term)) {
            searchText.setText(term);
            searchText.setSelection(term.length());
        }
        // The page listener is already attached at this point, so opening on a tab other than
        // works clears filtersHidden; passing false jumps to the tab without animation.
        viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_TAB, TAB_SHOPS), false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any sticky filter event posted while the activity was stopped, for example by a filter
        // screen opened from the menu, is delivered here, so the pills catch up when the user
        // comes back.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop stops the handlers from touching views while the
        // screen is not shown; sticky events posted meanwhile are replayed on the next onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void setupSearchBox() {
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware or plain Enter key arrives with a KeyEvent, not IME_ACTION_SEARCH;
                // counting only ACTION_DOWN keeps one press from searching twice, once on down and
                // once on up.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    search();
                    // Returning true consumes the action, so the editor's default handling does
                    // not also run.
                    return true;
                }
                return false;
            }
        });
    }

    private void setupTabs() {
        viewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));
        // A limit of 3 with four tabs keeps every tab fragment alive while any one of them is
        // shown, so none is destroyed and recreated when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // the works tab hides the filters itself (HideFilterViewEvent); the others show them
                if (position != TAB_WORKS) {
                    filtersHidden = false;
                    updateFilterView();
                }
            }
        });
    }

    private void setupFilters() {
        filterAdapter = new FilterAdapter();
        // Pills are laid out in one horizontal row, left to right in the order of appliedFilters.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(filterAdapter);
    }

    @OnClick(R.id.search_icon)
    public void onClickSearchIcon() {
        search();
    }

    /** Runs the search typed in the box on every tab. */
    private void search() {
        hideKeyboard();
        searchText.clearFocus();
        // The term is trimmed but keeps its case in the posted events; it is lowercased only for
        // the tracking parameters.
        String term = searchText.getText().toString().trim();

        HashMap<String, String> params = new VaniHashMap<>();
        params.put("keyword", term.toLowerCase());
        // If no tab exists at the current position, the tab name is sent as an empty string.
        params.put("tab_name", String.valueOf(tabLayout.getTabAt(viewPager.getCurrentItem()) != null
                ? tabLayout.getTabAt(viewPager.getCurrentItem()).getText() : ""));
        Utility.sendEventTracking(this, "Search Submitted", params);

        // The works term is posted before the general search event, so it is already delivered
        // when SearchIconClickEvent reaches subscribers.
        EventBus.getDefault().post(new PassSearchTermForWorksEvent(term));
        EventBus.getDefault().post(new SearchIconClickEvent(true));
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_filters, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is the toolbar's up arrow, enabled in setupToolbar; the keyboard is hidden before
        // the activity closes.
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
            finish();
            return true;
        }
        // the filter screens (WelcomeActivity's types 98 and 99) post what is picked; the tabs search again on coming back
        if (item.getItemId() == R.id.action_category || item.getItemId() == R.id.action_filter) {
            // The category item opens type 98 and the filter item opens type 99; the choice comes
            // back through the sticky handlers below, not as an activity result.
            startActivity(new Intent(this, WelcomeActivity.class).putExtra("type", item.getItemId() == R.id.action_category ? 98 : 99));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---------------------- loading state of the tabs ----------------------

    @Subscribe
    public void onToggleLoading(ToggleCustomLoadingIconEvent event) {
        // The null check guards against a missing event before reading toShow.
        if (!Utility.isEmpty(event)) {
            progressBar.setVisibility(event.toShow() ? View.VISIBLE : View.GONE);
            // INVISIBLE rather than GONE keeps the icon's space in the layout while the progress
            // bar is shown.
            searchIcon.setVisibility(event.toShow() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    // ---------------------- applied filters ----------------------

    @Subscribe(sticky = true)
    public void onSortOrderSet(SortOrderFilterSetEvent event) {
        if (!Utility.isEmpty(event)) {
            sortOrder = event.filter;
            rebuildFilters();
        }
    }

    @Subscribe(sticky = true)
    public void onShopSet(SortShopFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            shopType = event.setCheckedShopType;
            rebuildFilters();
        }
    }

    @Subscribe(sticky = true)
    public void onShopTypeSet(SortShopTypeFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            retailShop = event.retailShop;
            housecall = event.housecall;
            homeBased = event.homeBased;
            rebuildFilters();
        }
    }

    @Subscribe(sticky = true)
    public void onCategorySet(CategoryFilterSetEvent event) {
        if (!Utility.isEmpty(event)) {
            // A category event with no category clears the category pill.
            categoryName = event.category != null ? event.category.text : null;
            rebuildFilters();
        }
    }

    @Subscribe(sticky = true)
    public void onAllCategorySet(AllCategoryFilterSetEvent event) {
        if (!Utility.isEmpty(event)) {
            // This writes the same field as onCategorySet, so whichever of the two events arrives
            // last decides the category pill.
            categoryName = event.category != null ? event.category.text : null;
            rebuildFilters();
        }
    }

    @Subscribe(sticky = true)
    public void onSeeAllCategoriesSet(SeeAllCategoryFilterSetEvent event) {
        if (!Utility.isEmpty(event)) {
            // Picking "see all" means no category filter, so the pill is dropped.
            categoryName = null;
            rebuildFilters();
        }
    }

    @Subscribe(sticky = true)
    public void onPriceSet(SortPriceFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            // For example, minimum 0 and maximum 0 clears the price filter; minimum 0 and maximum
            // 500 keeps a filter under priceFilterName.
            if (event.maxPrice == 0 && event.minPrice == 0) {
                priceFilter = null;
            } else {
                priceFilter = new SearchSortFilter();
                priceFilter.setName(event.priceFilterName);
                priceFilter.setMinPrice(event.minPrice);
                priceFilter.setMaxPrice(event.maxPrice);
            }
            rebuildFilters();
        }
    }

    @Subscribe(sticky = true)
    public void onHideFilterView(HideFilterViewEvent event) {
        if (!Utility.isEmpty(event)) {
            // The event is removed so it is not replayed on the next onStart; otherwise coming
            // back to the screen would hide the strip again even on a tab that shows filters.
            EventBus.getDefault().removeStickyEvent(event);
            filtersHidden = true;
            updateFilterView();
        }
    }

    private void rebuildFilters() {
        // The list is rebuilt from scratch so that a changed or cleared field never leaves a stale
        // pill behind.
        appliedFilters.clear();
        if (!Utility.isEmpty(sortOrder)) {
            appliedFilters.add(new AppliedFilter(AppliedFilter.SORT_ORDER, sortOrder));
        }
        if (!Utility.isEmpty(shopType)) {
            appliedFilters.add(new AppliedFilter(AppliedFilter.SHOP, shopType));
        }
        // all shop types ticked (or none) means no shop type filter
        boolean someShopTypes = !(retailShop && housecall && homeBased) && (retailShop || housecall || homeBased);
        if (someShopTypes) {
            // Pills appear in the order retail, home based, housecall, and each pill's text is
            // what removeFilter later compares against.
            if (retailShop) {
                appliedFilters.add(new AppliedFilter(AppliedFilter.SHOP_TYPE, getString(R.string.search_filter_retail_shop)));
            }
            if (homeBased) {
                appliedFilters.add(new AppliedFilter(AppliedFilter.SHOP_TYPE, getString(R.string.search_filter_home_based_shop)));
            }
            if (housecall) {
                appliedFilters.add(new AppliedFilter(AppliedFilter.SHOP_TYPE, getString(R.string.address_housecall)));
            }
        }
        if (!Utility.isEmpty(categoryName)) {
            appliedFilters.add(new AppliedFilter(AppliedFilter.CATEGORY, categoryName));
        }
        // A price range with an empty name stays in priceFilter but gets no pill, so it cannot be
        // removed from the strip.
        if (priceFilter != null && !Utility.isEmpty(priceFilter.getName())) {
            appliedFilters.add(new AppliedFilter(AppliedFilter.PRICE, priceFilter.getName()));
        }
        filterAdapter.notifyDataSetChanged();
        // Visibility is recomputed every time, so the strip disappears once the last pill is
        // removed.
        updateFilterView();
    }

    private void updateFilterView() {
        // For example, two pills with filtersHidden true hides the strip, and no pills with
        // filtersHidden false hides it too.
        boolean show = !filtersHidden && !appliedFilters.isEmpty();
        recyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Removes an applied filter and tells the tabs to search again without it. */
    private void removeFilter(AppliedFilter filter) {
        // Each case clears its field, removes the sticky event of that type so the next onStart
        // does not bring the filter back, and posts a Remove event carrying the pill's name.
        switch (filter.type) {
            case AppliedFilter.SORT_ORDER:
                sortOrder = null;
                EventBus.getDefault().removeStickyEvent(SortOrderFilterSetEvent.class);
                EventBus.getDefault().post(new RemoveSortOrderFilterEvent(filter.name));
                break;
            case AppliedFilter.SHOP:
                shopType = null;
                EventBus.getDefault().removeStickyEvent(SortShopFilterEvent.class);
                EventBus.getDefault().post(new RemoveShopFilterEvent(filter.name));
                break;
            case AppliedFilter.SHOP_TYPE:
                // Shop type pills are told apart by their text, compared against the same string
                // resources that rebuildFilters used; any other text is treated as housecall.
                if (filter.name.equals(getString(R.string.search_filter_retail_shop))) {
                    retailShop = false;
                } else if (filter.name.equals(getString(R.string.search_filter_home_based_shop))) {
                    homeBased = false;
                } else {
                    housecall = false;
                }
                // The sticky event is dropped for every shop type, but the other two flags keep
                // their values in the fields, so their pills stay.
                EventBus.getDefault().removeStickyEvent(SortShopTypeFilterEvent.class);
                EventBus.getDefault().post(new RemoveShopTypeFilterEvent(filter.name));
                break;
            case AppliedFilter.CATEGORY:
                categoryName = null;
                EventBus.getDefault().removeStickyEvent(CategoryFilterSetEvent.class);
                // Both category event types are dropped because either one can set categoryName.
                EventBus.getDefault().removeStickyEvent(AllCategoryFilterSetEvent.class);
                EventBus.getDefault().post(new RemoveCategoryFilterEvent());
                break;
            case AppliedFilter.PRICE:
                // The old filter is kept so it can be passed in the remove event after the field
                // is cleared.
                SearchSortFilter removed = priceFilter;
                priceFilter = null;
                EventBus.getDefault().removeStickyEvent(SortPriceFilterEvent.class);
                EventBus.getDefault().post(new RemovePriceFilterEvent(removed));
                break;
            default:
                break;
        }
        // Rebuilding after the field is cleared removes the tapped pill and updates the strip's
        // visibility.
        rebuildFilters();
    }

    /**
     * One pill: type decides which field removeFilter clears, and name is the text shown and, for
     * shop types, the key that tells the three apart.
     */
    private static class AppliedFilter {
        static final int SORT_ORDER = 0;
        static final int SHOP = 1;
        static final int SHOP_TYPE = 2;
        static final int CATEGORY = 3;
        static final int PRICE = 4;

        final int type;
        final String name;

        AppliedFilter(int type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_filter_chip, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The listener captures the filter bound at this moment; the click removes that filter
            // even if the list is rebuilt before the tap.
            final AppliedFilter filter = appliedFilters.get(position);
            holder.text.setText(filter.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeFilter(filter);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows appliedFilters, so it is correct only after notifyDataSetChanged
            // has been called following each rebuild.
            return appliedFilters.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView text;

            ViewHolder(View itemView) {
                super(itemView);
                text = (TextView) itemView.findViewById(R.id.text);
            }
        }
    }

    /**
     * FragmentPagerAdapter keeps each fragment it creates in the fragment manager, so getItem is
     * called only when none exists yet for a position.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {

        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position outside the four tabs falls back to the shops fragment, and
            // getPageTitle does the same for titles.
            switch (position) {
                case TAB_SERVICES:
                    return new FragmentSearchServices();
                case TAB_OFFERS:
                    return new FragmentSearchOffers();
                case TAB_WORKS:
                    return new FragmentSearchWorks();
                case TAB_SHOPS:
                default:
                    return new FragmentSearchShops();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_SERVICES:
                    return getString(R.string.search_tab_services);
                case TAB_OFFERS:
                    return getString(R.string.search_tab_offers);
                case TAB_WORKS:
                    return getString(R.string.search_tab_works);
                case TAB_SHOPS:
                default:
                    return getString(R.string.search_tab_shops);
            }
        }

        @Override
        public int getCount() {
            // This count must match the four TAB constants and the cases in getItem and
            // getPageTitle.
            return 4;
        }
    }
}
