/*
 * Shows one review fetched from the server. onCreateView inflates a data-bound layout, binds the
 * extra view fields, gives the binding an empty Review and starts getReviewDetails with the id
 * taken from the arguments. That method first gets an access token and then requests the review.
 * On success it fills in the professional's avatar, the optional reply and up to four photo slots
 * over a blurred backdrop, then hands the loaded review to the binding. The loaded review is kept
 * in a field that the click handlers read. The profile handler does nothing until that field is
 * set, and the photo listeners are attached only after it is set.
 */
package com.priviro.services.home.customer.review;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.GalleryDialog;
import com.priviro.services.R;
import com.priviro.services.databinding.FrameReviewDetailsBinding;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Review;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.BlurTransform;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentReviewDetails extends Fragment {

    private static final int MAX_LINES = 500;
    @BindView(R.id.works_show_box) View imgBox;
    @BindView(R.id.artist_work_one) ImageView artistWorkOne;
    @BindView(R.id.artist_work_two) ImageView artistWorkTwo;
    @BindView(R.id.artist_work_three) ImageView artistWorkThree;
    @BindView(R.id.artist_work_four) ImageView artistWorkFour;
    @BindView(R.id.blurry_image) ImageView blurryImage;
    @BindView(R.id.photo_container) LinearLayout reviewPhotoContainer;
    @BindView(R.id.pro_image) ImageView proImage;
    @BindView(R.id.artist_image) ImageView artistImage;
    @BindView(R.id.reply_text) TextView replyText;
    @BindView(R.id.line) View line;
    @BindView(R.id.ll_container) View container;
    /**
     * Null until the request succeeds; the profile and photo handlers read it.
     */
    private Review review;
    private FrameReviewDetailsBinding binding;
    private boolean isExpanded;
    /**
     * Reply text taken from the loaded review and shown in replyText.
     */
    private String replyContent;

    /**
     * The bundle must hold the review id under "review_id", which onCreateView reads.
     */
    public static Fragment create(Bundle b){
        Fragment fragmentReviewDetails = new FragmentReviewDetails();
        fragmentReviewDetails.setArguments(b);
        return fragmentReviewDetails;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.frame_review_details, container, false);
        View view = binding.getRoot();
        // The ButterKnife binding on the same root fills the @BindView fields and click handlers
        // alongside the data binding.
        ButterKnife.bind(this, view);
        String id = getArguments().getString("review_id");
        // An empty Review is set first so the layout expressions have an object to read before the
        // request returns.
        binding.setReview(new Review());
        getReviewDetails(id);
        return view;
    }

    @OnClick(R.id.view_profile_button)
    public void onClickViewProfile(){
        // review is null until the request succeeds, so a tap before that does nothing.
        if (!Utility.isEmpty(review)) {
            HashMap<String, String> map = new VaniHashMap<>();
            map.put("view_name","Review Detail");
            map.put("professional_id", review.professional.id);
            Utility.sendEventTracking(getContext(), "Screen - Professional Viewed", map);
            // The profile screen opens through WelcomeActivity, with the professional id passed
            // under "proId" together with a "type" extra.
            Intent intent = new Intent(getContext(), WelcomeActivity.class);
            intent.putExtra("type", 57);
            intent.putExtra("proId", review.professional.id);
            HashMap<String, String> params = new VaniHashMap<>();
            params.put("professional_id", review.professional.id);
            params.put("view_name", "Service Details");
            Utility.sendEventTracking(getActivity(), "Screen - Professional Viewed", params);
            startActivity(intent);
        }
    }

    /**
     * Tapping the avatar does the same as the profile button.
     */
    @OnClick(R.id.pro_image)
    public void onClickProImage(){
        onClickViewProfile();
    }

    /**
     * Works in two asynchronous steps: the token callback starts the Retrofit call, and the
     * response arrives later in its own callback. A failure in either step goes to
     * Utility.displayErrors.
     */
    private void getReviewDetails(final String id){
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(final String accessToken) {
                RestClient.get().getReviewById(id, accessToken).enqueue(new Callback<ResponseWrapper<Review>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Review>> call, Response<ResponseWrapper<Review>> response) {
                        // A null response is dropped with no message.
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                // The fragment may have been detached while the request was in
                                // flight. Without this check getContext and the bound views could
                                // be gone when they are used below.
                                if(isAdded()) {
                                    review = response.body().getData();
                                    Professional savedProfessional = review.professional;
                                    if (!Utility.isEmpty(savedProfessional.getImageUrl(savedProfessional))) {
                                        Glide.with(getContext()).load(savedProfessional.getImageUrl(savedProfessional)).placeholder(R.drawable.anonymous_artist_circle).crossFade().transform(new CircleTransform(getContext())).into(proImage).getRequest();
                                    } else {
                                        proImage.setImageResource(R.drawable.anonymous_artist_circle);
                                    }
                                    // The reply section is filled only when a reply exists. The
                                    // divider is measured after the text is set, so the new text
                                    // counts in the height.
                                    if (!Utility.isEmpty(review.professionalReply)) {
                                        if (!Utility.isEmpty(savedProfessional.getImageUrl(savedProfessional))) {
                                            Glide.with(getContext()).load(savedProfessional.getImageUrl(savedProfessional)).placeholder(R.drawable.anonymous_artist_circle).crossFade().transform(new CircleTransform(getContext())).into(artistImage).getRequest();
                                        } else {
                                            artistImage.setImageResource(R.drawable.anonymous_artist_circle);
                                        }
                                        replyContent = review.getReviewReplyContent(review);
                                        replyText.setText(replyContent);
                                        measureContainerHeight();
                                    }

                                    // Example: with 2 photos, slots one and two are filled, slots
                                    // three and four stay hidden and the container keeps its side
                                    // margins. With 4 or more photos all four slots show and the
                                    // margins drop to zero. In every case the backdrop is the
                                    // first photo, blurred.
                                    if (!Utility.isEmpty(review.photos)) {
                                        int size = review.photos.size();
                                        imgBox.setVisibility(View.VISIBLE);
                                        String imageUrl = review.photos.get(0).image;
                                        loadImage(imageUrl, blurryImage, true);
                                        // Listeners go on all four slots whatever the count. A
                                        // hidden (GONE) slot gets no clicks, so the index passed
                                        // never goes past the last photo.
                                        artistWorkOne.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                enlargeImage(review, 0);
                                            }
                                        });

                                        artistWorkTwo.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                enlargeImage(review, 1);
                                            }
                                        });

                                        artistWorkThree.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                enlargeImage(review, 2);
                                            }
                                        });

                                        artistWorkFour.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                enlargeImage(review, 3);
                                            }
                                        });
                                        // Side margin for the photo row, taken from
                                        // AppSettings.getPixel for 18 and cut to an int.
                                        int value = (int) AppSettings.getPixel(getContext(), 18);
                                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                FrameLayout.LayoutParams.WRAP_CONTENT);
                                        params.setMargins(value, 0, value, 0);
                                        // Every slot is hidden first, so only the slots filled
                                        // below become visible, even when this runs again.
                                        artistWorkOne.setVisibility(View.GONE);
                                        artistWorkTwo.setVisibility(View.GONE);
                                        artistWorkThree.setVisibility(View.GONE);
                                        artistWorkFour.setVisibility(View.GONE);
                                        if (size > 0) {//enable first slot
                                            imageUrl = review.photos.get(0).image;
                                            loadImage(imageUrl, artistWorkOne, false);
                                            artistWorkOne.setVisibility(View.VISIBLE);
                                        }

                                        if (size > 1) {//enable second slot
                                            imageUrl = review.photos.get(1).image;
                                            loadImage(imageUrl, artistWorkTwo, false);
                                            artistWorkTwo.setVisibility(View.VISIBLE);
                                        }

                                        if (size > 2) {//enable third slot
                                            imageUrl = review.photos.get(2).image;
                                            loadImage(imageUrl, artistWorkThree, false);
                                            artistWorkThree.setVisibility(View.VISIBLE);
                                        }

                                        // With a fourth photo the row uses the full width, so the
                                        // side margins are removed.
                                        if (size > 3) {//enable fourth slot
                                            params.setMargins(0, 0, 0, 0);
                                            imageUrl = review.photos.get(3).image;
                                            loadImage(imageUrl, artistWorkFour, false);
                                            artistWorkFour.setVisibility(View.VISIBLE);
                                        }
                                        // The params are applied once, after every slot and margin
                                        // has been decided.
                                        reviewPhotoContainer.setLayoutParams(params);
                                    } else {
                                        // With no photos the whole photo box is hidden.
                                        imgBox.setVisibility(View.GONE);
                                    }

                                    // Set last, replacing the empty Review that was bound in
                                    // onCreateView.
                                    binding.setReview(review);
                                }
                            } else {
                                // An unsuccessful response or an empty body is shown as an error.
                                Utility.displayErrors(getContext(), response, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Review>> call, Throwable t) {
                        // Network or conversion failure of the call itself.
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String message) {
                // A token failure is wrapped in a Throwable so it uses the same error display as a
                // failed call.
                Throwable t = new Throwable(message);
                Utility.displayErrors(getContext(), null, t, true);
            }
        });
    }

    // Stretches the reply divider line to the full height of the container once laid out
    private void measureContainerHeight(){
        // Posted so it runs after the next layout pass; read right away, getHeight could give 0 or
        // the height from before the reply text. The cast needs the divider's parent to be a
        // LinearLayout.
        container.post(new Runnable() {
            @Override
            public void run() {
                int height = container.getHeight();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line.getLayoutParams();
                params.height = height;
                line.setLayoutParams(params);
            }
        });

    }

    /**
     * Builds the URL list from every photo, not just the four slots, and opens the gallery at pos.
     * For example, with five photos, tapping slot three opens a five-image gallery at index 2. The
     * child fragment manager ties the dialog to this fragment.
     */
    private void enlargeImage(Review review, int pos){
        int size = review.photos.size();
        String[] IMAGE = new String[size];
        for (int i = 0; i < size; i++) {
            IMAGE[i] = review.photos.get(i).image;
        }
        GalleryDialog dialog = GalleryDialog.create(pos, IMAGE, true);
        dialog.show(getChildFragmentManager(), "gallery");
    }

    /**
     * Both paths use the same placeholder and cross-fade; the blur path adds BlurTransform and is
     * used only for the backdrop.
     */
    private void loadImage(String imageUrl, ImageView img, boolean isBlur){
        if(!isBlur) {
            Glide.with(getContext())
                    .load(imageUrl)
                    .crossFade()
                    .placeholder(R.drawable.logo_placeholder_card)
                    .into(img);
        }else {
            Glide.with(getContext())
                    .load(imageUrl)
                    .crossFade()
                    .placeholder(R.drawable.logo_placeholder_card)
                    .transform(new BlurTransform(getContext()))
                    .into(img);
        }
    }
}
