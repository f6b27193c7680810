/*
 * Holds data for one item of many kinds, marked by one of the TYPE_* codes in `type`; each kind
 * uses only a subset of the many public fields. Part of the class maps a category from JSON (id,
 * name, enabled_at, is_visual, color_bg, subcategories and others). Many fields are @JsonIgnore
 * and set only from code, including a live AutoScrollViewPager and callback handlers. Only eight
 * category fields cross a Parcel. Helpers work out whether a category is still coming soon,
 * whether it is visual, and a darkened or lightened background color.
 */
package com.priviro.services.model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.priviro.services.util.Utility;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryItem implements Parcelable{

	/**
	 * Codes for `type`. They are not contiguous, and two pairs share a value: TYPE_POPULAR_FILTER
	 * and TYPE_HORIZONTAL_COLLECTIONS are both 100, and TYPE_NEARBY_FILTER and
	 * TYPE_GRID_COLLECTIONS are both 101. Code comparing `type` cannot tell either pair apart, so
	 * a new code needs an unused number.
	 */
	public static final int TYPE_SPONSORED_PROFESSIONAL = 106;
	public static final int TYPE_OFFER_PRICE_BREAKDOWN = 105;
	public static final int TYPE_PROFESSIONAL_STATS = 104;
	public static final int TYPE_PROFESSIONAL_REPLY_REVIEW = 103;
	public static final int TYPE_NEARBY_FILTER = 101;
	public static final int TYPE_POPULAR_FILTER = 100;
	public static final int TYPE_HORIZONTAL_COLLECTIONS = 100;
	public static final int TYPE_AD_SPACE = 102;
	public static final int TYPE_GRID_COLLECTIONS = 101;
	public static final int TYPE_RECENTLY_BOOKED = 97;
	public static final int TYPE_HORIZONTAL_BEAUTY_TRENDS = 98;
	public static final int TYPE_GRID_BEAUTY_TRENDS = 99;
	public static final int TYPE_SEARCH_CATEGORY_PILL = 96;
	public static final int TYPE_CATEGORY_GRID_HORIZONTAL = 95;
	public static final int TYPE_NEARBY_OFFERS_HORIZONTAL = 94;
	public static final int TYPE_STATIC_BANNER_DISCOUNT = 92;

	public static final int TYPE_OFFER_BOOKING_PRICE = 91;
	public static final int TYPE_BOOKING_CHANGE_CARD = 90;
	public static final int TYPE_BOOKING_PAYOUT = 89;
	public static final int TYPE_BOOKING_ASK_REVIEW_BOX = 88;
	public static final int TYPE_BOOKING_PRO_NOTES = 87;
	public static final int TYPE_BOOKING_PAYMENT_AND_REWARDS = 86;
	public static final int TYPE_BOOKING_INFO_TITLE_DESC = 79;
	public static final int TYPE_BOOKING_SERVICE_TITLE = 77;
	public static final int TYPE_BOOKING_INFO_CARD = 80;
	public static final int TYPE_BOOKING_SERVICE_PRICE_BREAKDOWN = 81;
	public static final int TYPE_SEPERATOR_BOOKING_DETAILS = 83;
	public static final int TYPE_BOOKING_DISCOUNT_PRICE_BREAKDOWN = 82;
	public static final int TYPE_BOOKING_INFO_EXTRA = 84;

	public static final int TYPE_DEAL_BOOKING_CARD = 85;

	public static final int TYPE_DYNAMIC_BANNER_DEALS = 63;
	public static final int TYPE_DEAL_TITLE_INFO = 64;
	public static final int TYPE_DEAL_TITLE = 65;
	public static final int TYPE_DEAL_DESC = 66;
	public static final int TYPE_ARTIST_INFO = 67;

	public static final int TYPE_DEAL_FOOTER = 75;
	public static final int TYPE_DISCOVERY_TITLE_WITH_ICON = 76;

	public static final int TYPE_DEAL_SERVICE_DESC = 72;
	public static final int TYPE_PRO_SERVICES = 73;
	public static final int TYPE_PROFESSION = 74;

	public static final int TYPE_PRO_DEAL = 69;
	public static final int TYPE_PRO_DEAL_INFO_BAR = 70;
	public static final int TYPE_PRO_DEAL_UNPUBLISHED_INFO_BAR = 71;

	public static final int TYPE_REFUNDABLE = 68;

	public static final int TYPE_FEATURED_DEALS_HORIZONTAL = 61;
	public static final int TYPE_FEATURED_DEALS_VERTICAL = 62;

	public static final int TYPE_CATEGORIES = 0;
	public static final int TYPE_DYNAMIC_BANNER = 1;
	public static final int TYPE_STATIC_BANNER = 2;
	public static final int TYPE_CURATED= 3;
	public static final int TYPE_FEATURE_ARTIST= 4;
	public static final int TYPE_CATEGORY_ICON= 5;
	public static final int TYPE_SINGLE_REVIEW= 6;
	public static final int TYPE_LATEST_TRENDS= 7;
	public static final int TYPE_SINGLE_ARTIST= 8;

	public static final int TYPE_BANNER_GREY = 19;

	public static final int TYPE_SINGLE_CUSTOMER_REVIEW = 18;

	public static final int TYPE_SPONSORED = 36;

	public static final int TYPE_CHECKBOX = 15;
	public static final int TYPE_CHECKBOX_ALL = 16;
	public static final int TYPE_SEPERATOR = 14;
	public static final int TYPE_DISCOVERY_SUBTITLE_SMALL = 11;
	public static final int TYPE_SERVICE_PREVIEW = 20;
	public static final int TYPE_SERVICE_PREVIEW_MORE = 21;
	public static final int TYPE_LOCATION_MAP = 78;
	public static final int TYPE_SUBCATEGORY_VIEW = 35;
	public static final int TYPE_GENERIC_DISCOVERY_SUBTITLE_MORE = 33;

	public String desc;
	public String image;
	public String parent;
	public String title;
	
	public String buttonText;
	public String inviteAmount;
	
	/**
	 * No default is set, so an item whose type is never assigned, including one rebuilt from a
	 * Parcel, reads 0, which is TYPE_CATEGORIES.
	 */
	public int type;
	public int subtype;
	public String categoryName;
	public String categoryText;
	public boolean selected;
	public boolean center = false;

	public Banner banner;
	public Appointment appointment;
	public Service service;
	public Professional professional;
	public int categoryType;
	public Coupon coupon;
	public ArrayList<MasterCategory> servicesList;
	public CollectionModel collection;
	public List<CollectionModel> collectionList;
	@JsonIgnore
	public List<BeautyTrends> beautyTrendsList;
	public List<Review> recentlyBooked;
	public List<String> collectionTitleList;
	public String comingSoon;
	public boolean showDate = false;
	public boolean disableClick;
	public boolean showLogin;

	public boolean hasOffer;
	public boolean hasTextColor;
	public int textColor;
	public boolean button = false;
	public BeautyTrends beautyTrend;
	@JsonIgnore
	public List<DiscoveryPhoto> photos;
	public int totalPhotos;
	public boolean horizontal;
	public String trendingKeyword;
	public String trendDirection;
	public boolean addClick;
	public boolean hideText;
	public boolean showRedeem;
	public boolean isHeader;
	public boolean dealReview;
	public boolean changeFont;
	public boolean happiness;
	public boolean hasLocation;
	
	public boolean hideShare;
	public int logo;
	public boolean shop;
	public boolean artistPOV;
	public UserInfo userInfo;
	public boolean hasBackground;
	public int filterType;
	public int value;
	public String categoryTag;
	public boolean isTemp;
	public int scrollToPosition;
	
	@JsonIgnore
	public List<DiscoveryItem> categoryList;
	
	public List<Service> dealServices;
	
	private List<Banner> banners;
	@JsonIgnore
	private List<CategoryBanner> categoryBanners;
	public String categoryId;
	public boolean addShadow;
	public boolean addShadowBottom;
	public boolean hasLogo;
	public boolean hasColor;
	
	public Profession profession;
	@JsonIgnore
	public Drawable icon;
	@JsonIgnore
	public Review review;
	@JsonIgnore
	public CategoryBanner color;
	@JsonIgnore
	public List<Photo> photoList;
	@JsonIgnore
	public Deal deal;
	@JsonIgnore
	public List<Trendings> trendingList;
	@JsonIgnore
	public List<Integer> position;
	public String activeCategory;
	@JsonIgnore
	public DiscoveryItem category;
	@JsonIgnore
	public DiscoveryItem categoryModel;
	@JsonIgnore
	public boolean disableMore;
	@JsonIgnore
	public boolean autoScroll;
	/**
	 * A live view reference. It must be set before stopAutoScrollViewPager or
	 * startAutoScrollViewPager is called, since both call it directly.
	 */
	@JsonIgnore
	public AutoScrollViewPager autoScrollViewPager;
	@JsonIgnore
	public CheckboxHandler checkboxHandler;
	@JsonIgnore
	public boolean isChecked;
	@JsonIgnore
	public ClickHandler clickHandler;
	@JsonIgnore
	public int padding;
	@JsonIgnore
	public List<Professional> featureArtists;
	@JsonIgnore
	public List<Deal> dealsList;
	@JsonIgnore
	public List<DiscoveryPhoto> latestWorksPhotos;
	@JsonIgnore
	public boolean checkAll;
	public boolean clearList;
	
	/**
	 * Receives the item and its new checked state.
	 */
	public static interface CheckboxHandler{
		void onCheck(DiscoveryItem discoveryItem, boolean isChecked);
	}
	
	public static interface ClickHandler<T>{
		void onClick(T discoveryItem);
	}

	@JsonProperty("_id")
	public String id;
	@JsonProperty("name")
	public String text;
	/**
	 * A timestamp string that isComingSoon parses; see there for the format it needs.
	 */
	@JsonProperty("enabled_at")
	private String enabledAt;
	/**
	 * Raw JSON flag; isVisual() treats only 1 as true.
	 */
	@JsonProperty("is_visual")
	private int isVisual;
	@JsonProperty("color_bg")
	public String colorBg;
	@JsonProperty("deal_placeholder_image_url")
	public String dealPlaceholderImage;
	/**
	 * Nested items of this same class, not written to a Parcel.
	 */
	@JsonProperty("level_2_categories")
	public List<DiscoveryItem> subcategories;
	@JsonProperty("image")
	public String subcategoryImage;
	@JsonProperty("wordpress_tag")
	public String wordpressTag;
	@JsonProperty("price_under")
	public String priceUnder;

	public DiscoveryItem()
	{}

	/**
	 * Reads exactly the eight fields writeToParcel writes, in the same order. Every other field,
	 * type and subcategories included, comes back as its default.
	 */
	public DiscoveryItem(Parcel in) {
		id = in.readString();
		text = in.readString();
		isVisual = in.readInt();
		enabledAt = in.readString();
		colorBg = in.readString();
		dealPlaceholderImage = in.readString();
		subcategoryImage = in.readString();
		priceUnder = in.readString();
	}

	public static final Creator<DiscoveryItem> CREATOR = new Creator<DiscoveryItem>() {
		@Override
		public DiscoveryItem createFromParcel(Parcel in) {
			return new DiscoveryItem(in);
		}

		@Override
		public DiscoveryItem[] newArray(int size) {
			return new DiscoveryItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(id);
		parcel.writeString(text);
		parcel.writeInt(isVisual);
		parcel.writeString(enabledAt);
		parcel.writeString(colorBg);
		parcel.writeString(dealPlaceholderImage);
		parcel.writeString(subcategoryImage);
		parcel.writeString(priceUnder);
	}

	public List<Banner> getBanners() {
		return banners;
	}

	public void setBanners(List<Banner> banners) {
		this.banners = banners;
	}
	public List<CategoryBanner> getCategoryBanners() {
		return categoryBanners;
	}

	public void setCategoryBanners(List<CategoryBanner> categoryBanners) {
		this.categoryBanners = categoryBanners;
	}

	/**
	 * Returns the JSON name, so anything that shows the item through toString shows that name, or
	 * null if none was set.
	 */
	@Override
	public String toString() {
		return text;
	}

	public boolean isTemp() {
		return isTemp;
	}

	public void setIsTemp(boolean isTemp) {
		this.isTemp = isTemp;
	}

	public void setEnabledAt(String enabledAt) {
		this.enabledAt = enabledAt;
	}
	public String getEnabledAt() {
		return enabledAt;
	}
	/**
	 * Returns true when Utility.isEmpty reports enabledAt empty. Otherwise it parses enabledAt
	 * with Timestamp.valueOf, which needs the yyyy-mm-dd hh:mm:ss[.f...] form in the default time
	 * zone and throws IllegalArgumentException on any other form. It returns false only once the
	 * current time is strictly past that instant. For example, an enable time one hour ahead gives
	 * true, and one hour ago gives false.
	 */
	public boolean isComingSoon() {
		if(!Utility.isEmpty(enabledAt)){
			Long curTime = System.currentTimeMillis();
			Long enableTime = Timestamp.valueOf(enabledAt).getTime();
			if(curTime > enableTime)
				return false;
		}
		return true;
	}
	
	public void setIsVisual(int isVisual) {
		this.isVisual = isVisual;
	}
	/**
	 * True needs both that Utility.isEmpty reports the value non-empty and that it equals 1, so 0,
	 * 2 or any other value gives false.
	 */
	public boolean isVisual() {
		return !Utility.isEmpty(isVisual) && isVisual == 1;
	}
	
	/**
	 * Parses colorBg with Color.parseColor, which throws IllegalArgumentException on an unknown
	 * color string. It then scales the HSV value (brightness) by factor and converts back.
	 * Example: "#808080" has value 128/255 ≈ 0.502; a factor of 0.5 gives ≈ 0.251, or about
	 * #404040. HSVToColor(float[]) returns an opaque color, so any alpha given in colorBg is lost.
	 */
	public int getColorBg(float factor){
		float[] hsv = new float[3];
		int color = Color.parseColor(colorBg);
		Color.colorToHSV(color, hsv);
		hsv[2] *= factor; // value component
		color = Color.HSVToColor(hsv);
		return color;
	}

	public AutoScrollViewPager getAutoScrollViewPager() {
		return autoScrollViewPager;
	}

	public void setAutoScrollViewPager(AutoScrollViewPager autoScrollViewPager) {
		this.autoScrollViewPager = autoScrollViewPager;
	}

	/**
	 * autoScroll records which of stop or start was called last.
	 */
	public void stopAutoScrollViewPager() {
		autoScrollViewPager.stopAutoScroll();
		autoScroll = false;
	}

	public void startAutoScrollViewPager() {
		autoScrollViewPager.startAutoScroll();
		autoScroll = true;
	}
}
