/*
 * Builds the ordered list of DiscoveryItem rows that make up a deal's detail screen. Each row is
 * tagged with a numeric type and carries the data its view needs. convert copies the caller's
 * items into a fresh list and then runs the setup steps in a fixed order, each appending to that
 * shared list, so the call order is the row order. The public flags removeCollection,
 * clearReviews, clearDeals and clearLocationPhotos, plus totalLocationPhotos, are read during
 * convert, so they must be set beforehand. Several sections fill in placeholder data when their
 * input is empty, which keeps the section in place.
 */
package com.priviro.services.home.customer.offers.detail;

import android.content.Context;
import android.content.Intent;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.EmptyReview;
import com.priviro.services.model.Photo;
import com.priviro.services.model.Professional;
import com.priviro.services.model.Review;
import com.priviro.services.model.Service;
import com.priviro.services.model.User;
import com.priviro.services.model.UserInfo;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DealDetailResponseConverter {

    private Context context;
    /**
     * Working list shared by every setup method. It is assigned only inside convert, so the public
     * setup methods need convert to have run first.
     */
    private List<DiscoveryItem> discoveryItems;
    public List<String> collectionNameList;
    /**
     * When true, convert leaves out the whole reviews section. clearDeals likewise drops both the
     * other-deals banner and the deals row, and removeCollection drops the collection section.
     */
    public boolean clearReviews;
    public boolean clearDeals;
    /**
     * Only copied into the artist row's clearList; it removes no rows here.
     */
    public boolean clearLocationPhotos;
    public boolean removeCollection;
    /**
     * Passed on as the artist row's totalPhotos, and only when locationPhotos is non-empty.
     */
    public int totalLocationPhotos;

    public DealDetailResponseConverter(Context context) {
        this.context = context;
    }

    public List<DiscoveryItem> convert(List<DiscoveryItem> discoveryItems, List<Photo> photoList , Deal deal,
                                       List<String> collectionTitleList, List<Review> reviewList,
                                       Professional professional, UserInfo userInfo, List<Photo> locationPhotos,
                                       List<Deal> dealsList){
        // A new list is built on every call, so repeated conversions do not append to the previous
        // result. The caller's items come first, followed by the deal sections.
        this.discoveryItems = new ArrayList<>();

        this.discoveryItems.addAll(discoveryItems);

        // 1. setupDealPhotos
        setupDealPhotos(deal, photoList);

        // 2. setupDealInfo
        setupDealInfo(deal);

        // 2.1. setupRefundableView
        setupRefundableView(deal);

        // 3.1. setupTitleDeal
        setupTitleDeal();

        // 3.2. setupDealDesc
        setupDealDesc(deal);

        // 3.3. setupServiceDesc
        setupServiceDesc(deal != null ? deal.services : new ArrayList<Service>());

        // 3.4. setupCollectionDetail
        setupCollectionDetail(collectionTitleList);

        // 4. setupReviews
        setupReviews(reviewList);

        // 5.1. setupTitleArtist
        setupTitleArtist(deal);

        // 5.2. setupArtistInfo
        setupArtistInfo(professional,  userInfo, locationPhotos, deal);

        // 6. setupStaticBanner
        setupStaticBanner();

        // 7. setupOtherDealsBanner
        setupOtherDealsBanner();

        // 8. setupDeals
        setupDeals(dealsList);

        // 9. setupPaymentBreakDownBanner
        setupPaymentBreakDownBanner(deal);

        // 10. setupPaymentBreakDown
        setupPaymentBreakDown(deal);

        // Example: with a null deal, no reviews, no deals and all flags false, 21 rows are
        // appended. These are the photo row, the deal header, 3 service rows, 3 collection rows, 8
        // review rows, the artist row and its separator, the static banner, the other-deals header
        // and the deals row.
        return this.discoveryItems;
    }

    /**
     * Always adds the photo row, even when deal or photoList is null; the list is stored, not
     * copied.
     */
    private void setupDealPhotos(Deal deal, List<Photo> photoList) {
        DiscoveryItem discoveryItem = new DiscoveryItem();
        discoveryItem.type = 63;
        discoveryItem.photoList = new ArrayList<>();
        discoveryItem.photoList = photoList;
        discoveryItem.deal = deal;
        discoveryItems.add(discoveryItem);
    }

    private void setupDealInfo(Deal deal){
        // Adds three rows: the deal title as a type-65 header, a type-64 row holding the deal, and
        // a coloured type-14 separator.
        if (!Utility.isEmpty(deal)) {
            DiscoveryItem discoveryItem = new DiscoveryItem();
            discoveryItem.type = 65;
            discoveryItem.text = deal.title;
            discoveryItems.add(discoveryItem);

            discoveryItem = new DiscoveryItem();
            discoveryItem.type = 64;
            discoveryItem.deal = deal;
            discoveryItems.add(discoveryItem);

            DiscoveryItem verticalSeparator = new DiscoveryItem();
            verticalSeparator.type = 14;
            verticalSeparator.hasColor = true;
            discoveryItems.add(verticalSeparator);
        }
    }

    private void setupRefundableView(Deal deal){
        // Added only when isRefundable equals 1; any other value adds nothing.
        if (!Utility.isEmpty(deal) && deal.isRefundable == 1) {
            DiscoveryItem discoveryItem = new DiscoveryItem();
            discoveryItem.deal = deal;
            discoveryItem.type = 68;
            discoveryItems.add(discoveryItem);
        }
    }

    private void setupTitleDeal(){
        DiscoveryItem discoveryItem = new DiscoveryItem();
        discoveryItem.type = 65;
        discoveryItem.text = context.getString(R.string.the_deal);
        // The same getPixel padding of 16.0F is used by every section header built below.
        discoveryItem.padding = (int) AppSettings.getPixel(context, 16.0F);
        discoveryItems.add(discoveryItem);
    }

    private void setupDealDesc(Deal deal) {
        if (!Utility.isEmpty(deal)) {
            DiscoveryItem discoveryItem = new DiscoveryItem();
            discoveryItem.type = 66;
            discoveryItem.text = deal.desc;
            discoveryItems.add(discoveryItem);
        }
    }

    /**
     * Always adds a separator, the service header and a type-72 row holding serviceList. convert
     * passes an empty list when deal is null, so these rows appear even without a deal.
     */
    public void setupServiceDesc(List<Service> serviceList){
        DiscoveryItem verticalSeparator = new DiscoveryItem();
        verticalSeparator.type = 14;
        verticalSeparator.hasColor = true;
        discoveryItems.add(verticalSeparator);

        DiscoveryItem discoveryItem = new DiscoveryItem();
        discoveryItem.type = 65;
        discoveryItem.text = context.getString(R.string.the_service);
        discoveryItem.padding = (int) AppSettings.getPixel(context, 16.0F);
        discoveryItems.add(discoveryItem);

        discoveryItem = new DiscoveryItem();
        discoveryItem.type = 72;
        discoveryItem.dealServices = serviceList;
        discoveryItems.add(discoveryItem);
    }

    /**
     * Skipped entirely when removeCollection is true. Otherwise it adds a separator, a header and
     * a type-72 row, the same row type as the services, but carrying collectionTitleList instead
     * of dealServices.
     */
    public void setupCollectionDetail(List<String> collectionNameList){
        if(!removeCollection) {
            DiscoveryItem verticalSeparator = new DiscoveryItem();
            verticalSeparator.type = 14;
            verticalSeparator.hasColor = true;
            discoveryItems.add(verticalSeparator);

            DiscoveryItem discoveryItem = new DiscoveryItem();
            discoveryItem.type = 65;
            discoveryItem.text = context.getString(R.string.deal_detail_collection_attached);
            discoveryItem.padding = (int) AppSettings.getPixel(context, 16.0F);
            discoveryItems.add(discoveryItem);

            discoveryItem = new DiscoveryItem();
            discoveryItem.type = 72;
            discoveryItem.collectionTitleList = new ArrayList<>();
            discoveryItem.collectionTitleList = collectionNameList;
            discoveryItems.add(discoveryItem);
        }
    }

    private void setupReviews(List<Review> reviewList){
        if(!clearReviews) {
            DiscoveryItem verticalSeparator = new DiscoveryItem();
            verticalSeparator.type = 14;
            verticalSeparator.hasColor = true;
            discoveryItems.add(verticalSeparator);

            DiscoveryItem discoveryItem = new DiscoveryItem();
            discoveryItem.type = 65;
            discoveryItem.text = context.getString(R.string.the_reviews);
            discoveryItem.padding = (int) AppSettings.getPixel(context, 16.0F);
            discoveryItems.add(discoveryItem);

            // With no reviews, three EmptyReview rows are added, each preceded by a separator, so
            // the section gives 2 + 3 × 2 = 8 rows. Real reviews get no separators between them
            // and are flagged dealReview and disableClick; for example, four reviews give 2 + 4 =
            // 6 rows.
            if (Utility.isEmpty(reviewList)) {
                for (int i = 0; i < 3; i++) {
                    EmptyReview review = new EmptyReview();

                    DiscoveryItem separator = new DiscoveryItem();
                    separator.type = 14;
                    separator.hasColor = true;
                    discoveryItems.add(separator);

                    discoveryItem = new DiscoveryItem();
                    discoveryItem.type = 6;
                    discoveryItem.hideShare = true;
                    discoveryItem.review = review;
                    discoveryItems.add(discoveryItem);
                }
            } else
            for (Review review : reviewList) {
                discoveryItem = new DiscoveryItem();
                discoveryItem.type = 6;
                discoveryItem.review = review;
                discoveryItem.dealReview= true;
                discoveryItem.hideShare = true;
                discoveryItem.disableClick = true;
                discoveryItems.add(discoveryItem);
            }
        }
    }

    private void setupTitleArtist(Deal deal){
        if (!Utility.isEmpty(deal)) {
            DiscoveryItem verticalSeparator = new DiscoveryItem();
            verticalSeparator.type = 14;
            verticalSeparator.hasColor = true;
            discoveryItems.add(verticalSeparator);

            DiscoveryItem discoveryItem = new DiscoveryItem();
            discoveryItem.type = 65;
            String textToDisplay;
            // The header is the more_about string, a space, then the professional's username. It
            // falls back to the artist string when the deal has no professional.
            if(!Utility.isEmpty(deal.professional))
                textToDisplay = deal.professional.username;
            else
                textToDisplay = context.getString(R.string.artist);
            discoveryItem.text = context.getString(R.string.more_about) + " " + textToDisplay;
            discoveryItem.padding = (int) AppSettings.getPixel(context, 16.0F);
            discoveryItems.add(discoveryItem);
        }
    }

    /**
     * Always adds the artist row and a trailing separator, even with no deal. A missing
     * professional becomes a new Professional of type User.TYPE_EMPTY, and a missing userInfo
     * becomes one built from empty strings and zero, so the row never gets null for either.
     */
    private void setupArtistInfo(Professional professional, UserInfo userInfo,
                                 List<Photo> photoList, Deal deal){
        DiscoveryItem discoveryItem = new DiscoveryItem();
        discoveryItem.type = 67;

        if (Utility.isEmpty(professional)){
            Professional prof = new Professional();
            prof.type = User.TYPE_EMPTY;
            discoveryItem.professional  = prof;
        } else {
            discoveryItem.professional = professional;
        }

        discoveryItem.deal = deal;

        if (Utility.isEmpty(userInfo)){
            UserInfo info = new UserInfo("", "", 0, "");
            info.bgUrl = "";
            discoveryItem.userInfo = info;
        } else {
            discoveryItem.userInfo = userInfo;
        }

        // totalPhotos is set only together with a non-empty list; with no photos it keeps
        // DiscoveryItem's default.
        if (Utility.isEmpty(photoList))
            discoveryItem.photoList = new ArrayList<>();
        else {
            discoveryItem.photoList = photoList;
            discoveryItem.totalPhotos = totalLocationPhotos;
        }
        discoveryItem.clearList = clearLocationPhotos;

        discoveryItems.add(discoveryItem);

        DiscoveryItem verticalSeparator = new DiscoveryItem();
        verticalSeparator.type = 14;
        verticalSeparator.hasColor = true;
        discoveryItems.add(verticalSeparator);
    }

    /**
     * Unconditional coloured type-2 row with the refund message; it is added whatever the deal's
     * isRefundable value.
     */
    private void setupStaticBanner(){
        DiscoveryItem discoveryItem = new DiscoveryItem();
        discoveryItem.type = 2;
        discoveryItem.text = context.getString(R.string.shop_confidently_refund_deals_any_time);
        discoveryItem.hasColor = true;
        discoveryItems.add(discoveryItem);
    }

    private void setupOtherDealsBanner(){
        if(!clearDeals) {
            DiscoveryItem subTitleItem = new DiscoveryItem();
            subTitleItem.type = 33;
            subTitleItem.text = context.getString(R.string.other_deals);
            // A tap opens WelcomeActivity with the extras type 87 and the header's own text as
            // title. The text is read at click time, not when the handler is built.
            subTitleItem.clickHandler = new DiscoveryItem.ClickHandler() {
                @Override
                public void onClick(Object o) {
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    intent.putExtra("type", 87);
                    intent.putExtra("title", subTitleItem.text);
                    context.startActivity(intent);
                }
            };
            discoveryItems.add(subTitleItem);
        }
    }

    private void setupDeals(List<Deal> dealsList){
        if(!clearDeals) {
            DiscoveryItem discoveryItem = new DiscoveryItem();
            discoveryItem.type = 61;
            discoveryItem.dealsList = new ArrayList<>();
            discoveryItem.horizontal = true;
            // Both entries are the same Deal instance with type 2, so the row is never empty. Real
            // deals are copied into the item's own list, so later changes to the caller's list do
            // not reach it.
            if (Utility.isEmpty(dealsList)) {
                // placeholder deals shown while the list is empty
                List<Deal> list = new ArrayList<>();
                Deal deal = new Deal();
                deal.type = 2;
                for (int i = 0; i < 2; i++) {
                    list.add(deal);
                }
                discoveryItem.dealsList.clear();
                discoveryItem.dealsList.addAll(list);
            } else {
                discoveryItem.dealsList.clear();
                discoveryItem.dealsList.addAll(dealsList);
            }
            // The handler only records a tracking event with the tapped deal's id and the view
            // name; it does not navigate anywhere.
            discoveryItem.clickHandler = new DiscoveryItem.ClickHandler<Deal>() {
                @Override
                public void onClick(Deal deal) {
                    HashMap<String, String> properties = new VaniHashMap<>();
                    properties.put("deal_id", deal.id);
                    properties.put("view_name", "Offer Details");
                    Utility.sendEventTracking(context, "Screen - Offer Viewed", properties);
                }
            };
            discoveryItems.add(discoveryItem);
        }
    }

    private void setupPaymentBreakDownBanner(Deal deal){
        // The banner and the breakdown row below test the same condition, so they are added
        // together or not at all.
        if (!Utility.isEmpty(deal) && !Utility.isEmpty(deal.priceBreakdown)) {
            DiscoveryItem subTitleItem = new DiscoveryItem();
            subTitleItem.type = 33;
            subTitleItem.text = context.getString(R.string.offer_price_breakdown);
            subTitleItem.disableMore = true;
            subTitleItem.disableClick = true;
            discoveryItems.add(subTitleItem);
        }
    }

    private void setupPaymentBreakDown(Deal deal){
        if (!Utility.isEmpty(deal) && !Utility.isEmpty(deal.priceBreakdown)) {
            DiscoveryItem discoveryItem = new DiscoveryItem();
            discoveryItem.type = 105;
            discoveryItem.deal = deal;
            discoveryItems.add(discoveryItem);
        }
    }
}
