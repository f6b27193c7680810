/*
 * Displays one customer review as a full-width row and handles its share and reply buttons. onBind
 * stores the review and decides which parts show: the reply button, and the customer's image,
 * name, date and service line. Both click handlers read the stored review, so they do nothing
 * before the first bind. A reply depends on the plan permission for reply_to_customer_reviews.
 * Without it, a subscription or upgrade block fragment is added over the screen; with it, a reply
 * fragment is placed in the row's own container.
 */
package com.priviro.services.home.customer.recentlybooked.listing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.ScrollToBusinessEvent;
import com.priviro.services.home.artist.home.subscription.block.FragmentSubscriptionBlock;
import com.priviro.services.home.customer.shops.detail.ProfessionalProfileActivity;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.ProfessionalPlan;
import com.priviro.services.model.Review;
import com.priviro.services.model.User;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ReviewCustomerViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.customer_image)
    ImageView customerImage;

    @BindView(R.id.customer_username)
    TextView customerUsername;

    @BindView(R.id.professional_rating)
    RatingBar ratingBar;

    @BindView(R.id.review_date)
    TextView reviewDate;

    @BindView(R.id.service_name)
    TextView serviceName;

    @BindView(R.id.review_text)
    TextView reviewText;

    @BindView(R.id.share_review)
    View shareReview;

    @BindView(R.id.reply_review)
    View replyReview;

    @BindView(R.id.reply_review_fragment_container)
    View fragmentContainer;

    /**
     * Set in onBind and read by both click handlers.
     */
    private Review review;

    public ReviewCustomerViewHolder(ViewGroup parent) {
        super(parent, R.layout.customer_review_layout);
        ButterKnife.bind(this, itemView);
        // Full-span params make the row cover every column of the staggered grid.
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onBind(DiscoveryItem item) {
        review = item.review;
        User customer = ((Review) review).customerUser;

        // The reply button appears only when the logged-in professional's id equals the review's
        // professional id and no professional reply exists yet. Every other case hides it, which
        // also resets recycled rows.
        if(AppSettings.getCurrentProUserId().equals(review.professional.id)){
            if(!Utility.isEmpty(review.professionalReply)){
                replyReview.setVisibility(View.GONE);
            }else {
                replyReview.setVisibility(View.VISIBLE);
            }
        }else {
            replyReview.setVisibility(View.GONE);
        }

        shareReview.setVisibility(View.VISIBLE);

        // Deal reviews hide the customer image, name, date and service line. The else branch shows
        // them again because a recycled holder may have hidden them.
        if(item.dealReview){
            customerImage.setVisibility(View.GONE);
            reviewDate.setVisibility(View.GONE);
            customerUsername.setVisibility(View.GONE);
            serviceName.setVisibility(View.GONE);
        }else {
            customerImage.setVisibility(View.VISIBLE);
            reviewDate.setVisibility(View.VISIBLE);
            customerUsername.setVisibility(View.VISIBLE);
            serviceName.setVisibility(View.VISIBLE);
            // With no customer user, the image and name are left as they were.
            if (!Utility.isEmpty(customer)) {
                if (!Utility.isEmpty(customer.userImg)) {
                    Glide.with(context)
                            .load(customer.userImg)
                            .crossFade().transform(new CircleTransform(context))
                            .into(customerImage);
                } else {
                    customerImage.setImageResource(R.drawable.priviro_colored_placeholder);
                }

                customerUsername.setText(customer.firstName);
            }

            // The service line joins the title and price strings with nothing between them.
            serviceName.setText(review.getReviewTitle(review) + review.getServicePrice(review));

        }
        // The overall rating is divided by 20 and rounded down to the nearest half star. For
        // example, 87 gives 4.35, doubled 8.7, floored to 8, halved to 4.0; 90 gives exactly 4.5.
        float rating = (float) (Math.floor(review.ratingOverall / 20f * 2) / 2);
        ratingBar.setRating(rating);
        reviewDate.setText(review.getFormattedDate(review));
        // Empty review text hides the view rather than leaving a blank gap.
        if(!Utility.isEmpty(review.getReviewContentWithoutUsername(review))){
            reviewText.setVisibility(View.VISIBLE);
            reviewText.setText(review.getReviewContentWithoutUsername(review));
        }else {
            reviewText.setVisibility(View.GONE);
        }
        
    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }

    @OnClick(R.id.share_review)
    public void onClickShareReview() {
        if(!Utility.isEmpty(review)){

            // The share is recorded with the booking id before the chooser opens.
            HashMap<String, String> map = new VaniHashMap<>();
            map.put("booking_id", review.bookingId);
            Utility.sendEventTracking(context, "Screen - Review Shared", map);

            // The plain-text message is a fixed sentence followed by the review URL, offered
            // through the system chooser so the user picks the app.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Check out this review on Priviro! " + review.reviewUrl);

            context.startActivity((Intent.createChooser(sharingIntent, "Share Review!")));
        }
    }
    
    @OnClick(R.id.reply_review)
    public void onClickReplyReview() {
        if(!Utility.isEmpty(review)){

            // There are three outcomes. With no permission entry, a subscribe prompt appears. With
            // an entry that is not enabled, an upgrade prompt shows its price. With an enabled
            // entry, the reply form opens.
            ProfessionalPlan.PermissionObject permissionObject = ProfessionalPlan.isPermissionEnabled("reply_to_customer_reviews");
            if (Utility.isEmpty(permissionObject.permission)) {
                Bundle args = new Bundle();
                args.putString("title", context.getString(R.string.reply_review_dialog_title));
                args.putString("desc", context.getString(R.string.reply_review_dialog_message));
                args.putBoolean("showButton", true);
                args.putString("button_string", context.getString(R.string.subscribe_now));
                args.putBoolean("popBackStack", true);
                args.putBoolean("show_priviro_dialog", true);

                // The sticky event stays posted, so a subscriber that registers later still
                // receives it.
                EventBus.getDefault().postSticky(new ScrollToBusinessEvent());
                FragmentSubscriptionBlock fragmentSubscriptionBlock =
                        FragmentSubscriptionBlock.create(args, true, permissionObject);
                // The block goes over the profile layout when the host is
                // ProfessionalProfileActivity and over the welcome root otherwise. The back-stack
                // entry lets Back remove it.
                FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                if (context instanceof ProfessionalProfileActivity) {
                    transaction.add(R.id.cl_pro_profile, fragmentSubscriptionBlock);
                } else {
                    transaction.add(R.id.rl_view_welcome_root, fragmentSubscriptionBlock);
                }
                transaction.addToBackStack(null);
                transaction.commit();
            }else if(!permissionObject.enabled){
                {
                    Bundle args = new Bundle();
                    args.putString("title", context.getString(R.string.reply_review_block_title));
                    args.putString("desc", String.format(context.getString(R.string.reply_review_block_desc),
                            permissionObject.permission.priceDisplay));
                    args.putString("price", permissionObject.permission.priceDisplay);
                    // The plan to upgrade to comes from the stored user preference, or is empty
                    // when unset.
                    args.putString("upgrade_to", AppSettings.SPFUser.getValue("upgradable_to", ""));
                    args.putBoolean("popBackStack", true);
                    args.putBoolean("show_priviro_dialog", true);

                    FragmentSubscriptionBlock fragmentSubscriptionBlock =
                            FragmentSubscriptionBlock.create(args, true, permissionObject);
                    FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                    if (context instanceof ProfessionalProfileActivity) {
                        transaction.add(R.id.cl_pro_profile, fragmentSubscriptionBlock);
                    } else {
                        transaction.add(R.id.rl_view_welcome_root, fragmentSubscriptionBlock);
                    }
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }else {
                FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // Looking up a fragment by the container's current id keeps a second tap from
                // adding another one. When none is found, the container gets a new id, so this
                // row's fragment goes into this row and not into another view inflated with the
                // same layout id.
                int container = fragmentContainer.getId();
                Fragment fragment = fm.findFragmentById(container);
                if (fragment == null) {
                    int id = getUniqueId();
                    fragmentContainer.setId(id);
                    container = fragmentContainer.getId();
                    Bundle bundle = new Bundle();
                    // The fragment receives the customer's first name (empty when there is no
                    // customer user), the review id and this row's adapter position.
                    bundle.putString("customer_username",
                            ((Review) review).customerUser != null ? ((Review) review).customerUser.firstName : "");
                    bundle.putString("review_id", review.id);
                    bundle.putInt("position", getAdapterPosition());
                    fragment = FragmentReviewReply.create(bundle);
                    // The reply form slides up on entry and down on exit.
                    transaction.setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_down);
                    transaction.replace(container, fragment).commit();
                }
            }
        }
    }

    // Gives the reply container its own id so each row hosts a separate reply fragment.
    private int getUniqueId() {
        // Casting the millisecond clock to int keeps its low 32 bits, and Math.abs flips the sign
        // of a negative result.
        return Math.abs((int) System.currentTimeMillis());
    }
}
