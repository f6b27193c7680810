/*
 * Hosts the professional home screen, where a bottom tab bar swaps fragments into the container
 * and the menu tab opens a React-hosted navigation drawer for a result. onCreate first checks an
 * announcement-acceptance flag and the task-root rule, then loads the user, picks a starting tab
 * from deep-link actions, and starts profile, plan and notification loading. Between onStart and
 * onStop, sticky EventBus events drive tab switches and unread counts, and each sticky handler
 * removes its event once handled. A receiver registered in onResume and dropped in onPause can
 * reset the count, and the counts feed the menu-tab badge and local broadcasts read by the
 * JavaScript side.
 */
package com.priviro.services.home.artist;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.modules.core.PermissionListener;
import com.imagepicker.permissions.OnImagePickerPermissionsCallback;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabSelectListener;
import com.priviro.services.AppSettings;
import com.priviro.services.ProfileLoadResponse;
import com.priviro.services.R;
import com.priviro.services.TransparentReactActivity;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.background.MessageListener;
import com.priviro.services.background.MessageSyncIntent;
import com.priviro.services.db.MessageDataSource;
import com.priviro.services.event.AccountSwitchedEvent;
import com.priviro.services.event.ChatReadEvent;
import com.priviro.services.event.DiscoveryTabEvent;
import com.priviro.services.event.DisplayProfessionalChecklistEvent;
import com.priviro.services.event.GoToProfessionalChecklistEvent;
import com.priviro.services.event.NotificationCntCheckEvent;
import com.priviro.services.event.NotificationUnreadCntEvent;
import com.priviro.services.event.ProDetailsUpdatedEvent;
import com.priviro.services.event.RefreshDrawerListEvent;
import com.priviro.services.event.RefreshSettingsPageItemsEvent;
import com.priviro.services.event.ShowCreateDealViewEvent;
import com.priviro.services.event.SwitchToBusinessTabEvent;
import com.priviro.services.event.UserLoginEvent;
import com.priviro.services.home.artist.home.bookings.FragmentProfessionalAppointments;
import com.priviro.services.home.artist.home.business.FragmentPriviroBusiness;
import com.priviro.services.home.artist.home.clients.listing.FragmentProfessionalClients;
import com.priviro.services.home.artist.home.offer.FragmentProfessionalDeals;
import com.priviro.services.home.artist.home.report.FragmentProfessionalReports;
import com.priviro.services.home.artist.home.schedule.FragmentProfessionalMySchedule;
import com.priviro.services.home.artist.home.subscription.block.FragmentSubscriptionBlock;
import com.priviro.services.home.bottombar.HomeBottomBar;
import com.priviro.services.home.notification.NotificationsAdapter;
import com.priviro.services.model.Account;
import com.priviro.services.model.AnnouncementData;
import com.priviro.services.model.ErrorObject;
import com.priviro.services.model.Notification;
import com.priviro.services.model.Oauth;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ProfessionalPlan;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.ActiveActivitiesTracker;
import com.priviro.services.util.FileUtils;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.SharedPreferencesManger;
import com.priviro.services.util.Utility;
import com.priviro.services.view.PagerSlidingTabStrip;
import com.priviro.services.view.PriviroAnnouncementDialog;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Serves as its own back-stack listener, bottom-bar tab listener and image-picker permission host,
 * so permission results requested through the React image picker come back through
 * onRequestPermissionsResult below.
 */
public class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, OnTabSelectListener, OnImagePickerPermissionsCallback {

    public NotificationsAdapter notificationsAdapter;
    /**
     * Created empty in onCreate when still null; onBackStackChanged removes its last entry
     * whenever the back-stack count drops below its size minus one.
     */
    public ArrayList<Integer> position;
    public RelativeLayout userInfo;
    @BindView(R.id.root_coordinator_layout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.bottomBar)
    HomeBottomBar bottomBar;
    /**
     * Tapping this status text opens the system Wi-Fi settings screen, wired up in onCreate.
     */
    @BindView(R.id.app_status)
    public TextView app_status;
    public static final String TAG = "MAIN";
    /**
     * Intent actions compared in onCreate, only when the is_deep_link_flag extra is true, to
     * choose the starting tab and the completed filter for appointments.
     */
    public static final String ACTION_DEEP_LINK_PRO_INBOX = "proinbox";
    public static final String ACTION_DEEP_LINK_PRO_CALENDAR = "procalendar";
    public static final String ACTION_DEEP_LINK_PRO_CLIENTS = "proclients";
    public static final String ACTION_DEEP_LINK_APPT_PENDING = "appointmentpending";
    public static final String ACTION_DEEP_LINK_APPT_COMPLETED = "appointmentcompleted";
    /**
     * Passed to FragmentProfessionalAppointments.create whenever the bookings tab or the pager
     * builds that fragment, so a completed-appointments deep link carries over to later tab
     * switches.
     */
    private boolean isCompleted;
    private boolean isOpened;
    public int lastSelect;

    public static int WELCOME_PROCESS = 1023;
    public static int VERIFIED_PROCESS = 1024;
    /**
     * Set true when a pro user id exists, overridden by the saved-state value on recreation,
     * cleared when profile loading fails or leaves no pro id, and written out in
     * onSaveInstanceState.
     */
    boolean isProfessional;
    private MessageListener messageListener;
    /**
     * notificationCount drives the menu-tab badge; messagesCount is only logged and sent to the
     * JavaScript side as a string.
     */
    public int notificationCount;
    public int messagesCount;
    private ArrayList<Notification> list;
    /**
     * Page size passed to getNotifications; page is reset to 0 on every loadNotifications call, so
     * only the first page is ever requested.
     */
    private int result = 10;
    private int page;
    /**
     * Defaults to 0, which equals TAB_APPTS, so without a deep link the appointments fragment
     * placed in onCreate stays shown.
     */
    private int tab;
    ProgressBar progress;
    /**
     * Internal codes set from deep-link actions in onCreate; they are mapped to bottom-bar tab ids
     * there, not used as bar positions.
     */
    private static final int TAB_APPTS = 0;
    private static final int TAB_CALENDAR = 1;
    private static final int TAB_CLIENTS = 2;
    private static final int TAB_REPORTS = 3;

    /**
     * Built in code by setupProgressView rather than inflated; the progress bar it holds is the
     * one loadNotifications hides.
     */
    LinearLayout progressView;

    /**
     * Set by setPermissionListener and handed every permission result in
     * onRequestPermissionsResult before the superclass sees it.
     */
    private PermissionListener listener;

    /**
     * Only consumes the sticky event, so subscribers that register later do not receive it again.
     */
    @Subscribe(sticky = true)
    public void onProDetailsUpdatedEvent(ProDetailsUpdatedEvent proDetailsUpdatedEvent) {
        if (!Utility.isEmpty(proDetailsUpdatedEvent)) {
            EventBus.getDefault().removeStickyEvent(proDetailsUpdatedEvent);
        }
    }

    @Subscribe(sticky = true)
    public void showCreateDealsEvent(ShowCreateDealViewEvent showCreateDealViewEvent) {
        if (!Utility.isEmpty(showCreateDealViewEvent)) {
            EventBus.getDefault().removeStickyEvent(showCreateDealViewEvent);
        }
    }

    /**
     * Converts the drawer refresh into a sticky RefreshSettingsPageItemsEvent, so the settings
     * page gets it even if it registers after this post.
     */
    @Subscribe(sticky = true)
    public void refreshDrawerListEvent(RefreshDrawerListEvent refreshDrawerListEvent) {
        if (!Utility.isEmpty(refreshDrawerListEvent)) {
            EventBus.getDefault().postSticky(new RefreshSettingsPageItemsEvent());
            EventBus.getDefault().removeStickyEvent(refreshDrawerListEvent);
        }
    }

    /**
     * The sticky event is removed before the tab change, so selecting the tab cannot see the same
     * event again; the bottom bar reports the selected tab to onTabSelected, which replaces the
     * container fragment.
     */
    @Subscribe(sticky = true)
    public void goToBusinessTabEvent(SwitchToBusinessTabEvent switchToBusinessTabEvent) {
        if (!Utility.isEmpty(switchToBusinessTabEvent)) {
            EventBus.getDefault().removeStickyEvent(switchToBusinessTabEvent);
            bottomBar.selectTabAtPosition(2);
        }
    }

    /**
     * Posts DisplayProfessionalChecklistEvent as sticky before switching to bar position 2, so the
     * fragment created by that switch can pick it up when it registers with the bus.
     */
    @Subscribe(sticky = true)
    public void goToProfessionalCheckListEvent(GoToProfessionalChecklistEvent goToProfessionalChecklist) {
        if (!Utility.isEmpty(goToProfessionalChecklist)) {
            EventBus.getDefault().removeStickyEvent(goToProfessionalChecklist);
            EventBus.getDefault().postSticky(new DisplayProfessionalChecklistEvent());
            bottomBar.selectTabAtPosition(2);
        }
    }

    /**
     * Not sticky, so it arrives only while the activity is registered between onStart and onStop;
     * it re-runs the check that may show the current-account snackbar.
     */
    @Subscribe
    public void onAccountSwitched(AccountSwitchedEvent accountSwitchedEvent) {
        checkCurrentLoggedInInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays false unless the launching intent carries the bypassRootCheck extra set to true.
        boolean bypassRootCheck = false;
        // The dialog reappears on every create until the artist_agree_to_change preference holds
        // "1". It cannot be dismissed; the positive button stores "1", and the negative button
        // ends the process.
        if (AppSettings.SPFKey.getValue("artist_agree_to_change", "0").equals("0")) {
            PriviroAnnouncementDialog.create(this)
                    .setTitle("IMPORTANT ANNOUNCEMENT")
                    .setListLabel("For Beauty & Wellness Service Providers (Merchants)")
                    .setListItem1("Do remember to collect payment from your  customers directly upon completion of your beauty/wellnes service.")
                    .setListItem2("Your will not be charged for any transactional fees beginning 1 January 2019")
                    .setPositiveButton(null, new PriviroAnnouncementDialog.OnClick() {
                        @Override
                        public void onClick(PriviroAnnouncementDialog dialog, View view) {
                            AppSettings.SPFKey.putValue("artist_agree_to_change", "1");
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(null, new PriviroAnnouncementDialog.OnClick() {
                        @Override
                        public void onClick(PriviroAnnouncementDialog dialog, View view) {
                            System.exit(0);
                        }
                    })
                    .setDismissable(false)
                    .show();
        }

        // Unless bypassRootCheck is set, finish when this is not the task root on SDK levels above 19
        final Intent checkIntent = getIntent();
        if (checkIntent != null) {
            Bundle b = checkIntent.getExtras();
            if (b != null) {
                // An extras bundle without the key, or with the key set to false, leaves the
                // bypass off.
                if (b.containsKey("bypassRootCheck") && b.getBoolean("bypassRootCheck")) {
                    bypassRootCheck = true;
                } else {
                    bypassRootCheck = false;
                }
            }
        }

        // The layout, view binding and all loading below run only in this branch; the else branch
        // finishes before any bound view exists.
        if (bypassRootCheck || Build.VERSION.SDK_INT <= 19 || isTaskRoot()) {
            setContentView(R.layout.activity_main);
            ButterKnife.bind(this);
            AppSettings.loadUser(getBaseContext());

            String proId = AppSettings.getCurrentProUserId();
            if (!Utility.isEmpty(proId)) {
                isProfessional = true;
            }

            // On recreation the saved flag replaces the value derived from the pro id, so a saved
            // false stays false even when a pro id is present.
            if (savedInstanceState != null) {
                isProfessional = savedInstanceState.getBoolean("isProfessional", false);
            }

            // For example, the action appointmentcompleted sets tab to TAB_APPTS and isCompleted
            // to true. The fragment placed below is still created with create(false), so the
            // completed filter only applies once the bookings tab rebuilds its fragment.
            if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
                if (ACTION_DEEP_LINK_APPT_PENDING.equals(getIntent().getAction())) {
                    tab = TAB_APPTS;
                    isCompleted = false;
                } else if (ACTION_DEEP_LINK_APPT_COMPLETED.equals(getIntent().getAction())) {
                    tab = TAB_APPTS;
                    isCompleted = true;
                } else if (ACTION_DEEP_LINK_PRO_CLIENTS.equals(getIntent().getAction())) {
                    tab = TAB_CLIENTS;
                } else if (ACTION_DEEP_LINK_PRO_CALENDAR.equals(getIntent().getAction())) {
                    tab = TAB_CALENDAR;
                }
            }


            // Registers for back-stack changes so each change reports the visible fragment to
            // analytics and trims the position list.
            getSupportFragmentManager().addOnBackStackChangedListener(this);

            if (position == null) {
                position = new ArrayList<>();
            }

            app_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });

            setupSwipeToRefresh();

            // Must run before checkProfile, because checkProfile calls loadNotifications, which
            // sets the visibility of the progress bar created here right away.
            setupProgressView();

            // Passing false makes checkProfile load the account first and load the pro profile
            // only after that succeeds.
            checkProfile(false);

            // The starting fragment is committed without a back-stack entry, so pressing back from
            // it leaves the activity.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, FragmentProfessionalAppointments.create(false)).commit();

            Utility.getInstance().googleAnalytics(FragmentProfessionalAppointments.class);

            //if helpdesk contact is not synced with local contacts, add it
            if (!AppSettings.contactExists(this, AppSettings.HELPDESK_NUMBER)) {
                AppSettings.addHelpDesk(getBaseContext());
            }

            checkProfessional();
            // The listener is attached before the deep-link tab selection below, so that selection
            // reaches handleTabs; appointments needs no selection because its fragment is already
            // in the container.
            initializeBottomBar();
            if (tab == TAB_CLIENTS) {
                bottomBar.selectTabWithId(R.id.vt_tab_clients);
            } else if (tab == TAB_CALENDAR) {
                bottomBar.selectTabWithId(R.id.vt_tab_schedule);
            }
            checkCurrentLoggedInInfo();
        } else {
            Timber.d("Is not task root");
            finish();
        }
    }

    /**
     * Runs only when a primary session has secondary professionals. It compares the stored
     * logged_in_as value with the current user email, and a mismatch shows the snackbar, which
     * stores the new email, so each switched-to account is announced once.
     */
    private void checkCurrentLoggedInInfo() {
        Oauth primarySession = AppSettings.getPrimarySession();
        if (!Utility.isEmpty(primarySession) && !Utility.isEmpty(primarySession.secondaryProList)) {
            String value = AppSettings.SPFPrimaryUser.getValue("logged_in_as", "");
            if (!value.equals(AppSettings.SPFUser.getValue("email", ""))) {
                showCurrentAccountLoggedInInfo();
            }
        }
    }

    private void showCurrentAccountLoggedInInfo() {
        AppSettings.SPFPrimaryUser.putValue("logged_in_as", AppSettings.SPFUser.getValue("email", ""));
        // The current email is formatted into an HTML string resource and parsed by Html.fromHtml,
        // so markup in that resource shows styled in the snackbar.
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, Html.fromHtml(String.format(getString(R.string.current_logged_in_user_email), AppSettings.SPFUser.getValue("email", ""))), Snackbar.LENGTH_SHORT);
        snackbar.setAction("Close", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    private void initializeBottomBar() {
        bottomBar.setOnTabSelectListener(this);
        // Gives the bottom bar a direct reference back to this activity.
        bottomBar.activity = this;
    }

    /**
     * Builds a full-width, wrap-content row with a centred progress bar that starts hidden.
     */
    private void setupProgressView() {
        progressView = new LinearLayout(this);
        progressView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressView.setGravity(Gravity.CENTER);
        progress = new ProgressBar(this);
        progress.setVisibility(View.GONE);
        progressView.addView(progress);
    }

    private void setupSwipeToRefresh() {
    }

    /**
     * Logs isProfessional; callers run it after every place that may change that flag.
     */
    public void checkProfessional() {
        Timber.d("is professional? " + isProfessional);
        if (!Utility.isEmpty(AppSettings.getCurrentUserId())) {
            AppSettings.getCurrentProUserId();
            AppSettings.SPFUser.getValue("professional_registered", false);
            AppSettings.SPFUser.getValue("professional_enabled_at", "");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here means sticky events posted while the activity was stopped are delivered
        // on the next start; onStop unregisters to match.
        EventBus.getDefault().register(this);
        ActiveActivitiesTracker.activityStarted(getApplicationContext(), "Main Activity");

        //Loads announcement if active on page load
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shouldDisplayAnnouncementDialog();
            }
        });
    }

    /**
     * Fetches only when no announcement id has been stored yet and a pro user id exists. Once an
     * announcement arrives its id is stored, so later starts skip the request. A response without
     * data stores nothing, so the request is repeated on the next start.
     */
    private void shouldDisplayAnnouncementDialog() {
        final SharedPreferencesManger preferencesManger = new SharedPreferencesManger(this, "latest_announcement_id", 0);
        String latestAnnouncementId = preferencesManger.getValue("latestAnnouncementId", "");
        if (Utility.isEmpty(latestAnnouncementId) && !Utility.isEmpty(AppSettings.getCurrentProUserId())) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    RestClient.get().getLatestAnnouncement(accessToken).enqueue(new Callback<ResponseWrapper<AnnouncementData>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<AnnouncementData>> call, Response<ResponseWrapper<AnnouncementData>> response) {
                            if (!Utility.isEmpty(response) && response.isSuccessful()) {
                                if (!Utility.isEmpty(response.body())) {
                                    AnnouncementData announcementData = response.body().getData();
                                    if (!Utility.isEmpty(announcementData)) {

                                        // The id is saved with apply() before the screen opens, so
                                        // the announcement is not fetched again even if the user
                                        // leaves the modal at once.
                                        preferencesManger.putValue("latestAnnouncementId", announcementData.id);
                                        preferencesManger.apply();

                                        // Opens the React screen named AnnouncementModal; the
                                        // launchAsDialog prop asks it to show as a dialog over
                                        // this activity.
                                        Intent intent = new Intent(MainActivity.this, PriviroReactActivity.class);
                                        Bundle props = new Bundle();
                                        props.putString("image", announcementData.image);
                                        props.putString("title", announcementData.title);
                                        props.putString("description", announcementData.description);
                                        props.putString("webUrl", announcementData.webUrl);
                                        props.putString("deeplinkUrl", announcementData.deeplinkUrl);
                                        props.putBoolean("launchAsDialog", true);
                                        intent.putExtra("bundle", props);
                                        intent.putExtra("name", "AnnouncementModal");
                                        startActivity(intent);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<AnnouncementData>> call, Throwable t) {
                            // A network failure only shows an error and stores no id, so the fetch
                            // is tried again on the next start.
                            Utility.displayErrors(MainActivity.this, null, t, true);
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    Throwable t = new Throwable(msg);
                    Utility.displayErrors(MainActivity.this, null, t, true);
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        ActiveActivitiesTracker.activityStopped(getApplicationContext());
    }

    @Subscribe(sticky = true)
    public void onUserLogin(UserLoginEvent event) {
        // checkProfile(true) loads the pro profile and plans directly and skips the account reload
        // done in onCreate.
        if (!Utility.isEmpty(event)) {

            checkProfile(true);

            AppSettings.hasAccess(this, new HasAccessCallback() {
                @Override
                public void done(boolean hasAccess) {
                    // The chat visitor info is set from the stored name, email and mobile number
                    // whether or not hasAccess is true.
                    Timber.d("in subscribe user has logged in!");
                    // get zendesk chat info
                    String name = AppSettings.SPFUser.getValue("first_name", "");
                    String email = AppSettings.SPFUser.getValue("email", "");
                    String phone = AppSettings.SPFKey.getValue("mobile_no", "");

                    VisitorInfo visitorData = new VisitorInfo.Builder().name(name).email(email).phoneNumber(phone).build();
                    ZopimChat.setVisitorInfo(visitorData);
                }
            });
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true)
    public void onChatReadEvent(ChatReadEvent event) {
        if (!Utility.isEmpty(event)) {
            // For example, with messagesCount 3 and an event reporting 5 read messages, the result
            // -2 is clamped to 0 so the count never goes negative.
            int tempMessagesCount = messagesCount - event.getUnreadCount();
            if (tempMessagesCount < 0) {
                tempMessagesCount = 0;
            }
            messagesCount = tempMessagesCount;
            updateNotifications();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true)
    public void onNotificationUnreadCntEvent(NotificationUnreadCntEvent event) {
        if (!Utility.isEmpty(event)) {
            Timber.d("onNotificationUnreadCntEvent working in MainActivity");
            // The ignore flags let a sender update only one of the two counts; a flagged count
            // keeps its current value.
            if (!event.ignoreMessage) {
                messagesCount = event.unreadMessageCnt;
            }
            if (!event.ignoreNotification) {
                notificationCount = event.unreadNotificationCnt;
            }
            // Default EventBus delivery runs on the posting thread, and a sticky event is
            // delivered on the registering thread, so the badge update is moved to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateNotifications();
                }
            });
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true)
    public void onNotificationCntCheckEvent(NotificationCntCheckEvent event) {
        if (!Utility.isEmpty(event)) {
            Timber.d("onNotificationCntCheckEvent working in MainActivity");
            // Refreshes both counts from the server instead of taking values from the event.
            loadNotifications();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);

        // The null check keeps the receiver registered once per resume; onPause unregisters it and
        // clears the field, so the next resume creates a new one.
        if (messageListener == null) {
            messageListener = new MessageListener(new MessageListener.OnReceiveMessage() {
                @Override
                public void onReceiveMessage(String action) {
                    // Only BROADCAST_UNCHECK_MESSAGE changes state by zeroing the notification
                    // count; the notification and chat actions in the filter are only logged.
                    if (action.equals(AppSettings.BROADCAST_UNCHECK_MESSAGE)) {
                        notificationCount = 0;
                        updateNotifications();
                    } else {
                        Log.v("GET", "GET: !");
                    }
                }
            });
            IntentFilter filter = new IntentFilter(AppSettings.BROADCAST_NOTIFICATION);
            filter.addAction(AppSettings.BROADCAST_UNCHECK_MESSAGE);
            filter.addAction(AppSettings.BROADCAST_CHAT);
            // Registered on the application context, so onPause must unregister it through the
            // same context, as it does.
            getApplicationContext().registerReceiver(messageListener, filter);
        }
    }

    public void loadNotifications() {
        // Reset before the request, so every call asks for page 0 with result (10) items; only the
        // two counts in the response wrapper are used, not the notifications list.
        page = 0;
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getNotifications(accessToken, AppSettings.getCurrentUserId(), result, page).enqueue(new Callback<ResponseWrapper<List<Notification>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Notification>>> call, Response<ResponseWrapper<List<Notification>>> response) {
                        if (response != null && response.body() != null) {
                            if (response.isSuccessful()) {
                                // Both counts are replaced by the server values, which overrides
                                // any earlier adjustment made by onChatReadEvent.
                                notificationCount = response.body().newNotificationCount;
                                messagesCount = response.body().unreadChatCount;
                                updateNotifications();
                            } else {
                                Timber.d(response.message());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Notification>>> call, Throwable t) {
                        if (t != null) {
                            t.printStackTrace();
                            Crashlytics.logException(t);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(MainActivity.this, null, throwable, true);
            }
        });

        // Runs as soon as the token request has been issued, not when a response arrives.
        progress.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);

        if (messageListener != null) {
            getApplicationContext().unregisterReceiver(messageListener);
            messageListener = null;
        }
    }

    private void goToAppointments(boolean isCompleted) {
        // Only with a user id present. Unlike the tab path, this transaction is added to the back
        // stack under "next", so back returns to the previous fragment.
        if (!AppSettings.getCurrentUserId().isEmpty()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack("next")
                    .replace(R.id.container, FragmentProfessionalAppointments.create(false, isCompleted))
                    .commit();

            Utility.getInstance().googleAnalytics(FragmentProfessionalAppointments.class);
        }
    }

    public void checkProfile(boolean fromLoginEvent) {
        if (AppSettings.getCurrentUserId().length() > 0) {
            MessageDataSource source = new MessageDataSource(getApplicationContext());
            // Opens the local message database and closes it again straight away, before reading
            // the chat sync marker.
            source.open();
            source.close();
            long isSync = FileUtils.loadSync(this);
            Log.v("CHAT", "isSync: " + isSync);
            if (isSync == -1) {
                // Chats have not been synced yet, start the sync service
                Intent i = new Intent(MainActivity.this, MessageSyncIntent.class);
                i.putExtra("syncChats", "syncChats");
                startService(i);
                Log.v("CHAT", "CHAT SYNC INTENT");
            }

            AppSettings.getCurrentProUserId();
            AppSettings.SPFUser.getValue("professional_registered", false);
            AppSettings.SPFUser.getValue("professional_enabled_at", "");

            checkProfessional();

            loadNotifications();

            // From onCreate (false), the account profile loads first; the pro profile loads only
            // on success, and a failure clears isProfessional. From a login event, the pro profile
            // loads at once. In both paths plans load at the same time, without waiting for the
            // profile callbacks.
            if (!fromLoginEvent) {
                AppSettings.loadProfile(MainActivity.this, new ProfileLoadResponse<Account>() {
                    @Override
                    public void done(boolean success, Account responseObject, ErrorObject error) {
                        if (success) {
                            loadProProfile();
                        } else {
                            if (isProfessional) {
                                isProfessional = false;
                            }
                            checkProfessional();
                        }
                    }
                });

                loadProPlans();
            } else {
                loadProProfile();
                loadProPlans();
            }
        } else {
            checkProfessional();
        }
    }

    /**
     * After every load, whether it succeeded or not, isProfessional is cleared when no pro user id
     * remains, and then checkProfessional runs.
     */
    private void loadProProfile() {
        AppSettings.loadProProfile(MainActivity.this, AppSettings.getCurrentProUserId(), new ProfileLoadResponse<Professional>() {
            @Override
            public void done(boolean success, Professional responseObject, ErrorObject error) {
                if (success) {
                    String imageUrl = responseObject.getUserImg();
                    if (!Utility.isEmpty(imageUrl)) {
                    }
                }
                String proId = AppSettings.getCurrentProUserId();
                AppSettings.SPFUser.getValue("professional_registered", false);
                AppSettings.SPFUser.getValue("professional_enabled_at", "");

                if (Utility.isEmpty(proId)) {
                    if (isProfessional)
                        isProfessional = false;
                }

                checkProfessional();
            }
        });
    }

    /**
     * Sends two independent requests: the current pro's plans, and the primary account's plans
     * only when the primary session has a primaryProfessionalId. Each result is saved only when
     * its request succeeds.
     */
    private void loadProPlans() {
        AppSettings.loadProPlans(MainActivity.this, AppSettings.getCurrentProUserId(), new ProfileLoadResponse<ProfessionalPlan>() {
            @Override
            public void done(boolean success, ProfessionalPlan responseObject, ErrorObject error) {
                if (success) {
                    AppSettings.saveProfessionalPlans(MainActivity.this, responseObject);
                }
            }
        });

        if (!Utility.isEmpty(AppSettings.getPrimarySession()) && !Utility.isEmpty(AppSettings.getPrimarySession().primaryProfessionalId)) {
            AppSettings.loadPrimaryProPlans(MainActivity.this, AppSettings.getPrimarySession().primaryProfessionalId, new ProfileLoadResponse<ProfessionalPlan>() {
                @Override
                public void done(boolean success, ProfessionalPlan responseObject, ErrorObject error) {
                    if (success) {
                        AppSettings.savePrimaryProfessionalPlans(MainActivity.this, responseObject);
                    }
                }
            });
        }
    }

    /**
     * For example, notificationCount 4 shows a pink badge reading 4 on the menu tab, while 0 or a
     * negative value removes the badge; messagesCount only appears in the log here.
     */
    public void updateNotifications() {
        BottomBarTab menuTab = bottomBar.getTabWithId(R.id.vt_tab_menu);
        Timber.d("updateNotifications in MainActivity : " + notificationCount + "," + messagesCount);
        if (notificationCount > 0) {
            menuTab.setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.pink500));
            menuTab.setBadgeCount(notificationCount);
        } else {
            menuTab.removeBadge();
        }
    }

    @Override
    public void onBackStackChanged() {
        // For example, with three entries in position and one back-stack entry, 1 < 2 removes the
        // last entry, leaving two; each change removes at most one entry.
        if (getSupportFragmentManager().getBackStackEntryCount() < position.size() - 1) {
            position.remove(position.size() - 1);
        }
        Fragment fragment = Utility.getInstance().getVisibleFragment(getSupportFragmentManager());
        if (fragment != null) {
            Utility.getInstance().googleAnalytics(fragment.getClass());
        }
    }

    /**
     * Pops one back-stack entry, reports the visible fragment, hides the keyboard and returns true
     * so the up event is treated as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        getSupportFragmentManager().popBackStack();
        Fragment fragment = Utility.getInstance().getVisibleFragment(getSupportFragmentManager());
        if (fragment != null) {
            Utility.getInstance().googleAnalytics(fragment.getClass());
        }
        AppSettings.closeKeyboard(this);
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (requestCode == 64 && resultCode == RESULT_OK) {
            AppSettings.hasAccess(this, new HasAccessCallback() {
                @Override
                public void done(boolean hasAccess) {

                }
            });
        }
        // With this request code, RESULT_OK and a true logout extra, the app relaunches its
        // launcher activity with CLEAR_TOP and NEW_TASK plus an onLogout flag, then finishes this
        // activity.
        if (requestCode == 69 && resultCode == RESULT_OK) {
            // Restart the app from its launcher activity after logout
            if (data.getBooleanExtra("logout", false)) {
                Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("onLogout", true);
                startActivity(i);
                finish();
            }
        } else if (requestCode != 62 || resultCode != RESULT_OK) {
            if (requestCode == WELCOME_PROCESS && lastSelect != -1) {
            }
            // Code 11 is the navigation drawer started in handleTabs. When it asks for the
            // multiple-account block, the returned permissions are put into the permission object
            // before the block is shown.
            if (requestCode == 11 && resultCode == RESULT_OK && !Utility.isEmpty(data) && !Utility.isEmpty(data.getExtras())) {
                boolean showManageAccountBlock = data.getExtras().getBoolean("SHOW MULTIPLE ACCOUNT BLOCK", false);
                if (showManageAccountBlock) {
                    ProfessionalPlan.PermissionObject permissionObject = data.getExtras().getParcelable("PERMISSION OBJECT");
                    ProfessionalPlan.ProfessionalPermissions professionalPermissions = data.getExtras().getParcelable("PROFESSIONAL PERMISSION");
                    permissionObject.permission = professionalPermissions;
                    showManageAccountBlock(permissionObject);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Adds the subscription block over block_container instead of replacing the main container,
     * with a back-stack entry so back removes only the block; the price comes from the permissions
     * attached in onActivityResult.
     */
    private void showManageAccountBlock(ProfessionalPlan.PermissionObject permissionObject) {
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.manage_account_alert_title));
        bundle.putString("desc", getString(R.string.manage_account_alert_desc));
        bundle.putString("price", permissionObject.permission.priceDisplay);
        bundle.putString("upgrade_to", AppSettings.SPFUser.getValue("upgradable_to", ""));
        bundle.putBoolean("popBackStack", true);
        bundle.putBoolean("show_priviro_dialog", true);

        Fragment fragment = FragmentSubscriptionBlock.create(bundle, true, permissionObject);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.block_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onTabSelected(@IdRes int tabId) {

        // Any exception from handleTabs is printed, and a sticky DiscoveryTabEvent carrying the
        // tab id is posted in place of the tab switch.
        try {
            handleTabs(tabId);

        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().postSticky(new DiscoveryTabEvent(tabId));
        }
    }

    /**
     * Sends the count as a string in a local "customEvent" broadcast named
     * updateNotificationCount; for example, a count of 4 is sent as "4".
     */
    private void sendNotificationEventToJS() {
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("customEvent");
        intent.putExtra("name", "updateNotificationCount");
        intent.putExtra("data", String.valueOf(notificationCount));
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Same broadcast shape as the notification event, carrying messagesCount under the name
     * updateChatNotificationCount.
     */
    private void sendChatEventToJS() {
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("customEvent");
        intent.putExtra("name", "updateChatNotificationCount");
        intent.putExtra("data", String.valueOf(messagesCount));
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    public void handleTabs(@IdRes int tabId) {
        Fragment fragment = null;

        // The menu tab broadcasts both counts before opening the drawer, so the React drawer
        // starts with current values. It is launched for result 11 with no transition animation,
        // and fragment stays null, so the container keeps its current content.
        if (tabId == R.id.vt_tab_menu) {

            Utility.sendEventTracking(MainActivity.this, "Professional Drawer Tab Clicked");

            sendNotificationEventToJS();
            sendChatEventToJS();

            Intent intent = new Intent(this, TransparentReactActivity.class);
            Bundle props = new Bundle();
            props.putBoolean("isProSide", true);
            intent.putExtra("bundle", props);
            intent.putExtra("name", "NavigationDrawer");
            startActivityForResult(intent, 11);
            overridePendingTransition(0, 0);
        } else if (tabId == R.id.vt_tab_bookings) {
            Utility.sendEventTracking(MainActivity.this, "Bookings Tab Clicked");
            fragment = FragmentProfessionalAppointments.create(false, isCompleted);
        } else if (tabId == R.id.vt_tab_report) {
            Utility.sendEventTracking(MainActivity.this, "Dashboard Tab Clicked");
            fragment = new FragmentProfessionalReports();
        } else if (tabId == R.id.vt_tab_schedule) {
            Utility.sendEventTracking(MainActivity.this, "Calendar Tab Clicked");
            fragment = new FragmentProfessionalMySchedule();
        } else if (tabId == R.id.vt_tab_clients) {
            Utility.sendEventTracking(MainActivity.this, "Contacts Tab Clicked");
            fragment = FragmentProfessionalClients.create(new Bundle());
        } else if (tabId == R.id.vt_tab_offers) {
            Utility.sendEventTracking(MainActivity.this, "Business Tab Clicked");
            fragment = new FragmentPriviroBusiness();
        }

        // Every other known tab gets a new fragment instance on each selection, which replaces the
        // container without a back-stack entry; an unknown id changes nothing. A fragment that has
        // not been added yet has a null tag, so it is added without a tag.
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment, fragment.getTag());
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the location fields held statically in AppSettings, so a later screen does not
        // reuse this session's position.
        AppSettings.currLocation = null;
        AppSettings.currLat = 0;
        AppSettings.currLng = 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate, where it overrides the value derived from the pro id.
        outState.putBoolean("isProfessional", isProfessional);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setPermissionListener(PermissionListener l) {
        listener = l;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // The registered listener gets the result first, then the superclass forwards it as usual.
        if (listener != null) {
            listener.onRequestPermissionsResult(
                    requestCode,
                    permissions,
                    grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Five-page adapter that supplies both a fragment and an icon for each pager position.
     */
    public class StripViewPager extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        /**
         * Indexed by page position, so the order must match getItem and the length must stay equal
         * to getCount (5).
         */
        final int[] iconsPro = {R.drawable.ic_book_small, R.drawable.ic_new_reports_small, R.drawable.ic_calendar_small,
                R.drawable.ic_new_people_small, R.drawable.ic_pro_deals
        };

        public StripViewPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Maps position 0 to appointments, 1 to reports, 2 to schedule, 3 to clients and 4 to
            // deals; any other position also falls through to appointments.
            return pos == 2 ? new FragmentProfessionalMySchedule() :
                    pos == 3 ? FragmentProfessionalClients.create(new Bundle()) :
                            pos == 1 ? new FragmentProfessionalReports() :
                                    pos == 4 ? new FragmentProfessionalDeals() :
                                            FragmentProfessionalAppointments.create(false, isCompleted);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is just the position as text, for example "2" for the schedule page; tabs
            // use getPageIconResId instead.
            return "" + position;
        }

        @Override
        public int getPageIconResId(int position) {
            return iconsPro[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages instead
            // of keeping existing fragments.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // An IllegalStateException raised while the superclass removes a page is printed and
            // swallowed, so page teardown does not crash the activity.
            try {
                super.destroyItem(container, position, object);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }


    }
}
