package com.priviro.services.home.settings.admin;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.model.SearchItem;
import com.priviro.services.util.Utility;

import java.util.List;
import java.util.Locale;

/**
 * The rows of the admin search: trending and recent searches before one types, then the matching
 * professionals and the "see all" rows. The part of each row that matches the search term is bold.
 * Item types: 0 trending term, 1 recent search, 2 recent professional, 3 term, 4 professional,
 * 5 all professionals, 6 all works.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

    private static final int TYPE_ALL_PROFESSIONALS = 5;
    private static final int TYPE_ALL_TERMS = 6;

    private final List<SearchItem> items;
    private String searchTerm;

    public SearchAdapter(List<SearchItem> items) {
        this.items = items;
    }

    /** Sets the term to show in bold in the rows. */
    public void updateSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_search_term, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        SearchItem item = items.get(position);
        String text = item.getText() == null ? "" : item.getText();

        if (item.getType() == TYPE_ALL_PROFESSIONALS || item.getType() == TYPE_ALL_TERMS) {
            // the "see all" rows stand out whole
            holder.text.setText(text);
            holder.text.setTypeface(null, Typeface.BOLD);
        } else {
            holder.text.setTypeface(null, Typeface.NORMAL);
            holder.text.setText(highlight(text));
        }
    }

    private CharSequence highlight(String text) {
        if (Utility.isEmpty(searchTerm) || Utility.isEmpty(text)) {
            return text;
        }
        int start = text.toLowerCase(Locale.getDefault()).indexOf(searchTerm.toLowerCase(Locale.getDefault()));
        if (start < 0) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + searchTerm.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class SearchViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        SearchViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
