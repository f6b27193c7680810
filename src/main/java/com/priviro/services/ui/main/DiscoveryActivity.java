package com.priviro.services.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.adapter.DiscoveryViewPagerAdapter;
import com.priviro.services.event.DiscoveryArtistsEvent;
import com.priviro.services.event.DiscoveryWorksPhotosEvent;
import com.priviro.services.event.SelectedCategoryEvent;
import com.priviro.services.home.customer.shops.filter.DiscoveryFilterActivity;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;
import com.priviro.services.view.InterceptTouchViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * Discovery of a category: its shops and its works, in two tabs. The category comes as a sticky
 * {@link SelectedCategoryEvent} (posted by the category list, which brings this screen back to
 * the front when another category is picked); the toolbar's title opens the category list.
 */
public class DiscoveryActivity extends BaseActivity {

    Toolbar toolbar;
    TextView toolbarTitle;
    TabLayout tabLayout;
    InterceptTouchViewPager viewPager;
    DiscoveryViewPagerAdapter pagerAdapter;
    DiscoveryItem selectedCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);

        setupToolbar();
        setupViewPager();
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

    @Subscribe(sticky = true)
    public void onSelectedCategory(SelectedCategoryEvent event) {
        if (Utility.isEmpty(event) || Utility.isEmpty(event.getSelectedItem())) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(event);

        selectedCategory = event.getSelectedItem();
        Timber.d("Discovery category: " + selectedCategory.id);
        toolbarTitle.setText(Utility.isEmpty(selectedCategory.text)
                ? getString(R.string.all_categories) : selectedCategory.text);

        // both tabs load the chosen category
        EventBus.getDefault().postSticky(new DiscoveryArtistsEvent(selectedCategory));
        EventBus.getDefault().postSticky(new DiscoveryWorksPhotosEvent(selectedCategory));
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tb_discovery);
        toolbarTitle = (TextView) findViewById(R.id.textv_discovery_title);
        setSupportActionBar(toolbar);
        if (!Utility.isEmpty(getSupportActionBar())) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        findViewById(R.id.ll_discovery_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoveryActivity.this, AllCategoriesListingActivity.class);
                intent.putExtra("from_discoveryactivity", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    private void setupViewPager() {
        tabLayout = (TabLayout) findViewById(R.id.tl_discovery);
        viewPager = (InterceptTouchViewPager) findViewById(R.id.vp_discovery);

        Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        pagerAdapter = new DiscoveryViewPagerAdapter(getSupportFragmentManager(), this, bundle);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        menu.findItem(R.id.action_search).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_filter:
                startActivity(new Intent(this, DiscoveryFilterActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
