/*
 * Lists payout transactions, held as Appointment items, in a RecyclerView with date-based sticky
 * section headers from the timehop library. Each item's type field doubles as its view type: 100
 * is an intro header row, 101 a load-more spinner and any other value a transaction row.
 * getHeaderId groups rows by payout day, and the same id decides whether a row shows a separator
 * under it. onCreateHeaderViewHolder and onBindHeaderViewHolder build and label the sticky header
 * for each group. Strings, date formats, a color and the current date are computed once in the
 * constructor.
 */
package com.priviro.services.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.Account;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.Client;
import com.priviro.services.util.Utility;
import com.priviro.services.view.FontText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransactionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<TransactionsAdapter.ViewHolder> {
    List<Appointment> mItems;
    Context mContext;
    String payoutHeaderPrepend, todayText;
    Calendar today;
    SimpleDateFormat formatDate, formatDateCurrentYear;
    /**
     * type is the mode passed by the caller and is read only in getHeaderId, where the value 1
     * changes the result for the first row.
     */
    int currentDay, currentMonth, currentYear, pinkColor, type;

    public TransactionsAdapter(Context context, List<Appointment> items, int type) {
        this.mItems = items;
        this.mContext = context;
        this.type = type;
        // Resolves the strings and the color from the context once, so binding does not repeat
        // these lookups.
        payoutHeaderPrepend = mContext.getString(R.string.payout_header_text);
        todayText = mContext.getString(R.string.today);
        // The date is read once here, so a header reads as today only for the day the adapter was
        // created.
        today = Calendar.getInstance();
        currentDay = today.get(Calendar.DAY_OF_MONTH);
        currentMonth = today.get(Calendar.MONTH);
        currentYear = today.get(Calendar.YEAR);
        // The full pattern includes the year; the shorter one is used for payouts in the current
        // year. Both take day and month names from the default locale.
        formatDate = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
        formatDateCurrentYear = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
        pinkColor = ContextCompat.getColor(mContext, R.color.pink500);
    }

    /**
     * Holder for the load-more row; its spinner is tinted with the cached pink color when the
     * holder is created.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.pgb_load_more);
            progressBar.getIndeterminateDrawable().setColorFilter(pinkColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Shared by transaction rows, the intro header row and sticky section headers. Each creation
     * path fills only the fields its layout has, and the rest stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name, date, amount, noShow;
        public View transactionsSeparator, sectionHeaderSeparator;
        public TextView headerPrepend;
        public TextView sectionHeaderDate, sectionHeaderAmount;

        public ViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // The view type comes straight from Appointment.type through getItemViewType, so model
        // items standing for these rows must carry 100 or 101.
        if (viewType == 100) { // Header
            View header = LayoutInflater.from(mContext).inflate(R.layout.item_payout_header, parent, false);
            vh = new ViewHolder(header);
            ((ViewHolder) vh).headerPrepend = (FontText) header.findViewById(R.id.tv_payout_header_prepend);
        } else if (viewType == 101) { // Load more
            View loadMore = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_load_more, parent, false);
            vh = new ProgressViewHolder(loadMore);
        } else { // Regular item
            View transactions = LayoutInflater.from(mContext).inflate(R.layout.item_payout_transactions, parent, false);
            vh = new ViewHolder(transactions);
            ((ViewHolder) vh).name = (FontText) transactions.findViewById(R.id.tv_payout_transaction_name);
            ((ViewHolder) vh).date = (FontText) transactions.findViewById(R.id.tv_payout_transaction_date);
            ((ViewHolder) vh).amount = (FontText) transactions.findViewById(R.id.tv_payout_transaction_amount);
            ((ViewHolder) vh).noShow = (FontText) transactions.findViewById(R.id.tv_payout_no_show);
            ((ViewHolder) vh).transactionsSeparator = transactions.findViewById(R.id.v_separator);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The load-more holder is not a ViewHolder and takes the else branch. For transaction
        // rows, a separator shows only when getHeaderId of the next item matches this one, so the
        // last row of each payout day, and of the list, has none.
        if (vh instanceof ViewHolder) {
            // Get item at a position
            Appointment item = mItems.get(position);
            // Check if its a header
            if (item.type == 100) {
                ((ViewHolder) vh).headerPrepend.setText(payoutHeaderPrepend);
            } else {
                // Check if its not for last element
                if ((position + 1) < mItems.size()) {
                    // Check if both items on same day
                    if (getHeaderId(position) == getHeaderId(position + 1)) {
                        ((ViewHolder) vh).transactionsSeparator.setVisibility(View.VISIBLE);
                    } else {
                        ((ViewHolder) vh).transactionsSeparator.setVisibility(View.GONE);
                    }
                } else {
                    ((ViewHolder) vh).transactionsSeparator.setVisibility(View.GONE);
                }
                // The text fields are set only when a customer is present. The amount turns blue
                // when the transaction carries a payout_id and green otherwise.
                if (!Utility.isEmpty(item.customer)) {
                    Client client = item.customer;
                    // Customer Name
                    if (!Utility.isEmpty(client.firstName)) {
                        // The display name is built into client.name, modifying the model in
                        // place. It uses first and last name when a first name exists, else the
                        // linked account's first and last name.
                        client.name = client.firstName;
                        if (!Utility.isEmpty(client.lastName))
                            client.name += " " + client.lastName;
                    } else if (!Utility.isEmpty(client.user)) {
                        Account account = client.user;
                        client.name = account.getFirst_name();
                        if (!Utility.isEmpty(account.last_name))
                            client.name += " " + account.last_name;
                    }
                    if (!Utility.isEmpty(client.name))
                        ((ViewHolder) vh).name.setText(client.name);

                    // Desc
                    ((ViewHolder) vh).date.setText(item.desc);
                    // Price Payout
                    ((ViewHolder) vh).amount.setText(item.pricePayoutDisplay);
                    // Check if this transaction has a payout_id
                    if (!Utility.isEmpty(item.payout_id)) {
                        ((ViewHolder) vh).amount.setTextColor(ContextCompat.getColor(mContext, R.color.blue_400));
                    } else {
                        ((ViewHolder) vh).amount.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
                    }
                    // Check if the transaction is a no-show, and display NO-SHOW if it is
                    if (item.action == 2) {
                        ((ViewHolder) vh).noShow.setVisibility(View.VISIBLE);
                    } else {
                        ((ViewHolder) vh).noShow.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // At the end of the scrollview, show incremental loading progress bar at the end
            ((ProgressViewHolder) vh).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the model's own type field, so the view type and the header check in
        // onBindViewHolder always agree.
        return mItems.get(position).type;
    }

    /**
     * Provides headerId for sticky header
     *
     * @param itemPosition the position of an item in the modeled list
     */
    @Override
    public long getHeaderId(int itemPosition) {
        // -1 is returned for the first row when type is 1, for rows without a payout and for rows
        // whose payoutAt does not parse.
        long headerId = -1; // header id is the payout date
        if (type != 1 || itemPosition != 0) {
            Appointment appt = mItems.get(itemPosition);
            if (!Utility.isEmpty(appt.payout)) {
                String datePayout = appt.payout.payoutAt;
                Date payoutDate = AppSettings.parseDate(datePayout);
                if (!Utility.isEmpty(payoutDate)) {
                    // Format headerId
                    Calendar date = Calendar.getInstance(Locale.getDefault());
                    date.setTime(payoutDate);
                    // The id packs the date as year*10000 + month*100 + day, with Calendar's
                    // zero-based month. Day 15 of the third month of year Y gives Y*10000 + 215.
                    // Month*100 stays at or below 1100 and day at or below 31, so distinct days
                    // never share an id.
                    int day = date.get(Calendar.DAY_OF_MONTH);
                    int month = date.get(Calendar.MONTH);
                    int year = date.get(Calendar.YEAR);
                    // The headerId will be unique notation for sticky header
                    headerId = year * 10000 + month * 100 + day;
                }
            }
        }
        return headerId;
    }

    /**
     * Create the view for the sticky header item
     */
    @Override
    public ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Sticky header holders fill only the section header fields; onBindHeaderViewHolder writes
        // just sectionHeaderDate.
        View header = LayoutInflater.from(mContext).inflate(R.layout.item_payout_transactions_section_header, parent, false);
        ViewHolder vh = new ViewHolder(header);
        vh.sectionHeaderDate = (FontText) header.findViewById(R.id.tv_payout_section_header_date);
        vh.sectionHeaderAmount = (FontText) header.findViewById(R.id.tv_payout_section_header_amount);
        vh.sectionHeaderSeparator = header.findViewById(R.id.v_payout_section_header_separator);
        return vh;
    }

    /**
     * Bind the date to the sticky header
     *
     * @param itemPosition the position of an item in the modeled list
     */
    @Override
    public void onBindHeaderViewHolder(ViewHolder vh, int itemPosition) {
        // The label is the today text when day, month and year match the date cached at
        // construction. Within the current year it uses the short pattern, otherwise the full one,
        // and the result is upper-cased. Without a parsable payout date the header keeps its
        // previous text.
        Appointment item = mItems.get(itemPosition);
        if (!Utility.isEmpty(item.payout)) {
            String dateString;
            String datePayout = item.payout.payoutAt;
            Date payoutDate = AppSettings.parseDate(datePayout);
            if (!Utility.isEmpty(payoutDate)) {
                // Extract date information
                Calendar date = Calendar.getInstance(Locale.getDefault());
                date.setTime(payoutDate);
                int day = date.get(Calendar.DAY_OF_MONTH);
                int month = date.get(Calendar.MONTH);
                int year = date.get(Calendar.YEAR);
                // Check if today
                if (currentDay == day && currentMonth == month && currentYear == year) {
                    dateString = todayText.toUpperCase();
                } else if (currentYear == year) {
                    dateString = formatDateCurrentYear.format(payoutDate);
                } else {
                    dateString = formatDate.format(payoutDate);
                }
                // Set the text
                vh.sectionHeaderDate.setText(dateString.toUpperCase());
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mItems == null ? 0 : mItems.size();
    }
}
