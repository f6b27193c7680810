/*
 * Item for an account list: `type` holds one of the TYPE_* codes, and the matching payload is
 * filled, such as account, coupon, booking or review entries, credit and point balances as
 * strings, membership data, or liked artists and photos.
 */
package com.priviro.services.model;

import java.util.List;

public class DiscoveryItemAccount {

	public static final int TYPE_USER = 0;
	public static final int TYPE_COUPON = 1;
	public static final int TYPE_BANNER = 2;
	public static final int TYPE_LIST_ITEM = 3;
	public static final int TYPE_TIER = 8;
	public static final int TYPE_VERIFY_EMAIL_MOBILE = 9;
	public static final int TYPE_NTUC = 10;
	public static final int TYPE_CARCLUB = 11;
	
	public static final int TYPE_BOOKING = 6;
	
	public static final int TYPE_LIKED_ARTIST = 4;
	public static final int TYPE_LIKED_PHOTOS = 5;
	public static final int TYPE_REVIEW = 7;
	
	/**
	 * The codes go past the three listed here: TYPE_* runs from 0 to 11 with gaps, 6 is bookings
	 * and 8 to 11 are further kinds.
	 */
	public int type; // 0 user
					 // 1 coupon
					 // 2 Banner	
	public CalendarItem booking;
	public CalendarItem review;
	public Account account;
	public Coupon coupon;
	/**
	 * An int, unlike the String description beside it.
	 */
	public int text;
	public String description;

	public String credits;
	public String points;
	public String creditsPending;
	public String pointsPending;
	
	public boolean memberActive;
	public NtucMember ntucMemberData;
	public String ntucMemberId;
	
	public List<Professional> likesProfessionals;
	public List<DiscoveryPhoto> likesPhotos;
	
	
	/**
	 * Stores the caller's list itself, so later changes to that list show here; setPhotos does the
	 * same.
	 */
	public void setArtists(List<Professional> professionals) {
		this.likesProfessionals = professionals;
	}
	
	public void setPhotos(List<DiscoveryPhoto> photos) {
		this.likesPhotos = photos;
	}
}
