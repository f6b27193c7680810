/*
 * Shows a booking's location as a full-width map card in a staggered grid. onBind reads the item's
 * UserInfo. When it and its bgUrl are non-empty, the background image, scrim, arrow and map are
 * shown, the image is requested once the map has a size, and a tap on the map opens the user's
 * maps URL. Otherwise the map is hidden. Item clicks and long clicks are ignored.
 */
package com.priviro.services.home.bookingdetail;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.UserInfo;
import com.priviro.services.util.Utility;

import timber.log.Timber;

public class BookingLocationMapViewHolder extends BaseViewHolder<DiscoveryItem> {

  @BindView(R.id.imgv_pro_info_bg) ImageView bgImage;
  @BindView(R.id.imgv_pro_info_bg_scrim) ImageView bgScrim;
  @BindView(R.id.imgv_pro_info_right) ImageView rightArrow;
  @BindView(R.id.fl_pro_profile_info_map) FrameLayout map;
  @BindView(R.id.textv_pro_info_desc) TextView address;

  public BookingLocationMapViewHolder(ViewGroup parent) {
    super(parent, R.layout.item_booking_location_map);
    ButterKnife.bind(this, itemView);
    // Copying the inflated view's params into StaggeredGridLayoutManager params and setting full
    // span makes this row stretch across every column of the grid instead of taking one.
    StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
    layoutParams.setFullSpan(true);
    view.setLayoutParams(layoutParams);
  }

  @Override public void onBind(DiscoveryItem item) {
    final UserInfo userInfo = item.userInfo;
    if (!Utility.isEmpty(userInfo)) {
      if (!Utility.isEmpty(userInfo.bgUrl)) {
        Timber.d("bgurl is not empty: " + userInfo.bgUrl);
        bgImage.setVisibility(View.VISIBLE);
        bgScrim.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);

        map.setVisibility(View.VISIBLE);

        // The load is deferred with post so the width and height read inside it come from the map
        // after it is laid out; read directly in onBind they can still be 0.
        map.post(
            new Runnable() {
              @Override public void run() {
                int bgImageWidth = map.getWidth();
                int bgImageHeight = map.getHeight();

                // bgUrl is used as a format template: its first two placeholders receive the map's
                // pixel width and height, so the image is requested at the card's own size.
                String backgroundUrl = String.format(userInfo.bgUrl, bgImageWidth, bgImageHeight);
                Timber.d("url: " + backgroundUrl);

                // Any exception from starting the load is printed and swallowed, so the card stays
                // without its image rather than failing the bind.
                try {
                  Glide.with(context)
                      .load(backgroundUrl)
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
          @Override public void onClick(View v) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(userInfo.googleMapsUrl));
            // The intent is pinned to the Google Maps package and checked with resolveActivity, so
            // a tap does nothing when that app is absent instead of throwing
            // ActivityNotFoundException.
            intent.setPackage("com.google.android.apps.maps");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
              context.startActivity(intent);
            }
          }
        });
      } else {
        // Only the map container is hidden on this path; the image, scrim and arrow keep whatever
        // visibility they already had.
        map.setVisibility(View.GONE);
      }
    } else {
      Timber.d("bgurl is empty: ");
      map.setVisibility(View.GONE);
    }
  }

  @Override public void onItemClick(DiscoveryItem item) {

  }

  @Override public void onItemLongClick(DiscoveryItem item) {

  }
}
