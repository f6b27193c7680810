/*
 * Shows appointments in a payout list with three row layouts. Model type 3 becomes a section
 * header showing desc. Model type 4 becomes a column-label row with fixed strings. Every other
 * model type becomes a booking row with a shortened id, the total and payable amounts, and a paid
 * or processing status. getItemViewType maps model types to view types 0 to 4, and only view type
 * 0 rows are clickable unless overrideEnable is set. The nested GalleryPager builds one image view
 * per Photo, and tapping an image opens GalleryDialog at that image's index.
 */
package com.priviro.services.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviro.services.GalleryDialog;
import com.priviro.services.R;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.Photo;
import com.priviro.services.view.CircularImageView;
import com.priviro.services.view.SquareImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProfessionalPaymentListAdapter extends
        ArrayAdapter<Appointment> {

    Fragment fragment;
    /**
     * Covers the view types 0 to 4 that getItemViewType returns.
     */
    static final int TYPE_COUNT = 5;
    /**
     * Layout used for header rows. If it is 0 when the first header is inflated, it is set to
     * list_appointment_header, so a custom layout must be assigned before then and must contain
     * R.id.text.
     */
    public int customHeader;


    static class ViewHolder {
        TextView booking;
        TextView customer;
        TextView date;
        TextView location;
        TextView service;
        TextView price;
        ImageView status;
        ViewPager pager;
        CircularImageView userImg;
        TextView time;
        TextView type;
        TextView bookingId;
        TextView amountTotal;
        TextView amountPayable;
        TextView isPaid;
    }

    /**
     * When true, getCount reports 0 while list keeps its contents.
     */
    public boolean hideAllItems = false;
    List<Appointment> list;
    boolean showImages;
    int width;
    String[] timeUnit;
    Calendar now;

    public ProfessionalPaymentListAdapter(Fragment fragment, int resource,
                                          List<Appointment> objects) {
        // fragment.getActivity() is used here and below, so the fragment must be attached when the
        // adapter is built.
        super(fragment.getActivity(), resource);
        this.fragment = fragment;
        list = objects;
        timeUnit = fragment.getActivity().getResources()
                .getStringArray(R.array.time_unit_array);
        now = Calendar.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        final Appointment s = list.get(position);
        final View rowView;
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder viewHolder = new ViewHolder();
            if (type == 1) {
                if (customHeader == 0) {
                    customHeader = R.layout.list_appointment_header;
                }
                rowView = inflater.inflate(customHeader, parent,
                        false);
                viewHolder.booking = (TextView) rowView.findViewById(R.id.text);
            } else if (type == 2) {
                rowView = inflater.inflate(R.layout.list_payout_bookings, parent,
                        false);
                viewHolder.bookingId = (TextView) rowView.findViewById(R.id.bookingId);
                viewHolder.amountTotal = (TextView) rowView.findViewById(R.id.amountTotal);
                viewHolder.amountPayable = (TextView) rowView.findViewById(R.id.amountPayable);
                viewHolder.isPaid = (TextView) rowView.findViewById(R.id.isPaid);
                // The labels and background are set only at inflation. This holds because
                // convertView for view type 2 only ever comes from another type-2 row, and those
                // rows are never rebound.
                rowView.setBackgroundResource(android.R.color.background_light);
                String bookingId = getContext().getString(R.string.booking_id);
                String payoutTotal =  getContext().getString(R.string.payout_total);
                String payoutAmountPayable = getContext().getString(R.string.payout_amount_payable);
                viewHolder.bookingId.setText(bookingId);
                viewHolder.amountTotal.setText(payoutTotal);
                viewHolder.amountPayable.setText(payoutAmountPayable);
                // isPaid is hidden because the label row has no status column value.
                viewHolder.isPaid.setVisibility(View.GONE);
            } else {
                rowView = inflater.inflate(R.layout.list_payout_bookings, parent,
                        false);
                viewHolder.bookingId = (TextView) rowView.findViewById(R.id.bookingId);
                viewHolder.amountTotal = (TextView) rowView.findViewById(R.id.amountTotal);
                viewHolder.amountPayable = (TextView) rowView.findViewById(R.id.amountPayable);
                viewHolder.isPaid = (TextView) rowView.findViewById(R.id.isPaid);
            }
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
        }
        final ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        if (type == 1) {
            viewHolder.booking.setText(s.desc);
        } else if (type != 2) {
            // Keeps "VT" plus the last six characters of id, for example "abc123456789" gives
            // "VT456789". An id shorter than six characters makes substring throw.
            String shortenedBookingId = "VT" + s.id.substring(s.id.length() - 6);
            viewHolder.bookingId.setText(shortenedBookingId);
            viewHolder.amountTotal.setText(s.priceTotalDisplay);
            viewHolder.amountPayable.setText(s.pricePayoutDisplay);
            // A null payout_id means the booking is shown as processing in orange. Any value means
            // it is shown as paid in green.
            if (s.payout_id == null) {
                viewHolder.isPaid.setText(getContext().getString(R.string.processing));
                viewHolder.isPaid.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
            } else {
                viewHolder.isPaid.setText(R.string.booking_is_paid);
                viewHolder.isPaid.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            }
        }

        return rowView;
    }

    @Override
    public Appointment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getPosition(Appointment item) {
        // Looks up the item in list with equals, giving -1 when it is absent.
        return list.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return hideAllItems ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Model type 3 gives 1, 4 gives 2, 5 gives 3, 1 gives 4, and anything else gives 0. View
        // types 3 and 4 fall into getView's final branch and get the booking layout.
        return list.get(position).type == 3 ? 1
                : list.get(position).type == 4 ? 2 : list.get(position).type == 5 ? 3 : list.get(position).type == 1 ? 4 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header and label rows (types 1 and 2) and model types 5 and 1 are disabled unless
        // overrideEnable is set on that item.
        return getItemViewType(position) == 0
                || list.get(position).overrideEnable;
    }

    /**
     * Every image view is built and its Glide load started in the constructor, before any page is
     * requested. IMAGE holds the URLs in the same order, for the dialog.
     */
    private class GalleryPager extends PagerAdapter {
        ArrayList<SquareImageView> layouts = new ArrayList<>();
        String[] IMAGE;

        public GalleryPager(ArrayList<Photo> photos) {
            IMAGE = new String[photos.size()];
            for (int i = 0; i < photos.size(); i++) {
                final SquareImageView newImage = new SquareImageView(getContext());
                newImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(getContext()).load(photos.get(i).image)
                        .into(newImage);
                IMAGE[i] = photos.get(i).image;
                // The tag carries the index so the shared click handler opens GalleryDialog at the
                // tapped image.
                newImage.setTag(i);
                newImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final GalleryDialog dialog = GalleryDialog.create((Integer) v.getTag(), IMAGE, true);

                        dialog.show(fragment.getChildFragmentManager(), "gallery");
                    }
                });
                layouts.add(newImage);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // The prebuilt view itself is returned as the page key, which is why isViewFromObject
            // compares by identity.
            collection.addView(layouts.get(position), 0);
            return layouts.get(position);
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((SquareImageView) view);
        }

        @Override
        public int getCount() {
            return layouts.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
