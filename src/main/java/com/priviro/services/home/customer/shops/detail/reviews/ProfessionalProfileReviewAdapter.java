/*
 * Adapts a list of reviews to an ExpandableListView in which each group row is a review and its
 * single child row is a form for posting a professional's reply. Each group's uiType chooses one
 * of three layouts: a header that shows text, a review with an existing reply, or a review without
 * one. The third layout offers a reply button to the signed-in professional who was reviewed; it
 * first checks the plan permission and then expands the group to show the form. Submitting the
 * form fetches an access token, sends the reply, collapses the group and posts a
 * RefreshReviewDataEvent so the owner can reload the data. Review photos and the reply connector
 * line are sized or loaded asynchronously through Glide and posted runnables.
 */
package com.priviro.services.home.customer.shops.detail.reviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.RefreshReviewDataEvent;
import com.priviro.services.event.ReviewGalleryEvent;
import com.priviro.services.event.ScrollToBusinessEvent;
import com.priviro.services.home.artist.home.subscription.block.FragmentSubscriptionBlock;
import com.priviro.services.home.customer.shops.detail.ProfessionalProfileActivity;
import com.priviro.services.model.ProfessionalPlan;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Review;
import com.priviro.services.model.User;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.BlurTransform;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ProfessionalProfileReviewAdapter extends BaseExpandableListAdapter {

    /**
     * Line cap used when a reply is expanded, so that in practice the full reply shows; collapsed
     * replies are limited to 2 lines.
     */
    private static final int MAX_LINES = 500;
    private Context context;
    /**
     * Group rows in display order; each Review's uiType picks its layout and its id is the key
     * into childList.
     */
    private List<Review> sectionList;
    /**
     * Review data for each child reply form, keyed by the group review's id; getChild returns null
     * for a group whose id has no entry.
     */
    private HashMap<String, Review> childList;
    private String replyContent;
    private boolean isReplyExpanded;

    public ProfessionalProfileReviewAdapter(List<Review> sectionList, HashMap<String, Review> childList, Context context) {
        this.sectionList = sectionList;
        this.childList = childList;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return this.sectionList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group, the header included, reports exactly one child: the reply form bound in
        // getChildView.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.sectionList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the child through the group review's id rather than through the positions, so
        // childList must hold an entry for any group the user can expand.
        return this.childList.get(this.sectionList.get(groupPosition).id);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list view does not rely
        // on them to keep rows across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        // Looks up both the data and the layout type first, because the type decides which holder
        // class the recycled convertView must carry.
        final Review reviewData = (Review) this.getGroup(groupPosition);
        final int groupType = getGroupType(groupPosition);
        // Clears focus from the activity's focused view each time a group row is bound; the cast
        // means the adapter's context must be an Activity.
        final View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }
        // Cases 0, 1 and 2 match the three group types reported by getGroupTypeCount, so a
        // recycled convertView always carries the holder of its own case; any other uiType returns
        // a null row.
        switch (groupType) {
            case 0:
                ReviewHeaderViewHolder headerViewHolder;
                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.item_professional_review_header, null);
                    headerViewHolder = new ReviewHeaderViewHolder();
                    headerViewHolder.reviewCount = (TextView) convertView.findViewById(R.id.textv_pro_review_header);
                    convertView.setTag(headerViewHolder);
                } else {
                    headerViewHolder = (ReviewHeaderViewHolder) convertView.getTag();
                }
                headerViewHolder.reviewCount.setText(reviewData.text);
                break;
            case 1:
                final ReviewWithReplyViewHolder withReplyViewHolder;
                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.frame_review_with_professional_reply, null);
                    withReplyViewHolder = new ReviewWithReplyViewHolder();
                    withReplyViewHolder.artistImage = (ImageView) convertView.findViewById(R.id.artist_image);
                    withReplyViewHolder.artistUsername = (TextView) convertView.findViewById(R.id.artist_username);
                    withReplyViewHolder.replyText = (TextView) convertView.findViewById(R.id.reply_text);
                    withReplyViewHolder.line = convertView.findViewById(R.id.line);
                    withReplyViewHolder.container = convertView.findViewById(R.id.ll_container);
                    withReplyViewHolder.more = (ImageButton) convertView.findViewById(R.id.btn_description_more);
                    // setupViews binds the fields shared with the no-reply layout and then adjusts
                    // the dividers and hides the reply button for this layout.
                    setupViews(withReplyViewHolder, convertView);
                    convertView.setTag(withReplyViewHolder);
                } else {
                    withReplyViewHolder = (ReviewWithReplyViewHolder) convertView.getTag();
                }
                setViewData(withReplyViewHolder, reviewData);

                // The professional's avatar is loaded as a circle with a placeholder while it
                // loads; without an image URL the placeholder is set directly.
                if (!Utility.isEmpty(reviewData.professional.getImageUrl(reviewData.professional)))
                    Glide.with(context).load(reviewData.professional.getImageUrl(reviewData.professional)).
                            placeholder(R.drawable.anonymous_artist_circle).crossFade().transform(new CircleTransform(context)).into(withReplyViewHolder.artistImage);
                else
                    withReplyViewHolder.artistImage.setImageResource(R.drawable.anonymous_artist_circle);
                withReplyViewHolder.artistUsername.setText(Html.fromHtml(String.format(context.getString(R.string.professional_reply_review_header), reviewData.professional.username)));
                replyContent = reviewData.getReviewReplyContent(reviewData);
                withReplyViewHolder.replyText.setText(replyContent);
                // Measurement runs after layout, because the decision to collapse the reply
                // depends on its rendered height.
                measureReplyHeight(withReplyViewHolder);

                // The listener is set again on every bind, so it always captures the current
                // review and holder.
                withReplyViewHolder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles between 2 ellipsized lines and MAX_LINES with no ellipsis, then
                        // resets the text so the new limits take effect, flips the holder's flag,
                        // and resizes the connector line to the container's new height.
                        if (withReplyViewHolder.isReplyExpanded) {
                            withReplyViewHolder.replyText.setMaxLines(2);
                            withReplyViewHolder.replyText.setEllipsize(TextUtils.TruncateAt.END);
                        } else {
                            withReplyViewHolder.replyText.setMaxLines(MAX_LINES);
                            withReplyViewHolder.replyText.setEllipsize(null);
                        }
                        withReplyViewHolder.replyText.setText(reviewData.getReviewReplyContent(reviewData));
                        withReplyViewHolder.isReplyExpanded = !withReplyViewHolder.isReplyExpanded;
                        measureContainerHeight(withReplyViewHolder);
                    }
                });
                break;
            case 2:
                final ReviewWithoutReplyViewHolder withoutReplyViewHolder;
                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.frame_review_without_professional_reply, null);
                    withoutReplyViewHolder = new ReviewWithoutReplyViewHolder();
                    setupViews(withoutReplyViewHolder, convertView);
                    convertView.setTag(withoutReplyViewHolder);
                } else {
                    withoutReplyViewHolder = (ReviewWithoutReplyViewHolder) convertView.getTag();
                }
                // When the group is expanded the reply form sits right below this row, so the
                // divider is hidden; when collapsed it is shown.
                if (isExpanded) {
                    withoutReplyViewHolder.divider.setVisibility(View.GONE);
                } else {
                    withoutReplyViewHolder.divider.setVisibility(View.VISIBLE);
                }

                setViewData(withoutReplyViewHolder, reviewData);

                // The reply button appears only when the signed-in professional's id equals the
                // review's professional id and no reply exists yet; every other case hides it.
                if (AppSettings.getCurrentProUserId().equals(reviewData.professional.id)) {
                    if (!Utility.isEmpty(reviewData.professionalReply)) {
                        withoutReplyViewHolder.replyReview.setVisibility(View.GONE);
                    } else {
                        withoutReplyViewHolder.replyReview.setVisibility(View.VISIBLE);
                    }
                } else {
                    withoutReplyViewHolder.replyReview.setVisibility(View.GONE);
                }

                withoutReplyViewHolder.replyReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The group expands, with animation, only if the plan permission check
                        // passes and the group is not already open; when the check fails it has
                        // already shown a subscription screen.
                        if (isPremissionEnabled(reviewData)) {
                            if (!isExpanded) {
                                ((ExpandableListView) parent).expandGroup(groupPosition, true);
                            }
                        }
                    }
                });
                break;
            default:
                convertView = null;
                break;
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        // The child holds the same kind of Review as the group, fetched from childList by the
        // group's id.
        final Review reviewData = (Review) this.getChild(groupPosition, childPosition);
        final ReplyReviewViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.frame_reply_review, null);
            viewHolder = new ReplyReviewViewHolder();
            viewHolder.replyTo = (TextView) convertView.findViewById(R.id.reply_to);
            viewHolder.editText = (EditText) convertView.findViewById(R.id.edit_text);
            viewHolder.replyButton = (Button) convertView.findViewById(R.id.reply_btn);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            viewHolder.cancel = (TextView) convertView.findViewById(R.id.cancel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReplyReviewViewHolder) convertView.getTag();
        }
        // As in getGroupView, the focus is cleared from the activity's focused view on each bind.
        final View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }

        // A new watcher is added on each bind; after every change it enables the reply button only
        // when the trimmed text is not empty, so input made of spaces alone keeps it disabled.
        viewHolder.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String reply = s.toString().trim();
                if (Utility.isEmpty(reply)) {
                    toggleButton(viewHolder, false);
                } else {
                    toggleButton(viewHolder, true);
                }
            }
        });
        // Every bind starts with the button disabled, whatever text the field holds, until the
        // watcher sees the next edit.
        toggleButton(viewHolder, false);
        // The header fills the replying_to string with the customer's first name, or with an empty
        // string when the review has no customer user.
        viewHolder.replyTo.setText(Html.fromHtml(String.format(context.getString(R.string.replying_to),
                reviewData.customerUser != null ? ((User) reviewData.customerUser).firstName : "")));
        // Cancel only collapses the group; the typed text stays in the field.
        viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ExpandableListView) parent).collapseGroup(groupPosition);
            }
        });
        viewHolder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar takes the button's place until sendDataToServer restores the
                // button on success, on error or on token failure.
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.replyButton.setVisibility(View.GONE);
                sendDataToServer(reviewData, viewHolder, groupPosition, parent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The reply form row is not selectable; input goes through its own widgets.
        return false;
    }

    /**
     * Holder for the type 0 header row, which shows the review's text in one TextView.
     */
    private class ReviewHeaderViewHolder {
        public TextView reviewCount;
    }

    /**
     * Holder for the review layout without a reply, and base class of the with-reply holder, so
     * setupViews and setViewData serve both layouts.
     */
    private class ReviewWithoutReplyViewHolder {
        public ImageView customerImage;
        public TextView customerUsername;
        public RatingBar ratingBar;
        public TextView reviewDate;
        public TextView serviceName;
        public TextView reviewText;
        public View shareReview;
        public View replyReview;
        public View divider;
        public View imgBox;
        public ImageView blurryImage;
        public ImageView artistWorkOne;
        public ImageView artistWorkTwo;
        public ImageView artistWorkThree;
        public ImageView artistWorkFour;
        public View reviewPhotoContainer;
    }

    /**
     * Adds the reply author, the reply text, the "more" toggle and the connector line whose height
     * follows the reply container; isReplyExpanded is per row and is reset by measureReplyHeight
     * on each bind.
     */
    private class ReviewWithReplyViewHolder extends ReviewWithoutReplyViewHolder {
        public ImageView artistImage;
        public TextView artistUsername;
        public TextView replyText;
        public View line;
        public View container;
        public ImageButton more;
        public View childDivider;
        public boolean isReplyExpanded;
    }

    private class ReplyReviewViewHolder {
        public TextView replyTo;
        public EditText editText;
        public Button replyButton;
        public ProgressBar progressBar;
        public TextView cancel;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // The type comes from the review's uiType, which must lie in 0 to 2 to match
        // getGroupTypeCount and the cases in getGroupView.
        return this.sectionList.get(groupPosition).uiType;
    }

    @Override
    public int getGroupTypeCount() {
        return 3;
    }

    /**
     * Returns true only when the review is not empty and the "reply_to_customer_reviews"
     * permission exists and is enabled. If the permission is missing it adds a subscription block
     * with a subscribe button and posts a sticky ScrollToBusinessEvent; if it exists but is
     * disabled it adds a block that shows its price and the upgrade target. In both cases it
     * returns false. The block goes on the back stack inside the profile layout when the context
     * is a ProfessionalProfileActivity, otherwise inside the welcome root, and the context must be
     * an AppCompatActivity.
     */
    private boolean isPremissionEnabled(final Review reviewData) {
        boolean isActionAllowed = true;
        if (!Utility.isEmpty(reviewData)) {
            ProfessionalPlan.PermissionObject permissionObject = ProfessionalPlan.isPermissionEnabled("reply_to_customer_reviews");
            if (Utility.isEmpty(permissionObject.permission)) {
                Bundle bundle = new Bundle();
                bundle.putString("title", context.getString(R.string.reply_review_dialog_title));
                bundle.putString("desc", context.getString(R.string.reply_review_dialog_message));
                bundle.putBoolean("showButton", true);
                bundle.putString("button_string", context.getString(R.string.subscribe_now));
                bundle.putBoolean("popBackStack", true);
                bundle.putBoolean("show_priviro_dialog", true);
                // Posted sticky, so a subscriber that registers after this call still receives the
                // event.
                EventBus.getDefault().postSticky(new ScrollToBusinessEvent());
                FragmentSubscriptionBlock subscriptionFragment = FragmentSubscriptionBlock.create(bundle, true, permissionObject);
                FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                if (context instanceof ProfessionalProfileActivity) {
                    transaction.add(R.id.cl_pro_profile, subscriptionFragment);
                } else {
                    transaction.add(R.id.rl_view_welcome_root, subscriptionFragment);
                }
                // Adding the block to the back stack lets the back button remove it.
                transaction.addToBackStack(null);
                transaction.commit();
                isActionAllowed = false;
            } else if (!permissionObject.enabled) {
                Bundle bundle = new Bundle();
                bundle.putString("title", context.getString(R.string.reply_review_block_title));
                bundle.putString("desc", String.format(context.getString(R.string.reply_review_block_desc), permissionObject.permission.priceDisplay));
                bundle.putString("price", permissionObject.permission.priceDisplay);
                bundle.putString("upgrade_to", AppSettings.SPFUser.getValue("upgradable_to", ""));
                bundle.putBoolean("popBackStack", true);
                bundle.putBoolean("show_priviro_dialog", true);
                FragmentSubscriptionBlock subscriptionFragment = FragmentSubscriptionBlock.create(bundle, true, permissionObject);
                FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                if (context instanceof ProfessionalProfileActivity) {
                    transaction.add(R.id.cl_pro_profile, subscriptionFragment);
                } else {
                    transaction.add(R.id.rl_view_welcome_root, subscriptionFragment);
                }
                transaction.addToBackStack(null);
                transaction.commit();
                isActionAllowed = false;
            }
        } else {
            // An empty review blocks the action without showing any screen.
            isActionAllowed = false;
        }
        return isActionAllowed;
    }

    /**
     * Gets a token asynchronously, then sends the trimmed reply text for the review id with
     * Retrofit's enqueue, so results arrive in callbacks. Any error path puts the reply button
     * back in place of the progress bar and reports through Utility.displayErrors, so the user can
     * try again.
     */
    private void sendDataToServer(final Review reviewData, final ReplyReviewViewHolder viewHolder, final int groupPosition, final ViewGroup parent) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String token) {
                Call<ResponseWrapper> call = RestClient.get().replyToReview(reviewData.id, viewHolder.editText.getText().toString().trim(), token);
                call.enqueue(new Callback<ResponseWrapper>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper> call, Response<ResponseWrapper> response) {
                        if (!Utility.isEmpty(response)) {
                            // A response that is not successful, or that has an empty body, counts
                            // as an error and shows the server's error details.
                            if (!response.isSuccessful() || Utility.isEmpty(response.body())) {
                                viewHolder.progressBar.setVisibility(View.GONE);
                                viewHolder.replyButton.setVisibility(View.VISIBLE);
                                Utility.displayErrors(context, response, true);
                            } else {
                                viewHolder.progressBar.setVisibility(View.GONE);
                                viewHolder.replyButton.setVisibility(View.VISIBLE);
                                ((ExpandableListView) parent).collapseGroup(groupPosition);
                                final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                final View v = ((Activity) context).getCurrentFocus();
                                if (v != null) {
                                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                }
                                // The text is read from the field again here, after the request,
                                // not taken from the value that was sent.
                                EventBus.getDefault().post(new RefreshReviewDataEvent(viewHolder.editText.getText().toString().trim(), reviewData.id, groupPosition));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper> call, Throwable t) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.replyButton.setVisibility(View.VISIBLE);
                        Utility.displayErrors(context, null, t, true);
                    }
                });
            }

            @Override
            public void failure(String error) {
                // The token error string is wrapped in a Throwable so it uses the same
                // displayErrors path as a network failure.
                Throwable throwable = new Throwable(error);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.replyButton.setVisibility(View.VISIBLE);
                Utility.displayErrors(context, null, throwable, true);
            }
        });
    }

    private void toggleButton(ReplyReviewViewHolder viewHolder, boolean isEnabled) {
        // The button's background must be a GradientDrawable; its fill color is changed in place
        // to show the state, turquoise when enabled and grey-blue when disabled.
        GradientDrawable drawable = (GradientDrawable) viewHolder.replyButton.getBackground();
        if (isEnabled) {
            viewHolder.replyButton.setEnabled(true);
            drawable.setColor(ContextCompat.getColor(context, R.color.turquoise_500));
        } else {
            viewHolder.replyButton.setEnabled(false);
            drawable.setColor(ContextCompat.getColor(context, R.color.greyBlue_200));
        }
    }

    /**
     * Runs after the reply text has been laid out. If it is taller than 30dp, the reply starts
     * collapsed: 2 lines, ellipsized, with the "more" button shown and the connector line fixed at
     * 104dp. Otherwise the reply counts as already expanded, the button is hidden, and the line
     * takes the container's height.
     */
    private void measureReplyHeight(final ReviewWithReplyViewHolder withReplyViewHolder) {
        withReplyViewHolder.replyText.post(new Runnable() {
            @Override
            public void run() {
                int height = withReplyViewHolder.replyText.getHeight();
                if (AppSettings.getDp(context, height) > 30) {
                    withReplyViewHolder.isReplyExpanded = false;
                    withReplyViewHolder.more.setVisibility(View.VISIBLE);
                    withReplyViewHolder.replyText.setMaxLines(2);
                    withReplyViewHolder.replyText.setEllipsize(TextUtils.TruncateAt.END);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) withReplyViewHolder.line.getLayoutParams();
                    params.height = (int) AppSettings.getPixel(context, 104);
                    withReplyViewHolder.line.setLayoutParams(params);
                } else {
                    withReplyViewHolder.isReplyExpanded = true;
                    withReplyViewHolder.more.setVisibility(View.GONE);
                    measureContainerHeight(withReplyViewHolder);
                }
            }
        });
    }

    /**
     * Posted so that it reads the container's height after the pending layout pass, then gives the
     * connector line that same height in pixels.
     */
    private void measureContainerHeight(final ReviewWithReplyViewHolder withReplyViewHolder) {
        withReplyViewHolder.container.post(new Runnable() {
            @Override
            public void run() {
                int height = withReplyViewHolder.container.getHeight();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) withReplyViewHolder.line.getLayoutParams();
                params.height = height;
                withReplyViewHolder.line.setLayoutParams(params);
            }
        });
    }

    /**
     * Binds the fields shared by both review layouts. The customer's avatar and name are set only
     * when a customer user exists. Photos fill up to four thumbnails over a blurred copy of the
     * first one. The star rating is derived from ratingOverall.
     */
    private void setViewData(final ReviewWithoutReplyViewHolder viewHolder, final Review reviewData) {
        if (!Utility.isEmpty(reviewData.customerUser)) {
            if (!Utility.isEmpty(reviewData.customerUser.userImg)) {
                Glide.with(context).load(reviewData.customerUser.userImg)
                        .crossFade().transform(new CircleTransform(context)).into(viewHolder.customerImage);
            } else {
                viewHolder.customerImage.setImageResource(R.drawable.priviro_colored_placeholder);
            }

            viewHolder.customerUsername.setText(((User) reviewData.customerUser).firstName);
        }

        // With no photos the whole image box is hidden and the thumbnail listeners are left as
        // they were.
        if (!Utility.isEmpty(reviewData.photos)) {
            final int photoSize = reviewData.photos.size();

            viewHolder.imgBox.setVisibility(View.VISIBLE);
            String imageUrl = reviewData.photos.get(0).image;
            loadImage(imageUrl, viewHolder.blurryImage, true);

            // Click Listeners
            viewHolder.artistWorkOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new ReviewGalleryEvent(reviewData, 0));
                }
            });

            viewHolder.artistWorkTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new ReviewGalleryEvent(reviewData, 1));
                }
            });

            viewHolder.artistWorkThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new ReviewGalleryEvent(reviewData, 2));
                }
            });

            viewHolder.artistWorkFour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new ReviewGalleryEvent(reviewData, 3));
                }
            });
            // The photo strip gets 18dp side margins unless four or more photos fill it, in which
            // case the margins are zero; for example, 2 photos keep the 18dp margins and show only
            // the first two slots.
            final int marginPixel = (int) AppSettings.getPixel(context, 18);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(marginPixel, 0, marginPixel, 0);

            // All four slots are hidden first, so a recycled row does not keep thumbnails from an
            // earlier review that had more photos.
            viewHolder.artistWorkOne.setVisibility(View.GONE);
            viewHolder.artistWorkTwo.setVisibility(View.GONE);
            viewHolder.artistWorkThree.setVisibility(View.GONE);
            viewHolder.artistWorkFour.setVisibility(View.GONE);

            if (photoSize > 0) {
                imageUrl = reviewData.photos.get(0).image;
                loadImage(imageUrl, viewHolder.artistWorkOne, false);
                viewHolder.artistWorkOne.setVisibility(View.VISIBLE);
            }

            if (photoSize > 1) {
                imageUrl = reviewData.photos.get(1).image;
                loadImage(imageUrl, viewHolder.artistWorkTwo, false);
                viewHolder.artistWorkTwo.setVisibility(View.VISIBLE);
            }

            if (photoSize > 2) {
                imageUrl = reviewData.photos.get(2).image;
                loadImage(imageUrl, viewHolder.artistWorkThree, false);
                viewHolder.artistWorkThree.setVisibility(View.VISIBLE);
            }

            // Only the first four photos are shown, whatever the list size.
            if (photoSize > 3) {
                params.setMargins(0, 0, 0, 0);
                imageUrl = reviewData.photos.get(3).image;
                loadImage(imageUrl, viewHolder.artistWorkFour, false);
                viewHolder.artistWorkFour.setVisibility(View.VISIBLE);
            }

            viewHolder.reviewPhotoContainer.setLayoutParams(params);
        } else {
            viewHolder.imgBox.setVisibility(View.GONE);
        }

        // Concatenates the review title and the service price with no separator added.
        viewHolder.serviceName.setText(reviewData.getReviewTitle(reviewData) + reviewData.getServicePrice(reviewData));
        // Maps a rating on a 0 to 100 scale to stars in half-star steps, rounded down: 87 gives
        // 87/20*2 = 8.7, floored to 8, halved to 4.0; 90 gives exactly 9, so 4.5.
        viewHolder.ratingBar.setRating((float) (Math.floor(reviewData.ratingOverall / 20.0F * 2.0F) / 2.0));
        viewHolder.reviewDate.setText(reviewData.getFormattedDate(reviewData));
        // The review text view is hidden when the content without the username is empty.
        if (!Utility.isEmpty(reviewData.getReviewContentWithoutUsername(reviewData))) {
            viewHolder.reviewText.setVisibility(View.VISIBLE);
            viewHolder.reviewText.setText(reviewData.getReviewContentWithoutUsername(reviewData));
        } else {
            viewHolder.reviewText.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the URL with a crossfade; isBlurry adds the blur transform used for the background
     * image behind the thumbnails.
     */
    private void loadImage(final String imageUrl, final ImageView imageView, final boolean isBlurry) {
        if (!isBlurry) {
            Glide.with(context).load(imageUrl).crossFade().into(imageView);
        } else {
            Glide.with(context).load(imageUrl).crossFade().transform(new BlurTransform(context)).into(imageView);
        }
    }

    /**
     * Binds the views shared by both review layouts and sets the divider visible by default. For
     * the with-reply holder it then hides the reply button, binds and shows the child divider and
     * hides the main divider, since that layout already holds a reply.
     */
    private void setupViews(final ReviewWithoutReplyViewHolder viewHolder, View convertView) {
        viewHolder.customerImage = (ImageView) convertView.findViewById(R.id.customer_image);
        viewHolder.customerUsername = (TextView) convertView.findViewById(R.id.customer_username);
        viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.professional_rating);
        viewHolder.reviewDate = (TextView) convertView.findViewById(R.id.review_date);
        viewHolder.serviceName = (TextView) convertView.findViewById(R.id.service_name);
        viewHolder.reviewText = (TextView) convertView.findViewById(R.id.review_text);
        viewHolder.shareReview = convertView.findViewById(R.id.share_review);
        viewHolder.replyReview = convertView.findViewById(R.id.reply_review);
        viewHolder.divider = convertView.findViewById(R.id.divider);
        viewHolder.imgBox = convertView.findViewById(R.id.works_show_box);
        viewHolder.blurryImage = (ImageView) convertView.findViewById(R.id.blurry_image);
        viewHolder.artistWorkOne = (ImageView) convertView.findViewById(R.id.artist_work_one);
        viewHolder.artistWorkTwo = (ImageView) convertView.findViewById(R.id.artist_work_two);
        viewHolder.artistWorkThree = (ImageView) convertView.findViewById(R.id.artist_work_three);
        viewHolder.artistWorkFour = (ImageView) convertView.findViewById(R.id.artist_work_four);
        viewHolder.reviewPhotoContainer = convertView.findViewById(R.id.photo_container);

        viewHolder.divider.setVisibility(View.VISIBLE);

        if (viewHolder instanceof ReviewWithReplyViewHolder) {
            ((ReviewWithReplyViewHolder) viewHolder).replyReview.setVisibility(View.GONE);
            ((ReviewWithReplyViewHolder) viewHolder).childDivider = convertView.findViewById(R.id.child_divider);
            ((ReviewWithReplyViewHolder) viewHolder).childDivider.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.GONE);
        }
    }
}
