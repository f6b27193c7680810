/*
 * Shows a list of discovery photos, each with its professional's avatar, name and location, the
 * photo, a like toggle, a description with coloured hashtags that can be expanded, and a like
 * count. RecyclerView calls onCreateViewHolder to inflate a row, whose views ButterKnife binds,
 * and then onBindViewHolder to fill it from mItems and attach listeners that capture the bound
 * position. Taps do not change likes or start chats here; they post FavoriteDiscoveryWorksEvent or
 * MessageProfessionalEvent on the default EventBus. updateBookmarkStatus and removeBookmarkItem
 * change mItems and notify the RecyclerView so rows rebind.
 */
package com.priviro.services.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.FavoriteDiscoveryWorksEvent;
import com.priviro.services.event.MessageProfessionalEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryPhoto;
import com.priviro.services.model.Professional;
import com.priviro.services.util.AnimationHelper;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.FontText;
import com.priviro.services.view.IconPopupMenu;
import com.priviro.services.view.SquareImageView;
import com.priviro.services.view.PriviroDialog;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DiscoveryWorksExpandedListAdapter extends RecyclerView.Adapter<DiscoveryWorksExpandedListAdapter.ViewHolder> {

    /**
     * Descriptions longer than this many characters are shown shortened with a "more" button.
     */
    private static final int MAX_LENGTH_DESC = 100;
    List<DiscoveryPhoto> mItems;
    private GestureDetector gestureDetector;
    /**
     * Liked state per adapter position, refreshed from the model on every bind; get returns false
     * for a position never bound.
     */
    private SparseBooleanArray isLiked;
    /**
     * Position of the row last touched or tapped. Several rows share the gesture detector, so this
     * tells onDoubleTap and the like handlers which item is meant.
     */
    private int selectedPosition;
    /**
     * Optional overlay shown while the chat popup is open and hidden on dismiss; left alone when
     * null.
     */
    public View dimmer;
    Context context;

    private final RequestManager requestManager;


    public DiscoveryWorksExpandedListAdapter(List<DiscoveryPhoto> items, Context context, RequestManager requestManager) {
        mItems = items;
        // One detector for all rows; each row's touch listener feeds it events after setting
        // selectedPosition.
        gestureDetector = new GestureDetector(context, new GestureListener());
        isLiked = new SparseBooleanArray();
        this.context = context;
        this.requestManager = requestManager;
    }

    @Override
    public DiscoveryWorksExpandedListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_works_expanded_list, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(DiscoveryWorksExpandedListAdapter.ViewHolder holder, final int position) {
        final DiscoveryPhoto discoveryPhoto = mItems.get(position);
        final Professional professional = discoveryPhoto.getProfessional();
        final Context mContext = holder.itemView.getContext();

        // Avatar falls back in order: the professional's own image, then the account image, then a
        // bundled placeholder when neither is set or there is no professional.
        if (professional != null && !Utility.isEmpty(professional.getUserImg())) {
            requestManager.load(professional.getUserImg())
                    .centerCrop()
                    .crossFade()
                    .into(holder.profileImage);
        } else if (professional != null && !Utility.isEmpty(professional.getAccount()) && !Utility.isEmpty(professional.getAccount().getImage())) {
            requestManager.load(professional.getAccount().getImage())
                    .centerCrop()
                    .crossFade()
                    .into(holder.profileImage);
        } else {
            holder.profileImage.setImageResource(R.drawable.ic_nav_profile_placeholder);
        }

        final Context context = holder.itemImage.getContext();

        // Opens the professional's profile screen after sending a tracking event; the professional
        // is passed both by id and as JSON. Any failure is printed and the tap does nothing.
        holder.professionalDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    HashMap<String, String> eventTrackingParams = new VaniHashMap<>();
                    eventTrackingParams.put("professional_id", professional.getId());
                    eventTrackingParams.put("view_name", "Photo Listing");
                    eventTrackingParams.put("section", "Regular");
                    Utility.sendEventTracking(DiscoveryWorksExpandedListAdapter.this.context, "Screen - Professional Viewed", eventTrackingParams);

                    Intent i = new Intent(mContext, WelcomeActivity.class);
                    i.putExtra("type", 57);
                    i.putExtra("proId", professional.getId());
                    String json = Utility.getObjectMapper().writeValueAsString(professional);
                    i.putExtra("json", json);
                    mContext.startActivity(i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Cleared rather than left alone when there is no professional, so a recycled row does not
        // show the previous user's name.
        holder.username.setText(professional == null ? "" : professional.username);

        if (professional != null) {
            if (professional.neighbourhood != null) {
                // Shows only the part before the first comma, so a neighbourhood of "Soho, London"
                // displays "Soho".
                holder.proLocation.setText(professional.neighbourhood.split(",")[0] != null ? professional.neighbourhood.split(",")[0] : professional.countryObj.name);
            } else {
                if (professional.countryObj != null) {
                    holder.proLocation.setText(professional.countryObj.name);
                } else {
                    holder.proLocation.setText("");
                }
            }
        }

        // Same profile navigation as tapping the professional block, so the name is a second way
        // to reach it.
        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    HashMap<String, String> eventTrackingParams = new VaniHashMap<>();
                    eventTrackingParams.put("professional_id", professional.getId());
                    eventTrackingParams.put("view_name", "Photo Listing");
                    eventTrackingParams.put("section", "Regular");
                    Utility.sendEventTracking(DiscoveryWorksExpandedListAdapter.this.context, "Screen - Professional Viewed", eventTrackingParams);

                    Intent i = new Intent(mContext, WelcomeActivity.class);
                    i.putExtra("type", 57);
                    i.putExtra("proId", professional.getId());
                    String json = Utility.getObjectMapper().writeValueAsString(professional);
                    i.putExtra("json", json);
                    mContext.startActivity(i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        //To not show message icon to own DP
        if (professional != null && professional.getId().equals(AppSettings.getCurrentProUserId())) {
            holder.message.setVisibility(View.GONE);
        } else {
            // The message icon is shown for any other professional, and also when the photo has no
            // professional. Visibility is set on every bind because rows are recycled.
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setColorFilter(ContextCompat.getColor(DiscoveryWorksExpandedListAdapter.this.context, R.color.grey_500));
            holder.message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dimmer != null) {
                        dimmer.setVisibility(View.VISIBLE);
                    }
                    // The popup is anchored to dropdownAnchor, not to the icon itself.
                    IconPopupMenu popup = new IconPopupMenu(DiscoveryWorksExpandedListAdapter.this.context, holder.dropdownAnchor);
                    popup.getMenuInflater().inflate(R.menu.menu_chat_dropdown, popup.getMenu());
                    popup.setOnMenuItemClickListener(new IconPopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Returns false for any menu item other than the two chat options, so
                            // unknown items are not consumed.
                            boolean handled = true;
                            int i = item.getItemId();
                            if (i == R.id.include_photo) {
                                // The "include photo" option sends the photo with the event; "just
                                // chat" below sends only the professional.
                                EventBus.getDefault().post(new MessageProfessionalEvent(professional, discoveryPhoto));
                            } else if (i == R.id.just_chat) {
                                EventBus.getDefault().post(new MessageProfessionalEvent(professional));
                            } else {
                                handled = false;
                            }
                            return handled;
                        }
                    });
                    popup.setOnDismissListener(new IconPopupMenu.OnDismissListener() {
                        @Override
                        public void onDismiss(IconPopupMenu menu) {
                            if (dimmer != null) {
                                dimmer.setVisibility(View.GONE);
                            }
                        }
                    });
                    popup.show();
                }
            });
        }

        final Drawable placeHolder = ContextCompat.getDrawable(context, R.drawable.bg_discovery_works_item);
        String url;
        // Prefers the resized image URL and uses the raw image URL only when that is empty.
        if (Utility.isEmpty(discoveryPhoto.getThumborImageNormalUrl())) {
            url = discoveryPhoto.getImageUrl();
        } else {
            url = discoveryPhoto.getThumborImageNormalUrl();
        }
        requestManager.load(url)
                .centerCrop()
                .crossFade()
                .placeholder(placeHolder)
                .into(holder.itemImage);

        // Written before the icon is chosen, so the icon and the later click handlers read the
        // same state.
        isLiked.put(position, discoveryPhoto.isLiked());

        if (isLiked.get(position)) {
            holder.favorite.setImageResource(R.drawable.ic_favorite_red);
        } else {
            holder.favorite.setImageResource(R.drawable.ic_favorite_unfilled);
        }

        // Returns the detector's result; because onDown returns true, the first touch is consumed
        // and the following events reach the detector so it can recognise a double tap.
        holder.itemImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectedPosition = position;
                return gestureDetector.onTouchEvent(event);
            }
        });

        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.animateBounce(context, v);
                // Set before the check below so the dialog and event use this row's position.
                selectedPosition = position;

                // Removing a like asks for confirmation first, while adding one posts at once.
                // Either way the event carries the current state, true or false, plus the
                // position, and the receiver acts on it.
                if (isLiked.get(selectedPosition)) {
                    PriviroDialog.create(context)
                            .setTitle(context.getString(R.string.unlike_work))
                            .setMessage(context.getString(R.string.confirm_message_works))
                            .setPositiveButton(null, new PriviroDialog.OnClick() {

                                @Override
                                public void onClick(PriviroDialog dialog, View v) {
                                    dialog.dismiss();
                                    // Reads selectedPosition when the user confirms, not when the
                                    // dialog opened.
                                    EventBus.getDefault().post(new FavoriteDiscoveryWorksEvent(isLiked.get(selectedPosition), selectedPosition));
                                }

                            })
                            .setNegativeButton(null, new PriviroDialog.OnClick() {
                                @Override
                                public void onClick(PriviroDialog dialog, View v) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    EventBus.getDefault().post(new FavoriteDiscoveryWorksEvent(isLiked.get(selectedPosition), selectedPosition));
                }
            }
        });

        String desc = discoveryPhoto.getDescription();

        Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_read_more);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        if (!Utility.isEmpty(desc)) {
            // Splits on runs of whitespace, so "a  b\nc" gives the three words a, b and c.
            String[] splitted = desc.split("\\s+");
            SpannableStringBuilder builder = new SpannableStringBuilder();

            for (String word : splitted) {

                // Any word containing "#" anywhere, not only at its start, is coloured grey in
                // full.
                if (word.contains("#")) {
                    SpannableString hashTagString = new SpannableString(word);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.grey_500));
                    hashTagString.setSpan(foregroundColorSpan, 0, hashTagString.length(), 0);
                    builder.append(hashTagString);
                } else {
                    builder.append(word);
                }
                // A space follows every word, including the last, so the built text always ends
                // with a space.
                builder.append(" ");
            }

            holder.description.setVisibility(View.VISIBLE);

            String description = builder.toString();
            // Collapsed text is a plain string made from the builder, so the shortened view has no
            // grey hashtags; only the expanded view keeps the spans.
            if (!Utility.isEmpty(description) && description.length() > MAX_LENGTH_DESC) {
                // Keeps the first MAX_LENGTH_DESC + 1 characters: a 150-character description
                // becomes 101 characters followed by "...", 104 in all.
                description = description.substring(0, MAX_LENGTH_DESC + 1) + "...";
                // Short descriptions start as expanded with the button hidden; long ones start
                // collapsed with the button shown.
                holder.isExpanded = false;
                holder.more.setVisibility(View.VISIBLE);
            } else {
                holder.isExpanded = true;
                holder.more.setVisibility(View.GONE);
            }


            holder.description.setText(description);

            // Copied to a final local so the click listener can capture the shortened text.
            final String finalDescription = description;
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles between the shortened string and the full spanned builder: the first
                    // tap on a collapsed row shows the full text, the next tap shortens it again.
                    if (holder.isExpanded) {
                        holder.description.setText(finalDescription);
                    } else {
                        holder.description.setText(builder, TextView.BufferType.SPANNABLE);
                    }
                    holder.isExpanded = !holder.isExpanded;
                }
            });

        } else {
            holder.description.setVisibility(View.GONE);
        }

        // Hidden for zero likes. Exactly one like uses the singular string, e.g. "1 " plus the
        // singular word, and any higher count, e.g. 5, uses the plural one.
        if (discoveryPhoto.getLikeCount() > 0) {
            holder.likes.setVisibility(View.VISIBLE);
            String notesString = discoveryPhoto.getLikeCount() + " ";
            if (discoveryPhoto.getLikeCount() < 2) {
                notesString = notesString + holder.itemView.getContext().getString(R.string.discovery_works_notes_singular);
            } else {
                notesString = notesString + holder.itemView.getContext().getString(R.string.discovery_works_notes);
            }
            holder.likes.setText(notesString);
        } else {
            holder.likes.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the new state on the model and rebinds the row; the bind then refreshes isLiked and
     * the icon from the model.
     */
    public void updateBookmarkStatus(boolean isLiked, int position) {
        DiscoveryPhoto discoveryPhoto = mItems.get(position);
        discoveryPhoto.setIsLiked(isLiked);
        notifyItemChanged(position);
    }

    /**
     * After removal every later row shifts up one position. The range change rebinds those rows so
     * their listeners capture the new positions instead of the old ones.
     */
    public void removeBookmarkItem(int positionSelected) {
        mItems.remove(positionSelected);
        notifyItemRemoved(positionSelected);
        notifyItemRangeChanged(positionSelected, mItems.size());
    }


    @Override
    public int getItemCount() {
        // A list that Utility.isEmpty reports as empty counts as zero rows.
        return Utility.isEmpty(mItems) ? 0 : mItems.size();
    }


    /**
     * Handles double taps on a photo image; selectedPosition is set by the touch listener before
     * each event arrives here.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on the first touch is what lets the detector see the rest of the
            // gesture.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap only adds a like; on an item that is already liked it does nothing.
            if (!isLiked.get(selectedPosition)) {
                EventBus.getDefault().post(new FavoriteDiscoveryWorksEvent(isLiked.get(selectedPosition), selectedPosition));
            }
            return true;
        }
    }


    /**
     * Row views bound by ButterKnife from the item layout, plus the description's expand state.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imgv_discovery_works_image)
        ImageView profileImage;
        @BindView(R.id.textv_discovery_works_username)
        FontText username;
        @BindView(R.id.imgv_discovery_works_item)
        SquareImageView itemImage;
        @BindView(R.id.imgv_discovery_works_item_favorite)
        ImageView favorite;
        @BindView(R.id.textv_discovery_works_item_description)
        FontText description;
        @BindView(R.id.btn_discovery_works_item_description_more)
        ImageButton more;
        @BindView(R.id.textv_discovery_works_item_notes)
        FontText likes;
        @BindView(R.id.imgv_discovery_works_item_message)
        ImageView message;
        @BindView(R.id.rl_discovery_works_artist)
        RelativeLayout professionalDetails;
        @BindView(R.id.dropdownAnchor)
        View dropdownAnchor;
        @BindView(R.id.textv_discovery_works_pro_location)
        TextView proLocation;


        /**
         * True when the full description is showing or the text is short enough to need no toggle;
         * set on every bind.
         */
        boolean isExpanded;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
