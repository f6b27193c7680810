/*
 * Lists the categories that are neither coming soon nor visual, taken from a sticky
 * LoadCategoriesEvent when the activity is created and again from each such event posted while it
 * is started. A search field filters the adapter as the user types, and it is shown only for lists
 * longer than 20. Tapping a row posts the chosen category as a sticky SelectedCategoryEvent and
 * brings DiscoveryActivity to the front. The adapter holds the same categories list object, so
 * every refresh clears and refills that list instead of replacing it.
 */
package com.priviro.services.ui.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.priviro.services.R;
import com.priviro.services.adapter.VTCategoryAdapter;
import com.priviro.services.event.LoadCategoriesEvent;
import com.priviro.services.event.SelectedCategoryEvent;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Font;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class AllCategoriesListingActivity extends BaseActivity {
    Toolbar toolbar;
    boolean fromDiscovery;

    CardView searchbar;
    EditText searchEdit;

    RecyclerView categoriesView;
    VTCategoryAdapter vtCategoryAdapter;
    List<DiscoveryItem> categories;
    List<DiscoveryItem> visualCategories;
    List<String> visualCategoriesIds;

    LinearLayoutManager linearLayoutManager;

    @Override
    public void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so category events are only received while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe
    public void receiveCategoryEvent(LoadCategoriesEvent event) {
        if (!Utility.isEmpty(event)) {

            // Cleared in place because the adapter holds this very list; assigning a new list
            // would leave the adapter showing the old one.
            categories.clear();
            List<DiscoveryItem> categoriesTempList = event.getCategories();

            for (DiscoveryItem category : categoriesTempList) {
                // An item that is coming soon, or visual, or both, is left out.
                if (!category.isComingSoon() && !category.isVisual()) {
                    categories.add(category);
                }
            }

            visualCategories = event.getVisualCategories();

            vtCategoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only switches to the close icon; a false flag leaves the current icon as it is.
        fromDiscovery = intent.getBooleanExtra("from_discoveryactivity", false);

        if (fromDiscovery) {
            toolbar.setNavigationIcon(R.drawable.ic_navigation_close_gray_tp50);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_categories_listing);

        // Must run before setupToolbar, which reads fromDiscovery to choose the navigation icon.
        getExtras();

        setupStatusbar();
        setupToolbar();

        // The search bar has to be bound before loadCategories sets its visibility.
        setupSearchbar();

        // The lists must exist before setupRecyclerView hands categories to the adapter.
        initialiseList();
        setupRecyclerView();

        loadCategories();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean flag = true;

        switch (item.getItemId()) {
            // The toolbar's up or close button simply finishes this activity.
            case android.R.id.home:
                finish();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    private void getExtras() {
        fromDiscovery = getIntent().getBooleanExtra("from_discoveryactivity", false);

    }

    private void setupStatusbar() {
        int clrTint_80 = ContextCompat.getColor(this, R.color.DiscoverTint_80);
        // Setting the status bar color needs Lollipop or later, so older devices keep their
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(clrTint_80);
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tb_categories_listing);
        setSupportActionBar(toolbar);

        // Guards the up-button setup for the case where no action bar is present.
        if (!Utility.isEmpty(getSupportActionBar())) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Check if user chose back or closes and apply according icon
        if (fromDiscovery) {
            toolbar.setNavigationIcon(R.drawable.ic_navigation_close_gray_tp50);
        }

        // Apply top padding for kitkat
        int statusbarHeight = 0;
        // Below KitKat the padding is 0; from KitKat on the toolbar is pushed down by the status
        // bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusbarHeight = Utility.getStatusBarHeight(this);
        }
        toolbar.setPadding(0, statusbarHeight, 0, 0);

        // Goes through BaseActivity's override, which applies the Roboto typeface.
        setTitle(getString(R.string.title_activity_categories_listing));
    }

    private void setupSearchbar() {
        searchbar = (CardView) findViewById(R.id.cv_categories_listing_search);
        searchEdit = (EditText) findViewById(R.id.edit_categories_listing_search);
        searchEdit.setTypeface(Font.getInstance(this).getRobotoRegular());
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Timber.d("Text to filter: " + charSequence);
                // Each keystroke re-filters the adapter with the whole current text.
                vtCategoryAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });
    }

    /**
     * Creates the lists that the adapter and the event handlers fill.
     */
    private void initialiseList() {
        if (Utility.isEmpty(categories)) {
            categories = new ArrayList<>();
        }
        if (Utility.isEmpty(visualCategories)) {
            visualCategories = new ArrayList<>();
        }
    }

    private void setupRecyclerView() {
        categoriesView = (RecyclerView) findViewById(R.id.rcv_categories_listing);
        vtCategoryAdapter = new VTCategoryAdapter(categories);
        linearLayoutManager = new LinearLayoutManager(this);

        categoriesView.setHasFixedSize(true);
        categoriesView.setAdapter(vtCategoryAdapter);
        categoriesView.setLayoutManager(linearLayoutManager);

        ItemClickSupport.addTo(categoriesView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // Items flagged as temporary in categories are taken out of
                        // visualCategories before navigating; removeAll matches them by equals.
                        List<DiscoveryItem> removeItems = new ArrayList<DiscoveryItem>();
                        for (DiscoveryItem discoveryItem : categories) {
                            if (discoveryItem.isTemp()) {
                                removeItems.add(discoveryItem);
                            }
                        }
                        visualCategories.removeAll(removeItems);

                        // Post Event
                        DiscoveryItem selectedCategory = categories.get(position);

                        // Posted sticky so that DiscoveryActivity can still read it even if it
                        // subscribes after the post.
                        EventBus.getDefault().postSticky(new SelectedCategoryEvent(selectedCategory));

                        Intent intent = new Intent(AllCategoriesListingActivity.this, DiscoveryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // bring an existing instance to front instead of starting a new one
                        startActivity(intent);

                        // Refresh content of ActionBar according to activity on top
                        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
                    }
                }
        );
    }

    public void loadCategories(){

        LoadCategoriesEvent event = EventBus.getDefault().getStickyEvent(LoadCategoriesEvent.class);

        if (!Utility.isEmpty(event)) {

            categories.clear();
            List<DiscoveryItem> categoriesTempList = event.getCategories();

            if (!Utility.isEmpty(categoriesTempList)) {
                for (DiscoveryItem category : categoriesTempList) {
                    if (!category.isComingSoon() && !category.isVisual()) {
                        categories.add(category);
                    }
                }
            }

            // For example, 21 categories show the search bar and 20 hide it.
            if (categories.size() > 20) {
                searchbar.setVisibility(View.VISIBLE);
            } else {
                searchbar.setVisibility(View.GONE);
            }

            vtCategoryAdapter.notifyDataSetChanged();

            // Taken after the adapter has been notified, since the adapter shows only categories.
            visualCategories = event.getVisualCategories();
        }
    }
}
