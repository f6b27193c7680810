/*
 * Fills one full-width cell of a staggered grid from a DiscoveryItem. The title is always set, and
 * the rest takes one of two paths. With no desc and no trendDirection, the value shows a
 * placeholder and the trend row is hidden. Otherwise the value and trend row are shown, and the
 * arrow and text colour are picked from the wording of trendDirection.
 */
package com.priviro.services.home.artist.home.report;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

/**
 * One figure of a professional's reports (revenue, bookings, views) for the period picked in the
 * graph: its label ({@code title}), the figure ({@code value}) and how it moved since the
 * period before ({@code trendDirection}, {@code desc}). Without a picked period only the label shows.
 */
public class ProfessionalStatsViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.stats_title)
    TextView title;
    @BindView(R.id.stats_value)
    TextView value;
    @BindView(R.id.stats_trend_container)
    View trendContainer;
    @BindView(R.id.stats_trend_icon)
    ImageView trendIcon;
    @BindView(R.id.stats_trend_text)
    TextView trendText;

    public ProfessionalStatsViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_professional_stats);
        ButterKnife.bind(this, itemView);
        // The inflated view's params are copied into StaggeredGridLayoutManager params and marked
        // full span, so the cell stretches across every column instead of taking one.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onBind(DiscoveryItem item) {
        title.setText(item.title);

        // One non-empty field is enough to count as having a period; only when desc and
        // trendDirection are both empty does the placeholder path run.
        boolean hasPeriod = !Utility.isEmpty(item.desc) || !Utility.isEmpty(item.trendDirection);
        if (!hasPeriod) {
            value.setText(R.string.feed_no_value);
            // Holders are reused, so the container must be hidden here explicitly; the early
            // return leaves the icon and trend text as a previous item set them, but they sit
            // inside the hidden container.
            trendContainer.setVisibility(View.GONE);
            return;
        }

        value.setText(String.valueOf(item.value));
        trendContainer.setVisibility(View.VISIBLE);
        trendText.setText(item.desc);

        // Null becomes an empty string, which matches no prefix and falls to the neutral branch.
        // The text is lowercased, so "Increase" and "UP" both match; for example "Increase 12%"
        // becomes "increase 12%" and gets the up arrow in chartreuse.
        String direction = item.trendDirection == null ? "" : item.trendDirection.toLowerCase();
        if (direction.startsWith("up") || direction.startsWith("increase") || direction.startsWith("positive")) {
            trendIcon.setVisibility(View.VISIBLE);
            trendIcon.setImageResource(android.R.drawable.arrow_up_float);
            trendText.setTextColor(ContextCompat.getColor(context, R.color.chartreuse500));
        } else if (direction.startsWith("down") || direction.startsWith("decrease") || direction.startsWith("negative")) {
            trendIcon.setVisibility(View.VISIBLE);
            trendIcon.setImageResource(android.R.drawable.arrow_down_float);
            trendText.setTextColor(ContextCompat.getColor(context, R.color.feed_trend_down));
        } else {
            // Every branch sets both the icon's visibility and the text colour, so a reused row
            // never keeps the previous item's arrow or colour.
            trendIcon.setVisibility(View.GONE);
            trendText.setTextColor(ContextCompat.getColor(context, R.color.feed_text_secondary));
        }
    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
