/*
 * Renders chat messages in a ListView with two row layouts, one for messages whose accountId
 * matches the current user and one for all others, and reuses rows through a ViewHolder kept in
 * each row's tag. For each row, getView fills in the text, the time, an optional image and a date
 * header that appears when more than a minute separates a message from the one before it. Incoming
 * rows also get a sender name and avatar, and outgoing rows get a delivery tick. Incoming messages
 * with no name are filled in from the names map, which changes the VMessage objects in the shared
 * list. Images load through the supplied RequestManager, and the text is linkified for standard
 * links and for a custom pattern.
 */
package com.priviro.services.home.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.db.MessageDataSource;
import com.priviro.services.model.VMessage;
import com.priviro.services.model.VMessageUser;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.ImageProcessor;
import com.priviro.services.util.Utility;
import com.priviro.services.view.SquareImageView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class MessageAdapter extends ArrayAdapter<VMessage> {

    /**
     * Same list given to ArrayAdapter; getView reads its neighbours at position-1 and position+1
     * directly from it.
     */
    List<VMessage> list;
    /**
     * Keyed by account id and consulted only for incoming messages that still lack a name.
     */
    HashMap<String, VMessageUser> names;
    int resource;
    Context mContext;
    /**
     * Circular contact bitmap built on the first incoming row and reused for every later row.
     */
    Drawable placeHolder;
    /**
     * Matches whole words that start with a custom scheme followed by non-space characters,
     * ignoring case.
     */
    Pattern linkMatcher;
    /**
     * Scheme handed to Linkify together with linkMatcher for the custom-pattern links.
     */
    String scheme;

    private final RequestManager requestManager;

    MessageDataSource source;

    public MessageAdapter(Context context, int layoutResourceId, List<VMessage> list, HashMap<String, VMessageUser> name, RequestManager requestManager) {
        super(context, layoutResourceId, list);
        linkMatcher = Pattern.compile("\\bvanitee:\\/\\/(\\S)+\\b", Pattern.CASE_INSENSITIVE);
        scheme = "priviro://";
        this.list = list;
        resource = layoutResourceId;
        this.names = name;
        source = new MessageDataSource(getContext());
        mContext = context;
        this.requestManager = requestManager;
    }

    // 1 = sent by the current user, 0 = received
    @Override
    public int getItemViewType(int position) {
        // Calls equals on the message's accountId, so every message in the list needs a non-null
        // accountId.
        return list.get(position).accountId.equals(AppSettings.getCurrentUserId())?1:0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values returned by getItemViewType so the ListView only recycles a row
        // into a layout of the same kind.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // The type is computed first so that a reused convertView is always of the matching
        // layout.
        int type = getItemViewType(position);

        ViewHolder viewHolder;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();

            // Only the incoming layout gets photo and name lookups; outgoing holders leave those
            // fields null, so any code using them must stay under type 0.
            if(type==1){

                rowView = inflater.inflate(R.layout.list_message_out, parent, false);

            }
            else{
            rowView = inflater.inflate(R.layout.list_message_in, parent, false);

                viewHolder.photo = (ImageView) rowView.findViewById(R.id.photo);
                viewHolder.name     = (TextView) rowView.findViewById(R.id.name)  ;
            }
            viewHolder.message = (TextView) rowView.findViewById(R.id.message);
            viewHolder.sent = (ImageView) rowView.findViewById(R.id.sent);
            viewHolder.image = (SquareImageView) rowView.findViewById(R.id.image);
            viewHolder.timestamp = (TextView) rowView.findViewById(R.id.timestamp);
            viewHolder.topDate = (TextView) rowView.findViewById(R.id.topDate);
            viewHolder.box = rowView.findViewById(R.id.box);
            viewHolder.chatBox = rowView.findViewById(R.id.chatBox);
            // Storing the holder lets recycled rows skip every findViewById call.
            rowView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) rowView.getTag();

        final VMessage m = list.get(position);

        // Today's date is read before setTime switches c to the message time, so these reads must
        // come first.
        Calendar c = Calendar.getInstance(Locale.getDefault());
        int todayY = c.get(Calendar.YEAR);
        int todayM = c.get(Calendar.MONTH);
        int todayD = c.get(Calendar.DAY_OF_MONTH);

        c.setTime(m.receivedAt);

        // The background is set in both branches because a recycled row may carry the other bubble
        // style from a previous message.
        if (m.image != null) {
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.chatBox.setBackgroundResource(type==0? R.drawable.message_in_w_image: R.drawable.message_out_w_image);
            requestManager.load(m.image).placeholder(R.drawable.square_grey).crossFade().into(viewHolder.image);
        } else {
            viewHolder.image.setVisibility(View.GONE);
            viewHolder.chatBox.setBackgroundResource(type==0? R.drawable.message_in: R.drawable.message_out);
        }

        // When the message's year differs from today's, the pattern becomes "dd MMM yyyy";
        // otherwise the year is dropped.
        String showDate = DateFormat.format("dd MMM"+(todayY!=c.get(Calendar.YEAR)?" yyyy":""), c).toString();
        // Twelve-hour clock with an AM/PM marker.
        String showTime = DateFormat.format("hh:mm a", c).toString();
        viewHolder.timestamp.setText(showTime);

        if(position==0) {
            viewHolder.topDate.setVisibility(View.VISIBLE);
            viewHolder.topDate.setText(showDate);
        } else {
            // The header shows when the gap from the previous message exceeds 60000 ms; a
            // 90-second gap shows it, a 30-second gap hides it. The explicit hide is needed for
            // recycled rows.
            if(list.get(position).receivedAt.getTime()-list.get(position-1).receivedAt.getTime()>60000) {
                viewHolder.topDate.setVisibility(View.VISIBLE);
                viewHolder.topDate.setText(showDate);
            }
            else
                viewHolder.topDate.setVisibility(View.GONE);
        }

        if(type==0){
            if(placeHolder==null) {
                Bitmap source = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_contact);
                source = ImageProcessor.getCircularBitmapImage(source);
                placeHolder = new BitmapDrawable(getContext().getResources(), source);
            }
            // Filled at most once per message, because m is the object stored in the list and
            // later calls see m.name set. A user type of "2" takes the professional name and
            // image. Replacing accountId also changes the run grouping checks below.
            if(m.name==null && names.containsKey(m.accountId)) {
                VMessageUser u = names.get(m.accountId);
                if(u.type.equals("2")) {
                    m.name = u.proName;
                    m.photo = u.proImage;
                } else {
                    m.name = u.name;
                    m.photo = u.image;
                }
                m.accountId = u.accountId;
            }

            if(m.name!=null)
                viewHolder.name.setText(m.name);
            else
                viewHolder.name.setText(mContext.getString(R.string.loading));
            // A non-empty thumbor URL takes priority over the plain photo.
            String imageUrl;
            if (!Utility.isEmpty(m.thumborPhotoUrl)) {
                imageUrl = m.thumborPhotoUrl;
            } else {
                imageUrl = m.photo;
            }

            // Loading the placeholder when there is no URL also replaces any avatar left behind by
            // a recycled row.
            if(!Utility.isEmpty(imageUrl)) {
                requestManager.load(imageUrl).placeholder(R.drawable.ic_nav_profile_placeholder).centerCrop().transform(new CircleTransform(getContext())).into(viewHolder.photo);
            } else {
                requestManager.load(R.drawable.ic_nav_profile_placeholder).centerCrop().transform(new CircleTransform(getContext())).into(viewHolder.photo);
            }

            // Show the photo only on the last message of a run from the same sender
            if(position<(list.size()-1)) {
                // For senders A, A, B the first A hides its photo and the second A shows it,
                // because the next row is B.
                if(TextUtils.equals(list.get(position+1).accountId, m.accountId) && getItemViewType(position+1)==0)
                    viewHolder.photo.setVisibility(View.GONE);
                else
                    viewHolder.photo.setVisibility(View.VISIBLE);
            } else
                viewHolder.photo.setVisibility(View.VISIBLE);

            // Show the name only on the first message of a run from the same sender
            if(position==0)
                viewHolder.name.setVisibility(View.VISIBLE);
            else {
                // For senders A, A, B the name shows on the first A, hides on the second A and
                // shows on B.
                if(TextUtils.equals(list.get(position-1).accountId, m.accountId) && getItemViewType(position-1)==0)
                    viewHolder.name.setVisibility(View.GONE);
                else
                    viewHolder.name.setVisibility(View.VISIBLE);
            }
            // Incoming rows never show a delivery tick.
            viewHolder.sent.setVisibility(View.GONE);
        }
        else {
            viewHolder.sent.setVisibility(View.VISIBLE);
            // Read is checked first, so a read message shows the double tick whatever its status.
            // Any status other than sent or received hides the tick and shows the sending text
            // instead of the time.
            if (m.isRead()) {
                viewHolder.sent.setImageResource(R.drawable.ic_double_tick);
                // Clearing the filter removes any grey tint left from a recycled sent row.
                viewHolder.sent.setColorFilter(null);
            } else if(m.messageStatus==VMessage.TYPE_SENT) {
                viewHolder.sent.setImageResource(R.drawable.ic_single_tick);
                viewHolder.sent.setColorFilter(Color.GRAY);
            }
            else if(m.messageStatus==VMessage.TYPE_RECEIVED) {
                viewHolder.sent.setImageResource(R.drawable.ic_single_tick);
                viewHolder.sent.setColorFilter(null);
            }
            else {
                viewHolder.sent.setVisibility(View.GONE);
                // Overwrites the time set earlier, which is safe for recycling because every call
                // sets the timestamp again.
                viewHolder.timestamp.setText(R.string.sending);
            }
        }

        viewHolder.message.setText(m.message);
        // Text is set before both Linkify passes; the first pass adds web, email, phone and map
        // links.
        Linkify.addLinks(viewHolder.message,Linkify.ALL);

        Linkify.addLinks(viewHolder.message,linkMatcher,scheme);
        return rowView;
    }

    /**
     * Holds the views found once per inflated row; name and photo stay null in outgoing rows.
     */
    static class ViewHolder {
        TextView message;
        ImageView sent;
        SquareImageView image;
        TextView timestamp;
        TextView topDate;
        TextView name;
        View box;
        View chatBox;
        ImageView photo;
    }
}
