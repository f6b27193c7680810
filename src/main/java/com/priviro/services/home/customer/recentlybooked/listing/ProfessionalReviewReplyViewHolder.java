/*
 * Shows a professional's reply to a review as a full-width row in a staggered grid. onBind fills
 * in the avatar, a header with the professional's username and the reply text, then
 * measureReplyHeight waits for layout to decide whether the reply is collapsed behind the "more"
 * button. The isExpanded flag is set by that measurement and flipped by onClickMore. Both paths
 * end by sizing the line view to the row's height.
 */
package com.priviro.services.home.customer.recentlybooked.listing;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Review;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Utility;

public class ProfessionalReviewReplyViewHolder extends BaseViewHolder<DiscoveryItem> {

    private static final int MAX_LINES = 500;

    @BindView(R.id.artist_image)
    ImageView artistImage;

    @BindView(R.id.artist_username)
    TextView artistUsername;

    @BindView(R.id.reply_text)
    TextView replyText;

    @BindView(R.id.line)
    View line;

    @BindView(R.id.ll_container)
    View container;

    @BindView(R.id.btn_description_more)
    ImageButton more;

    /**
     * Kept from the last bind so onClickMore can set the same text again after changing the line
     * limit.
     */
    private String replyContent;

    /**
     * True while the reply shows in full. It is set again by each measurement, so a recycled
     * holder does not keep the previous row's state.
     */
    private boolean isExpanded;

    public ProfessionalReviewReplyViewHolder(ViewGroup parent) {
        super(parent, R.layout.frame_professional_reply);
        ButterKnife.bind(this, itemView);
        // Layout params copied into StaggeredGridLayoutManager params and marked full-span make
        // the row cover every column of the grid.
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onBind(DiscoveryItem item) {
        Review review = item.review;

        // With an image URL, the avatar is loaded with a circular crop and the placeholder shows
        // until it arrives. Otherwise the placeholder is set directly, so a recycled row does not
        // keep the last avatar.
        if (!Utility.isEmpty(review.professional.getImageUrl(review.professional))) {
            Glide.with(context).load(review.professional.getImageUrl(review.professional))
                    .placeholder(R.drawable.anonymous_artist_circle)
                    .crossFade().transform(new CircleTransform(context))
                    .into(artistImage).getRequest();
        }else {
            artistImage.setImageResource(R.drawable.anonymous_artist_circle);
        }

        // The header string resource is formatted with the username and parsed as HTML, so markup
        // in the resource is rendered.
        artistUsername.setText(Html
                .fromHtml(String.format(context.getString(R.string.professional_reply_review_header),
                        review.professional.username)));

        replyContent = review.getReviewReplyContent(review);
        replyText.setText(replyContent);

        measureReplyHeight();
    }

    // Collapses long replies to two lines and shows the "more" button once the text has been laid out.
    private void measureReplyHeight() {
        replyText.post(new Runnable() {
            @Override
            public void run() {
                // post runs this after the new text has been laid out; reading the height directly
                // in onBind would give a stale or zero height.
                final int h = replyText.getHeight();
                // A reply taller than 30 after AppSettings.getDp is cut to two ellipsized lines,
                // the button shows, and the line gets the height from getPixel(104). A shorter
                // reply stays in full, the button is hidden, and the line matches the container.
                if(AppSettings.getDp(context, h) > 30){
                    isExpanded = false;
                    more.setVisibility(View.VISIBLE);
                    replyText.setMaxLines(2);
                    replyText.setEllipsize(TextUtils.TruncateAt.END);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line.getLayoutParams();
                    params.height = (int) AppSettings.getPixel(context, 104);
                    line.setLayoutParams(params);
                }else {
                    isExpanded = true;
                    more.setVisibility(View.GONE);
                    measureContainerHeight();
                }
            }
        });
    }

    /**
     * Reads the container's height after layout and gives the line that height, so the line
     * follows the row as it grows or shrinks.
     */
    private void measureContainerHeight() {
        container.post(new Runnable() {
            @Override
            public void run() {
                int h = container.getHeight();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line.getLayoutParams();
                params.height = h;

                line.setLayoutParams(params);
            }
        });
    }

    @OnClick(R.id.btn_description_more)
    public void onClickMore() {
        // A collapsed reply grows to MAX_LINES with no ellipsis, and an expanded one goes back to
        // two lines. The text is then set again and the flag flipped before the container is
        // measured again.
        if(isExpanded){
            replyText.setMaxLines(2);
            replyText.setEllipsize(TextUtils.TruncateAt.END);
        }else {
            replyText.setMaxLines(MAX_LINES);
            replyText.setEllipsize(null);
        }
        replyText.setText(replyContent);
        isExpanded = !isExpanded;
        measureContainerHeight();
    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
