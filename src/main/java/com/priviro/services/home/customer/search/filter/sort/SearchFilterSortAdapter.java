/*
 * Shows a mixed list of search sort and filter entries in a RecyclerView and turns taps and typed
 * prices into sticky EventBus events. Each SearchSortFilter's getType() value is both the view
 * type and the key for binding: 0 is a header, 1 a sort-order row, 5 a shop-type row whose icon
 * can change, 4 a price row, 2 a divider, 6 the min/max price fields, and any other value a
 * checkbox row. Tapping a row sets that entry active, redraws the whole list and posts the entry.
 * Tapping a checkbox recomputes three shop-type flags from all checkbox entries of that type and
 * posts them together. Shared state is the filter list, which setData can replace, plus those
 * flags and the last typed min and max prices.
 */
package com.priviro.services.home.customer.search.filter.sort;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.CustomMaxPriceEvent;
import com.priviro.services.event.CustomMaxPriceOffersEvent;
import com.priviro.services.event.CustomMinPriceEvent;
import com.priviro.services.event.CustomMinPriceOffersEvent;
import com.priviro.services.event.FilterPriceEvent;
import com.priviro.services.event.FilterSortOrderEvent;
import com.priviro.services.event.FilterSortShopTypeEvent;
import com.priviro.services.event.ShopTypeFilterEvent;
import com.priviro.services.model.SearchSortFilter;
import com.priviro.services.util.Font;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchFilterSortAdapter extends RecyclerView.Adapter<SearchFilterSortAdapter.ViewHolder> {
    private final Context context;
    private List<SearchSortFilter> filterList;
    /**
     * Shop-type flags that syncShopTypes rebuilds from the checkbox entries and that are posted
     * together as one ShopTypeFilterEvent; they stay false until a checkbox is first tapped.
     */
    private boolean retailShop = false;
    private boolean homeBased = false;
    private boolean housecall = false;
    /**
     * Latest raw text of the min and max price fields, overwritten on every keystroke; null until
     * the user types.
     */
    private String minPriceValue;
    private String maxPriceValue;

    /**
     * Keeps the list by reference, so the active flags this adapter sets on entries are visible to
     * whoever else holds the same entries.
     */
    public SearchFilterSortAdapter(final List<SearchSortFilter> filterList, final Context context) {
        this.filterList = filterList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {


        final ViewHolder holder;

        // Types 1 and 5 inflate the same row layout but get different holders, so only binding
        // tells them apart; any unlisted type, for example 3, falls through to the checkbox row.
        if (viewType == 0) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_sort_header,
                    parent,
                    false);
            holder = new HeaderViewHolder(itemView);
        } else if (viewType == 1) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_sort_row,
                    parent,
                    false);
            holder = new RowViewHolder(itemView);
        } else if (viewType == 5) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_sort_row,
                    parent,
                    false);
            holder = new RowChangeIconViewHolder(itemView);
        } else if (viewType == 4) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_sort_row_without_icon,
                    parent,
                    false);
            holder = new RowWithoutIconViewHolder(itemView);
        } else if (viewType == 2) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_sort_divider,
                    parent,
                    false);
            holder = new DividerViewHolder(itemView);
        } else if (viewType == 6) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_sort_edit_text,
                    parent,
                    false);
            holder = new EditTextViewHolder(itemView);
        } else {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_sort_checkbox_row,
                    parent,
                    false);
            holder = new CheckBoxViewHolder(itemView);
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The entry is final because the click listeners below close over it; each bind installs a
        // new listener, so a recycled holder always acts on its current entry.
        final SearchSortFilter filter = filterList.get(position);


        if (holder.getItemViewType() == 0) {
            final HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.headerText.setText(filter.getName());
            viewHolder.headerContainer.setBackgroundColor(filter.getColor());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // The 8 value is converted by AppSettings.getPixel before use as a margin. Both flags
            // set gives top and bottom margins, paddingBottom alone gives only a bottom margin,
            // and every other case, including both flags false, gives only a top margin.
            if (filter.paddingBottom && filter.paddingTop) {
                params.setMargins(0, (int) AppSettings.getPixel(context, 8), 0, (int) AppSettings.getPixel(context, 8));
                viewHolder.headerContainer.setLayoutParams(params);
            } else if (filter.paddingBottom) {
                params.setMargins(0, 0, 0, (int) AppSettings.getPixel(context, 8));
                viewHolder.headerContainer.setLayoutParams(params);
            } else {
                params.setMargins(0, (int) AppSettings.getPixel(context, 8), 0, 0);
                viewHolder.headerContainer.setLayoutParams(params);
            }

        } else if (holder.getItemViewType() == 1) {
            final RowViewHolder viewHolder = (RowViewHolder) holder;

            viewHolder.rowText.setText(filter.getName());
            viewHolder.icon.setImageResource(filter.getIcon());

            toggleRowFilter(filter.active, viewHolder.rowText,
                    viewHolder.checkMark,
                    viewHolder.icon);

            viewHolder.rowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The flag is set before notifyDataSetChanged so the rebind draws the
                    // checkmark. postSticky keeps this event as the latest of its type for
                    // subscribers that register later.
                    filter.active = true;
                    notifyDataSetChanged();
                    EventBus.getDefault().postSticky(new FilterSortOrderEvent(filter));
                }
            });
        } else if (holder.getItemViewType() == 5) {
            final RowChangeIconViewHolder viewHolder = (RowChangeIconViewHolder) holder;

            viewHolder.rowText.setText(filter.getName());
            viewHolder.icon.setImageResource(filter.getIcon());

            // A zero active icon means none is set, so the default icon set just above stays.
            // Setting the default first also clears an active icon left on a recycled holder.
            if (filter.active && filter.getActiveIcon() != 0) {

                viewHolder.icon.setImageResource(filter.getActiveIcon());
            }


            toggleRowChangeIconFilter(filter.active, viewHolder.rowText,
                    viewHolder.checkMark);

            viewHolder.rowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    filter.active = true;
                    notifyDataSetChanged();
                    EventBus.getDefault().postSticky(new FilterSortShopTypeEvent(filter));
                }
            });
        } else if (holder.getItemViewType() == 4) {
            final RowWithoutIconViewHolder viewHolder = (RowWithoutIconViewHolder) holder;

            viewHolder.text.setText(filter.getName());

            togglePriceFilter(filter.active, viewHolder.text,
                    viewHolder.checkMark);

            viewHolder.rowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    filter.active = true;
                    notifyDataSetChanged();
                    EventBus.getDefault().postSticky(new FilterPriceEvent(filter));
                }
            });
        } else if (holder.getItemViewType() == 2) {
            final DividerViewHolder holder1 = (DividerViewHolder) holder;

        } else if (holder.getItemViewType() == 6) {
            // Nothing is bound here, because the price fields' listeners are attached once in
            // EditTextViewHolder's constructor.
            final EditTextViewHolder holder1 = (EditTextViewHolder) holder;
        } else {
            final CheckBoxViewHolder viewHolder = (CheckBoxViewHolder) holder;

            viewHolder.checkboxRowText.setText(filter.getName());
            viewHolder.checkBox.setChecked(filter.active);
            viewHolder.checkBoxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The tap lands on the container, not the box, so the box is flipped by hand
                    // and its new state becomes the entry's active flag.
                    viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                    filter.active = viewHolder.checkBox.isChecked();


                    // Post event here
                    syncShopTypes(holder.getItemViewType());
                    // syncShopTypes runs first so the event carries all three flags, not only the
                    // tapped one. For example, with retail checked and home-based unchecked,
                    // checking the remaining box posts (true, false, true).
                    EventBus.getDefault().postSticky(new ShopTypeFilterEvent(retailShop, homeBased, housecall));

                }
            });
        }

    }

    /**
     * Scans every entry whose type matches the tapped holder's view type and maps each entry to a
     * flag by comparing its name with the string resources. Any name of that type that is neither
     * retail nor home-based sets housecall, and if two entries map to one flag the later one wins.
     */
    private void syncShopTypes(final int type) {
        for (final SearchSortFilter f : filterList) {
            if (f.getType() != type) {
                continue;
            }
            if (f.getName().equals(context.getString(R.string.search_filter_retail_shop))) {
                retailShop = f.active;
            } else if (f.getName().equals(context.getString(R.string.search_filter_home_based_shop))) {
                homeBased = f.active;
            } else {
                housecall = f.active;
            }
        }
    }

    /**
     * Both branches set every property, because recycled views keep the previous styling. GONE
     * rather than INVISIBLE means the inactive checkmark takes up no space.
     */
    private void togglePriceFilter(final boolean active, final TextView text, final View checkMark) {

        if (active) {
            text.setTypeface(Font.getInstance(context).getRobotoMedium());
            text.setTextColor(ContextCompat.getColor(context, R.color.turquoise_500));
            checkMark.setVisibility(View.VISIBLE);

        } else {
            text.setTypeface(Font.getInstance(context).getRobotoRegular());
            text.setTextColor(ContextCompat.getColor(context, R.color.grey_500));
            checkMark.setVisibility(View.GONE);

        }
    }

    /**
     * Applies the same styling as the price rows. The icon is left alone because onBindViewHolder
     * chooses it by swapping the resource.
     */
    private void toggleRowChangeIconFilter(final boolean active, final TextView rowText, final View checkMark) {

        if (active) {
            rowText.setTypeface(Font.getInstance(context).getRobotoMedium());
            rowText.setTextColor(ContextCompat.getColor(context, R.color.turquoise_500));
            checkMark.setVisibility(View.VISIBLE);

        } else {
            rowText.setTypeface(Font.getInstance(context).getRobotoRegular());
            rowText.setTextColor(ContextCompat.getColor(context, R.color.grey_500));
            checkMark.setVisibility(View.GONE);

        }
    }

    /**
     * Like the other toggles, but it also tints the icon: turquoise when active and a lighter grey
     * when inactive.
     */
    private void toggleRowFilter(final boolean active, final TextView rowText, final View checkMark, final ImageView icon) {

        if (active) {
            rowText.setTypeface(Font.getInstance(context).getRobotoMedium());
            rowText.setTextColor(ContextCompat.getColor(context, R.color.turquoise_500));
            checkMark.setVisibility(View.VISIBLE);
            icon.setColorFilter(ContextCompat.getColor(context, R.color.turquoise_500));

        } else {
            rowText.setTypeface(Font.getInstance(context).getRobotoRegular());
            rowText.setTextColor(ContextCompat.getColor(context, R.color.grey_500));
            checkMark.setVisibility(View.GONE);
            icon.setColorFilter(ContextCompat.getColor(context, R.color.grey_200));

        }
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // The view type is the entry's own type, so the layout chosen in onCreateViewHolder and
        // the cast in onBindViewHolder both depend on this value.
        return filterList.get(position).getType();

    }

    /**
     * Swaps only the list reference. Later count, type and bind calls read from the new list.
     */
    public void setData(final List<SearchSortFilter> data) {
        filterList = data;

    }

    //    Row Types
    private class HeaderViewHolder extends ViewHolder {
        /**
         * The header container is the view whose background colour and margins onBindViewHolder
         * sets.
         */
        View headerContainer;
        TextView headerText;

        HeaderViewHolder(final View itemView) {
            super(itemView);
            headerContainer = itemView.findViewById(R.id.container);
            headerText = (TextView) itemView.findViewById(R.id.text);
        }
    }

    private class DividerViewHolder extends ViewHolder {

        /**
         * The divider layout needs no binding, so no views are looked up.
         */
        DividerViewHolder(final View itemView) {
            super(itemView);

        }
    }

    private class RowViewHolder extends ViewHolder {
        TextView rowText;
        ImageView icon;
        View checkMark;
        View rowContainer;

        RowViewHolder(final View itemView) {
            super(itemView);
            rowText = (TextView) itemView.findViewById(R.id.text);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            checkMark = itemView.findViewById(R.id.checkmark_icon_container);
            rowContainer = itemView.findViewById(R.id.row_container);
        }
    }

    /**
     * Finds the same view ids as RowViewHolder; the two holders differ only in how
     * onBindViewHolder fills them.
     */
    private class RowChangeIconViewHolder extends ViewHolder {
        TextView rowText;
        ImageView icon;
        View checkMark;
        View rowContainer;

        RowChangeIconViewHolder(final View itemView) {
            super(itemView);
            rowText = (TextView) itemView.findViewById(R.id.text);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            checkMark = itemView.findViewById(R.id.checkmark_icon_container);
            rowContainer = itemView.findViewById(R.id.row_container);
        }
    }

    private class RowWithoutIconViewHolder extends ViewHolder {
        TextView text;
        View checkMark;
        View rowContainer;

        RowWithoutIconViewHolder(final View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
            checkMark = itemView.findViewById(R.id.checkmark_icon_container);
            rowContainer = itemView.findViewById(R.id.row_container);
        }
    }

    private class EditTextViewHolder extends ViewHolder {
        /**
         * Both price fields share one focus listener, which is kept in this field.
         */
        EditText minPrice, maxPrice;
        View.OnFocusChangeListener focusChangeListener;

        EditTextViewHolder(final View itemView) {
            super(itemView);
            minPrice = (EditText) itemView.findViewById(R.id.min_price_edit_text);
            maxPrice = (EditText) itemView.findViewById(R.id.max_price_edit_text);


            // Watchers are added once per holder, here rather than in bind, so recycling the
            // holder does not stack extra watchers on the fields.
            minPrice.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(final Editable s) {
                }

                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                // Every keystroke posts two sticky events with the raw string, including an empty
                // string when the field is cleared; no number parsing happens here.
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    minPriceValue = s.toString();
                    EventBus.getDefault().postSticky(new CustomMinPriceEvent(minPriceValue));
                    EventBus.getDefault().postSticky(new CustomMinPriceOffersEvent(minPriceValue));
                }
            });

            maxPrice.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(final Editable s) {
                }

                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    maxPriceValue = s.toString();
                    EventBus.getDefault().postSticky(new CustomMaxPriceEvent(maxPriceValue));
                    EventBus.getDefault().postSticky(new CustomMaxPriceOffersEvent(maxPriceValue));
                }
            });

            focusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, final boolean hasFocus) {

                    // The keyboard is hidden only when the field losing focus finds neither price
                    // field focused, so moving between the min and max fields keeps the keyboard
                    // open.
                    if (!hasFocus && (!minPrice.hasFocus() && !maxPrice.hasFocus())) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    // Gaining focus posts a new entry named with the specific-range string, so
                    // subscribers get the custom-range choice before any text is typed. This entry
                    // is not in filterList, so no row's active flag changes.
                    if (hasFocus) {
                        SearchSortFilter filter = new SearchSortFilter();
                        filter.setName(context.getString(R.string.search_filter_price_specific_range));

                        EventBus.getDefault().postSticky(new FilterPriceEvent(filter));
                    }
                }
            };

            // Both fields use one listener, and the check at the top of it tells the two fields
            // apart by their focus state.
            minPrice.setOnFocusChangeListener(focusChangeListener);
            maxPrice.setOnFocusChangeListener(focusChangeListener);
        }
    }

    private class CheckBoxViewHolder extends ViewHolder {
        TextView checkboxRowText;
        CheckBox checkBox;
        View checkBoxContainer;

        /**
         * The container, not the checkbox, gets the click listener in onBindViewHolder, so a tap
         * anywhere on the row toggles it.
         */
        CheckBoxViewHolder(final View itemView) {
            super(itemView);

            checkboxRowText = (TextView) itemView.findViewById(R.id.text);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            checkBoxContainer = itemView.findViewById(R.id.checkbox_row_container);


        }
    }

    /**
     * A common base type, so onCreateViewHolder can return any row holder; onBindViewHolder casts
     * it back using the view type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(final View itemView) {
            super(itemView);
        }
    }
}
