package com.priviro.services.background;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.priviro.services.AppDriver;
import com.priviro.services.event.UpdateNotificationCountEvent;
import com.priviro.services.home.Customer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message, delivered to the service the manifest declares for it, updates the unread badges and shows a notification that opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        // Stopped after every test, so each test gets its own server.
        app.server.stop();
    }

    /** Hands the push's data to the app's service for pushed messages, as Firebase does. */
    @SuppressWarnings("unchecked")
    private void deliver(String push) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The service is found through the manifest by the Firebase action, so the test fails if
        // none is declared or more than one is.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        assertEquals(1, services.size());
        // The declared class is instantiated rather than named here, so the test follows a change
        // in the manifest.
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
        // The outbox line starts with text like "push to device"; the payload begins at its first
        // '{'.
        JSONObject json = new JSONObject(push.substring(push.indexOf('{')));
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every value is turned into a string, as Firebase data payloads map strings to
            // strings.
            data.put(key, json.getString(key));
        }
        ((FirebaseMessagingService) Robolectric.setupService(type)).onMessageReceived(new RemoteMessage(data));
        app.settle();
    }

    @Test
    public void aPushedMessageShowsANotificationThatOpensTheChats() throws Exception {
        Customer.signIn(app, "meiling@example.com", "orchid88");
        // Her phone's push token is registered as Firebase would have it registered (Firebase can't be reached here)
        Customer.apiSignIn(app, "meiling@example.com", "orchid88");
        // This token is the other user's; she sends the message below.
        String grace = Customer.apiSignIn(app, "grace@lacquerlab.example", "polish22");
        String chatId = Customer.api(app, "POST", "chats", grace, "user_id=user1").getJSONObject("data").getString("chat_id");
        Customer.api(app, "POST", "chats/" + chatId + "/messages", grace, "message=Your+nails+are+ready+for+pickup&key=grace-2");
        // The newest outbox entry is the push that message caused.
        String push = app.server.outbox.get(app.server.outbox.size() - 1);
        assertTrue(push, push.startsWith("push to device"));

        deliver(push);
        // The push tells her new unread counts, which her home screen's badges take: a chat is unread now
        assertEquals(1, EventBus.getDefault().getStickyEvent(UpdateNotificationCountEvent.class).messagesCount);
        // The chat was not on the phone yet: the sync service fetches it, stores it and notifies
        assertEquals(1, Customer.runServices(app, MessageSyncIntent.class));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Grace", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Your nails are ready for pickup", shadowOf(shown.get(0)).getContentText().toString());

        // The intent the notification's PendingIntent would fire when tapped.
        Intent opened = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        Robolectric.buildIntentService(MessageChatIntent.class, opened).create().handleIntent();
        Activity chats = app.next();
        // Runs any sync services started since, before the chat list's texts are read.
        Customer.runServices(app, MessageSyncIntent.class);
        assertTrue(AppDriver.texts(chats).toString(), AppDriver.texts(chats).containsAll(java.util.Arrays.asList("Messages", "Grace", "Your nails are ready for pickup")));
    }
}
