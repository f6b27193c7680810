/*
 * Shows the signed-in user's liked photos in a two-column staggered grid, loaded page by page from
 * the relationships endpoint once an access token is obtained. getLikedPhotos appends each page to
 * likesPhotos and inserts synthetic header entries of type 1 whenever the year or month of a
 * photo's updatedAt changes, and the scroll listener asks for the next page when the grid nears
 * its end, guarded by isLoading and isFinish. EventBus handlers, registered in onCreate and
 * unregistered in onDestroy, unlike a photo through the API, open the expanded view on a click and
 * restore the grid position reported back from it. goToExpandedView strips the headers, remaps the
 * selected index and posts a sticky event before starting the expanded activity.
 */
package com.priviro.services.ui.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.DiscoveryWorksExpandedScrollEvent;
import com.priviro.services.event.DiscoveryWorksPhotosSelectedEvent;
import com.priviro.services.event.FavoriteDiscoveryWorksEvent;
import com.priviro.services.event.LikesPhotoClickedEvent;
import com.priviro.services.event.LikesPhotoDeletedEvent;
import com.priviro.services.home.customer.account.likes.photos.LikesPhotosAdapter;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.DiscoveryPhoto;
import com.priviro.services.model.Relationship;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Class that contains a listing of all the user liked photos
 */
public class LikesActivity extends BaseActivity {

    View containerRoot;

    RecyclerView likesRecyclerView;
    /**
     * Built over likesPhotos; every change the response handler makes to that list is followed by
     * notifyDataSetChanged.
     */
    LikesPhotosAdapter likesAdapter;
    StaggeredGridLayoutManager likesLayoutManager;

    ProgressBar progressBar;

    /**
     * Number of the last page requested: reset to 0 on a clearing load, incremented before each
     * request so the first request asks for page 1, and decremented again when a request fails.
     */
    int page;
    /**
     * Expected page size: a page that returns fewer than this many relationships marks the list as
     * finished.
     */
    int result = 10;

    Toolbar toolbar;

    private RequestManager requestManager;

    /**
     * Mixes real photos with header entries of type 1, so adapter positions index this list,
     * headers included.
     */
    List<DiscoveryPhoto> likesPhotos;
    /**
     * Rebuilt on every goToExpandedView call from likesPhotos with the header entries removed.
     */
    List<DiscoveryPhoto> likesPhotosWithoutHeader;


    /** Integers to handle the scrolling pagination **/
    int firstVisibleItem, visibleItemCount, firstVisibleItems[], totalItemCount;


    /** Values to handle where the recyclerview is scrolling **/
    private int previousTotal = 0;
    /**
     * Number of items before the end at which the next page is requested, used in the test inside
     * onScrolled.
     */
    private int visibleThreshold = 9;

    /**
     * True from the moment a token arrives until the request answers or fails; it blocks both the
     * scroll trigger and new calls to getLikedPhotos.
     */
    boolean isLoading;
    /**
     * Set once a short page arrives and cleared only by a clearing load, so scrolling never asks
     * for pages past the end.
     */
    boolean isFinish;

    int positionExpandedScrolledTo;
    /**
     * Month and year of the last inserted header; both 0 means no header has been added yet. The
     * month is the zero-based Calendar month.
     */
    int lastKnownItemMonth;
    int lastKnownItemYear;

    final int totalPhotos[] = {0};


    /**
     * Event to remove the like of a photo selected on the list
     */
    @Subscribe
    public void receiveDiscoveryPhotoFavoritedEvent(final FavoriteDiscoveryWorksEvent event) {
        // Only events from the grid itself are handled here, and the unlike goes ahead only when
        // hasAccess reports true.
        if(!Utility.isEmpty(event) && !event.isExpandedView()) {
            AppSettings.hasAccess(this, new HasAccessCallback() {
                @Override
                public void done(boolean hasAccess) {
                    if(hasAccess) {
                        // The selected position indexes likesPhotos, the header entries included.
                        deleteBookmarkPhoto(event.getSelectedPosition());
                    }
                }
            });
        }
    }


    /**
     * Event to remove a photo from the "likes" list when it was unliked elsewhere
     */
    @Subscribe(sticky = true)
    public void receiveExpandedDiscoveryPhotoUnlikeEvent(LikesPhotoDeletedEvent event) {
        // Sticky, so an unlike posted while this screen was not registered is still delivered on
        // registration. Photos are matched by id, and only the first match is removed.
        if(!Utility.isEmpty(event)) {
            DiscoveryPhoto discoveryPhoto = event.getSelectedDiscoveryPhoto();
            for(int i = 0; i < likesPhotos.size(); i++) {
                if(discoveryPhoto.getId().equals(likesPhotos.get(i).getId())) {
                    likesAdapter.removeBookmarkItem(i);
                    return;
                }
            }
        }
    }


    /**
     * Event to receive when a user clicks on the photo item
     */
    @Subscribe
    public void receivePhotoClickedEvent(LikesPhotoClickedEvent event) {
        if(!Utility.isEmpty(event)) {
            // The clicked position counts header entries; goToExpandedView maps it to an index in
            // the header-free list.
            goToExpandedView(event.getPosition());
        }
    }


    /**
     * Event to know where the user scrolled to on the expanded view
     */
    @Subscribe(sticky = true)
    public void receiveDiscoveryWorksScrolledEvent(DiscoveryWorksExpandedScrollEvent event) {
        if(!Utility.isEmpty(event)) {
            positionExpandedScrolledTo = event.getPositionScrolledTo();
            // Puts the reported position at the top of the grid with no offset.
            likesLayoutManager.scrollToPositionWithOffset(positionExpandedScrolledTo,0);
            // Removing the sticky event stops it from being delivered again and jumping the grid
            // on a later registration.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // The up arrow enabled in setupToolbar closes this screen.
            case android.R.id.home:
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;

        }
        return returnValue;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes);
        // Glide must be set up before setupRecyclerview, which hands requestManager to the
        // adapter.
        initVariables();
        setupToolbar();
        containerRoot = findViewById(R.id.rl_view_likes_root);
        setupRecyclerview();
        setupProgressBar();
        // The first load clears any state and asks for page 1.
        getLikedPhotos(true);
        Utility.setViewName(this,"likes");
        // Registration comes after the list, adapter and layout manager exist, because sticky
        // events are delivered as soon as the activity registers and their handlers use those
        // objects.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Method to initialize variables
     */
    private void initVariables() {
        // Glide requests made through this manager follow the activity's lifecycle.
        requestManager = Glide.with(this);
    }


    /**
     * Method to setup toolbar and make-up related objects (status bar padding, back button
     * etc)
     */
    private void setupToolbar() {
        toolbar = (Toolbar)findViewById(R.id.tb_likes);
        setSupportActionBar(toolbar);
        if(!Utility.isEmpty(getSupportActionBar())) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // On API 19 and above the toolbar is pushed down by the status bar height; older versions
        // get no padding.
        int topPadding = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Utility.getStatusBarHeight(this) : 0;
        toolbar.setPadding(0,topPadding,0,0);
        setTitle(getString(R.string.title_activity_likes));
    }


    /**
     * Method to initialize the recyclerview holding the liked items
     */
    private void setupRecyclerview() {
        likesRecyclerView = (RecyclerView)findViewById(R.id.rcv_likes);
        // An existing list is kept, so only a missing one is created.
        if(Utility.isEmpty(likesPhotos)) {
            likesPhotos = new ArrayList<>();
        }
        likesAdapter = new LikesPhotosAdapter(likesPhotos,requestManager);
        // Two columns laid out vertically.
        likesLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        likesRecyclerView.setHasFixedSize(true);
        likesRecyclerView.setAdapter(likesAdapter);
        likesRecyclerView.setLayoutManager(likesLayoutManager);
        likesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

            @Override
            public void onScrolled(RecyclerView ryc,int dx,int dy) {
                super.onScrolled(ryc,dx,dy);

                visibleItemCount = ryc.getChildCount();
                totalItemCount = likesLayoutManager.getItemCount();
                // A staggered grid reports one first-visible position per column; the array is
                // passed back in so it can be reused.
                firstVisibleItems = likesLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);

                if(isLoading) {
                    if(totalItemCount > previousTotal) {
                        previousTotal = totalItemCount;
                    }
                }

                // Only the first column's position is used, and it falls back to 0 when the array
                // is empty.
                firstVisibleItem = 0;
                if(!Utility.isEmpty(firstVisibleItems)) {
                    firstVisibleItem = firstVisibleItems[0];
                }
                // Worked example: with 40 items, 6 children on screen and a threshold of 9, the
                // next page is requested once the first visible position reaches 25, unless a load
                // is running or the list is finished.
                if((firstVisibleItem >= (totalItemCount - visibleItemCount - visibleThreshold)) && !isFinish && !isLoading) {
                    getLikedPhotos(false);
                }
            }
        });
    }


    /**
     * Method to setup reference to the progress bar loading component
     */
    private void setupProgressBar() {
        progressBar = (ProgressBar)findViewById(R.id.pgb_likes);
    }


    /**
     * Method to get the liked photos from the api
     * @param toClear
     * True for clearing the content, false otherwise
     */
    private void getLikedPhotos(final boolean toClear) {
        // Only the date part of updatedAt is parsed, in the device's default locale.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The check runs before the token is fetched; isLoading itself is set only inside success.
        if(!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    isLoading = true;
                    // A clearing load empties the list and resets paging, end-of-list and header
                    // tracking, so the next photo always gets a fresh header.
                    if(toClear) {
                        isFinish = false;
                        likesPhotos.clear();
                        page = 0;
                        previousTotal = 0;
                        lastKnownItemMonth = 0;
                        lastKnownItemYear = 0;
                    }
                    page++;
                    progressBar.setVisibility(View.VISIBLE);
                    RestClient.get().getRelationshopsList(accessToken,
                            AppSettings.getCurrentUserId(),
                            Relationship.ACTION_VALUE_LIKE,
                            Relationship.OBJ_TYPE_VALUE_PHOTOS,
                            page).enqueue(new retrofit2.Callback<ResponseWrapper<List<Relationship>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Relationship>>> call, Response<ResponseWrapper<List<Relationship>>> response) {
                            // The spinner is hidden and loading released on every response,
                            // successful or not.
                            progressBar.setVisibility(View.GONE);
                            isLoading = false;
                            if (!Utility.isEmpty(response) && !Utility.isEmpty(response.body())) {
                                if (response.isSuccessful()) {
                                    List<Relationship> likes = response.body().getData();

                                    for (Relationship relationship : likes) {
                                        int itemYear = 0, itemMonth = 0;
                                        try {
                                            // Relationships without a photo add nothing to the
                                            // list.
                                            if (!Utility.isEmpty(relationship.photo)) {
                                                DiscoveryPhoto photo = relationship.photo;
                                                if(!Utility.isEmpty(photo.updatedAt)) {
                                                    // If parsing throws, the catch below skips the rest
                                                    // of this relationship, so that photo and any header
                                                    // it would start are not added.
                                                    Date date = sdf.parse(photo.updatedAt);
                                                    Calendar cal = Calendar.getInstance();
                                                    cal.setTime(date);
                                                    itemYear = cal.get(Calendar.YEAR);
                                                    // Calendar months are zero-based, so a photo from
                                                    // the third month gives itemMonth 2.
                                                    itemMonth = cal.get(Calendar.MONTH);
                                                }

                                                // Display a header for the first item in the list
                                                // and whenever the month changes
                                                if ((lastKnownItemYear == 0 &&
                                                        lastKnownItemMonth == 0) ||
                                                        (lastKnownItemMonth != itemMonth ||
                                                        lastKnownItemYear != itemYear)) {
                                                    lastKnownItemYear = itemYear;
                                                    lastKnownItemMonth = itemMonth;

                                                    DiscoveryPhoto photoHeader = new DiscoveryPhoto();
                                                    photoHeader.setType(1);
                                                    // The header label joins getMonthForInt of the
                                                    // zero-based month, a space and the year.
                                                    String headerText = Utility.getInstance().getMonthForInt(lastKnownItemMonth) +
                                                            " " +
                                                            lastKnownItemYear;
                                                    photoHeader.setName(headerText);
                                                    likesPhotos.add(photoHeader);
                                                }
                                                likesPhotos.add(photo);
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Example: a page of 7 relationships is below the page size of
                                    // 10, so no further pages are requested.
                                    if (likes.size() < result) {
                                        isFinish = true;
                                    }

                                } else {
                                    Utility.displayErrors(getApplicationContext(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getApplicationContext(), null, true);
                            }
                            // Runs after every response, including error responses, so the grid
                            // reflects whatever was added.
                            likesAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Relationship>>> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            isLoading = false;
                            // Undoing the increment makes the next attempt ask for the same page
                            // again.
                            page--;
                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }
                            Utility.displayErrors(getApplicationContext(), null, t, false);
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    // A token failure happens before isLoading is set, so loading stays open for
                    // the next scroll.
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(LikesActivity.this,null,throwable,true);
                }
            });
        }
    }


    /**
     * Method to remove a user photo like
     * @param positionSelected
     * Position on the list of the item selected to delete
     */
    private void deleteBookmarkPhoto(final int positionSelected) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // The entry is read by position from likesPhotos when the token arrives.
                final DiscoveryPhoto selectedDiscoveryPhoto = likesPhotos.get(positionSelected);
                Map<String,String> params = new VaniHashMap<>();
                params.put("access_token",accessToken);
                // Status 0 asks the like endpoint to remove the like; the photo id is sent both as
                // photo_id and obj_id and in the path.
                params.put("status","0");
                params.put("view_name","likes");
                params.put("photo_id",selectedDiscoveryPhoto.getId());
                params.put("obj_id",selectedDiscoveryPhoto.getId());
                RestClient.get().likePhoto(selectedDiscoveryPhoto.getId(),params).enqueue(new retrofit2.Callback<ResponseWrapper<Relationship>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Relationship>> call, Response<ResponseWrapper<Relationship>> response) {
                        if (!Utility.isEmpty(response) && !Utility.isEmpty(response.body())) {
                            if (response.isSuccessful()) {
                                // The entry is removed from the grid only after the server accepts
                                // the unlike.
                                likesAdapter.removeBookmarkItem(positionSelected);
                            } else {
                                Utility.displayErrors(getApplicationContext(), response, false);
                            }
                        } else {
                            Utility.displayErrors(getApplicationContext(), null, false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Relationship>> call, Throwable t) {
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                        Utility.displayErrors(getApplicationContext(), null, t, false);
                        // After the generic error display, a short toast with the delete-failed
                        // message is also shown.
                        Toast.makeText(LikesActivity.this, getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(LikesActivity.this,null,throwable,true);
            }
        });
    }


    /**
     * Method to handle the navigation to the expanded view with all the liked items with the selection provided
     * @param position
     * The user's selection
     */
    private void goToExpandedView(int position) {
        DiscoveryItem discoveryItem = new DiscoveryItem();
        discoveryItem.id = "-4";
        discoveryItem.text = getString(R.string.title_activity_likes);
        DiscoveryPhoto selected = likesPhotos.get(position);
        // Header entries are left out so the expanded view receives photos only.
        likesPhotosWithoutHeader = new ArrayList<>();
        for(DiscoveryPhoto discoveryPhoto: likesPhotos) {
            if(discoveryPhoto.getType() != 1) {
                likesPhotosWithoutHeader.add(discoveryPhoto);
            }
        }
        int positionWithoutHeader = position;
        // The loop does not stop at the first match, so the last photo with the selected id wins;
        // with no match the original position is kept.
        for(int i = 0; i < likesPhotosWithoutHeader.size(); i++) {
            DiscoveryPhoto photo = likesPhotosWithoutHeader.get(i);
            if(selected.getId().equals(photo.getId())) {
                positionWithoutHeader = i;
            }
        }
        // The current page number travels with the event.
        DiscoveryWorksPhotosSelectedEvent event = new DiscoveryWorksPhotosSelectedEvent(
                discoveryItem,
                likesPhotosWithoutHeader,
                positionWithoutHeader,
                page);
        event.setFromLikedView(true);
        // Posted sticky so the activity started next can still receive the event after it
        // registers.
        EventBus.getDefault().postSticky(event);
        Intent intent = new Intent(this,DiscoveryWorksExpandedListActivity.class);
        startActivity(intent);
    }
}
