/*
 * Renders each conversation as a row of the list_message layout, binding a VMessageChat's title,
 * preview text, avatar, last-activity date, unread badge and delivery tick. Rows are recycled
 * through a ViewHolder kept as the view tag, so each property that one item changes is set again
 * for every position. Later steps in getView override earlier ones: the support-chat,
 * own-last-message and disabled branches each rewrite the preview text, in that order.
 */
package com.priviro.services.home.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.VMessage;
import com.priviro.services.model.VMessageChat;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Utility;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends ArrayAdapter<VMessageChat> {

    /**
     * This is the same list instance passed to the ArrayAdapter superclass, and getCount and
     * getView read it directly.
     */
    List<VMessageChat> list;
    private final RequestManager requestManager;

    public ChatAdapter(Context context, int resource, List<VMessageChat> objects,
                       RequestManager requestManager) {
        super(context, resource, objects);
        this.list = objects;
        this.requestManager = requestManager;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        View view;
        ImageView photo;
        TextView name;
        TextView message;
        TextView sent;
        TextView badge;
        ImageView sentIcon;
        ImageView priviroLogo;
        ImageView sentLogo;
        View overlay;
        View sentBox;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        getItemViewType(position);

        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so a new one is inflated without
        // being attached to parent (the list attaches it), and its holder is stored as the tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();

            rowView = inflater.inflate(R.layout.list_message, parent, false);
            viewHolder.view = rowView;
            viewHolder.photo = (ImageView) rowView.findViewById(R.id.photo);
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.message = (TextView) rowView.findViewById(R.id.message);
            viewHolder.sent = (TextView) rowView.findViewById(R.id.sent);
            viewHolder.badge = (TextView) rowView.findViewById(R.id.badge);
            viewHolder.priviroLogo = (ImageView) rowView.findViewById(R.id.priviro_name);
            viewHolder.sentIcon = (ImageView) rowView.findViewById(R.id.sent_icon);
            viewHolder.overlay = rowView.findViewById(R.id.overlay);
            viewHolder.sentBox = rowView.findViewById(R.id.sent_box);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        final VMessageChat item = list.get(position);

        // Selected rows get a pink background and white text. The else branch restores the default
        // colours, because a recycled row may still carry selected styling.
        if (item.isSelected) {
            viewHolder.view.setBackgroundResource(R.color.pink500);
            viewHolder.name
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            viewHolder.message
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            viewHolder.sent
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            viewHolder.view.setBackgroundResource(android.R.color.transparent);
            viewHolder.name
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.grey_500));
            viewHolder.message
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.mid_grey));
            viewHolder.sent
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.mid_grey));
        }

        viewHolder.name.setText(item.title);
        viewHolder.message.setText(item.desc);

        // The thumbor URL wins when it is non-empty, otherwise the plain image field is used. If
        // both are empty the placeholder drawable itself is loaded, so a recycled row never keeps
        // another chat's photo.
        String imageUrl;
        if (!Utility.isEmpty(item.thumborImageUrl)) {
            imageUrl = item.thumborImageUrl;
        } else {
            imageUrl = item.image;
        }

        if (!Utility.isEmpty(imageUrl)) {
            requestManager.load(imageUrl)
                    .placeholder(R.drawable.ic_nav_profile_placeholder)
                    .centerCrop()
                    .transform(new BitmapTransformation[]{new CircleTransform(getContext())})
                    .into(viewHolder.photo);
        } else {
            requestManager.load(Integer.valueOf(R.drawable.ic_nav_profile_placeholder))
                    .centerCrop()
                    .transform(new BitmapTransformation[]{new CircleTransform(getContext())})
                    .into(viewHolder.photo);
        }

        if (!Utility.isEmpty(item.lastDate)) {
            // c first supplies today's year, month and day, then is moved to lastDate for the
            // comparison and the formatting. For example, with today 5 March, a lastDate of 5
            // March 14:05 shows "02:05 PM" and a lastDate of 3 March shows "03 Mar".
            Calendar c = Calendar.getInstance(Locale.getDefault());
            int toDay = c.get(Calendar.YEAR);
            int toMonth = c.get(Calendar.MONTH);
            int toDate = c.get(Calendar.DATE);
            c.setTime(item.lastDate);
            String showDate;
            // Messages from today show the time, older ones the date
            if ((toDay == c.get(Calendar.YEAR) && toMonth == c.get(Calendar.MONTH) && toDate == c.get(Calendar.DATE))) {
                showDate = DateFormat.format("hh:mm a", c).toString();
            } else {
                showDate = DateFormat.format("dd MMM", c).toString();
            }
            viewHolder.sent.setText(showDate);
        }

        // Unread chats get a bold preview and a badge showing unreadCount. Otherwise the badge is
        // hidden and the normal typeface is restored for recycled rows.
        if (item.hasNew) {
            viewHolder.message.setTypeface(null, Typeface.BOLD);
            viewHolder.badge.setVisibility(View.VISIBLE);
            viewHolder.badge.setText(String.valueOf(item.unreadCount));
        } else {
            viewHolder.message.setTypeface(null, Typeface.NORMAL);
            viewHolder.badge.setVisibility(View.GONE);
        }

        // The logo is reset before the check so that a recycled support row does not leave it
        // showing on an ordinary chat.
        viewHolder.priviroLogo.setVisibility(View.GONE);

        // Chat id "-1" is the support conversation
        if ("-1".equals(item.id)) {
            viewHolder.priviroLogo.setVisibility(View.VISIBLE);
            viewHolder.name.setText("");
            viewHolder.name
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.mid_grey));
            viewHolder.sent.setText("");
            viewHolder.message.setText(R.string.chat_with_priviro_support);
        }

        VMessage msg = item.getLast_message();
        if (msg != null) {
            Log.v("MSG", "msg.accountId: " + msg.accountId + " / isRead: " + msg.isRead() +
                    "/ message: " + msg.message);
            // Ticks appear only when the current user wrote the last message. That message's text,
            // prefixed with "You: ", then replaces any preview set above, including the support
            // text. A read message shows an untinted double tick.
            if (AppSettings.getCurrentUserId().equals(msg.accountId)) {
                viewHolder.sentIcon.setVisibility(View.VISIBLE);
                if (msg.isRead()) {
                    viewHolder.sentIcon.setImageResource(R.drawable.ic_double_tick);
                    viewHolder.sentIcon.setColorFilter(null);
                } else {
                    // 1001: still sending (grey tick), 2000: sent
                    if (msg.messageStatus == VMessage.TYPE_SENT) {
                        viewHolder.sentIcon.setImageResource(R.drawable.ic_single_tick);
                        viewHolder.sentIcon.setColorFilter(Color.GRAY);
                    } else
                    if (msg.messageStatus == VMessage.TYPE_RECEIVED) {
                        viewHolder.sentIcon.setImageResource(R.drawable.ic_single_tick);
                        viewHolder.sentIcon.setColorFilter(null);
                    } else {
                        // Any other status hides the tick entirely.
                        viewHolder.sentIcon.setVisibility(View.GONE);
                    }
                }
                viewHolder.message.setText("You: " + msg.message);
            } else {
                viewHolder.sentIcon.setVisibility(View.GONE);
            }
        } else {
            viewHolder.sentIcon.setVisibility(View.GONE);
        }

        // This runs last, so for a chat with disabled == 1 the unavailable notice and grey colour
        // override every preview text and colour set above. The overlay is shown and sentBox is
        // hidden, and the else branch reverses both for recycled rows.
        if (item.disabled == 1) {
            viewHolder.overlay.setVisibility(View.VISIBLE);
            viewHolder.sentBox.setVisibility(View.GONE);
            viewHolder.message.setText(getContext().getString(R.string.pro_no_longer_available_chat));
            viewHolder.message.setTextColor(ContextCompat.getColor(getContext(), R.color.mid_grey));
        } else {
            viewHolder.overlay.setVisibility(View.GONE);
            viewHolder.sentBox.setVisibility(View.VISIBLE);
        }

        return rowView;
    }
}
