/*
 * Shows a professional's reviews in an ExpandableListView, fetching them page by page through
 * RestClient and appending them to sectionList and childList, which the adapter reads directly.
 * The professional comes from a sticky PassProfessionalEvent or else from JSON in the arguments.
 * onCreateView builds the lists and adapter before onStart registers with EventBus, so handlers
 * that touch them find them ready. loadReviews uses isLoading to avoid overlapping requests,
 * advances page before each call, steps it back on any failure, and sets isFinish once a page
 * holds fewer than result reviews. Other handlers open gallery dialogs, store a reply or move to
 * MainActivity.
 */
package com.priviro.services.home.customer.shops.detail.reviews;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.priviro.services.AppSettings;
import com.priviro.services.GalleryDialog;
import com.priviro.services.R;
import com.priviro.services.event.DisplayGalleryDialogEvent;
import com.priviro.services.event.PassProfessionalEvent;
import com.priviro.services.event.RefreshReviewDataEvent;
import com.priviro.services.event.ReviewGalleryEvent;
import com.priviro.services.event.SwitchToBusinessTabEvent;
import com.priviro.services.home.artist.MainActivity;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Review;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfessionalProfileReviews extends Fragment {

    /**
     * loadReviews does nothing while this is empty, so nothing loads until getProfessional or a
     * PassProfessionalEvent fills it.
     */
    private Professional professional;
    private Bundle b;

    private ProfessionalProfileReviewAdapter mAdapter;
    private ExpandableListView listView;
    /**
     * Rows in display order: the header (uiType 0) at index 0 after page one, then reviews with a
     * reply (uiType 1) or without (uiType 2); the adapter holds this same list, so it is only
     * mutated in place.
     */
    private List<Review> sectionList;
    /**
     * Maps review id to each review that came without a reply; shared with the adapter like
     * sectionList.
     */
    private HashMap<String, Review> childList;
    /**
     * Number of the last page requested, starting from 1; 0 after a clearing load.
     */
    private int page;
    /**
     * Expected page size: a page shorter than this means there is nothing more to fetch.
     */
    private int result = 10;
    private boolean isLoading;
    private boolean isFinish;
    private boolean isReady;

    /**
     * Sticky, so an event posted before onStart registers is still delivered; removing it
     * afterwards stops the gallery reopening on the next registration.
     */
    @Subscribe(sticky = true)
    public void receiveGalleryDialogEvent(ReviewGalleryEvent reviewGalleryEvent) {
        if(!Utility.isEmpty(reviewGalleryEvent)){
            // One slot per photo of the last review, e.g. three photos fill IMAGE[0..2], and the
            // dialog opens at index 0.
            String[] IMAGE = new String[reviewGalleryEvent.lastReview.photos.size()];

            for(int i=0; i<IMAGE.length; i++){
                IMAGE[i] = reviewGalleryEvent.lastReview.photos.get(i).image;
            }

            GalleryDialog frag = GalleryDialog.create(0, IMAGE, true);
            frag.show(getChildFragmentManager(), "gallery");

            EventBus.getDefault().removeStickyEvent(reviewGalleryEvent);
        }

    }

    /**
     * The sticky event is not removed, so it arrives again on each onStart; the empty-list and
     * isFinish check keeps that from reloading pages already shown.
     */
    @Subscribe(sticky = true)
    public void onEventBusEvent(PassProfessionalEvent event) {
        if (!Utility.isEmpty(event)) {
            professional = event.getProfessional();
            if (sectionList.size() == 0 && !isFinish) {
                loadReviews(true);
            }
        }
    }

    @Subscribe
    public void onDisplayGalleryDialogEvent(DisplayGalleryDialogEvent event) {
        if (!Utility.isEmpty(event)) {
            GalleryDialog frag = GalleryDialog.create(event.getReviewImage());
            frag.show(getChildFragmentManager(), "gallery");
        }
    }

    /**
     * event.position indexes sectionList directly, so it must count the header row at index 0.
     */
    @Subscribe
    public void onRefreshReviewDataEvent(RefreshReviewDataEvent event) {
        if (!Utility.isEmpty(event)) {
            String reviewReplyMessage = event.text;
            String reviewId = event.reviewId;
            int reviewPosition = event.position;
            updateReviewAtPosition(reviewId, reviewReplyMessage, reviewPosition);
        }
    }

    /**
     * Starts MainActivity and finishes the host activity; being sticky, it is handled even if
     * posted before registration.
     */
    @Subscribe(sticky = true)
    public void goToBusinessTabEvent(SwitchToBusinessTabEvent switchToBusinessTabEvent) {
        if(!Utility.isEmpty(switchToBusinessTabEvent)) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * The bundle may carry the professional as JSON under "json", read by getProfessional when no
     * sticky event exists.
     */
    public static FragmentProfessionalProfileReviews create(Bundle b) {
        FragmentProfessionalProfileReviews frag = new FragmentProfessionalProfileReviews();
        frag.setArguments(b);
        return frag;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fields outlive the view, so this is cleared to let a load start on a recreated view.
        isLoading = false;

        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_professional_profile_reviews, container, false);

        // The professional must be known and the adapter built before loadReviews, which clears
        // the lists and notifies mAdapter.
        getProfessional();
        setupExpandableListView(view);

        // On a recreated view the kept lists still hold earlier reviews, so nothing is fetched
        // again.
        if (sectionList.size() == 0 && !isFinish) {
            loadReviews(true);
        }

        isReady = true;

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * A sticky event takes priority; if JSON parsing fails, professional stays unset until a
     * PassProfessionalEvent arrives.
     */
    private void getProfessional() {
        PassProfessionalEvent event = EventBus.getDefault().getStickyEvent(PassProfessionalEvent.class);
        if (!Utility.isEmpty(event)) {
            professional = event.getProfessional();
        } else {
            b = getArguments();
            if (b != null && b.containsKey("json")) {
                try {
                    professional = Utility.getObjectMapper().readValue(b.getString("json"), Professional.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setupExpandableListView(View view) {
        view.findViewById(R.id.ll_pro_profile_reviews);
        listView = (ExpandableListView) view.findViewById(R.id.rcv_pro_profile_reviews);
        listView.setFocusable(false);

        // View.setNestedScrollingEnabled exists from API 21; older versions go through ViewCompat.
        if (Build.VERSION.SDK_INT >= 21) {
            listView.setNestedScrollingEnabled(false);
        } else {
            ViewCompat.setNestedScrollingEnabled(listView, false);
        }
        // Created only once, so rows loaded before a view recreation reach the new adapter.
        if (sectionList == null) {
            sectionList = new ArrayList<>();
        }
        if (childList == null) {
            childList = new HashMap<>();
        }

        listView.setGroupIndicator(null);
        listView.setChildIndicator(null);
        listView.setChildDivider(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        listView.setDivider(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        listView.setDividerHeight(0);

        mAdapter = new ProfessionalProfileReviewAdapter(sectionList, childList, getContext());
        listView.setAdapter(mAdapter);


        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Consuming every group click stops taps from expanding or collapsing groups.
                return true;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                int visibleThreshold = 10;
                // E.g. 30 rows with 8 visible trigger a load once firstVisibleItem reaches 12;
                // with 5 rows all visible the bound is -10, so it fires at once and only isFinish
                // and isLoading hold it back.
                if (firstVisibleItem >= totalItemCount - visibleItemCount - visibleThreshold) {
                    // Near the end of the list: fetch the next page
                    if (!isFinish && !isLoading) {
                        loadReviews(false);
                    }
                }
            }
        });
    }

    private void updateReviewAtPosition(String reviewId, String reviewReplyMessage, int reviewPosition) {
        // Sets uiType 1, the value loadReviews gives reviews that already have a reply, then
        // redraws the list.
        Review review = (Review) sectionList.get(reviewPosition);
        review.uiType = 1;
        review.professionalReply = reviewReplyMessage;

        mAdapter.notifyDataSetChanged();
    }

    /**
     * toClear restarts from page one; e.g. page goes 0 to 1 for the request and back to 0 if it
     * fails.
     */
    public void loadReviews(final boolean toClear) {
        if (!Utility.isEmpty(professional) && !isLoading) {
            isLoading = true;
            if (toClear) {
                sectionList.clear();
                childList.clear();
                this.mAdapter.notifyDataSetChanged();
                page = 0;
                isFinish = false;
            }
            // Capture new results

            page++;

            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String token) {
                    RestClient.get().getProfessionalReviews(token, professional.id, page).enqueue(new Callback<ResponseWrapper<List<Review>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Review>>> call, Response<ResponseWrapper<List<Review>>> response) {
                            // The reply may arrive after the fragment is detached, when getString
                            // and getActivity can no longer be used.
                            if (!isAdded()) {
                                return;
                            }

                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    List<Review> tempReviews = response.body().getData();
                                    int totalResults = response.body().total;
                                    // Reviews without a reply also go into childList under their
                                    // id.
                                    for (int i = 0; i < tempReviews.size(); i++) {
                                        Review review = prepareReview(tempReviews.get(i));

                                        if (!Utility.isEmpty(review.professionalReply)) {
                                            review.uiType = 1;
                                        } else {
                                            review.uiType = 2;
                                            childList.put(review.id, review);
                                        }

                                        sectionList.add(review);
                                    }
                                    // E.g. 7 reviews ends paging; exactly 10 allows one more
                                    // request, which may return fewer and finish then.
                                    if (tempReviews.size() < result) {
                                        isFinish = true;
                                    }

                                    // Only page one gets the header, inserted at index 0 so
                                    // reviews shift down one; totals of 0 or 1 use the singular
                                    // string, 2 and up the plural.
                                    if (page == 1) {
                                        Review header = new Review();
                                        header.uiType = 0;
                                        String one = getString(R.string.pro_profile_reviews_header_single);
                                        String more = getString(R.string.pro_profile_reviews_header);
                                        header.text = totalResults > 1 ? totalResults + " " + more : totalResults + " " + one;

                                        sectionList.add(0, header);
                                    }

                                    isLoading = false;
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    isLoading = false;
                                    // Stepping back makes the next scroll-triggered load request
                                    // the same page again.
                                    page--;
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            } else {
                                isLoading = false;
                                page--;
                                Utility.displayErrors(getActivity(), null, true);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Review>>> call, Throwable t) {
                            if (!isAdded()) {
                                return;
                            }

                            isLoading = false;
                            // Network failures roll back the same way so the page can be retried.
                            page--;
                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }
                            Utility.displayErrors(getActivity(), null, t, false);
                        }
                    });
                }

                @Override
                public void failure(String e) {
                    // A token failure also rolls back, since page was already advanced before the
                    // token was requested.
                    isLoading = false;
                    page--;
                    Utility.displayErrors(getActivity(), null, new Throwable(e), true);
                }
            });
        }
    }

    /**
     * Parses publishedAt into publishedAtDate on the same object and returns that object.
     */
    public static Review prepareReview(Review review) {
        review.publishedAtDate = AppSettings.parseDate(review.publishedAt);
        return review;
    }
}
