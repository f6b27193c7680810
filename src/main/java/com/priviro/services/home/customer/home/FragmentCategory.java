/*
 * Builds a scrollable discovery page for one service category, or a home-style page when the "id"
 * argument is "-1", by fetching many independent sections and merging them into one RecyclerView
 * list. Each section fetcher first checks the shared Cache; on a miss it gets an access token,
 * calls RestClient asynchronously and stores the result in its own field. After any section
 * arrives, discoveryItems is rebuilt through the converter from all section fields at once, and
 * the adapter is notified. The converter's boolean flags decide which sections are left out; they
 * are set before fetching and again when a section comes back empty. Swipe-to-refresh clears the
 * cache and fetches again, and EventBus delivers coupon redemption requests only between onStart
 * and onStop.
 */
package com.priviro.services.home.customer.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.DiscoveryItemAdapterV2;
import com.priviro.services.cache.Cache;
import com.priviro.services.event.HappinessBannerClickedEvent;
import com.priviro.services.event.RedeemFirstTimeCouponEvent;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Banner;
import com.priviro.services.model.BeautyTrends;
import com.priviro.services.model.CollectionModel;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.InviteInfo;
import com.priviro.services.model.Oauth;
import com.priviro.services.model.Photo;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Review;
import com.priviro.services.network.RestClient;
import com.priviro.services.network.VtResponseHandler;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.util.WrapperLinearLayoutManager;
import com.priviro.services.view.HappinessGuaranteedDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be created with an arguments Bundle holding "id", because onViewCreated and fetchData call
 * getArguments() without a null check. "categoryName", "price_under" and, for category pages,
 * "tag" are read from the same Bundle.
 */
public class FragmentCategory extends Fragment {

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Built once in setupRecyclerView over discoveryItems. Every fetcher then changes
     * discoveryItems in place with clear and addAll, never by reassigning it, and only afterwards
     * notifies this adapter.
     */
    private DiscoveryItemAdapterV2 mAdapter;

    /**
     * Rows currently shown by the recycler. The click listener and the notifyItemChanged(1) calls
     * index into these positions, so row 1 must stay the row the coupon and invite code paths mean
     * to refresh.
     */
    private List<DiscoveryItem> discoveryItems;
    /**
     * Wrapper row that carries the top banner list into converter.convert. onPause also uses it to
     * stop the banner pager's auto-scroll.
     */
    private DiscoveryItem dynamicBanners;
    /**
     * The section inputs below are replaced wholesale by their fetchers, straight from mCache.get
     * or from a response. After a cache miss a field is therefore null while its request is
     * outstanding. collectionList and adOffer also start null. A rebuild triggered by another
     * section passes them to converter.convert in that state.
     */
    private List<Banner> banners;
    private List<Deal> nearbyDealsList;
    private List<Professional> nearbyShopsList;
    private List<Review> recentlyBookedList;
    private List<Professional> featuredShopsList;
    private List<Deal> categoryDealsList;
    private List<DiscoveryItem> subcategoryList;
    private List<BeautyTrends> beautyTrendsList;
    private List<Banner> adSpaceBanners;
    private List<CollectionModel> collectionList;
    /**
     * Built locally from the professional account's first portfolio photo rather than fetched as a
     * deal. It stays null when there is no pro user id. Once set, getAdOffer never requests it
     * again for this fragment instance.
     */
    private Deal adOffer;
    /**
     * First-time coupon returned by checkFirstTimeCoupon. redeemCoupon reads its code, so a coupon
     * response must have arrived before a redemption event is handled.
     */
    private Coupon coupon;

    /**
     * Shared Cache singleton. Most keys are categoryId plus a section suffix, e.g. "42collections"
     * when categoryId is "42". "adSpaceBanner" and "nearbyOffers" are shared by all categories.
     */
    private Cache mCache;
    /**
     * The Bundle passed to onViewCreated. It is kept only so getBanners can restore "bannerList"
     * without a request. Nothing in this class resets it, so it stays in use for later refreshes.
     */
    private Bundle savedState;
    /**
     * Turns the section fields into rows; its public fields steer the result. Apart from
     * clearInviteBanner and hasRedeemedCoupon, the flags this class writes are only ever set to
     * true. A section hidden once therefore stays hidden on later refreshes for as long as this
     * converter instance lives.
     */
    private DiscoveryHomeResponseConverterV2 converter;

    /**
     * categoryId "-1" selects home mode. wordPressTag is set only in category mode, from the "tag"
     * argument, and is used as the beauty trends "tags" filter.
     */
    private String categoryId, priceUnder, wordPressTag, categoryName;

    /**
     * Categories for which getRecentlyBooked asks for reviews with a message or an image, instead
     * of requiring both a message and a good rating.
     */
    private static final String CATEGORY_ID_MASSAGE = "570a8431d65405706d6a3c18";
    private static final String CATEGORY_ID_HAIR_REMOVAL = "570a8431d65405706d6a3c1e";

    @Override
    @Nullable
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container. The view fields are bound later, in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated (View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before setupSwipeToRefresh and setupRecyclerView, which dereference
        // refreshLayout and recyclerView.
        ButterKnife.bind(this, view);

        mCache = Cache.getInstance();

        categoryId = getArguments().getString("id");
        categoryName = getArguments().getString("categoryName");
        priceUnder = getArguments().getString("price_under");
        // A missing or empty price_under falls back to the string resource. The value must be
        // settled before initConverter, because the converter receives it only at construction.
        if (Utility.isEmpty(priceUnder)) {
            priceUnder = getString(R.string.default_price_under);
        }

        // Order matters here. The converter must exist before fetchData writes its fields. The
        // adapter and default lists must exist too, because a cache hit rebuilds and notifies
        // synchronously inside the fetch calls.
        initConverter();
        setupSwipeToRefresh();
        setupRecyclerView();

        // Assigned before fetchData because getBanners reads it synchronously on its first call.
        savedState = savedInstanceState;
        fetchData();
    }

    @Override
    public void onStart () {
        super.onStart();

        // Paired with the unregister in onStop, so onRedeemFirstTimeCoupon only receives events
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume () {
        super.onResume();

        // Runs on every resume. On first display this is after onViewCreated's fetchData, so its
        // assignment to converter.clearInviteBanner replaces the true value that fetchData sets
        // for category pages.
        checkFirstTimeCoupon();

    }

    private void initConverter () {
        // The converter keeps the priceUnder value it was given here. Changing the field later
        // does not reach it unless initConverter runs again.
        converter = new DiscoveryHomeResponseConverterV2(getContext(), priceUnder);
    }

    private void setupSwipeToRefresh () {
        refreshLayout.setColorSchemeResources(R.color.pink500);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh () {
                // Clears the whole shared cache, not only this category's keys, so every fetcher
                // in fetchData misses and goes to the network. savedState is not cleared, so when
                // it holds "bannerList" a refresh still takes the banners from it.
                if (!Utility.isEmpty(mCache)) {
                    mCache.clear();
                }
                fetchData();
            }
        });
    }

    private void setupRecyclerView () {
        // Each default is created only when the field is null. If setupRecyclerView runs again
        // while the fragment instance still holds data, those lists are kept, and the new adapter
        // is built over the existing discoveryItems.
        if (discoveryItems == null) {
            discoveryItems = new ArrayList<>();
        }
        if (dynamicBanners == null) {
            dynamicBanners = new DiscoveryItem();
        }
        if (banners == null) {
            banners = new ArrayList<>();
        }
        if (nearbyDealsList == null) {
            nearbyDealsList = new ArrayList<>();
        }
        if (nearbyShopsList == null) {
            nearbyShopsList = new ArrayList<>();
        }
        if (recentlyBookedList == null) {
            recentlyBookedList = new ArrayList<>();
        }
        if (categoryDealsList == null) {
            categoryDealsList = new ArrayList<>();
        }
        if (subcategoryList == null) {
            subcategoryList = new ArrayList<>();
        }
        if (beautyTrendsList == null) {
            beautyTrendsList = new ArrayList<>();
        }
        if (featuredShopsList == null) {
            featuredShopsList = new ArrayList<>();
        }
        if (adSpaceBanners == null) {
            adSpaceBanners = new ArrayList<>();
        }

        mAdapter = new DiscoveryItemAdapterV2(getActivity(), discoveryItems, Glide.with(getContext()));

        WrapperLinearLayoutManager slm = new WrapperLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(slm);
        recyclerView.setAdapter(mAdapter);

        // Routes taps by the type of the tapped row. The position comes straight from the
        // recycler, so it matches discoveryItems only while that list and the adapter are in step.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked (RecyclerView recyclerView, int position, View v) {
                final DiscoveryItem discoveryItem = discoveryItems.get(position);
                // Type 2 rows post HappinessBannerClickedEvent(true) and show
                // HappinessGuaranteedDialog in the child fragment manager. Every other type is
                // handed to its view holder.
                switch (discoveryItem.type) {
                    case 2:
                        EventBus.getDefault().post(new HappinessBannerClickedEvent(true));
                        HappinessGuaranteedDialog.create().show(getChildFragmentManager(), "discovery");
                        break;
                    default:
                        // findViewHolderForAdapterPosition returns null for a row that is not laid
                        // out, and then the tap does nothing. Only BaseViewHolder subclasses
                        // receive onItemClick with the row's data.
                        if(!Utility.isEmpty(recyclerView.findViewHolderForAdapterPosition(position))) {
                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                            if (viewHolder instanceof BaseViewHolder) {
                                ((BaseViewHolder)viewHolder).onItemClick(discoveryItem);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Does nothing when categoryId is empty. All section requests start here at once and finish in
     * any order. Each completion rebuilds the full list, so the page fills in step by step. Home
     * mode adds banners, coupon, invite, ad offer, ad space and nearby offers. Category mode adds
     * subcategories and category offers. Both modes fetch the five calls at the end.
     */
    private void fetchData () {
        if (!Utility.isEmpty(categoryId)) {
            converter.categoryId = categoryId;
            converter.categoryName = categoryName;
            // A literal string comparison. Only exactly "-1" selects home mode; any other value is
            // sent to the server as a category id.
            if (categoryId.equals("-1")) {
                getBanners();
                checkFirstTimeCoupon();
                getInviteInfo();
                getAdOffer();
                getAdSpaceBanners();
                getNearbyOffers();

                // Set after the fetch calls above. A synchronous rebuild from a cache hit in
                // getAdSpaceBanners or getNearbyOffers therefore sees the previous values of these
                // two flags, and later rebuilds see true.
                converter.clearCategoryDeals = true;
                converter.clearSubcategories = true;

            } else {
                // Read only in category mode, so in home mode wordPressTag keeps its prior value,
                // initially null, and getBeautyTrends sends no tag filter.
                wordPressTag = getArguments().getString("tag");
                converter.categoryTag = wordPressTag;
                // Category pages hide the home-only sections before any request runs, so every
                // rebuild in this mode already leaves them out.
                converter.clearBanners = true;
                converter.clearInviteBanner = true;
                converter.clearNearbyDeals = true;
                converter.clearAdSpace = true;

                getSubcategories();
                getCategoryOffers();
            }
            getCollections();
            getBeautyTrends();
            getFeaturedShops();
            getNearbyShops();
            getRecentlyBooked();
        }
    }

    private void getBanners () {
        // Restores banners from the saved Bundle and rebuilds at once, skipping both the token and
        // the network request.
        if (savedState != null && savedState.containsKey("bannerList")) {
            banners = savedState.getParcelableArrayList("bannerList");
            dynamicBanners.setBanners(banners);
            discoveryItems.clear();
            discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
            notifyAdapter();
        } else {
            // Requests all banners sorted ascending by their "order" field. The list is never
            // written to mCache, so every non-restored call goes to the network.
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    params.put("order", "asc");
                    params.put("order_by", "order");

                    RestClient.get().getBanners(params).enqueue(new Callback<ResponseWrapper<List<Banner>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Banner>>> call, Response<ResponseWrapper<List<Banner>>> response) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful()) {
                                    if (!Utility.isEmpty(response.body())) {
                                        List<Banner> tempBanners = response.body().getData();
                                        // Stays 0 when clientVersion is missing or not a number,
                                        // e.g. "abc". That 0 is then passed to
                                        // Utility.isLatestVersion, whose answer, together with a
                                        // non-empty banner list, decides whether the server
                                        // banners are used.
                                        int clientVersion = 0;
                                        try {
                                            clientVersion = Integer.parseInt(response.body().clientVersion);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        try {
                                            // Success path: the server banners replace the current
                                            // ones, the list is rebuilt, and the method returns
                                            // early so the fallback below is skipped.
                                            if (Utility.isLatestVersion(getActivity(), clientVersion) && !Utility.isEmpty(tempBanners)) {
                                                banners.clear();
                                                banners.addAll(tempBanners);
                                                dynamicBanners.setBanners(banners);
                                                discoveryItems.clear();
                                                discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                                notifyAdapter();

                                                // notifyAdapter already checks the activity, but
                                                // this second notify needs its own check.
                                                // runOnUiThread is called on getActivity(), which is
                                                // null once the fragment is detached.
                                                if (Utility.isEmpty(getActivity())) {
                                                    return;
                                                }
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run () {
                                                        mAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                                return;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                } else {
                                    // An unsuccessful status only triggers a client token request
                                    // with empty handlers. The banners are not requested again
                                    // here, and control continues into the single-banner fallback
                                    // below.
                                    AppSettings.getClientTokenFromAPI(getActivity(), new VtResponseHandler<Oauth>() {
                                        @Override
                                        public void onSuccess (int responseCode, Oauth responseObject) {

                                        }

                                        @Override
                                        public void onFailure (int responseCode, String errorResponse, Throwable t) {

                                        }
                                    });
                                }
                            }
                            // Fall back to a single default banner
                            banners.clear();
                            // Reached whenever the success branch did not return: null response,
                            // unsuccessful status, empty body, isLatestVersion false, empty banner
                            // list, or an exception inside the try. Only the adapter is notified
                            // here. Stopping the refresh indicator is left to the notifyAdapter
                            // calls of other sections.
                            Banner banner = new Banner("0", 1, "https://static.app.example/professional-ids/o/29ac9ee13da298a27d278b57365f4e213815dd82.png", "priviro://discovery/?q=Priviro%20ONTHEROAD");
                            banners.add(banner);
                            dynamicBanners.setBanners(banners);
                            discoveryItems.clear();
                            discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                            if (!Utility.isEmpty(getActivity())) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run () {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Banner>>> call, Throwable t) {
                            // A transport failure only logs the error. No fallback banner is
                            // added, and the banner row keeps whatever banners it held before.
                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    // The token callback's message is wrapped in a Throwable so it can go through
                    // the same Utility.displayErrors path as network failures.
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });

        }
    }

    private void checkFirstTimeCoupon () {
        // Signed-out users get the invite banner hidden. For a signed-in user this sets the flag
        // to false, even on category pages.
        converter.clearInviteBanner = Utility.isEmpty(AppSettings.getCurrentUserId());

        if (!Utility.isEmpty(AppSettings.getCurrentUserId())) {
            // The stored "first_time_coupon_status" flag short-circuits the request. Once it is
            // true, each call only refreshes row 1 through mAdapter, which exists because onResume
            // and fetchData both run after setupRecyclerView.
            if (!AppSettings.SPFUser.getValue("first_time_coupon_status", false)) {
                AppSettings.getAccessToken(new GetTokenCallback() {
                    @Override
                    public void success(String accessToken) {
                        HashMap<String, String> params = new VaniHashMap<>();
                        params.put("access_token", accessToken);
                        params.put("user_id", AppSettings.getCurrentUserId());
                        RestClient.get().getFirstTimeCoupon(params).enqueue(new Callback<ResponseWrapper<Coupon>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<Coupon>> call, Response<ResponseWrapper<Coupon>> response) {
                                // A non-empty campaignId sets hasRedeemedCoupon to false. An empty
                                // one is treated as redeemed: the preference flag is stored so
                                // later calls skip this request, invite info is loaded, and
                                // hasRedeemedCoupon becomes true. Either way the list is rebuilt.
                                if (!Utility.isEmpty(response) && response.isSuccessful() && !Utility.isEmpty(response.body().getData())) {
                                    coupon = response.body().getData();
                                    if (!Utility.isEmpty(coupon.campaignId)) {
                                        converter.hasRedeemedCoupon = false;
                                    } else {
                                        getInviteInfo();
                                        AppSettings.SPFUser.putValue("first_time_coupon_status", true);
                                        // apply() writes the preference asynchronously. The
                                        // in-memory value is already true, so a check running
                                        // right after this one takes the short path.
                                        AppSettings.SPFUser.apply();
                                        converter.hasRedeemedCoupon = true;
                                    }
                                    discoveryItems.clear();
                                    discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    notifyAdapter();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<Coupon>> call, Throwable t) {
                                Utility.displayErrors(getActivity(), null, t, true);
                            }
                        });
                    }

                    @Override
                    public void failure(String msg) {
                        Throwable throwable = new Throwable(msg);
                        Utility.displayErrors(getActivity(), null, throwable, true);
                    }
                });
            } else {
                mAdapter.notifyItemChanged(1);
            }
        }
    }

    /**
     * Called in home mode and when checkFirstTimeCoupon finds no campaign. The rebuilt list is not
     * announced with notifyAdapter; only row 1 is refreshed. converter.inviteAmount is assigned
     * after convert returns, so that rebuild does not receive the new text.
     */
    private void getInviteInfo () {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getInviteInfo(accessToken).enqueue(new Callback<ResponseWrapper<InviteInfo>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<InviteInfo>> call, Response<ResponseWrapper<InviteInfo>> response) {
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                InviteInfo info = response.body().getData();
                                discoveryItems.clear();
                                discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                converter.inviteAmount = info.inviteText;
                                mAdapter.notifyItemChanged(1);
                                return;
                            }
                            // Reached for an unsuccessful status or an empty body. A null response
                            // skips both the update and the error display.
                            Utility.displayErrors(getContext(), response, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<InviteInfo>> call, Throwable t) {
                        t.printStackTrace();
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getContext(), null, throwable, true);
            }
        });
    }

    private void getSubcategories () {
        // The cached list is keyed per category. On a hit the list is rebuilt at once, with no
        // token or request.
        subcategoryList = mCache.get(categoryId + "subcategoryList");
        if (subcategoryList == null) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    // On success the whole category object goes to converter.category and its
                    // subcategories to the section field. The subcategories are cached with the
                    // current time, and the category object is not cached. A later cache hit
                    // therefore leaves converter.category as whatever an earlier response set on
                    // this converter.
                    RestClient.get().getSubcategories(categoryId, accessToken,"1", "1").enqueue(new Callback<ResponseWrapper<DiscoveryItem>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<DiscoveryItem>> call, Response<ResponseWrapper<DiscoveryItem>> response) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    final DiscoveryItem category = response.body().getData();
                                    subcategoryList = category.subcategories;
                                    mCache.put(categoryId + "subcategoryList", System.currentTimeMillis(), subcategoryList);
                                    converter.category = category;
                                    discoveryItems.clear();
                                    discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    notifyAdapter();
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<DiscoveryItem>> call, Throwable t) {
                            Utility.displayErrors(getContext(), null, t, true);
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    Throwable t = new Throwable(msg);
                    Utility.displayErrors(getContext(), null, t, true);
                }
            });
        } else {
            discoveryItems.clear();
            discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
            notifyAdapter();
        }
    }

    private void getAdOffer () {
        // Runs at most once per fragment instance, because a non-null adOffer skips it, and only
        // for an account with a pro user id. The ad offer is never written to mCache, so a cache
        // clear does not remove it.
        if (adOffer == null && !Utility.isEmpty(AppSettings.getCurrentProUserId())) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(final String accessToken) {
                    RestClient.get().getProfessional(AppSettings.getCurrentProUserId(), accessToken).enqueue(new Callback<ResponseWrapper<Professional>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    final Professional professional = response.body().getData();
                                    // Chained request: it can only start once the professional
                                    // response has given professional.id. Its results feed only
                                    // the ad offer.
                                    RestClient.get().searchPhotos(accessToken, "1", professional.id, null, 1).enqueue(new Callback<ResponseWrapper<List<Photo>>>() {
                                        @Override
                                        public void onResponse(Call<ResponseWrapper<List<Photo>>> call, Response<ResponseWrapper<List<Photo>>> response) {
                                            if (!Utility.isEmpty(response)) {
                                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                                    List<Photo> portfolioPhotos = response.body().getData();
                                                    // An empty photo list leaves adOffer null and skips
                                                    // the rebuild, so the next fetchData asks for the
                                                    // professional and photos again.
                                                    if (!Utility.isEmpty(portfolioPhotos) && !Utility.isEmpty(getActivity())) {
                                                        adOffer = new Deal();
                                                        adOffer.image = portfolioPhotos.get(0).image;
                                                        adOffer.type = Deal.TYPE_PREMIUM_DEAL;
                                                        adOffer.professional = professional;
                                                        discoveryItems.clear();
                                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                                        notifyAdapter();
                                                    }
                                                } else {
                                                    Utility.displayErrors(getContext(), response, true);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseWrapper<List<Photo>>> call, Throwable t) {
                                            Utility.displayErrors(getContext(), null, t, true);
                                        }
                                    });
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                            Utility.displayErrors(getContext(), null, t, true);
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    Throwable t = new Throwable(msg);
                    Utility.displayErrors(getContext(), null, t, true);
                }
            });
        }
    }

    private void getAdSpaceBanners () {
        // Uses a global cache key, so every fragment instance of this class shares the ad space
        // banners after the first successful load.
        adSpaceBanners = mCache.get("adSpaceBanner");

        if (adSpaceBanners == null) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    // Requests ad space banners with "is_top" set to "0". These are kept apart
                    // from the banner carousel that getBanners fills.
                    params.put("is_top", "0");
                    RestClient.get().getAdSpaceBanner(params).enqueue(new Callback<ResponseWrapper<List<Banner>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Banner>>> call, Response<ResponseWrapper<List<Banner>>> response) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    adSpaceBanners = response.body().getData();
                                    discoveryItems.clear();
                                    // Only non-empty lists are cached. An empty response hides the
                                    // section with clearAdSpace, and because nothing is cached the
                                    // next fetch asks the server again.
                                    if (adSpaceBanners.size() != 0) {
                                        mCache.put("adSpaceBanner", System.currentTimeMillis(), adSpaceBanners);
                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    } else {
                                        converter.clearAdSpace = true;
                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    }
                                    notifyAdapter();
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Banner>>> call, Throwable t) {
                            Utility.displayErrors(getContext(), null, t, true);
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    Throwable t = new Throwable(msg);
                    Utility.displayErrors(getContext(), null, t, true);
                }
            });
        } else {
            discoveryItems.clear();
            discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
            notifyAdapter();
        }
    }

    private void getCollections () {
        // The cache key includes categoryId, so home and each category keep separate collection
        // lists.
        collectionList = mCache.get(categoryId + "collections");
        if (collectionList == null) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    // Home mode sends no category filter and gets collections for all categories.
                    // Category mode restricts them with "category_ids_or".
                    if (!"-1".equals(categoryId)) {
                        params.put("category_ids_or", categoryId);
                    }
                    RestClient.get().getCollections(params).enqueue(new Callback<ResponseWrapper<List<CollectionModel>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<CollectionModel>>> call, Response<ResponseWrapper<List<CollectionModel>>> response) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    collectionList = response.body().getData();
                                    discoveryItems.clear();
                                    if (collectionList.size() != 0) {
                                        mCache.put(categoryId + "collections", System.currentTimeMillis(), collectionList);
                                        // A full page gets a "show more" marker on its last entry
                                        if (collectionList.size() >= 10) {
                                            // Example: a response of 10 or more collections marks
                                            // its last entry, e.g. index 9 of 10, with showMore; 9
                                            // collections mark none. The marker is set after
                                            // mCache.put on the same list reference that was
                                            // passed to it.
                                            CollectionModel collectionModel = collectionList.get(collectionList.size() - 1);
                                            collectionModel.showMore = true;
                                            collectionList.set(collectionList.size() - 1, collectionModel);
                                        }
                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    } else {
                                        converter.clearCollections = true;
                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    }
                                    notifyAdapter();
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<CollectionModel>>> call, Throwable t) {
                            Utility.displayErrors(getContext(), null, t, true);
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    Throwable t = new Throwable(msg);
                    Utility.displayErrors(getContext(), null, t, true);
                }
            });
        } else {
            discoveryItems.clear();
            discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
            notifyAdapter();
        }
    }

    private void getBeautyTrends () {
        // Beauty trends use a bare list response with no ResponseWrapper, so the body itself is
        // the data and there is no getData call.
        beautyTrendsList = mCache.get(categoryId + "beautyTrends");
        if (beautyTrendsList == null) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    // Asks for 10 posts per page with "_embed" set. The showMore threshold of 10
                    // below matches this page size, so a marker means the server may have more.
                    params.put("per_page", "10");
                    params.put("_embed", "1");
                    if (!Utility.isEmpty(wordPressTag)) {
                        params.put("tags", wordPressTag);
                    }
                    RestClient.get().getBeautyTrends(params).enqueue(new Callback<List<BeautyTrends>>() {
                        @Override
                        public void onResponse(Call<List<BeautyTrends>> call, Response<List<BeautyTrends>> response) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful()) {
                                    if (!Utility.isEmpty(response.body())) {
                                        beautyTrendsList = response.body();
                                        // Unlike the other sections, this caches any body that
                                        // passes the Utility.isEmpty check before any size test,
                                        // and the showMore marker is set on the list after it is
                                        // cached.
                                        mCache.put(categoryId + "beautyTrends", System.currentTimeMillis(), beautyTrendsList);
                                        if (beautyTrendsList.size() >= 10) {
                                            final BeautyTrends trend = beautyTrendsList.get(beautyTrendsList.size() - 1);
                                            trend.showMore = true;
                                            beautyTrendsList.set(beautyTrendsList.size() - 1, trend);
                                        }
                                        discoveryItems.clear();
                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    } else {
                                        // A body that Utility.isEmpty rejects hides the section.
                                        // Nothing is cached, so the next fetch asks the server
                                        // again.
                                        converter.clearBeautyTrends = true;
                                        discoveryItems.clear();
                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    }
                                    notifyAdapter();
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<BeautyTrends>> call, Throwable t) {
                            Utility.displayErrors(getContext(), null, t, true);
                        }
                    });
                }

                @Override
                public void failure(String msg) {

                    Throwable t = new Throwable(msg);
                    Utility.displayErrors(getContext(), null, t, true);
                }
            });
        } else {
            discoveryItems.clear();
            discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
            notifyAdapter();
        }
    }

    private void getFeaturedShops () {
        // Featured shops come from the sponsored professionals endpoint and are cached per
        // category.
        featuredShopsList = mCache.get(categoryId + "featuredShops");
        if (featuredShopsList == null) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    // Category pages filter by category id at level "1". Home mode sends neither
                    // parameter.
                    if (!"-1".equals(categoryId)) {
                        params.put("category_id", categoryId);
                        params.put("level", "1");
                    }
                    RestClient.get().getSponsoredProfessionals(params).enqueue(new Callback<ResponseWrapper<List<Professional>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Professional>>> call, Response<ResponseWrapper<List<Professional>>> response) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    featuredShopsList = response.body().getData();
                                    discoveryItems.clear();
                                    if (featuredShopsList.size() != 0) {
                                        mCache.put(categoryId + "featuredShops", System.currentTimeMillis(), featuredShopsList);
                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    } else {
                                        converter.clearFeaturedShops = true;
                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    }
                                    notifyAdapter();
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Professional>>> call, Throwable t) {
                            Utility.displayErrors(getContext(), null, t, true);
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    Throwable t = new Throwable(msg);
                    Utility.displayErrors(getContext(), null, t, true);
                }
            });
        } else {
            discoveryItems.clear();
            discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
            notifyAdapter();
        }
    }

    private void getNearbyOffers () {
        // Uses a global cache key, so the cached deals are reused whatever the current location or
        // user is, until the cache is cleared by a refresh.
        nearbyDealsList = mCache.get("nearbyOffers");
        if (nearbyDealsList == null) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    // Location ordering needs both coordinates non-zero. For example, lat 0.0 and
                    // lng 5.0 falls back to ordering by redeem count, descending. Setting
                    // hasLocation here also changes showMoreText in getNearbyShops, because the
                    // converter is shared.
                    if (AppSettings.currLat != 0.0 && AppSettings.currLng != 0.0) {
                        converter.hasLocation = true;
                        params.put("coord", String.valueOf(AppSettings.currLat) + "," + String.valueOf(AppSettings.currLng));
                        params.put("order_by", "location");
                    } else {
                        params.put("order_by", "redeem_count");
                        params.put("order", "desc");
                    }
                    params.put("user_id", AppSettings.getCurrentUserId());
                    params.put("status_filter", "listed");
                    // Requests page 1 with 10 per page, so the threshold of 10 below marks the
                    // last deal only when the page came back full.
                    RestClient.get().getFeaturedDeals(params, 1, 10).enqueue(new Callback<ResponseWrapper<List<Deal>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Deal>>> call, Response<ResponseWrapper<List<Deal>>> response) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    nearbyDealsList = response.body().getData();
                                    discoveryItems.clear();
                                    if (nearbyDealsList.size() != 0) {
                                        mCache.put("nearbyOffers", System.currentTimeMillis(), nearbyDealsList);
                                        if (nearbyDealsList.size() >= 10) {
                                            final Deal deal = nearbyDealsList.get(nearbyDealsList.size() - 1);
                                            deal.showMore = true;
                                            nearbyDealsList.set(nearbyDealsList.size() - 1, deal);
                                        }
                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    } else {
                                        converter.clearNearbyDeals = true;
                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    }
                                    notifyAdapter();
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Deal>>> call, Throwable t) {
                            Utility.displayErrors(getContext(), null, t, true);
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        } else {
            discoveryItems.clear();
            discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
            notifyAdapter();
        }
    }

    private void getNearbyShops () {
        // Per-category cache key. This is the only fetcher whose response handler checks
        // isAdded(), because it calls getString, which needs an attached fragment.
        nearbyShopsList = mCache.get(categoryId + "nearbyShops");
        if (nearbyShopsList == null) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    params.put("status_filter", "published");
                    if (AppSettings.currLat != 0.0 && AppSettings.currLng != 0.0) {
                        converter.hasLocation = true;
                        params.put("coord", String.valueOf(AppSettings.currLat) + "," + String.valueOf(AppSettings.currLng));
                        params.put("order_by", "location");
                    } else {
                        params.put("order", "desc");
                        params.put("order_by", "booking_count");
                    }
                    if (!"-1".equals(categoryId)) {
                        params.put("category_id", categoryId);
                        params.put("level", "1");
                    }
                    // Asks for at most 10 results with "duplicated" set to "0". The threshold of
                    // 10 below matches this limit.
                    params.put("results", "10");
                    params.put("duplicated", "0");
                    RestClient.get().searchProfessionals(params).enqueue(new Callback<ResponseWrapper<List<Professional>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Professional>>> call, Response<ResponseWrapper<List<Professional>>> response) {
                            if (isAdded() && !Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    nearbyShopsList = response.body().getData();
                                    discoveryItems.clear();
                                    if (nearbyShopsList.size() != 0) {
                                        mCache.put(categoryId + "nearbyShops", System.currentTimeMillis(), nearbyShopsList);
                                        if (nearbyShopsList.size() >= 10) {
                                            Professional professional = nearbyShopsList.get(nearbyShopsList.size() - 1);
                                            professional.showMore = true;
                                            // The label depends on converter.hasLocation as it
                                            // stands when this response arrives. Any of the three
                                            // location-aware fetchers that ran before may have set
                                            // it to true.
                                            professional.showMoreText = converter.hasLocation ? getString(R.string.nearby_shops) : getString(R.string.popular_shops);
                                            nearbyShopsList.set(nearbyShopsList.size() - 1, professional);
                                        }
                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    } else {
                                        converter.clearNearbyShops = true;
                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    }
                                    notifyAdapter();
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Professional>>> call, Throwable t) {
                            Utility.displayErrors(getContext(), null, t, true);
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        } else {
            discoveryItems.clear();
            discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
            notifyAdapter();
        }
    }

    private void getRecentlyBooked () {
        // Per-category cache key. This is the only fetcher that puts no access_token in params;
        // the token is passed as a separate argument to getAllReviews.
        recentlyBookedList = mCache.get(categoryId + "recentlyBooked");
        if (recentlyBookedList == null) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    // The two listed categories need a message or an image. Every other category
                    // needs both a message and a good rating. All reviews must also have a final
                    // booking price and an image.
                    if (!CATEGORY_ID_HAIR_REMOVAL.equals(categoryId) && !CATEGORY_ID_MASSAGE.equals(categoryId)) {
                        params.put("with_message", "1");
                        params.put("with_good_rating", "1");
                    } else {
                        params.put("with_message_or_image", "1");
                    }
                    params.put("with_booking_price_final", "1");
                    params.put("with_image", "1");
                    // Home mode sends an empty category string instead of "-1", so reviews are not
                    // filtered by category.
                    RestClient.get().getAllReviews(accessToken, "-1".equals(categoryId) ? "" : categoryId,
                            1, 10, params).enqueue(new Callback<ResponseWrapper<List<Review>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Review>>> call, Response<ResponseWrapper<List<Review>>> response) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    recentlyBookedList = response.body().getData();
                                    discoveryItems.clear();
                                    if (recentlyBookedList.size() != 0) {
                                        mCache.put(categoryId + "recentlyBooked", System.currentTimeMillis(), recentlyBookedList);
                                        // The threshold is 3 although up to 10 reviews are
                                        // requested. For example, 3 reviews mark index 2, while 2
                                        // reviews mark none.
                                        if (recentlyBookedList.size() >= 3) {
                                            Review review = recentlyBookedList.get(recentlyBookedList.size() - 1);
                                            review.showMore = true;
                                            recentlyBookedList.set(recentlyBookedList.size() - 1, review);
                                        }
                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    } else {
                                        converter.clearRecentlyBooked = true;
                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    }
                                    notifyAdapter();
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Review>>> call, Throwable t) {
                            Utility.displayErrors(getContext(), null, t, true);
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        } else {
            discoveryItems.clear();
            discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
            notifyAdapter();
        }
    }

    private void getCategoryOffers () {
        // Category-mode counterpart of getNearbyOffers. It uses the same ordering and paging and
        // adds "service_category_ids_or", and its cache key includes categoryId.
        categoryDealsList = mCache.get(categoryId + "categoryOffers");

        if (categoryDealsList == null) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    if (AppSettings.currLat != 0.0 && AppSettings.currLng != 0.0) {
                        converter.hasLocation = true;
                        params.put("coord", String.valueOf(AppSettings.currLat) + "," + String.valueOf(AppSettings.currLng));
                        params.put("order_by", "location");
                    } else {
                        params.put("order_by", "redeem_count");
                        params.put("order", "desc");
                    }
                    params.put("user_id", AppSettings.getCurrentUserId());
                    params.put("status_filter", "listed");
                    params.put("service_category_ids_or", categoryId);
                    RestClient.get().getFeaturedDeals(params, 1, 10).enqueue(new Callback<ResponseWrapper<List<Deal>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Deal>>> call, Response<ResponseWrapper<List<Deal>>> response) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    categoryDealsList = response.body().getData();
                                    discoveryItems.clear();
                                    if (categoryDealsList.size() != 0) {
                                        mCache.put(categoryId + "categoryOffers", System.currentTimeMillis(), categoryDealsList);
                                        if (categoryDealsList.size() >= 10) {
                                            final Deal deal = categoryDealsList.get(categoryDealsList.size() - 1);
                                            deal.showMore = true;
                                            categoryDealsList.set(categoryDealsList.size() - 1, deal);
                                        }
                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    } else {
                                        converter.clearCategoryDeals = true;
                                        discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
                                    }
                                    notifyAdapter();
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Deal>>> call, Throwable t) {
                            Utility.displayErrors(getContext(), null, t, true);
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getContext(), null, throwable, true);
                }
            });
        } else {
            discoveryItems.clear();
            discoveryItems.addAll(converter.convert(dynamicBanners, subcategoryList, collectionList, beautyTrendsList, adSpaceBanners, featuredShopsList, nearbyDealsList, nearbyShopsList, recentlyBookedList, adOffer, categoryDealsList));
            notifyAdapter();
        }
    }

    /**
     * Receives redemption requests while the fragment is between onStart and onStop. Redemption
     * happens only when AppSettings.hasAccess reports access.
     */
    @Subscribe
    public void onRedeemFirstTimeCoupon (RedeemFirstTimeCouponEvent event) {
        if (!Utility.isEmpty(event)) {
            // The event is removed from EventBus's sticky store, so it is not delivered again when
            // this or another subscriber registers later.
            EventBus.getDefault().removeStickyEvent(event);
            AppSettings.hasAccess(getActivity(), true, true, new HasAccessCallback() {
                @Override
                public void done(boolean hasAccess) {
                    if (hasAccess) {
                        redeemCoupon();
                    }
                }
            });
        }
    }

    /**
     * Redeems the code of the coupon field for the current user. After success, the coupon state
     * is checked again so the affected row is updated.
     */
    private void redeemCoupon () {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                HashMap<String, String> params = new VaniHashMap<>();
                params.put("user_id", AppSettings.getCurrentUserId());
                params.put("access_token", accessToken);
                params.put("code", coupon.code);
                RestClient.get().redeemCoupon(params).enqueue(new Callback<ResponseWrapper<Coupon>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Coupon>> call, Response<ResponseWrapper<Coupon>> response) {
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body().getData())) {
                                // Shows the coupon code in the success message when it is present,
                                // and a generic message otherwise.
                                if (!Utility.isEmpty(coupon.code))
                                    Toast.makeText(getContext(), "\"" + coupon.code + "\" " + getString(R.string.has_been_added), Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(getContext(), getString(R.string.generic_coupon_success_message), Toast.LENGTH_LONG).show();
                                // hasRedeemedCoupon is set before the check runs. If the stored
                                // preference is still false, checkFirstTimeCoupon fetches the
                                // coupon again and may overwrite this flag from the new
                                // campaignId.
                                converter.hasRedeemedCoupon = true;
                                checkFirstTimeCoupon();
                            } else {
                                // Unsuccessful statuses and empty data share the same error
                                // display as a null response.
                                Utility.displayErrors(getContext(), response, true);
                            }
                        } else {
                            Utility.displayErrors(getContext(), response, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Coupon>> call, Throwable t) {
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                            // The last argument here is false, whereas every other error display
                            // in this class passes true.
                            Utility.displayErrors(getContext(), null, t, false);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getContext(), null, throwable, true);
            }
        });
    }

    private void notifyAdapter () {
        // Skipped when the fragment is detached. In that case neither the refresh indicator nor
        // the adapter is updated, though discoveryItems has already changed.
        if (!Utility.isEmpty(getActivity())) {
            // Posted to refreshLayout's own queue, so the spinner stops after any pending layout
            // work. This is what ends a swipe refresh: the first section that completes stops it,
            // even while other sections are still loading.
            refreshLayout.post(new Runnable() {
                @Override
                public void run () {
                    refreshLayout.setRefreshing(false);
                }
            });

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onPause () {
        super.onPause();

        // Stops the banner auto-scroll only when a pager has been attached to dynamicBanners.
        // Nothing in this class restarts it on resume.
        if (!Utility.isEmpty(dynamicBanners) && !Utility.isEmpty(dynamicBanners.getAutoScrollViewPager())) {
            dynamicBanners.stopAutoScrollViewPager();
        }
    }

    @Override
    public void onStop () {
        super.onStop();
        // Matches the register in onStart, so each start/stop cycle registers this fragment
        // exactly once.
        EventBus.getDefault().unregister(this);
    }
}
