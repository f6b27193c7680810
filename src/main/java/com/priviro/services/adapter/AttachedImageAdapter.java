/*
 * Shows a caller-owned list of photos in a grid, building each cell in code as a square image with
 * a small remove button pinned to its top end corner. getView creates a cell and its ViewHolder
 * only when no recycled view is passed in, then rebinds the picture and the button listener on
 * every call. A tap on the button goes through removePhoto, which edits the shared list itself,
 * refreshes the grid and posts the remaining count on the default EventBus.
 */
package com.priviro.services.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.event.GetAttachedPhotoCountEvent;
import com.priviro.services.model.Photo;
import com.priviro.services.util.Utility;
import com.priviro.services.view.SquareImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Grid of the photos a user has attached to a form (an offer being created, a review being written):
 * each cell shows the picked image (a local path or a URL) with a remove button in its corner.
 * Removing a photo posts a {@link GetAttachedPhotoCountEvent} with the new count so that the form can
 * show its "attach" button again or hide the grid.
 */
public class AttachedImageAdapter extends BaseAdapter {

    /**
     * Size of the remove button's square and its inner padding, in dp; both are converted to
     * pixels each time a cell is built.
     */
    private static final int REMOVE_BUTTON_DP = 28;
    private static final int REMOVE_PADDING_DP = 4;

    private final Context context;
    /**
     * Held by reference, not copied: removals here change the caller's list too, and the caller's
     * own changes appear after notifyDataSetChanged.
     */
    private final List<Photo> photos;

    public AttachedImageAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        // A null list reads as an empty grid, so no cell is ever requested.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Photo getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift down by one for every photo after a removed
        // one.
        return position;
    }

    static class ViewHolder {
        SquareImageView image;
        ImageView remove;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            FrameLayout cell = new FrameLayout(context);
            // AbsListView.LayoutParams because the cell is a direct child of the grid; its height
            // wraps the square image.
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            viewHolder = new ViewHolder();
            viewHolder.image = new SquareImageView(context);
            viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.image.setBackgroundColor(Color.LTGRAY);
            cell.addView(viewHolder.image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            int size = (int) AppSettings.getPixel(context, REMOVE_BUTTON_DP);
            int padding = (int) AppSettings.getPixel(context, REMOVE_PADDING_DP);
            viewHolder.remove = new ImageView(context);
            viewHolder.remove.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            viewHolder.remove.setPadding(padding, padding, padding, padding);
            viewHolder.remove.setContentDescription(context.getString(android.R.string.cancel));
            cell.addView(viewHolder.remove, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));

            // The holder rides on the cell's tag so a recycled cell is rebound without rebuilding
            // its children.
            cell.setTag(viewHolder);
            convertView = cell;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Photo photo = photos.get(position);
        // tempImage wins over image whenever it is non-empty; with both empty the cached
        // bitmapThumb is used, and with none of them the image is cleared so a recycled cell does
        // not keep showing its previous photo.
        String source = !Utility.isEmpty(photo.tempImage) ? photo.tempImage : photo.image;
        if (!Utility.isEmpty(source)) {
            Glide.with(context)
                    .load(source)
                    .centerCrop()
                    .crossFade()
                    .into(viewHolder.image);
        } else if (photo.bitmapThumb != null) {
            viewHolder.image.setImageBitmap(photo.bitmapThumb);
        } else {
            viewHolder.image.setImageDrawable(null);
        }

        // Replaced on every bind so the listener captures this cell's current position rather than
        // the one it had before recycling.
        viewHolder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePhoto(position);
            }
        });

        return convertView;
    }

    private void removePhoto(int position) {
        // Drops stale positions, e.g. a second quick tap on position 2 after the first tap already
        // shrank a 3-photo list to 2.
        if (position < 0 || position >= photos.size()) {
            return;
        }
        photos.remove(position);
        notifyDataSetChanged();
        // Carries the size after removal: removing one of 3 photos posts 2.
        EventBus.getDefault().post(new GetAttachedPhotoCountEvent(photos.size()));
    }
}
