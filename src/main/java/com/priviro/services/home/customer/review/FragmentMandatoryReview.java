/*
 * Shows a review form for a finished booking. It loads the professional and the booking
 * asynchronously, fills in the artist photo, date, time, services and price, and reveals the text
 * box and submit button only after a nonzero star rating. Picked photos come back from the gallery
 * activity through onActivityResult into a list shared with the grid adapter, and a background
 * task scales each image. Submitting creates the review, then publishes it, and on success posts
 * sticky events and hands over to the welcome activity. Service edits travel through sticky
 * EventBus events, so the bus registration in onCreateView must stay paired with the unregister in
 * onDestroyView.
 */
package com.priviro.services.home.customer.review;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.priviro.services.AppSettings;
import com.priviro.services.CustomGalleryActivity;
import com.priviro.services.R;
import com.priviro.services.adapter.AttachedImageAdapter;
import com.priviro.services.event.GetAttachedPhotoCountEvent;
import com.priviro.services.event.PromptAppRatingEvent;
import com.priviro.services.event.ReviewSuccessEvent;
import com.priviro.services.event.ServiceSelectionSelectedEvent;
import com.priviro.services.event.ServiceSelectionSetEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.ErrorObject;
import com.priviro.services.model.MasterCategory;
import com.priviro.services.model.Photo;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Review;
import com.priviro.services.model.Service;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.BaseFragment;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.PriviroDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.text.WordUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

@RuntimePermissions
public class FragmentMandatoryReview extends BaseFragment {
    private static final int CODE_PICKER = 9312;
    /**
     * Request code shared by getPhoto and onActivityResult; only results carrying this code are
     * read as picked photos.
     */
    static final int CODE_PICKER_MULTIPLE = 9212;
    static final int REQUEST_CODE = 112211;
    AttachedImageAdapter adapter;
    /**
     * Paths last returned by the gallery; set to an empty array in onCreateView so it is never
     * null before a result arrives.
     */
    String[] allPath;
    /**
     * Fade length taken from the platform's medium animation time and reused by every fade-in on
     * this screen.
     */
    long animationDuration;
    Appointment appointment;
    String appointmentId;
    @BindView(R.id.artist_image)
    ImageView artistImage;
    @BindView(R.id.attach_layout)
    View attachButton;
    @BindView(R.id.date)
    TextView date;
    String extraUrl;
    @BindView(R.id.images_grid_view)
    GridView gridView;
    /**
     * Photo count from the latest GetAttachedPhotoCountEvent; onSubmitButtonClick uses it to
     * choose between submitting directly and asking first.
     */
    int listSize;
    Professional pro;
    String proId;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.rating_bar)
    RatingBar ratingBar;
    @BindView(R.id.rating_text)
    TextView ratingText;
    @BindView(R.id.content)
    EditText reviewContent;
    /**
     * Created only when null, so a selection survives the view being rebuilt while the fragment
     * instance lives; filled from the booking and replaced by selection events.
     */
    ArrayList<MasterCategory> selectedServices;
    @BindView(R.id.service_title)
    TextView serviceTitle;
    @BindView(R.id.submit_button)
    Button submit;
    @BindView(R.id.text)
    TextView textView;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.update_services)
    View updateServices;
    @BindView(R.id.update_services_box)
    View updateServicesBox;
    @BindView(R.id.services)
    TextView updateServicesText;
    @BindView(R.id.review_container_layout)
    View view;
    /**
     * The same list object is handed to the adapter in setupGridView, so adding to it and calling
     * notifyDataSetChanged is enough to update the grid.
     */
    private List<Photo> list = new ArrayList();

    /**
     * Keeps the attach control and grid in step with the photo count. For example, 3 photos show
     * both, fading the attach control in if it was GONE (8); 8 or more hide the attach control; 0
     * shows it and hides the grid. The count is also written to the gallery's static count, so the
     * picker sees how many are already attached.
     */
    @Subscribe
    public void onEvent(GetAttachedPhotoCountEvent event) {
        if (event.size > 0) {
            if (event.size < 8) {
                if (this.attachButton.getVisibility() == 8) {
                    this.attachButton.setVisibility(0);
                    this.attachButton.setAlpha(0.0f);
                    this.attachButton.animate().alpha(1.0f).setDuration(this.animationDuration).setListener(null);
                }
            } else {
                this.attachButton.setVisibility(8);
            }
            this.gridView.setVisibility(0);
        } else {
            this.attachButton.setVisibility(0);
            this.gridView.setVisibility(8);
        }
        this.listSize = event.size;
        CustomGalleryActivity.count = event.size;
    }

    /**
     * Factory that passes the bundle as arguments; onCreateView reads "proId" and "appointmentId"
     * from it, so both keys should be present.
     */
    public static Fragment create(Bundle b) {
        FragmentMandatoryReview fragment = new FragmentMandatoryReview();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Binds the views, registers on the bus and starts both network loads. Soft input mode 16 is
     * ADJUST_RESIZE, which shrinks the window so the review box stays visible above the keyboard.
     * The grid must be set up before any photo result arrives, because onActivityResult notifies
     * this adapter.
     */
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        this.animationDuration = (long) getResources().getInteger(android.R.integer.config_mediumAnimTime);
        View root = inflater.inflate(R.layout.mandatory_review_layout, container, false);
        ButterKnife.bind(this, root);
        // Registering here also delivers any pending sticky ServiceSelectionSelectedEvent at once.
        EventBus.getDefault().register(this);
        getActivity().getWindow().setSoftInputMode(16);
        if (this.selectedServices == null) {
            this.selectedServices = new ArrayList();
        }
        this.extraUrl = "";
        this.allPath = new String[0];
        this.proId = getArguments().getString("proId");
        this.appointmentId = getArguments().getString("appointmentId");
        setupGridView();
        loadProfessional();
        loadAppointment();
        return root;
    }

    /**
     * Attaches an adapter that wraps the shared photo list. A non-empty list is swapped for a
     * fresh one before it is wrapped.
     */
    private void setupGridView() {
        if (!Utility.isEmpty(this.list)) {
            this.list= new ArrayList();
        }
        this.adapter = new AttachedImageAdapter(getContext(), this.list);
        this.gridView.setAdapter(this.adapter);
    }

    /**
     * Goes through the generated permission dispatcher, which runs getPhoto only once the camera
     * and storage permissions are granted.
     */
    @OnClick({2131756142})
    public void onAttachButtonClick() {
        FragmentMandatoryReviewPermissionsDispatcher.getPhotoWithCheck(this);
    }

    /**
     * Picks one of four outcomes from the photo count and the text length. Photos without text, or
     * text without photos, each open a confirmation popup. Both together submit at once: the third
     * branch is reached only when neither mismatch held, so both are then positive. Neither one
     * opens the rating-only popup.
     */
    @OnClick({2131757036})
    public void onSubmitButtonClick() {
        int reviewContentSize = this.reviewContent.getText().length();
        String title;
        String description;
        if (this.listSize > 0 && reviewContentSize <= 0) {
            title = getString(R.string.submit_without_review);
            description = getString(R.string.review_description);
            showPopup(title, description);
        } else if (this.listSize <= 0 && reviewContentSize > 0) {
            title = getString(R.string.submit_without_photos);
            description = getString(R.string.review_description);
            showPopup(title, description);
        } else if (this.listSize > 0 || reviewContentSize > 0) {
            submitReview();
        } else {
            title = getString(R.string.submit_rating_only);
            description = getString(R.string.review_description_rating);
            showPopup(title, description);
        }
    }

    /**
     * Confirmation dialog: the positive button submits the review anyway and closes the dialog,
     * and the negative button only closes it so the user can keep editing.
     */
    public void showPopup(String title, String description) {
        PriviroDialog.create(getActivity()).setTitle(title).setMessage(description).setImage(R.drawable.sad_unicat_in_circle).setPositiveButton(null, new PriviroDialog.OnClick() {
            public void onClick(PriviroDialog dialog, View view) {
                FragmentMandatoryReview.this.submitReview();
                dialog.dismiss();
            }
        }).setNegativeButton(null, new PriviroDialog.OnClick() {
            public void onClick(PriviroDialog dialog, View view) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Swaps the submit button for the spinner, builds the request and chains two calls:
     * createReview, then publishReview with the new review's id. Every failure branch, whether
     * token, network or an unsuccessful response, restores the button and hides the spinner, so
     * the user can retry.
     */
    private void submitReview() {
        this.progress.setVisibility(0);
        this.submit.setVisibility(8);
        // Turns stars into a 0 to 100 score by multiplying by 20, so 4 stars give 80 and 3.5 give
        // 70. The same score is sent for all five rating fields.
        final int calcRating = (int) (this.ratingBar.getRating() * 20.0f);
        Map<String, String> params = new VaniHashMap();
        Map<String, Integer> rating = new VaniHashMap();
        params.put("type", "1");
        rating.put("rating_overall", Integer.valueOf(calcRating));
        rating.put("rating_communication", Integer.valueOf(calcRating));
        rating.put("rating_attitude", Integer.valueOf(calcRating));
        rating.put("rating_cleanliness", Integer.valueOf(calcRating));
        rating.put("rating_environment", Integer.valueOf(calcRating));
        params.put("message", this.reviewContent.getText().toString().trim());
        Map<String, RequestBody> photos = new VaniHashMap();
        int count = 0;
        // Each image becomes an image/jpeg part read from its file path. The map key also carries
        // the multipart filename, so the index in images[n] numbers the parts from 0 upward.
        for (Photo p : this.list) {
            RequestBody image = RequestBody.create(MediaType.parse("image/jpeg"), new File(p.image));
            int i = count + 1;
            photos.put("images[" + count + "]\"; filename=\"images[0].jpg", image);
            count = i;
        }
        AppSettings.getAccessToken(new GetTokenCallback() {
            public void success(final String accessToken) {
                RestClient.get().createReview(FragmentMandatoryReview.this.appointmentId, accessToken, params, rating, photos).enqueue(new Callback<ResponseWrapper<Review>>() {
                    public void onResponse(Call<ResponseWrapper<Review>> call, Response<ResponseWrapper<Review>> response) {
                        // Only a successful response with a body moves on to publishing; anything
                        // else falls through to the error display below.
                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                            final Review r = response.body().getData();
                            RestClient.get().publishReview(r.id, accessToken).enqueue(new Callback<ResponseWrapper<Review>>() {
                                public void onResponse(Call<ResponseWrapper<Review>> call, Response<ResponseWrapper<Review>> response) {
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        Map<String, String> trackParams = new VaniHashMap();
                                        trackParams.put("booking_id", r.bookingId);
                                        // Only a full 5-star review (score 100) posts the sticky
                                        // app-rating prompt.
                                        if (calcRating == 100) {
                                            EventBus.getDefault().postSticky(new PromptAppRatingEvent());
                                        }
                                        EventBus.getDefault().postSticky(new ReviewSuccessEvent(response.body().getData(), FragmentMandatoryReview.this.pro));
                                        // The fragment may have been detached while the calls ran,
                                        // so navigation is skipped then; the sticky events above
                                        // are still posted.
                                        if (!FragmentMandatoryReview.this.isAdded()) {
                                            return;
                                        }
                                        // Opens the welcome activity with a type extra and
                                        // finishes this activity, so Back does not return to the
                                        // submitted form.
                                        Intent i = new Intent(FragmentMandatoryReview.this.getContext(), WelcomeActivity.class);
                                        i.putExtra("type", 66);
                                        FragmentMandatoryReview.this.startActivity(i);
                                        FragmentMandatoryReview.this.getActivity().finish();
                                        return;
                                    }
                                    Utility.displayErrors(FragmentMandatoryReview.this.getActivity(), response, null, true);
                                    FragmentMandatoryReview.this.progress.setVisibility(8);
                                    FragmentMandatoryReview.this.submit.setVisibility(0);
                                }

                                public void onFailure(Call<ResponseWrapper<Review>> call, Throwable t) {
                                    Utility.displayErrors(FragmentMandatoryReview.this.getActivity(), null, t, true);
                                    FragmentMandatoryReview.this.progress.setVisibility(8);
                                    FragmentMandatoryReview.this.submit.setVisibility(0);
                                }
                            });
                            return;
                        }
                        Utility.displayErrors(FragmentMandatoryReview.this.getActivity(), response, null, true);
                        FragmentMandatoryReview.this.progress.setVisibility(8);
                        FragmentMandatoryReview.this.submit.setVisibility(0);
                    }

                    public void onFailure(Call<ResponseWrapper<Review>> call, Throwable t) {
                        Utility.displayErrors(FragmentMandatoryReview.this.getActivity(), null, t, true);
                        FragmentMandatoryReview.this.progress.setVisibility(8);
                        FragmentMandatoryReview.this.submit.setVisibility(0);
                    }
                });
            }

            public void failure(String msg) {
                Utility.displayErrors(FragmentMandatoryReview.this.getActivity(), null, new Throwable(msg), true);
                FragmentMandatoryReview.this.progress.setVisibility(8);
                FragmentMandatoryReview.this.submit.setVisibility(0);
            }
        });
    }

    /**
     * Fetches the professional with a fresh token. On success, and only while the fragment is
     * still attached, it stores the result after Utility.prepareProfessional and calls
     * prepareDisplay. A null response, an unsuccessful response or an empty body each go to the
     * error display instead.
     */
    public void loadProfessional() {
        Timber.d("Loading professional", new Object[0]);
        AppSettings.getAccessToken(new GetTokenCallback() {
            public void success(String accessToken) {
                RestClient.get().getProfessional(FragmentMandatoryReview.this.proId, accessToken).enqueue(new Callback<ResponseWrapper<Professional>>() {
                    public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {
                        if (Utility.isEmpty(response)) {
                            Utility.displayErrors(FragmentMandatoryReview.this.getContext(), null, true);
                        } else if (!response.isSuccessful() || Utility.isEmpty(response.body())) {
                            Utility.displayErrors(FragmentMandatoryReview.this.getContext(), response, true);
                        } else if (FragmentMandatoryReview.this.isAdded()) {
                            FragmentMandatoryReview.this.pro = response.body().getData();
                            FragmentMandatoryReview.this.pro = Utility.prepareProfessional(FragmentMandatoryReview.this.getContext(), FragmentMandatoryReview.this.pro);
                            // prepareDisplay installs the rating listener, so the review box
                            // cannot appear until this load has succeeded.
                            FragmentMandatoryReview.this.prepareDisplay();
                        }
                    }

                    public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                        Utility.displayErrors(FragmentMandatoryReview.this.getContext(), null, t, false);
                    }
                });
            }

            public void failure(String msg) {
                Utility.displayErrors(FragmentMandatoryReview.this.getContext(), null, new Throwable(msg), true);
            }
        });
    }

    /**
     * Fetches the booking, but only when an appointment id was passed in; with no id nothing is
     * requested. Results are ignored once the fragment is detached. On success the booking is
     * stored and prepareAppointment fills in the header.
     */
    private void loadAppointment() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            public void success(String accessToken) {
                if (FragmentMandatoryReview.this.appointmentId != null) {
                    RestClient.get().getBooking(FragmentMandatoryReview.this.appointmentId, accessToken, AppSettings.getCurrentProUserId(), null).enqueue(new Callback<ResponseWrapper<Appointment>>() {
                        public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                            if (FragmentMandatoryReview.this.isAdded()) {
                                if (Utility.isEmpty(response)) {
                                    Utility.displayErrors(FragmentMandatoryReview.this.getActivity(), null, true);
                                } else if (!response.isSuccessful() || Utility.isEmpty(response.body())) {
                                    ErrorObject errorObject = Utility.displayErrors(FragmentMandatoryReview.this.getActivity(), response, true);
                                    if (!Utility.isEmpty(errorObject.errorResponseWrapper)) {
                                        Map<String, List<String>> errors = errorObject.errorResponseWrapper.errors;
                                        if (!Utility.isEmpty(errors)) {
                                        }
                                    }
                                } else {
                                    FragmentMandatoryReview.this.appointment = response.body().getData();
                                    FragmentMandatoryReview.this.prepareAppointment();
                                }
                            }
                        }

                        public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                            if (FragmentMandatoryReview.this.isAdded()) {
                                if (!Utility.isEmpty(t)) {
                                    t.printStackTrace();
                                }
                                Utility.displayErrors(FragmentMandatoryReview.this.getActivity(), null, t, false);
                            }
                        }
                    });
                }
            }

            public void failure(String msg) {
                Utility.displayErrors(FragmentMandatoryReview.this.getActivity(), null, new Throwable(msg), true);
            }
        });
    }

    /**
     * Chooses the avatar in order: the professional's own image, then the account image, then the
     * placeholder drawable. Glide crops both remote images to a circle and shows the placeholder
     * while they load.
     */
    private void prepareDisplay() {
        if (!Utility.isEmpty(this.pro.userImg)) {
            Glide.with(this).load(this.pro.userImg).crossFade().placeholder(R.drawable.anonymous_artist_circle).transform(new BitmapTransformation[]{new CircleTransform(getContext())}).into(this.artistImage);
        } else if (Utility.isEmpty(this.pro.getAccount()) || Utility.isEmpty(this.pro.getAccount().getImage())) {
            this.artistImage.setImageResource(R.drawable.anonymous_artist_circle);
        } else {
            Glide.with(this).load(this.pro.getAccount().getImage()).crossFade().placeholder(R.drawable.anonymous_artist_circle).transform(new BitmapTransformation[]{new CircleTransform(getContext())}).into(this.artistImage);
        }
        this.textView.setText(getString(R.string.experience) + " " + this.pro.brandname + "?");
        this.ratingText.setText(getString(R.string.rating_zero_text));
        // The rating is truncated to an int, so half stars fall into the lower case: 2.5 shows the
        // text for two. Zero hides the review box and the submit button. One and two share a hint,
        // as do four and five, and every nonzero value shows the box.
        this.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                float ratingValue = ratingBar.getRating();
                switch ((int) ratingValue) {
                    case 0:
                        FragmentMandatoryReview.this.ratingText.setText(FragmentMandatoryReview.this.getString(R.string.rating_zero_text));
                        FragmentMandatoryReview.this.hideView();
                        return;
                    case 1:
                        FragmentMandatoryReview.this.ratingText.setText(FragmentMandatoryReview.this.getString(R.string.rating_one_text));
                        FragmentMandatoryReview.this.reviewContent.setHint(FragmentMandatoryReview.this.getString(R.string.rating_one_hint));
                        FragmentMandatoryReview.this.showView();
                        return;
                    case 2:
                        FragmentMandatoryReview.this.ratingText.setText(FragmentMandatoryReview.this.getString(R.string.rating_two_text));
                        FragmentMandatoryReview.this.reviewContent.setHint(FragmentMandatoryReview.this.getString(R.string.rating_one_hint));
                        FragmentMandatoryReview.this.showView();
                        return;
                    case 3:
                        FragmentMandatoryReview.this.ratingText.setText(FragmentMandatoryReview.this.getString(R.string.rating_three_text));
                        FragmentMandatoryReview.this.reviewContent.setHint(FragmentMandatoryReview.this.getString(R.string.rating_three_hint));
                        FragmentMandatoryReview.this.showView();
                        return;
                    case 4:
                        FragmentMandatoryReview.this.ratingText.setText(FragmentMandatoryReview.this.getString(R.string.rating_four_text));
                        FragmentMandatoryReview.this.reviewContent.setHint(FragmentMandatoryReview.this.getString(R.string.rating_four_hint));
                        FragmentMandatoryReview.this.showView();
                        return;
                    case 5:
                        FragmentMandatoryReview.this.ratingText.setText(FragmentMandatoryReview.this.getString(R.string.rating_five_text));
                        FragmentMandatoryReview.this.reviewContent.setHint(FragmentMandatoryReview.this.getString(R.string.rating_four_hint));
                        FragmentMandatoryReview.this.showView();
                        return;
                    default:
                        FragmentMandatoryReview.this.ratingText.setText(FragmentMandatoryReview.this.getString(R.string.rating_zero_text));
                        FragmentMandatoryReview.this.hideView();
                        return;
                }
            }
        });
    }

    /**
     * Fades the review container and the submit button in from transparent every time it runs, so
     * moving between nonzero ratings replays the fade.
     */
    private void showView() {
        this.view.setVisibility(0);
        this.view.setAlpha(0.0f);
        this.view.animate().alpha(1.0f).setDuration(this.animationDuration).setListener(null);
        this.submit.setVisibility(0);
        this.submit.setAlpha(0.0f);
        this.submit.animate().alpha(1.0f).setDuration(this.animationDuration).setListener(null);
        this.reviewContent.setHintTextColor(ContextCompat.getColor(getContext(), R.color.grey_200));
    }

    /**
     * GONE (8) removes both views from the layout, so the screen collapses back to the rating bar.
     */
    private void hideView() {
        this.view.setVisibility(8);
        this.submit.setVisibility(8);
    }

    /**
     * Fills in the time, date, service list and price from the booking. startBuffer and endBuffer
     * must hold a date part and a time part separated by whitespace. The date part must begin
     * YYYY-MM-DD, because fixed substrings are read from it.
     */
    private void prepareAppointment() {
        String end;
        String startTime = getTime(this.appointment.startBuffer);
        String endTime = getTime(this.appointment.endBuffer);
        try {
            // parse reads from the start of the text and ignores anything after H:mm, such as
            // seconds. A time of 14:05 is reformatted as "2:05 pm", with the am/pm marker from the
            // default locale. A parse failure only skips the time label.
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm", Locale.getDefault());
            Date dateObjStart = sdf.parse(startTime);
            Date dateObjEnd = sdf.parse(endTime);
            String start = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(dateObjStart).toLowerCase();
            end = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(dateObjEnd).toLowerCase();
            // A booking with vpay set shows only the start time; the others show start, dash and
            // end.
            if (Utility.isEmpty(this.appointment.vpay)) {
                this.time.setText(", " + start + " " + getString(R.string.dash) + " " + end);
            } else {
                this.time.setText(", " + start);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String formattedDate = getDate(this.appointment.startBuffer);
        // Characters 5 and 6 are the month: "03" loses its leading zero, becomes 3 and selects
        // index 2 of month_unit_array. A month outside 01 to 12 would fail the lookup.
        String month = formattedDate.substring(5, 7);
        if (month.charAt(0) == '0') {
            month = month.substring(1);
        }
        month = (String) getContext().getResources().getTextArray(R.array.month_unit_array)[Integer.parseInt(month) - 1];
        // Everything from index 8 is the day, with a leading zero dropped, so "07" becomes "7".
        String day = formattedDate.substring(8);
        if (day.charAt(0) == '0') {
            day = day.substring(1);
        }
        String year = formattedDate.substring(0, 4);
        month = WordUtils.capitalizeFully(month);
        this.date.setText(day + " " + month + " " + year);
        String services = "";
        boolean isFirst = true;
        // With no services the title gets the paid-booking label; otherwise the titles are joined
        // with ", " and followed by " - ". The services are also copied into selectedServices.
        if (Utility.isEmpty(this.appointment.services)) {
            this.serviceTitle.setText(getString(R.string.booking_is_paid) + " ");
        } else {
            this.selectedServices.addAll(this.appointment.services);
            for (Service service : this.appointment.services) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    services = services + ", ";
                }
                services = services + service.title;
            }
            this.serviceTitle.setText(services + " - ");
        }
        String price;
        // Deal bookings show the deal total and the others show the price total; an empty price
        // total adds nothing. The result is appended to the title built above.
        if (this.appointment.isDealBooking == 1) {
            price = " \u2013 " + this.appointment.dealTotalDisplay;
        } else if (Utility.isEmpty(this.appointment.priceTotalDisplay)) {
            price = "";
        } else {
            price = " \u2013 " + this.appointment.priceTotalDisplay;
        }
        this.serviceTitle.setText(this.serviceTitle.getText() + price);
        if (!Utility.isEmpty(this.selectedServices)) {
            prepareServices();
        }
        // Without vpay the update-services box is hidden. With it the box is shown and the title
        // is replaced outright by the paid label and the total.
        if (Utility.isEmpty(this.appointment.vpay)) {
            this.updateServicesBox.setVisibility(8);
            return;
        }
        this.updateServicesBox.setVisibility(0);
        this.serviceTitle.setText(getString(R.string.booking_is_paid) + " " + this.appointment.priceTotalDisplay);
    }

    /**
     * Returns the second whitespace-separated token; the input must contain at least one
     * whitespace run or indexing fails.
     */
    private String getTime(String buffer) {
        return buffer.split("\\s+")[1];
    }

    /**
     * Returns the first whitespace-separated token, the date part of the buffer.
     */
    private String getDate(String buffer) {
        return buffer.split("\\s+")[0];
    }

    /**
     * Handles only results with the multiple-pick code and RESULT_OK (-1). Each returned path
     * becomes a Photo appended to the shared list. A background task is started for each non-empty
     * path to build its bitmaps.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_PICKER_MULTIPLE && resultCode == -1) {
            this.allPath = data.getStringArrayExtra("all_path");
            if (!Utility.isEmpty(this.allPath)) {
                for (String image : this.allPath) {
                    Photo newPhoto = new Photo();
                    newPhoto.image = image;
                    this.list.add(newPhoto);
                    this.adapter.notifyDataSetChanged();
                    if (!Utility.isEmpty(image)) {
                        new LoadPhotoInViewTask(newPhoto).execute(new String[]{image});
                    }
                }
            }
        }
    }

    public String getTitle() {
        return null;
    }

    public void setTitle(String title) {
    }

    public String getSelfTag() {
        return null;
    }

    /**
     * Unregisters the bus subscriptions made in onCreateView so events stop reaching a destroyed
     * view.
     */
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posts the current selection as a sticky event before starting the activity, so the service
     * screen can pick it up when it registers; proId goes along as an extra.
     */
    @OnClick({2131757034})
    public void onClickUpdateServices() {
        EventBus.getDefault().postSticky(new ServiceSelectionSetEvent(this.selectedServices));
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 58);
        i.putExtra("proId", this.proId);
        startActivity(i);
    }

    /**
     * Joins the selected service titles with ", ", falling back to the review_update_services
     * string when nothing is selected. Each entry is cast to Service.
     */
    public void prepareServices() {
        String services = "";
        Iterator it = this.selectedServices.iterator();
        while (it.hasNext()) {
            Service s = (Service) ((MasterCategory) it.next());
            if (services.length() > 0) {
                services = services + ", ";
            }
            services = services + s.title;
        }
        if (services.length() <= 0) {
            services = getString(R.string.review_update_services);
        }
        this.updateServicesText.setText(services);
    }

    /**
     * Sticky subscription, so a selection posted while this fragment was not registered is still
     * delivered. The event is removed first so it is handled only once. The new selection replaces
     * the old one, is sent to the server and is then shown.
     */
    @Subscribe(sticky = true)
    public void onReceiveServiceSelectionSelectedEvent(ServiceSelectionSelectedEvent event) {
        if (!Utility.isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(event);
            this.selectedServices.clear();
            this.selectedServices.addAll(event.getServices());
            updateServices();
            prepareServices();
        }
    }

    /**
     * Sends the selection as a multipart form. access_token and _method=PUT go as plain fields,
     * and each service id goes as a text part keyed service_ids[i], kept in order by the
     * LinkedHashMap. It reads appointment.id, so the booking must already have been loaded by
     * loadAppointment.
     */
    private void updateServices() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            public void success(String accessToken) {
                Map<String, String> params = new VaniHashMap();
                params.put("access_token", accessToken);
                params.put("_method", "PUT");
                LinkedHashMap<String, RequestBody> serviceIds = new LinkedHashMap<>();
                if (!Utility.isEmpty(FragmentMandatoryReview.this.selectedServices)) {
                    for (int i = 0; i < FragmentMandatoryReview.this.selectedServices.size(); i++) {
                        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), ((MasterCategory) FragmentMandatoryReview.this.selectedServices.get(i)).id);
                        serviceIds.put("service_ids[" + i + "]", requestBody);
                    }
                }
                RestClient.get().updateBookingServices(FragmentMandatoryReview.this.appointment.id, params, serviceIds).enqueue(new Callback<ResponseWrapper<Appointment>>() {
                    public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                    }

                    public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                    }
                });
            }

            public void failure(String msg) {
            }
        });
    }


    /**
     * Runs only after the permissions are granted through the dispatcher. The gallery is started
     * with a limit of 8, the same count at which onEvent hides the attach control.
     */
    @NeedsPermission({"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    public void getPhoto() {
        Intent i = new Intent(getActivity(), CustomGalleryActivity.class);
        i.putExtra("limit", 8);
        i.setAction("luminous.ACTION_MULTIPLE_PICK");
        startActivityForResult(i, CODE_PICKER_MULTIPLE);
    }


    /**
     * Forwards permission results to the generated dispatcher so that a pending getPhoto call
     * continues once access is granted.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentMandatoryReviewPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Builds the display bitmaps for one picked photo off the main thread, then refreshes the
     * grid. It mutates the Photo already in the shared list rather than adding a new one.
     */
    private class LoadPhotoInViewTask extends AsyncTask<String, Integer, Photo> {
        private String image;
        private Photo newPhoto;

        LoadPhotoInViewTask(Photo newPhoto) {
            this.newPhoto = newPhoto;
        }

        /**
         * Runs on a worker thread: it loads an 800 scaled bitmap for display and a 150 one for the
         * thumbnail from the same path. publishProgress(0) marks the photo as started through the
         * UI thread.
         */
        protected Photo doInBackground(String... params) {
            this.image = params[0];
            publishProgress(0);
            this.newPhoto.tempImage = this.image;
            this.newPhoto.bitmap = AppSettings.loadScaleBitmap(this.image, 800);
            this.newPhoto.bitmapThumb = AppSettings.loadScaleBitmap(this.image, 150);
            this.newPhoto.isLoading = true;
            return this.newPhoto;
        }

        protected void onProgressUpdate(Integer... values) {
            this.newPhoto.progress = values[0].intValue();
        }

        /**
         * Runs on the main thread once the bitmaps are set: progress becomes 100 and the adapter
         * is told to redraw.
         */
        protected void onPostExecute(Photo result) {
            this.newPhoto.progress = 100;
            FragmentMandatoryReview.this.adapter.notifyDataSetChanged();
        }
    }
}
