/*
 * Shows a full-screen list of offer-category filters with an "all" entry at the top. Categories
 * are loaded through Utility and only enabled ones are kept. They are turned into alternating name
 * rows and separator rows, which feed a SearchFilterSortAdapter. A sticky FilterPriceEvent marks
 * the row whose name matches the chosen filter as active and republishes that row as a title
 * event. The fragment registers with the event bus in onViewCreated and unregisters in
 * onDestroyView.
 */
package com.priviro.services.home.customer.offers.listing;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.R;
import com.priviro.services.event.FilterPriceEvent;
import com.priviro.services.event.SetOfferListingTitleEvent;
import com.priviro.services.home.customer.category.CategoriesLoadedCallback;
import com.priviro.services.home.customer.search.filter.sort.SearchFilterSortAdapter;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.SearchSortFilter;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentOfferListingCategory extends Fragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.back_arrow)
    ImageView backArrow;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    private List<SearchSortFilter> filterList;
    private SearchFilterSortAdapter adapter;
    private SearchSortFilter setCheckedFilter;
    private List<DiscoveryItem> categories;

    private String toolbarText;


    /**
     * Because the subscription is sticky, the latest posted FilterPriceEvent is delivered as soon
     * as the fragment registers, as well as any later posts.
     */
    @Subscribe(sticky = true)
    public void filterEvent(FilterPriceEvent event) {
        if (!Utility.isEmpty(event)) {
            setCheckedFilter = event.filter;
            // Rows are matched by display name. For a filter named X, each row named X becomes
            // active and is republished as a title event, and every other row becomes inactive.
            for (SearchSortFilter searchSortFilter : filterList) {
                // If the event carries a null filter, no row changes, but the adapter still
                // refreshes.
                if (!Utility.isEmpty(setCheckedFilter)) {
                    if (setCheckedFilter.getName().equals(searchSortFilter.getName())) {
                        searchSortFilter.active = true;
                        EventBus.getDefault().postSticky(new SetOfferListingTitleEvent(searchSortFilter));
                    } else {
                        searchSortFilter.active = false;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    public FragmentOfferListingCategory() {
    }

    /**
     * onViewCreated reads "toolbar_text" from these arguments, so the bundle must not be null.
     */
    public static Fragment create(Bundle bundle) {
        Fragment fragment = new FragmentOfferListingCategory();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frame_offer_listing_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        EventBus.getDefault().register(this);

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
//            toolbar

        if (Utility.isEmpty(getArguments().getString("toolbar_text"))) {
            toolbarTitle.setText(String.format(getString(R.string.offer_listing_category_offer_name), getString(R.string.all)));


        } else {
            toolbarTitle.setText(getArguments().getString("toolbar_text"));
        }

        setupRecyclerView();

        loadCategories();

    }

    @OnClick(R.id.back_arrow)
    public void onClickBackArrow() {
        getActivity().onBackPressed();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        filterList = new ArrayList<>();
        adapter = new SearchFilterSortAdapter(filterList, getContext());
        recyclerView.setAdapter(adapter);
    }

    private void loadCategories() {

        // Once loaded, categories stay in the field, so a later call reuses them instead of
        // loading again. If loading fails, nothing is added and the list stays empty.
        if (Utility.isEmpty(categories)) {
            Utility.loadCategories(getContext(), new CategoriesLoadedCallback() {
                @Override
                public void done(boolean isSuccess, List<DiscoveryItem> categoryModels) {
                    if (isSuccess) {
                        categories = new ArrayList<>();
                        for (DiscoveryItem categoryModel : categoryModels) {
                            // Items with an empty enabled-at value are dropped.
                            if (!Utility.isEmpty(categoryModel.getEnabledAt())) {
                                categories.add(categoryModel);
                            }
                        }
                        setupFilterList();
                    }
                }
            });
        } else {
            setupFilterList();
        }
    }

    /**
     * For n categories this appends 2n rows, a name row (type 4) and then a separator (type 2) for
     * each. It then inserts the "all" row at index 0 and a separator at index 1, giving 2n+2 rows.
     * For categories A and B the result is [All, sep, A, sep, B, sep].
     */
    private void setupFilterList() {
        for (DiscoveryItem categoryModel : categories) {
            SearchSortFilter clickableFilterName = new SearchSortFilter();
            // Category rows carry the category's id and price limit; the "all" row leaves both
            // unset.
            clickableFilterName.id = categoryModel.id;
            clickableFilterName.priceUnder = categoryModel.priceUnder;
            clickableFilterName.setName(String.format(getString(R.string.offer_listing_category_offer_name), categoryModel.text));
            clickableFilterName.setType(4);
            filterList.add(clickableFilterName);

            SearchSortFilter filterSeparator = new SearchSortFilter();
            filterSeparator.setType(2);
            filterList.add(filterSeparator);
        }

        SearchSortFilter clickableFilterName = new SearchSortFilter();
        clickableFilterName.setName(String.format(getString(R.string.offer_listing_category_offer_name), getString(R.string.all)));
        clickableFilterName.setType(4);
        filterList.add(0, clickableFilterName);

        SearchSortFilter filterSeparator = new SearchSortFilter();
        filterSeparator.setType(2);
        filterList.add(1, filterSeparator);

        adapter.setData(filterList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops the bus from delivering events once the views are gone,
        // matching the register call in onViewCreated.
        EventBus.getDefault().unregister(this);
    }
}
