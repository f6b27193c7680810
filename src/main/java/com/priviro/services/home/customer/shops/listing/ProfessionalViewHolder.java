/*
 * Fills one professional card in a staggered discovery list: three portfolio thumbnails, an
 * avatar, a favourite toggle, a rating, a name, a location line and badges. The constructor looks
 * up every child view once and makes the card span the full grid width. onBind then fills the
 * views from the item's Professional and installs the click listeners. A favourite change updates
 * the model and icon in place and is posted as a FavoriteProfessionalEvent on the default
 * EventBus. Tapping the card opens WelcomeActivity with the professional serialized to JSON.
 */
package com.priviro.services.home.customer.shops.listing;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.FavoriteProfessionalEvent;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Photo;
import com.priviro.services.model.Professional;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.view.FontText;
import com.priviro.services.view.SquareImageView;
import com.priviro.services.view.PriviroDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ProfessionalViewHolder extends BaseViewHolder<DiscoveryItem> {

    private SquareImageView photo1, photo2, photo3;
    private ImageView addProfessional, crownIcon;
    private CircleImageView professionalImage;
    private FontText rating;
    private FontText username;
    private FontText location;
    private LinearLayout ratingBox;
    View topArtist;
    private TextView topArtistText;
    private View relativeLayout;
    /**
     * Public so that SponsoredProfessionalViewHolder can show it again after this constructor
     * hides it.
     */
    public View sponsoredLayout;
    private View priviroAwardBox;

    public ProfessionalViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.item_discovery_artists);
        relativeLayout = itemView.findViewById(R.id.relative_layout);
        photo1 = (SquareImageView) itemView.findViewById(R.id.imgv_discovery_artists_photo1);
        photo2 = (SquareImageView) itemView.findViewById(R.id.imgv_discovery_artists_photo2);
        photo3 = (SquareImageView) itemView.findViewById(R.id.imgv_discovery_artists_photo3);
        professionalImage = (CircleImageView) itemView.findViewById(R.id.imgv_disovery_professional);
        addProfessional = (ImageView) itemView.findViewById(R.id.imgv_discovery_professional_add_icon);
        rating = (FontText) itemView.findViewById(R.id.textv_disovery_professional_rating_value);
        username = (FontText) itemView.findViewById(R.id.textv_discovery_professional_username);
        location = (FontText) itemView.findViewById(R.id.textv_discovery_professional_location);
        ratingBox = (LinearLayout) itemView.findViewById(R.id.ll_discovery_professional_rating);
        topArtist = itemView.findViewById(R.id.top_artist_box);
        topArtistText = (TextView) itemView.findViewById(R.id.top_artist_text);
        crownIcon = (ImageView) itemView.findViewById(R.id.crown_icon);
        priviroAwardBox = itemView.findViewById(R.id.priviro_award_box);

        // Hidden here so plain professional cards carry no sponsored label.
        sponsoredLayout = itemView.findViewById(R.id.sponsored_layout);
        sponsoredLayout.setVisibility(View.GONE);

        // Wrapping the current layout params keeps their size settings while making the card span
        // every column of the staggered grid.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);

    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }

    @Override
    public void onBind(final DiscoveryItem item) {

        // Top padding comes from the item and is set on every bind, so a recycled card never keeps
        // an earlier value.
        relativeLayout.setPadding(0, item.padding, 0, 0);

        final Professional professional = item.professional;

        // The icon shows the follow state at bind time; the click handler below flips the state
        // and the icon together.
        if (professional.isFollowed()) {
            addProfessional.setImageResource(R.drawable.ic_favorite_red);
        } else {
            addProfessional.setImageResource(R.drawable.ic_favorite_unfilled);
        }

        addProfessional.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing happens unless the access check reports true. Because context is cast to
                // Activity, the card must be created with an activity context.
                AppSettings.hasAccess((Activity) context, new HasAccessCallback() {
                    @Override
                    public void done(boolean hasAccess) {
                        if (hasAccess) {
                            // Unfollowing asks for confirmation and names the professional;
                            // following is applied at once.
                            if (professional.isFollowed()) {
                                PriviroDialog.create(context)
                                        .setTitle(context.getString(R.string.unlike_artist))
                                        .setMessage(context.getString(R.string.confirm_message_artist) + " " + professional.username + "?")
                                        .setPositiveButton(null, new PriviroDialog.OnClick() {
                                    @Override
                                    public void onClick(PriviroDialog dialog, View v1) {
                                        // The icon and the event read the state after the flip.
                                        // For example, a followed professional becomes unfollowed,
                                        // the icon turns to the unfilled heart, and the event
                                        // carries false.
                                        professional.setIsFollowed(!professional.isFollowed());
                                        if (professional.isFollowed()) {
                                            addProfessional.setImageResource(R.drawable.ic_favorite_red);
                                        } else {
                                            addProfessional.setImageResource(R.drawable.ic_favorite_unfilled);
                                        }
                                        dialog.dismiss();
                                        EventBus.getDefault().post(new FavoriteProfessionalEvent(professional.isFollowed(), item));
                                    }
                                }).setNegativeButton(null, new PriviroDialog.OnClick() {
                                    @Override
                                    public void onClick(PriviroDialog dialog, View v) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            } else {
                                // The same toggle without a dialog: a professional who was not
                                // followed becomes followed, gets the red icon, and the event
                                // carries true with the item.
                                professional.setIsFollowed(!professional.isFollowed());
                                if (professional.isFollowed()) {
                                    addProfessional.setImageResource(R.drawable.ic_favorite_red);
                                } else {
                                    addProfessional.setImageResource(R.drawable.ic_favorite_unfilled);
                                }
                                EventBus.getDefault().post(new FavoriteProfessionalEvent(professional.isFollowed(), item));
                            }
                        }
                    }
                });
            }
        });

        // The item's optional click handler runs first, and the profile screen opens whether or
        // not a handler is set.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isEmpty(item.clickHandler)) {
                    item.clickHandler.onClick(professional);
                }
                // If serialization or the start fails, the exception is printed and no screen
                // opens.
                try {
                    Intent i = new Intent(context, WelcomeActivity.class);
                    // proId and json identify the professional and carry it in full to
                    // WelcomeActivity, alongside the type code.
                    i.putExtra("type", 57);
                    i.putExtra("proId", professional.getId());
                    String writeValueAsString = Utility.getObjectMapper().writeValueAsString(professional);

                    i.putExtra("json", writeValueAsString);
                    context.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Each thumbnail slot uses the photo at the same index and prefers its thumbor URL over
        // the full image. A slot with no photo loads plain white, so a recycled card never shows
        // another professional's photos. For example, with two photos, slots one and two load
        // images and slot three turns white.
        if (professional.getPhotos() != null) {

            String image;
            if (professional.getPhotos().size() > 0) {
                Photo photo = (Photo) professional.getPhotos().get(0);
                if (!Utility.isEmpty(photo.thumborImageThumb)) {
                    image = photo.thumborImageThumb;
                } else image = photo.image;
                Timber.d("Thumbor Image 1: " +image);

                // The grey square shows while the image loads, then the image cross-fades in.
                Glide.with(context).load(image).placeholder(R.drawable.square_grey).crossFade().into(photo1);
            } else {
                Glide.with(context).load(R.color.white).into(photo1);
            }

            if (professional.getPhotos().size() > 1) {
                Photo photo2Obj = (Photo) professional.getPhotos().get(1);
                if (!Utility.isEmpty(photo2Obj.thumborImageThumb)) {
                    image = photo2Obj.thumborImageThumb;
                } else {
                    image = photo2Obj.image;
                }
                Timber.d("Thumbor Image 2: " + image);

                Glide.with(context).load(image).placeholder(R.drawable.square_grey).crossFade().into(photo2);
            } else {
                Glide.with(context).load(R.color.white).into(photo2);
            }

            if (professional.getPhotos().size() > 2) {
                Photo photo3Obj = (Photo) professional.getPhotos().get(2);
                if (!Utility.isEmpty(photo3Obj.thumborImageThumb)) {
                    image = photo3Obj.thumborImageThumb;
                } else {
                    image = photo3Obj.image;
                }
                Timber.d("Thumbor Image 3: " + image);

                Glide.with(context).load(image).placeholder(R.drawable.square_grey).crossFade().into(photo3);
            } else {
                Glide.with(context).load(R.color.white).into(photo3);
            }

        } else {
            Glide.with(context).load(R.color.white).into(photo1);
            Glide.with(context).load(R.color.white).into(photo2);
            Glide.with(context).load(R.color.white).into(photo3);
        }


        // The avatar falls back from the user image to the account image, then to the bundled
        // placeholder.
        if (!Utility.isEmpty(professional.getUserImg())) {
            Glide.with(context).load(professional.getUserImg()).crossFade().into(professionalImage);
        } else if (!Utility.isEmpty(professional.getAccount()) && !Utility.isEmpty(professional.getAccount().getImage())) {
            Glide.with(context).load(professional.getAccount().getImage()).crossFade().into(professionalImage);
        } else {
            professionalImage.setImageResource(R.drawable.ic_nav_profile_placeholder);
        }

        // The stats value is divided by 20 and the rating box hides below 1. For example, 15 gives
        // 0.75 and hides it, while 20 or more shows calculateRating's result to one decimal place.
        if ((professional.ratingOverallStats / 20.0) < 1.0) {
            ratingBox.setVisibility(View.GONE);
        } else {
            ratingBox.setVisibility(View.VISIBLE);
            rating.setText(String.format(Locale.getDefault(), "%.1f", Utility.calculateRating(professional.ratingOverallStats)));
        }

        if (!Utility.isEmpty(professional.username)) {
            username.setText(professional.username);
        }

        // Only the text before the first comma is kept, and it is written back to the model. For
        // example, "Downtown, City" becomes "Downtown". An empty value becomes a dash.
        if (!Utility.isEmpty(professional.neighbourhood)) {
            final String[] split = professional.neighbourhood.split(",");
            professional.neighbourhood = split[0].trim();
        } else {
            professional.neighbourhood = " - ";
        }

        // When a distance is present it is appended after a dash, for example "Downtown - 2 km".
        String distance = professional.distance_display != null ? " - " + professional.distance_display : "";
        String distDesc = professional.neighbourhood + distance;

        if (Utility.isEmpty(distDesc)) {
            distDesc = professional.countryObj.name;
        }


        // For house-call professionals, a bullet, the housecall label and the bracketed surcharge
        // are appended to the location line.
        if (professional.houseCall) {

            String housecall;
            String housecallPrice;
            // Whole-number surcharges are shown without their decimal part
            if (professional.housecall_surcharge % 1 == 0) {
                // Cutting at the first dot turns a display such as 15.00 into 15, giving (+15). A
                // fractional surcharge such as 12.50 keeps its display text.
                String[] split = professional.housecall_surcharge_display.split("\\.");
                housecallPrice = split[0];
            } else {
                housecallPrice = professional.housecall_surcharge_display;
            }
            housecallPrice = "(+" + housecallPrice +")";
            housecall = " • " + (context.getString(R.string.housecall)) + " ";

            distDesc += housecall + housecallPrice;
        }
        location.setText(distDesc);

        // Both badges are hidden first, so a recycled card shows only the badges that apply to
        // this professional.
        topArtist.setVisibility(View.GONE);
        priviroAwardBox.setVisibility(View.GONE);
        if (professional.priviroAwardWinner) {
            priviroAwardBox.setVisibility(View.VISIBLE);
        }
        // The top-artist flag alone shows the badge, unless the current category has an id; then
        // the badge shows only if that id appears in topCategory. The label reads top shop for
        // shop items and top artist otherwise.
        if (!Utility.isEmpty(professional.isTopArtist)) {
            if (!Utility.isEmpty(professional.currentCategory)) {
                if (!Utility.isEmpty(professional.currentCategory.id)) {
                    for (String check : professional.topCategory) {
                        if (check.equals(professional.currentCategory.id)) {
                            topArtist.setVisibility(View.VISIBLE);
                            topArtistText.setText(item.shop ? context.getString(R.string.top_shop) : context.getString(R.string.top_artist));
                        }
                    }
                } else {
                    topArtist.setVisibility(View.VISIBLE);
                    topArtistText.setText(item.shop ? context.getString(R.string.top_shop) : context.getString(R.string.top_artist));
                }
            } else {
                topArtist.setVisibility(View.VISIBLE);
                topArtistText.setText(item.shop ? context.getString(R.string.top_shop) : context.getString(R.string.top_artist));
            }
        }

    }
}
