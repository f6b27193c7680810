/*
 * Renders a professional's profile as a list of info cards, one per UserInfo, in a RecyclerView.
 * onCreateViewHolder caches each card's views, and onBindViewHolder first hides every optional
 * part, then reveals parts by matching the item's title against string resources. For the location
 * card it shows a copyable subtitle, a map image sized to its frame, and a house-call price. Other
 * descriptions are truncated with an expand toggle unless the card is FAQ or service. Badges are
 * fetched on background threads into the shared bitmaps map, then drawn as circles, and map and
 * badge taps are posted on the EventBus.
 */
package com.priviro.services.home.customer.shops.detail.info;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;
import com.priviro.services.R;
import com.priviro.services.event.DisplayBadgeEvent;
import com.priviro.services.event.ProfileInfoMapClickedEvent;
import com.priviro.services.model.Badge;
import com.priviro.services.model.UserInfo;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.FontText;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ProfessionalInfoAdapter extends RecyclerView.Adapter<ProfessionalInfoAdapter.ViewHolder> {

    /**
     * Cut-off for long descriptions; text longer than this is shortened in onBindViewHolder.
     */
    private static final int MAX_LENGTH_DESC = 150;

    /**
     * The caller's list is held directly, so replaceItem and insertItem change that same list.
     */
    List<UserInfo> mItems;
    Context mContext;
    /**
     * Glide manager used for the map background, the background badge fetch and the circular badge
     * drawing.
     */
    private final RequestManager requestManager;

    public ProfessionalInfoAdapter(Context pContext, List<UserInfo> pItems, RequestManager requestManager) {
        mItems = pItems;
        mContext = pContext;
        this.requestManager = requestManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row its layout params and
        // leaves attaching to the RecyclerView.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemRoot = inflater.inflate(R.layout.item_professional_profile_info, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemRoot);
        viewHolder.title = (FontText) itemRoot.findViewById(R.id.textv_pro_info_title);
        viewHolder.subTitle = (FontText) itemRoot.findViewById(R.id.textv_pro_info_sub);
        viewHolder.logo = (ImageView) itemRoot.findViewById(R.id.imgv_pro_info);
        viewHolder.desc = (FontText) itemRoot.findViewById(R.id.textv_pro_info_desc);
        viewHolder.moreDesc = (ImageButton) itemRoot.findViewById(R.id.btn_pro_info_desc_more);
        viewHolder.map = (FrameLayout) itemRoot.findViewById(R.id.fl_pro_profile_info_map);
        viewHolder.bgImage = (ImageView) itemRoot.findViewById(R.id.imgv_pro_info_bg);
        viewHolder.bgScrim = (ImageView) itemRoot.findViewById(R.id.imgv_pro_info_bg_scrim);
        viewHolder.rightArrow = (ImageView) itemRoot.findViewById(R.id.imgv_pro_info_right);
        viewHolder.infoItem = (CardView) itemRoot.findViewById(R.id.cv_pro_info);
        viewHolder.badgeGrid = (GridLayout) itemRoot.findViewById(R.id.gl_pro_info_badges);
        viewHolder.housecallServiceLayout = (LinearLayout) itemRoot.findViewById(R.id.ll_pro_info_housecall);
        viewHolder.housecallPrice = (FontText) itemRoot.findViewById(R.id.textv_pro_info_housecall_price);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Holders are recycled, so every optional view is reset to its default here before the
        // item decides what to show; otherwise a previous item's state would remain visible.
        final UserInfo userInfo = mItems.get(position);
        final int fontSize16 = mContext.getResources()
                .getDimensionPixelSize(R.dimen.font_16);
        final int fontSize15 = mContext.getResources()
                .getDimensionPixelSize(R.dimen.font_15);
        //logo, title and description have default status
        holder.title.setText(userInfo.title);
        holder.logo.setImageResource(userInfo.logo);
        holder.subTitle.setVisibility(View.GONE);
        holder.bgImage.setVisibility(View.GONE);
        holder.bgScrim.setVisibility(View.GONE);
        holder.rightArrow.setVisibility(View.GONE);
        holder.badgeGrid.setVisibility(View.GONE);
        holder.housecallServiceLayout.setVisibility(View.GONE);
        holder.desc.setVisibility(View.VISIBLE);
        //populating based on the non-shared data
        if (mContext.getString(R.string.pro_profile_info_location_title).equalsIgnoreCase(userInfo.title)) {
            //located at this address
            if (!Utility.isEmpty(userInfo.subTitle)) {
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.subTitle.setText(userInfo.subTitle);
                // The tap copies the description, not the subtitle, and does so only when the
                // subtitle equals the location subtitle resource.
                holder.subTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mContext.getString(R.string.pro_profile_info_location_subtitle).equals(userInfo.subTitle)) {
                            ClipboardManager clipboard = (ClipboardManager) mContext
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData
                                    .newPlainText("professional info", userInfo.desc);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(mContext, "Saved to clipboard", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            if (!Utility.isEmpty(userInfo.bgUrl)) {
                Timber.d("bgurl is not empty: " + userInfo.bgUrl);
                holder.bgImage.setVisibility(View.VISIBLE);
                holder.bgScrim.setVisibility(View.VISIBLE);
                holder.rightArrow.setVisibility(View.VISIBLE);
                holder.map.setVisibility(View.VISIBLE);
                // Posting defers the work until after layout, when the map frame has a real size;
                // bgUrl is used as a format template, so a frame of 1080 by 400 px fills its two
                // integer placeholders with 1080 and 400.
                holder.map.post(new Runnable() {
                    @Override
                    public void run() {
                        int bgWidth = holder.map.getWidth();
                        int bgHeight = holder.map.getHeight();
                        String url = String.format(userInfo.bgUrl, bgWidth, bgHeight);
                        Timber.d("url: " + url);
                        requestManager.load(url).crossFade()
                                .centerCrop().into(holder.bgImage);
                    }
                });
                // The tap only posts the maps URL; whatever subscribes to
                // ProfileInfoMapClickedEvent handles it.
                holder.map.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new ProfileInfoMapClickedEvent(userInfo.googleMapsUrl));
                    }
                });
                holder.desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize16);
            } else {
                Timber.d("bgurl is empty: ");
                holder.map.setVisibility(View.GONE);
            }
            //populating if there is housecallPrice
            if (userInfo.hasHouseCall) {
                holder.housecallServiceLayout.setVisibility(View.VISIBLE);
                // The price is shown with a plus prefix, so a houseCallPrice of 25 becomes "+ 25".
                String houseCallPriceText = "+ " + userInfo.houseCallPrice;
                holder.housecallPrice.setText(houseCallPriceText);
            }

        } else {
            // Clearing the listener keeps a recycled holder from still opening the map from a
            // previous location card.
            holder.map.setOnClickListener(null);
            holder.map.setVisibility(View.GONE);
            holder.desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize15);
        }

        //description can be long and might require truncation
        if (!Utility.isEmpty(userInfo.desc)) {
            holder.desc.setText(userInfo.desc);
            holder.moreDesc.setVisibility(View.GONE);
        } else {
            // Setting empty text clears a description left over from a recycled row.
            holder.desc.setText("");
            holder.moreDesc.setVisibility(View.GONE);
        }
        // Every card except FAQ and service goes through truncation.
        if (requireTruncation(userInfo.title)) {
            String desc = userInfo.desc;
            final String finalDesc;
            // Short or empty text counts as already expanded and needs no toggle button.
            if (Utility.isEmpty(desc) || desc.length() <= MAX_LENGTH_DESC) {
                holder.isExpanded = true;
                holder.moreDesc.setVisibility(View.GONE);
            } else {
                // The substring keeps MAX_LENGTH_DESC + 1 characters, so a 200-character
                // description shows its first 151 characters followed by "...", 154 in all.
                desc = userInfo.desc.substring(0, MAX_LENGTH_DESC + 1) + "...";
                holder.isExpanded = false;
                holder.moreDesc.setVisibility(View.VISIBLE);
            }
            finalDesc = desc;
            holder.desc.setText(desc);
            // The toggle swaps between the shortened and the full text and flips isExpanded; since
            // long text starts with isExpanded false, the first tap shows the full description.
            holder.moreDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.isExpanded) {
                        holder.desc.setText(finalDesc);
                    } else {
                        holder.desc.setText(userInfo.desc);
                    }
                    holder.isExpanded = !holder.isExpanded;
                }
            });
        }

        //populating the badge images
        holder.badgeGrid.setColumnCount(4);
        // Cards with badges show the grid instead of the description, and old badge views are
        // removed first so a recycled grid does not keep an earlier item's badges.
        if (!Utility.isEmpty(userInfo.badges)) {
            holder.badgeGrid.setVisibility(View.VISIBLE);
            holder.badgeGrid.removeAllViews();
            holder.desc.setVisibility(View.GONE);
            for (final Badge badge : userInfo.badges) {
                
                final ImageView badgeImage = new ImageView(mContext);

                // Each badge gets a square of the image_size_80 dimension with spacing_v2 padding
                // on all sides.
                int size = (int) mContext.getResources().getDimension(R.dimen.image_size_80);
                LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams(size, size);
                int spacing = (int) mContext.getResources().getDimension(R.dimen.spacing_v2);
                badgeImage.setLayoutParams(imgLayout);
                badgeImage.setPadding(spacing, spacing, spacing, spacing);
                final String imageUrl = badge.getBadgeDetail().getImage();
                // The badge colour arrives without a leading hash; a string Color.parseColor
                // cannot read makes it throw and ends this bind.
                final int backgroundColor = Color.parseColor("#" + badge.getBadgeDetail().getBackgroundColor());

                // The worker thread gets a Looper if it has none, then blocks on Glide for the
                // bitmap and stores it under its URL in the shared bitmaps map. Back on the main
                // thread, setBadgeImage runs only if a bitmap was stored. A failed load is just
                // printed, so that badge stays blank.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        if (Looper.myLooper() == null)
                            Looper.prepare();
                        try {
                            bitmaps.put(imageUrl, requestManager.load(imageUrl).asBitmap().into(-1, -1).get());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void ignored) {
                        if (bitmaps.get(imageUrl) != null) {
                            setBadgeImage(badgeImage, imageUrl, backgroundColor);
                        }
                    }
                }.execute();

                // The event carries whatever bitmaps holds for this URL at tap time, so a tap
                // before the background fetch finishes sends no stored bitmap.
                badgeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new DisplayBadgeEvent(badge, bitmaps.get(imageUrl), true));
                    }
                });
                holder.badgeGrid.addView(badgeImage);
                // The grid's vertical padding is set on every pass with the same spacing values.
                holder.badgeGrid.setPadding(0, spacing, 0, spacing);
            }
        }

        //enlarge the touch area of the more desc button
        holder.infoItem.post(new Runnable() {
            @Override
            public void run() {
                Rect delegateArea = new Rect();
                holder.moreDesc.getHitRect(delegateArea);
                delegateArea.right += 100;
                delegateArea.bottom += 100;
                delegateArea.top -= 100;
                delegateArea.left -= 100;
                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, holder.moreDesc);
                if (View.class.isInstance(holder.moreDesc.getParent())) {
                    ((View) holder.moreDesc.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }
    
    /**
     * Returns false only for the FAQ and service titles, compared ignoring case.
     */
    private boolean requireTruncation(String infoTitle) {
        return !mContext.getString(R.string.pro_profile_info_faq_title).equalsIgnoreCase(infoTitle)
                && !mContext.getString(R.string.pro_profile_info_service_title).equalsIgnoreCase(infoTitle);
    }

    /**
     * Views are filled in by onCreateViewHolder rather than in the constructor; isExpanded holds
     * the description toggle state for whichever item is currently bound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        FontText title, desc, subTitle, housecallPrice;
        ImageView logo, bgImage, bgScrim, rightArrow;
        ImageButton moreDesc;
        FrameLayout map;
        GridLayout badgeGrid;
        boolean isExpanded;
        LinearLayout housecallServiceLayout;
        CardView infoItem;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * The placeholder is an oval in the badge's background colour, sized to the view's current
     * width and height. The real image is then centre-cropped and made round by CircleTransform.
     */
    private void setBadgeImage(ImageView badgeImage, String imageUrl, int backgroundColor) {
        Drawable placeholder = new ShapeDrawable(new OvalShape());
        ((ShapeDrawable) placeholder).setIntrinsicHeight(badgeImage.getHeight());
        ((ShapeDrawable) placeholder).setIntrinsicWidth(badgeImage.getWidth());
        ((ShapeDrawable) placeholder)
                .getPaint().setColor(backgroundColor);

        requestManager.load(imageUrl)
                .placeholder(placeholder).centerCrop()
                .transform(new CircleTransform(mContext))
                .into(badgeImage);
    }

    @Override
    public int getItemCount() {
        // An empty or missing list yields zero rows.
        return Utility.isEmpty(mItems) ? 0 : mItems.size();
    }

    /**
     * The index must already exist in the list, since List.set throws otherwise; only that row is
     * rebound.
     */
    public void replaceItem(UserInfo newItem, int index) {
        mItems.set(index, newItem);
        notifyItemChanged(index);
    }

    /**
     * Valid indexes run from 0 to the current size, where size appends; the RecyclerView is told
     * of exactly one new row.
     */
    public void insertItem(UserInfo newItem, int index) {
        mItems.add(index, newItem);
        notifyItemInserted(index);
    }

    /**
     * One map serves every row, keyed by badge image URL, so rows sharing a URL share an entry. It
     * is written from AsyncTask worker threads and read on the main thread.
     */
    final Map<String, Bitmap> bitmaps = new VaniHashMap<>();
}
