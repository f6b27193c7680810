/*
 * Synchronizes chat lists and chat messages from the REST backend into the local message database,
 * run as an IntentService whose intent extras choose the work. A "syncChats" extra pages through
 * the whole chat list with syncChatList, while an "id" extra fetches one chat, may show a
 * notification for the pushed message, and hands the chat to processChat, which can in turn page
 * through its messages with getAllMessages. The processChat overloads and processChats turn server
 * chat objects into display fields (title, image, last-message description, date) and write chats,
 * users and chat membership through MessageDataSource. Sync progress is recorded with
 * FileUtils.saveSync (0 while running, -1 or -2 on failure, the current time in milliseconds on
 * success) and announced through broadcasts. Each network call first gets an access token from
 * AppSettings.getAccessToken, except in getMessages, and runs with Retrofit's blocking execute().
 */
package com.priviro.services.background;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.db.MessageDataSource;
import com.priviro.services.home.chat.FragmentChats;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.VMessage;
import com.priviro.services.model.VMessageChat;
import com.priviro.services.model.VMessageUser;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.FileUtils;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import timber.log.Timber;

public class MessageSyncIntent extends IntentService {

    /**
     * The no-argument constructor lets the system create the service; the fully qualified class
     * name becomes the name of IntentService's worker thread.
     */
    public MessageSyncIntent() {
        super("com.priviro.services.background.MessageSyncIntent");
    }

    /**
     * Lets a caller choose a different worker thread name.
     */
    public MessageSyncIntent(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Extras may be absent; with no bundle every flag keeps its default, so the intent takes
        // the non-single-chat path.
        Bundle b = intent.getExtras();
        Log.v("CHAT", "FETCHING");
        boolean notify = false;
        final boolean notifyFinal;

        boolean isSingleChat = false;

        boolean getMessage = false;
        boolean fetchOnly = false;
        VMessage message = null;

        if (b != null) {
            //if its just a notification to update chat list
            if (b.containsKey("syncChats")) {
                // The chat-list sync replaces all other handling for this intent, and no other
                // extra is read.
                syncChatList(0);
                return;
            }

            // notify only has an effect for single-chat requests, where it gates parsing the
            // pushed message and showing a notification.
            notify = b.getBoolean("notify", false);
            if (b.containsKey("id")) {
                // The slash-prefixed form is only logged; the request below reads the raw id from
                // the bundle again.
                String extras = "/" + b.getString("id");
                Log.v("CHAT", "ID IS " + extras);
                isSingleChat = true;

                if (notify && b.containsKey("message")) {
                    try {
                        // The pushed message arrives as JSON text; if parsing fails, message stays
                        // null and no notification is sent later, but the chat is still fetched.
                        message = Utility.getObjectMapper().readValue(b.getString("message"), VMessage.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            // containsKey plus getBoolean means a missing key and a false value both give false.
            getMessage = b.containsKey("getMessage") && b.getBoolean("getMessage");

            //fetch only, don't store data
            fetchOnly = b.containsKey("fetchOnly") && b.getBoolean("fetchOnly");

            if (b.containsKey("userIdForPush")) {
                b.getString("userIdForPush");

            }

        }

        Timber.d("isSingleChat: " + isSingleChat);
        // Only a non-single-chat request resets the status to 0; a single-chat fetch leaves the
        // current value unless it fails.
        if (!isSingleChat) {
            //set syncs to 0 when updating all chat list
            FileUtils.saveSync(getApplicationContext(), 0);
        }

        //defined this again to make its existance final to use it in inner class
        notifyFinal = notify;

        // The current user is loaded first because processChat compares account ids against
        // AppSettings.getCurrentUserId().
        AppSettings.loadUser(getApplicationContext());

        if (isSingleChat) {
            //fetch and process a single chat
            Timber.d("getting chat messages");

            final VMessage finalMessage = message;
            final boolean finalFetchOnly = fetchOnly;
            final boolean finalGetMessage = getMessage;
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    try {
                        // Fetches the one chat synchronously; b is non-null here because
                        // isSingleChat is only set inside the b != null branch.
                        Response<ResponseWrapper<VMessageChat>> response = RestClient.get()
                                .getChat(b.getString("id"), accessToken).execute();

                        if (response != null && response.isSuccessful()) {

                            ResponseWrapper<VMessageChat> chatResponseWrapper = response.body();

                            if (chatResponseWrapper != null) {

                                try {
                                    // The notification is built from the fetched chat and the
                                    // parsed push message before the chat is stored; isEmpty also
                                    // skips it when parsing failed.
                                    if (notifyFinal && !Utility.isEmpty(finalMessage)) {
                                        GcmIntentService.sendChatNotification(getBaseContext(), chatResponseWrapper.getData(), finalMessage, "");
                                    }

                                    // notify is passed as false, so getAllMessages never notifies
                                    // from this path and the call above is the only notification;
                                    // getMessage decides whether message pages are fetched at all.
                                    processChat(getApplicationContext(), chatResponseWrapper.getData(),
                                            finalFetchOnly, false, finalGetMessage);

                                } catch (Exception e) {
                                    //set sync to failed
                                    FileUtils.saveSync(getApplicationContext(), -2);
                                    // A failure while notifying or storing records -2 but sends no
                                    // failure broadcast, unlike an unsuccessful response.
                                    e.printStackTrace();
                                }

                            }

                        } else {
                            // Reached when the HTTP call is not successful; a successful response
                            // whose body is null changes nothing.
                            Timber.d("response is null");

                            //set sync to failed
                            FileUtils.saveSync(getApplicationContext(), -2);

                            Intent i = new Intent("com.priviro.services.Chat.sync.failed");
                            getApplicationContext().sendBroadcast(i);
                        }


                    } catch (Exception e) {
                        // Exceptions from the request itself are only printed, and the sync status
                        // is left as it was.
                        e.printStackTrace();
                    }


                }

                @Override
                public void failure(String msg) {
                    // A token failure is only shown through Utility.displayErrors; no sync status
                    // is written for a single-chat request.
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getApplicationContext(), null, throwable, false);
                }
            });
        } else {
            Timber.d("getting list of chats");
        }
    }

    /**
     * Gets a token and starts getChats at page 0, which makes getChats fetch page 1 first and then
     * each later page.
     */
    public void getChatsList(final boolean notifyFinal, final boolean getMessage) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                getChats(accessToken, notifyFinal, getMessage, 0, 0);
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getApplicationContext(), null, throwable, false);
            }
        });
    }

    /**
     * Walks the chat list one page per call: currentPage is the last page already handled, so the
     * request asks for currentPage + 1, and recursion goes on until the server's lastPage. Each
     * call first writes status 0, so the status stays 0 until the final page succeeds or a call
     * fails.
     */
    public void syncChatList(final int currentPage) {
        FileUtils.saveSync(getApplicationContext(), 0);

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                try {
                    // For a list with lastPage 3: syncChatList(0) fetches page 1, recurses with 1
                    // to fetch page 2, then with 2 to fetch page 3; 3 < 3 is false, so the success
                    // path runs.
                    int current = currentPage + 1;
                    Response<ResponseWrapper<List<VMessageChat>>> response = RestClient.get()
                            .getChats(accessToken, AppSettings.getCurrentUserId(), current).execute();

                    if (response != null && response.isSuccessful()) {

                        ResponseWrapper<List<VMessageChat>> chatsResponseWrapper = response.body();

                        if (chatsResponseWrapper != null) {
                            int last = chatsResponseWrapper.lastPage;

                            // If a page has no data list, neither recursion nor a final status
                            // write happens, leaving the status at 0.
                            if (chatsResponseWrapper.getData() != null) {
                                for (VMessageChat vMessageChat : chatsResponseWrapper.getData()) {
                                    // The two-argument processChat inserts chats not yet stored
                                    // and updates stored ones in place, without fetching their
                                    // messages.
                                    processChat(getApplicationContext(), vMessageChat
                                    );
                                }

                                if (current < last) {
                                    syncChatList(current);
                                } else {
                                    //set sync to success, pass in currently timestamp
                                    FileUtils.saveSync(getApplicationContext(), Calendar.getInstance().getTimeInMillis());

                                    // BROADCAST_CHAT is sent only after the last page, so
                                    // listeners get one signal per complete walk.
                                    Intent i = new Intent(AppSettings.BROADCAST_CHAT);
                                    getApplicationContext().sendBroadcast(i);
                                }

                            }



                        } else {
                            // A successful response with a null body is the only case here that
                            // records -1; the other failures record -2.
                            Timber.d("response is null");
                            //set sync to failed
                            FileUtils.saveSync(getApplicationContext(), -1);

                            Intent i = new Intent("com.priviro.services.Chat.sync.failed");
                            getApplicationContext().sendBroadcast(i);
                        }
                    } else {
                        //set sync to failed
                        FileUtils.saveSync(getApplicationContext(), -2);

                        Intent i = new Intent("com.priviro.services.Chat.sync.failed");
                        getApplicationContext().sendBroadcast(i);
                    }
                }catch (Exception e) {
                    // Any exception during the request or while storing a page records -2 and
                    // broadcasts failure.
                    FileUtils.saveSync(getApplicationContext(), -2);
                    Intent i = new Intent("com.priviro.services.Chat.sync.failed");
                    getApplicationContext().sendBroadcast(i);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String msg) {
                // Not getting a token is handled like a failed request: status -2, failure
                // broadcast, and an error shown through Utility.displayErrors.
                FileUtils.saveSync(getApplicationContext(), -2);
                Intent i = new Intent("com.priviro.services.Chat.sync.failed");
                getApplicationContext().sendBroadcast(i);
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getApplicationContext(), null, throwable, false);
            }
        });
    }

    /**
     * Pages through the chat list with a token already obtained, storing each chat through the
     * full processChat (never fetch-only) and passing notify and getMessage on, so each chat may
     * also pull its messages. currentPage is the last page handled, and the next request asks for
     * currentPage + 1.
     */
    public void getChats(final String accessToken, final boolean notifyFinal, final boolean getMessage, final int currentPage, final int lastPage) {

        try {
            int current = currentPage + 1;

            Response<ResponseWrapper<List<VMessageChat>>> response = RestClient.get()
                    .getChats(accessToken, AppSettings.getCurrentUserId(), current).execute();

            if (response != null && response.isSuccessful()) {

                ResponseWrapper<List<VMessageChat>> chatsResponseWrapper = response.body();

                if (chatsResponseWrapper != null) {
                    int lastPage1 = chatsResponseWrapper.lastPage;

                    if (chatsResponseWrapper.getData() != null) {
                        for (VMessageChat vMessageChat : chatsResponseWrapper.getData()) {
                            // Chats are processed one at a time; an exception from processChat
                            // ends the walk in the catch below.
                            processChat(getApplicationContext(), vMessageChat, false, notifyFinal, getMessage);
                        }


                        // Recursion reuses the same token for every page; success writes the
                        // current time but, unlike syncChatList, sends no broadcast.
                        if (current < lastPage1) {

                            getChats(accessToken, notifyFinal, getMessage, current, lastPage1);

                        } else {
                            //set sync to success, pass in currently timestamp
                            FileUtils.saveSync(getApplicationContext(), Calendar.getInstance().getTimeInMillis());
                        }

                    }

                } else {
                    // A null body records -2 and broadcasts failure; an unsuccessful response
                    // enters neither branch and leaves the status unchanged.
                    Timber.d("response is null");
                    //set sync to failed
                    FileUtils.saveSync(getApplicationContext(), -2);

                    Intent i = new Intent("com.priviro.services.Chat.sync.failed");
                    getApplicationContext().sendBroadcast(i);
                }
            }
        } catch (Exception e) {
            // Exceptions record -2 without a failure broadcast.
            FileUtils.saveSync(getApplicationContext(), -2);

            e.printStackTrace();
        }

    }


    /**
     * Updates a chat that is already stored, or hands it to the full processChat when it is not.
     * For a stored chat it recomputes title, image and last-message description the same way as
     * the five-argument overload and writes them with the chat's own updated_at time and unread
     * count. The value returned is the row read before any update, so it is null for a chat that
     * was only just inserted.
     */
    public static VMessageChat processChat(final Context context, VMessageChat vMessageChat) throws Exception {
        String chatId = vMessageChat.id;
        if (vMessageChat != null) {

            Timber.d("VMessageChat(from api): "+ vMessageChat.toString());

            MessageDataSource source = new MessageDataSource(context);
            source.open();

            //get chat
            VMessageChat chat = source.getChatById(chatId);

            // The date written for an existing chat is the chat's own updated_at, parsed before
            // any other step.
            Date updatedTime = AppSettings.parseDate(vMessageChat.getUpdated_at());
            //if chat doesn't exist locally
            if (chat == null) {
                // New chats take the full path with fetchOnly, notify and getMessages all false,
                // so they are stored when a last message exists but no messages are fetched.
                vMessageChat = processChat(context, vMessageChat, false, false, false);
            }
            //if chat exists locally, then just update its values for last message and last updated date
            else {
                List<VMessageUser> userList = new ArrayList<>(); //used to update user list

                Timber.d("VmessageChat: " + vMessageChat.toString());

                String title = "";
                String img = "";

                String chatAccountId = vMessageChat.chat_account_id;
                String desc = "";

                // All later lookups and updates use chatId, so the fallback has to happen before
                // them.
                if (Utility.isEmpty(chatId)) {
                    //fall back to the chat account id when the id is empty
                    chatId = chatAccountId;

                    vMessageChat.id = vMessageChat.chat_account_id;
                }
                boolean isGroupChat = setGroupChat(vMessageChat.getUsers_count());

                List<VMessageUser> vmessageUsers = vMessageChat.getUsers();
                if (vmessageUsers != null) {
                    for (VMessageUser user : vmessageUsers) {
                        //Add if this is not the logged in user
                        if (!AppSettings.getCurrentUserId().equals(user.accountId)) {

                            //if default image is null then just make it blank
                            user.image = (user.image == null) ? "" : user.image;

                            // The canChat flag is written once per other user, as 1 when canChat
                            // is false and 0 otherwise; with no other users it is not written at
                            // all.
                            if (!vMessageChat.canChat) {
                                source.updateChat(chatId, 1);
                            } else {
                                source.updateChat(chatId, 0);
                            }

                            // In a one-to-one chat the last other user in the list supplies the
                            // title and image.
                            if (!isGroupChat) {
                                img = user.image;
                                title = user.name;
                            } else {
                                title = context.getString(R.string.group_chat_title);
                                img = "";
                            }

                            vMessageChat.image = img;
                            vMessageChat.title = title;

                            userList.add(user);
                        }
                    }
                }

                //if last message is returned empty
                if (Utility.isEmpty(vMessageChat.getLast_message())) {
                    desc = "";
                }
                //last message 
                else {
                    desc = vMessageChat.getLast_message().message;
                }

                VMessage lastVMessage = vMessageChat.getLast_message();
                Calendar c = Calendar.getInstance();
                if (Utility.isEmpty(vMessageChat.getUpdated_at())) {
                    //do nothing
                } else {
                    c.setTime(AppSettings.parseDate(vMessageChat.getUpdated_at()));
                }
                //if last message exists in chat then
                if (lastVMessage != null) {
                    if (lastVMessage.image != null && !lastVMessage.image.isEmpty()) {
                        desc = context.getString(R.string.message_desc_image);
                    }

                    // The sender check compares the current user id with the message's accountId
                    // as text, so an own message reads "You: " followed by the text or the image
                    // label.
                    if (AppSettings.getCurrentUserId().equals(String.valueOf(lastVMessage.accountId))) {
                        desc = "You: " + desc;
                    }

                    c.setTime(AppSettings.parseDate(lastVMessage.getUpdated_at()));
                } else {
                    desc = context.getString(R.string.loading);
                }

                // desc can be null when the last message has no text and no image; it is then
                // stored as an empty string.
                if (desc == null)
                    desc = "";

                Timber.d("VMessageChat(in DB): " + chat.toString());

                //update chat with new last message
                source.updateChat(chatId, title, desc, img,
                        updatedTime, vMessageChat.unreadCount);

            }

            source.close();

            vMessageChat = chat;
        }

        return vMessageChat;
    }

    /**
     * Builds display fields for one server chat and, unless fetchOnly, stores it with its users;
     * with getMessages it also pages through the chat's messages. Title and image come from the
     * users other than the current one, desc from the last message, and the date from the last
     * message's updated_at, else the chat's updated_at, else now. It returns the object it
     * received with id, title and image set; the stored or fetch-only chat built here only goes to
     * getAllMessages as the notification target.
     */
    public static VMessageChat processChat(final Context context, VMessageChat vMessageChat, boolean fetchOnly,
                                           boolean notify, boolean getMessages) throws Exception {

        String title = "";
        String img = "";

        List<VMessageUser> userList = new ArrayList<>(); //used to update user list
        VMessageChat chat = null;

        if (vMessageChat != null) {

            Timber.d("VmessageChat: "+ vMessageChat.toString());

            String chatId = vMessageChat.id;
            String chatAccountId = vMessageChat.chat_account_id;

            if (Utility.isEmpty(chatId)) {
                //fall back to the chat account id when the id is empty
                chatId = chatAccountId;

                vMessageChat.id = vMessageChat.chat_account_id;
            }
            // The group decision controls the title and image below and is also stored with the
            // chat.
            boolean isGroupChat = setGroupChat(vMessageChat.getUsers_count());

            List<VMessageUser> vmessageUsers = vMessageChat.getUsers();
            if (vmessageUsers != null) {
                for (VMessageUser user : vmessageUsers) {
                    //Add if this is not the logged in user
                    if (!AppSettings.getCurrentUserId().equals(user.accountId)) {

                        //if default image is null then just make it blank
                        user.image = (user.image == null) ? "" : user.image;

                        String proId = user.proId;

                        // For a one-to-one chat the last non-current user in the list wins; with
                        // one other user that is simply the partner's name and image.
                        if (!isGroupChat) {

                            img = user.image;
                            title = user.name;
                        }
                        //group chats get a generic title and no image
                        else {
                            title = context.getString(R.string.group_chat_title);
                            img = "";
                        }

                        vMessageChat.image = img;
                        vMessageChat.title = title;

                        userList.add(user);
                    }

                }
            }

            String desc;
            //if last message is returned empty
            if (Utility.isEmpty(vMessageChat.getLast_message())) {
                desc = "";
            }
            //last message
            else {
                desc = vMessageChat.getLast_message().message;
            }

            VMessage lastVMessage = vMessageChat.getLast_message();
            Calendar c = Calendar.getInstance();
            if (Utility.isEmpty(vMessageChat.getUpdated_at())) {
                //do nothing
            } else {
                c.setTime(AppSettings.parseDate(vMessageChat.getUpdated_at()));
            }
            //if last message exists in chat then
            if (lastVMessage != null) {
                // An image attachment replaces the text with the image label, and the "You: "
                // prefix is added after that, so an own photo reads "You: " plus the label.
                if (lastVMessage.image != null && !lastVMessage.image.isEmpty()) {
                    desc = context.getString(R.string.message_desc_image);
                }

                if (AppSettings.getCurrentUserId().equals(String.valueOf(lastVMessage.accountId))) {
                    desc = "You: " + desc;
                }

                // The last message's time overrides the chat's updated_at when both exist.
                c.setTime(AppSettings.parseDate(lastVMessage.getUpdated_at()));
            } else {
                // With no last message the description is the loading string, though such a chat
                // is not stored below.
                desc = context.getString(R.string.loading);
            }

            if (!fetchOnly) {
                //store locally if a last message exists, unless it is a support message for the support account
                if (!Utility.isEmpty(lastVMessage) && !("14421".equals(AppSettings.getCurrentUserId()) && "Support".equalsIgnoreCase(lastVMessage.nonce))) {
                    MessageDataSource source = new MessageDataSource(context);
                    source.open();

                    //local chat
                    boolean isNewChat = source.createChat(chatId, chatAccountId, isGroupChat, title, desc, img, c.getTime(), vMessageChat.getUnreadCount()) != -1;

                    // canChat false stores 1 and true stores 0 on every pass, so a change in the
                    // server's flag also reaches an existing chat.
                    if (!vMessageChat.canChat) {
                        source.updateChat(chatId, 1);
                    } else {
                        source.updateChat(chatId, 0);
                    }

                    // Read back after the writes so the notification target holds the stored row.
                    chat = source.getChatById(chatId);

                    for (VMessageUser vMessageUser : userList) {

                        // Each other user is kept under two type codes, "2" with the professional
                        // fields and "1" without; a user already found under a code is not
                        // changed.
                        if (source.checkUser(String.valueOf(vMessageUser.accountId), "2") == null) {
                            source.createUser(vMessageUser.accountId, "2", vMessageUser.name, vMessageUser.image,
                                    vMessageUser.proId, vMessageUser.proName, vMessageUser.proName);
                        }

                        if (isNewChat) source.addUserToChat(chatId, vMessageUser.accountId, "2");

                        if (source.checkUser(String.valueOf(vMessageUser.accountId), "1") == null) {
                            source.createUser(vMessageUser.accountId, "1", vMessageUser.name, vMessageUser.image,
                                    null, null, null);

                        }

                        if (isNewChat) source.addUserToChat(chatId, vMessageUser.accountId, "1");

                    }

                    source.close();
                }

            } else {
                // Fetch-only builds an unsaved chat with the same display fields; it is used only
                // as the notification target for getAllMessages.
                chat = new VMessageChat();
                chat.id = chatId;
                chat.title = title;
                chat.desc = desc;
                chat.image = img;
                chat.lastDate = c.getTime();


            }

            if (getMessages) {
                // The target is null when the chat was not stored, which turns off message
                // notifications, though the message pages are still fetched and stored.
                getAllMessages(context, vMessageChat, notify, chat);
            }
        }
        Timber.d("prepare chat :" + vMessageChat.toString());

        return vMessageChat;
    }

    /**
     * Converts a list of server chats into new summary VMessageChat objects, skipping null
     * entries, and, unless fetchOnly, saves them in one createChats call and records every listed
     * user and their membership. Unlike processChat it uses professional profile data for
     * one-to-one chats, compares the last message's db_id with AppSettings.account_id for the
     * "You: " prefix, and dates chats by the last message's created_at. The returned list holds
     * only the summaries; the input chats change only in their users' image and professional
     * fields.
     */
    public static List<VMessageChat> processChats(Context context, List<VMessageChat> vMessageChats, boolean fetchOnly,
                                                  boolean notify, boolean getMessages) throws Exception {
        List<VMessageChat> processedChats = new ArrayList<>();

        String title = "";
        String img = "";

        for (VMessageChat vMessageChat : vMessageChats) {
            if (vMessageChat != null) {

            VMessageChat tempChat = new VMessageChat();

            boolean isGroupChat = setGroupChat(vMessageChat.getUsers_count());

            List<VMessageUser> vmessageUsers = vMessageChat.getUsers();
            if (vmessageUsers != null) {
                for (VMessageUser user : vmessageUsers) {
                    //if default image is null then just make it blank
                    user.image = (user.image == null) ? "" : user.image;

                    // Each user in turn overwrites title and img, so the last user in the list
                    // decides them.
                    if (!isGroupChat) {
                        if (user.getProfessional() != null) {
                            //if this user isn't the current user
                            if (!AppSettings.account_id.equalsIgnoreCase(String.valueOf(user.accountId))) {
                                user.proId = (user.getProfessional().getId() == null) ? "" : user.getProfessional().getId();
                                user.proImage = (user.getProfessional().getUserImg() == null) ? "" : user.getProfessional().getUserImg();
                                user.proName = (user.getProfessional().brandname == null) ? "" : user.getProfessional().brandname;

                                // For example an empty proImage falls back to the user's own
                                // image, while a non-empty proImage is used as it is.
                                img = (user.proImage.isEmpty()) ? user.image : user.proImage;

                                //use the username if user is still using it
                                if (user.getProfessional().username == null) {
                                    title = user.proName;
                                } else {
                                    title = user.getProfessional().username;
                                }
                            }
                            //if this user is the current user
                            else {
                                img = user.image;
                                title = user.name;
                            }
                        } else {
                            img = user.image;
                            title = user.name;
                        }

                    }
                    //group chats get a generic title and no image
                    else {
                        title = context.getString(R.string.group_chat_title);
                        img = "";
                    }

                }
            }


                String desc;
                // A null last message gives an empty description here, which the else branch below
                // replaces with the loading string.
                desc = (vMessageChat.getLast_message() == null) ? "" : vMessageChat.getLast_message().message;

                VMessage lastVMessage = vMessageChat.getLast_message();
                Calendar c = Calendar.getInstance();
                //if last message exists in chat then
                if (lastVMessage != null) {
                    if (lastVMessage.image != null && !lastVMessage.image.isEmpty()) {
                        desc = context.getString(R.string.message_desc_image);
                    }

                    // The own-message check here uses the message's db_id and
                    // AppSettings.account_id.
                    if (AppSettings.account_id.equals(String.valueOf(lastVMessage.db_id))) {
                        desc = "You: " + desc;
                    }

                    // The chat is dated by the last message's created_at; without a last message
                    // it keeps the current time.
                    c.setTime(AppSettings.parseDate(lastVMessage.getCreated_at()));
                } else {
                    desc = context.getString(R.string.loading);
                }

                tempChat.id = vMessageChat.id;

                tempChat.chat_account_id = vMessageChat.chat_account_id;

                // users_count is carried over with id, chat_account_id and unread count; the users
                // list itself is not copied.
                tempChat.setUsers_count(vMessageChat.getUsers_count());

                tempChat.title = title;
                tempChat.image = img;
                tempChat.desc = desc;
                tempChat.lastDate = c.getTime();
                tempChat.setUnreadCount(vMessageChat.getUnreadCount());

                processedChats.add(tempChat);
        }

        }

        // Storage runs in one pass after all summaries are built; fetch-only returns the summaries
        // without touching the database.
        if (!fetchOnly) {

            MessageDataSource source = new MessageDataSource(context);
            source.open();

            source.createChats(processedChats);

                // Membership is added for every user on every call, whether or not the chat
                // already existed, under both type codes "2" and "1".
                for (VMessageChat vMessageChat: vMessageChats) {
                    // Null chats and chats without users add no user rows.
                    if (vMessageChat == null || vMessageChat.getUsers() == null) continue;

                    String chatId = vMessageChat.id;

                    for (VMessageUser vMessageUser : vMessageChat.getUsers()) {

                        if (source.checkUser(String.valueOf(vMessageUser.accountId), "2") == null) {

                            source.createUser(vMessageUser.accountId, "2", vMessageUser.name, vMessageUser.image,
                                    vMessageUser.proId, vMessageUser.proName, vMessageUser.proName);
                        }
                        source.addUserToChat(chatId, vMessageUser.accountId, "2");

                        if (source.checkUser(String.valueOf(vMessageUser.accountId), "1") == null) {
                            source.createUser(vMessageUser.accountId, "1", vMessageUser.name, vMessageUser.image,
                                    null, null, null);

                        }
                        source.addUserToChat(chatId, vMessageUser.accountId, "1");

                    }

                }


            source.close();
        }

        return processedChats;
    }


    /**
     * Pages through every message of a chat after getting a token, storing messages not yet known
     * locally and checking for a notification on each page. The first response's lastPage bounds
     * the loop, and lastPage 0 ends it at once as an empty chat. It sends BROADCAST_MESSAGE after
     * a full walk and BROADCAST_MESSAGE_FAILED when a page fails or any exception occurs.
     */
    private static void getAllMessages(final Context context, final VMessageChat vMessageChat, final boolean notify, final VMessageChat notifyLastChatMessage) {

        final List<VMessage> vMessages = new ArrayList<>();

        if (!Utility.isEmpty(vMessageChat)) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    Timber.d("Chat object is not empty");
                    String chatId = vMessageChat.id;

                    int page = 1;
                    // lastPage starts negative so only the first response sets it; later pages
                    // never change the bound.
                    int lastPage = -1;

                    MessageDataSource sourceM = new MessageDataSource(context);

                    try {
                        do {

                            Response<ResponseWrapper<List<VMessage>>> response = RestClient.get()
                                    .getChatMessages(chatId, page, accessToken).execute();
                            // Any failed or empty page ends the whole walk with a failure
                            // broadcast; messages from earlier pages stay stored.
                            if (response == null || !response.isSuccessful() || Utility.isEmpty(response.body())) {
                                Intent i = new Intent(AppSettings.BROADCAST_MESSAGE_FAILED);
                                context.sendBroadcast(i);
                                return;
                            }

                            ResponseWrapper<List<VMessage>> messagesResponseWrapper = response.body();

                            if (messagesResponseWrapper != null) {

                                sourceM.open();

                                if (lastPage < 0) {
                                    lastPage = messagesResponseWrapper.lastPage;
                                    // With lastPage 0 the loop breaks while page is 1, so the
                                    // check after the loop (1 > 0) still sends the success
                                    // broadcast.
                                    if (lastPage == 0) {
                                        Timber.d("Chat is empty");
                                        break;
                                    } else {
                                        Timber.d("Last page of chat :" + lastPage);
                                    }
                                }
                                VMessage lastMessage = null;

                                if (!Utility.isEmpty(messagesResponseWrapper.getData())) {

                                    vMessages.addAll(messagesResponseWrapper.getData());

                                    for (VMessage vMessage : messagesResponseWrapper.getData()) {
                                        // prepareMessage may return null; such a message is not
                                        // stored and, if it ends the page, leaves lastMessage null
                                        // so no notification is sent for that page.
                                        vMessage = FragmentChats.prepareMessage(context, vMessage);

                                        //store the message if it doesn't exist locally
                                        if (vMessage != null) {
                                            // A message is stored only if its messageId is unknown
                                            // and either no stored message has the same nonce or
                                            // its nonce is "Support" while the current user is not
                                            // account 14421; a second copy with a new messageId
                                            // but an already stored ordinary nonce is skipped.
                                            VMessage messageById = sourceM.getMessageByMessageId(vMessage.messageId);

                                            //support messages skip the nonce check unless this is the support account
                                            if (messageById == null
                                                    && (("Support".equalsIgnoreCase(vMessage.nonce) && !"14421".equals(AppSettings.getCurrentUserId()))
                                                    || (sourceM.getMessageByNonce(vMessage.nonce)) == null)) {
                                                sourceM.createMessage(vMessage);
                                            }
                                        }
                                        lastMessage = vMessage;

                                    }
                                }
                                // The source is opened and closed per page; the finally block also
                                // closes it on every exit, including the early return.
                                sourceM.close();

                                Timber.d("lastMessage notify:" + lastMessage + ", unread_count=" + (lastMessage == null ? "" : String.valueOf(lastMessage.unreadCount)));

                                // A notification needs notify, a target chat, a last message from
                                // another account and an unread count above zero; it is checked
                                // per page, so a walk over several pages can notify more than
                                // once.
                                if (notify && notifyLastChatMessage != null && lastMessage != null && !lastMessage.getAccount().accountId.equals(AppSettings.getCurrentUserId())
                                        && lastMessage.unreadCount > 0) {
                                    GcmIntentService.sendChatNotification(context, notifyLastChatMessage, lastMessage, "");
                                }

                            }

                            Timber.d("page: " + page + ", lastPage: " + lastPage);
                        } while (++page <= lastPage);//continue until you have retrieved all messages

                        // After a complete walk page is lastPage + 1; for lastPage 3, pages 1 to 3
                        // are fetched and the loop stops with page 4, so the success broadcast
                        // follows.
                        if (page > lastPage) {
                            Intent i = new Intent(AppSettings.BROADCAST_MESSAGE);
                            context.sendBroadcast(i);
                        }
                    } catch (Exception e) {
                        // Any exception ends the walk with the failure broadcast, keeping the
                        // pages already stored.
                        e.printStackTrace();
                        Intent i = new Intent(AppSettings.BROADCAST_MESSAGE_FAILED);
                        context.sendBroadcast(i);
                    } finally {
                        sourceM.close();
                    }
                }

                @Override
                public void failure(String msg) {
                    // A token failure shows an error but sends no message broadcast.
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(context, null, throwable, false);
                }
            });

        }

    }

    /**
     * Fetches a chat's messages in pages of 20 sized from its total_count, stores unseen ones by
     * the same rules as getAllMessages, and returns every fetched message, including ones already
     * stored. It uses AppSettings.access_token directly instead of requesting a token. A failed
     * page is skipped and the loop moves on, while an exception stops it and returns what was
     * gathered.
     */
    private static List<VMessage> getMessages(final Context context, final VMessageChat vMessageChat, final boolean notify, final VMessageChat notifyLastChatMessage) {


        List<VMessage> vMessages = new ArrayList<>();

        if (!Utility.isEmpty(vMessageChat)) {
            Timber.d("Chat object is not empty");

            String chatId = vMessageChat.id;
            int results = 20;
            int totalItems = vMessageChat.getTotal_count();

            // total pages of complete data
            double totalpages = (double) totalItems / results;
            // For example a total_count of 45 gives 45 / 20 = 2.25 and so 3 pages, and a
            // total_count of 0 gives 0 pages and no request.
            int totalPages = (int) Math.ceil(totalpages);
            Timber.d("Total pages: " + totalPages);

            MessageDataSource sourceM = new MessageDataSource(context);
            try {
                for (int page = 1; page <= totalPages; page++) {
                    Response<ResponseWrapper<List<VMessage>>> messagesResponseWrapperResponse = RestClient.get()
                            .getMessages(chatId, page, results, AppSettings.access_token).execute();

                    if (messagesResponseWrapperResponse != null && messagesResponseWrapperResponse.isSuccessful()) {

                        ResponseWrapper<List<VMessage>> messagesResponseWrapper = messagesResponseWrapperResponse.body();
                        if (messagesResponseWrapper != null) {

                            sourceM.open();

                            VMessage lastMessage = null;

                            if (!Utility.isEmpty(messagesResponseWrapper.getData())) {

                                vMessages.addAll(messagesResponseWrapper.getData());

                                for (VMessage vMessage : messagesResponseWrapper.getData()) {
                                    vMessage = FragmentChats.prepareMessage(context, vMessage);

                                    //store the message if it doesn't exist locally
                                    if (vMessage != null) {
                                        VMessage messageById = sourceM.getMessageByMessageId(vMessage.messageId);

                                        //support messages skip the nonce check unless this is the support account
                                        if (messageById == null
                                                && (("Support".equalsIgnoreCase(vMessage.nonce) && !"14421".equals(AppSettings.getCurrentUserId()))
                                                || (sourceM.getMessageByNonce(vMessage.nonce)) == null)) {
                                            sourceM.createMessage(vMessage);
                                        }
                                    }
                                    lastMessage = vMessage;

                                }
                            }
                            sourceM.close();

                            // Unlike getAllMessages, this notification has no unread-count
                            // condition and compares the sender with AppSettings.account_id.
                            if (notify && notifyLastChatMessage != null && lastMessage != null && !lastMessage.getAccount().accountId.equals(AppSettings.account_id)) {
                                GcmIntentService.sendChatNotification(context, notifyLastChatMessage, lastMessage, "");
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sourceM.close();
            }
        }

        return vMessages;

    }


    /**
     * Reads users_count from a JSON chat; getInt throws JSONException when the key is missing or
     * not a number, and more than two users means a group.
     */
    private static boolean setGroupChat(final JSONObject getChat) throws JSONException {
        return (getChat.getInt("users_count") > 2);
    }

    /**
     * A chat with more than two members is a group: 2 gives false, 3 gives true.
     */
    private static boolean setGroupChat(final int users_count) throws JSONException {
        return (users_count > 2);
    }

}
