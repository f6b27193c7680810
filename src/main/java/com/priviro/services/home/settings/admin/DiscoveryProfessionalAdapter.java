/*
 * Feeds a list view with four kinds of rows built from one shared list of Professional entries:
 * section titles, search terms, a nothing-found help row, and professional cards. getItemViewType
 * sorts each entry by its isTitle, isSearch and isEmpty flags. getView inflates the matching
 * layout only when no recycled view is offered, caches its child views in a ViewHolder stored as
 * the view's tag, then fills them from the entry. Card images go through the RequestManager given
 * to the constructor, and the hidePhotos flag decides whether the photo strip is shown.
 */
package com.priviro.services.home.settings.admin;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.priviro.services.R;
import com.priviro.services.model.Professional;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.ImageProcessor;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class DiscoveryProfessionalAdapter extends ArrayAdapter<Professional> {

    /**
     * Used for the booking count strings; the other lookups go through getContext().
     */
    Context context;

    List<Professional> list;
    int showItems = 2;
    String[] timeUnit;
    int height;
    Drawable placeHolder;
    /**
     * Read on every bind, so a change only shows on rows bound afterwards.
     */
    boolean hidePhotos;
    private final RequestManager requestManager;

    public DiscoveryProfessionalAdapter(Context context, int layoutResourceId, List<Professional> list,
                                        RequestManager requestManager) {
        // The list is not handed to the superclass, so ArrayAdapter's own item store stays empty;
        // getCount, isEnabled and getItemViewType all read the list field instead.
        super(context, layoutResourceId);
        this.context = context;
        this.list = list;
        this.requestManager = requestManager;
    }

    public boolean isHidePhotos() {
        return hidePhotos;
    }

    public void setHidePhotos(boolean hidePhotos) {
        this.hidePhotos = hidePhotos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (timeUnit == null)
            timeUnit = getContext().getResources().getStringArray(R.array.time_unit_array);
        final int type;
        type = getItemViewType(position);

        View rowView = convertView;
        final ViewHolder viewHolder;
        // Recycled views are offered only for the same view type, so each tagged holder matches
        // its layout; holder fields that do not belong to that type stay null.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            if (type == 3) {
                rowView = inflater.inflate(R.layout.list_title, parent, false);
                viewHolder.name = ((TextView) rowView.findViewById(R.id.text1));
            } else if (type == 2) {
                rowView = inflater.inflate(R.layout.list_search_term, parent, false);
                viewHolder.name = ((TextView) rowView.findViewById(android.R.id.text1));
            } else if (type == 1) {
                rowView = inflater.inflate(R.layout.list_noservices, parent, false);
                viewHolder.name = ((TextView) rowView.findViewById(R.id.help));
                viewHolder.desc = ((TextView) rowView.findViewById(R.id.email));
                // The help layout's own nothing-found view is hidden; this row shows only the help
                // text and the email line.
                rowView.findViewById(R.id.nonefound).setVisibility(View.GONE);
            } else {
                rowView = inflater.inflate(R.layout.list_discovery_professional_new, parent, false);
                viewHolder.photo = (ImageView) rowView.findViewById(R.id.profile_img);
                viewHolder.name = (TextView) rowView.findViewById(R.id.name);
                viewHolder.location = (TextView) rowView.findViewById(R.id.location);
                viewHolder.username = (TextView) rowView.findViewById(R.id.username);
                viewHolder.bookings_count = (TextView) rowView.findViewById(R.id.bookingCount);
                viewHolder.rating = (TextView) rowView.findViewById(R.id.rating);
                viewHolder.gallery = rowView.findViewById(R.id.gallery);
                viewHolder.photo1 = (ImageView) rowView.findViewById(R.id.photo1);
                viewHolder.photo2 = (ImageView) rowView.findViewById(R.id.photo2);
                viewHolder.photo3 = (ImageView) rowView.findViewById(R.id.photo3);
                viewHolder.hasHouseCall = rowView.findViewById(R.id.hasHouseCall);
            }

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Title and search-term rows both show just the entry's name.
        if (type == 3) {// show title
            final Professional professional = list.get(position);
            viewHolder.name.setText(professional.name);
        } else if (type == 2) {
            final Professional professional = list.get(position);
            viewHolder.name.setText(professional.name);
        } else if (type == 1) {
            final Professional professional = list.get(position);
            // An empty country gives the one-argument help text with the name alone. Otherwise the
            // text takes the name and the country, and a null name is replaced by the beauty
            // string.
            if (professional.getCountryCountry().length() == 0) {
                viewHolder.name.setText(String.format(Locale.getDefault(),
                        getContext().getString(R.string.service_discovery_help_desc_2),
                        professional.name));
            } else {
                String str = String.format(Locale.getDefault(),
                        getContext().getString(R.string.service_discovery_help_desc),
                        professional.name, professional.getCountryCountry());
                if (professional.name == null)
                    str = String.format(Locale.getDefault(),
                            getContext().getString(R.string.service_discovery_help_desc),
                            getContext().getString(R.string.beauty), professional.getCountryCountry());
                viewHolder.name.setText(str);
            }

            // The email string is parsed as HTML, and LinkMovementMethod makes its links respond
            // to taps.
            viewHolder.desc.setText(Html.fromHtml(getContext().getString(R.string.service_discovery_help_desc_email)));
            viewHolder.desc.setMovementMethod(new LinkMovementMethod());
        } else {
            // The circular contact placeholder is decoded once, on the first card bound, and
            // reused by every later card.
            if (placeHolder == null)
                placeHolder = (Drawable) new BitmapDrawable(getContext().getResources(),
                        ImageProcessor.getCircularBitmapImage(BitmapFactory.decodeResource(getContext().getResources(),
                                R.drawable.ic_contact)));
            final Professional professional = list.get(position);
            Timber.d("List size: " + list.size());
            // A null entry leaves the row's views as they are.
            if (professional != null) {
                viewHolder.name.setText(professional.brandname);
                viewHolder.username.setText("@" + professional.username);
                // The neighbourhood is followed by an em dash and the distance only when
                // distance_display is set, for example "Soho — 2 km".
                viewHolder.location.setText(professional.neighbourhood + (professional.distance_display != null ? " \u2014 " + professional.distance_display : ""));

                // The plural word is used only for counts above one: 3 gives "3 " plus
                // booking_plural, and 1 gives "1 " plus booking.
                String bookingCountText = professional.bookingCount + " " + (professional.bookingCount > 1 ? context.getString(R.string.booking_plural) : context.getString(R.string.booking));

                viewHolder.bookings_count.setText(bookingCountText);

                // overall rating is stored on a 0-100 scale, shown on a 0-5 scale
                if (professional.ratingOverallStats / 20.0 > 0.0) {
                    viewHolder.rating.setVisibility(View.VISIBLE);
                    // For example, a stored 90 becomes 90 / 20.0 = 4.5 and is printed with one
                    // decimal in the default locale. A value of zero or below hides the rating.
                    viewHolder.rating.setText(String.format(Locale.getDefault(), "%.1f", professional.ratingOverallStats / 20.0));
                } else {
                    viewHolder.rating.setVisibility(View.GONE);
                }

                // Both branches set the visibility, because a recycled card would otherwise keep
                // the state of the professional it last showed.
                if (professional.houseCall) {
                    viewHolder.hasHouseCall.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.hasHouseCall.setVisibility(View.GONE);
                }

                // Glide shows the cached placeholder while the user image loads, then crops the
                // image to a circle and fades it in.
                requestManager.load(professional.getUserImg())
                        .placeholder((placeHolder))
                        .crossFade()
                        .transform(new CircleTransform(getContext()))
                        .into(viewHolder.photo);

                // Each of the three slots is filled from photo index 0, 1 or 2 when the list is
                // long enough. Empty slots become INVISIBLE, so they keep their space; with two
                // photos, photo3 is blank but still takes room. A null photo list or hidePhotos
                // hides the whole strip with GONE.
                if (professional.getPhotoImages() != null && !hidePhotos) {
                    viewHolder.gallery.setVisibility(View.VISIBLE);
                    if (professional.getPhotoImages().size() > 0) {
                        viewHolder.photo1.setVisibility(View.VISIBLE);
                        requestManager.load(professional.getPhotoImages().get(0))
                                .placeholder((R.drawable.square_grey))
                                .crossFade()
                                .into(viewHolder.photo1);
                    } else {
                        viewHolder.photo1.setVisibility(View.INVISIBLE);
                    }

                    if (professional.getPhotoImages().size() > 1) {
                        viewHolder.photo2.setVisibility(View.VISIBLE);
                        requestManager.load(professional.getPhotoImages().get(1))
                                .placeholder((R.drawable.square_grey))
                                .crossFade()
                                .into(viewHolder.photo2);
                    } else {
                        viewHolder.photo2.setVisibility(View.INVISIBLE);
                    }

                    if (professional.getPhotoImages().size() > 2) {
                        viewHolder.photo3.setVisibility(View.VISIBLE);
                        requestManager.load(professional.getPhotoImages().get(2))
                                .placeholder((R.drawable.square_grey))
                                .crossFade()
                                .into(viewHolder.photo3);
                    } else {
                        viewHolder.photo3.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.gallery.setVisibility(View.GONE);
                    viewHolder.photo1.setVisibility(View.GONE);
                    viewHolder.photo2.setVisibility(View.GONE);
                    viewHolder.photo3.setVisibility(View.GONE);
                }
            }
        }

        return rowView;
    }

    @Override
    public int getCount() {
        // The count comes from the constructor's list, not from the superclass.
        return list.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows and nothing-found rows cannot be tapped. Search-term rows and professional
        // cards stay enabled.
        return !list.get(position).isEmpty && !list.get(position).isTitle;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the four values returned by getItemViewType, 0 through 3, since recycled
        // views are pooled by type.
        return 4;
    }

    // 3 = title, 2 = search term, 1 = nothing found, 0 = professional
    @Override
    public int getItemViewType(int position) {
        // The flags are checked in order: isTitle first, then isSearch, then isEmpty. An entry
        // with several flags set takes the first match, and a position at or past the count falls
        // back to 0.
        return position >= getCount() ? 0 : (list.get(position).isTitle ? 3 : (list.get(position).isSearch ? 2 : (list.get(position).isEmpty ? 1 : 0)));
    }

    /**
     * Holds the child views looked up when a row is inflated, so that binding a recycled row needs
     * no further findViewById calls.
     */
    static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView username;
        TextView location;
        TextView bookings_count;
        TextView rating;
        TextView desc;
        View gallery;
        ImageView photo1;
        ImageView photo2;
        ImageView photo3;
        View hasHouseCall;
    }
}
