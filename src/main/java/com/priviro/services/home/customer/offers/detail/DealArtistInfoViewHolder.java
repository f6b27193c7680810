/*
 * Fills one full-width offer-detail row from a DiscoveryItem: the professional's avatar, name,
 * location line, description and housecall surcharge; a background map image with an address that
 * opens Google Maps; and a photo strip that opens the location-photo screen. The constructor binds
 * the views through ButterKnife and makes the row span every column of a
 * StaggeredGridLayoutManager. onBind then renders three independent sections in order (artist
 * info, map, photos), and sets visibilities for each item because the same holder is reused for
 * other items. Taps are handled by listeners attached during onBind.
 */
package com.priviro.services.home.customer.offers.detail;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.R;
import com.priviro.services.event.PassProfessionalEvent;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Address;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Professional;
import com.priviro.services.model.UserInfo;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class DealArtistInfoViewHolder extends BaseViewHolder<DiscoveryItem> {

    /**
     * Circular avatar loaded by Glide with CircleTransform; set to the grey_100 color when the
     * item carries no professional.
     */
    @BindView(R.id.artist_image)
    ImageView artistImage;

    @BindView(R.id.artist_username)
    TextView username;

    /**
     * Shows the text before the first comma of the neighbourhood, optionally followed by the
     * housecall marker built in onBind.
     */
    @BindView(R.id.artist_location)
    TextView location;

    /**
     * Tappable frame holding the background image, scrim and right arrow; hidden when the item has
     * no userInfo or no bgUrl, and its measured size is passed into the background URL.
     */
    @BindView(R.id.fl_pro_profile_info_map)
    FrameLayout map;

    @BindView(R.id.imgv_pro_info_bg)
    ImageView bgImage;

    @BindView(R.id.imgv_pro_info_bg_scrim)
    ImageView bgScrim;

    @BindView(R.id.imgv_pro_info_right)
    ImageView rightArrow;

    /**
     * Holds the address of the professional's first addressList entry, or an empty string; written
     * only when the map section is shown.
     */
    @BindView(R.id.textv_pro_info_desc)
    TextView address;

    @BindView(R.id.artist_about)
    TextView artistAbout;

    /*Photos*/

    @BindView(R.id.vertical_photos_container)
    LinearLayout verticalPhotosContainer;

    /**
     * First of four slots inside verticalPhotosContainer, used when the item reports four or fewer
     * photos; slots beyond totalPhotos are hidden.
     */
    @BindView(R.id.image_one_horizontal)
    ImageView imageOneHorizontal;

    @BindView(R.id.image_two_horizontal)
    ImageView imageTwoHorizontal;

    @BindView(R.id.image_three_horizontal)
    ImageView imageThreeHorizontal;

    @BindView(R.id.image_four_horizontal)
    ImageView imageFourHorizontal;

    /**
     * Shown when the item reports more than four photos, and hidden when clearList is set.
     */
    @BindView(R.id.vertical_horizontal_photo_container)
    RelativeLayout verticalHorizontalPhotoContainer;

    @BindView(R.id.horizontal_photo_container)
    LinearLayout horizontalPhotoContainer;

    /**
     * Large slot for the first photo in the more-than-four layout; greyed when photoList is empty
     * and hidden in the four-or-fewer layout.
     */
    @BindView(R.id.single_image_one)
    ImageView singleImageOne;

    @BindView(R.id.square_image_one)
    ImageView squareImageOne;

    @BindView(R.id.square_image_two)
    ImageView squareImageTwo;

    @BindView(R.id.square_image_three)
    ImageView squareImageThree;

    /**
     * Overlay counting photos reported by totalPhotos but absent from photoList; also one of the
     * targets that open the location-photo screen.
     */
    @BindView(R.id.photo_more_container)
    RelativeLayout photoMoreContainer;

    @BindView(R.id.photo_more_number)
    TextView photoMoreNumber;

    @BindView(R.id.photo_more_text)
    TextView photoMoreText;

    /*Housecall*/
    @BindView(R.id.housecall_info_container)
    LinearLayout housecallInfocontainer;
    /**
     * Shows the professional's housecall surcharge display string prefixed with "+ ".
     */
    @BindView(R.id.housecall_price)
    TextView housecallPrice;

    /**
     * Tapping it logs a professional-viewed tracking event and opens WelcomeActivity for this
     * professional.
     */
    @BindView(R.id.artist_bar)
    View artistBar;

    /**
     * Left empty: taps are handled by listeners set on individual views in onBind.
     */
    @Override
    public void onItemClick(DiscoveryItem discoveryItem) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem discoveryItem) {

    }

    /**
     * BaseViewHolder inflates artist_info_item; the annotated fields are bound only after that.
     */
    public DealArtistInfoViewHolder(ViewGroup parent) {
        super(parent, R.layout.artist_info_item);
        ButterKnife.bind(this, this.itemView);

        // Copying the current params and enabling full span makes this row stretch across all
        // columns of the staggered grid instead of filling a single column.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams
                (this.view.getLayoutParams());
        layoutParams.setFullSpan(true);
        this.view.setLayoutParams(layoutParams);

    }

    @Override
    public void onBind(DiscoveryItem discoveryItem) {
        final Professional professional = discoveryItem.professional;
        final UserInfo userInfo = discoveryItem.userInfo;
        Deal deal = discoveryItem.deal;

        /*Artist info render*/
        if (Utility.isEmpty(professional)) {
            // No professional: grey avatar, and the name, location and description views hidden.
            artistImage.setImageResource(R.color.grey_100);
            username.setVisibility(View.GONE);
            location.setVisibility(View.GONE);
            artistAbout.setVisibility(View.GONE);
        } else {


            // Re-shown because a previous bind of this reused holder may have hidden them.
            username.setVisibility(View.VISIBLE);
            location.setVisibility(View.VISIBLE);
            artistAbout.setVisibility(View.VISIBLE);

            Glide.with(context)
                    .load(professional.getUserImg())
                    .transform(new CircleTransform(context))
                    .crossFade()
                    .placeholder(R.drawable.anonymous_artist_circle)
                    .into(artistImage);

            username.setText(professional.username);

            // Location line built piece by piece; for a neighbourhood of "Soho, London" it starts
            // as "Soho".
            String loc = "";

            if (!Utility.isEmpty(professional.neighbourhood)) {
                String[] neighbourArray = professional.neighbourhood.split(",");
                loc += neighbourArray[0].trim();

            }
            // Housecall applies when the deal accepts housecalls (acceptHousecall == 1) or the
            // deal's professional does housecalls without a service location; both deal and
            // deal.professional are read, so neither may be null here. With no neighbourhood, the
            // country name is used instead, or nothing when countryObj is null.
            if ((deal.acceptHousecall == 1) || (deal.professional.houseCall && !deal.professional.serviceLocation)) {
                if (Utility.isEmpty(loc))
                    loc += professional.countryObj != null ? professional.countryObj.name : "";

                // Appends a space, the dot string, a space and the housecall string, so "Soho"
                // becomes "Soho", dot, "housecall"; with no neighbourhood and no country the line
                // starts with a space.
                loc += " " + context.getString(R.string.dot) + " " + context.getString(R.string.housecall);

            }

            location.setText(loc);

            artistAbout.setText(professional.desc);

            /*Shows housecall information*/
            if ((deal.acceptHousecall == 1) || (deal.professional.houseCall && !deal.professional.serviceLocation)) {
                // The condition matches the location line's, so the housecall marker and the price
                // box appear together.
                housecallInfocontainer.setVisibility(View.VISIBLE);
                String housecallDisplayPrice = professional.housecall_surcharge_display;
                // A display string of "15" gives "+ 15"; a null display string gives "+ null"
                // through string concatenation.
                String priceToDisplay = "+ " + housecallDisplayPrice;
                housecallPrice.setText(priceToDisplay);

            } else {
                housecallInfocontainer.setVisibility(View.GONE);
            }


            // Reassigned on each bind so the listener captures the current professional.
            artistBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tracking properties are the professional's id and the screen name.
                    HashMap<String, String> mp = new VaniHashMap<>();
                    mp.put("professional_id", professional.getId());
                    mp.put("view_name", "Offer Details");
                    Utility.sendEventTracking(context, "Screen - Professional Viewed", mp);


                    // Opens WelcomeActivity with type 57 and the professional id under the key
                    // proId.
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    intent.putExtra("type", 57);
                    intent.putExtra("proId", professional.getId());
                    context.startActivity(intent);
                }
            });


        }
        /*End of artist info render*/

        //Renders profile map scrim, bg, address and navigation on click.
        if (!Utility.isEmpty(userInfo)) {

            // The map section needs both userInfo and a non-empty bgUrl; otherwise the whole map
            // frame is hidden.
            if (!Utility.isEmpty(userInfo.bgUrl)) {
                Timber.d("bgurl is not empty: " + userInfo.bgUrl);
                bgImage.setVisibility(View.VISIBLE);
                bgScrim.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
                map.setVisibility(View.VISIBLE);

                // Posting defers the size read until after the pending layout, so getWidth and
                // getHeight describe the frame just made visible rather than zero.
                map.post(new Runnable() {
                    @Override
                    public void run() {
                        int width = map.getWidth();
                        int height = map.getHeight();
                        // bgUrl serves as a format template that receives the width first and then
                        // the height, so the image is requested at the frame's pixel size.
                        String url = String.format(userInfo.bgUrl, width, height);
                        Timber.d("url: " + url);
                        // Exceptions from building the Glide request are only printed, so binding
                        // the rest of the row is unaffected.
                        try {
                            Glide.with(context)
                                    .load(url)
                                    .crossFade()
                                    .centerCrop()
                                    .placeholder(R.drawable.logo_placeholder_card)
                                    .into(bgImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                map.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // setPackage limits the view intent to the Google Maps app; the
                        // resolveActivity check makes the tap do nothing when that app is absent
                        // instead of throwing ActivityNotFoundException.
                        Intent gmmIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(userInfo.googleMapsUrl));
                        gmmIntent.setPackage("com.google.android.apps.maps");
                        if (gmmIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(gmmIntent);
                        }
                    }
                });

                // Empty unless a professional with at least one address exists; only the first
                // entry is used.
                String addressStr = "";
                if (!Utility.isEmpty(professional) && !Utility.isEmpty(professional.addressList)) {
                    Address addresses = professional.addressList.get(0);
                    addressStr = addresses.address;
                }

                address.setText(addressStr);

            } else {
                map.setVisibility(View.GONE);
            }
        } else {
            // With no userInfo the map frame is hidden as well.
            Timber.d("bgurl is empty: ");
            map.setVisibility(View.GONE);
        }

        // Renders photos
        if(!discoveryItem.clearList){

            // No loaded photos: grey fills in the single and square slots, with the four-slot
            // layout and the more overlay hidden; totalPhotos is not consulted.
            if (Utility.isEmpty(discoveryItem.photoList)) {

                verticalPhotosContainer.setVisibility(View.GONE);

                singleImageOne.setImageResource(R.color.grey_100);

                // Set default images

                horizontalPhotoContainer.setVisibility(View.VISIBLE);

                squareImageOne.setImageResource(R.color.grey_100);
                squareImageTwo.setImageResource(R.color.grey_100);

                photoMoreContainer.setVisibility(View.GONE);

                squareImageThree.setImageResource(R.color.grey_100);


            } else {

                // Up to four photos use the four-slot layout; photoList is read by index up to
                // totalPhotos, so it must hold at least min(totalPhotos, 4) entries.
                if (discoveryItem.totalPhotos <= 4) {
                    verticalPhotosContainer.setVisibility(View.VISIBLE);

                    singleImageOne.setVisibility(View.GONE);
                    horizontalPhotoContainer.setVisibility(View.GONE);


                    // Each case loads the first totalPhotos entries and hides the unused slots.
                    if (discoveryItem.totalPhotos == 1) {

                        Glide.with(context)
                                .load(discoveryItem.photoList.get(0).image)
                                .crossFade()
                                .placeholder(R.drawable.logo_placeholder_card)
                                .into(imageOneHorizontal);

                        imageTwoHorizontal.setVisibility(View.GONE);
                        imageThreeHorizontal.setVisibility(View.GONE);
                        imageFourHorizontal.setVisibility(View.GONE);

                    } else if (discoveryItem.totalPhotos == 2) {

                        Glide.with(context)
                                .load(discoveryItem.photoList.get(0).image)
                                .crossFade()
                                .placeholder(R.drawable.logo_placeholder_card)
                                .into(imageOneHorizontal);

                        Glide.with(context)
                                .load(discoveryItem.photoList.get(1).image)
                                .crossFade()
                                .placeholder(R.drawable.logo_placeholder_card)
                                .into(imageTwoHorizontal);

                        imageThreeHorizontal.setVisibility(View.GONE);
                        imageFourHorizontal.setVisibility(View.GONE);

                    } else if (discoveryItem.totalPhotos == 3) {
                        Glide.with(context)
                                .load(discoveryItem.photoList.get(0).image)
                                .crossFade()
                                .placeholder(R.drawable.logo_placeholder_card)
                                .into(imageOneHorizontal);

                        Glide.with(context)
                                .load(discoveryItem.photoList.get(1).image)
                                .crossFade()
                                .placeholder(R.drawable.logo_placeholder_card)
                                .into(imageTwoHorizontal);

                        Glide.with(context)
                                .load(discoveryItem.photoList.get(2).image)
                                .crossFade()
                                .placeholder(R.drawable.logo_placeholder_card)
                                .into(imageThreeHorizontal);


                        imageFourHorizontal.setVisibility(View.GONE);
                    } else {
                        // Reached for totalPhotos 4 and also for zero or negative values; this
                        // branch always loads entries 0 to 3.
                        Glide.with(context)
                                .load(discoveryItem.photoList.get(0).image)
                                .crossFade()
                                .placeholder(R.drawable.logo_placeholder_card)
                                .into(imageOneHorizontal);

                        Glide.with(context)
                                .load(discoveryItem.photoList.get(1).image)
                                .crossFade()
                                .placeholder(R.drawable.logo_placeholder_card)
                                .into(imageTwoHorizontal);

                        Glide.with(context)
                                .load(discoveryItem.photoList.get(2).image)
                                .crossFade()
                                .placeholder(R.drawable.logo_placeholder_card)
                                .into(imageThreeHorizontal);

                        Glide.with(context)
                                .load(discoveryItem.photoList.get(3).image)
                                .crossFade()
                                .placeholder(R.drawable.logo_placeholder_card)
                                .into(imageFourHorizontal);
                    }
                } else {
                    // More than four photos: one large slot plus three squares, filled from
                    // photoList in order, with the placeholder drawable wherever photoList is too
                    // short.
                    verticalHorizontalPhotoContainer.setVisibility(View.VISIBLE);
                    verticalPhotosContainer.setVisibility(View.GONE);

                /*Sets the first image*/
                    if (discoveryItem.photoList.size() >= 1) {
                        Glide.with(context)
                                .load(discoveryItem.photoList.get(0).image)
                                .crossFade()
                                .placeholder(R.drawable.logo_placeholder_card)
                                .into(singleImageOne);
                    } else {
                        singleImageOne.setImageResource(R.drawable.logo_placeholder_card);
                    }

                                /*Sets the second image*/
                    if (discoveryItem.photoList.size() >= 2) {
                        Glide.with(context)
                                .load(discoveryItem.photoList.get(1).image)
                                .crossFade()
                                .placeholder(R.drawable.logo_placeholder_card)
                                .into(squareImageOne);
                    } else {
                        squareImageOne.setImageResource(R.drawable.logo_placeholder_card);
                    }

                                /*Sets the third image*/
                    if (discoveryItem.photoList.size() >= 3) {
                        Glide.with(context)
                                .load(discoveryItem.photoList.get(2).image)
                                .crossFade()
                                .placeholder(R.drawable.logo_placeholder_card)
                                .into(squareImageTwo);
                    } else {
                        squareImageTwo.setImageResource(R.drawable.logo_placeholder_card);
                    }

                                /*Shows the '+n more photos' if there are more photos than the ones loaded*/
                    int morePhotos = discoveryItem.totalPhotos - discoveryItem.photoList.size();
                    // With totalPhotos 12 and 4 entries loaded, the overlay reads 8; when every
                    // reported photo is loaded it is hidden.
                    if (morePhotos > 0) {
                        photoMoreContainer.setVisibility(View.VISIBLE);
                        photoMoreNumber.setText(morePhotos + "");
                        photoMoreText.setText(context.getString(R.string.more_location_photos));
                    } else {
                        photoMoreContainer.setVisibility(View.GONE);
                    }

                                /*Sets the fourth image*/
                    if (discoveryItem.photoList.size() >= 4) {
                        Glide.with(context)
                                .load(discoveryItem.photoList.get(3).image)
                                .crossFade()
                                .placeholder(R.drawable.logo_placeholder_card)
                                .into(squareImageThree);
                    } else {
                        squareImageThree.setImageResource(R.drawable.logo_placeholder_card);
                    }

                        /*Shows all the location photos*/
                    View.OnClickListener onClick = new View.OnClickListener() {
                        // One listener shared by all five photo targets opens WelcomeActivity with
                        // type 31, photoType "2" and the location-photos title; the id goes under
                        // proID, not the proId key the artist bar uses.
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WelcomeActivity.class);
                            intent.putExtra("type", 31);
                            intent.putExtra("proID", professional.getId());
                            intent.putExtra("photoType", "2");
                            intent.putExtra("title", context.getString(R.string.location_photos));

                            // Posted as a sticky event before the activity starts, so EventBus
                            // retains it and delivers it to a subscriber that registers once the
                            // new screen is up.
                            EventBus.getDefault().postSticky(new PassProfessionalEvent(professional));
                            context.startActivity(intent);
                        }
                    };

                    // Only the more-than-four layout gets this listener; the four-slot images get
                    // none here.
                    singleImageOne.setOnClickListener(onClick);
                    squareImageOne.setOnClickListener(onClick);
                    squareImageTwo.setOnClickListener(onClick);
                    squareImageThree.setOnClickListener(onClick);
                    photoMoreContainer.setOnClickListener(onClick);
                }
            }
        }else{
            // With clearList set, only the more-than-four container is hidden and no photo is
            // loaded.
            verticalHorizontalPhotoContainer.setVisibility(View.GONE);
        }



    }

}
