/*
 * Builds the ordered list of DiscoveryItem rows for a discovery feed, either the general home feed
 * or a category landing feed, from lists the caller passes in. The caller first sets the public
 * fields: category details, location and login state, and the clear* flags that hide sections. It
 * then calls convert, which starts a fresh list and runs the setup methods in a fixed order, so
 * list order is display order. Most sections add a header row and then a feed row, and where a
 * clear flag exists both rows use it; an empty input gives the feed placeholder entries instead.
 * Header click handlers read the fields at tap time, send a tracking event, start a listing screen
 * and post sticky EventBus events for it, with categoryId "-1" marking the home feed.
 */
package com.priviro.services.home.customer.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.event.DiscoveryArtistsEvent;
import com.priviro.services.event.DiscoveryFilterSearchEvent;
import com.priviro.services.event.DiscoveryFilterSetEvent;
import com.priviro.services.event.ReviewsFiltersEvent;
import com.priviro.services.event.SelectedCategoryEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Banner;
import com.priviro.services.model.BeautyTrends;
import com.priviro.services.model.CollectionModel;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Professional;
import com.priviro.services.model.Review;
import com.priviro.services.model.User;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Not thread-confined by any check: convert overwrites discoveryItems and every setup method
 * appends to it, so one instance should run one convert at a time.
 */
public class DiscoveryHomeResponseConverterV2 {

    /**
     * Four labels built once in the constructor; setupCategories reads indices 0 to 3, so the
     * array must keep exactly this length and order.
     */
    private String[] subcategoryText;
    private Context context;
    /**
     * Replaced by a new list at the start of each convert call and returned as is, so a caller
     * holding the previous result keeps its own list.
     */
    private List<DiscoveryItem> discoveryItems;
    /**
     * Must be non-null before convert runs past the context check, because setupCategories and
     * setupStaticBanner call equals on it. "-1" selects the home layout; any other value gives the
     * category landing layout.
     */
    public String categoryId;
    public String categoryName;
    /**
     * Passed as the category on shop feed rows and in sticky events; SelectedCategoryEvent is
     * posted only when Utility.isEmpty reports it as set.
     */
    public DiscoveryItem category;
    public String categoryTag;
    public String priceUnder;
    public String inviteAmount;
    /**
     * These two defaults are read only by setupInviteBanner, where isLoggedIn is tested before
     * hasRedeemedCoupon.
     */
    public boolean isLoggedIn = true;
    public boolean hasRedeemedCoupon = true;
    /**
     * Chooses the header texts when rows are built; the click handlers read it again at tap time,
     * so a later change alters navigation but not the text already shown.
     */
    public boolean hasLocation;

    /**
     * Every clear flag defaults to false, so every flagged section is built unless the caller sets
     * its flag before convert.
     */
    public boolean clearBanners;
    public boolean clearSubcategories;
    public boolean clearCollections;
    public boolean clearBeautyTrends;
    public boolean clearAdSpace;
    public boolean clearNearbyDeals;
    public boolean clearFeaturedShops;
    public boolean clearNearbyShops;
    public boolean clearRecentlyBooked;
    public boolean clearCategoryDeals;
    public boolean clearInviteBanner;

    /**
     * The second label is the format resource filled with price_under via String.format, and the
     * same value is kept in priceUnder for category rows and the offers intent.
     */
    public DiscoveryHomeResponseConverterV2(Context context, String price_under) {
        this.context = context;
        this.priceUnder = price_under;
        subcategoryText = new String[] {
                context.getString(R.string.home_page_subcategory_offers),
                String.format(context.getString(R.string.home_page_subcategory_under_price), price_under),
                context.getString(R.string.home_page_subcategory_all_shops),
                context.getString(R.string.home_page_subcategory_houecall)
        };
    }

    /**
     * Any of the list arguments may be empty; each section then shows placeholders or is skipped
     * as its setup method decides. dynamicBanner must be non-null unless clearBanners is set,
     * since its type is assigned directly.
     */
    public List<DiscoveryItem> convert(DiscoveryItem dynamicBanner,
                                       List<DiscoveryItem> categoryList,
                                       List<CollectionModel> collections,
                                       List<BeautyTrends> beautyTrends,
                                       List<Banner> banners,
                                       List<Professional> featuredShops,
                                       List<Deal> deals,
                                       List<Professional> nearbyShops,
                                       List<Review> recentlyBooked,
                                       Deal adOffer,
                                       List<Deal> category_deals) {

        discoveryItems = new ArrayList<>();
        // With no context no resource string can be loaded, so an empty list is returned before
        // any setup method runs.
        if (context == null)
            return discoveryItems;

        // The calls below run in display order, and ad spaces are placed between sections by the
        // order of these lines alone.
        setupDynamicBanner(dynamicBanner);

        setupCategories();
        setupCategoryBanner();
        setupSubcategories(categoryList);

        setupCollectionsBanner();
        setupCollections(collections);

        setupNearbyOffersBanner();
        setupNearbyOffers(deals, adOffer);

        setupCategoryOffersBanner();
        setupCategoryOffers(category_deals);

        setupAdSpaceOne(banners);

        setupFeaturedShopsBanner();
        setupFeaturedShops(featuredShops);

        setupNearbyShopsBanner();
        setupNearbyShops(nearbyShops);

        setupAdSpaceTwo(banners);

        setupRecentlyBookedBanner();
        setupRecentlyBooked(recentlyBooked);

        setupAdSpaceThree(banners);

        setupBeautyTrendsBanner();
        setupBeautyTrends(beautyTrends);

        setupStaticBanner();

        return discoveryItems;
    }

    /**
     * Sets type 1 on the caller's own object and adds that same object, so the caller sees the
     * changed type after convert.
     */
    private void setupDynamicBanner(DiscoveryItem dynamicBanner) {
        // Banner
        if (!clearBanners) {
            dynamicBanner.type = 1;
            discoveryItems.add(dynamicBanner);
        }
    }

    private void setupCategories() {
        // Only category landings get this row; on the home feed it is skipped entirely.
        if (!categoryId.equals("-1")) {
            // Categories
            List<DiscoveryItem> list = new ArrayList<>();
            // Builds four children that carry only their label text, e.g. index 1 holds the
            // formatted under-price label from the constructor.
            for (int i = 0; i < 4; i++) {
                DiscoveryItem subcategory = new DiscoveryItem();
                subcategory.text = subcategoryText[i];
                list.add(subcategory);
            }

            // One row of type 0 carries the four children plus the category id, name and price
            // limit so its view can act on them without reading this converter.
            DiscoveryItem categories = new DiscoveryItem();
            categories.type = 0;
            categories.categoryList = list;
            categories.categoryId = categoryId;
            categories.categoryName = categoryName;
            categories.priceUnder = priceUnder;
            discoveryItems.add(categories);
        }
    }

    private void setupCategoryBanner() {
        if (!clearSubcategories) {
            // Subcategories banner
            DiscoveryItem item = new DiscoveryItem();
            // Type 33 is the value every plain section header here uses; disableMore is set only
            // on this header.
            item.type = 33;
            item.text = context.getString(R.string.homescreen_category_banner);
            item.disableMore = true;
            discoveryItems.add(item);
        }
    }

    private void setupSubcategories(List<DiscoveryItem> subcategories) {
        if (!clearSubcategories) {
            // Subcategories
            DiscoveryItem item = new DiscoveryItem();
            item.type = 95;
            item.categoryList = new ArrayList<>();

            // With no subcategories, ten references to one shared blank DiscoveryItem are added so
            // the row still has entries to draw.
            if (Utility.isEmpty(subcategories)) {
                List<DiscoveryItem> list = new ArrayList<>();
                DiscoveryItem emptyItem = new DiscoveryItem();
                for (int i = 0; i < 10; i++)
                    list.add(emptyItem);

                item.categoryList.clear();
                item.categoryList.addAll(list);
            } else {
                item.categoryList.clear();
                item.categoryList.addAll(subcategories);
            }
            discoveryItems.add(item);
        }
    }

    /**
     * Only for the home feed. Exactly one field is set, by priority: showLogin when logged out,
     * otherwise showRedeem when no coupon is redeemed, otherwise the invite amount; e.g. logged in
     * with no redemption sets only showRedeem.
     */
    private void setupInviteBanner() {
        if ("-1".equals(categoryId)) {
            // Static banner invite
            DiscoveryItem item = new DiscoveryItem();
            item.type = 92;
            if (!isLoggedIn)
                item.showLogin = true;
            else if (!hasRedeemedCoupon)
                item.showRedeem = true;
            else
                item.inviteAmount = inviteAmount;

            discoveryItems.add(item);
        }
    }

    private void setupCollectionsBanner() {
        if (!clearCollections) {
            // Collections Banner
            DiscoveryItem item = new DiscoveryItem();
            item.type = 33;
            item.text = context.getString(R.string.collections);
            // The handler reads categoryId when tapped, so a category landing passes its id as
            // "id" and tracks view_name "Landing", while the home feed passes no id and tracks
            // "Home".
            item.clickHandler = new DiscoveryItem.ClickHandler() {
                @Override
                public void onClick(Object obj) {
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    intent.putExtra("HomeScreen", true);
                    intent.putExtra("type", 102);
                    HashMap<String, String> eventParam = new VaniHashMap<>();
                    if (!"-1".equals(categoryId)) {
                        intent.putExtra("id", categoryId);
                        eventParam.put("view_name", "Landing");
                    } else {
                        eventParam.put("view_name", "Home");
                    }
                    eventParam.put("section", "Collections");
                    Utility.sendEventTracking(context, "Screen - Collection Listing Viewed", eventParam);
                    // item is the header row itself, so the listing screen gets the same
                    // collections title shown in the header.
                    intent.putExtra("title", item.text);
                    context.startActivity(intent);
                }
            };
            discoveryItems.add(item);
        }
    }

    private void setupCollections(List<CollectionModel> collections) {
        if (!clearCollections) {
            // Collections Feed
            DiscoveryItem item = new DiscoveryItem();
            item.type = 100;
            item.collectionList = new ArrayList<>();

            // With no collections, four references to one CollectionModel of type 1 fill the row;
            // categoryId is attached only when real collections are present.
            if (Utility.isEmpty(collections)) {
                List<CollectionModel> list = new ArrayList<>();
                CollectionModel emptyCollectionModel = new CollectionModel();
                emptyCollectionModel.type = 1;

                for (int i = 0; i < 4; i++)
                    list.add(emptyCollectionModel);

                item.collectionList.clear();
                item.collectionList.addAll(list);
            } else {
                item.collectionList.clear();
                item.collectionList.addAll(collections);
                item.categoryId = categoryId;
            }
            discoveryItems.add(item);
        }
    }

    private void setupBeautyTrendsBanner() {
        if (!clearBeautyTrends) {
            // Beauty Trends Banner
            DiscoveryItem item = new DiscoveryItem();
            item.type = 33;
            item.text = context.getString(R.string.beauty_trends);
            // Same pattern as the collections header but with type 101, and on a landing it passes
            // categoryTag under "tag" instead of an id.
            item.clickHandler = new DiscoveryItem.ClickHandler() {
                @Override
                public void onClick(Object obj) {
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    intent.putExtra("HomeScreen", true);
                    intent.putExtra("type", 101);
                    HashMap<String, String> eventParam = new VaniHashMap<>();
                    if (!"-1".equals(categoryId)) {
                        intent.putExtra("tag", categoryTag);
                        eventParam.put("view_name", "Landing");
                    } else {
                        eventParam.put("view_name", "Home");
                    }
                    eventParam.put("section", "Beauty Trends");
                    Utility.sendEventTracking(context, "Screen - Beauty Trends Listing", eventParam);
                    intent.putExtra("title", item.text);
                    context.startActivity(intent);
                }
            };
            discoveryItems.add(item);
        }
    }

    private void setupBeautyTrends(List<BeautyTrends> beautyTrends) {
        if (!clearBeautyTrends) {
            // Beauty Trends Feed
            DiscoveryItem item = new DiscoveryItem();
            item.type = 98;
            item.beautyTrendsList = new ArrayList<>();

            // Placeholder row of four references to one BeautyTrends with trendType 1; categoryId
            // and categoryTag are attached only to real data.
            if (Utility.isEmpty(beautyTrends)) {
                List<BeautyTrends> list = new ArrayList<>();
                BeautyTrends emptyBeautyModel = new BeautyTrends();
                emptyBeautyModel.trendType = 1;

                for (int i = 0; i < 4; i++)
                    list.add(emptyBeautyModel);

                item.beautyTrendsList.clear();
                item.beautyTrendsList.addAll(list);
            } else {
                item.beautyTrendsList.clear();
                item.beautyTrendsList.addAll(beautyTrends);
                item.categoryId = categoryId;
                item.categoryTag = categoryTag;
            }
            discoveryItems.add(item);
        }
    }

    /**
     * Uses the first banner when Utility.isEmpty reports the list as having entries, e.g. one
     * banner gives this ad and no other.
     */
    private void setupAdSpaceOne(List<Banner> banners) {
        if (!clearAdSpace) {
            // Ad Space indexes[0]
            if (!Utility.isEmpty(banners)) {
                Banner banner = banners.get(0);
                DiscoveryItem item = new DiscoveryItem();
                item.type = 102;
                item.banner = banner;
                discoveryItems.add(item);
            }
        }
    }

    private void setupNearbyOffersBanner() {
        if (!clearNearbyDeals) {
            // Nearby Offers Banner
            final String[] locationFilter = new String[]{String.valueOf(AppSettings.currLat),
                    String.valueOf(AppSettings.currLng), "current_location"};

            DiscoveryItem item = new DiscoveryItem();
            item.type = 76;
            item.logo = R.drawable.offers_home;
            // Will depend on hasLocation
            if (hasLocation)
                item.text = context.getString(R.string.nearby_deals);
            else
                item.text = context.getString(R.string.popular_deals);
            // On tap, order_by and the filter event follow hasLocation: with a location both sort
            // by "distance" and the event carries the coordinates; without one both use
            // "booking_count" and no location filter.
            item.clickHandler = new DiscoveryItem.ClickHandler<Object>() {
                @Override
                public void onClick(Object object) {
                    HashMap<String, String> eventParam = new VaniHashMap<>();
                    eventParam.put("view_name", "Home");
                    eventParam.put("section",  hasLocation ? "Nearby" : "Popular");
                    Utility.sendEventTracking(context, "Screen - Offer Listing Viewed", eventParam);

                    Intent intent = new Intent(context, WelcomeActivity.class);
                    intent.putExtra("type", 87);
                    intent.putExtra("title", item.text);
                    intent.putExtra("checkAll", true);
                    intent.putExtra("param", hasLocation);

                    if (hasLocation)
                        intent.putExtra("order_by", "distance");
                    else
                        intent.putExtra("order_by", "booking_count");
                    context.startActivity(intent);
                    // Posted sticky after startActivity; a sticky event stays held by EventBus, so
                    // the started screen still receives it when it registers.
                    EventBus.getDefault().postSticky(
                            new DiscoveryFilterSetEvent(null,
                                    null,
                                    hasLocation ? "distance" : "booking_count",
                                    hasLocation ? locationFilter : null,
                                    0, 0, 0, 0));
                }
            };
            discoveryItems.add(item);
        }
    }

    private void setupNearbyOffers(List<Deal> deals, Deal adOffer) {
        if (!clearNearbyDeals) {
            // Nearby Offers Feed
            DiscoveryItem item = new DiscoveryItem();
            item.type = 94;
            item.dealsList = new ArrayList<>();

            // With no deals, four references to one Deal of type 2 fill the row, and adOffer is
            // then dropped.
            if (Utility.isEmpty(deals)) {
                List<Deal> list = new ArrayList<>();
                Deal emptyDeal = new Deal();
                emptyDeal.type = 2;
                for (int i = 0; i < 4; i++)
                    list.add(emptyDeal);

                item.dealsList.clear();
                item.dealsList.addAll(list);
            } else {
                item.dealsList.clear();
                item.dealsList.addAll(deals);
                // The ad offer goes last, after the real deals; e.g. three deals plus an ad offer
                // give four entries.
                if (!Utility.isEmpty(adOffer))
                    item.dealsList.add(adOffer);
            }

            discoveryItems.add(item);
        }
    }

    private void setupAdSpaceTwo(List<Banner> banners) {
        if (!clearAdSpace) {
            // Ad Space indexes[1]
            if (!Utility.isEmpty(banners) && banners.size() >= 2) {
                Banner banner = banners.get(1);
                DiscoveryItem item = new DiscoveryItem();
                item.type = 102;
                item.banner = banner;
                discoveryItems.add(item);
            }
        }
    }

    private void setupFeaturedShopsBanner() {
        if (!clearFeaturedShops) {
            // Featured Shops Banner
            DiscoveryItem item = new DiscoveryItem();
            item.type = 33;
            item.text = context.getString(R.string.featured_shops);
            item.clickHandler = new DiscoveryItem.ClickHandler<Object>() {
                @Override
                public void onClick(Object obj) {
                    Intent intent = new Intent(context, PriviroReactActivity.class);

                    Bundle bundle = new Bundle();
                    // Location here is judged from the stored coordinates, not hasLocation: both
                    // must be non-zero for the event with no sort value, otherwise the event asks
                    // for "booking_count". The header row itself is passed as the event's first
                    // argument.
                    if ((AppSettings.currLng != 0) && (AppSettings.currLat != 0)) {
                        EventBus.getDefault().postSticky(
                                new DiscoveryFilterSearchEvent(item, null, null, null, null,
                                        1, 1, 1, 0, 1));
                    } else {
                        EventBus.getDefault().postSticky(
                                new DiscoveryFilterSearchEvent(item, null, null, "booking_count", null,
                                        1, 1, 1, 0, 1));
                    }
                    bundle.putString("categoryId", categoryId);
                    bundle.putString("categoryName", categoryName);
                    // Marks this shop listing as the recommended list; the nearby shops header
                    // sends "level" instead.
                    bundle.putString("isRecommended", "1");

                    intent.putExtra("bundle", bundle);
                    intent.putExtra("name", "ShopListing");
                    context.startActivity(intent);

                    // extra carries the category shown by the listing: its id is categoryId, and
                    // its text is the category name on a landing or the all categories string on
                    // the home feed.
                    DiscoveryItem extra = new DiscoveryItem();
                    extra.id = categoryId;

                    HashMap<String, String> eventParam = new VaniHashMap<>();
                    if (!"-1".equals(categoryId)) {
                        eventParam.put("view_name", "Landing");
                        extra.text =  categoryName;
                    } else {
                        eventParam.put("view_name", "Home");
                        extra.text = context.getString(R.string.all_categories);
                    }
                    eventParam.put("section", "Featured Banner");
                    Utility.sendEventTracking(context, "Screen - Professional Listing Viewed", eventParam);

                    // SelectedCategoryEvent goes before DiscoveryArtistsEvent, and only when a
                    // category object is set.
                    if (!Utility.isEmpty(category))
                        EventBus.getDefault().postSticky(new SelectedCategoryEvent(category));
                    EventBus.getDefault().postSticky(new DiscoveryArtistsEvent(extra));
                }
            };
            discoveryItems.add(item);
        }
    }

    private void setupFeaturedShops(List<Professional> featuredShops) {
        if (!clearFeaturedShops) {
            // Featured Shops Feed
            DiscoveryItem item = new DiscoveryItem();
            item.type = 4;
            item.featureArtists = new ArrayList<>();

            // Five references to one Professional of type User.TYPE_EMPTY stand in for shops;
            // category details are attached only to real shops.
            if (Utility.isEmpty(featuredShops)) {
                List<Professional> list = new ArrayList<>();
                Professional emptyProfessional = new Professional();
                emptyProfessional.type = User.TYPE_EMPTY;
                for (int i = 0; i < 5; i++)
                    list.add(emptyProfessional);

                item.featureArtists.clear();
                item.featureArtists.addAll(list);
            } else {
                item.featureArtists.clear();
                item.featureArtists.addAll(featuredShops);
                item.categoryId = categoryId;
                item.category = category;
                item.categoryName = categoryName;
            }

            // Unlike the header handlers, this one only sends a tracking event with the tapped
            // professional's id and starts no screen. It is attached to placeholder rows as well.
            item.clickHandler = new DiscoveryItem.ClickHandler<Professional>() {
                @Override
                public void onClick(Professional professional) {
                    HashMap<String, String> eventParam = new VaniHashMap<>();
                    eventParam.put("professional_id", professional.id);
                    if (!"-1".equals(categoryId)) {
                        eventParam.put("view_name", "Landing");
                    } else {
                        eventParam.put("view_name", "Home");
                    }
                    eventParam.put("section", "Featured Shops");
                    Utility.sendEventTracking(context, "Screen - Professional Viewed", eventParam);
                }
            };

            discoveryItems.add(item);
        }
    }

    /**
     * No clear flag is checked here or in setupNearbyShops, so both rows are added on every
     * convert that passes the null-context check.
     */
    private void setupNearbyShopsBanner() {
        // Nearby Shops Banner
        DiscoveryItem item = new DiscoveryItem();
        item.type = 33;
        // Will depend on hasLocation
        if (hasLocation)
            item.text = context.getString(R.string.nearby_shops);
        else
            item.text = context.getString(R.string.popular_shops);

        item.clickHandler = new DiscoveryItem.ClickHandler<Object>() {
            @Override
            public void onClick(Object obj) {
                Intent intent = new Intent(context, PriviroReactActivity.class);
                Bundle bundle = new Bundle();
                HashMap<String, String> eventParam = new VaniHashMap<>();

                if ((AppSettings.currLng != 0) && (AppSettings.currLat != 0)) {
                    // Passes the category object, not the header row, as the event's first
                    // argument; the sort value is null when coordinates are set and
                    // "booking_count" otherwise.
                    EventBus.getDefault().postSticky(
                            new DiscoveryFilterSearchEvent(category, null, null, null, null,
                                    1, 1, 1, 0, 1));
                    eventParam.put("section", "Nearby");
                } else {
                    EventBus.getDefault().postSticky(
                            new DiscoveryFilterSearchEvent(category, null, null, "booking_count", null,
                                    1, 1, 1, 0, 1));
                    eventParam.put("section", "Popular");
                }
                bundle.putString("categoryId", categoryId);
                bundle.putString("categoryName", categoryName);
                bundle.putString("level", "1");

                intent.putExtra("bundle", bundle);
                intent.putExtra("name", "ShopListing");
                context.startActivity(intent);

                DiscoveryItem extra = new DiscoveryItem();
                extra.id = categoryId;
                if (!"-1".equals(categoryId)) {
                    extra.text =  categoryName;
                    eventParam.put("view_name", "Landing");
                } else {
                    eventParam.put("view_name", "Home");
                    extra.text = context.getString(R.string.all_categories);
                }
                Utility.sendEventTracking(context, "Screen - Professional Listing Viewed", eventParam);
                if (!Utility.isEmpty(category))
                    EventBus.getDefault().postSticky(new SelectedCategoryEvent(category));
                EventBus.getDefault().postSticky(new DiscoveryArtistsEvent(extra));
            }
        };
        discoveryItems.add(item);
    }

    private void setupNearbyShops(List<Professional> nearbyShops) {
        // Nearby Shops Feed
        DiscoveryItem item = new DiscoveryItem();
        item.type = 4;
        item.featureArtists = new ArrayList<>();

        // Same placeholder rule as featured shops, five empty professionals; with real data,
        // hasLocation is also copied onto the row.
        if (Utility.isEmpty(nearbyShops)) {
            List<Professional> list = new ArrayList<>();
            Professional emptyProfessional = new Professional();
            emptyProfessional.type = User.TYPE_EMPTY;
            for (int i = 0; i < 5; i++)
                list.add(emptyProfessional);

            item.featureArtists.clear();
            item.featureArtists.addAll(list);
        } else {
            item.featureArtists.clear();
            item.featureArtists.addAll(nearbyShops);
            item.categoryId = categoryId;
            item.category = category;
            item.categoryName = categoryName;
            item.hasLocation = hasLocation;
        }

        discoveryItems.add(item);
    }

    private void setupAdSpaceThree(List<Banner> banners) {
        if (!clearAdSpace) {
            // Ad Space indexes[3]
            if (!Utility.isEmpty(banners) && banners.size() > 3) {
                Banner banner = banners.get(3);
                DiscoveryItem item = new DiscoveryItem();
                item.type = 102;
                item.banner = banner;
                discoveryItems.add(item);
            }
        }
    }

    private void setupRecentlyBookedBanner() {
        if (!clearRecentlyBooked) {
            // Recently Booked Subtitle
            DiscoveryItem subTitleItem = new DiscoveryItem();
            subTitleItem.type = 33;
            subTitleItem.text = context.getString(R.string.review_homescreen_header);
            // The reviews filter is posted before startActivity; being sticky, it is still
            // delivered once the reviews screen registers.
            subTitleItem.clickHandler = new DiscoveryItem.ClickHandler<Object>() {
                @Override
                public void onClick(Object item) {
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    intent.putExtra("HomeScreen", true);
                    intent.putExtra("type", 76);
                    intent.putExtra("title", context.getString(R.string.frame_title_reviews));

                    HashMap<String, String> eventParam = new VaniHashMap<>();
                    eventParam.put("section", "Recently Booked");
                    if ("-1".equals(categoryId)) {
                        // On the home feed both filter values are null; on a landing they are the
                        // category id and name.
                        EventBus.getDefault().postSticky(new ReviewsFiltersEvent(null , null));
                        eventParam.put("view_name", "Home");
                    } else {
                        EventBus.getDefault().postSticky(new ReviewsFiltersEvent(categoryId, categoryName));
                        eventParam.put("view_name", "Landing");
                    }
                    Utility.sendEventTracking(context, "Screen - Review Listing Viewed", eventParam);
                    context.startActivity(intent);
                }
            };
            discoveryItems.add(subTitleItem);
        }
    }

    private void setupRecentlyBooked(List<Review> recentlyBooked) {
        if (!clearRecentlyBooked) {
            // Recently Booked Feed
            DiscoveryItem item = new DiscoveryItem();
            item.type = 97;
            item.recentlyBooked = new ArrayList<>();

            // Five references to one blank Review fill the row when nothing was booked; unlike
            // other feeds, categoryId and categoryName are set in both cases.
            if (Utility.isEmpty(recentlyBooked)) {
                List<Review> list = new ArrayList<>();
                Review emptyReview = new Review();

                for (int i = 0; i < 5; i++)
                    list.add(emptyReview);

                item.recentlyBooked.clear();
                item.recentlyBooked.addAll(list);
            } else {
                item.recentlyBooked.clear();
                item.recentlyBooked.addAll(recentlyBooked);
            }
            item.categoryId = categoryId;
            item.categoryName = categoryName;
            discoveryItems.add(item);
        }
    }

    private void setupCategoryOffersBanner() {
        if (!clearCategoryDeals) {
            // Category Offers Banner
            final String[] locationFilter = new String[]{String.valueOf(AppSettings.currLat), String.valueOf(AppSettings.currLng), "current_location"};
            DiscoveryItem item = new DiscoveryItem();
            item.type = 76;
            item.logo = R.drawable.offers_home;
            // Will depend on hasLocation
            if (hasLocation)
                item.text = context.getString(R.string.nearby_deals);
            else
                item.text = context.getString(R.string.home_page_category_offers_banner);
            item.clickHandler = new DiscoveryItem.ClickHandler<Object>() {
                @Override
                public void onClick(Object obj) {
                    HashMap<String, String> eventParam = new VaniHashMap<>();
                    // Always tracked as "Landing", since this banner sits inside category content.
                    eventParam.put("view_name", "Landing");
                    eventParam.put("section",  hasLocation ? "Nearby" : "Popular");
                    Utility.sendEventTracking(context, "Screen - Offer Listing Viewed", eventParam);
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    intent.putExtra("type", 87);
                    intent.putExtra("category_id", categoryId);
                    intent.putExtra("categoryName", categoryName);
                    intent.putExtra("price_under", priceUnder);
                    intent.putExtra("checkAll", true);
                    intent.putExtra("param", hasLocation);
                    // The title joins the category name and the header text with a space, e.g. a
                    // category named Hair gives "Hair " followed by the resolved text.
                    intent.putExtra("title",
                            categoryName + " " + item.text);
                    if (hasLocation)
                        intent.putExtra("order_by", "distance");
                    else
                        intent.putExtra("order_by", "booking_count");
                    context.startActivity(intent);
                    // The sort argument is null when hasLocation is true and "booking_count"
                    // otherwise, while the location filter is sent only when hasLocation is true.
                    EventBus.getDefault().postSticky(
                            new DiscoveryFilterSetEvent(null,
                                    null,
                                    hasLocation ? null : "booking_count",
                                    hasLocation ? locationFilter : null,
                                    0, 0, 0, 0));
                }
            };
            discoveryItems.add(item);
        }
    }

    private void setupCategoryOffers(List<Deal> category_deals) {
        if (!clearCategoryDeals) {
            // Category Offers Feed
            DiscoveryItem item = new DiscoveryItem();
            item.type = 94;
            item.dealsList = new ArrayList<>();

            // Four Deal placeholders of type 2 when there are no category deals; only real data
            // gets the category, price, checkAll and location fields.
            if (Utility.isEmpty(category_deals)) {
                List<Deal> list = new ArrayList<>();
                Deal emptyDeal = new Deal();
                emptyDeal.type = 2;

                for (int i = 0; i < 4; i++)
                    list.add(emptyDeal);

                item.dealsList.clear();
                item.dealsList.addAll(list);
            } else {
                item.dealsList.clear();
                item.dealsList.addAll(category_deals);
                item.categoryId = categoryId;
                item.categoryName = categoryName;
                item.priceUnder = priceUnder;
                item.checkAll = true;
                item.hasLocation = hasLocation;
            }

            discoveryItems.add(item);
        }
    }

    private void setupStaticBanner() {
        // The closing static banner appears only on the home feed and is always appended last.
        if (categoryId.equals("-1")) {
            // Static Banner
            DiscoveryItem discoveryItemStaticBanner = new DiscoveryItem();
            discoveryItemStaticBanner.type = 2;
            discoveryItemStaticBanner.happiness = true;
            discoveryItems.add(discoveryItemStaticBanner);
        }
    }
}
