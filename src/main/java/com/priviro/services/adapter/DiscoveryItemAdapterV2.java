/*
 * A RecyclerView adapter that builds each row from a DiscoveryItem's integer type. getItemViewType
 * returns the item's type. onCreateViewHolder looks that type up in a static table of view-holder
 * classes and constructs the holder by reflection through its (ViewGroup) constructor.
 * onBindViewHolder then passes the item to BaseViewHolder.onBind. Types missing from the table get
 * a plainly inflated layout wrapped in the inner ViewHolder, and nothing is bound to it.
 * updateBookmarkStatus changes a professional's followed flag and then either refreshes that row
 * or removes it.
 */
package com.priviro.services.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.priviro.services.R;
import com.priviro.services.home.artist.home.offer.listing.DealProUnpublishedViewHolder;
import com.priviro.services.home.artist.home.offer.listing.DealProViewHolder;
import com.priviro.services.home.artist.home.offer.preview.DealProInfoBarViewHolder;
import com.priviro.services.home.artist.home.report.ProfessionalStatsViewHolder;
import com.priviro.services.home.bookingdetail.BookingChangeCardViewHolder;
import com.priviro.services.home.bookingdetail.BookingDealCardViewHolder;
import com.priviro.services.home.bookingdetail.BookingDiscountPriceViewHolder;
import com.priviro.services.home.bookingdetail.BookingInfoCardViewHolder;
import com.priviro.services.home.bookingdetail.BookingInfoDescViewHolder;
import com.priviro.services.home.bookingdetail.BookingInfoExtraViewHolder;
import com.priviro.services.home.bookingdetail.BookingLocationMapViewHolder;
import com.priviro.services.home.bookingdetail.BookingOfferPriceViewHolder;
import com.priviro.services.home.bookingdetail.BookingProNotesViewHolder;
import com.priviro.services.home.bookingdetail.BookingServicePriceViewHolder;
import com.priviro.services.home.bookingdetail.BookingServiceTitleViewHolder;
import com.priviro.services.home.bookingdetail.artist.BookingPayoutViewHolder;
import com.priviro.services.home.bookingdetail.customer.BookingAskReviewViewHolder;
import com.priviro.services.home.bookingdetail.customer.BookingRewardsViewHolder;
import com.priviro.services.home.customer.adspace.AdSpaceViewHolder;
import com.priviro.services.home.customer.banner.BannerDynamicViewHolder;
import com.priviro.services.home.customer.banner.BannerStaticDiscountViewHolder;
import com.priviro.services.home.customer.banner.BannerStaticViewHolder;
import com.priviro.services.home.customer.beautytrends.homescreen.HorizontalBeautyTrendsViewHolder;
import com.priviro.services.home.customer.beautytrends.listing.GridBeautyTrendsViewHolder;
import com.priviro.services.home.customer.category.DiscoveryCategoriesViewHolder;
import com.priviro.services.home.customer.category.SubcategoryGridViewHolder;
import com.priviro.services.home.customer.collection.homescreen.HorizontalCollectionsViewHolder;
import com.priviro.services.home.customer.collection.listing.GridCollectionViewHolder;
import com.priviro.services.home.customer.offers.detail.DealArtistInfoViewHolder;
import com.priviro.services.home.customer.offers.detail.DealBannerDynamicViewHolder;
import com.priviro.services.home.customer.offers.detail.DealDescriptionViewHolder;
import com.priviro.services.home.customer.offers.detail.DealRefundableViewHolder;
import com.priviro.services.home.customer.offers.detail.DealServiceDescriptionViewHolder;
import com.priviro.services.home.customer.offers.detail.DealTitleInfoViewHolder;
import com.priviro.services.home.customer.offers.detail.DealTitleViewHolder;
import com.priviro.services.home.customer.offers.detail.HorizontalDealsViewHolder;
import com.priviro.services.home.customer.offers.detail.OfferPriceBreakdownViewHolder;
import com.priviro.services.home.customer.offers.homescreen.NearbyOffersViewHolder;
import com.priviro.services.home.customer.offers.listing.DealFooterViewHolder;
import com.priviro.services.home.customer.offers.listing.SubcategoryViewHolder;
import com.priviro.services.home.customer.offers.listing.VerticalDealsViewHolder;
import com.priviro.services.home.customer.recentlybooked.filter.CheckboxAllViewHolder;
import com.priviro.services.home.customer.recentlybooked.filter.CheckboxViewHolder;
import com.priviro.services.home.customer.recentlybooked.homescreen.RecentlyBookedViewHolder;
import com.priviro.services.home.customer.recentlybooked.listing.ProfessionalReviewReplyViewHolder;
import com.priviro.services.home.customer.recentlybooked.listing.ReviewCustomerViewHolder;
import com.priviro.services.home.customer.recentlybooked.listing.ReviewViewHolder;
import com.priviro.services.home.customer.search.filter.category.SearchCategoryPillViewHolder;
import com.priviro.services.home.customer.shops.detail.reviews.BannerGreyViewHolder;
import com.priviro.services.home.customer.shops.detail.services.ProServicesViewHolder;
import com.priviro.services.home.customer.shops.homescreen.FeaturedArtistViewHolder;
import com.priviro.services.home.customer.shops.listing.ProfessionalViewHolder;
import com.priviro.services.home.customer.shops.listing.ServicePreviewMoreViewHolder;
import com.priviro.services.home.customer.shops.listing.ServicePreviewViewHolder;
import com.priviro.services.home.customer.shops.listing.SponsoredProfessionalViewHolder;
import com.priviro.services.home.customer.shops.listing.SponsoredViewHolder;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.viewholders.BookingSeperatorViewHolder;
import com.priviro.services.home.viewholders.DiscoveryGenericSubtitleWithMoreViewHolder;
import com.priviro.services.home.viewholders.DiscoverySubtitleSmallViewHolder;
import com.priviro.services.home.viewholders.DiscoveryTitleWithIconViewHolder;
import com.priviro.services.home.viewholders.SeperatorViewHolder;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Professional;
import com.priviro.services.util.VaniHashMap;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DiscoveryItemAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Maps a view type code to the holder class to construct. It is static, so every adapter
	 * instance shares the one table filled by the first constructor call.
	 */
	static HashMap<Integer,Class<?>> viewHolders;

	List<DiscoveryItem> list;
	Activity mActivity;

	/**
	 * Wraps the fallback layouts that onCreateViewHolder inflates directly for unregistered types.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public View view;
		public DiscoveryItem item;

		public ViewHolder(View row,int type) {
			super(row);
            view = row;
		}
	}
	
	RequestManager requestManager;

	public DiscoveryItemAdapterV2(Activity activity,List<DiscoveryItem> list,RequestManager requestManager) {
		this.list=list;
		mActivity = activity;
		this.requestManager = requestManager;

		// The table is filled only while the static field is still null, so all later instances
		// reuse the same entries.
		if(viewHolders==null) {
			viewHolders=new VaniHashMap<>();
			// Each key must match a DiscoveryItem.type value. Each class must extend
			// BaseViewHolder and have a public constructor that takes a single ViewGroup, or
			// onCreateViewHolder fails for that type. Type 3 is not registered, so it reaches the
			// curated-content branch in onCreateViewHolder.
			viewHolders.put(4, FeaturedArtistViewHolder.class);
			viewHolders.put(33, DiscoveryGenericSubtitleWithMoreViewHolder.class);
			viewHolders.put(76, DiscoveryTitleWithIconViewHolder.class);
			viewHolders.put(11, DiscoverySubtitleSmallViewHolder.class);
			viewHolders.put(1, BannerDynamicViewHolder.class);
			viewHolders.put(2, BannerStaticViewHolder.class);
			viewHolders.put(6, ReviewViewHolder.class);
			viewHolders.put(18,ReviewCustomerViewHolder.class);
			viewHolders.put(0, DiscoveryCategoriesViewHolder.class);
			viewHolders.put(14, SeperatorViewHolder.class);
			viewHolders.put(8, ProfessionalViewHolder.class);
			viewHolders.put(15, CheckboxViewHolder.class);
			viewHolders.put(16, CheckboxAllViewHolder.class);
			viewHolders.put(19, BannerGreyViewHolder.class);
			viewHolders.put(20, ServicePreviewViewHolder.class);
			viewHolders.put(21, ServicePreviewMoreViewHolder.class);
			viewHolders.put(35, SubcategoryViewHolder.class);
			viewHolders.put(36, SponsoredViewHolder.class);
			//deal classes
			viewHolders.put(61, HorizontalDealsViewHolder.class);
			viewHolders.put(62, VerticalDealsViewHolder.class);
			viewHolders.put(63, DealBannerDynamicViewHolder.class);
			viewHolders.put(64, DealTitleInfoViewHolder.class);
			viewHolders.put(65, DealTitleViewHolder.class);
			viewHolders.put(66, DealDescriptionViewHolder.class);
			viewHolders.put(75, DealFooterViewHolder.class);
			viewHolders.put(72, DealServiceDescriptionViewHolder.class);
			viewHolders.put(67, DealArtistInfoViewHolder.class);
			viewHolders.put(68, DealRefundableViewHolder.class);
			viewHolders.put(69, DealProViewHolder.class);
			viewHolders.put(70, DealProInfoBarViewHolder.class);
			viewHolders.put(71, DealProUnpublishedViewHolder.class);

			//services type
			viewHolders.put(73, ProServicesViewHolder.class);
			//booking details
			viewHolders.put(77, BookingServiceTitleViewHolder.class);
			viewHolders.put(78, BookingLocationMapViewHolder.class);
			viewHolders.put(79, BookingInfoDescViewHolder.class);
			viewHolders.put(80, BookingInfoCardViewHolder.class);
			viewHolders.put(81, BookingServicePriceViewHolder.class);
			viewHolders.put(82, BookingDiscountPriceViewHolder.class);
			viewHolders.put(83, com.priviro.services.home.viewholders.BookingSeperatorViewHolder.class);
			viewHolders.put(84, BookingInfoExtraViewHolder.class);
			viewHolders.put(85, BookingDealCardViewHolder.class);
			viewHolders.put(86, BookingRewardsViewHolder.class);
			viewHolders.put(87, BookingProNotesViewHolder.class);
			viewHolders.put(88, BookingAskReviewViewHolder.class);
			viewHolders.put(89, BookingPayoutViewHolder.class);
			viewHolders.put(90, BookingChangeCardViewHolder.class);
			viewHolders.put(91, BookingOfferPriceViewHolder.class);
			//discovery categories
			viewHolders.put(92, BannerStaticDiscountViewHolder.class);
			viewHolders.put(94, NearbyOffersViewHolder.class);
			viewHolders.put(95, SubcategoryGridViewHolder.class);
			viewHolders.put(96, SearchCategoryPillViewHolder.class);
			// recently booked artists
			viewHolders.put(97, RecentlyBookedViewHolder.class);
			viewHolders.put(98, HorizontalBeautyTrendsViewHolder.class);
			viewHolders.put(99, GridBeautyTrendsViewHolder.class);
			viewHolders.put(100, HorizontalCollectionsViewHolder.class);
			viewHolders.put(101, GridCollectionViewHolder.class);
			viewHolders.put(102, AdSpaceViewHolder.class);
			viewHolders.put(103, ProfessionalReviewReplyViewHolder.class);
			viewHolders.put(104, ProfessionalStatsViewHolder.class);
			viewHolders.put(105,OfferPriceBreakdownViewHolder.class);
			viewHolders.put(106, SponsoredProfessionalViewHolder.class);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		View row=null;
		RecyclerView.ViewHolder holder=null;
		Class<?> viewHolderClass=viewHolders.get(type);

		if(viewHolderClass!=null) {
			try {
				// getConstructor finds only a public (ViewGroup) constructor. The new instance is
				// cast to BaseViewHolder, which is what onBindViewHolder checks for.
				holder=(BaseViewHolder)viewHolderClass.getConstructor(ViewGroup.class).newInstance(viewGroup);
			} catch (NoSuchMethodException e) {
				// A missing constructor is rethrown as an unchecked exception, so a wrongly
				// written holder class fails loudly instead of silently.
				throw new RuntimeException("Check that your BaseViewHolder subclass has the Constructor(ViewGroup) instead of Constructor(ViewGroup, Int)!");
			}catch (Exception e) {
				// Any other failure, such as the constructor throwing or the class not extending
				// BaseViewHolder, is printed and leaves holder null.
				e.printStackTrace();
				holder=null;
			}
		} else {
			// Only unregistered types reach this switch. Type 3 inflates the curated-content
			// layout, and any other unregistered type, such as 5, inflates item_category.
			switch(type) {
				case 3:
					row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_discovery_curated_content, viewGroup, false);
					break;
				default:
					row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category, viewGroup, false);
					break;
			}
		}

		// row is set only on the fallback path, so reflectively built holders are returned
		// unchanged.
		if(row!=null)
		{
			holder=new ViewHolder(row, type);
		}
		
		return holder;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder getViewHolder, int index) {
		DiscoveryItem o=list.get(index);
		// Registered types bind through onBind with the row's DiscoveryItem. Fallback rows have
		// nothing bound to them.
		if(getViewHolder instanceof BaseViewHolder) {
			BaseViewHolder holder=(BaseViewHolder)getViewHolder;
			holder.onBind(o);
		} else {
			ViewHolder holder=(ViewHolder)getViewHolder;
		}
	}
	
	@Override
	public int getItemCount() {
		// A null list gives zero rows, so neither getItemViewType nor onBindViewHolder is asked
		// for any position.
		return list==null?0:list.size();
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// The raw item type is the key looked up in viewHolders when RecyclerView creates a holder
		// for this position.
		return list.get(position).type;
	}

	/**
	 * A Glide request listener that logs load failures and successes under the tag "GLIDE".
	 * Locale.ROOT keeps the formatted text the same whatever the device locale is. Both methods
	 * return false, so Glide still goes on with its default handling of the result.
	 */
	public class LoggingListener<T, R> implements RequestListener<T, R> {
		@Override
		public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
			Log.d("GLIDE", String.format(Locale.ROOT, "onException(%s, %s, %s, %s)", e, model, target, isFirstResource), e);
			return false;
		}
		@Override
		public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
			Log.d("GLIDE", String.format(Locale.ROOT, "onResourceReady(%s, %s, %s, %s, %s)",
					resource, model, target, isFromMemoryCache, isFirstResource));
			return false;
		}
	}

	/**
	 * The item at position must have a non-null professional. The row is removed only when it is
	 * being unfollowed and remove is true. For example, status false with remove true at position
	 * 2 drops that item, announces the removal, and asks the rows from 2 onward to rebind. Every
	 * other combination just rebinds the one row.
	 */
	public void updateBookmarkStatus(boolean status, int position, boolean remove) {
		DiscoveryItem discoveryItem = list.get(position);
		Professional professional = discoveryItem.professional;
		professional.setIsFollowed(status);
		if (status == false && remove == true) {
			list.remove(position);
			notifyItemRemoved(position);
			// Rows after the removed one have shifted up, so they are rebound to refresh anything
			// that depends on their position.
			notifyItemRangeChanged(position,list.size());
		} else {
			notifyItemChanged(position);
		}
	}

}
