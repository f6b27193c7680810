package com.priviro.services.home.notification;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.priviro.services.R;
import com.priviro.services.model.Notification;

import java.util.List;

public class NotificationsAdapter extends ArrayAdapter<Notification> {
    List<Notification> list;
    Context mContext;
    private final RequestManager requestManager;

    public NotificationsAdapter(Context context, int resource, List<Notification> objects, RequestManager requestManager) {
        super(context, resource);
        list = objects;
        mContext = context;
        this.requestManager = requestManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();

            if (getItemViewType(position) == 1) {
                rowView = inflater.inflate(R.layout.list_nonotifications, parent, false);
            } else {
                rowView = inflater.inflate(R.layout.list_client, parent, false);

                viewHolder.view = rowView;
                viewHolder.photo = (ImageView) rowView.findViewById(R.id.photo);
                viewHolder.name = (TextView) rowView.findViewById(R.id.name);
                viewHolder.desc = (TextView) rowView.findViewById(R.id.desc);
            }

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        Notification n = list.get(position);

        if (!n.isEmpty) {
            viewHolder.name.setText(n.title);
            viewHolder.desc.setText(n.message);

            requestManager
                    .load(n.userImg)
                    .placeholder(R.drawable.ic_contact)
                    .into(viewHolder.photo);

            if (n.isRead) {
                viewHolder.view.setBackgroundColor(Color.TRANSPARENT);
            } else {
                viewHolder.view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.unread));
            }
        }

        return rowView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        if (list.get(position).isEmpty) {// check for position here is from data set.
            return 1;
        } else {
            return 0;
        }
    }


    static class ViewHolder {
        TextView name;
        TextView desc;
        ImageView photo;
        View view;
    }
}
