/*
 * Builds a two-column staggered grid of category rows for search filtering, each row a category
 * with its subcategories and the currently active category id taken from the fragment arguments.
 * onCreateView reads the optional id, then setupRecyclerView creates the adapter over the shared
 * list, and getCategories loads categories asynchronously. The callback rebuilds that same list in
 * place and then asks the adapter to redraw on the UI thread. Because the adapter keeps the list
 * reference, the list must be created before the adapter and must only be cleared or mutated,
 * never replaced.
 */
package com.priviro.services.home.customer.search.filter.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.DiscoveryItemAdapterV2;
import com.priviro.services.home.customer.category.CategoriesLoadedCallback;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.CardItemDecoration;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class FragmentCategoryFilterSearch extends Fragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Rows shown by the adapter; mutated in place by the load callback.
     */
    private List<DiscoveryItem> list;
    private List<DiscoveryItem> categoryList;
    private List<DiscoveryItem> subcategoryList;
    private DiscoveryItemAdapterV2 adapter;
    private String categoryId;

    /**
     * Arguments may carry "categoryId"; without it activeCategory stays null on every row.
     */
    public static Fragment create(Bundle bundle) {
        FragmentCategoryFilterSearch fragmentCategoryFilterSearch = new FragmentCategoryFilterSearch();
        fragmentCategoryFilterSearch.setArguments(bundle);
        return fragmentCategoryFilterSearch;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_search_category_filter, container, false);
        ButterKnife.bind(this, view);

        if (getArguments().containsKey("categoryId")) {
            categoryId = getArguments().getString("categoryId");
        }

        setupRecyclerView();
        getCategories();
        return view;
    }

    private void setupRecyclerView() {
        // A list is only replaced when empty, so rows built before a view recreation survive and
        // feed the new adapter.
        if (Utility.isEmpty(list)) {
            list = new ArrayList<>();
        }

        if (Utility.isEmpty(categoryList)) {
            categoryList = new ArrayList<>();
        }

        if (Utility.isEmpty(subcategoryList)) {
            subcategoryList = new ArrayList<>();
        }

        // Passing list here is what lets later clear/add calls in the callback appear on screen
        // after notifyDataSetChanged.
        adapter = new DiscoveryItemAdapterV2(getActivity(), list, Glide.with(getContext()));
        StaggeredGridLayoutManager slm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(slm);
        recyclerView.setAdapter(adapter);

        CardItemDecoration itemDecoration = new CardItemDecoration((int) AppSettings.getPixel(getContext(), 8));
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void getCategories() {
        Utility.loadCategories(getActivity(), new CategoriesLoadedCallback() {
            @Override
            public void done(boolean isSuccess, List<DiscoveryItem> results) {
                // Failure, no results, or a fragment no longer attached leaves the current rows
                // untouched; the isAdded check also guards the getString and getContext calls
                // below.
                if (!isSuccess || Utility.isEmpty(results) || !isAdded()) {
                    return;
                }
                list.clear();

                for (DiscoveryItem result : results) {
                    // Categories without an enabled timestamp get neither a row nor a separator.
                    if (Utility.isEmpty(result.getEnabledAt())) {
                        continue;
                    }

                    DiscoveryItem discoveryItem = new DiscoveryItem();
                    discoveryItem.text = result.text;
                    discoveryItem.subcategories = new ArrayList<>();

                    DiscoveryItem categoryAll = new DiscoveryItem();
                    categoryAll.categoryType = 101;
                    categoryAll.text = String.format(getString(R.string.search_category_filter_all_type), result.text);
                    categoryAll.id = result.id;
                    // Inserts into the loaded result's own subcategory list, so the shared results
                    // gain the extra first entry.
                    result.subcategories.add(0, categoryAll);

                    discoveryItem.subcategories = result.subcategories;
                    // category pill row
                    discoveryItem.type = 96;
                    // Each row carries the same selected id so the adapter can mark the matching
                    // pill.
                    discoveryItem.activeCategory = categoryId;
                    list.add(discoveryItem);

                    DiscoveryItem itemLine = new DiscoveryItem();
                    // separator line
                    itemLine.type = 14;
                    itemLine.padding = (int) AppSettings.getPixel(getContext(), 8);
                    list.add(itemLine);
                }


                // With two enabled categories the list is [A, line, B, line]; removing the last
                // entry gives [A, line, B], and the inserts below give [seeAll, line, A, line, B].
                if (!Utility.isEmpty(list)) {
                    list.remove(list.size() - 1);

                    DiscoveryItem discoveryItem = new DiscoveryItem();
                    // Empty text for the leading row, which holds a single see-all pill and no
                    // category name.
                    discoveryItem.text = "";
                    discoveryItem.subcategories = new ArrayList<>();

                    DiscoveryItem categoryAll = new DiscoveryItem();
                    categoryAll.categoryType = 102;
                    categoryAll.text = getString(R.string.search_category_selection_see_all_categories);
                    // The id reuses the category type value as a string.
                    categoryAll.id = String.valueOf(102);
                    discoveryItem.subcategories.add(0, categoryAll);
                    discoveryItem.type = 96;
                    discoveryItem.activeCategory = categoryId;
                    list.add(0, discoveryItem);


                    DiscoveryItem itemLine = new DiscoveryItem();
                    itemLine.type = 14;
                    itemLine.padding = (int) AppSettings.getPixel(getContext(), 8);
                    // Index 1 puts the separator directly after the see-all row at index 0.
                    list.add(1, itemLine);
                }

                if (!Utility.isEmpty(getActivity())) {
                    // The load callback may run off the main thread, and adapter notifications
                    // must happen on the UI thread, so the refresh is posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

        });
    }
}
