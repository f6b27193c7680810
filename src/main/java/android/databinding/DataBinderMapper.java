/*
 * Maps the app's data-bound layouts to their binding classes, the lookup the data binding library
 * uses when it inflates or binds a view. getLayoutId turns a root view's tag, such as
 * "layout/item_search_shops_0", into that layout's resource id, and getDataBinder turns that id
 * and the inflated view into a new instance of the matching binding class. Both switches cover the
 * same sixteen layouts. Anything outside them gives 0 or null. The View[] overload and
 * convertBrIdToString return null for every input.
 */
package android.databinding;

import android.view.View;

import com.priviro.services.R;
import com.priviro.services.databinding.FrameReviewDetailsBinding;
import com.priviro.services.databinding.FrameServiceDetailBinding;
import com.priviro.services.databinding.ItemBeautyTrendsBinding;
import com.priviro.services.databinding.ItemCategoryDealsBinding;
import com.priviro.services.databinding.ItemChooseCollectionsBinding;
import com.priviro.services.databinding.ItemCollectionHorizontalBinding;
import com.priviro.services.databinding.ItemNearbyDealsBinding;
import com.priviro.services.databinding.ItemOfferPremiumBinding;
import com.priviro.services.databinding.ItemPromoFormBinding;
import com.priviro.services.databinding.ItemSearchListServicesBinding;
import com.priviro.services.databinding.ItemSearchOffersBinding;
import com.priviro.services.databinding.ItemSearchShopsBinding;
import com.priviro.services.databinding.ItemSubscriptionCreditsBinding;
import com.priviro.services.databinding.ItemSubscriptionPlanBinding;
import com.priviro.services.databinding.NtucBannerBinding;
import com.priviro.services.databinding.SearchCategoryPillBinding;

/** Finds the binding class of each data-bound layout of the app (data binding's compiler makes this class). */
class DataBinderMapper {

    /** The manifest's minSdkVersion, which ViewDataBinding reads. */
    static final int TARGET_MIN_SDK = 16;

    /**
     * Builds a fresh binding over the given root view, passing bindingComponent through to it. For
     * example, R.layout.item_search_shops gives a new ItemSearchShopsBinding. Adding a data-bound
     * layout needs a case here and a matching tag case in getLayoutId, or the lookup ends in null.
     * The case labels are switch constants, so the R.layout fields must be compile-time constants
     * for this class to compile.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.frame_review_details:
                return new FrameReviewDetailsBinding(bindingComponent, view);
            case R.layout.frame_service_detail:
                return new FrameServiceDetailBinding(bindingComponent, view);
            case R.layout.item_beauty_trends:
                return new ItemBeautyTrendsBinding(bindingComponent, view);
            case R.layout.item_category_deals:
                return new ItemCategoryDealsBinding(bindingComponent, view);
            case R.layout.item_choose_collections:
                return new ItemChooseCollectionsBinding(bindingComponent, view);
            case R.layout.item_collection_horizontal:
                return new ItemCollectionHorizontalBinding(bindingComponent, view);
            case R.layout.item_nearby_deals:
                return new ItemNearbyDealsBinding(bindingComponent, view);
            case R.layout.item_offer_premium:
                return new ItemOfferPremiumBinding(bindingComponent, view);
            case R.layout.item_promo_form:
                return new ItemPromoFormBinding(bindingComponent, view);
            case R.layout.item_search_list_services:
                return new ItemSearchListServicesBinding(bindingComponent, view);
            case R.layout.item_search_offers:
                return new ItemSearchOffersBinding(bindingComponent, view);
            case R.layout.item_search_shops:
                return new ItemSearchShopsBinding(bindingComponent, view);
            case R.layout.item_subscription_credits:
                return new ItemSubscriptionCreditsBinding(bindingComponent, view);
            case R.layout.item_subscription_plan:
                return new ItemSubscriptionPlanBinding(bindingComponent, view);
            case R.layout.ntuc_banner:
                return new NtucBannerBinding(bindingComponent, view);
            case R.layout.search_category_pill:
                return new SearchCategoryPillBinding(bindingComponent, view);
            // Layouts without data binding, and unknown ids, get no binding.
            default:
                return null;
        }
    }

    /**
     * Returns null for every layout id, so no layout listed here gets a binding through the View[]
     * overload.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // The null check above is needed because a switch on a null String throws
        // NullPointerException.
        switch (tag) {
            // Tags are the layout's path with a "_0" suffix, so "layout/frame_review_details_0"
            // maps to R.layout.frame_review_details; a tag spelled any other way falls to default.
            case "layout/frame_review_details_0":
                return R.layout.frame_review_details;
            case "layout/frame_service_detail_0":
                return R.layout.frame_service_detail;
            case "layout/item_beauty_trends_0":
                return R.layout.item_beauty_trends;
            case "layout/item_category_deals_0":
                return R.layout.item_category_deals;
            case "layout/item_choose_collections_0":
                return R.layout.item_choose_collections;
            case "layout/item_collection_horizontal_0":
                return R.layout.item_collection_horizontal;
            case "layout/item_nearby_deals_0":
                return R.layout.item_nearby_deals;
            case "layout/item_offer_premium_0":
                return R.layout.item_offer_premium;
            case "layout/item_promo_form_0":
                return R.layout.item_promo_form;
            case "layout/item_search_list_services_0":
                return R.layout.item_search_list_services;
            case "layout/item_search_offers_0":
                return R.layout.item_search_offers;
            case "layout/item_search_shops_0":
                return R.layout.item_search_shops;
            case "layout/item_subscription_credits_0":
                return R.layout.item_subscription_credits;
            case "layout/item_subscription_plan_0":
                return R.layout.item_subscription_plan;
            case "layout/ntuc_banner_0":
                return R.layout.ntuc_banner;
            case "layout/search_category_pill_0":
                return R.layout.search_category_pill;
            default:
                // 0 is never a valid resource id, so it serves as the "not a data-bound layout"
                // answer, the same as for a null tag.
                return 0;
        }
    }

    /**
     * Returns null for every id.
     */
    String convertBrIdToString(int id) {
        return null;
    }
}
