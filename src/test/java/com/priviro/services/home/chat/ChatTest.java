/*
 * Has the customer open a shop's chat from its profile, send messages and a photo, and sync
 * replies from the server. A token from signing Grace in over the API lets the test read the chat
 * and answer as the shop. Background services run through Customer.runServices fill the
 * conversation and inbox, and the messages are then read straight from the local SQLite store.
 * Deletes are driven by long-press touch events. The chat is also opened from React Native screens
 * pushed with a shop's or a booking's record. The server's outbox and data are used to check which
 * messages and pushes got through.
 */
package com.priviro.services.home.chat;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.priviro.services.AppDriver;
import com.priviro.services.R;
import com.priviro.services.background.GetMessagesIntent;
import com.priviro.services.background.MessageSyncIntent;
import com.priviro.services.db.MessageDataSource;
import com.priviro.services.home.Customer;
import com.priviro.services.home.customer.shops.detail.ProfessionalProfileActivity;
import com.priviro.services.model.VMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A chat with a shop started from its profile, its replies synced into SQLite, and the notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class ChatTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.server.stop();
    }

    private static void shows(Activity activity, String... texts) {
        // containsAll ignores order and extra texts; the full list is the failure message.
        assertTrue(AppDriver.texts(activity).toString(), AppDriver.texts(activity).containsAll(Arrays.asList(texts)));
    }

    private void send(Activity chat, String text) {
        // Types into the input box, then presses send.
        app.type(chat, R.id.input, text);
        app.click(chat, R.id.send);
    }

    /** Attaches a photo picked from the gallery; the app scales it on a thread, then uploads it. */
    private void sendPhoto(Activity chat) throws Exception {
        // Grants camera and storage permissions up front, so no permission prompt stands in the
        // way of the gallery pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.click(chat, R.id.attachment);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The test takes the pick intent the app started for a result, so the photo can be sent
        // back as the answer to that same request.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nails.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small 40×30 JPEG is written to the cache dir to serve as the picked photo.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Records the outbox size first, so that the loop can spot the push for the photo.
        int pushes = app.server.outbox.size();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The scaling and upload run off the main thread, so the loop sleeps 20 ms and settles
        // until a new outbox entry appears or 5 s pass. The loop does not fail when time runs out;
        // the later outbox count assertion catches that.
        for (long end = System.currentTimeMillis() + 5000; app.server.outbox.size() == pushes && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            app.settle();
        }
    }

    @Test
    public void chatsWithAShopFromItsProfile() throws Exception {
        // The returned string is Grace's credential, passed to each later Customer.api call made
        // as the shop.
        String grace = Customer.apiSignIn(app, "grace@lacquerlab.example", "polish22");
        Customer.signIn(app, "meiling@example.com", "orchid88");
        // Back at the home screen, the bell shows her unread notifications until she reads them
        Activity home = app.launch();
        Customer.pause(app);
        // The badge count of 2 matches the two notifications listed once the bell is opened.
        assertEquals("2", ((TextView) home.findViewById(R.id.notification_badge)).getText().toString());
        app.click(home, R.id.notification_layout);
        shows(app.next(), "Your booking is confirmed", "New offer from Kneaded");
        Customer.pause(app);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.notification_badge).getVisibility());

        // No native screen opens this profile (the shop lists do, in React Native): it opens as they open it
        Activity profile = app.open(new Intent(RuntimeEnvironment.getApplication(), ProfessionalProfileActivity.class).putExtra("proID", "pro1"));
        app.tap(profile, "Chat with Grace");
        Activity chat = app.next();
        shows(chat, "Say hello to Grace! Ask about services, prices or availability.");

        send(chat, "Hi Grace, are you free on Saturday?");
        send(chat, "For a gel manicure");
        // A message of spaces only; the outbox count below shows that it was never pushed.
        send(chat, "   ");
        sendPhoto(chat);
        Customer.runServices(app, GetMessagesIntent.class);
        shows(chat, "Hi Grace, are you free on Saturday?", "For a gel manicure");

        // Grace's devices were pushed the two messages and the photo, not the empty one; she answers
        assertEquals(3, app.server.outbox.size());
        // The first chat in Grace's (user3) chat list, as she sees it through the API.
        JSONObject graceChat = Customer.api(app, "GET", "users/user3/chats", grace, null).getJSONArray("data").getJSONObject(0);
        assertEquals(3, graceChat.getInt("total_count"));
        // The form-encoded body decodes "%2C" to a comma and "+" to a space, giving "Yes, 2pm
        // works".
        Customer.api(app, "POST", "chats/" + graceChat.getString("chat_id") + "/messages", grace, "message=Yes%2C+2pm+works&key=grace-1");

        app.click(home, R.id.vt_tab_inbox);
        // The sync service has to run before the inbox shows the chat with Grace.
        Customer.runServices(app, MessageSyncIntent.class);
        shows(home, "Grace");
        assertTrue(AppDriver.texts(home).stream().anyMatch(text -> text.startsWith("You: ")));
        Customer.tapRow(app, home, "Grace");
        Activity conversation = app.next();
        Customer.runServices(app, GetMessagesIntent.class);
        shows(conversation, "Hi Grace, are you free on Saturday?", "For a gel manicure", "Sent a photo", "Yes, 2pm works");

        // Opens the app's message store directly; close() follows once the rows are read.
        MessageDataSource store = new MessageDataSource(RuntimeEnvironment.getApplication());
        store.open();
        List<String> stored = new ArrayList<>();
        for (VMessage message : store.getChatMessages(graceChat.getString("chat_id"))) {
            stored.add(message.message);
        }
        store.close();
        // Four rows: the two texts, the photo stored as "Sent a photo", and Grace's reply.
        assertEquals(4, stored.size());
        assertTrue(stored.toString(), stored.containsAll(Arrays.asList("Hi Grace, are you free on Saturday?", "For a gel manicure", "Sent a photo", "Yes, 2pm works")));

        // Her typing was told to the server; she deletes one of her messages, then the chat
        assertTrue(app.server.data.get("chats").toString().contains("\"typing\":{\"user1\""));
        hold(conversation, "For a gel manicure");
        // Holding the message and confirming removes it from the server's messages.
        assertFalse(app.server.data.get("messages").toString().contains("For a gel manicure"));
        hold(home, "Grace");
        // Holding the inbox row opens its context menu; the delete item then asks to confirm.
        shadowOf(home).clickMenuItem(R.id.action_delete);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals("The chat is deleted.", ShadowToast.getTextOfLatestToast());
        // The customer (user1) has no chats left on the server.
        assertEquals(0, Customer.get(app, "users/user1/chats").size());

        // The chat button of a React Native screen (a shop's offer) opens the chat with the shop's own account
        shows(Customer.push(app, home, "MESSAGE_SCREEN", Customer.get(app, "professionals/pro3")),
                "Say hello to Joanne! Ask about services, prices or availability.");
        // So does a booking's detail, with the booking as the server gives it: her message reaches the shop
        Activity bookingChat = Customer.push(app, home, "CHAT_WITH_PROFESSIONAL_SCREEN", Customer.get(app, "bookings/booking2"));
        shows(bookingChat, "Say hello to Priya! Ask about services, prices or availability.");
        send(bookingChat, "Can I come at 3pm instead?");
        // The message sent from the booking's chat reaches the server's messages.
        assertTrue(app.server.data.get("messages").toString().contains("Can I come at 3pm instead?"));
    }

    /** Holds a finger on the row of a list that shows the text; where the screen asks to delete, answers yes. */
    private void hold(Activity screen, String text) {
        View row = Customer.find(screen.getWindow().getDecorView(), text);
        // Climbs up from the text's view until its parent is the list, so that "row" is the list's
        // direct child.
        while (!(row.getParent() instanceof android.widget.AbsListView)) {
            row = (View) row.getParent();
        }
        View list = (View) row.getParent();
        // The touch goes 5 px inside the row's top-left corner, in coordinates relative to the
        // list.
        int[] at = new int[2], origin = new int[2];
        row.getLocationOnScreen(at);
        list.getLocationOnScreen(origin);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] - origin[0] + 5, at[1] - origin[1] + 5, 0));
        // Advancing the main looper by a second lets the long-press timeout pass before the finger
        // lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Same downTime as the press, so both events form one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] - origin[0] + 5, at[1] - origin[1] + 5, 0));
        // Confirms only when a platform AlertDialog is up and showing; otherwise nothing is
        // pressed.
        if (ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        app.settle();
    }
}
