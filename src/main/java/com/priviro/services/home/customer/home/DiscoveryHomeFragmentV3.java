/*
 * Shows the customer home screen as a tab strip over a pager, one page per category, plus a search
 * bar and a notification badge. On view creation it binds views, may show a snackbar naming the
 * active account, installs an empty pager adapter and then loads categories from the cache or
 * through Utility.loadCategories. Loaded categories become pages through addPage, after which
 * getDeeplinkBundle reads the fragment arguments to pick a tab or open a subcategory listing, and
 * a sticky LoadCategoriesEvent publishes the list. The fragment stays registered on the default
 * EventBus from onCreateView until onDestroy, receiving sticky notification counts in between.
 */
package com.priviro.services.home.customer.home;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.cache.Cache;
import com.priviro.services.event.DiscoveryFilterSearchEvent;
import com.priviro.services.event.LoadCategoriesEvent;
import com.priviro.services.event.SelectedCategoryEvent;
import com.priviro.services.event.SubcategoryFilterEvent;
import com.priviro.services.event.SubcategorySelectionUpdate;
import com.priviro.services.event.UpdateNotificationCountEvent;
import com.priviro.services.home.customer.category.CategoriesLoadedCallback;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Oauth;
import com.priviro.services.ui.main.ChangeServerActivity;
import com.priviro.services.util.Font;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DiscoveryHomeFragmentV3 extends Fragment {
    /**
     * Id given to the synthetic Discover entry at index 0 of categories; the subcategory search in
     * getDeeplinkBundle skips any entry with this id.
     */
    public static final String DISCOVER_TAB_ID = "-1";

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.root_coordinator_layout)
    CoordinatorLayout coordinatorLayout;

    @BindView(R.id.notification_badge)
    TextView notificationBadge;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.search_bar)
    View searchBar;

    @BindView(R.id.search_icon)
    ImageView searchIcon;

    private ViewPagerAdapter viewPagerAdapter;
    private String categoryId;
    private Cache mCache;
    /**
     * When loaded, categories holds the Discover entry first and then each enabled category, in
     * the same order as the pager pages, so page index and list index match.
     */
    private List<DiscoveryItem> subcategoryList, categories;
    private DiscoveryItem dynamicBanners;

    /**
     * Sticky, so the most recent count is delivered again as soon as register is called in
     * onCreateView.
     */
    @Subscribe(sticky = true)
    public void updateNotificationEvent(final UpdateNotificationCountEvent event) {
        if (Utility.isEmpty(event))
            return;

        // Registration happens in onCreateView, before ButterKnife binds notificationBadge in
        // onViewCreated, and a sticky event can arrive during register; the 500 ms delay gives
        // binding time to finish before the badge is touched.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A count of 0 or below hides the badge with INVISIBLE, which keeps its layout
                // space; for example a count of 3 shows the text "3".
                if (event.notificationCount > 0) {
                    notificationBadge.setVisibility(View.VISIBLE);
                    notificationBadge.setText(String.valueOf(event.notificationCount));
                } else {
                    notificationBadge.setVisibility(View.INVISIBLE);
                }
            }
        }, 500);
    }

    /**
     * The given bundle becomes the arguments that getDeeplinkBundle later reads for
     * levelOneCategoryName and levelTwoCategoryName.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new DiscoveryHomeFragmentV3();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The guard avoids a second registration when the view is recreated while this instance
        // lives on, since unregister runs only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.discovery_home_fragment_v3, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        Oauth primarySession = AppSettings.getPrimarySession();
        // The account snackbar is considered only when a primary session exists and has secondary
        // accounts, and is shown only when the stored logged_in_as email differs from the active
        // user's email.
        if (!Utility.isEmpty(primarySession) && !Utility.isEmpty(primarySession.secondaryProList)) {
            String loggedInAs = AppSettings.SPFPrimaryUser.getValue("logged_in_as", "");
            String activeEmail = AppSettings.SPFUser.getValue("email", "");
            if (!loggedInAs.equals(activeEmail)) {
                showCurrentAccountLoggedInInfo();
            }

        }
        mCache = Cache.getInstance();

        // Tints the spinner pink500 and leaves it visible until loadCategories finishes.
        if (progressBar.getIndeterminateDrawable() != null)
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(getContext(), R.color.pink500), PorterDuff.Mode.SRC_IN);

        //to change font of tabLayout
        Utility.changeTabsFont(tabLayout, Font.getInstance(getContext()).getVarelaRound());
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();


        // The adapter starts empty; pages are added only by addPage, so the pager must be attached
        // before loadCategories runs.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);

        setupPagerListener();
        setupSearchBar();
        loadCategories();
    }

    private void showCurrentAccountLoggedInInfo() {
        // Storing the active email first means the next onViewCreated finds the two values equal
        // and shows no snackbar until the account changes again.
        AppSettings.SPFPrimaryUser.putValue("logged_in_as", AppSettings.SPFUser.getValue("email", ""));
        // The email is formatted into the current_logged_in_user_email string and parsed as HTML.
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, Html.fromHtml(String.format(getString(R.string.current_logged_in_user_email), AppSettings.SPFUser.getValue("email", ""))), Snackbar.LENGTH_SHORT);
        snackbar.setAction("Close", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * Must run after the category pages exist and categories is non-null, since it indexes
     * categories and moves the pager to a page.
     */
    private void getDeeplinkBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String levelOneCategoryName = bundle.getString("levelOneCategoryName");

            // Without a level two name, the level one name maps to a fixed page index: nails goes
            // to page 1, makeup to 2, and so on up to hair at 7; any other name, or none, selects
            // page 0.
            if (!bundle.containsKey("levelTwoCategoryName")) {
                if ("nails".equals(levelOneCategoryName)) {
                    categoryId = categories.get(1).id;
                    viewPager.setCurrentItem(1);

                } else if ("makeup".equals(levelOneCategoryName)) {
                    categoryId = categories.get(1).id;
                    viewPager.setCurrentItem(2);

                } else if ("brow-&-lash".equals(levelOneCategoryName)) {
                    categoryId = categories.get(1).id;
                    viewPager.setCurrentItem(3);

                } else if ("facial".equals(levelOneCategoryName)) {
                    categoryId = categories.get(1).id;
                    viewPager.setCurrentItem(4);

                } else if ("massage".equals(levelOneCategoryName)) {
                    categoryId = categories.get(1).id;
                    viewPager.setCurrentItem(5);

                } else if ("hair-removal".equals(levelOneCategoryName)) {
                    categoryId = categories.get(1).id;
                    viewPager.setCurrentItem(6);

                } else if ("hair".equals(levelOneCategoryName)) {
                    categoryId = categories.get(1).id;
                    viewPager.setCurrentItem(7);

                } else {
                    categoryId = categories.get(1).id;
                    viewPager.setCurrentItem(0);
                }

            } else if (bundle.containsKey("levelTwoCategoryName") && !DISCOVER_TAB_ID.equals(categoryId)) {
                String levelTwoCategoryName = bundle.getString("levelTwoCategoryName");

                // Every non-Discover category must have a non-null subcategories list and
                // levelTwoCategoryName must be non-null; the match ignores case, and each matching
                // subcategory across all categories posts its events and starts its own screen.
                for (DiscoveryItem category : categories) {
                    if (!category.id.equals(DISCOVER_TAB_ID)) {
                        for (DiscoveryItem subcategory : category.subcategories) {
                            if (levelTwoCategoryName.equalsIgnoreCase(subcategory.text)) {
                                EventBus.getDefault().postSticky(new SelectedCategoryEvent(subcategory));

                                // With a known location (both coordinates non-zero) no sort key is
                                // passed; otherwise the filter search is sorted by booking_count.
                                if (AppSettings.currLng != 0.0 && AppSettings.currLat != 0.0) {
                                    EventBus.getDefault().postSticky(new DiscoveryFilterSearchEvent(subcategory, null, null, null, null, 1, 1, 1, 0, 1));
                                } else {
                                    EventBus.getDefault().postSticky(new DiscoveryFilterSearchEvent(subcategory, null, null, "booking_count", null, 1, 1, 1, 0, 1));
                                }
                                // remove all previously added sticky subcategories and its eventPoster
                                EventBus.getDefault().removeStickyEvent(SubcategoryFilterEvent.class);
                                // Clearing these sticky events keeps the opened listing from
                                // receiving a subcategory filter or selection left by an earlier
                                // screen.
                                EventBus.getDefault().removeStickyEvent(SubcategorySelectionUpdate.class);

                                // Opens the listing with the subcategory as title, filters shown,
                                // type 83 and level "2", then logs the view.
                                Intent intent = new Intent(getContext(), WelcomeActivity.class);
                                intent.putExtra("title", subcategory.text);
                                intent.putExtra("showFilter", true);
                                intent.putExtra("type", 83);
                                intent.putExtra("level", "2");
                                startActivity(intent);
                                sendEventTracking(subcategory);
                            }
                        }
                    }
                }
            }
        }
    }

    private void setupPagerListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is not tracked; for any other page the id comes from categories at
                // position - 1, so selecting page 3 reports categories.get(2).id.
                if (position != 0) {
                    HashMap<String, String> map = new VaniHashMap<>();
                    map.put("category_id", categories.get(position - 1).id);
                    Utility.sendEventTracking(getContext(), "Menu Category Clicked", map);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @OnClick({R.id.notification_layout})
    public void onClickNotificationIcon() {
        // The notification screen (type 62) opens only when the access check reports success; on
        // failure nothing happens here.
        AppSettings.hasAccess(getActivity(), new HasAccessCallback() {
            @Override
            public void done(boolean isSuccess) {
                if (isSuccess) {
                    Intent notificationIntent = new Intent(getContext(), WelcomeActivity.class);
                    notificationIntent.putExtra("type", 62);
                    startActivity(notificationIntent);
                }
            }
        });
    }

    private void setupSearchBar() {

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap logs the search view and opens the react-backed activity with the
                // component name "Search" and an empty props bundle.
                Utility.sendEventTracking(DiscoveryHomeFragmentV3.this.getActivity(),"Home - Search Viewed");

                Intent i = new Intent(DiscoveryHomeFragmentV3.this.getActivity(),
                        PriviroReactActivity.class);

                Bundle props = new Bundle();

                i.putExtra("bundle", props);
                i.putExtra("name", "Search");

                DiscoveryHomeFragmentV3.this.startActivity(i);
            }
        });

        searchBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only admins get the server switch screen; returning false leaves the long press
                // unconsumed, so the tap handler may still fire on release.
                if(AppSettings.isAdmin){
                    Intent intent = new Intent(getActivity(), ChangeServerActivity.class);
                    startActivity(intent);
                }
                return false;
            }
        });


    }

    /**
     * Two paths: a cached list is turned straight into pages, while a cache miss loads from
     * Utility.loadCategories and then builds, caches and publishes the list.
     */
    private void loadCategories() {
        categories = (List<DiscoveryItem>) mCache.get("categories");
        if (categories == null) {
            Utility.loadCategories(getContext(), new CategoriesLoadedCallback() {
                @Override
                public void done(boolean isSuccess, List<DiscoveryItem> categoriesResult) {
                    // The callback can arrive after the fragment is detached; returning here
                    // avoids touching views or calling getString without a context.
                    if (!isAdded())
                        return;

                    progressBar.setVisibility(View.GONE);
                    // On failure or an empty result the spinner is hidden but no pages are added.
                    if (isSuccess && !Utility.isEmpty(categoriesResult)) {
                        List<DiscoveryItem> categoriesEvent = new ArrayList<>();
                        categories = new ArrayList<>();

                        if(Utility.isEmpty(categoriesEvent))
                            categoriesEvent = new ArrayList<>();

                        categoriesEvent.clear();
                        categoriesEvent.addAll(categoriesResult);

                        // create a category for DISCOVER Tab
                        DiscoveryItem discoverCategory = new DiscoveryItem();
                        discoverCategory.text = getString(R.string.home_page_discover_tab);
                        discoverCategory.id = DISCOVER_TAB_ID;
                        // The Discover entry is inserted first so it becomes page 0 and index 0,
                        // which the page indices in getDeeplinkBundle depend on.
                        categories.add(0, discoverCategory);
                        addPage(discoverCategory);

                        for (DiscoveryItem category : categoriesResult) {
                            // Only categories with a non-empty getEnabledAt value become tabs and
                            // list entries; the others are dropped.
                            if (!Utility.isEmpty(category.getEnabledAt())) {
                                categories.add(category);
                                addPage(category);
                            }
                        }

                        getDeeplinkBundle();
                        // The list stored here already begins with the Discover entry, so the
                        // cached path can add pages from it directly.
                        mCache.put("categories", System.currentTimeMillis(), categories);
                        // The same list is passed as both arguments of the sticky event.
                        EventBus.getDefault().postSticky(new LoadCategoriesEvent(categories, categories));
                    }
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            // Each cached entry, including the Discover entry at index 0 when stored by the code
            // above, becomes one page in list order.
            for(DiscoveryItem category : categories){
                addPage(category);
            }
            getDeeplinkBundle();
            EventBus.getDefault().postSticky(new LoadCategoriesEvent(categories, categories));
        }
    }

    /**
     * Logs a professional listing view from the landing screen's subcategory section, keyed by the
     * item's id.
     */
    private void sendEventTracking(DiscoveryItem category) {
        HashMap<String, String> map = new VaniHashMap<>();
        map.put("view_name", "Landing");
        map.put("section", "Sub category");
        map.put("category_id", category.id);

        Utility.sendEventTracking(getContext(), "Screen - Professional Listing Viewed", map);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Auto scrolling stops only when dynamicBanners and its auto scroll pager are both
        // non-empty.
        if (!Utility.isEmpty(dynamicBanners) && !Utility.isEmpty(dynamicBanners.getAutoScrollViewPager()))
            dynamicBanners.stopAutoScrollViewPager();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds every page fragment created up front; getItem hands back the stored instance, and
     * positions follow the order of addFragment calls.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        /**
         * Parallel to fragmentList: the title at an index belongs to the fragment at that index.
         */
        private final List<String> fragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int pos) {
            return fragmentList.get(pos);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }

        public void addFragment(FragmentCategory fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }
    }

    /**
     * Builds a FragmentCategory whose arguments carry the category's name, id, wordpress tag and
     * price limit, then appends it as the last page.
     */
    public void addPage(DiscoveryItem category) {
        // code to add new tab
        Bundle bundle = new Bundle();
        bundle.putString("categoryName", category.text);
        bundle.putString("id", category.id);
        bundle.putString("tag", category.wordpressTag);
        bundle.putString("price_under", category.priceUnder);

        FragmentCategory fragment = new FragmentCategory();
        fragment.setArguments(bundle);

        viewPagerAdapter.addFragment(fragment, category.text);
        // Tells the pager the page count changed; setupWithViewPager then rebuilds the tabs from
        // the adapter titles, and since a page was just added the count is always above zero here.
        viewPagerAdapter.notifyDataSetChanged();
        if (viewPagerAdapter.getCount() > 0)
            tabLayout.setupWithViewPager(viewPager);

    }


}
