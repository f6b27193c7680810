/*
 * Handles incoming Firebase push messages: it first waits for a user token, then routes the data
 * payload by its keys. Chat messages are stored in the local message database and may raise a chat
 * notification, while delivery and read receipts update stored message status and every other
 * payload becomes a general notification. A payload link that is a valid web URL opens an activity
 * at once instead. A sticky event-bus subscription records the chat currently on screen in a
 * static field, and sendChatNotification compares against it to stay silent for that chat. Both
 * notification methods take new notification ids from one stored counter, and deregisterIdentifier
 * separately asks the server to drop this device's registration.
 */
package com.priviro.services.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.URLUtil;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.db.MessageDataSource;
import com.priviro.services.event.MessageScreenEvent;
import com.priviro.services.event.NotificationUnreadCntEvent;
import com.priviro.services.home.chat.FragmentChats;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Oauth;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.VMessage;
import com.priviro.services.model.VMessageChat;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.FileUtils;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.NotificationUtils;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import net.grandcentrix.tray.TrayAppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class GcmIntentService extends FirebaseMessagingService {
    public static final String TAG = "GCM Inc";
    /**
     * Used as the request code of every PendingIntent built here; the booking and chat intents
     * also get a timestamp action, so each one still differs from the last.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final int NOTIFICATION_BOOKING_ID = 0;
    NotificationCompat.Builder builder;
    /**
     * Account the current push is attributed to, set by getUserIdForPush and then compared with
     * the sender and the current user to decide on prompts, receipts and broadcasts.
     */
    private String userIdForPush = "";
    /**
     * Chat shown on screen, taken from the latest sticky MessageScreenEvent; a chat notification
     * is skipped when its chat id equals this value.
     */
    private static String chatId;
    /**
     * Circular sender image for the notification being built; reset to null before each load and
     * read directly by sendChatNotification, so it must be loaded before that call.
     */
    private static Bitmap bitmap;

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        AppSettings.getUserToken(new GetTokenCallback() {
            // The anonymous callback registers itself on the event bus, so a sticky
            // MessageScreenEvent posted earlier is delivered as soon as it registers; removing the
            // sticky event afterwards means each screen event is consumed once.
            @Subscribe(sticky = true)
            public void getChatIdMessageScreen(MessageScreenEvent messageScreenEvent) {
                GcmIntentService.chatId = messageScreenEvent.getChatId();
                Timber.d("MessageScreenEvent working. chatId : " + GcmIntentService.chatId);
                EventBus.getDefault().removeStickyEvent(messageScreenEvent);
            }

            @Override
            public void success(String accessToken) {

                // EventBus rejects a second registration of the same subscriber, hence the check;
                // registering here also pulls in the sticky screen event before any chat
                // notification decision is made.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }

                if (remoteMessage.getNotification() != null) {
                    remoteMessage.getNotification().getTitle();
                    remoteMessage.getNotification().getBody();
                }
                Map<String, String> data = remoteMessage.getData();
                remoteMessage.getMessageType();
                String link = "";
                // Only payloads with data are handled; a message carrying only a notification part
                // falls straight through to the unregister at the end.
                if (!Utility.isEmpty(data)) {
                    // The raw payload map is persisted as text before any parsing, so it is kept
                    // even if a later step fails.
                    FileUtils.saveGCMMessage(GcmIntentService.this.getApplicationContext(), data.toString());
                    int msg_type = 0;
                    link = data.get("link");
                    if (!Utility.isEmpty(link)) {
                        // Links already in the app scheme pass untouched; anything else is tested
                        // as a web URL, and only strings that fail that test get the scheme
                        // prepended.
                        if (!link.startsWith("priviro://")) {
                            boolean isValid = URLUtil.isValidUrl(link);
                            // A valid web URL launches WelcomeActivity as a new task with type 22
                            // and the url extra, and processing of this push stops right here.
                            if (isValid) {
                                Intent intent = new Intent(GcmIntentService.this.getApplicationContext(), WelcomeActivity.class);
                                intent.putExtra("type", 22);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("com.priviro.services");
                                intent.putExtra("url", link);
                                GcmIntentService.this.getApplicationContext().startActivity(intent);
                                return;
                            }
                            link = "priviro://" + link;
                        }
                    }
                    Log.v("GCM", "Format: " + data);
                    // The payload is dispatched on the first of these keys it contains, in this
                    // order; a payload with none of them falls to the general notification branch.
                    if (data.containsKey("_chat_message")) {
                        VMessage vMessage;
                        String message = data.get("_chat_message");
                        MessageDataSource dataSource = null;
                        try {
                            // prepareMessage builds the message object from the JSON string; a
                            // null result abandons the push.
                            vMessage = FragmentChats.prepareMessage(GcmIntentService.this.getBaseContext(), new JSONObject(message));
                            if (vMessage == null) return;
                            Timber.d("GCM message:" + vMessage.toString());
                            // The user session is loaded first because getUserIdForPush reads the
                            // primary session and current user id.
                            AppSettings.loadUser(getApplicationContext());
                            getUserIdForPush(vMessage.ownerId);

                            // Support-tagged messages for account 14421 are not processed
                            if (vMessage == null || "14421".equals(userIdForPush) && "Support".equals(vMessage.nonce)) {
                                EventBus.getDefault().unregister(this);
                                return;
                            }
                            // The badge value is a JSON object of notification and unread-chat
                            // counts; they are posted as a sticky event only when the push belongs
                            // to the current user, and a malformed badge is logged and ignored
                            // without stopping the message handling.
                            if (data.containsKey("badge")) {
                                try {
                                    JSONObject jsonObj = new JSONObject(data.get("badge"));
                                    int notificationCnt = jsonObj.getInt("new_notification_count");
                                    int msgCnt = jsonObj.getInt("unread_chat_count");
                                    if (AppSettings.getCurrentUserId().equals(userIdForPush))
                                        EventBus.getDefault().postSticky(new NotificationUnreadCntEvent(notificationCnt, msgCnt));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Duplicate guard: only the single most recently handled id is stored,
                            // so an identical push arriving right after the previous one is
                            // dropped, while the same store is shared with the general
                            // notification branch.
                            String checkId = vMessage.messageId + "";

                            String saved = FileUtils.loadMessageId(GcmIntentService.this.getApplicationContext());
                            if (saved != null) {
                                if (saved.equals(checkId))
                                    return;
                            }


                            // The id is stored before database work starts, so a later failure
                            // still marks this message as seen.
                            FileUtils.saveMessageId(GcmIntentService.this.getApplicationContext(), checkId);
                            dataSource = new MessageDataSource(GcmIntentService.this.getBaseContext());
                            dataSource.open();
                            boolean notify = true;
                            // A known chat gets its preview text and time updated; when the
                            // message came from this account the preview is prefixed, so "hi"
                            // becomes "You: hi".
                            VMessageChat chat = dataSource.getChatById(vMessage.chatId);
                            String textMsg = vMessage.message;
                            if (chat != null) {
                                if (vMessage.accountId.equals(userIdForPush))
                                    textMsg = "You: " + textMsg;
                                dataSource.updateChat(chat.id, chat.title, textMsg, vMessage.receivedAt);
                            } else {
                                // For an unknown chat the sync service fetches it instead; the
                                // notify flag and the serialized message go along only when
                                // someone else sent it, and the local notification is cancelled
                                // because the service now owns that job.
                                Intent msgIntent = new Intent(getApplicationContext(), MessageSyncIntent.class);
                                msgIntent.putExtra("id", vMessage.chatId);
                                msgIntent.putExtra("getMessage", true);
                                msgIntent.putExtra("userIdForPush", userIdForPush);
                                if (!userIdForPush.equals(vMessage.accountId)) {
                                    msgIntent.putExtra("notify", true);
                                    try {
                                        msgIntent.putExtra("message", Utility.getObjectMapper().writeValueAsString(vMessage));
                                    } catch (JsonProcessingException e) {
                                        e.printStackTrace();
                                    }
                                }
                                getApplicationContext().startService(msgIntent);
                                notify = false;
                            }
                            boolean check = false;
                            // A nonce matching a stored message means this push echoes a message
                            // sent from this device, so it is never announced; a copy still marked
                            // as sending is moved to sent.
                            if (vMessage.nonce != null) {
                                VMessage vMsg = dataSource.getMessageByNonce(vMessage.nonce);
                                if (vMsg != null) {
                                    notify = false;
                                    check = true;
                                    if (vMsg.messageStatus == VMessage.TYPE_SENDING) {
                                        Timber.d("GCM message sent");
                                        vMsg.messageStatus = VMessage.TYPE_SENT;
                                        dataSource.updateMessage(vMsg.db_id, vMsg);
                                    }
                                }
                            }
                            // Without a nonce match the message is looked up by server id: an
                            // unknown id is inserted, a known one is not announced again and is
                            // moved from sending to sent, and messages from this account never
                            // notify.
                            if (!check) {
                                VMessage vMsg = dataSource.getMessageByMessageId(vMessage.messageId);
                                if (vMsg == null)
                                    dataSource.createMessage(vMessage);
                                else {
                                    notify = false;
                                    if (vMsg.messageStatus == VMessage.TYPE_SENDING) {
                                        vMsg.messageStatus = VMessage.TYPE_SENT;
                                        dataSource.updateMessage(vMsg.db_id, vMsg);
                                    }
                                }
                                if (vMessage.accountId.equals(userIdForPush)) {
                                    notify = false;
                                }
                            }
                            // The database is closed before the slow image load; the finally block
                            // closing it again covers the paths that exit through an exception.
                            dataSource.close();
                            String large_image = vMessage.senderImage;
                            // Width and height come from AppSettings.getPixel with 64; the Glide
                            // future's get blocks this thread until the circular image is ready,
                            // and any failure leaves bitmap null so the chat notification uses the
                            // default image.
                            int notifySize = (int) AppSettings.getPixel(getApplicationContext(), 64);
                            bitmap = null;
                            try {
                                bitmap = Glide.with(GcmIntentService.this.getApplicationContext())
                                        .load(large_image)
                                        .asBitmap()
                                        .transform(new CircleTransform(getApplicationContext()))
                                        .into(notifySize, notifySize).get();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Reached only when chat was found, since the unknown-chat path turns
                            // notify off, so sendChatNotification always receives a non-null chat.
                            if (notify)
                                sendChatNotification(GcmIntentService.this.getApplicationContext(), chat, vMessage, link);
                            FileUtils.saveSync(GcmIntentService.this.getApplicationContext(), -1);

                            // The chat list refresh broadcast goes out only when the push belongs
                            // to the signed-in account.
                            if (userIdForPush.equals(AppSettings.getCurrentUserId())) {
                                Intent chatIntent = new Intent(AppSettings.BROADCAST_CHAT);
                                GcmIntentService.this.getApplicationContext().sendBroadcast(chatIntent);
                            }
                            // A delivery receipt is sent only for messages written by someone
                            // else; the call runs synchronously inside the token callback and its
                            // errors are swallowed.
                            if (!vMessage.accountId.equals(userIdForPush))
                                AppSettings.getAccessToken(new GetTokenCallback() {
                                    @Override
                                    public void success(String accessToken) {
                                        try {
                                            RestClient.get().sendMessageReceived(
                                                    vMessage.messageId, accessToken
                                            ).execute();
                                        } catch (Exception e) {
                                        }
                                    }

                                    @Override
                                    public void failure(String message) {
                                        Utility.displayErrors(getApplicationContext(), null, new Throwable(message), false);
                                    }
                                });
                        } catch (Exception e) {
                            // Any failure while parsing or storing ends this branch after logging;
                            // the finally block makes sure the database is closed on every exit.
                            e.printStackTrace();
                        } finally {
                            if (dataSource != null) {
                                dataSource.close();
                            }
                        }
                    } else if (data.containsKey("_chat_received")) {
                        // A delivery receipt: the stored message with this "_id" is marked
                        // received and the chat screens are told to refresh; a failed lookup is
                        // caught by the surrounding handler.
                        String message = data.get("_chat_received");
                        MessageDataSource dataSource = null;
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            String id1 = jsonObject.getString("_id");
                            dataSource = new MessageDataSource(GcmIntentService.this.getApplicationContext());
                            dataSource.open();
                            VMessage msg = dataSource.getMessageByMessageId(id1);
                            msg.messageStatus = VMessage.TYPE_RECEIVED;
                            dataSource.updateMessage(msg.db_id, msg);
                            dataSource.close();
                            Intent chatIntent = new Intent(AppSettings.BROADCAST_CHAT);
                            GcmIntentService.this.getApplicationContext().sendBroadcast(chatIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (dataSource != null)
                                dataSource.close();
                        }
                    } else if (data.containsKey("_chat_deleted") || data.containsKey("_chat_restored")) {
                        // Deleted or restored chats need no handling here
                    } else if (data.containsKey("_chat_read")) {
                        // A read receipt carries the chat id and last read message id; setLastRead
                        // applies them for userIdForPush, which this branch does not recompute, so
                        // it keeps the value left by an earlier push or stays empty.
                        String message = data.get("_chat_read");
                        MessageDataSource dataSource = null;
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            String id1 = jsonObject.getString("chat_id");
                            String mess_id = jsonObject.getString("_id");
                            Log.v("getMessage", "getMessage: " + mess_id);
                            dataSource = new MessageDataSource(GcmIntentService.this.getApplicationContext());
                            dataSource.open();
                            int read = dataSource.setLastRead(id1, mess_id, userIdForPush);
                            Log.v("read", "read: " + read);
                            dataSource.close();
                            Intent chatIntent = new Intent(AppSettings.BROADCAST_CHAT);
                            GcmIntentService.this.getApplicationContext().sendBroadcast(chatIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (dataSource != null)
                                dataSource.close();
                        }
                    } else if (data.containsKey("_chat_message_deleted") || data.containsKey("_chat_message_restored") ||
                            data.containsKey("_chat_typing")) {
                        // Message deletions, restores and typing events need no handling here
                    } else {
                        // General notification: the action defaults to "-1", and a non-numeric
                        // action throws in parseInt, which the outer catch logs, so no
                        // notification is shown.
                        String actionStr = "-1";
                        try {
                            if (data.containsKey("action"))
                                actionStr = data.get("action");
                            msg_type = Integer.parseInt(actionStr);
                            long sentAt;
                            // With a "_created_at" value it is parsed in the device time zone; if
                            // any parsing throws, the current time is used as the notification
                            // time.
                            try {
                                if (data.containsKey("_created_at"))
                                    sentAt = AppSettings.parseDate(data.get("_created_at"), TimeZone.getDefault()).getTime();
                                else
                                    sentAt = AppSettings.parseNotificationDate(data.get("_created_at"), TimeZone.getDefault()).getTime();
                            } catch (Exception e) {
                                sentAt = Calendar.getInstance().getTimeInMillis();
                            }
                            // Same single-id duplicate guard as for chat messages; a payload
                            // without "_id" is never recorded.
                            String id = data.get("_id");
                            String checkId = FileUtils.loadMessageId(GcmIntentService.this.getApplicationContext());
                            if (checkId != null) {
                                if (checkId.equals(id))
                                    return;
                            }
                            if (id != null)
                                FileUtils.saveMessageId(GcmIntentService.this.getApplicationContext(), id);
                            String msg = data.get("message");
                            String large_image = data.get("image");
                            String title = data.get("title");
                            // The booking id is handed to sendNotification as its user_id
                            // argument, where it keys the notification id and becomes the booking
                            // extra.
                            String booking_master_id = "";
                            if (data.containsKey("booking_master_id"))
                                booking_master_id = data.get("booking_master_id");
                            String pro_id = "";
                            if (data.containsKey("professional_id"))
                                pro_id = data.get("professional_id");

                            String user_id = data.get("user_id");
                            AppSettings.loadUser(getApplicationContext());
                            getUserIdForPush(user_id);

                            if (data.containsKey("badge")) {
                                try {
                                    JSONObject jsonObj = new JSONObject(data.get("badge"));
                                    int notificationCnt = jsonObj.getInt("new_notification_count");
                                    int msgCnt = jsonObj.getInt("unread_chat_count");
                                    if (AppSettings.getCurrentUserId().equals(userIdForPush))
                                        EventBus.getDefault().postSticky(new NotificationUnreadCntEvent(notificationCnt, msgCnt));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            int notifySize = (int) AppSettings.getPixel(getApplicationContext(), 64);
                            // Integer division keeps the hundreds digit as the category: action
                            // "205" gives 2, and the default "-1" gives 0, which sendNotification
                            // treats as a generic notification with id 0.
                            msg_type /= 100;
                            bitmap = null;
                            try {
                                bitmap = Glide.with(GcmIntentService.this.getApplicationContext())
                                        .load(large_image)
                                        .asBitmap()
                                        .transform(new CircleTransform(getApplicationContext()))
                                        .into(notifySize, notifySize).get();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Listeners of the notification broadcast are told to refresh before
                            // the notification itself is posted.
                            Intent showIntent = new Intent(AppSettings.BROADCAST_NOTIFICATION);
                            GcmIntentService.this.getApplicationContext().sendBroadcast(showIntent);
                            sendNotification(GcmIntentService.this.getApplicationContext(), msg_type, title, msg, sentAt, null, booking_master_id, bitmap, pro_id, link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Unregistering after handling lets the next push register a fresh callback and
                // pick up a newer sticky screen event.
                EventBus.getDefault().unregister(this);
            }

            @Override
            public void failure(String message) {

            }
        });
    }

    // Picks which signed-in account the push belongs to, defaulting to the current user
    private void getUserIdForPush(String ownerId) {
        // Without a primary professional id or any secondary accounts only one account is signed
        // in, so the push always belongs to the current user.
        if (Utility.isEmpty(AppSettings.getPrimarySession().primaryProfessionalId)
                || Utility.isEmpty(AppSettings.getPrimarySession().secondaryProList)) {
            userIdForPush = AppSettings.getCurrentUserId();
        } else {
            // The owner is matched against the primary user first and then against each secondary
            // account; a secondary match overrides the primary one and stops the scan.
            if (ownerId.equals(AppSettings.getPrimarySession().primaryUserId))
                userIdForPush = AppSettings.getPrimarySession().primaryUserId;

            for (Map.Entry<String, Oauth> temp : AppSettings.getPrimarySession().secondaryProList.entrySet()) {
                if (ownerId.equals(temp.getValue().userId)) {
                    userIdForPush = temp.getValue().userId;
                    break;
                }
            }

            // If nothing set a value, the current user is used as the fallback.
            if (Utility.isEmpty(userIdForPush))
                userIdForPush = AppSettings.getCurrentUserId();
        }
    }

    /**
     * Tells the server to forget this device for the given user: the stored registration id, user
     * id and a fresh access token go to the delete-device call, which runs asynchronously with its
     * outcome only logged.
     */
    public static void deregisterIdentifier(final String userId, final Context context) {
        AppSettings.getAccessToken(new GetTokenCallback() {

            @Override
            public void success(String accessToken) {
                Map<String, String> params = new VaniHashMap<>();
                params.put("identifier", AppSettings.getRegistrationId(context));
                params.put("user_id", userId);
                params.put("access_token", accessToken);
                Timber.d("device unregister params : " + params.toString());
                Call<ResponseWrapper<Object>> call = RestClient.get().deleteDevice(params);
                call.enqueue(new Callback<ResponseWrapper<Object>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Object>> call, Response<ResponseWrapper<Object>> response) {
                        // An empty response, an unsuccessful status and an empty body are all
                        // logged alike as a failed removal.
                        if (Utility.isEmpty(response)) {
                            Log.v("GCM", "Remove Fail. ");
                        } else if (!response.isSuccessful() || Utility.isEmpty(response.body())) {
                            Log.v("GCM", "Remove Fail. ");
                        } else {
                            String msg = response.body().message;
                            Log.v("GCM", "Remove Success: " + msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Object>> call, Throwable t) {
                        Log.v("GCM", "Remove Fail. ");
                    }
                });
            }

            @Override
            public void failure(String message) {
                // A failure to get an access token is reported through the shared error display
                // and the server is never called.
                Utility.displayErrors(context, null, new Throwable(message), false);
            }
        });
    }

    /**
     * Builds and posts a general notification; under API 26 it uses the system notification
     * manager, otherwise the manager from NotificationUtils, and it is called from this file with
     * messages null.
     */
    private static void sendNotification(Context context, int msg_type, String title, String msg, long send_at, ArrayList<VMessage> messages, String user_id, Bitmap bitmap, String pro_id, String link) {
        NotificationManager mNotificationManager = null;
        NotificationUtils notificationUtils = null;
        if (Build.VERSION.SDK_INT < 26)
            mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        else
            notificationUtils = new NotificationUtils(context);
        int nId = 0;
        // Category 0 always uses id 0, so each generic notification replaces the previous one;
        // other categories reuse an id stored under user_id, or take the next counter value, for
        // example a counter of 4 gives id 5 and is written back.
        if (msg_type != 0) {
            TrayAppPreferences preferences = new TrayAppPreferences(context);
            nId = preferences.getInt(user_id, -1);
            if (nId == -1) {
                int cnt = preferences.getInt("notify_id_counter", -1);
                if (cnt == -1)
                    nId = 1;
                else
                    nId = cnt + 1;

                preferences.put("notify_id_counter", nId);
            }
        }
        PendingIntent pIntent;
        // Categories 1, 2 and 5 open MessageBookingIntent with the booking, professional, link and
        // notification-id extras; the timestamp action keeps each PendingIntent distinct so
        // FLAG_UPDATE_CURRENT does not overwrite another notification's extras.
        if (msg_type == 1 || msg_type == 2 || msg_type == 5) {
            Intent intentM = new Intent(context, MessageBookingIntent.class);
            intentM.putExtra("proId", pro_id);
            intentM.putExtra("booking_id", "" + user_id);
            intentM.putExtra("link", link);
            intentM.putExtra("notify_id_counter", nId);
            intentM.setAction(Long.toString(System.currentTimeMillis()));

            pIntent = PendingIntent.getService(context, NOTIFICATION_ID, intentM, PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            // All other categories open MessageIntent without extras.
            pIntent = PendingIntent.getService(context, NOTIFICATION_ID, new Intent(context, MessageIntent.class), 0);
        }

        // A missing title falls back to the app name.
        if (title == null)
            title = context.getString(R.string.app_name);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "com.priviro.services")
                        .setLargeIcon(bitmap)
                        .setSmallIcon(R.drawable.vt_logo_white)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setContentInfo(context.getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setColor(ContextCompat.getColor(context, R.color.pink500))
                        .setWhen(send_at);
        if (bitmap != null) {
            mBuilder.setLargeIcon(bitmap);
        }
        String name = "";
        // With a message list the text turns into an inbox summary: three messages give "3 new
        // messages", one gives "1 new message", and the title becomes the sender name of the last
        // message.
        if (messages != null) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for (VMessage vMessage : messages) {
                String msgStr = vMessage.message;
                inboxStyle.addLine(msgStr);
                name = vMessage.name;
            }
            String summary = messages.size() + " new message";
            if (messages.size() > 1)
                summary += "s";
            inboxStyle.setSummaryText(summary);
            mBuilder.setStyle(inboxStyle);
            mBuilder.setContentText(summary);
            mBuilder.setContentInfo(messages.size() + "");
            mBuilder.setContentTitle(name);
        }
        mBuilder.setContentIntent(pIntent);
        Timber.d("notify : notify_id = " + nId + ", user_id = " + user_id);
        if (Build.VERSION.SDK_INT < 26)
            mNotificationManager.notify(nId, mBuilder.build());
        else
            notificationUtils.getManager().notify(nId, mBuilder.build());

    }

    /**
     * Posts a notification for one chat message unless that chat is on screen; the chat must be
     * non-null, and the large image comes from the static bitmap loaded by the caller.
     */
    public static void sendChatNotification(Context context, VMessageChat chat, VMessage message, String link) {
        NotificationManager mNotificationManager = null;
        NotificationUtils notificationUtils = null;
        if (Build.VERSION.SDK_INT < 26)
            mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        else
            notificationUtils = new NotificationUtils(context);

        Intent intentM = new Intent(context, MessageChatIntent.class);
        // A chat without its own id uses its account chat id; the object is changed in place, so
        // the caller's chat sees the new id as well.
        if (Utility.isEmpty(chat.id))
            chat.id = chat.chat_account_id;
        intentM.putExtra("chatId", chat.id);
        intentM.putExtra("messageOwnerId", message.ownerId);
        intentM.putExtra("link", link);
        intentM.setAction(Long.toString(System.currentTimeMillis()));
        Timber.d("check watching chatId : " + chatId + " , notify chat.id:" + chat.id);
        // The comparison uses the chat id recorded from the last MessageScreenEvent, so the chat
        // the user is reading never gets a notification.
        if (!chat.id.equals(chatId)) {

            PendingIntent pIntent = PendingIntent.getService(context, NOTIFICATION_ID, intentM, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, "com.priviro.services");
            builder.setSmallIcon(R.drawable.vt_logo_white);
            // The chat title is preferred, and the sender's name is used when the chat has none.
            builder.setContentTitle(Utility.isEmpty(chat.title) ? message.name : chat.title);
            builder.setContentText(message.message);
            builder.setContentInfo(context.getString(R.string.app_name));
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.message));
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setWhen(message.receivedAt.getTime());
            builder.setColor(ContextCompat.getColor(context, R.color.pink500));

            // An empty or failed image load falls back to the bundled anonymous avatar, so the
            // notification always carries a large icon.
            if (!Utility.isEmpty(bitmap)) {
                builder.setLargeIcon(bitmap);
            } else {
                Bitmap defaultBitmap = BitmapFactory
                        .decodeResource(context.getResources(), R.drawable.anonymous_customer);
                builder.setLargeIcon(defaultBitmap);
            }

            builder.setContentIntent(pIntent);
            // Each chat keeps one stored notification id, so new messages in the same chat replace
            // its earlier notification; a first message takes the shared counter plus one, for
            // example id 1 when no counter exists yet, and saves it both as the counter and under
            // the chat id.
            TrayAppPreferences preferences = new TrayAppPreferences(context);
            int nId = preferences.getInt(chat.id, -1);
            if (nId == -1) {
                int cnt = preferences.getInt("notify_id_counter", -1);
                if (cnt == -1)
                    nId = 1;
                else
                    nId = cnt + 1;

                preferences.put("notify_id_counter", nId);
                preferences.put(chat.id, nId);
            }

            Timber.d("notify : notify_id = " + nId + ", chat_id = " + chat.id);
            // Posting follows the same API-level split as at the top of this method, so exactly
            // one of the two managers was created and is used here.
            if (Build.VERSION.SDK_INT < 26)
                mNotificationManager.notify(nId, builder.build());
            else
                notificationUtils.getManager().notify(nId, builder.build());
        }

    }
}
