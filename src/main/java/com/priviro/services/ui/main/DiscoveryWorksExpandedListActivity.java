/*
 * Shows a vertical, paged list of discovery photos that opens at the photo chosen on the previous
 * screen, and lets the user like photos and message a photo's professional. Starting data arrives
 * through EventBus: onCreate reads a sticky selection event for the category, photos, position and
 * page, and the sticky search-term and professional-spec events arrive when onStart registers the
 * activity, which can start the first fetch. getPhotos shares its paging state (page, isLoading,
 * isFinish) with the scroll listener and appends results either from a photo search or from the
 * user's liked photos. A like changes the shown count at once, and postBookmark reverts the change
 * when the request fails. onDestroy posts the first visible position as a sticky event.
 */
package com.priviro.services.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.squareup.pollexor.Thumbor;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.DiscoveryWorksExpandedListAdapter;
import com.priviro.services.event.DiscoveryWorksExpandedScrollEvent;
import com.priviro.services.event.DiscoveryWorksPhotosSelectedEvent;
import com.priviro.services.event.ExpandedListWithSpecsEvent;
import com.priviro.services.event.FavoriteDiscoveryWorksEvent;
import com.priviro.services.event.LikesPhotoDeletedEvent;
import com.priviro.services.event.MessageProfessionalEvent;
import com.priviro.services.event.PortfolioSelectionEvent;
import com.priviro.services.event.SearchResultsDiscoveryWorksExpandedEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Bookmark;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.DiscoveryPhoto;
import com.priviro.services.model.Photo;
import com.priviro.services.model.Professional;
import com.priviro.services.model.Relationship;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.NpaLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Displays a list of discovery works based on the selected work from the discovery works activity
 *
 */
public class DiscoveryWorksExpandedListActivity extends BaseActivity{

    /**
     * ButterKnife.bind in onCreate fills the view fields below, so they are null before that call.
     */
    @BindView(R.id.tb_discovery_works_expanded_list)
    Toolbar toolbar;

    /**
     * Handed to the adapter at the end of setupRecyclerView; the activity does nothing else with
     * it.
     */
    @BindView(R.id.dimmer)
    View dimmer;

    @BindView(R.id.rcv_discovery_works_expanded_list)
    RecyclerView discoveryWorksListRecyclerView;

    @BindView(R.id.progress_discovery_works_expanded_list)
    ProgressBar photoProgress;

    /**
     * Sent as the results parameter of a photo search only when non-zero; at the default of 0 the
     * parameter is left out.
     */
    private int results;

    /**
     * Index of the photo chosen on the previous screen; setupRecyclerView scrolls to it so that
     * photo opens at the top of the list.
     */
    int positionSelected;

    /**
     * Position passed in by ExpandedListWithSpecsEvent; it sets the starting page (pos / 10) and
     * the scroll target (pos % 10) of the first fetch.
     */
    private int pos;

    /**
     * When set, limits a search to one professional or object, depending on photoType.
     */
    private String proId;

    /**
     * Compared with "3" in getPhotos to choose between the professional_id and obj_id parameters.
     */
    private String photoType;

    private NpaLinearLayoutManager linearLayoutManager;

    /**
     * Backing list for the list rows; filled from the selection event and grown by getPhotos,
     * which appends each page and then notifies the adapter.
     */
    private List<DiscoveryPhoto> discoveryPhotos;

    private DiscoveryWorksExpandedListAdapter discoveryWorksExpandedListAdapter;

    private RequestManager requestManager;

    private Thumbor thumbor;

    /**
     * Set together with selectedCategoryId and selectedCategoryName from the selection event, so
     * whenever the id is non-empty this object is non-null; setColor and getPhotos rely on that.
     */
    private DiscoveryItem selectedCategory;

    private String selectedCategoryId;

    private String selectedCategoryName;

    /**
     * Free text from the search screen; getPhotos puts it in front of the category keywords.
     */
    private String searchTerm;

    /**
     * True from getSpecsEvent until the first fetch that returns photos has scrolled to pos % 10.
     */
    private boolean scroll;

    /**
     * Pixels of positive dy that must build up while the toolbar is flat before its elevation is
     * switched on.
     */
    private final static float MINIMUM = 25;

    /**
     * isLoading blocks overlapping requests, isFinish stops scroll-driven paging after a short
     * page or a failure, fromSearch tints the title, and fromLikedView switches getPhotos to the
     * liked-photos list and changes what a successful unlike does.
     */
    boolean isLoading, isFinish, fromSearch, fromLikedView;

    /**
     * page is the last page requested; getPhotos raises it before each call and lowers it after an
     * error response so the same page is asked for again. result is the page size: a page with
     * fewer items than this ends paging.
     */
    int page, result = 10;

    /**
     * Holds the total reported by the last successful search response.
     */
    final int[] totalPhotos = new int[]{0};
    /**
     * Follows the adapter's item count while a load is running; reset to 0 when getPhotos clears
     * the list.
     */
    private int previousTotal = 0;
    /**
     * Loading starts once the last visible item is within this many items of the end of the list.
     */
    private int visibleThreshold = 3;

    /**
     * Scroll accumulated in the current direction, compared with MINIMUM.
     */
    private int scrollDist = 0;
    /**
     * Whether the toolbar currently has elevation.
     */
    private boolean isVisible;


    /**
     * Event that passes selected discovery photo data from the discovery works activity
     */
    @Subscribe
    public void receiveDiscoveryPhotoSelected(DiscoveryWorksPhotosSelectedEvent event) {
        // Same handling as getDiscoveryPhotos for an event posted while the activity is
        // registered, except that the tracked view name is not updated. Removing the sticky copy
        // stops a later getDiscoveryPhotos from applying it again.
        if (!Utility.isEmpty(event)) {
            DiscoveryItem selectedCategory = event.getSelectedCategory();
            // Without a category in the event the previous one is kept; the fields below are
            // replaced in every case.
            if (!Utility.isEmpty(selectedCategory)) {
                this.selectedCategory = selectedCategory;
                selectedCategoryId = selectedCategory.id;
                selectedCategoryName = selectedCategory.text;
            }
            fromLikedView = event.isFromLikedView();
            discoveryPhotos = event.getDiscoveryPhotos();
            positionSelected = event.getPositionSelected();
            page= event.getPage();
            setColor();
            setToolbarTitle();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Event that passes the searched term
     */
    @Subscribe(sticky = true)
    public void receiveSearchTerms(SearchResultsDiscoveryWorksExpandedEvent event) {
        // If posted before the activity starts, this arrives when onStart registers, which is
        // after onCreate has set the title and view name; the term and the replaced
        // selectedCategoryName then take effect in later getPhotos calls.
        if (!Utility.isEmpty(event)) {
            searchTerm = event.getTerm();
            selectedCategoryName = event.getTerm();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Event fired when a photo in this list is liked or unliked
     *
     **/
    @Subscribe
    public void receiveDiscoveryPhotoFavoritedEvent(FavoriteDiscoveryWorksEvent event) {
        if (!Utility.isEmpty(event)) {
            // The like is sent only when the access check passes; otherwise the list is left
            // unchanged.
            AppSettings.hasAccess(this, new HasAccessCallback() {
                @Override
                public void done(boolean hasAccess) {
                    if (hasAccess) {
                        // isBookmarked is the state before the tap: postBookmarkPhoto treats true
                        // as an unlike and false as a like.
                        postBookmarkPhoto(event.isBookmarked(), event.getSelectedPosition());
                    }
                }
            });
        }
    }

    /**
     * Event that obtains selected professional to send message
     *
     **/
    @Subscribe
    public void receiveMessageProfessionalEvent(final MessageProfessionalEvent event) {
        if (!Utility.isEmpty(event)) {
            final Professional professional = event.getProfessional();


         // A photo in the event is wrapped as a one-item Photo list and posted sticky before the
         // access check, so it is published even if access is then refused.
         final DiscoveryPhoto photo=event.getDiscoveryPhoto();
            if(photo!=null){
              ArrayList<Photo> selectedList=new ArrayList<>();

              Photo selectedPhoto=new Photo();
              selectedPhoto.image=photo.getImageUrl();
              // photo.getProfessional() must be non-null here, or this line throws.
              selectedPhoto.professionalUserId=photo.getProfessional().accountId;
              selectedList.add(selectedPhoto);
              EventBus.getDefault().postSticky(new PortfolioSelectionEvent(selectedList));
           }

            // With access, opens WelcomeActivity carrying the professional's ids, brand name,
            // first name and image; professional and its account must be non-null at that point.
            AppSettings.hasAccess(this, true,false, new HasAccessCallback() {
                @Override
                public void done(boolean hasAccess) {
                    if (hasAccess) {
                        if(photo==null){

                        }

                        Intent intent = new Intent(DiscoveryWorksExpandedListActivity.this, WelcomeActivity.class);
                        intent.putExtra("type", 63);
                        intent.putExtra("proAccId", professional.accountId);
                        intent.putExtra("proId", professional.getId());
                        intent.putExtra("brandname",professional.brandname);
                        intent.putExtra("name",professional.getAccount().getFirst_name());
                        intent.putExtra("image",professional.getUserImg());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Event that passes the professional id and photo type to load
     */
    @Subscribe(sticky = true)
    public void getSpecsEvent(ExpandedListWithSpecsEvent event) {
        if (!Utility.isEmpty(event)) {
            // The sticky copy is removed first so that a later registration does not start the
            // same fetch again.
            EventBus.getDefault().removeStickyEvent(event);
            proId = event.proID;
            photoType = event.objProfessionalWork;
            pos = event.pos;
            // Example: pos 25 sets page to 25 / 10 = 2, getPhotos raises it to 3 before the
            // request, and the first result then scrolls to 25 % 10 = 5. For pos up to 10, page
            // keeps the value from the selection event.
            if(pos > 10){
                int dividedPage = pos/10;
                page = dividedPage;
            }
            scroll = true;
            // Appends to the list from the selection event without clearing it; the adapter
            // already exists because onStart, where sticky delivery happens, runs after onCreate.
            getPhotos(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_works_expanded_list);
        ButterKnife.bind(this);
        // Order matters: getPhotos needs thumbor from initVariables, and getDiscoveryPhotos must
        // fill discoveryPhotos and positionSelected before setupRecyclerView hands them to the
        // adapter and scrolls.
        initVariables();
        getExtras();
        setupToolbar();
        getDiscoveryPhotos();
        setupRecyclerView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any pending sticky ExpandedListWithSpecsEvent and
        // SearchResultsDiscoveryWorksExpandedEvent at once; plain events posted while the activity
        // is stopped are missed.
        EventBus.getDefault().register(this);
    }

    private void initVariables() {
        // A Glide request manager bound to this activity's lifecycle, passed to the adapter for
        // image loading.
        requestManager = Glide.with(this);
        thumbor = AppSettings.getThumbor();
    }

    private void getExtras() {
        // False when the extra is absent; it only affects the title colour.
        fromSearch = getIntent().getBooleanExtra("from_search", false);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (!Utility.isEmpty(getSupportActionBar())) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar is pushed down by the status bar height on API 19 and above; below that the
        // top padding stays 0.
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            statusBarHeight = Utility.getStatusBarHeight(this);
        }
        toolbar.setPadding(0, statusBarHeight, 0, 0);
    }

    private void getDiscoveryPhotos() {
        // Reads the selection posted sticky by the previous screen; without it the fields stay
        // null and setupRecyclerView starts from an empty list.
        DiscoveryWorksPhotosSelectedEvent event = EventBus.getDefault().getStickyEvent(DiscoveryWorksPhotosSelectedEvent.class);
        if (!Utility.isEmpty(event)) {
            DiscoveryItem selectedCategory = event.getSelectedCategory();
            if (!Utility.isEmpty(selectedCategory)) {
                this.selectedCategory = selectedCategory;
                selectedCategoryId = selectedCategory.id;
                selectedCategoryName = selectedCategory.text;
            }
            fromLikedView = event.isFromLikedView();
            discoveryPhotos = event.getDiscoveryPhotos();
            positionSelected = event.getPositionSelected();
            page= event.getPage();
            setViewName();
            setColor();
            setToolbarTitle();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Maps the category name to a tracking view name stored with the suffix _works_expanded;
     * postBookmark reads it back through Utility.getViewName.
     */
    private void setViewName() {
        if (!Utility.isEmpty(selectedCategoryName)) {
            String viewName = "";
            Timber.d("tracking params test-- selectedCategoryName : " + selectedCategoryName + "," + "selectedCategoryId :" + selectedCategoryId);
            switch (selectedCategoryName) {
                case "Nails":
                    viewName = "nails";
                    break;
                case "Hair Styling":
                    viewName = "hair_styling";
                    break;
                case "makeup_icon":
                    viewName = "makeup";
                    break;
                case "brow_icon & lash_icon":
                    viewName = "brow_lash";
                    break;
                // Other names fall back to the special ids -2, -3 and -4; any other id leaves
                // viewName empty, giving just _works_expanded. selectedCategoryId must be non-null
                // on this path.
                default:
                    if (selectedCategoryId.equals("-2")) {
                        viewName = "discovery";
                    } else if (selectedCategoryId.equals("-3")) {
                        viewName = "search_results";
                    } else if (selectedCategoryId.equals("-4")) {
                        viewName = "likes";
                    }
                    break;
            }
            Utility.setViewName(this, viewName + "_works_expanded");
        }
    }

    /**
     * Starts from white and its tint, replaced by the Discover colours for ids -1 and -2, or by
     * colorBg for visual categories that have one.
     */
    private void setColor() {
        int color = ContextCompat.getColor(this, R.color.white);
        int colorTint = ContextCompat.getColor(this, R.color.whiteTint);
        if (!Utility.isEmpty(selectedCategoryId)) {
            if (selectedCategory.id.equals("-1") || selectedCategory.id.equals("-2")) {
                color = ContextCompat.getColor(this, R.color.Discover);
                colorTint = ContextCompat.getColor(this, R.color.DiscoverTint);
            } else {
                if (selectedCategory.isVisual()) {
                    if (!Utility.isEmpty(selectedCategory.colorBg)) {
                        // Color.parseColor throws IllegalArgumentException if colorBg is not in a
                        // format it accepts, such as #RRGGBB.
                        color = Color.parseColor(selectedCategory.colorBg);
                        colorTint = selectedCategory.getColorBg(0.95f);
                    }
                }
            }
        }

        toolbar.setBackgroundColor(color);
        // The status bar colour can be set only from Lollipop on, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorTint);
        }
    }

    private void setToolbarTitle() {
        // With no category name the existing title stays.
        if (!Utility.isEmpty(selectedCategoryName)) {
            setTitle(selectedCategoryName);
        }

        if (fromSearch) {
            int pinkColor = ContextCompat.getColor(this, R.color.pink500);
            toolbar.setTitleTextColor(pinkColor);
        }
    }

    private void setupRecyclerView() {
        // Lets RecyclerView skip measuring itself again when items change.
        discoveryWorksListRecyclerView.setHasFixedSize(true);
        linearLayoutManager = new NpaLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        discoveryWorksListRecyclerView.setLayoutManager(linearLayoutManager);

        // An empty list is needed because getPhotos and postBookmark append to it and index into
        // it.
        if (discoveryPhotos == null) {
            discoveryPhotos = new ArrayList<>();
        }

        discoveryWorksExpandedListAdapter = new DiscoveryWorksExpandedListAdapter(discoveryPhotos,
                this, requestManager);
        discoveryWorksListRecyclerView.setAdapter(discoveryWorksExpandedListAdapter);
        // Offset 0 puts the selected photo at the top of the viewport.
        linearLayoutManager.scrollToPositionWithOffset(positionSelected, 0);

        discoveryWorksListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with 20 items, first visible 15 and 2 visible, 15 + 2 = 17 >= 20 - 3,
                // so getPhotos runs unless a load is running or paging has ended.
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int verticalOffSet = recyclerView.computeVerticalScrollOffset();

                if (isLoading && totalItemCount > previousTotal) {
                    previousTotal = totalItemCount;
                }

                if (!isFinish) {
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - visibleThreshold && !isLoading && !isFinish) {
                        getPhotos(false);
                    }
                }


                // Once more than MINIMUM pixels have built up, elevation is shown and the count
                // restarts.
                if (!isVisible && scrollDist > MINIMUM) {
                    toggleToolbarElevation(true);
                    scrollDist = 0;
                    isVisible = true;
                }

                // dy counts only while moving away from the current state: positive dy while flat,
                // negative dy while raised.
                if ((isVisible == false && dy > 0) || (isVisible && dy < 0)) {
                    scrollDist += dy;
                }

                // At the very top, elevation is removed and the counters reset; anywhere else the
                // toolbar is raised on each scroll event.
                if (firstVisibleItem == 0 && verticalOffSet == 0) {
                    toggleToolbarElevation(false);
                    scrollDist = 0;
                    isVisible = false;
                } else {
                    toggleToolbarElevation(true);
                    isVisible = true;
                }

            }
        });

        discoveryWorksExpandedListAdapter.dimmer = dimmer;
    }

    /**
     * Changes the like count before the request so the row updates at once; postBookmark undoes it
     * on failure. Example: count 4 with liked false shows 5 now, and 4 again if the request fails.
     * positionSelected must be a valid index into discoveryPhotos.
     */
    private void postBookmarkPhoto(final boolean liked, final int positionSelected) {

        DiscoveryPhoto photo = discoveryPhotos.get(positionSelected);
        if (!liked) {
            long newCount = photo.getLikeCount() + 1;
            photo.setLikeCount(newCount);
        } else {
            long newCount = photo.getLikeCount() - 1;
            photo.setLikeCount(newCount);
        }
        // Redraws only the changed row.
        discoveryWorksExpandedListAdapter.notifyItemChanged(positionSelected);

        postBookmark(liked, positionSelected);
    }

    private void postBookmark(final boolean liked, final int positionSelected) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // Looked up by index once the token arrives; every callback below works on this
                // same object.
                final DiscoveryPhoto selectedDiscoveryPhoto = discoveryPhotos.get(positionSelected);

                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                // track is the same map as params, so view_name and photo_id are sent in the
                // request as well.
                Map<String, String> track = params;
                track.put("view_name", Utility.getViewName(DiscoveryWorksExpandedListActivity.this));
                track.put("photo_id", selectedDiscoveryPhoto.getId());
                // status 1 goes with a like and 0 with an unlike.
                if (!liked) {
                    params.put("status","1");
                } else {
                    params.put("status","0");
                }

                Call<ResponseWrapper<Relationship>> call = RestClient.get().likePhoto(selectedDiscoveryPhoto.getId(),
                        params);
                call.enqueue(new Callback<ResponseWrapper<Relationship>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Relationship>> call, Response<ResponseWrapper<Relationship>> response) {
                        if (!Utility.isEmpty(response) && !Utility.isEmpty(response.body())) {
                            if (response.isSuccessful()) {
                                // On success only the bookmark flag changes; the count was already
                                // updated in postBookmarkPhoto.
                                if (!liked) {
                                    discoveryWorksExpandedListAdapter.updateBookmarkStatus(true, positionSelected);
                                } else {
                                    // On the likes screen an unlike removes the row and tells the
                                    // likes list through a sticky event; elsewhere the row stays
                                    // and only its flag clears.
                                    if (!fromLikedView) {
                                        discoveryWorksExpandedListAdapter.updateBookmarkStatus(false, positionSelected);
                                        selectedDiscoveryPhoto.setIsLiked(false);
                                    } else {
                                        discoveryWorksExpandedListAdapter.removeBookmarkItem(positionSelected);
                                        // Notifies the likes list that the photo was removed
                                        EventBus.getDefault().postSticky(new LikesPhotoDeletedEvent(selectedDiscoveryPhoto));
                                    }
                                }
                            } else {
                                // An error response undoes the count change made in
                                // postBookmarkPhoto by taking the opposite step.
                                if (!liked) {
                                    selectedDiscoveryPhoto.setLikeCount(selectedDiscoveryPhoto.getLikeCount() - 1);
                                } else {
                                    selectedDiscoveryPhoto.setLikeCount(selectedDiscoveryPhoto.getLikeCount() + 1);
                                }
                                discoveryWorksExpandedListAdapter.notifyItemChanged(positionSelected);
                                Utility.displayErrors(DiscoveryWorksExpandedListActivity.this, response, false);
                            }
                        } else {
                            // No response or no body is handled like an error response.
                            if (!liked) {
                                selectedDiscoveryPhoto.setLikeCount(selectedDiscoveryPhoto.getLikeCount() - 1);
                            } else {
                                selectedDiscoveryPhoto.setLikeCount(selectedDiscoveryPhoto.getLikeCount() + 1);
                            }
                            discoveryWorksExpandedListAdapter.notifyItemChanged(positionSelected);
                            Utility.displayErrors(DiscoveryWorksExpandedListActivity.this, null, false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Relationship>> call, Throwable t) {
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                        // A network failure also undoes the count, then shows a toast chosen by
                        // whether the request was a like or an unlike.
                        if (!liked) {
                            selectedDiscoveryPhoto.setLikeCount(selectedDiscoveryPhoto.getLikeCount() - 1);
                        } else {
                            selectedDiscoveryPhoto.setLikeCount(selectedDiscoveryPhoto.getLikeCount() + 1);
                        }
                        discoveryWorksExpandedListAdapter.notifyItemChanged(positionSelected);
                        Utility.displayErrors(DiscoveryWorksExpandedListActivity.this, null, t, false);
                        if (liked) {
                            Toast.makeText(DiscoveryWorksExpandedListActivity.this, getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(DiscoveryWorksExpandedListActivity.this, getString(R.string.create_following_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // Without a token only the error is shown; no request is sent and the count is
                // left as postBookmarkPhoto set it.
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(DiscoveryWorksExpandedListActivity.this, null, throwable, true);
            }
        });
    }

    /**
     * Builds a Bookmark from a JSON object with a nested photo. Every key is read before any
     * setter runs, so a missing or mistyped key skips all the setters and an empty Bookmark is
     * returned.
     */
    private Bookmark prepareBookmark(JSONObject results) {
        Bookmark bookmark = new Bookmark();
        try {
            JSONObject photoObject = results.getJSONObject("photo");
            long id = results.getLong("id");
            long accountId = results.getLong("account_id");
            int bookmarkObjectType = results.getInt("bookmark_object_type");
            long bookmarkObjectId = results.getInt("bookmark_object_id");
            String createdAt = results.getString("created_at");
            String updatedAt = results.getString("updated_at");
            String deletedAt = results.getString("deleted_at");
            DiscoveryPhoto discoveryPhoto = Utility.prepareDiscoveryPhoto(photoObject, this);

            bookmark.setId(id);
            bookmark.setAccountId(accountId);
            bookmark.setBookmarkObjectType(bookmarkObjectType);
            bookmark.setBookmarkObjectId(bookmarkObjectId);
            bookmark.setCreatedAt(createdAt);
            bookmark.setUpdatedAt(updatedAt);
            bookmark.setDeletedAt(deletedAt);
            bookmark.setPhoto(discoveryPhoto);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return bookmark;
    }

    /**
     * Fetches the next page and appends it to discoveryPhotos, from a photo search or, with
     * fromLikedView, from the user's liked photos. toClear empties the list and restarts from page
     * 1. isLoading is set only once the token arrives and is cleared in each response and failure
     * callback.
     */
    private void getPhotos(final boolean toClear) {
        if (!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    isLoading = true;

                    // Resetting page to 0 makes the increment below request page 1.
                    if (toClear) {
                        isFinish = false;
                        discoveryPhotos.clear();
                        page = 0;
                        previousTotal = 0;
                    }

                    // Raised before the request; error responses lower it again so the next
                    // attempt asks for the same page.
                    page++;
                    photoProgress.setVisibility(View.VISIBLE);

                    if (!fromLikedView) {
                        Map<String, String> params = new VaniHashMap<>();
                        params.put("page", page + "");
                        params.put("access_token", accessToken);
                        String fullSearchTerm = searchTerm;
                        // Treating null as empty keeps the concatenations below from writing the
                        // word null.
                        if (fullSearchTerm == null) {
                            fullSearchTerm = "";
                        }

                        // Keywords are added only with both a name and an id; the id is set only
                        // together with selectedCategory, so selectedCategory is non-null in the
                        // default case below.
                        if (!Utility.isEmpty(selectedCategoryName) && !Utility.isEmpty(selectedCategoryId)) {

                            // Separates the user's term from the category keywords.
                            if (!Utility.isEmpty(fullSearchTerm)) {
                                fullSearchTerm = fullSearchTerm + " ";
                            }

                            // Example: term red with category Nails gives red nail, sent as q; no
                            // term with Hair Styling gives hairdo,hairstyl, sent as multiq because
                            // it contains a comma.
                            switch (selectedCategoryName) {
                                case "Nails":
                                    fullSearchTerm = fullSearchTerm + "nail";
                                    break;
                                case "Hair Styling":
                                    fullSearchTerm = fullSearchTerm + "hairdo,hairstyl";
                                    break;
                                case "makeup_icon":
                                    fullSearchTerm = fullSearchTerm + "makeup,MUA";
                                    break;
                                case "brow_icon & lash_icon":
                                    fullSearchTerm = fullSearchTerm + "brow,lash";
                                    break;
                                default:
                                    switch (selectedCategoryId) {
                                        //All(discover)
                                        case "-2":
                                            fullSearchTerm = fullSearchTerm + "nail,hairdo,hairstyl,brow,lash,makeup,MUA";
                                            break;
                                        default:
                                            fullSearchTerm = fullSearchTerm + selectedCategory.text;
                                            break;
                                    }
                                    break;
                            }
                        }
                        if (!Utility.isEmpty(fullSearchTerm)) {
                            // trim drops the trailing space added above when the category
                            // contributes nothing.
                            fullSearchTerm = fullSearchTerm.trim();
                            // A comma-separated value goes in multiq, anything else in q.
                            if (fullSearchTerm.contains(",")) {
                                params.put("multiq", fullSearchTerm);
                            } else {
                                params.put("q", fullSearchTerm);
                            }
                        }

                        params.put("obj", "1");

                        String eventCategory = Utility.getEventCategoryName(selectedCategoryId,
                                selectedCategoryName);
                        // Tracking is recorded only when Utility derives an event category name;
                        // at this point params holds page, token, q or multiq and obj.
                        if (!Utility.isEmpty(eventCategory)) {
                            Utility.setViewSearchParams(DiscoveryWorksExpandedListActivity.this, "track_discovery_works", params);
                        }

                        params.put("published", "1");
                        if (!Utility.isEmpty(proId)) {
                            // The professional or object filter applies only when proId is set;
                            // photoType 3 selects professional_id, any other value obj_id.
                            if ("3".equals(photoType)) {
                                params.put("professional_id", proId);
                            } else {
                                params.put("obj_id", proId);
                            }
                        }
                        if (results != 0) {
                            params.put("results", String.valueOf(results));
                        }
                        Call<ResponseWrapper<List<DiscoveryPhoto>>> call = RestClient.get().searchPhotos(params);
                        call.enqueue(new Callback<ResponseWrapper<List<DiscoveryPhoto>>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<List<DiscoveryPhoto>>> call, Response<ResponseWrapper<List<DiscoveryPhoto>>> response) {
                                photoProgress.setVisibility(View.GONE);
                                isLoading = false;
                                if (!Utility.isEmpty(response)) {
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        // This local list hides the int field results inside this
                                        // block.
                                        List<DiscoveryPhoto> results = response.body().getData();
                                        totalPhotos[0] = response.body().total;
                                        if (!Utility.isEmpty(results)) {
                                            for (DiscoveryPhoto photo : results) {
                                                // Each photo gets an 800 by 800 resized Thumbor URL
                                                // before it is added.
                                                String thumborNormalUrl = thumbor.buildImage(photo.getImageUrl()).resize(800, 800).toUrl();
                                                photo.setThumborImageNormalUrl(thumborNormalUrl);
                                                discoveryPhotos.add(photo);
                                            }
                                            discoveryWorksExpandedListAdapter.notifyDataSetChanged();

                                            // Only the first successful fetch after getSpecsEvent
                                            // scrolls, and it uses pos % 10 as an index into the
                                            // whole list.
                                            if (scroll) {
                                                int position = pos % 10;
                                                discoveryWorksListRecyclerView.scrollToPosition(position);
                                               scroll = false;
                                            }
                                            // A page shorter than 10 ends paging; a full page
                                            // leaves it open. A null or empty page adds nothing
                                            // and leaves isFinish as it was.
                                            if (results.size() < result) {
                                                isFinish = true;
                                            }
                                        }
                                    } else {
                                        // Lowering page means the failed page is requested again
                                        // on the next scroll.
                                        page--;
                                        Utility.displayErrors(DiscoveryWorksExpandedListActivity.this, response, false);
                                    }
                                } else {
                                    page--;
                                    Utility.displayErrors(DiscoveryWorksExpandedListActivity.this, null, false);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<List<DiscoveryPhoto>>> call, Throwable t) {
                                photoProgress.setVisibility(View.GONE);
                                isLoading = false;
                                // Failure sets isFinish, so scrolling stops starting loads until
                                // getPhotos(true) resets it.
                                isFinish = true;
                                if (!Utility.isEmpty(t)) {
                                    t.printStackTrace();
                                }
                                Utility.displayErrors(DiscoveryWorksExpandedListActivity.this, null, t, false);
                            }
                        });
                    } else {
                        // Liked photos are fetched by page alone; none of the search parameters
                        // apply.
                        Call<ResponseWrapper<List<Relationship>>> call = RestClient.get().getRelationshopsList(accessToken,
                                AppSettings.getCurrentUserId(), Relationship.ACTION_VALUE_LIKE, Relationship.OBJ_TYPE_VALUE_PHOTOS, page);
                        call.enqueue(new Callback<ResponseWrapper<List<Relationship>>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<List<Relationship>>> call, Response<ResponseWrapper<List<Relationship>>> response) {
                                photoProgress.setVisibility(View.GONE);
                                isLoading = false;
                                if (!Utility.isEmpty(response) && !Utility.isEmpty(response.body())) {
                                    if (response.isSuccessful()) {
                                        List<Relationship> likes = response.body().getData();
                                        // Relationships without a photo are skipped, yet
                                        // likes.size() below still counts them when deciding
                                        // whether paging ends.
                                        for (Relationship relationship : likes) {
                                            if (!Utility.isEmpty(relationship.photo)) {
                                                DiscoveryPhoto photo = relationship.photo;
                                                String thumborNormalUrl = thumbor.buildImage(photo.getImageUrl()).resize(800, 800).toUrl();
                                                photo.setThumborImageNormalUrl(thumborNormalUrl);
                                                discoveryPhotos.add(photo);
                                            }
                                        }
                                        discoveryWorksExpandedListAdapter.notifyDataSetChanged();
                                        if (likes.size() < result) {
                                            isFinish = true;
                                        }
                                    } else {
                                        // Lowering page means the failed page is requested again
                                        // on the next scroll.
                                        page--;
                                        Utility.displayErrors(DiscoveryWorksExpandedListActivity.this, response, true);
                                    }
                                } else {
                                    page--;
                                    Utility.displayErrors(DiscoveryWorksExpandedListActivity.this, null, true);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<List<Relationship>>> call, Throwable t) {
                                photoProgress.setVisibility(View.GONE);
                                isLoading = false;
                                // Failure sets isFinish, so scrolling stops starting loads until
                                // getPhotos(true) resets it.
                                isFinish = true;
                                if (!Utility.isEmpty(t)) {
                                    t.printStackTrace();
                                }
                                Utility.displayErrors(DiscoveryWorksExpandedListActivity.this, null, t, false);
                            }
                        });
                    }
                }

                @Override
                public void failure(String msg) {
                    // Without a token nothing is requested and isLoading stays as it was.
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(DiscoveryWorksExpandedListActivity.this, null, throwable, true);
                }
            });
        }
    }

    private void toggleToolbarElevation(boolean toShow) {
        if (toShow) {
            // Raised by the spacing_v2 dimension; 0 makes the toolbar flat.
            ViewCompat.setElevation(toolbar, getResources().getDimension(R.dimen.spacing_v2));
        } else {
            ViewCompat.setElevation(toolbar, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean is = true;
        switch (item.getItemId()) {
            // The up arrow enabled in setupToolbar closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                is = super.onOptionsItemSelected(item);
                break;
        }
        return is;
    }

    @Override
    public void onStop() {
        // Pairs with the register call in onStart, so events stop reaching the activity once it is
        // stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Posted sticky so a subscriber that registers after this screen closes still receives the
        // last first visible position.
        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        EventBus.getDefault().postSticky(new DiscoveryWorksExpandedScrollEvent(firstVisiblePosition));
        super.onDestroy();
    }
}
