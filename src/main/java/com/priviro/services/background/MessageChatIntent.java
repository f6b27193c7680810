/*
 * Opens a chat from a push notification. It switches to the account in "messageOwnerId" when that
 * differs from the current user, loads the user and sets AppSettings.fromPush. It builds a
 * WelcomeActivity intent carrying the chat id and, when the chat is in the local database, the
 * chat as JSON. A "link" extra is then followed as a deep link; otherwise WelcomeActivity is
 * started with type 61 and the chat id.
 */
package com.priviro.services.background;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.priviro.services.AppSettings;
import com.priviro.services.db.MessageDataSource;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.VMessageChat;
import com.priviro.services.util.SwitchAccountCallback;
import com.priviro.services.util.Utility;

public class MessageChatIntent extends IntentService {

    public MessageChatIntent() {
        super("com.priviro.services.background.MessageBookingIntent");
    }

    public MessageChatIntent(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String chatId = intent.getStringExtra("chatId");
        String link = intent.getStringExtra("link");
        String messageOwnerId = intent.getStringExtra("messageOwnerId");
        if (!AppSettings.getCurrentUserId().equals(messageOwnerId)) {
            AppSettings.switchAccount(messageOwnerId, new SwitchAccountCallback() {
                @Override
                public void done() {
                    AppSettings.loadUser(getApplicationContext());
                }
            });
        } else {
            AppSettings.loadUser(getApplicationContext());
        }
        AppSettings.fromPush = true;
        Intent i;
        i = new Intent(this, WelcomeActivity.class);

        // MULTIPLE_TASK together with NEW_TASK makes each launch start a new task instead of
        // bringing an existing one forward.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        i.putExtra("type", 63);
        i.putExtra("id", chatId);

        // Opened and closed around a single read; when the chat isn't found, the "chat" extra is
        // left off.
        MessageDataSource source = new MessageDataSource(getApplicationContext());
        source.open();
        VMessageChat chat = source.getChatById(chatId);
        source.close();

        if (!Utility.isEmpty(chat)) {
            try {
                // Serialization errors are only printed, leaving the intent without the chat JSON.
                i.putExtra("chat", Utility.getObjectMapper().writeValueAsString(chat));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }

        if (!Utility.isEmpty(link)) {
            // The link is kept in AppSettings.fromLink as well as launched.
            AppSettings.fromLink = link;
            Uri uri = Uri.parse(link);
            AppSettings.launchDeepLinkActivity(getApplicationContext(), uri);
        } else {
            // Uses the same flags, so the chat screen opens in a new task from this service.
            Intent upIntent = new Intent(getApplicationContext(), WelcomeActivity.class);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            upIntent.putExtra("type", 61);
            upIntent.putExtra("id", chatId);
            startActivity(upIntent);
        }
    }
}
