/*
 * Shows one professional's profile: a collapsing header with name, photo, rating, counts, location
 * and badges, three photo strips, and a three-tab pager for services, info and reviews, with a
 * bottom button that books the selected services on the first tab and opens chat on the others.
 * The professional comes either from an exact username search, when a "username" extra is present,
 * or from loadProfessional by id, optionally shown earlier from a "json" extra. Each successful
 * load runs prepareDisplay, starts the location-permission check, posts a sticky
 * PassProfessionalEvent for the tab fragments and installs a fresh pager adapter. EventBus
 * delivery is registered only between onStart and onStop, so selection, badge, map and follow
 * events reach this screen only while it is started. When location permission is granted, the
 * device position feeds an UpdateHandler that computes the distance to the service address.
 */
package com.priviro.services.home.customer.shops.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.squareup.pollexor.Thumbor;
import com.priviro.services.AppSettings;
import com.priviro.services.BookActivity;
import com.priviro.services.GalleryDialog;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.event.BookServiceEvent;
import com.priviro.services.event.DisplayBadgeEvent;
import com.priviro.services.event.ExpandedListWithSpecsEvent;
import com.priviro.services.event.FavoriteProfessionalEvent;
import com.priviro.services.event.PassProfessionalEvent;
import com.priviro.services.event.ProfileInfoMapClickedEvent;
import com.priviro.services.event.ServiceSelectionUpdatedEvent;
import com.priviro.services.home.customer.HomeActivity;
import com.priviro.services.home.customer.shops.detail.info.FragmentProfessionalProfileInfo;
import com.priviro.services.home.customer.shops.detail.reviews.FragmentProfessionalProfileReviews;
import com.priviro.services.home.customer.shops.detail.services.FragmentProfessionalProfileServices;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.MasterCategory;
import com.priviro.services.model.Photo;
import com.priviro.services.model.Professional;
import com.priviro.services.model.Relationship;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Review;
import com.priviro.services.model.Service;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.main.BaseActivity;
import com.priviro.services.ui.main.DiscoveryWorksExpandedListActivity;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Font;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.MyLocation;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.FontText;
import com.priviro.services.view.TypefaceSpan;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * The permissions annotation processor reads this together with the NeedsPermission and
 * OnShowRationale methods below and generates ProfessionalProfileActivityPermissionsDispatcher,
 * whose prepareDistanceWithCheck and onRequestPermissionsResult this class calls.
 */
@RuntimePermissions
public class ProfessionalProfileActivity extends BaseActivity
{

    public static final int BOOK_CODE = 9123;
    public static final int SERVICE_ADDRESS_CODE = 2392;
    public static final int BASE_ADDRESS_CODE = 2393;
    /**
     * Request code for the photo-gallery and edit screens; onActivityResult reloads the
     * professional only when a result with this code comes back as RESULT_OK. The edit menu action
     * passes the literal 1923, which has the same value.
     */
    public static final int TYPE_DOESNT_MATTER = 1923;

    /**
     * The mode is read from the "mode" extra and selects the options menu: MODE_EDIT inflates the
     * edit menu and MODE_SAVE inflates nothing, both only once pro is loaded, while MODE_VIEW gets
     * the admin or share menu. prepareNextButton wires the header chat button for every mode
     * except MODE_SAVE.
     */
    public static final int MODE_VIEW = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_SAVE = 2;

    AppBarLayout appBar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    ViewPager viewPager;
    TabLayout tabLayout;
    Toolbar toolbar;
    RatingBar rating;
    FontText locationTop;
    FontText bookingCount;
    FontText reviewCount;
    LinearLayout header;
    ImageView profile_img;
    RelativeLayout selectedServicesLayout;
    Button selectedServices;
    RelativeLayout main;
    ProgressBar progress;
    Button chatWithPro;
    CoordinatorLayout rootLayout;

    View gallery;
    /**
     * Three fixed thumbnail boxes each, created in setupPhotos and filled by loadPhotos; index 0
     * also sets the height of the location photo at first layout.
     */
    ImageView[] servicePhotoBox;
    ImageView[] reviewPhotoBox;
    ProgressBar photoProgress;

    LinearLayout servicePhotoGallery;
    FontText servicePhotoMore;
    RelativeLayout servicePhotoMoreLayout;
    FontText servicePhotoGalleryText;

    LinearLayout reviewPhotoGallery;
    RelativeLayout reviewPhotoMoreLayout;
    FontText reviewPhotoMore;
    FontText reviewPhotoGalleryText;

    FrameLayout locationGallery;
    ImageView locationPhotoView;
    RelativeLayout locationPhotoMoreLayout;
    FontText locationPhotoMore;
    FontText locationPhotoGalleryText;

    ImageView scrim;

    View topArtist;
    private TextView topArtistText;
    private View priviroAwardBox;

    /**
     * buttonOffset is chatButtonBottom plus currentVerticalOffset; it drops to zero or below once
     * the collapsing app bar has scrolled the header chat button to or past the top of the screen.
     */
    int buttonOffset;
    /**
     * Last offset reported by the AppBarLayout: 0 when fully expanded and negative as it
     * collapses.
     */
    int currentVerticalOffset;
    /**
     * Screen y of the header chat button, taken once from getLocationOnScreen in the first global
     * layout pass.
     */
    int chatButtonBottom;
    String newAddressId;
    String[] policies;
    String[] policiesDesc;

    ProProfilePagerAdapter pagerAdapter;
    ArrayList<MasterCategory> list;
    /**
     * Services chosen on the services tab, replaced on each ServiceSelectionUpdatedEvent; the
     * booking button acts only when this is non-empty.
     */
    List<MasterCategory> selectedList;
    /**
     * Photo lists filled by loadPhotos; servicePhotos and reviewPhotos are cleared and appended
     * to, while locationPhotos is swapped for the response list.
     */
    ArrayList<Photo> servicePhotos, reviewPhotos;
    List<Photo> locationPhotos;
    List<Review> reviews;
    Bundle extras;
    /**
     * Server-reported totals for each photo type, shown on the "more" overlays; they can exceed
     * the number of photos loaded in the first page.
     */
    int totalServicePhotos, totalLocationPhotos, totalReviewPhotos;
    boolean expanded;
    String proID, serviceID, viewName;
    /**
     * Pager page to show after a load; read from the extras on the id route and left at 0 on the
     * username route.
     */
    int position;
    Professional pro;
    int mode = MODE_VIEW;
    private Animation animShow;
    private Animation animHide;
    boolean isLoading;
    double distance;
    /**
     * Device coordinates set by the location callback in prepareDistance and read by UpdateHandler
     * to compute distance.
     */
    double lat;
    double lng;
    long last;
    UpdateHandler handle;
    MyLocation location;
    /**
     * True when the screen was opened with a username; onPause then starts HomeActivity.
     */
    private boolean fromUniversalLink;
    /**
     * Set in onDestroy; the response handlers of the two profile requests check it before touching
     * views.
     */
    private boolean isActivityDestroyed;

    private RequestManager requestManager;
    private MenuItem likeMenu;

    private String username;
    /**
     * goToOffers and offerId come from the extras and are acted on only after the username search
     * succeeds, to open either one offer or the professional's offer list.
     */
    private boolean goToOffers;
    private String offerId;

    /**
     * Dims the screen behind the badge dialog while the event reports it displayed and hides the
     * scrim otherwise.
     */
    @Subscribe
    public void onDisplayBadgeDialog(DisplayBadgeEvent event)
    {
        if (!Utility.isEmpty(event)) {
            scrim.setVisibility(event.isDisplayed() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the map link only in the Google Maps app; if that package cannot handle the intent,
     * resolveActivity returns null and nothing is started, which avoids an
     * ActivityNotFoundException.
     */
    @Subscribe
    public void onMapClicked(ProfileInfoMapClickedEvent event)
    {
        if (!Utility.isEmpty(event) && !Utility.isEmpty(event.getGoogleMapsUrl()))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.getGoogleMapsUrl()));
            intent.setPackage("com.google.android.apps.maps");
            if (intent.resolveActivity(getPackageManager()) != null)
            {
                startActivity(intent);
            }
        }
    }

    /**
     * Receives follow toggles, including the one this activity posts from its like menu item, and
     * sends the follow request only if hasAccess reports true. By then the local followed flag and
     * icon have already changed.
     */
    @Subscribe
    public void receiveDiscoveryArtistFavoritedEvent(final FavoriteProfessionalEvent event)
    {
        if (!Utility.isEmpty(event)) {
            AppSettings.hasAccess(this, new HasAccessCallback()
            {
                @Override
                public void done(boolean result)
                {
                    if (result) {
                        postFollowProfessional(event.isFollowed(), event.getProfessional());
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_professional_profile);

        policies = getResources().getStringArray(R.array.service_cancellation_policy_array);
        policiesDesc = getResources().getStringArray(R.array.service_cancellation_policy_desc_array);

        // One Glide manager bound to this activity's lifecycle, reused for every image load on the
        // screen.
        requestManager = Glide.with(this);

        // Goes through the overridden setTitle below, which applies the VarelaRound span and does
        // nothing when getSupportActionBar() returns null.
        setTitle(R.string.frame_title_profile);

        setupToolbar();

        initAnimation();

        // Scrim for when the badges dialog fragment is displayed.
        scrim = (ImageView) findViewById(R.id.imgv_scrim);
        scrim.setVisibility(View.GONE);

        rootLayout = (CoordinatorLayout) findViewById(R.id.cl_pro_profile);
        // Runs after the first full layout, when chatWithPro, servicePhotoBox and
        // locationPhotoView have all been assigned further down in onCreate. It records the chat
        // button position, removes itself so it runs only once, and matches the location photo
        // height to the first service thumbnail so the strips line up.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] coordinates = new int[2];
                chatWithPro.getLocationOnScreen(coordinates);

                chatButtonBottom = coordinates[1];

                // removeOnGlobalLayoutListener exists only from API 16; the older, differently
                // named method is used on earlier versions.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                locationPhotoView.getLayoutParams().height = servicePhotoBox[0].getHeight();
                locationPhotoView.requestLayout();
            }
        });

        topArtist = findViewById(R.id.top_artist_box); // Top artist / top shop badge
        topArtistText = (TextView) findViewById(R.id.top_artist_text);
        priviroAwardBox = findViewById(R.id.priviro_award_box); // Award winner badge

        appBar = (AppBarLayout) findViewById(R.id.htab_appbar);

        // Each scroll of the app bar stores the new offset and reapplies the bottom button rules
        // for the current tab, so on the info and reviews tabs the button slides in once the
        // header chat button leaves the screen.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                currentVerticalOffset = verticalOffset;

                toggleServicesChatButton(viewPager.getCurrentItem());
            }
        });

        main = (RelativeLayout)findViewById(R.id.main);
        header = (LinearLayout)findViewById(R.id.ll_pro_profile_header);
        // The photo lists must exist before loadPhotos, whose callbacks clear and add to them
        // without null checks.
        if(Utility.isEmpty(servicePhotos)) {
            servicePhotos = new ArrayList<>();
        }
        if(Utility.isEmpty(locationPhotos)) {
            locationPhotos = new ArrayList<>();
        }
        if(Utility.isEmpty(reviewPhotos)) {
            reviewPhotos = new ArrayList<>();
        }

        // Two entry routes: a non-empty "username" starts an exact search; otherwise mode, proID
        // and position come from the extras and the profile is fetched by id.
        extras = getIntent().getExtras();
        if (extras != null) {

            username = extras.getString("username");
            if(extras.containsKey("offers")) {
                goToOffers = extras.getBoolean("offers");
            }

            if(extras.containsKey("offerId")) {
                offerId = extras.getString("offerId");
            }

            fromUniversalLink = !Utility.isEmpty(username);

            if(!Utility.isEmpty(username)) {
                ProfessionalProfileActivity.this.searchProfessional();
            } else {

                mode = extras.getInt("mode");
                proID = extras.getString("proID");
                position = extras.getInt("position");

                // Without a "serviceID" extra the value is "0"; the loaders preselect only a
                // service whose id equals it.
                serviceID = extras.containsKey("serviceID") ? extras.getString("serviceID") : "0";

                // This request is started before the "json" extra is parsed, so a profile passed
                // in the intent is displayed at once below and later replaced when the response
                // arrives.
                loadProfessional();

                if (extras.containsKey("json") && !Utility.isEmpty(extras.getString("json"))) {
                    try {
                        // If parsing throws IOException the assignment never happens, pro stays
                        // null and the screen waits for the network result instead.
                        pro = Utility.getObjectMapper().readValue(extras.getString("json"), Professional.class);
                        pro = Utility.prepareProfessional(this, pro);

                        if (!Utility.isEmpty(pro)) {
                            // Photo images on the passed-in object are cleared; the photo strips
                            // are filled by loadPhotos instead.
                            pro.setPhotoImages(null);
                            Timber.d("Professional: " + pro);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Log.v("isNull", "pro: " + (pro == null));
            }
        } else {
            // Without extras the screen is in view mode and, below, falls back to the signed-in
            // professional's own id.
            mode = MODE_VIEW;
        }

        if (list == null) {
            list = new ArrayList<>();
        }



        // Neither an id nor a username was given, so the current professional user's own profile
        // is shown; the bottom button is then hidden by updateChatButton.
        if (proID == null && Utility.isEmpty(username))
        {
            proID = AppSettings.getCurrentProUserId();
        }

        tabLayout = (TabLayout) findViewById(R.id.tabl_pro_profile);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.pro_profile_tab1)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.pro_profile_tab2)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.pro_profile_tab3)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        Utility.changeTabsFont(tabLayout, Font.getInstance(this).getVarelaRound());

        viewPager = (ViewPager) findViewById(R.id.vp_pro_profile);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // A limit equal to the tab count keeps all three fragments alive while swiping.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());

        // setupPhotos must run first because the loadPhotos callbacks write into the views it
        // finds. loadPhotos does nothing while proID is empty, which is the case on the username
        // route until the search result sets proID and calls it again.
        setupPhotos();
        loadPhotos();



        // Pager swipes select the matching tab through TabLayoutOnPageChangeListener, and tab
        // selection moves the pager, so this handler runs for both; it also switches the photo
        // strip and the bottom button for the new tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                viewPager.setCurrentItem(tab.getPosition());

                togglePhotoUI(tab.getPosition());

                updateChatButton(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        // At this point the photo requests have not returned, so every list is empty, no branch in
        // togglePhotoUI matches and the layout's default visibilities remain.
        togglePhotoUI(0);

        // Stores the view name that the tracking parameter maps read back through
        // Utility.getViewName.
        Utility.setViewName(this, "pro_profile_services");

        rating = (RatingBar) findViewById(R.id.rb_pro_profile);

        bookingCount = (FontText) findViewById(R.id.textv_bookings);
        reviewCount = (FontText) findViewById(R.id.textv_review_count);
        locationTop = (FontText) findViewById(R.id.textv_address_description);

        profile_img = (ImageView) findViewById(R.id.imv_pro_profile);
        progress = (ProgressBar) findViewById(R.id.progress);

        chatWithPro = (Button)findViewById(R.id.btn_pro_chat);
        chatWithPro.setTypeface(Font.getInstance(this).getVarelaRound());

        selectedServicesLayout = (RelativeLayout) findViewById(R.id.rl_pro_profile_btn);
        selectedServices = (Button) findViewById(R.id.btn_pro_profile_services);
        selectedServices.setTypeface(Font.getInstance(this).getVarelaRound());
        // On the services tab the button books: with at least one selected service and access
        // granted, it builds a booking event and hands it to prepareGotoNext with the service
        // address coordinates, or 0, 0 when the professional has no service address. On the other
        // tabs it opens chat through WelcomeActivity.
        selectedServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(viewPager.getCurrentItem() == 0) {
                    if (!Utility.isEmpty(selectedList)) {
                        AppSettings.hasAccess(ProfessionalProfileActivity.this, true, false, new HasAccessCallback()
                        {
                            @Override
                            public void done(boolean result)
                            {
                                if (result) {
                                    BookServiceEvent bookServiceEvent = new BookServiceEvent(pro, false);
                                    Utility.trackHasAccount(ProfessionalProfileActivity.this, proID);
                                    Utility.trackHasMobile(ProfessionalProfileActivity.this, proID);
                                    if (pro.service_address_display != null) {
                                        prepareGotoNext(ProfessionalProfileActivity.this, pro.service_address_display.latitude, pro.service_address_display.longitude, selectedList, bookServiceEvent);
                                    } else {
                                        prepareGotoNext(ProfessionalProfileActivity.this, 0, 0, selectedList, bookServiceEvent);
                                    }
                                }
                            }
                        });
                    }
                }
                else
                {
                    AppSettings.hasAccess(ProfessionalProfileActivity.this, new HasAccessCallback()
                    {
                        @Override
                        public void done(boolean result)
                        {
                            if (result) {

                                sendEventTracking("Opened Chat View");
                                Intent i = new Intent(ProfessionalProfileActivity.this, WelcomeActivity.class);
                                i.putExtra("type", 63);
                                i.putExtra("proAccId", pro.accountId);
                                i.putExtra("proId", pro.getId());
                                i.putExtra("brandname", pro.brandname);
                                i.putExtra("name", pro.getAccount().getFirst_name());
                                startActivity(i);
                            }
                        }
                    });

                }
            }
        });

        prepareNextButton();

        // The spinner stays up until a profile response arrives, or is hidden just below when a
        // profile was already parsed from the intent.
        progress.setVisibility(View.VISIBLE);

        if (pro == null)
        {
            Timber.d("Professional is null");
            if (Utility.isEmpty(username)) {
                loadProfessional();
            }
        }
        else
        {
            Timber.d("Pro is not null.");
            progress.setVisibility(View.GONE);

            // The generated dispatcher calls prepareDistance directly when location permission is
            // already granted, and otherwise shows the rationale or requests it.
            ProfessionalProfileActivityPermissionsDispatcher.prepareDistanceWithCheck(this);

            prepareDisplay();

            Timber.d("Posting pass professional event for pro: " + pro.toString());
            // Posted sticky so tab fragments created later, after this post, still receive the
            // professional.
            EventBus.getDefault().postSticky(new PassProfessionalEvent(pro));

            pagerAdapter = new ProProfilePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Looks up the professional by exact username and uses the first match. An unpublished profile
     * shows a toast and closes the screen; otherwise it prepares the object, loads photos,
     * optionally opens offers and then runs the same display steps as loadProfessional. A response
     * that fails the outer check is ignored without an error.
     */
    private void searchProfessional() {

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {

                RestClient.get().searchProfessionalExact(username, accessToken).enqueue(new Callback<ResponseWrapper<List<Professional>>>()
                {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Professional>>> call, Response<ResponseWrapper<List<Professional>>> response)
                    {
                        if (!Utility.isEmpty(response) && response.isSuccessful() && !Utility.isEmpty(response.body()) && !isActivityDestroyed)
                        {
                            progress.setVisibility(View.GONE);

                            isLoading = false;

                            if (!Utility.isEmpty(response))
                            {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body()))
                                {
                                    List<Professional> professionalList = response.body().getData();

                                    if (!Utility.isEmpty(professionalList)) {

                                        pro = professionalList.get(0);

                                        // An empty published_at is treated as a profile that is no
                                        // longer available.
                                        if (pro != null && Utility.isEmpty(pro.published_at)) {
                                            Toast.makeText(ProfessionalProfileActivity.this, getString(R.string.pro_no_longer_available_chat), Toast.LENGTH_LONG).show();

                                            ProfessionalProfileActivity.this.finish();
                                        } else {

                                            pro = Utility.prepareProfessional(ProfessionalProfileActivity.this, pro);
                                            proID = pro != null ? pro.getId() : "";

                                            loadPhotos();

                                            // The offers screen is opened only once proID is known
                                            // from the search result: a specific offer when
                                            // offerId was given, the full offer list otherwise.
                                            if (goToOffers && proID != null) {

                                                if (!Utility.isEmpty(offerId)) {
                                                    goToSpecificOffer();
                                                } else {
                                                    goToProfessionalOffers();
                                                }
                                            }

                                            // Items with itemType 0 are preselected when their id
                                            // matches serviceID; names of itemType 1 items are
                                            // joined into pro.title. For example, with a null
                                            // title and items named "Cuts" and "Colour", the title
                                            // becomes "Cuts, Colour"; a title already set is
                                            // extended with ", " and each name.
                                            if (pro != null && pro.services != null) {
                                                for (Service findPro : pro.services) {
                                                    if (serviceID != null && serviceID.equals(findPro.id)) {
                                                        if (findPro.itemType == 0) {
                                                            findPro.isSelected = true;
                                                        }
                                                    }
                                                    if (findPro.itemType == 1) {
                                                        if (pro.title == null) {
                                                            pro.title = findPro.name;
                                                        } else {
                                                            pro.title += ", " + findPro.name;
                                                        }
                                                    }
                                                }
                                            }

                                            prepareDisplay();

                                            ProfessionalProfileActivityPermissionsDispatcher.prepareDistanceWithCheck(ProfessionalProfileActivity.this);

                                            Timber.d("Posting sticky in loading professional, pro: " + pro.toString());
                                            EventBus.getDefault().postSticky(new PassProfessionalEvent(pro));

                                            pagerAdapter = new ProProfilePagerAdapter(getSupportFragmentManager());
                                            viewPager.setAdapter(pagerAdapter);

                                            viewPager.setCurrentItem(position);

                                            // Rebuilds the options menu now that pro is set, since
                                            // the edit menu and the like icon depend on it.
                                            invalidateOptionsMenu();
                                        }
                                    }
                                }
                                else
                                {
                                    Utility.displayErrors(ProfessionalProfileActivity.this, response, true);
                                }
                            }
                            else
                            {
                                Utility.displayErrors(ProfessionalProfileActivity.this, null, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Professional>>> call, Throwable t)
                    {
                        Utility.displayErrors(ProfessionalProfileActivity.this, null, t, true);
                    }

                });

            }

            @Override
            public void failure(String msg) {

                Throwable t = new Throwable(msg);
                Utility.displayErrors(ProfessionalProfileActivity.this, null, t, true);
            }
        });
    }

    /**
     * Opens the React screen named "OfferDetail", passing the offer and professional ids in a
     * nested "bundle" extra.
     */
    private void goToSpecificOffer() {

        Intent intent = new Intent(this, PriviroReactActivity.class);
        Bundle props = new Bundle();
        props.putString("offerId", offerId);
        props.putString("professional_id", proID);
        intent.putExtra("bundle", props);
        intent.putExtra("name", "OfferDetail");
        startActivity(intent);
    }

    private void goToProfessionalOffers() {

        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.putExtra("type", 87);
        intent.putExtra("professional_id", proID);
        intent.putExtra("title", getString(R.string.search_offers_tab));
        startActivity(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * The collapsing layout's own title is turned off so the toolbar title set through setTitle is
     * the one shown.
     */
    private void setupToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.tb_pro_profile);
        setSupportActionBar(toolbar);

        if (!Utility.isEmpty(getSupportActionBar())) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_500));
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.ctl_pro_profile);
        collapsingToolbarLayout.setTitleEnabled(false);
    }

    /**
     * Both overloads wrap the title in a span using the VarelaRound font across its full length
     * and set it on the support action bar and the window; neither does anything without an action
     * bar.
     */
    @Override
    public void setTitle(CharSequence title)
    {
        if (getSupportActionBar() != null)
        {
            SpannableString s = new SpannableString(title);
            s.setSpan(new TypefaceSpan(this, "VarelaRound-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(s);
            super.setTitle(s);
        }
    }

    @Override
    public void setTitle(int titleId)
    {
        if (getSupportActionBar() != null)
        {
            final String title = getString(titleId);
            SpannableString s = new SpannableString(title);
            s.setSpan(new TypefaceSpan(this, "VarelaRound-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(s);
            super.setTitle(s);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop limit all Subscribe handlers of this
        // class to the started state.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Each change of service selection on the services tab replaces selectedList and redraws the
     * button label in its booking form.
     */
    @Subscribe
    public void onServiceSelectionUpdated(ServiceSelectionUpdatedEvent event) {

        if (!Utility.isEmpty(event))
        {
            selectedList = event.getServices();
            updateChatButton(0);
        }
    }

    private void sendEventTracking(String eventName) {

        Map<String, String> param = new VaniHashMap<>();
        param.put("professional_id", proID);
        if(pro != null && !Utility.isEmpty(pro.accountId)) {
            param.put("user_id", pro.accountId);
        }
        param.put("view_name", Utility.getViewName(this));
    }



    /**
     * Sets the bottom button for a tab and hides it on the user's own profile. On tab 0 it shows
     * either a greyed prompt or a pink button with the summed price of the selected services, also
     * setting isSelected on each so prepareGotoNext later picks them up. On other tabs it shows
     * the chat label with the professional's first name when one exists.
     */
    private void updateChatButton(int type) {

        if(pro != null) {
            if (AppSettings.getCurrentProUserId().equals(pro.id)) {
                selectedServicesLayout.setVisibility(View.GONE);
            } else {

                toggleServicesChatButton(type);

                if (type == 0) {
                    if (!Utility.isEmpty(selectedList)) {
                        selectedServices.setBackgroundResource(R.drawable.round_pink_button);
                        selectedServices.setTextColor(getResources().getColor(R.color.white));

                        float price = 0.0f;
                        for (MasterCategory s : selectedList) {
                            if (s instanceof Service) {
                                price += ((Service) s).price;
                                ((Service) s).isSelected = true;
                            }
                        }

                        // Whole prices drop their decimals: 25 plus 15 formats as "40.00" and
                        // becomes "40", while 12.5 stays "12.50". In locales that format with a
                        // comma separator the ".00" suffix does not match and the decimals stay.
                        String priceString = String.format(Locale.getDefault(), "%.2f", price);
                        if (priceString.endsWith(".00")) {
                            priceString = priceString.substring(0, priceString.indexOf(".00"));
                        }

                        String formatString = String.format(getString(R.string.pro_profile_book_btn), priceString);
                        selectedServices.setText(formatString);
                    } else {
                        selectedServices.setBackgroundResource(R.drawable.round_lighter_gray_button);
                        selectedServices.setTextColor(getResources().getColor(R.color.grey_500));
                        selectedServices.setText(getString(R.string.select_services_start));
                    }
                } else {
                    selectedServices.setBackgroundResource(R.drawable.round_pink_button);
                    selectedServices.setTextColor(ContextCompat.getColor(this, R.color.white));

                    if(!Utility.isEmpty(pro) && !Utility.isEmpty(pro.getAccount()) && !Utility.isEmpty(pro.getAccount().getFirst_name())) {
                        Timber.d("Pro first name: " + pro.getAccount().getFirst_name());
                        String profileChat = String.format(getString(R.string.pro_profile_chat), pro.getAccount().getFirst_name());
                        selectedServices.setText(profileChat);
                    } else {
                        Timber.d("Pro first name is empty");
                    }
                }
            }
        }
    }

    /**
     * On tab 0 the bar is always shown and the pager gets bottom padding equal to the button size
     * so its last item is not covered. On the other tabs the bar appears, with the slide-in
     * animation, only when buttonOffset is zero or less: for example, a header chat button at y
     * 600 and an app bar offset of -650 give -50, so the bar is shown; at offset -200 the sum is
     * 400 and it is hidden again.
     */
    private void toggleServicesChatButton(int type) {

        if (pro != null && AppSettings.getCurrentProUserId().equals(pro.id)) {
            selectedServicesLayout.setVisibility(View.GONE);
            viewPager.setPadding(0,0,0, 0);
        }
        else {
            int sizeInPx = getResources().getDimensionPixelSize(R.dimen.button_size);

            if (type != 0) {

                buttonOffset = chatButtonBottom + currentVerticalOffset;

                if (buttonOffset <= 0) {
                    // The visibility checks make the animation and padding change happen only on a
                    // real transition, not on every scroll callback.
                    if (selectedServicesLayout.getVisibility() != View.VISIBLE) {
                        selectedServicesLayout.setVisibility(View.VISIBLE);
                        viewPager.setPadding(0, 0, 0, sizeInPx);

                        selectedServicesLayout.startAnimation(animShow);
                    }
                } else {
                    if (selectedServicesLayout.getVisibility() != View.GONE) {
                        selectedServicesLayout.setVisibility(View.GONE);
                        viewPager.setPadding(0, 0, 0, 0);


                    }
                }
            } else {
                selectedServicesLayout.setVisibility(View.VISIBLE);
                viewPager.setPadding(0, 0, 0, sizeInPx);
            }
        }

    }

    private void initAnimation() {
        animShow = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        animHide = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only returns from the photo galleries and the edit screen that report RESULT_OK trigger
        // a reload of the profile.
        if (requestCode == TYPE_DOESNT_MATTER && resultCode == RESULT_OK) {
            progress.setVisibility(View.VISIBLE);
            loadProfessional();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the professional by proID, sets isLoading while in flight, and on success prepares
     * the object, preselects and titles services, refreshes the header, starts the distance check,
     * reposts the sticky professional event, installs a fresh adapter, jumps to the stored page
     * and rebuilds the menu. Errors go to Utility.displayErrors.
     */
    public void loadProfessional() {

        Timber.d("Loading professional");
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {

                ProfessionalProfileActivity.this.isLoading = true;

                RestClient.get().getProfessional(proID, accessToken).enqueue(new Callback<ResponseWrapper<Professional>>()
                {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response)
                    {
                        if (!ProfessionalProfileActivity.this.isActivityDestroyed)
                        {
                            progress.setVisibility(View.GONE);
                            ProfessionalProfileActivity.this.isLoading = false;

                            if (!Utility.isEmpty(response))
                            {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body()))
                                {
                                    pro = response.body().getData();

                                    // prepareProfessional's return value replaces pro, so
                                    // everything below works on the prepared object.
                                    ProfessionalProfileActivity.this.pro = Utility.prepareProfessional(ProfessionalProfileActivity.this, pro);

                                    if (pro != null && pro.services != null)
                                    {
                                        for (Service findPro : pro.services)
                                        {
                                            if (serviceID != null && serviceID.equals(findPro.id))
                                            {
                                                if (findPro.itemType == 0)
                                                {
                                                    findPro.isSelected = true;
                                                }
                                            }
                                            if (findPro.itemType == 1)
                                            {
                                                if (pro.title == null)
                                                {
                                                    pro.title = findPro.name;
                                                }
                                                else
                                                {
                                                    pro.title += ", " + findPro.name;
                                                }
                                            }
                                        }
                                    }

                                    prepareDisplay();

                                    ProfessionalProfileActivityPermissionsDispatcher.prepareDistanceWithCheck(ProfessionalProfileActivity.this);

                                    Timber.d("Posting sticky in loading professional, pro: " + pro.toString());
                                    EventBus.getDefault().postSticky(new PassProfessionalEvent(pro));

                                    // A new adapter is installed on every load so the fragments
                                    // are recreated for the newly posted professional.
                                    pagerAdapter = new ProProfilePagerAdapter(getSupportFragmentManager());
                                    viewPager.setAdapter(pagerAdapter);

                                    viewPager.setCurrentItem(position);

                                    invalidateOptionsMenu();
                                }
                                else
                                {
                                    Utility.displayErrors(ProfessionalProfileActivity.this, response, true);
                                }
                            }
                            else
                            {
                                Utility.displayErrors(ProfessionalProfileActivity.this, null, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t)
                    {
                        if (!Utility.isEmpty(t))
                        {
                            t.printStackTrace();
                        }
                        progress.setVisibility(View.GONE);

                        isLoading = false;

                        Utility.displayErrors(ProfessionalProfileActivity.this, null, t, false);
                    }

                });


            }

            @Override
            public void failure(String msg) {

                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(ProfessionalProfileActivity.this, null, throwable, true);
            }
        });
    }

    /**
     * Sends the follow or unfollow request for the given professional. The track map is the same
     * instance as params, so view_name and professional_id are sent in the request body along with
     * access_token and status, which is "1" to follow and "0" to unfollow. A success changes
     * nothing on screen; any failure shows an error and a toast that depends on the requested
     * direction.
     */
    private void postFollowProfessional(final boolean followed, final Professional professional) {

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {

                Professional selectedDiscoveryProfessional = professional;
                Map<String, String> params = new VaniHashMap<>();

                params.put("access_token", accessToken);
                Map<String, String> track = params;
                track.put("view_name", Utility.getViewName(ProfessionalProfileActivity.this));
                track.put("professional_id", selectedDiscoveryProfessional.getId());
                if (followed) {
                    params.put("status", "1");
                } else {
                    params.put("status", "0");
                }

                RestClient.get().followProfessional(selectedDiscoveryProfessional.getId(), params).enqueue(new Callback<ResponseWrapper<Relationship>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Relationship>> call, Response<ResponseWrapper<Relationship>> response) {
                        if (Utility.isEmpty(response) || Utility.isEmpty(response.body())) {
                            Utility.displayErrors(ProfessionalProfileActivity.this, null, false);

                            if (!followed) {
                                Toast.makeText(ProfessionalProfileActivity.this, getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ProfessionalProfileActivity.this, getString(R.string.create_following_failed), Toast.LENGTH_SHORT).show();
                            }
                        } else if (!response.isSuccessful()) {
                            Utility.displayErrors(ProfessionalProfileActivity.this, response, false);

                            if (!followed) {
                                Toast.makeText(ProfessionalProfileActivity.this, getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ProfessionalProfileActivity.this, getString(R.string.create_following_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Relationship>> call, Throwable t) {
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }

                        Utility.displayErrors(ProfessionalProfileActivity.this, null, t, false);

                        if (!followed) {
                            Toast.makeText(ProfessionalProfileActivity.this, getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ProfessionalProfileActivity.this, getString(R.string.create_following_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {

                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(ProfessionalProfileActivity.this, null, throwable, true);
            }
        });
    }

    /**
     * The alert is held in a static AppSettings field shared across screens, so while one
     * rationale dialog is open any further request is cancelled instead of stacking a second
     * dialog. Each button and the dismiss listener clear the field so the next request can show it
     * again.
     */
    @OnShowRationale({ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION})
    @SuppressLint("NoCorrespondingNeedsPermission")
    void showRationaleForLocation(final PermissionRequest request)
    {
        if (AppSettings.locationAlert != null)
        {
            request.cancel();
        }
        else
        {

            AppSettings.locationAlert = new AlertDialog.Builder(this)
                    .setMessage(R.string.permission_location)
                    .setPositiveButton(R.string.permission_yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            request.proceed();
                            AppSettings.locationAlert = null;

                        }
                    })
                    .setNegativeButton(R.string.permission_no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            request.cancel();
                            AppSettings.locationAlert = null;
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface)
                        {
                            AppSettings.locationAlert = null;
                        }
                    })
                    .show();
            AppSettings.locationAlert.setOwnerActivity(this);
        }
    }

    /**
     * Only runs once location permission is held, through the dispatcher. A new handler is created
     * on the calling thread, so handleMessage runs on that thread's looper, and the location
     * callback only stores the coordinates and sends an empty message to it.
     */
    @NeedsPermission({ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION})
    public void prepareDistance()
    {
        handle = new UpdateHandler(this);
        location = new MyLocation();

        location.getLocation(this, new MyLocation.LocationResult() {
            @Override
            public void gotLocation(final Location location) {
                //Got the location!
                if (location != null) {
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                    handle.sendEmptyMessage(0);
                }
            }
        });

    }

    /**
     * Static, with a WeakReference to the activity, so a pending message does not keep a finished
     * activity in memory; the message is dropped once the activity has been collected.
     */
    public static class UpdateHandler extends Handler
    {
        WeakReference<ProfessionalProfileActivity> activity;

        public UpdateHandler(ProfessionalProfileActivity activity)
        {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ProfessionalProfileActivity get = this.activity.get();
            if (get != null)
            {
                // Haversine great-circle distance: a = sin²(Δlat/2) +
                // cos(lat1)·cos(lat2)·sin²(Δlng/2) and c = 2·atan2(√a, √(1−a)), so distance = R·c
                // in the same unit as R. Two points one degree of latitude apart on the same
                // meridian give c ≈ 0.01745 and a distance of about 111.2. pro is read without a
                // null check; each dispatcher call here comes after prepareDisplay has already
                // used pro.
                int R = 6371;
                if (get.pro.service_address_display != null) {
                    double a1 = Math.toRadians(get.lat);
                    double a2 = Math.toRadians(get.pro.service_address_display.latitude);
                    double ca = Math.toRadians(get.pro.service_address_display.latitude - get.lat);

                    double cb = Math.toRadians(get.pro.service_address_display.longitude - get.lng);

                    double a = Math.sin(ca / 2) * Math.sin(ca / 2) +
                            Math.cos(a1) * Math.cos(a2) *
                                    Math.sin(cb / 2) * Math.sin(cb / 2);
                    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                    get.distance = R * c;
                }

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (mode == MODE_EDIT && pro != null)
        {
            getMenuInflater().inflate(R.menu.menu_professional_edit, menu);
        }
        else if (mode == MODE_SAVE && pro != null)
        {

        }
        else
        {
            // In view mode admins get their own menu with the impersonate action, and everyone
            // else gets the share menu; both keep a reference to the like item so updateLikeStatus
            // can redraw it.
            if ((mode == MODE_VIEW) && AppSettings.isAdmin) {
                getMenuInflater().inflate(R.menu.menu_professional_edit_admin, menu);

                likeMenu = menu.findItem(R.id.like_button);
                updateLikeStatus();
            } else if ((mode == MODE_VIEW) && !AppSettings.isAdmin)
            {
                getMenuInflater().inflate(R.menu.menu_professional_share, menu);

                likeMenu = menu.findItem(R.id.like_button);
                updateLikeStatus();
            }
        }

        return true;
    }

    /**
     * Requires likeMenu to be set, which happens only in onCreateOptionsMenu for view mode.
     * Without a profile it shows the empty heart, as for an unfollowed professional.
     */
    private void updateLikeStatus() {

        if (Utility.isEmpty(pro)) {
            likeMenu.setIcon(R.drawable.heart);
            likeMenu.setTitle(R.string.like);
        } else {
            if (pro.isFollowed()) {
                likeMenu.setIcon(R.drawable.heart_active);
                likeMenu.setTitle(R.string.unlike);
            } else {
                likeMenu.setIcon(R.drawable.heart);
                likeMenu.setTitle(R.string.like);
            }
        }
    }

    /**
     * Wires the header chat button with the same access check as booking. Unlike the bottom-bar
     * chat path, it also passes the professional's image.
     */
    public void prepareNextButton()
    {
        if (mode != MODE_SAVE)
        {
            chatWithPro.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppSettings.hasAccess(ProfessionalProfileActivity.this, true, false, new HasAccessCallback()
                    {
                        @Override
                        public void done(boolean result)
                        {
                            if (result) {

                                sendEventTracking("Opened Chat View");
                                Intent i = new Intent(ProfessionalProfileActivity.this, WelcomeActivity.class);
                                i.putExtra("type", 63);
                                i.putExtra("proAccId", pro.accountId);
                                i.putExtra("proId", pro.getId());
                                i.putExtra("brandname", pro.brandname);
                                i.putExtra("name", pro.getAccount().getFirst_name());
                                i.putExtra("image", pro.getUserImg());
                                startActivity(i);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Hands every editable field to the edit screen, joining the service address as name and
        // address, plus notes when present, on separate lines. The literal result code equals
        // TYPE_DOESNT_MATTER, so a RESULT_OK return reloads the profile.
        if (id == R.id.action_edit)
        {
            Intent i = new Intent(this, WelcomeActivity.class);
            i.putExtra("type", 27);
            i.putExtra("photo", pro.getUserImg());
            i.putExtra("username", pro.username);
            i.putExtra("brandname", pro.brandname);
            if (pro.service_address_display != null && pro.service_address_display.notes != null) {
                i.putExtra("address", pro.service_address_display.name + "\n" + pro.service_address_display.address + "\n" + pro.service_address_display.notes);
            } else if (pro.service_address_display != null) {
                i.putExtra("address", pro.service_address_display.name + "\n" + pro.service_address_display.address);
            }
            i.putExtra("baseAddress", pro.baseAddress);
            i.putExtra("hasHouseCall", pro.houseCall);

            i.putExtra("desc", pro.desc);
            i.putExtra("contact", pro.mobileNo);
            i.putExtra("displayContact", pro.displayContact);
            i.putExtra("countryCode", pro.countryCode);
            i.putExtra("service_rules", pro.serviceRules);
            i.putExtra("cancellation_policy", pro.policy);
            i.putExtra("email", pro.email);
            i.putExtra("faqs", pro.faqs);
            i.putExtra("work_experience", pro.workExperience);
            i.putExtra("education", pro.education);
            i.putExtra("accolades", pro.accolades);
            i.putExtra("website", pro.website);
            i.putExtra("service_location", pro.serviceLocation);

            i.putExtra("hasEmail", pro.hasEmail);
            i.putExtra("hasWebsite", pro.hasWebsite);
            i.putExtra("housecall_surcharge", pro.housecall_surcharge);
            i.putExtra("hasHouseCall", pro.houseCall);
            i.putExtra("maskAddress", pro.maskAddress);

            i.putExtra("facebook", pro.facebook);
            i.putExtra("instagram", pro.instagram);
            i.putExtra("twitter", pro.twitter);
            startActivityForResult(i, 1923);
        }
        else if (id == android.R.id.home)
        {
            finish();
        }
        else if (id == R.id.action_save)
        {

        }
        else if (id == R.id.share_button && pro != null) {

            // Shares a plain-text link made of the share base URL followed by the professional's
            // username.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String sharingContent = AppSettings.SHARE_BASE_URL + pro.username;
            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            intent.putExtra(Intent.EXTRA_TEXT, sharingContent);
            startActivity(Intent.createChooser(intent, "Share Via"));
            return super.onOptionsItemSelected(item);
        }
        else if(id == R.id.like_button && pro != null) {
            // Flips the followed flag and icon locally first, then posts the event that this
            // activity's own subscriber turns into the follow request.
            pro.setIsFollowed(!pro.isFollowed());
            updateLikeStatus();

            EventBus.getDefault().post(new FavoriteProfessionalEvent(pro.isFollowed(), pro));
            return super.onOptionsItemSelected(item);
        }
        else if (id == R.id.action_admin)
        {
            // Asks for the admin's password and, on yes, passes the stored account email, the
            // trimmed input and the shown professional's account id to Utility.impersonateUser.
            final EditText getPass = new EditText(this);
            getPass.setHint(getString(R.string.confirm_password));
            getPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            getPass.setTransformationMethod(PasswordTransformationMethod.getInstance());

            new android.app.AlertDialog
                    .Builder(this)
                    .setTitle(getString(R.string.impersonate_box_title))
                    .setMessage(getString(R.string.impersonate_box_title) + " " + pro.username + "?")
                    .setView(getPass)
                    .setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String username = AppSettings.SPFUser.getValue("email", "");
                            String password = getPass.getText().toString().trim();
                            String impersonateUserId = pro.accountId;
                            Utility.impersonateUser(ProfessionalProfileActivity.this, username, password, impersonateUserId);
                        }
                    })
                    .setNegativeButton(R.string.no_btn, null)
                    .show();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Fills the header from pro, which must be non-null. The photo falls back from userImg to the
     * account image to a placeholder; the rating is shown only when above 0; the chat button is
     * enabled unless the profile belongs to the current user; bookings use the plural string only
     * above 1, so 0 and 1 read as singular.
     */
    public void prepareDisplay()
    {
        if (!Utility.isEmpty(pro.username))
        {
            setTitle(pro.username);
        }

        if (!Utility.isEmpty(pro.userImg))
        {
            requestManager.load(pro.getUserImg()).placeholder(R.drawable.ic_contact).crossFade().transform(new CircleTransform(this)).into(profile_img).getRequest();
        }
        else if(!Utility.isEmpty(pro.getAccount()) && !Utility.isEmpty(pro.getAccount().getImage()))
        {
            requestManager.load(pro.getAccount().getImage()).placeholder(R.drawable.ic_nav_profile_placeholder).crossFade().transform(new CircleTransform(this)).into(profile_img);
        }
        else
        {
            profile_img.setImageResource(R.drawable.ic_nav_profile_placeholder);
        }

        if (pro.ratingOverallStats > 0.0)
        {
            rating.setRating((float) Utility.calculateRatingRounded(pro.ratingOverallStats));
            rating.setVisibility(View.VISIBLE);
        }

        if(!Utility.isEmpty(pro.getAccount()) && !Utility.isEmpty(pro.getAccount().getFirst_name())) {

            Timber.d("Pro first name: " + pro.getAccount().getFirst_name());
            String profileChat = String.format(getString(R.string.pro_profile_chat), pro.getAccount().getFirst_name());
            if(!pro.getId().equals(AppSettings.getCurrentProUserId())) {
                chatWithPro.setEnabled(true);
            }
            chatWithPro.setText(profileChat);
        } else {
            Timber.d("Pro first name is empty");
        }

        String booking = getString(R.string.booking);
        try
        {
            if (pro.bookingCount > 1)
            {
                booking = getString(R.string.booking_plural);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String bookingCountText = pro.bookingCount + " " + booking;
        bookingCount.setText(bookingCountText);

        String numOfReviews = "(" + pro.reviewCount + ")";
        reviewCount.setText(numOfReviews);

        // Both badges are reset to GONE before being reapplied, so a reload hides a badge the
        // professional no longer qualifies for.
        topArtist.setVisibility(View.GONE);
        if(!Utility.isEmpty(pro.isTopArtist)) {
            topArtist.setVisibility(View.VISIBLE);

            // locationType "1" selects the top shop wording; any other value selects top artist.
            if ("1".equals(pro.locationType)) {
                topArtistText.setText(getString(R.string.top_shop));
            } else {
                topArtistText.setText(getString(R.string.top_artist));
            }
        }

        priviroAwardBox.setVisibility(View.GONE);
        if(pro.priviroAwardWinner) {
            priviroAwardBox.setVisibility(View.VISIBLE);
        }

        if (!Utility.isEmpty(pro.neighbourhood))
        {
            // Only the part before the first comma is kept, for example "Old Town, Riverside"
            // becomes "Old Town"; the result is written back into pro, so a later call gives the
            // same text. An empty neighbourhood becomes a single space.
            String[] split = pro.neighbourhood.split(",");
            pro.neighbourhood = split[0].trim();
        }
        else
        {
            pro.neighbourhood = " ";
        }

        String locationText = pro.neighbourhood + (pro.distance_display != null ? " - " + pro.distance_display : "");
        if (pro.houseCall) {
            final String priceToDisplay;

            // A whole-number surcharge drops everything after the first dot of its display string:
            // 10.0 shown as "$10.00" becomes "$10", while 12.5 keeps the full string. The line
            // then reads, for example, "Old Town - 3 km • Housecall (+$10)".
            if (pro.housecall_surcharge % 1 == 0) {
                priceToDisplay = pro.housecall_surcharge_display.split("\\.")[0];
            } else {
                priceToDisplay = pro.housecall_surcharge_display;
            }

            String housecallPrice = "(+" + priceToDisplay + ")";
            if (Utility.isEmpty(locationText)) {
                locationText += pro.countryObj.name;
            }
            locationText += " \u2022 " + getString(R.string.housecall) + " " + housecallPrice;
        }
        locationTop.setText(locationText);
    }

    private void initShowReviewImage(String url)
    {
        String[] IMAGE = {url};
        GalleryDialog dialog = GalleryDialog.create(0, IMAGE, true);
        dialog.show(getSupportFragmentManager(), "gallery");
    }

    /**
     * Finds the three photo strips and wires their taps. Each "more" overlay posts the sticky
     * professional and opens the full gallery with a photoType of "1", "2" or "3", matching the
     * photo types requested in loadPhotos; those screens return with TYPE_DOESNT_MATTER.
     */
    private void setupPhotos() {

        gallery = findViewById(R.id.rl_gallery);

        photoProgress = (ProgressBar) findViewById(R.id.photoProgress);

        servicePhotoBox = new ImageView[3];
        servicePhotoBox[0] = (ImageView) findViewById(R.id.imgv_pro_profile_services_photo1);
        servicePhotoBox[1] = (ImageView) findViewById(R.id.imgv_pro_profile_services_photo2);
        servicePhotoBox[2] = (ImageView) findViewById(R.id.imgv_pro_profile_services_photo3);

        for(int i=0;i<3;i++) {

            // A final copy of the loop index is needed for the anonymous listener to capture.
            final int tempPos = i;

            servicePhotoBox[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until service photos have loaded; otherwise a sticky event
                    // names the professional, the photo type and the tapped index before opening
                    // the expanded list.
                    if(servicePhotos == null || servicePhotos.size() == 0) {
                        return;
                    }

                    EventBus.getDefault().postSticky(new ExpandedListWithSpecsEvent(proID, "1", tempPos));
                    final Intent intent = new Intent(ProfessionalProfileActivity.this, DiscoveryWorksExpandedListActivity.class);
                    startActivity(intent);
                }
            });
        }

        servicePhotoGallery = (LinearLayout) findViewById(R.id.ll_pro_profile_services_gallery);

        servicePhotoMore = (FontText) findViewById(R.id.textv_pro_profile_services_photo_more);

        servicePhotoMoreLayout = (RelativeLayout) findViewById(R.id.rl_pro_profile_services_photo_more);

        servicePhotoGalleryText = (FontText) findViewById(R.id.textv_pro_profile_services_gallery);


        servicePhotoMoreLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(ProfessionalProfileActivity.this, WelcomeActivity.class);
                i.putExtra("type", 31);
                i.putExtra("proID", proID);
                i.putExtra("photoType", "1");
                Timber.d("Posting pass professional event for pro: " + pro);
                EventBus.getDefault().postSticky(new PassProfessionalEvent(pro));
                startActivityForResult(i, TYPE_DOESNT_MATTER);
            }
        });

        locationGallery = (FrameLayout) findViewById(R.id.fl_pro_profile_info_gallery);
        locationPhotoView = (ImageView) findViewById(R.id.imgv_pro_profile_location);
        locationPhotoView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens a gallery of every loaded location photo, starting at the first.
                if (locationPhotos == null || locationPhotos.size() == 0) {
                    return;
                }

                String[] IMAGE = new String[locationPhotos.size()];
                for (int i=0;i<locationPhotos.size();i++)
                {
                    IMAGE[i] = locationPhotos.get(i).image;
                }

                GalleryDialog dialog = GalleryDialog.create(0, IMAGE, true);
                dialog.show(getSupportFragmentManager(), "gallery");
            }
        });
        locationPhotoMoreLayout = (RelativeLayout)findViewById(R.id.rl_pro_profile_info_photo_more);
        locationPhotoMore = (FontText)findViewById(R.id.textv_pro_profile_info_photo_more);
        locationPhotoGalleryText = (FontText)findViewById(R.id.textv_pro_profile_info_gallery);

        locationPhotoMoreLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(ProfessionalProfileActivity.this, WelcomeActivity.class);
                i.putExtra("type", 31);
                i.putExtra("proID", proID);
                i.putExtra("title", getString(R.string.professional_profile_location_photos));
                i.putExtra("photoType", "2");
                Timber.d("Posting pass professional event for pro: " + pro);
                EventBus.getDefault().postSticky(new PassProfessionalEvent(pro));
                startActivityForResult(i, TYPE_DOESNT_MATTER);
            }
        });

        reviewPhotoBox = new ImageView[3];
        reviewPhotoBox[0] = (ImageView)findViewById(R.id.imgv_pro_profile_reviews_photo1);
        reviewPhotoBox[1] = (ImageView)findViewById(R.id.imgv_pro_profile_reviews_photo2);
        reviewPhotoBox[2] = (ImageView)findViewById(R.id.imgv_pro_profile_reviews_photo3);

        for(int i=0;i<3;i++) {
            final int c = i;
            // Opens a gallery of every loaded review photo, starting at the index of the tapped
            // box.
            reviewPhotoBox[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utility.isEmpty(reviewPhotos)) {
                        String[] IMAGE = new String[reviewPhotos.size()];
                        for (int i=0;i<reviewPhotos.size();i++)
                        {
                            IMAGE[i] = reviewPhotos.get(i).image;
                        }
                        GalleryDialog dialog = GalleryDialog.create(c, IMAGE, true);
                        dialog.show(getSupportFragmentManager(), "gallery");
                    }
                }
            });
        }

        reviewPhotoGallery = (LinearLayout) findViewById(R.id.ll_pro_profile_reviews_gallery);

        reviewPhotoMoreLayout = (RelativeLayout)findViewById(R.id.rl_pro_profile_reviews_photo_more);
        reviewPhotoMore = (FontText)findViewById(R.id.textv_pro_profile_reviews_photo_more);
        reviewPhotoGalleryText = (FontText)findViewById(R.id.textv_pro_profile_reviews_gallery);

        reviewPhotoMoreLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(ProfessionalProfileActivity.this, WelcomeActivity.class);
                i.putExtra("type", 31);
                i.putExtra("proID", proID);
                i.putExtra("photoType", "3");
                i.putExtra("title", getString(R.string.professional_profile_review_photos));
                Timber.d("Posting pass professional event for pro: " + pro);
                EventBus.getDefault().postSticky(new PassProfessionalEvent(pro));
                startActivityForResult(i, TYPE_DOESNT_MATTER);
            }
        });
    }

    /**
     * Requests the first page of each photo type at once, on the same access token: "1" and "2"
     * pass proID in one position and "3" passes it in the next. Responses arrive in any order and
     * each hides the shared spinner, so it disappears when the first one returns. Nothing is
     * requested while proID is empty.
     */
    public void loadPhotos()
    {
        if(!Utility.isEmpty(proID)) {

            final Thumbor thumbor = AppSettings.getThumbor();

            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {

                    photoProgress.setVisibility(View.VISIBLE);

                    // Cleared before the request so a reload after returning from a gallery does
                    // not duplicate photos; the overlay stays hidden until the response decides.
                    servicePhotos.clear();

                    servicePhotoMoreLayout.setVisibility(View.GONE);
                    servicePhotoGalleryText.setVisibility(View.GONE);

                    RestClient.get().searchPhotos(accessToken, "1", proID, null, 1).enqueue(new Callback<ResponseWrapper<List<Photo>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Photo>>> call, Response<ResponseWrapper<List<Photo>>> response) {

                            photoProgress.setVisibility(View.GONE);

                            if (!Utility.isEmpty(response) && response.isSuccessful() && !Utility.isEmpty(response.body())) {

                                List<Photo> results = response.body().getData();
                                totalServicePhotos = response.body().total;

                                if (!Utility.isEmpty(results)) {

                                    for (int i=0;i<results.size();i++) {
                                        servicePhotos.add(results.get(i));
                                    }

                                    // Boxes with a photo get a 300 by 300 Thumbor URL and the
                                    // others a grey square. An exception while building or loading
                                    // is logged and leaves that box as it was.
                                    for (int i = 0; i < 3; i++) {
                                        if (servicePhotos.size() > i) {
                                            try {
                                                String thumborUrl = thumbor.buildImage(servicePhotos.get(i).image).resize(300, 300).toUrl();
                                                requestManager.load(thumborUrl).placeholder(R.drawable.square_grey).crossFade().into(servicePhotoBox[i]).getRequest();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                requestManager.load(R.drawable.square_grey).crossFade().into(servicePhotoBox[i]).getRequest();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // The overlay shows the server total, not the loaded count:
                                    // with 5 photos loaded and a total of 12 it reads "12". It
                                    // appears only when more than three photos are loaded.
                                    if (servicePhotos.size() > 3) {
                                        servicePhotoMoreLayout.setVisibility(View.VISIBLE);
                                        servicePhotoGalleryText.setVisibility(View.VISIBLE);
                                        String s = "" + totalServicePhotos;
                                        servicePhotoMore.setText(s);
                                        servicePhotoGalleryText.setText(getString(R.string.work_gallery));
                                    } else {
                                        servicePhotoMoreLayout.setVisibility(View.GONE);
                                        servicePhotoGalleryText.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Photo>>> call, Throwable t) {
                            photoProgress.setVisibility(View.GONE);

                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }
                        }
                    });

                    locationPhotos.clear();

                    RestClient.get().searchPhotos(accessToken, "2", proID, null, 1).enqueue(new Callback<ResponseWrapper<List<Photo>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Photo>>> call, Response<ResponseWrapper<List<Photo>>> response) {
                            photoProgress.setVisibility(View.GONE);

                            if (!Utility.isEmpty(response) && response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                List<Photo> results = response.body().getData();
                                totalLocationPhotos = response.body().total;

                                if (!Utility.isEmpty(results)) {
                                    // The response list replaces the field, so later taps use it;
                                    // the overlay appears once there is more than one location
                                    // photo, and the first photo fills the single location box.
                                    locationPhotos = results;

                                    if (locationPhotos.size() > 1) {
                                        locationPhotoMoreLayout.setVisibility(View.VISIBLE);
                                        locationPhotoGalleryText.setVisibility(View.VISIBLE);
                                        String s = "" + totalLocationPhotos;
                                        locationPhotoMore.setText(s);
                                        locationPhotoGalleryText.setText(getString(R.string.location_gallery_text));
                                    } else {
                                        locationPhotoMoreLayout.setVisibility(View.GONE);
                                        locationPhotoGalleryText.setVisibility(View.GONE);
                                    }

                                    if (!Utility.isEmpty(locationPhotos)) {
                                        Timber.d("Location Photo is not empty: " + locationPhotos.size() + "\nURL: " + locationPhotos.get(0).image);
                                        String thumborUrl = thumbor.buildImage(locationPhotos.get(0).image).resize(300, 300).toUrl();
                                        requestManager.load(thumborUrl).placeholder(R.drawable.square_grey).crossFade().into(locationPhotoView);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Photo>>> call, Throwable t) {
                            photoProgress.setVisibility(View.GONE);

                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }
                        }
                    });

                    Timber.d("Loading review photos...");
                    reviewPhotos.clear();

                    reviewPhotoMoreLayout.setVisibility(View.GONE);
                    reviewPhotoGalleryText.setVisibility(View.GONE);

                    RestClient.get().searchPhotos(accessToken, "3", null, proID, 1).enqueue(new Callback<ResponseWrapper<List<Photo>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Photo>>> call, Response<ResponseWrapper<List<Photo>>> response) {
                            photoProgress.setVisibility(View.GONE);

                            if (!Utility.isEmpty(response) && response.isSuccessful() && !Utility.isEmpty(response.body())) {

                                List<Photo> results = response.body().getData();
                                totalReviewPhotos = response.body().total;

                                if (!Utility.isEmpty(results)) {

                                    for (int i = 0; i < results.size(); i++) {
                                        reviewPhotos.add(results.get(i));
                                    }

                                    // Same three-box fill as the service strip, but without a try
                                    // block around the Thumbor URL build.
                                    for (int i = 0; i < 3; i++) {
                                        if (reviewPhotos.size() > i) {
                                            String thumborUrl = thumbor.buildImage(reviewPhotos.get(i).image).resize(300, 300).toUrl();
                                            requestManager.load(thumborUrl).placeholder(R.drawable.square_grey).crossFade().into(reviewPhotoBox[i]).getRequest();
                                        } else {
                                            requestManager.load(R.drawable.square_grey).crossFade().into(reviewPhotoBox[i]).getRequest();
                                        }
                                    }

                                    if (reviewPhotos.size() > 3) {
                                        reviewPhotoMoreLayout.setVisibility(View.VISIBLE);
                                        reviewPhotoGalleryText.setVisibility(View.VISIBLE);
                                        String s = "" + totalReviewPhotos;
                                        reviewPhotoMore.setText(s);
                                        reviewPhotoGalleryText.setText(getString(R.string.work_gallery));
                                    } else {
                                        reviewPhotoMoreLayout.setVisibility(View.GONE);
                                        reviewPhotoGalleryText.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Photo>>> call, Throwable t) {
                            photoProgress.setVisibility(View.GONE);

                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void failure(String msg) {

                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(ProfessionalProfileActivity.this, null, throwable, true);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Read by the profile response handlers so a late response does not update a destroyed
        // screen.
        isActivityDestroyed = true;
    }

    /**
     * Picks the photo strip for a tab: location photos on tab 1 and review photos on tab 2 when
     * those lists are non-empty, otherwise the service strip if it has photos. With tab 2 and no
     * review photos but some service photos, the service strip is shown; if every list involved is
     * empty, no visibility changes.
     */
    @Deprecated
    private void togglePhotoUI(int tab) {
        if(tab == 1 && !Utility.isEmpty(locationPhotos)) {
            servicePhotoGallery.setVisibility(View.GONE);
            reviewPhotoGallery.setVisibility(View.GONE);
            locationGallery.setVisibility(View.VISIBLE);
        } else if(tab == 2 && !Utility.isEmpty(reviewPhotos)) {
            servicePhotoGallery.setVisibility(View.GONE);
            reviewPhotoGallery.setVisibility(View.VISIBLE);
            locationGallery.setVisibility(View.GONE);
        } else if(!Utility.isEmpty(servicePhotos)) {
            servicePhotoGallery.setVisibility(View.VISIBLE);
            locationGallery.setVisibility(View.GONE);
            reviewPhotoGallery.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause()
    {
        // On the username route HomeActivity is started on every pause, including when this screen
        // opens chat, booking or a gallery.
        if (fromUniversalLink) {

            final Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }

        super.onPause();

    }

    public static void prepareGotoNext(Activity activity, double lat, double lng, List<MasterCategory> list, BookServiceEvent bookServiceEvent)
    {
        prepareGotoNext(activity,lat,lng,list,bookServiceEvent,false);
    }

    /**
     * Totals only selected Service items; other MasterCategory entries are skipped. For services A
     * (duration 30, buffer 10, price 20, lead 2) and B (duration 45, buffer 0, price 35, lead 24),
     * totalServiceDuration is 75, totalDuration 85, totalServicePrice 55, the names "A, B" and
     * maxBookingLeadTime 24.
     */
    public static void prepareGotoNext(Activity activity, double lat, double lng, List<MasterCategory> list, BookServiceEvent bookServiceEvent, boolean isReschedule)
    {
        int maxBookingLeadTime = 0;
        int totalDuration = 0;
        int totalServiceDuration = 0;
        String concatenatedServiceName = "";
        double totalServicePrice = 0;

        ArrayList<Service> chosen = new ArrayList<>();

        for (MasterCategory s: list)
        {
            if (s instanceof Service)
            {
                if (((Service)s).isSelected) {

                    chosen.add((Service)s);
                    totalServiceDuration += ((Service)s).duration;
                    totalDuration += ((Service)s).duration + ((Service)s).bufferTimePost;
                    if (concatenatedServiceName.length() !=0) {
                        concatenatedServiceName += ", ";
                    }
                    concatenatedServiceName += ((Service)s).title;
                    totalServicePrice += ((Service)s).price;
                    if(((Service)s).getLeadTimeBooking() > maxBookingLeadTime)
                    {
                        maxBookingLeadTime = ((Service)s).getLeadTimeBooking();
                    }
                }
            }
        }

        bookServiceEvent.concatenatedServiceNames = concatenatedServiceName;
        bookServiceEvent.totalServicePrice = totalServicePrice;
        bookServiceEvent.maxBookingLeadTime = maxBookingLeadTime;
        bookServiceEvent.totalServiceDuration = totalServiceDuration;
        bookServiceEvent.totalDuration = totalDuration;
        bookServiceEvent.serviceLat = lat;
        bookServiceEvent.serviceLng = lng;
        bookServiceEvent.isBooking = true;

        Intent i = new Intent(activity, BookActivity.class);

        // For a reschedule the event is filled in but neither posted nor given the chosen list,
        // and the "json" marker is omitted; the caller decides what to do with it.
        if(!isReschedule)
        {
            bookServiceEvent.selectedList = chosen;

            EventBus.getDefault().postSticky(bookServiceEvent);
            i.putExtra("json", "isBooking");
        }


        i.putExtra("type", 11007);
        // The same value is used as the "type" extra and as the request code.
        activity.startActivityForResult(i, 11007);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Forwards the result to the generated dispatcher, which calls prepareDistance when the
        // location permissions were granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ProfessionalProfileActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Builds the three tab fragments: reviews at 1 is preceded by a repost of the sticky
     * professional, info at 1 and reviews at 2 get the intent extras, and every other position
     * gets the services fragment for proID.
     */
    class ProProfilePagerAdapter extends FragmentStatePagerAdapter
    {
        public ProProfilePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment;

            if (position == 1)
            {
                //Resume profile
                fragment = FragmentProfessionalProfileInfo.create(extras);
            }
            else if (position == 2)
            {
                //Reviews
                EventBus.getDefault().postSticky(new PassProfessionalEvent(pro));
                // extras can be null when the activity was started without extras; the fragment
                // factory receives it as is.
                fragment = FragmentProfessionalProfileReviews.create(extras);
            }
            else
            {
                //Services
                fragment = FragmentProfessionalProfileServices.create(proID);
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager treat every existing fragment as changed, so a
            // data-set change recreates all pages.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount()
        {
            // Must stay equal to the three tabs added in onCreate, since swipes and tab selection
            // map positions one to one.
            return 3;
        }
    }
}
