/*
 * Runs the app's React Native screens without JS. After a log-in through the welcome screen,
 * ReactBridge fetches the data each screen's JS would have and calls native module methods by
 * module and method name. Every call goes through call(), which records the name and prints one
 * line with the arguments and any promise value. The line also lists the activities started,
 * opening this app's own and naming the fragment they show, plus the new events and whether the
 * screen closed. runIn sets the screen that later calls act in, again reopens it after a call
 * closed it, and the end lists each @ReactMethod of the bridge's modules that no call reached.
 */
package com.priviro.services.nativeModules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactMethod;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.priviro.services.AppDriver;
import com.priviro.services.AppSettings;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.R;
import com.priviro.services.home.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import static com.priviro.services.nativeModules.ReactBridge.js;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example (mvn -q test -Dtest=BridgeExample): the React Native screens with ReactBridge
 * doing the bridge's part. It starts the app, signs Mei Ling in, opens the React Native screens as the
 * app does and, in each, calls the native modules' methods as its JS would, with the data the JS gets
 * from the server stand-in. For each call it prints the promise's value, the screens it opens (opened
 * here), the events it sends to JS and whether it closes the React Native screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class BridgeExample {

    private AppDriver app;
    private ReactBridge bridge;
    /** The React Native screen whose JS makes the calls */
    private Activity screen;
    /** The app's screens that the last call opened */
    private final List<Activity> opened = new ArrayList<>();
    /**
     * Each call's module and method name as "Module.method", used at the end to find the methods
     * never called.
     */
    private final TreeSet<String> called = new TreeSet<>();

    @Test
    public void run() throws Exception {
        app = new AppDriver();
        // On the touch screen, as a user is (off it, the reschedule screen's list keeps loading more months)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity home = app.launchPastIntro();
        app.click(home, R.id.vt_tab_account);
        Activity welcome = app.next();
        app.click(welcome, R.id.login_btn);
        app.type(welcome, R.id.username, "meiling@example.com");
        app.type(welcome, R.id.password, "orchid88");
        app.click(welcome, R.id.login_btn);
        // The bridge is made after the log-in, so AppSettings.access_token is set for the fetches
        // below.
        bridge = new ReactBridge(app);

        // The data the JS screens get from the API
        JsonNode user = bridge.fetch("users/user1?access_token=" + AppSettings.access_token);
        JsonNode deal = null;
        // Keeps the last featured offer named Classic Lash Extensions. The professional and its
        // review, service and photo all come from that offer.
        for (JsonNode offer : bridge.fetch("deals/featured?results=20")) {
            deal = offer.get("name").asText().equals("Classic Lash Extensions") ? offer : deal;
        }
        JsonNode pro = deal.get("professional");
        String proId = pro.get("_id").asText();
        JsonNode review = bridge.fetch("reviews?professional_id=" + proId).get(0);
        JsonNode banner = bridge.fetch("banners").get(0);
        JsonNode service = pro.get("services").get(0);
        // Deep copies, so setting professional on them leaves the pro node's own services and
        // photos unchanged. Set on the originals, pro would end up containing itself.
        JsonNode serviceWithPro = ((ObjectNode) service.deepCopy()).set("professional", pro);
        JsonNode photo = ((ObjectNode) pro.get("photos").get(0).deepCopy()).set("professional", pro);
        // Mei Ling's booking of the shop, as the bookings API gives it, with a card to pay by
        ObjectNode booking = (ObjectNode) bridge.fetch("bookings/booking4?access_token=" + AppSettings.access_token);
        // A card object is added to the fetched booking, so the booking carries a card to pay by.
        booking.putObject("credit_card").put("_id", "card-example").put("issuer", "Visa").put("credit_card_no", "4111");

        System.out.println("\n== The menu tab opens the drawer");
        app.click(home, R.id.vt_tab_menu);
        runIn(app.next());
        // Every @ReactMethod declared on AppModule is called with no arguments.
        for (Method method : AppModule.class.getDeclaredMethods()) {
            if (method.isAnnotationPresent(ReactMethod.class)) {
                call("AppModule", method.getName());
            }
        }
        for (String method : new String[]{"openSettings", "openLegal", "openAboutUs", "editAccount", "editPhone", "editEmail",
                "editPassword", "openAddressBook"}) {
            call("SettingsModule", method, 1);
        }
        for (String name : new String[]{"LOGIN_SCREEN", "LOGIN_EMAIL_SCREEN", "ACCOUNT_LIST_SCREEN", "SETTINGS_SCREEN", "SWITCH_SERVER",
                "NOTIFICATION_SCREEN", "CHAT_SCREEN", "INVITE_SCREEN", "HELP_SCREEN", "JOIN_PRIVIRO_BUSINESS_SCREEN", "MY_QR_CODE_SCREEN"}) {
            call("NavigationDrawerModule", "push", 1, name);
        }
        call("NavigationDrawerModule", "switchAccount", 1, "pro2", "siti@tbnailbar.example");
        // pop closes the drawer screen, so each later call in this section reopens it first.
        call("NavigationDrawerModule", "pop");
        again("NavigationDrawerModule", "popWithAnimation");
        again("NavigationDrawerModule", "push", 1, "SWITCH_TO_PRO");
        again("NavigationDrawerModule", "push", 1, "SWITCH_TO_USER");

        System.out.println("\n== An offer of the home feed opens its detail");
        app.click(home, R.id.vt_tab_home);
        app.tap(home, deal.get("name").asText());
        runIn(app.next());
        call("OfferModule", "navigateToProfessionalProfile", js(deal), proId, 1);
        call("OfferModule", "navigateToMaps", js(deal), js(pro.get("service_addresses").get(0)), 1);
        call("OfferModule", "navigateToBuyOffer", 1, js(deal), deal.get("_id").asText());
        call("OfferModule", "learnMore", 1);
        call("OfferModule", "onPressPhoto", proId, js(pro), js(pro.get("photos")), 1);
        call("OfferModule", "shareOffer", "https://priviro.com/offers/" + deal.get("_id").asText());
        call("ReviewModule", "navigateToProfessionalProfile", js(review), proId);
        call("ReviewModule", "chatProfessional", js(review), js(review.get("professional")));
        call("ProfessionalModule", "chatProfessional", js(pro));
        for (String name : new String[]{"PROFESSIONAL_PROFILE_SCREEN", "SHOP_OFFERS_SCREEN", "SHOP_REVIEWS_SCREEN", "MESSAGE_SCREEN", "VPAY_SCREEN"}) {
            call("NavigationModule", "push", 1, name, js(pro));
        }
        call("NavigationModule", "push", 1, "SERVICE_DETAILS_SCREEN", js(serviceWithPro));
        call("NavigationModule", "push", 1, "SEND_PHOTO_TO_CHAT", js(photo));
        call("NavigationModule", "push", 1, "PRO_OFFER_PREVIEW_SCREEN", js(deal));
        call("NavigationModule", "push", 1, "LOGIN_SCREEN", new JavaOnlyMap());
        call("NavigationModule", "push", 1, "OPEN_SETTING_SCREEN", new JavaOnlyMap());
        call("OfferModule", "refreshDealEvent", 1);
        // finish closes the offer screen, so it and the booking call are made on reopened screens.
        again("OfferModule", "finish");
        again("OfferModule", "navigateToBookOffer", 1, js(deal), deal.get("_id").asText(), null,
                deal.get("start_at").asText(), deal.get("end_at").asText(), js(pro));

        System.out.println("\n== A booking opens its detail");
        again("BookingModule", "navigateToBookingDetail", js(booking), 1);
        // The booking detail started by the previous call, the first activity in opened, becomes
        // the screen for the pushes that follow.
        runIn(opened.get(0));
        call("NavigationModule", "push", 1, "PROFESSIONAL_CALL_SCREEN", js(user));
        for (String name : new String[]{"CHAT_WITH_PROFESSIONAL_SCREEN", "CHAT_WITH_CUSTOMER_SCREEN", "GOOGLE_MAPS_SCREEN",
                "CREDIT_CARD_LIST_SCREEN", "CHECKOUT_SCREEN", "NO_SHOW_SCREEN", "ARTIST_RESCHEDULE_SCREEN", "CUSTOMER_RESCHEDULE_SCREEN",
                "SERVICE_BOOK_SCREEN", "BOOKING_YAY_SCREEN", "WRITE_REVIEW_SCREEN"}) {
            call("NavigationModule", "push", 1, name, js(booking));
        }
        again("NavigationModule", "pop", 1, new JavaOnlyMap());

        System.out.println("\n== The NTUC LinkPoints card of the account");
        // The screen is opened directly with a bundle whose cardAdded is false.
        Bundle card = new Bundle();
        card.putBoolean("cardAdded", false);
        runIn(app.open(new Intent(RuntimeEnvironment.getApplication(), PriviroReactActivity.class)
                .putExtra("name", "NTUCLinkPoints").putExtra("bundle", card)));
        call("NTUCNavigationModule", "navigateToInAppBrowser", 1, "https://www.ntuclink.com.sg/");
        call("NTUCNavigationModule", "navigateBack", 1, "member-" + user.get("_id").asText(), "S1234567D");
        // Each event name goes through refreshData on a reopened screen, since the previous call
        // may have closed it.
        for (String event : new String[]{"RefreshUserDetailsEvent", "NavigateToUserCredits", "ShowSnackbarEvent"}) {
            again("NTUCNavigationModule", "refreshData", 1, event);
        }
        again("NTUCNavigationModule", "finish", 1);

        System.out.println("\n== An announcement, as the professional's home shows one (here from a banner)");
        Bundle announcement = new Bundle();
        announcement.putString("title", banner.get("name").asText());
        announcement.putString("webUrl", "https://priviro.com/blog/");
        announcement.putString("deeplinkUrl", banner.get("link").asText());
        // The banner's name and link fill the bundle, with launchAsDialog set to true.
        announcement.putBoolean("launchAsDialog", true);
        runIn(app.open(new Intent(RuntimeEnvironment.getApplication(), PriviroReactActivity.class)
                .putExtra("name", "AnnouncementModal").putExtra("bundle", announcement)));
        call("AnnouncementModule", "onClickMoreInfo", 1, "https://priviro.com/blog/", banner.get("link").asText());
        call("AnnouncementModule", "onClickDismiss", 1);

        // Collects each @ReactMethod of the bridge's modules whose Module.method key was never
        // recorded.
        TreeSet<String> notCalled = new TreeSet<>();
        for (NativeModule module : bridge.modules.values()) {
            for (Method method : module.getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(ReactMethod.class) && !called.contains(module.getName() + "." + method.getName())) {
                    notCalled.add(module.getName() + "." + method.getName());
                }
            }
        }
        System.out.println("\nNot called: " + notCalled);
        app.server.stop();
    }

    private void runIn(Activity reactScreen) {
        // Later calls check this screen for closing, and again reopens it from its intent.
        screen = reactScreen;
        bridge.runIn(screen);
        System.out.println(screen.getClass().getSimpleName() + " \"" + screen.getIntent().getStringExtra("name") + "\" "
                + extras(screen.getIntent().getBundleExtra("bundle")));
    }

    /** Opens the React Native screen again (the last call closed it) and makes the call there. */
    private void again(String module, String method, Object... args) throws Exception {
        // Reuses the screen's own intent, so its name and bundle stay as before.
        runIn(app.open(screen.getIntent()));
        call(module, method, args);
    }

    /** Calls the method as the screen's JS would and prints what it does. */
    private void call(String module, String method, Object... args) throws Exception {
        called.add(module + "." + method);
        // The event count is taken before the call, so only the events this call sent are printed.
        int events = bridge.events.size();
        StringBuilder line = new StringBuilder("  " + module + "." + method + "(" + shown(args) + ")");
        Object value;
        try {
            value = bridge.call(module, method, args);
        } catch (Throwable e) {
            // The cause is printed when there is one, otherwise the failure itself, with its first
            // stack frame. The run then goes on to the next call.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            System.out.println(line + "\n      fails: " + cause + " at " + cause.getStackTrace()[0]);
            return;
        }
        // A value is printed only when the bridge reports that the call resolved a promise.
        if (bridge.promised) {
            line.append(" resolves ").append(value);
        }
        // Cleared for each call, so opened holds only the screens this call started.
        opened.clear();
        // Drains every activity started since the last drain. Each is named by its short class
        // name, or by its action and data when it has no component.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            line.append("\n      opens ").append(intent.getComponent() != null ? intent.getComponent().getClassName().replaceAll(".*\\.", "")
                    : intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")).append(" ").append(extras(intent.getExtras()));
            // Only this app's own activities are opened, and a failure to open one is reported on
            // the line instead of ending the run.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                try {
                    Activity activity = app.open(intent);
                    opened.add(activity);
                    // For an AppCompatActivity, the fragment in R.id.container names what it
                    // shows. A WelcomeActivity also adds its title.
                    Fragment shown = activity instanceof AppCompatActivity
                            ? ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container) : null;
                    line.append(": ").append(shown == null ? "opened" : shown.getClass().getSimpleName()
                            + (activity instanceof WelcomeActivity ? " \"" + activity.getTitle() + "\"" : ""));
                } catch (Throwable e) {
                    line.append(": does not open here: ").append(e);
                }
            }
        }
        for (String event : bridge.events.subList(events, bridge.events.size())) {
            line.append("\n      JS gets the event ").append(event);
        }
        if (screen.isFinishing()) {
            line.append("\n      closes ").append(screen.getIntent().getStringExtra("name"));
        }
        System.out.println(line);
    }

    /**
     * Builds a sorted map of the bundle and recurses into nested bundles; a null bundle gives an
     * empty map. One framework key is dropped from what is printed.
     */
    private static Map<String, Object> extras(Bundle bundle) {
        Map<String, Object> extras = new TreeMap<>();
        for (String key : bundle == null ? new TreeSet<String>() : bundle.keySet()) {
            extras.put(key, bundle.get(key) instanceof Bundle ? extras((Bundle) bundle.get(key)) : bundle.get(key));
        }
        extras.remove("_fbSourceApplicationHasBeenSet");
        return extras;
    }

    /**
     * Formats the arguments for the printed line, separated by commas. Maps print as their _id, or
     * {} without one, and arrays print as their size. Strings are quoted and anything else goes
     * through String.valueOf.
     */
    private static String shown(Object[] args) {
        StringBuilder shown = new StringBuilder();
        for (Object arg : args) {
            shown.append(shown.length() > 0 ? ", " : "");
            if (arg instanceof JavaOnlyMap) {
                shown.append(((JavaOnlyMap) arg).hasKey("_id") ? ((JavaOnlyMap) arg).getString("_id") : "{}");
            } else if (arg instanceof JavaOnlyArray) {
                shown.append("[" + ((JavaOnlyArray) arg).size() + " items]");
            } else {
                shown.append(arg instanceof String ? "\"" + arg + "\"" : String.valueOf(arg));
            }
        }
        return shown.toString();
    }
}
