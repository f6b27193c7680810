/*
 * Binds a list of Photo items to grid cells of two kinds. An item whose image equals "newType"
 * gets the list_photo_grid_add cell, and every other item gets a photo cell. A photo cell shows a
 * Glide-loaded thumbnail, an upload progress bar, and a selection overlay. Views are reused
 * through a ViewHolder stored in each row's tag. isFixed only takes effect on rows inflated after
 * it is set. changeSelection only flips the model flag, so the cell changes the next time getView
 * binds that position.
 */
package com.priviro.services.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.RequestManager;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.Photo;
import com.priviro.services.util.Utility;
import com.priviro.services.view.SquareImageView;

import java.util.ArrayList;

public class PhotosAdapter extends BaseAdapter {
    private static final int PHOTOS_DP = 100;
    private static final int SELECT_MARGIN = 12;
    Context context;
    ArrayList<Photo> photos;
    final int fixedSize;
    final int selectMarginSize;
    /**
     * Read only when a row is first inflated, so recycled rows keep whatever size they were given
     * then.
     */
    public boolean isFixed;
    private final RequestManager requestManager;

    public PhotosAdapter(Context context, ArrayList<Photo> photos, RequestManager requestManager) {
        this.context = context;
        this.photos = photos;
        fixedSize = (int) AppSettings.getPixel(context, PHOTOS_DP);
        selectMarginSize = (int) AppSettings.getPixel(context, SELECT_MARGIN);

        this.requestManager = requestManager;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        SquareImageView image;
        ProgressBar progress;
        View selectBackground;
        View selectChecked;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1 is the add cell and 0 is a photo cell, as decided by getItemViewType.
        final int type = getItemViewType(position);
        final View rowView;
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder viewHolder = new ViewHolder();
            // The add cell's holder stays empty, and the code below touches holder fields only for
            // rows whose type is not 1.
            if (type == 1) {
                rowView = inflater.inflate(R.layout.list_photo_grid_add, parent, false);
            } else {
                rowView = inflater.inflate(R.layout.list_photo_grid, parent, false);
                viewHolder.image = (SquareImageView) rowView.findViewById(R.id.image);
                viewHolder.progress = (ProgressBar) rowView.findViewById(R.id.progress);
                viewHolder.selectBackground = rowView.findViewById(R.id.selectBackground);
                viewHolder.selectChecked = rowView.findViewById(R.id.selectChecked);

            }
            // The layout params come from inflating against parent, so they are present here even
            // though the view is not attached.
            if (isFixed) {
                ViewGroup.LayoutParams lp = rowView.getLayoutParams();
                lp.width = fixedSize;
                lp.height = fixedSize;
            }
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
        }

        final ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        if (type != 1) {
            // Both 0 and 100 hide the bar, and any value in between shows it, for example 40 shows
            // a bar at 40.
            if (photos.get(position).progress == 100 || photos.get(position).progress == 0) {
                viewHolder.progress.setVisibility(View.GONE);
            } else {
                viewHolder.progress.setVisibility(View.VISIBLE);
                viewHolder.progress.setProgress(photos.get(position).progress);
            }
        }
        if (photos.get(position).image != null) {
            // A "newType" item skips this block, and so does a photo with an empty thumbnail URL.
            // The decode size is a third of AppSettings.getWidth, for example 1080 gives a 360 by
            // 360 request.
            if (!(photos.get(position).image.equals("newType"))
                    && !Utility.isEmpty(photos.get(position).thumborImageThumb)) {
                requestManager
                        .load(photos.get(position).thumborImageThumb)
                        .crossFade().centerCrop()
                        .override(AppSettings.getWidth(context) / 3, AppSettings.getWidth(context) / 3)
                        .into(viewHolder.image);
                viewHolder.image.setVisibility(View.VISIBLE);
                viewHolder.progress.setVisibility(View.GONE);
                // The cast requires the image's parent in list_photo_grid to be a RelativeLayout.
                final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
                if (photos.get(position).isSelected) {
                    viewHolder.selectBackground.setVisibility(View.VISIBLE);
                    viewHolder.selectChecked.setVisibility(View.VISIBLE);
                    // A selected cell insets the image by selectMarginSize on all sides so the
                    // select background shows around it. The else branch resets the margins
                    // because a recycled view may still carry them.
                    p.setMargins(selectMarginSize, selectMarginSize, selectMarginSize, selectMarginSize);
                } else {
                    viewHolder.selectBackground.setVisibility(View.GONE);
                    viewHolder.selectChecked.setVisibility(View.GONE);
                    p.setMargins(0, 0, 0, 0);
                }
            }
        } else {
            // With no remote image, a local bitmap is shown if one exists. Otherwise the cell
            // shows a grey square with the progress bar visible.
            final Bitmap thumb = photos.get(position).bitmapThumb;
            if (thumb != null) {
                viewHolder.image.setImageBitmap(thumb);
            } else {
                viewHolder.image.setVisibility(View.VISIBLE);
                viewHolder.image.setImageResource(R.drawable.square_grey);
                viewHolder.progress.setVisibility(View.VISIBLE);
            }
        }
        return rowView;
    }


    /**
     * Toggles the model flag only. The cell is redrawn only once getView runs again for this
     * position.
     */
    public void changeSelection(View v, int position) {
        if (photos.get(position).isSelected) {
            photos.get(position).isSelected = false;
        } else {
            photos.get(position).isSelected = true;
        }
    }


    @Override
    public int getViewTypeCount() {
        // Two types, matching the 0 and 1 returned by getItemViewType, so convertView always comes
        // from a row of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null image counts as a photo cell (type 0).
        return photos.get(position).image != null && photos.get(position).image.equals("newType") ? 1 : 0;

    }

}
