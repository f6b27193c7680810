/*
 * Collects a customer's review of a completed booking and submits it to the server in three
 * chained steps. The appointment comes from a JSON fragment argument or from a sticky
 * ReviewBookingEvent, and each of its services becomes one rating row, kept in the reviews list in
 * service order. On confirmation, createReview posts the booking-level review with an optional
 * photo, proceedToCreateServiceReview posts one review per service, and publishReview publishes
 * the booking review and then the service reviews. Only when the whole chain succeeds does the
 * hosting activity finish with RESULT_OK; a failed server call restores the submit button and
 * shows the errors.
 */
package com.priviro.services.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.GalleryDialog;
import com.priviro.services.R;
import com.priviro.services.event.ReviewBookingEvent;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Review;
import com.priviro.services.model.Service;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.Communicator;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ImageUtils;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.SquareTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentServiceBookingReview extends Fragment {
  public static final int PHOTO_CODE = 8914;
  RatingBar review_accuracy;
  RatingBar review_communication;
  RatingBar review_skill;
  RatingBar review_value;
  RatingBar review_attitude;
  RatingBar review_cleanliness;
  RatingBar review_environment;
  TextView review_char;
  EditText review_notes;
  Switch punctual;
  Switch tips;
  Switch serviceAgain;
  Switch friendly;
  ImageView uploaded_image_review;
  Button remove_image;
  SquareTextView add_image_review_camera;
  ProgressBar progress;
  Button review;
  /**
   * Booking id from the arguments, used for the title, for the booking review request and as each
   * per-service review's booking_id.
   */
  String id;
  String json;
  String proId;
  /**
   * One row per appointment service, in the same order as appointment.services;
   * proceedToCreateServiceReview pairs the two by index, so they must stay aligned.
   */
  ArrayList<ReviewRow> reviews;
  LinearLayout service_review_box;
  LayoutInflater layoutInflater;
  Communicator communicator;
  ViewGroup container;

  /**
   * Path of the chosen photo: null before any choice and the empty string after removal;
   * createReview attaches a photo only when it is neither.
   */
  private String reviewPhoto;

  /**
   * Set from the json argument in onCreateView, or replaced by each sticky ReviewBookingEvent that
   * carries one.
   */
  Appointment appointment;

  /**
   * The arguments must hold an "id" of at least six characters, because onCreateView cuts its last
   * six for the title; "proId" and "json" may be absent.
   */
  public static FragmentServiceBookingReview create(Bundle args) {
    FragmentServiceBookingReview fragmentReview = new FragmentServiceBookingReview();
    fragmentReview.setArguments(args);
    return fragmentReview;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registering delivers any sticky ReviewBookingEvent already posted, and by now onCreateView
    // has set up the inflater and the rows container.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    // Unregistering before super.onStop keeps events from reaching a stopped fragment; the sticky
    // event stays posted and is delivered again on the next onStart.
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  /**
   * Sticky delivery means the latest event reaches this method on every registration;
   * updateServicesReviewLayout skips building when Utility.isEmpty finds the rows already made, so
   * a repeat delivery adds no duplicates.
   */
  @Subscribe(sticky = true)
  public void receiveReviewBookingEvent(ReviewBookingEvent event) {
    if (!Utility.isEmpty(event)) {
      this.appointment = event.appointment;
      if (!Utility.isEmpty(this.appointment)) {
        updateServicesReviewLayout();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    layoutInflater = inflater;
    this.container = container;
    Bundle args = getArguments();
    id = args.getString("id");
    proId = args.getString("proId");
    json = args.getString("json");
    // The activity is optional as a Communicator; without one, the photo path is simply not
    // forwarded.
    if (getActivity() instanceof Communicator) {
      communicator = (Communicator) getActivity();
    }
    // A parse failure only logs, leaving appointment null until a sticky event supplies one.
    if (json != null) {
      try {
        this.appointment = Utility.getObjectMapper().readValue(json, Appointment.class);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Show the shortened booking number as the screen title
    String shortenedBookingId = "VT" + id.substring(id.length() - 6);
    // For an id of "5f2a9c1234ab" the title ends in "VT1234ab"; an id shorter than six characters
    // makes substring throw.
    getActivity().setTitle(getString(R.string.booking_no) + " " + shortenedBookingId);

    View v = inflater.inflate(R.layout.frame_review, container, false);

    review_accuracy = (RatingBar) v.findViewById(R.id.review_accuracy);
    review_communication = (RatingBar) v.findViewById(R.id.review_communication);
    review_skill = (RatingBar) v.findViewById(R.id.review_skill);
    review_value = (RatingBar) v.findViewById(R.id.review_value);
    review_attitude = (RatingBar) v.findViewById(R.id.review_attitude);
    review_cleanliness = (RatingBar) v.findViewById(R.id.review_cleanliness);
    review_environment = (RatingBar) v.findViewById(R.id.review_environment);
    // Shared by all seven bars: any change to zero, by touch or by code, is pushed back to one
    // star, so these bars never report less than one.
    RatingBar.OnRatingBarChangeListener listener = new RatingBar.OnRatingBarChangeListener() {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (rating <= 0) {
          ratingBar.setRating(1.0f);
        }
      }
    };
    review_accuracy.setOnRatingBarChangeListener(listener);
    review_communication.setOnRatingBarChangeListener(listener);
    review_skill.setOnRatingBarChangeListener(listener);
    review_value.setOnRatingBarChangeListener(listener);
    review_attitude.setOnRatingBarChangeListener(listener);
    review_cleanliness.setOnRatingBarChangeListener(listener);
    review_environment.setOnRatingBarChangeListener(listener);
    service_review_box = (LinearLayout) v.findViewById(R.id.service_review_box);

    // The list is created once per fragment instance; rows are built here only when the json
    // argument already supplied an appointment, otherwise the sticky event builds them.
    if (reviews == null) {
      reviews = new ArrayList<>();
      if (!Utility.isEmpty(this.appointment)) {
        updateServicesReviewLayout();
      }
    }

    review_notes = (EditText) v.findViewById(R.id.review_your);

    add_image_review_camera = (SquareTextView) v.findViewById(R.id.add_image_review_camera);
    add_image_review_camera.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ImageUtils.selectImage(getActivity());
      }
    });
    uploaded_image_review = (ImageView) v.findViewById(R.id.uploaded_image_review);
    remove_image = (Button) v.findViewById(R.id.removeImage);
    remove_image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        removeImage();
      }
    });
    progress = (ProgressBar) v.findViewById(R.id.progress);
    review = (Button) v.findViewById(R.id.review);
    review.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Submission needs an explicit OK; cancel just dismisses the dialog.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.review_submit).setMessage(R.string.review_confirmation)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // The keyboard is closed before createReview swaps the button for the progress
                    // bar.
                    AppSettings.closeKeyboard(getActivity());
                    createReview();
                  }
                }).setNegativeButton(android.R.string.cancel, null).show();
      }
    });
    review_char = (TextView) v.findViewById(R.id.review_char);
    // The counter shows the trimmed length, so "  great  " counts as 5 characters;
    // afterTextChanged refreshes it on every edit.
    review_char.setText(review_notes.getText().toString().trim().length() + getString(R.string.chars));
    review_notes.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        review_char.setText(review_notes.getText().toString().trim().length() + getString(R.string.chars));
      }
    });
    return v;
  }

  /**
   * Builds one item_review row per service, copying its id and title and keeping the row's rating
   * bar in a ReviewRow. It runs only while Utility.isEmpty finds the list empty, so each service
   * gets one row even when both the json path and the sticky event call it. It needs
   * layoutInflater, container and service_review_box from onCreateView, and a non-null
   * appointment.
   */
  private void updateServicesReviewLayout() {
    if (Utility.isEmpty(reviews)) {
      for (Service s : this.appointment.services) {
        ReviewRow newRow = new ReviewRow();
        // Inflated without attaching so the row can be added to service_review_box explicitly.
        View rowView = layoutInflater.inflate(R.layout.item_review, container, false);
        newRow.id = s.id;
        newRow.name = s.title;

        TextView title = (TextView) rowView.findViewById(R.id.serviceTitle);
        title.setText(s.title);
        newRow.rating = (RatingBar) rowView.findViewById(R.id.ratingBar);
        service_review_box.addView(rowView);
        reviews.add(newRow);
      }
    }
  }

  /**
   * First step of submission: fetches a token, hides the button behind the progress bar and posts
   * the booking-level review with type 1, four of the bar ratings, the trimmed notes and an
   * optional photo. A returned review id hands off to proceedToCreateServiceReview, whose callback
   * decides between finishing the activity and restoring the button.
   */
  private void createReview() {
    AppSettings.getAccessToken(new GetTokenCallback() {
      @Override
      public void success(String accessToken) {
        // The button stays hidden until a failure path shows it again, so no second submission can
        // start from it while the chain runs.
        FragmentServiceBookingReview.this.review.setVisibility(View.GONE);
        FragmentServiceBookingReview.this.progress.setVisibility(View.VISIBLE);
        Map<String, String> params = new VaniHashMap<>();
        Map<String, Integer> rating = new VaniHashMap<>();
        params.put("type", "1");
        // The cast binds before the multiplication, so the star count is truncated first: 3.5
        // stars gives 3 * 20 = 60, and 5 stars gives 100.
        rating.put("rating_communication", (int) review_communication.getRating() * 20);
        rating.put("rating_attitude", (int) review_attitude.getRating() * 20);
        rating.put("rating_cleanliness", (int) review_cleanliness.getRating() * 20);
        rating.put("rating_environment", (int) review_environment.getRating() * 20);
        params.put("message", review_notes.getText().toString().trim());
        Utility.printMap(rating);
        Map<String, RequestBody> images = new VaniHashMap<>();
        // Skipped when no photo was chosen (null) or it was removed (empty string).
        if (reviewPhoto != null && !reviewPhoto.isEmpty()) {
          File file = new File(reviewPhoto);

          try {
            // Re-encode the scaled bitmap as JPEG into the same file
            Bitmap bitmap = AppSettings.loadScaleBitmap(reviewPhoto, 0);
            // If no bitmap is loaded, the file is sent unchanged.
            if (!Utility.isEmpty(bitmap)) {
              FileOutputStream out = new FileOutputStream(file);
              bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
              out.flush();
              out.close();
            }
          } catch (IOException e) {
            // Writing failed, so no request is sent for this submission.
            e.printStackTrace();
            return;
          }

          // create RequestBody instance from file
          RequestBody image = RequestBody.create(MediaType.parse("image/jpeg"), file);

          // The key carries the field name images[0] followed by a filename attribute, so the
          // part's header names the file images[0].jpg.
          images.put("images[0]\"; filename=\"images[0].jpg", image);
        }

        RestClient.get().createReview(FragmentServiceBookingReview.this.id, accessToken, params, rating, images).enqueue(new Callback<ResponseWrapper<Review>>() {
          @Override
          public void onResponse(Call<ResponseWrapper<Review>> call, Response<ResponseWrapper<Review>> response) {
            // isAdded guards against touching the activity when the fragment was detached while
            // the call was running.
            if (isAdded()) {
              if (!Utility.isEmpty(response)) {
                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                  Review review = response.body().getData();
                  if (!Utility.isEmpty(review)) {
                    // Create the per-service reviews, then publish everything
                    proceedToCreateServiceReview(review.id, new PublishReviewCallback() {
                      @Override
                      public void result(boolean isSuccess) {
                        if (isSuccess) {
                          // Close the screen with a success result
                          getActivity().setResult(Activity.RESULT_OK);
                          getActivity().finish();
                        } else {
                          FragmentServiceBookingReview.this.review.setVisibility(View.VISIBLE);
                          FragmentServiceBookingReview.this.progress.setVisibility(View.GONE);
                        }
                      }
                    });
                  }
                } else {
                  FragmentServiceBookingReview.this.review.setVisibility(View.VISIBLE);
                  FragmentServiceBookingReview.this.progress.setVisibility(View.GONE);
                  Utility.displayErrors(getActivity(), response, true);
                }
              } else {
                FragmentServiceBookingReview.this.review.setVisibility(View.VISIBLE);
                FragmentServiceBookingReview.this.progress.setVisibility(View.GONE);
                Utility.displayErrors(getActivity(), null, true);
              }
            }
          }

          @Override
          public void onFailure(Call<ResponseWrapper<Review>> call, Throwable t) {
            if (isAdded()) {
              if (!Utility.isEmpty(t)) {
                t.printStackTrace();
              }
              FragmentServiceBookingReview.this.review.setVisibility(View.VISIBLE);
              FragmentServiceBookingReview.this.progress.setVisibility(View.GONE);
              Utility.displayErrors(getActivity(), null, t, false);
            }
          }
        });
      }

      @Override
      public void failure(String msg) {
        // The token could not be fetched before the button was hidden, so only the message is
        // shown and the button stays usable.
        Throwable throwable = new Throwable(msg);
        Utility.displayErrors(getActivity(), null, throwable, true);
      }
    });
  }

  /**
   * Second step: sends one review per appointment service in a single request, with form keys
   * indexed by position, e.g. reviews[0][service_id] and reviews[1][service_id] for two services.
   * Each entry has type 3, the booking id, the shared notes and the matching row's rating, and
   * relies on reviews holding a row at every index of appointment.services. The ids returned
   * become the publish lists handed to publishReview.
   */
  private void proceedToCreateServiceReview(final String bookingReviewId, final PublishReviewCallback publishReviewCallback) {
    AppSettings.getAccessToken(new GetTokenCallback() {
      @Override
      public void success(String accessToken) {
        Map<String, String> params = new VaniHashMap<>();
        Map<String, Integer> rating = new VaniHashMap<>();
        Map<String, RequestBody> images = new VaniHashMap<>();
        Timber.d("Appointment services size: " + appointment.services.size());
        for (int i = 0; i < FragmentServiceBookingReview.this.appointment.services.size(); i++) {
          params.put("reviews[" + i + "][booking_id]", FragmentServiceBookingReview.this.id);
          params.put("reviews[" + i + "][type]", "3");
          params.put("reviews[" + i + "][service_id]", FragmentServiceBookingReview.this.appointment.services.get(i).id);
          // Same truncation as the booking ratings: 4.5 stars on a row gives 4 * 20 = 80.
          rating.put("reviews[" + i + "][rating]", (int) FragmentServiceBookingReview.this.reviews.get(i).rating.getRating() * 20);
          params.put("reviews[" + i + "][message]", review_notes.getText().toString().trim());

        }

        RestClient.get().createMultipleReviews(accessToken, params, rating).enqueue(new Callback<ResponseWrapper<List<Review>>>() {
          @Override
          public void onResponse(Call<ResponseWrapper<List<Review>>> call, Response<ResponseWrapper<List<Review>>> response) {
            if (isAdded()) {
              if (!Utility.isEmpty(response)) {
                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                  List<Review> reviews = response.body().getData();
                  if (!Utility.isEmpty(reviews)) {
                    // Builds parallel maps keyed reviews[i][id] and reviews[i][publish] = 1, one
                    // entry per returned review, in response order.
                    Map<String, String> reviewsIdList = new VaniHashMap<>();
                    Map<String, Integer> reviewsPublishList = new VaniHashMap<>();
                    for (int i = 0; i < reviews.size(); i++) {
                      Review r = reviews.get(i);
                      reviewsIdList.put("reviews[" + i + "][id]", r.id);
                      reviewsPublishList.put("reviews[" + i + "][publish]", 1);
                    }
                    publishReview(bookingReviewId, reviewsIdList, reviewsPublishList, publishReviewCallback);
                  } else {
                    // No reviews came back, so the chain stops and the callback restores the
                    // button.
                    publishReviewCallback.result(false);
                  }
                } else {
                  FragmentServiceBookingReview.this.review.setVisibility(View.VISIBLE);
                  FragmentServiceBookingReview.this.progress.setVisibility(View.GONE);
                  publishReviewCallback.result(false);
                  Utility.displayErrors(getActivity(), response, true);
                }
              } else {
                FragmentServiceBookingReview.this.review.setVisibility(View.VISIBLE);
                FragmentServiceBookingReview.this.progress.setVisibility(View.GONE);
                publishReviewCallback.result(false);
                Utility.displayErrors(getActivity(), null, true);
              }
            }
          }

          @Override
          public void onFailure(Call<ResponseWrapper<List<Review>>> call, Throwable t) {
            if (isAdded()) {
              if (!Utility.isEmpty(t)) {
                t.printStackTrace();
              }
              publishReviewCallback.result(false);
              FragmentServiceBookingReview.this.review.setVisibility(View.VISIBLE);
              FragmentServiceBookingReview.this.progress.setVisibility(View.GONE);
              Utility.displayErrors(getActivity(), null, t, false);
            }
          }
        });
      }

      @Override
      public void failure(String msg) {
        Throwable throwable = new Throwable(msg);
        Utility.displayErrors(getActivity(), null, throwable, true);
      }
    });
  }

  /**
   * Final step: publishes the booking review by its id, then publishes every per-service review in
   * one request. The callback gets true only when both calls succeed, or when the first succeeds
   * and there are no service reviews to publish; every other server outcome gives false. Results
   * arriving after the fragment is detached are dropped without calling the callback.
   */
  private void publishReview(final String bookingReviewId, final Map<String, String> reviewsIdList, final Map<String, Integer> reviewsPublishList, final PublishReviewCallback publishReviewCallback) {
    AppSettings.getAccessToken(new GetTokenCallback() {
      @Override
      public void success(String accessToken) {
        RestClient.get().publishReview(bookingReviewId, accessToken).enqueue(new Callback<ResponseWrapper<Review>>() {
          @Override
          public void onResponse(Call<ResponseWrapper<Review>> call, Response<ResponseWrapper<Review>> response) {
            if (!isAdded()) {
              return;
            }
            if (!Utility.isEmpty(response)) {
              if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                // With no service review ids, the booking review alone counts as done.
                if (!Utility.isEmpty(reviewsIdList)) {
                  RestClient.get().publishMultipleReview(accessToken, reviewsIdList, reviewsPublishList).enqueue(new Callback<ResponseWrapper<List<Review>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Review>>> call, Response<ResponseWrapper<List<Review>>> response) {
                      if (!isAdded()) {
                        return;
                      }
                      if (!Utility.isEmpty(response)) {
                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                          publishReviewCallback.result(true);
                        } else {
                          publishReviewCallback.result(false);
                          Utility.displayErrors(getActivity(), response, true);
                        }
                      } else {
                        publishReviewCallback.result(false);
                        Utility.displayErrors(getActivity(), null, true);
                      }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Review>>> call, Throwable t) {
                      if (isAdded()) {
                        if (!Utility.isEmpty(t)) {
                          t.printStackTrace();
                        }
                        publishReviewCallback.result(false);
                        Utility.displayErrors(getActivity(), null, t, false);
                      }
                    }
                  });
                } else {
                  publishReviewCallback.result(true);
                }
              } else {
                publishReviewCallback.result(false);
                Utility.displayErrors(getActivity(), response, true);
              }
            } else {
              publishReviewCallback.result(false);
              Utility.displayErrors(getActivity(), null, true);

            }
          }

          @Override
          public void onFailure(Call<ResponseWrapper<Review>> call, Throwable t) {
            if (isAdded()) {
              if (!Utility.isEmpty(t)) {
                t.printStackTrace();
              }
              publishReviewCallback.result(false);
              Utility.displayErrors(getActivity(), null, t, false);
            }
          }
        });
      }

      @Override
      public void failure(String msg) {
        Throwable throwable = new Throwable(msg);
        Utility.displayErrors(getActivity(), null, throwable, true);
      }
    });


  }

  /**
   * Asks before removing; on confirm the UI returns to the add-image state and reviewPhoto becomes
   * the empty string, so createReview sends no photo.
   */
  private void removeImage() {
    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.photo_delete))
            .setMessage(getString(R.string.photo_delete_desc))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.delete_btn), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                toggleImageUi(false);
                remove_image.setVisibility(View.GONE);
                reviewPhoto = "";
              }
            })
            .setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {

              }
            })
            .create();
    alertDialog.show();
  }

  /**
   * Request code 1 takes the path held in ImageUtils.mCurrentPhotoPath, and code 2 resolves the
   * returned Uri to a file path; either one then refreshes the preview.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      reviewPhoto = ImageUtils.mCurrentPhotoPath;
      updateReviewPhoto();
    } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
      if (!Utility.isEmpty(data)) {
        Uri uri = data.getData();
        if (!Utility.isEmpty(uri)) {
          reviewPhoto = ImageUtils.getRealPathFromUri(getActivity(), uri);
          updateReviewPhoto();
        }
      }
    } else if (requestCode == 1 || requestCode == 2) {
      // A cancelled or failed pick shows the add-image state again.
      toggleImageUi(false);
      remove_image.setVisibility(View.GONE);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Forwards the path to the Communicator when there is one, shows a scaled preview, switches the
   * UI to the uploaded state and wires a tap on the preview to open that path in the gallery
   * dialog.
   */
  public void updateReviewPhoto() {
    if (communicator != null) {
      communicator.reviewImagePath(reviewPhoto);
    }
    uploaded_image_review.setImageBitmap(AppSettings.loadScaleBitmap(reviewPhoto, 800));
    toggleImageUi(true);
    remove_image.setVisibility(View.VISIBLE);
    setUploadedImageOnclick(reviewPhoto);
  }

  /**
   * The path is captured when the listener is wired; each new photo rewires it, so a tap shows the
   * most recently chosen photo.
   */
  private void setUploadedImageOnclick(final String reviewPhoto) {
    uploaded_image_review.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String[] IMAGE = {reviewPhoto};
        GalleryDialog dialog = GalleryDialog.create(0, IMAGE, false);
        dialog.show(getChildFragmentManager(), "gallery");
      }
    });
  }

  /**
   * Swaps the preview and the add-image button so exactly one of them is visible; callers set the
   * remove button separately.
   */
  private void toggleImageUi(boolean revealUploadedImage) {
    if (revealUploadedImage) {
      uploaded_image_review.setVisibility(View.VISIBLE);
      add_image_review_camera.setVisibility(View.GONE);
    } else {
      uploaded_image_review.setVisibility(View.GONE);
      add_image_review_camera.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Completion signal for the submission chain: true finishes the activity with RESULT_OK, false
   * restores the submit button.
   */
  private interface PublishReviewCallback {
    void result(boolean isSuccess);
  }

  /**
   * Per-service state for one rendered row: the service id and title, and the rating bar read when
   * the service reviews are sent.
   */
  public class ReviewRow {
    String id;
    String image;
    String name;
    RatingBar rating;
  }
}
