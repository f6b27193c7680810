package com.priviro.services.home.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.TransparentReactActivity;
import com.priviro.services.event.GoToDealWallets;
import com.priviro.services.event.GoToHomeFragmentEvent;
import com.priviro.services.event.GoToWalletsDealView;
import com.priviro.services.event.HappinessBannerClickedEvent;
import com.priviro.services.event.MoreUpcomingBookingsEvent;
import com.priviro.services.event.NotificationCntCheckEvent;
import com.priviro.services.event.NotificationUnreadCntEvent;
import com.priviro.services.event.UpdateNotificationCountEvent;
import com.priviro.services.event.UpdateNotificationMyAccountEvent;
import com.priviro.services.home.bottombar.HomeBottomBar;
import com.priviro.services.home.chat.FragmentChats;
import com.priviro.services.home.customer.account.FragmentAccount;
import com.priviro.services.home.customer.home.DiscoveryHomeFragmentV3;
import com.priviro.services.home.settings.FragmentSettings;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Notification;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.main.BaseActivity;
import com.priviro.services.util.FileUtils;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.roughike.bottombar.OnTabSelectListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

/** The customer's home: a tab of the bottom bar shows its screen above it. */
public class HomeActivity extends BaseActivity implements OnTabSelectListener {

    @BindView(R.id.abl_home)
    AppBarLayout appBarLayout;
    @BindView(R.id.tb_home)
    Toolbar toolbar;
    @BindView(R.id.bottomBar)
    HomeBottomBar bottomBar;
    @BindView(R.id.imgv_happiness_scrim)
    ImageView scrim;
    @BindView(R.id.booking_error_display)
    View bookingErrorDisplay;
    @BindView(R.id.booking_error_display_title)
    TextView bookingErrorDisplayTitle;

    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        AppSettings.loadUser(getBaseContext());

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_home);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.tab_menu, R.string.tab_menu);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // On recreation the fragment manager restores the settings fragment itself; replacing it
        // again would swap in a fresh one and lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_drawer, FragmentSettings.create(new Bundle())).commit();
        }

        bottomBar.activity = this;
        // From here on, every tab selection reaches onTabSelected, which swaps the container's
        // fragment or opens the menu screen.
        bottomBar.setOnTabSelectListener(this);

        // The first start of this version shows the intro
        if (savedInstanceState == null && FileUtils.isFirst(this)) {
            Intent intro = new Intent(this, WelcomeActivity.class);
            intro.putExtra("type", 4);
            intro.putExtra("first", true);
            startActivity(intro);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events reach this activity only while it is started. A sticky event posted while it was
        // stopped is delivered again when it registers here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badges are refreshed from the server each time the activity comes back to the front.
        loadNotificationCount();
    }

    /** A screen read messages or notifications: the badges show the server's counts again. */
    @Subscribe(sticky = true)
    public void onNotificationCntCheckEvent(NotificationCntCheckEvent event) {
        // The sticky event is removed first so that it is handled once and not replayed on the
        // next registration in onStart.
        EventBus.getDefault().removeStickyEvent(event);
        loadNotificationCount();
    }

    /** The notifications were read, or a push tells the new counts: the badges show them (keeping those it ignores). */
    @Subscribe(sticky = true)
    public void onNotificationUnreadCntEvent(final NotificationUnreadCntEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // These are the counts the badges show now; a side flagged as ignored keeps its value from
        // here.
        final UpdateNotificationCountEvent shown = EventBus.getDefault().getStickyEvent(UpdateNotificationCountEvent.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If nothing has been shown yet, the event's own count is used even when flagged.
                // For example, shown 3 notifications and 5 messages, then an event of 0 and 2 with
                // ignoreMessage gives badges of 0 and 5.
                int notifications = event.ignoreNotification && shown != null ? shown.notificationCount : event.unreadNotificationCnt;
                int messages = event.ignoreMessage && shown != null ? shown.messagesCount : event.unreadMessageCnt;
                // Both are posted sticky, so screens created later still get the latest counts.
                EventBus.getDefault().postSticky(new UpdateNotificationCountEvent(notifications, messages));
                EventBus.getDefault().postSticky(new UpdateNotificationMyAccountEvent(notifications, messages));
            }
        });
    }

    /** The unread notifications and chats of the signed-in user (the server answers the counts for page 0). */
    private void loadNotificationCount() {
        // With no signed-in user no request is made, and the badges keep whatever they show.
        if (Utility.isEmpty(AppSettings.getCurrentUserId())) {
            return;
        }
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // Only the two counts in the wrapper are used; the list of 10 notifications is
                // ignored.
                RestClient.get().getNotifications(accessToken, AppSettings.getCurrentUserId(), 10, 0).enqueue(new Callback<ResponseWrapper<List<Notification>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Notification>>> call, Response<ResponseWrapper<List<Notification>>> response) {
                        // A failed call or an empty body leaves the badges unchanged.
                        if (response.isSuccessful() && response.body() != null) {
                            EventBus.getDefault().postSticky(new UpdateNotificationCountEvent(response.body().newNotificationCount, response.body().unreadChatCount));
                            EventBus.getDefault().postSticky(new UpdateNotificationMyAccountEvent(response.body().newNotificationCount, response.body().unreadChatCount));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Notification>>> call, Throwable t) {
                    }
                });
            }

            @Override
            public void failure(String message) {
            }
        });
    }

    public ActionBarDrawerToggle getToggle() {
        return toggle;
    }

    @Subscribe
    public void onGoToHomeFragmentEvent(GoToHomeFragmentEvent event) {
        bottomBar.selectTabWithId(R.id.vt_tab_home);
    }

    /** An offer was bought: the account opens on its wallet, which holds the offer, with the payment's message. */
    @Subscribe(sticky = true)
    public void onGoToDealWallets(GoToDealWallets event) {
        EventBus.getDefault().removeStickyEvent(event);
        // This is posted sticky before the tab switch, so the account screen the switch creates
        // still receives it.
        EventBus.getDefault().postSticky(new GoToWalletsDealView(true, false, ""));
        bottomBar.selectTabWithId(R.id.vt_tab_account);
    }

    @Subscribe
    public void onHappinessBannerClickedEvent(HappinessBannerClickedEvent event) {
        scrim.setVisibility(event.isToShow() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTabSelected(int tabId) {
        Fragment fragment = null;
        if (tabId == R.id.vt_tab_home) {
            // Only the home tab gets the activity's intent extras; the other tabs start with empty
            // bundles.
            fragment = DiscoveryHomeFragmentV3.newInstance(getIntent().getExtras());
        } else if (tabId == R.id.vt_tab_inbox) {
            fragment = FragmentChats.create(new Bundle());
        } else if (tabId == R.id.vt_tab_account) {
            fragment = FragmentAccount.newInstance(new Bundle());
        } else if (tabId == R.id.vt_tab_menu) {
            // The menu tab opens its own screen without animation and does not touch the
            // container, so the previous tab's screen stays underneath.
            Intent intent = new Intent(this, TransparentReactActivity.class);
            Bundle props = new Bundle();
            props.putBoolean("isProSide", false);
            intent.putExtra("bundle", props);
            intent.putExtra("name", "NavigationDrawer");
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        if (fragment != null) {
            // Every selection creates a new fragment, so a tab's screen state does not survive
            // switching away and back.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /** The booking that needs the customer's attention: their bookings show it. */
    @OnClick(R.id.booking_error_display)
    void onBookingErrorDisplayClick() {
        bookingErrorDisplay.setVisibility(View.GONE);
        bottomBar.selectTabWithId(R.id.vt_tab_account);
        // This runs the tab's replace transaction now, so the account screen exists before the
        // event below. A plain post reaches only the subscribers registered at that moment.
        getSupportFragmentManager().executePendingTransactions();
        EventBus.getDefault().post(new MoreUpcomingBookingsEvent(R.string.upcoming_bookings));
    }
}
