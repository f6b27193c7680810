/*
 * Shows a two-column list of category checkboxes headed by an all-categories row. On apply, it
 * posts the chosen categories as a sticky ReviewsFiltersEvent and finishes the activity. The rows
 * are built once from the sticky LoadCategoriesEvent, which arrives when the fragment registers
 * with EventBus in onStart. Any preselection comes from a sticky ReviewsFiltersSetEvent, which is
 * consumed. Checkbox handlers keep the all row and the category rows in step, and one shared list
 * backs both the adapter and the click listener, so positions match.
 */
package com.priviro.services.home.customer.recentlybooked.filter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.priviro.services.R;
import com.priviro.services.adapter.DiscoveryItemAdapterV2;
import com.priviro.services.event.LoadCategoriesEvent;
import com.priviro.services.event.ReviewsFiltersEvent;
import com.priviro.services.event.ReviewsFiltersSetEvent;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.ui.BackFragment;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class FragmentReviewsFilters extends BackFragment {

    /**
     * The all row gets this category id, and onButtonClick tests for it to send a null category.
     */
    public static final String CATEGORY_ALL = "CATEGORY_ALL";

    DiscoveryItemAdapterV2 adapter;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.btn_apply) Button buttonApply;

    /**
     * The list survives view re-creation, because onCreateView creates it only when null and
     * receiveAllCategories fills it only while empty.
     */
    ArrayList<DiscoveryItem> list;
    DiscoveryItem allCat;
    Bundle b;

    public static FragmentReviewsFilters create(Bundle b) {
        FragmentReviewsFilters fragmentReviews = new FragmentReviewsFilters();
        fragmentReviews.setArguments(b);
        return fragmentReviews;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(R.string.frame_title_reviews_filter);

        View root = inflater.inflate(R.layout.fragment_reviews_filters, container, false);
        ButterKnife.bind(this, root);

        b = getArguments();

        if (list == null) {
            list = new ArrayList<>();
        }

        // Row clicks are forwarded to the bound holder, which toggles the box for checkbox rows. A
        // position that is not laid out has no holder, hence the check.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                DiscoveryItem item = list.get(position);
                int type = item.type;

                if (!Utility.isEmpty(recyclerView.findViewHolderForAdapterPosition(position))) {
                    RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
                    if (vh instanceof BaseViewHolder) {
                        ((BaseViewHolder) vh).onItemClick(item);
                    }
                }
            }

        });

        adapter = new DiscoveryItemAdapterV2(getActivity(), list, Glide.with(getActivity()));

        StaggeredGridLayoutManager slm =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(slm);

        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        new VaniHashMap<>();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A sticky subscriber receives the last posted LoadCategoriesEvent on registration, which
        // runs receiveAllCategories.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true)
    public void receiveAllCategories(LoadCategoriesEvent event) {
        // This runs only while the list is empty, so redelivery of the sticky event on each
        // onStart adds no duplicate rows.
        if (Utility.isEmpty(list) && !Utility.isEmpty(event)) {

            ArrayList<String> checkArray = new ArrayList<>();

            ReviewsFiltersSetEvent checkFilters = EventBus.getDefault().getStickyEvent(ReviewsFiltersSetEvent.class);
            if (!Utility.isEmpty(checkFilters)) {
                if (!Utility.isEmpty(checkFilters.categories)) {
                    // Example: categories "3,7" gives checkArray ["3","7"], so the rows with ids 3
                    // and 7 start checked and the all row starts unchecked.
                    checkArray.addAll(Arrays.asList(checkFilters.categories.split(",")));
                }
                // Removing the sticky event means the preselection is applied only once.
                EventBus.getDefault().removeStickyEvent(checkFilters);

            }

            List<DiscoveryItem> categories = event.getCategories();

            // The all row is created once per fragment, so the handlers can compare rows against
            // this same instance.
            if (allCat == null) {
                allCat = new DiscoveryItem();

                allCat.type = 16;
                allCat.category = new DiscoveryItem();
                allCat.category.id = CATEGORY_ALL;
                allCat.text = getContext().getString(R.string.all_categories);
                // With no preselected ids, the all row starts checked, and so does every category
                // row built below.
                allCat.isChecked = checkArray.isEmpty();
                allCat.checkboxHandler = new DiscoveryItem.CheckboxHandler() {
                    @Override
                    public void onCheck(DiscoveryItem item, boolean isChecked) {
                        Timber.d("IDDQD: checkboxHandler");
                        // Copies the all row's new state to every other row that has a category,
                        // then redraws. Rebinding does not fire the handlers again, because onBind
                        // detaches the listener before setting the box.
                        for (DiscoveryItem getItem : list) {
                            if (!Utility.isEmpty(getItem.category) && allCat != getItem) {
                                Timber.d("IDDQD: checkboxHandler : " + getItem.text);
                                getItem.isChecked = item.isChecked;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                };
            }

            list.add(allCat);
            for (DiscoveryItem item : categories) {
                // Each category row is preceded by a separator row, so the list reads all,
                // separator, category, separator, category.
                DiscoveryItem seperator = new DiscoveryItem();
                seperator.type = 14;
                list.add(seperator);

                DiscoveryItem checkCat = new DiscoveryItem();
                checkCat.type = 15;
                checkCat.category = item;
                checkCat.text = item.text;
                checkCat.isChecked = checkArray.contains(item.id) || allCat.isChecked;
                checkCat.checkboxHandler = new DiscoveryItem.CheckboxHandler() {
                    @Override
                    public void onCheck(DiscoveryItem item, boolean isChecked) {
                        checkAllState();
                    }
                };
                list.add(checkCat);
            }


            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks the all row only when every other row with a category is checked; for example,
     * unchecking one of three categories unchecks all. The field is written directly, so the all
     * row's handler does not run and the category rows keep their states.
     */
    public void checkAllState() {
        boolean isAll = true;
        for (DiscoveryItem item : list) {
            if (item != allCat && !Utility.isEmpty(item.category)) {
                if (!item.isChecked) {
                    isAll = false;
                    break;
                }
            }
        }
        allCat.isChecked = isAll;
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btn_apply)
    void onButtonClick() {

        String category = "";
        String categoryText = "";
        int count = 0;
        for (DiscoveryItem item : list) {
            if (!Utility.isEmpty(item.category)) {
                if (item.isChecked) {
                    // The all row is first in the list, so when it is checked the loop stops
                    // before any id is added and the category sent is null.
                    if (item.category.id.equals(CATEGORY_ALL)) {

                        category = null;
                        categoryText = getContext().getString(R.string.all_categories);
                        break;
                    } else {
                        // Example: rows with ids 3 and 7 and names A and B give "3,7" and "A, B".
                        // With nothing checked, both strings stay empty.
                        if (count > 0) {
                            category += ",";
                            categoryText += ", ";
                        }
                        category += item.category.id;
                        categoryText += item.category.text;
                        count++;
                    }
                }
            }
        }

        new VaniHashMap<>().put("category_ids_or", category);

        // The event is posted sticky, so a subscriber that registers later still receives this
        // last value.
        EventBus.getDefault().postSticky(new ReviewsFiltersEvent(category, categoryText));

        getActivity().finish();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_filter:
                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                i.putExtra("type", 67);
                startActivity(i);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
