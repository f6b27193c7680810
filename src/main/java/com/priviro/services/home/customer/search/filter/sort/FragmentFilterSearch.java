/*
 * Builds a single scrolling list of sort options, price ranges, category headers and dividers, and
 * keeps each item's active flag in step with sticky EventBus events. The list is built once into
 * filterList. sortList and priceList hold the same item objects, so changing a flag through a
 * sub-list also changes the row the adapter draws. Each handler records the choice, reposts it as
 * a differently typed sticky event for other subscribers, and refreshes the adapter. The apply
 * button posts the whole list and closes the activity, and onPause reports the chosen sort and
 * price for tracking.
 */
package com.priviro.services.home.customer.search.filter.sort;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.R;
import com.priviro.services.event.ApplyfilterEvent;
import com.priviro.services.event.CustomMaxPriceEvent;
import com.priviro.services.event.CustomMinPriceEvent;
import com.priviro.services.event.FilterPriceEvent;
import com.priviro.services.event.FilterSortOrderEvent;
import com.priviro.services.event.FilterSortShopTypeEvent;
import com.priviro.services.event.ShopTypeFilterEvent;
import com.priviro.services.event.SortCustomPriceMaxEvent;
import com.priviro.services.event.SortCustomPriceMinEvent;
import com.priviro.services.event.SortOrderFilterEvent;
import com.priviro.services.event.SortPriceFilterEvent;
import com.priviro.services.event.SortPriceFilterForOffersEvent;
import com.priviro.services.event.SortShopFilterEvent;
import com.priviro.services.event.SortShopTypeFilterEvent;
import com.priviro.services.model.SearchSortFilter;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentFilterSearch extends Fragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * filterList holds every row in display order; the other lists are views onto some of those
     * same objects, used to flip the active flag inside one group.
     */
    private List<SearchSortFilter> filterList, sortList, shopFilterList, priceList;
    /**
     * Names of the chosen sort and shop type, plus the custom price strings; each stays null until
     * its event arrives.
     */
    private String setCheckedFilter, setCheckedShopType, minPrice, maxPrice;
    private SearchFilterSortAdapter adapter;
    /**
     * The whole chosen price item is kept, not just its name, because its min and max are reposted
     * and its name is compared against each price row.
     */
    private SearchSortFilter setCheckedPrice;
    SearchSortFilter shopRetail, shopHome, shopHousecall;
    /**
     * All three shop kinds start enabled until a ShopTypeFilterEvent says otherwise.
     */
    private boolean retailShop = true, homeBased = true, housecall = true;

    @Subscribe(sticky = true)
    public void filterSetEvent(FilterSortOrderEvent event) {
        // Runs only when Utility.isEmpty does not report the event as empty.
        if (!Utility.isEmpty(event)) {
            setCheckedFilter = event.filter.getName();

            // Before the view exists the adapter is null and the rows are not built. The name is
            // still stored, and prepareData can read it when it builds the rows.
            if (adapter != null) {
                // Exactly one sort row ends up active: the one whose display name matches the
                // chosen name.
                for (SearchSortFilter filter : sortList) {
                    if (filter.getName().equals(setCheckedFilter)) {
                        filter.active = true;
                    } else {
                        filter.active = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }

            // Reposted as sticky so that subscribers registered later still receive the latest
            // sort choice.
            EventBus.getDefault().postSticky(new SortOrderFilterEvent(setCheckedFilter));
        }
    }

    @Subscribe(sticky = true)
    public void filterSortShopTypeEvent(FilterSortShopTypeEvent event) {
        if (!Utility.isEmpty(event)) {
            setCheckedShopType = event.filter.getName();
            // Unlike the sort handler, this loop has no adapter guard. It depends on
            // shopFilterList being non-null, which holds once setupRecyclerView has run;
            // registration in onStart comes after onCreateView.
            for (SearchSortFilter filter : shopFilterList) {
                if (filter.getName().equals(setCheckedShopType)) {
                    filter.active = true;
                } else {
                    filter.active = false;
                }
            }

            EventBus.getDefault().postSticky(new SortShopFilterEvent(setCheckedShopType));

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(sticky = true)
    public void filterPriceEvent(FilterPriceEvent event) {
        if (!Utility.isEmpty(event)) {
            setCheckedPrice = event.filter;

            // The same min, max and name go out twice, once as a plain price event and once as the
            // offers variant, so both kinds of listener stay in step.
            EventBus.getDefault().postSticky(new SortPriceFilterEvent(setCheckedPrice.getMinPrice(), setCheckedPrice.getMaxPrice(), setCheckedPrice.getName()));
            EventBus.getDefault().postSticky(new SortPriceFilterForOffersEvent(setCheckedPrice.getMinPrice(), setCheckedPrice.getMaxPrice(), setCheckedPrice.getName()));

            for (SearchSortFilter searchFilter : priceList) {
                // This check sits inside the loop, so when the stored price is empty no row's flag
                // is touched.
                if (!Utility.isEmpty(setCheckedPrice)) {
                    if (setCheckedPrice.getName().equals(searchFilter.getName())) {
                        searchFilter.active = true;
                    } else {
                        searchFilter.active = false;
                    }
                }
            }
            if (adapter != null) {
                // Refreshes only a window of rows, starting at the first price row. With the order
                // built in prepareData, the default price row is at index 7 (header, popular,
                // divider, lowest, divider, highest, price header come first) and priceList has 6
                // entries, so the call is (7, 6).
                adapter.notifyItemRangeChanged(filterList.indexOf(priceList.get(0)), priceList.size());
            }
        }
    }

    @Subscribe(sticky = true)
    public void filterShopTypeEvent(ShopTypeFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            retailShop = event.retailShop;
            housecall = event.housecall;
            homeBased = event.homeBased;

            // The three flags are copied onto rows only when all three row references are set;
            // otherwise only the fields and the reposted event change.
            if (shopRetail != null && shopHome != null && shopHousecall != null) {
                shopRetail.active = retailShop;
                shopHome.active = homeBased;
                shopHousecall.active = housecall;
            }
            EventBus.getDefault().postSticky(new SortShopTypeFilterEvent(retailShop, housecall, homeBased));

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(sticky = true)
    public void customMinPrice(CustomMinPriceEvent event) {
        if (!Utility.isEmpty(event)) {
            minPrice = event.minPrice;
            // Posted as sticky, so a subscriber that registers later still gets the last minimum.
            EventBus.getDefault().postSticky(new SortCustomPriceMinEvent(minPrice));
        }
    }

    @Subscribe(sticky = true)
    public void customMaxPrice(CustomMaxPriceEvent event) {
        if (!Utility.isEmpty(event)) {
            maxPrice = event.maxPrice;
            // Sent with plain post, so only subscribers registered at this moment receive the
            // maximum.
            EventBus.getDefault().post(new SortCustomPriceMaxEvent(maxPrice));
        }
    }

    /**
     * Factory that attaches the caller's bundle as fragment arguments.
     */
    public static Fragment create(Bundle b) {
        FragmentFilterSearch fragmentFilterSearch = new FragmentFilterSearch();
        fragmentFilterSearch.setArguments(b);
        return fragmentFilterSearch;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frame_search_filter, container, false);
        ButterKnife.bind(this, root);

        // Makes the window resize when the soft keyboard opens, so rows near the bottom stay
        // reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setupRecyclerView();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events are handled only while the fragment is
        // started. On registration, EventBus delivers the latest sticky event of each subscribed
        // type straight away.
        EventBus.getDefault().register(this);
    }

    @OnClick(R.id.btn_apply_filter)
    public void onClickApplyFilter() {
        // The full list goes out, headers and dividers included; receivers read the choices from
        // each item's active flag.
        EventBus.getDefault().postSticky(new ApplyfilterEvent(filterList));
        // Closing the host activity ends the filter screen after the choice is published.
        getActivity().finish();
    }

    private void setupRecyclerView() {
        // Lists are built only on the first view creation. When the view is recreated on the same
        // instance, the existing items keep their active flags, and only a new adapter is bound to
        // the new RecyclerView.
        if (filterList == null) {
            filterList = new ArrayList<>();
            sortList = new ArrayList<>();
            shopFilterList = new ArrayList<>();
            priceList = new ArrayList<>();

            prepareData();
        }
        adapter = new SearchFilterSortAdapter(filterList, getContext());
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds rows in a fixed order that the adapter and the price refresh window depend on. Type 0
     * marks headers, 1 sort options, 2 dividers and 4 price options; moving or inserting rows
     * shifts the indexes used in filterPriceEvent.
     */
    private void prepareData() {
//      Category - Sort By
        SearchSortFilter filterSortBy = new SearchSortFilter();
        filterSortBy.setType(0);
        filterSortBy.setName(getString(R.string.search_filter_sort_by).toUpperCase());
        filterSortBy.setColor(ContextCompat.getColor(getContext(), R.color.turquoise_200));
        filterSortBy.paddingBottom = true;
        filterList.add(filterSortBy);

//      Filter - Popular
        SearchSortFilter sortPopular = new SearchSortFilter();
        sortPopular.setType(1);
        sortPopular.setName(getString(R.string.search_filter_popular));
        sortPopular.setIcon(R.drawable.filter_popular);

        // With no sort chosen yet, Popular is the default active sort.
        if (Utility.isEmpty(setCheckedFilter)) {
            sortPopular.active = true;
        } else {
            if (sortPopular.getName().equals(setCheckedFilter)) {
                sortPopular.active = true;
            } else {
                sortPopular.active = false;
            }
        }
        filterList.add(sortPopular);
        sortList.add(sortPopular);

//      Divider
        SearchSortFilter dividerOne = new SearchSortFilter();
        dividerOne.setType(2);
        filterList.add(dividerOne);

//      Filter - Lowest Price
        SearchSortFilter sortLowest = new SearchSortFilter();
        sortLowest.setType(1);
        sortLowest.setName(getString(R.string.search_filter_lowest_price));
        sortLowest.setIcon(R.drawable.filter_lowestprice);

        // equals is called on the item's own name, so a null setCheckedFilter just yields false
        // rather than throwing.
        if (sortLowest.getName().equals(setCheckedFilter)) {
            sortLowest.active = true;
        } else {
            sortLowest.active = false;
        }
        filterList.add(sortLowest);
        sortList.add(sortLowest);

//      Divider
        SearchSortFilter dividerTwo = new SearchSortFilter();
        dividerTwo.setType(2);
        filterList.add(dividerTwo);

//      Filter - Highest Price
        SearchSortFilter sortHighest = new SearchSortFilter();
        sortHighest.setType(1);
        sortHighest.setName(getString(R.string.search_filter_highest_price));
        sortHighest.setIcon(R.drawable.filter_highestprice);

        if (sortHighest.getName().equals(setCheckedFilter)) {
            sortHighest.active = true;
        } else {
            sortHighest.active = false;
        }
        filterList.add(sortHighest);
        sortList.add(sortHighest);

        // Category - Price Range
        SearchSortFilter priceHeader = new SearchSortFilter();
        priceHeader.setType(0);
        priceHeader.setName(getString(R.string.search_filter_price_range).toUpperCase());
        priceHeader.setColor(ContextCompat.getColor(getContext(), R.color.fifthGray));
        priceHeader.paddingTop = true;
        priceHeader.paddingBottom = true;
        filterList.add(priceHeader);

        // Filter - Default Price
        SearchSortFilter priceDefault = new SearchSortFilter();
        priceDefault.setType(4);
        priceDefault.setName(getString(R.string.search_filter_price_default));

        // With no price chosen yet, the default price row is the active one.
        if (Utility.isEmpty(setCheckedPrice)) {
            priceDefault.active = true;
        } else {
            if (priceDefault.getName().equals(setCheckedPrice.getName())) {
                priceDefault.active = true;
            } else {
                priceDefault.active = false;
            }
        }
        // Marked as the default filter; it sets no min or max here.
        priceDefault.setDefaultFilter(true);
        filterList.add(priceDefault);
        priceList.add(priceDefault);

        // Divider
        SearchSortFilter dividerSix = new SearchSortFilter();
        dividerSix.setType(2);
        filterList.add(dividerSix);

        // Filter - Price Range First
        SearchSortFilter priceFirst = new SearchSortFilter();
        priceFirst.setType(4);
        priceFirst.setName(getString(R.string.search_filter_price_range_first));


        // When no price is chosen these rows keep whatever active value the item starts with; only
        // the default row is set explicitly.
        if (!Utility.isEmpty(setCheckedPrice)) {
            if (setCheckedPrice.getName().equals(priceFirst.getName())) {
                priceFirst.active = true;
            } else {
                priceFirst.active = false;
            }
        }

        // First range sets only an upper bound of 50.
        priceFirst.setMaxPrice(50);
        filterList.add(priceFirst);
        priceList.add(priceFirst);

        // Divider 2
        SearchSortFilter dividerSeven = new SearchSortFilter();
        dividerSeven.setType(2);
        filterList.add(dividerSeven);

        // Filter - Price Range Second
        SearchSortFilter priceSecond = new SearchSortFilter();
        priceSecond.setType(4);
        priceSecond.setName(getString(R.string.search_filter_price_range_second));
        // Ranges step 50–100, 101–150 and 151–200.
        priceSecond.setMinPrice(50);
        priceSecond.setMaxPrice(100);

        if (!Utility.isEmpty(setCheckedPrice)) {
            if (setCheckedPrice.getName().equals(priceSecond.getName())) {
                priceSecond.active = true;
            } else {
                priceSecond.active = false;
            }
        }
        filterList.add(priceSecond);
        priceList.add(priceSecond);

        // Divider 3
        SearchSortFilter divider3 = new SearchSortFilter();
        divider3.setType(2);
        filterList.add(divider3);

        // Filter - Price Range Third
        SearchSortFilter priceThird = new SearchSortFilter();
        priceThird.setType(4);
        priceThird.setName(getString(R.string.search_filter_price_range_third));
        priceThird.setMinPrice(101);
        priceThird.setMaxPrice(150);

        if (!Utility.isEmpty(setCheckedPrice)) {
            if (setCheckedPrice.getName().equals(priceThird.getName())) {
                priceThird.active = true;
            } else {
                priceThird.active = false;
            }
        }
        filterList.add(priceThird);
        priceList.add(priceThird);

        // Divider 4
        SearchSortFilter divider4 = new SearchSortFilter();
        divider4.setType(2);
        filterList.add(divider4);

        // Filter - Price Range Fourth
        SearchSortFilter priceFourth = new SearchSortFilter();
        priceFourth.setType(4);
        priceFourth.setName(getString(R.string.search_filter_price_range_fourth));
        priceFourth.setMinPrice(151);
        priceFourth.setMaxPrice(200);

        if (!Utility.isEmpty(setCheckedPrice)) {
            if (setCheckedPrice.getName().equals(priceFourth.getName())) {
                priceFourth.active = true;
            } else {
                priceFourth.active = false;
            }
        }
        filterList.add(priceFourth);
        priceList.add(priceFourth);

        // Divider 5
        SearchSortFilter divider5 = new SearchSortFilter();
        divider5.setType(2);
        filterList.add(divider5);

        // Filter - Price Range Fifth
        SearchSortFilter priceFifth = new SearchSortFilter();
        priceFifth.setType(4);
        priceFifth.setName(getString(R.string.search_filter_price_range_fifth));
        // The last range sets only a lower bound of 200, with no maximum.
        priceFifth.setMinPrice(200);

        if (!Utility.isEmpty(setCheckedPrice)) {
            if (setCheckedPrice.getName().equals(priceFifth.getName())) {
                priceFifth.active = true;
            } else {
                priceFifth.active = false;
            }
        }
        filterList.add(priceFifth);
        priceList.add(priceFifth);

        // Divider 6
        SearchSortFilter divider6 = new SearchSortFilter();
        // A closing divider follows the last price row, so every price row has a divider after it.
        divider6.setType(2);
        filterList.add(divider6);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Builds one tracking parameter from the chosen sort and price names each time the
        // fragment pauses, whether or not the user applied.
        HashMap<String, String> sortFilterParams = new HashMap<>();

        String sortFilterApply = "";
        if (!Utility.isEmpty(setCheckedFilter)) {
            sortFilterApply += setCheckedFilter;
        }

        if (!Utility.isEmpty(setCheckedPrice)) {
            // The separator is added even when no sort was chosen. Sort "Lowest Price" plus a
            // price row named "X" gives "Lowest Price, X", while a price alone gives ", X".
            sortFilterApply += ", " + setCheckedPrice.getName();
        }

        if (!Utility.isEmpty(sortFilterApply)) {
            sortFilterParams.put("sort_filter_apply", sortFilterApply);
        }

        // The map is non-empty exactly when the combined string was non-empty, so no tracking is
        // sent when nothing was chosen.
        if (!sortFilterParams.isEmpty()) {
            Utility.sendEventTracking(getContext(), "Search Sort Filter Apply", sortFilterParams);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
