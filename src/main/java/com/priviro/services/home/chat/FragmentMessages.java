/*
 * Chat screen for one conversation: it works out which chat to show from its arguments or a
 * portfolio selection, shows that chat's messages from the local MessageDataSource through
 * MessageAdapter, and sends text and photo messages through RestClient. Outgoing text appears at
 * once as a local row with messageId "0" and a random nonce. prepareResponse, or a PubNub echo
 * matched by message id or nonce, then turns that row into the server copy. getMessages is the
 * main reload path: it clears the shared messages list in place, refills it from the database,
 * marks the latest message read, and refreshes the header, menu and book-now bar. Live updates
 * come from a PubNub channel named after the chat id, joined in onResume and left in onStop, and
 * from broadcasts caught between onResume and onPause; message, receipt and read events and both
 * broadcasts end in getMessages. The header views live in the host activity's toolbar, so the host
 * must provide them and must implement Communicator.
 */
package com.priviro.services.home.chat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.JsonObject;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.squareup.pollexor.Thumbor;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.background.GetMessagesIntent;
import com.priviro.services.background.MessageSyncIntent;
import com.priviro.services.db.MessageDataSource;
import com.priviro.services.event.MessageScreenEvent;
import com.priviro.services.event.NotificationCntCheckEvent;
import com.priviro.services.event.PortfolioSelectionEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Photo;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.VMessage;
import com.priviro.services.model.VMessageChat;
import com.priviro.services.model.VMessageUser;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Communicator;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.ImageUtils;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.FontText;
import com.priviro.services.view.ProgressRequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.grandcentrix.tray.TrayAppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * PermissionsDispatcher processes this annotation and generates
 * FragmentMessagesPermissionsDispatcher. setupAttachment calls its openCameraWithCheck, so
 * openCamera runs only after the camera and storage permissions listed on it are granted.
 */
@RuntimePermissions
public class FragmentMessages extends Fragment {
    /**
     * The views below are injected by ButterKnife.bind in onCreateView and are null before that
     * call, so nothing that touches them may run earlier.
     */
    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.emptyText)
    FontText emptyText;
    @BindView(R.id.pgb_loading_messages)
    ProgressBar loading;
    @BindView(R.id.emptyView)
    View emptyView;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.book_now_container)
    View bookNowContainer;
    @BindView(R.id.book_now_text)
    FontText bookNowText;
    @BindView(R.id.input_box)
    RelativeLayout inputBox;

    /**
     * These four views come from the host activity's toolbar, not from this fragment's layout.
     * They are looked up in onCreateView after the toolbar is found, and the activity shares them.
     */
    TextView title;
    TextView subtitle;
    View chatBox;
    ImageView topImage;

    /**
     * The setup methods find these inside inputBox. setupSend's input.setText fires the
     * TextWatcher, which touches send, attachment and portfolioAttachment, so all of them must be
     * assigned before that call.
     */
    ImageButton attachment;
    ImageButton send;
    ImageView portfolioAttachment;
    EditText input;
    /**
     * Null until getBundle, getPortfolioSelection or a server callback resolves a chat. Many paths
     * branch on it, while postIsTyping, updateView, postChatMessageWithPhoto and the portfolio
     * menu item read chat.id or chat.title without a check.
     */
    private VMessageChat chat;
    /**
     * Server id of the current chat. It is the key for MessageDataSource queries, the extra for
     * the sync service and the name of the PubNub channel, and it is assigned only once chat is
     * known.
     */
    private String id;
    private String chatId;

    /**
     * Backing list handed to MessageAdapter. It is created once and afterwards only changed in
     * place (add, remove, clear, addAll), because the adapter keeps this same reference.
     */
    private List<VMessage> messages;
    /**
     * Chat members keyed by accountId, filled by getMessages. The adapter reads it, and typing
     * events from accounts missing here are ignored.
     */
    private HashMap<String, VMessageUser> names;
    /**
     * image, thumborImageUrl and name come from the arguments and feed the header and the empty
     * text while no chat exists yet.
     */
    private String image;
    private String thumborImageUrl;
    private String brandname;
    private String groupChatTitle;
    private String name;
    /**
     * Account id of the other party. It is the key for finding an existing local chat and the
     * input for createChat.
     */
    private String acctId;
    /**
     * Professional id of the other party, taken from the arguments or from chat members. It gates
     * the book-now bar, the options menu and the tap-to-profile header.
     */
    private String proId;
    private MessageAdapter adapter;
    private static Uri outputFileUri;
    private File file;

    private RequestManager requestManager;

    private Communicator communicator;

    /**
     * Refreshed in beforeTextChanged on every edit; the typing runnable compares the current time
     * against it.
     */
    private Date lastTypeTime = null;
    private Handler currentUserTypingHandler;
    /**
     * Drives the delayed hiding of the other user's typing subtitle. setIsTyping clears its queue
     * before each new indicator.
     */
    private Handler otherUserTypingHandler;

    /**
     * Fetched lazily from Utility.getPubNub, either in subscribePubNub or in onStop.
     */
    private PubNub pubnub;

    /**
     * Kept so the same listener can be removed later. subscribePubNub removes any older one before
     * adding a new one, so this fragment holds at most one.
     */
    private SubscribeCallback pubnubListener;

    private Runnable runnable;

    /**
     * Created anew in each onResume, then unregistered and cleared in onPause, so it is registered
     * only while the fragment is resumed.
     */
    private MessageReceiver messageReceiver;

    /**
     * List scroll position saved in onPause and restored in onCreateView when the view is rebuilt.
     */
    private Parcelable state;

    /**
     * Set from the artistPov argument. When true, tapping the toolbar header does not open the
     * professional profile.
     */
    private boolean artistPov;

    /**
     * Thumbor builder plus target sizes in pixels, read with getDimension from image_size_36 and
     * image_size_40 and truncated to int, used to build resized image URLs for message photos and
     * the header image.
     */
    private Thumbor thumbor;
    private int messageItemImageSize;
    private int topBarImageWidthHeightSize;

    /**
     * Photos from the last PortfolioSelectionEvent; sendSelectedPhotos tries to upload each of
     * them.
     */
    private List<Photo> selectedPhotos;

    /**
     * Sticky subscriber, so a selection posted while the fragment was not registered is delivered
     * as soon as onStart registers it. If a chat is already open, the photos are sent straight
     * away. Otherwise the chat for the first photo's owner is looked up locally, or created on the
     * server, before anything is sent.
     */
    @Subscribe(sticky = true)
    public void getPortfolioSelection(PortfolioSelectionEvent obEvent) {
        if (obEvent != null) {
            selectedPhotos = obEvent.getPhotos();
            // Removing the sticky event stops EventBus from handing over the same selection again
            // at the next register.
            EventBus.getDefault().removeStickyEvent(obEvent);

            if (Utility.isEmpty(chat)) {
                // Without at least one photo and an owner id on the first photo no chat can be
                // found, so this only logs and returns, leaving selectedPhotos set.
                if (Utility.isEmpty(selectedPhotos) || Utility.isEmpty(selectedPhotos.get(0).professionalUserId)) {
                    Timber.d("photo, proId are empty");
                    Timber.d("selectedPhotos :" + (selectedPhotos == null ? 0 : selectedPhotos.size()));
                    Timber.d("professionalUserId : " + (Utility.isEmpty(selectedPhotos) ? null : selectedPhotos.get(0).professionalUserId));
                    return;
                }

                acctId = obEvent.getPhotos().get(0).professionalUserId;

                // The database is opened only for this lookup and closed again right after it.
                MessageDataSource sourceC = new MessageDataSource(getActivity());
                sourceC.open();
                chat = sourceC.getChatByAcctId(acctId);
                sourceC.close();

                // createIndividualChat(true) sends selectedPhotos once the server returns the new
                // chat. The other branch only posts the MessageScreenEvent for the chat that was
                // found.
                if (chat == null) {
                    createIndividualChat(true);
                } else {
                    EventBus.getDefault().postSticky(new MessageScreenEvent(chat.id));
                }
            } else {
                sendSelectedPhotos();
            }

            Timber.d("PortfolioSelectionEvent working");
        }
    }

    /**
     * Factory that stores the bundle as arguments. getBundle later reads the proId, proAccId,
     * acctId, chat, name, image and artistPov keys from it.
     */
    public static FragmentMessages create(Bundle b) {
        FragmentMessages fragment = new FragmentMessages();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.frame_messages, container, false);
        ButterKnife.bind(this, root);

        // The toolbar belongs to the host activity, which must contain the toolBar view with
        // chatBox, topImage, title and subtitle inside it.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolBar);
        // Resize mode shrinks the window when the soft keyboard opens, so the input box stays
        // above the keyboard instead of being covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.grey_500));

        thumbor = AppSettings.getThumbor();
        messageItemImageSize = (int) getResources().
                getDimension(R.dimen.image_size_36);
        topBarImageWidthHeightSize = (int) getResources().
                getDimension(R.dimen.image_size_40);

        chatBox = toolbar.findViewById(R.id.chatBox);
        chatBox.setVisibility(View.VISIBLE);
        topImage = (ImageView) toolbar.findViewById(R.id.topImage);
        title = (TextView) toolbar.findViewById(R.id.title);
        subtitle = (TextView) toolbar.findViewById(R.id.subtitle);

        groupChatTitle = getString(R.string.group_chat_title);

        getActivity().setTitle("");
        title.setText(R.string.frame_title_home);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Tied to this fragment, so Glide pauses and clears its requests along with the fragment's
        // lifecycle.
        requestManager = Glide.with(this);

        // The host activity must implement Communicator, otherwise this cast throws
        // ClassCastException.
        communicator = (Communicator) getActivity();
        otherUserTypingHandler = new Handler();

        // Order matters here. setupSend clears the input, which fires the TextWatcher from
        // setupInputBox, and that watcher uses send, attachment and portfolioAttachment set by the
        // calls before it. addHeaderAndFooter also runs before setupListView sets the adapter,
        // which older ListView versions require.
        setupInputBox();
        setupAttachment();
        setupPortfolioAttachment();
        setupSend();
        addHeaderAndFooter();

        // getBundle may find the chat locally right away, or it may start createIndividualChat,
        // which fills chat only later in its callback. The checks below see only the first case.
        getBundle();

        if (chat != null) {
            id = chat.id;
            loadTitleImage();
        }

        setupListView();

        // Without a chat, the header uses the argument values and prefers thumborImageUrl over
        // image. If both are empty, no image is requested and topImage keeps what it had.
        if (chat == null) {
            title.setText(name);
            try {
                String topImageUrl;

                if (!Utility.isEmpty(thumborImageUrl)) {
                    topImageUrl = thumborImageUrl;
                } else {
                    topImageUrl = image;
                }
                Timber.d("Thumbor Image: " + topImageUrl);
                if (!Utility.isEmpty(topImageUrl)) {
                    requestManager
                            .load(topImageUrl)
                            .placeholder(R.drawable.ic_nav_profile_placeholder)
                            .centerCrop()
                            .transform(new CircleTransform(getContext()))
                            .into(topImage);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            title.setText(chat.title);
        }

        // Posted so the saved scroll state is applied after the list has its adapter and has been
        // laid out.
        if (state != null) {
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.onRestoreInstanceState(state);
                }
            });
        }

        // Rebuilds the menu, because onCreateOptionsMenu depends on proId, which getBundle may
        // have just set.
        getActivity().invalidateOptionsMenu();

        // Sticky, so a subscriber that registers later still receives the request to recheck the
        // notification count.
        EventBus.getDefault().postSticky(new NotificationCntCheckEvent());

        return root;
    }

    @Override
    public void onStart() {
        // Registering here, paired with unregister in onStop, also delivers any pending sticky
        // PortfolioSelectionEvent.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        // The receiver reloads the list when one of the two message broadcasts arrives; it is
        // paired with unregisterReceiver in onPause.
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppSettings.BROADCAST_MESSAGE);
        filter.addAction(AppSettings.BROADCAST_MESSAGE_FAILED);
        getActivity().registerReceiver(messageReceiver, filter);

        Timber.d("Fragment Messages : OnResume");

        // With a known chat, the sync service is started and the PubNub channel for id is joined.
        // With no chat, only the empty view with the other party's name is shown.
        if (chat != null) {
            startSync();
            subscribePubNub();
        } else {
            checkEmpty();
        }

        super.onResume();

        Map<String, String> trackMap = new VaniHashMap<String, String>();
        trackMap.put("user_id", acctId);
    }

    /**
     * ButterKnife binds this to book_now_text. It records a tracking event with proId, then opens
     * WelcomeActivity with type 57, proId and isBookNow "1"; with no context it does nothing.
     */
    @OnClick(R.id.book_now_text)
    public void onClickBookNow() {
        if (!Utility.isEmpty(getContext())) {
            HashMap<String, String> options = new HashMap<String, String>();
            options.put("professional_id", proId);
            Utility.sendEventTracking(getContext(), "Book Now Clicked", options);

            Intent intent = new Intent(getContext(), WelcomeActivity.class);
            intent.putExtra("type", 57);
            intent.putExtra("proId", proId);
            intent.putExtra("isBookNow", "1");
            getContext().startActivity(intent);
        }
    }

    /**
     * Only ever shows the bar, once proId is known; nothing here hides it again.
     */
    private void setupBookNowBar() {
        if (!Utility.isEmpty(proId)) {
            bookNowContainer.setVisibility(View.VISIBLE);
        }
    }

    private void setupListView() {
        // Created only on the first view creation, so messages and names survive a later
        // onCreateView on the same fragment instance.
        if (messages == null) {
            messages = new ArrayList<VMessage>();
            names = new VaniHashMap<String, VMessageUser>();
        }
        inputBox.setVisibility(View.VISIBLE);
        // Items stack from the bottom. TRANSCRIPT_MODE_NORMAL scrolls to the newest item on a data
        // change only when the last item was already visible.
        list.setStackFromBottom(true);
        list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        // A long press asks for confirmation, then deletes the message locally, and for messages
        // the server knows also on the server.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.deleteMessageTitle))
                        .setPositiveButton(getString(R.string.delete_btn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // ListView positions count the header added in addHeaderAndFooter,
                                // so position 1 maps to messages[0].
                                final VMessage m = messages.get(position - 1);
                                final Context context = getActivity();
                                // messageId "0" marks a row created by setupSend that the server
                                // has not confirmed, so only the local row and the list entry are
                                // removed.
                                if (m.messageId.equals("0")) {
                                    //Temp message so just delete right away

                                    MessageDataSource source = new MessageDataSource(context);
                                    source.open();
                                    source.deleteMessageByMessageId(m.messageId);
                                    source.close();
                                    messages.remove(m);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    AppSettings.getAccessToken(new GetTokenCallback() {
                                        @Override
                                        public void success(final String accessToken) {
                                            Map<String, String> params = new VaniHashMap<String, String>();
                                            params.put("access_token", accessToken);
                                            // The DELETE goes through sendMessageOptions with a
                                            // _method override field. onResponse runs for any HTTP
                                            // reply, so the local copy is removed whatever status
                                            // comes back.
                                            params.put("_method", "DELETE");
                                            RestClient.get()
                                                    .sendMessageOptions(m.messageId, params, accessToken)
                                                    .enqueue(new Callback<Void>() {
                                                        @Override
                                                        public void onResponse(Call<Void> call, Response<Void> response) {
                                                            MessageDataSource source = new MessageDataSource(context);
                                                            source.open();
                                                            source.deleteMessageByMessageId(m.messageId);
                                                            source.close();
                                                            messages.remove(m);
                                                            adapter.notifyDataSetChanged();
                                                        }

                                                        @Override
                                                        public void onFailure(Call<Void> call, Throwable t) {
                                                            Utility.displayErrors(getActivity(), null, t, true);
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void failure(String errMsg) {
                                            Throwable throwable = new Throwable(errMsg);
                                            Utility.displayErrors(getActivity(), null, throwable, true);
                                        }
                                    });
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                return true;
            }
        });
        // The adapter shares the messages list and the names map, so later in-place changes only
        // need notifyDataSetChanged.
        adapter = new MessageAdapter(getActivity(), 0, messages, names, requestManager);

        list.setSelector(android.R.color.transparent);
        list.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        refresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Pull-to-refresh reloads through getMessages(true) once AppSettings.hasAccess grants
        // access; the spinner is stopped inside that branch.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppSettings.hasAccess(getActivity(), new HasAccessCallback() {
                    @Override
                    public void done(boolean granted) {
                        if (granted) {
                            if (chat != null) {
                                getMessages(true);
                                adapter.notifyDataSetChanged();

                                refresh.setRefreshing(false);
                            }
                        }
                    }
                });
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Uses the same header offset as the long-press handler. Only messages with an
                // image open the full-screen viewer, WelcomeActivity type 74 with fit set.
                VMessage m = messages.get(position - 1);
                if (m.image != null) {
                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 74);
                    i.putExtra("image", m.image);
                    i.putExtra("fit", true);
                    startActivity(i);
                }
            }
        });
    }


    /**
     * Adds non-selectable spacer views of AppSettings.getPixel 6 at the top and 3 at the bottom.
     * The header moves each adapter item down one position, which the click handlers undo with
     * position - 1.
     */
    private void addHeaderAndFooter() {
        View header = new View(getActivity());
        header.setMinimumHeight((int) AppSettings.getPixel(getActivity(), 6));
        list.addHeaderView(header, null, false);

        View footer = new View(getActivity());
        footer.setMinimumHeight((int) AppSettings.getPixel(getActivity(), 3));
        list.addFooterView(footer, null, false);
    }

    /**
     * Send flow: the message is shown at once as a local SENDING row, stored, then posted. The
     * reply goes through prepareResponse, and a network or token failure marks the row
     * TYPE_SENT_FAILED.
     */
    private void setupSend() {
        send = (ImageButton) inputBox.findViewById(R.id.send);
        input.setText("");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text must be non-empty, but the trimmed text is what gets sent. Input
                // holding only spaces, such as "   ", is cleared and nothing is sent.
                if (input.getText().toString().length() > 0) {
                    final Context context = getActivity();
                    final String inputText = input.getText().toString().trim();

                    input.setText("");

                    if (inputText.length() > 0) {
                        final MessageDataSource source = new MessageDataSource(context);
                        final VMessage m = new VMessage();
                        m.message = inputText;
                        m.accountId = AppSettings.getCurrentUserId();
                        if (chat != null) {
                            m.chatId = chat.id;
                        } else {
                            // Without a chat the row gets the chat id "-1", and postChatMessage
                            // receives that same value.
                            m.chatId = "-1";
                        }
                        // messageId "0" together with TYPE_SENDING marks this as an unconfirmed
                        // local row; the long-press delete depends on that marker.
                        m.messageId = "0";
                        Calendar c = Calendar.getInstance();
                        m.receivedAt = c.getTime();
                        m.messageStatus = VMessage.TYPE_SENDING;
                        m.unreadCount = 1;
                        // The nonce is the current epoch milliseconds followed by five characters
                        // from Utility.charGen. The PubNub handler uses it to find this local row
                        // when the echoed message id is not stored yet.
                        m.nonce = Calendar.getInstance().getTimeInMillis() + Utility.charGen(5);
                        Timber.i("MESSAGE: " + m.message + " | NONCE: " + m.nonce);
                        messages.add(m);
                        // Index of the new row, passed to prepareResponse together with the local
                        // row id.
                        final int mPos = messages.indexOf(m);
                        adapter.notifyDataSetChanged();
                        checkEmpty();
                        source.open();
                        // Local database row id of the temporary message; every later status
                        // update for this send uses it.
                        final long newMId = source.createMessage(m);
                        source.close();
                        String url;
                        if (chat != null) {
                            url = "" + chat.id;
                        } else if (proId != null) {
                            url = "professionals/" + proId;
                        } else {
                            url = "accounts/" + acctId;
                        }

                        AppSettings.getAccessToken(new GetTokenCallback() {
                            @Override
                            public void success(final String accessToken) {
                                RestClient.get()
                                        .postChatMessage(accessToken, m.chatId, inputText, m.nonce)
                                        .enqueue(new Callback<ResponseWrapper<VMessage>>() {
                                            @Override
                                            public void onResponse(Call<ResponseWrapper<VMessage>> call,
                                                                   Response<ResponseWrapper<VMessage>> response) {
                                                // prepareResponse handles both a failed HTTP status
                                                // and a success, and on success it replaces the
                                                // temporary row with the server copy.
                                                prepareResponse(context, accessToken, newMId, m, mPos, response);
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseWrapper<VMessage>> call, Throwable t) {
                                                // Only touched while attached, because getActivity
                                                // and the adapter refresh need a live fragment.
                                                if (isAdded()) {
                                                    Utility.displayErrors(getActivity(), null, t, true);
                                                    MessageDataSource source = new MessageDataSource(context);
                                                    source.open();
                                                    m.messageStatus = VMessage.TYPE_SENT_FAILED;
                                                    source.updateMessage(newMId, m);
                                                    source.close();
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void failure(String errMsg) {
                                // A missing token counts as a failed send: the error is shown and
                                // the stored row is marked TYPE_SENT_FAILED.
                                Throwable throwable = new Throwable(errMsg);
                                Utility.displayErrors(getActivity(), null, throwable, true);
                                MessageDataSource source = new MessageDataSource(context);
                                source.open();
                                m.messageStatus = VMessage.TYPE_SENT_FAILED;
                                source.updateMessage(newMId, m);
                                source.close();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }


    private void setupAttachment() {
        attachment = (ImageButton) inputBox.findViewById(R.id.attachment);
        attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click goes through the generated dispatcher, which asks for the permissions
                // on openCamera before calling it.
                FragmentMessagesPermissionsDispatcher.openCameraWithCheck(FragmentMessages.this);
            }
        });
    }


    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
            .permission.WRITE_EXTERNAL_STORAGE})
    void openCamera() {
        // The chosen image is handled in onActivityResult: request code 1 through
        // ImageUtils.mCurrentPhotoPath, and code 2 through the returned data Uri.
        ImageUtils.selectImage(getActivity());
    }


    private void setupPortfolioAttachment() {
        portfolioAttachment = (ImageView) inputBox.findViewById(R.id.portfolio_attachment);

        // With an empty current pro user id, the portfolio button is hidden and gets no click
        // listener.
        if (Utility.isEmpty(AppSettings.getCurrentProUserId())) {
            portfolioAttachment.setVisibility(View.GONE);
        } else {
            portfolioAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 31);
                    i.putExtra("proID", AppSettings.getCurrentProUserId());
                    i.putExtra("photoType", "1");
                    i.putExtra("fromChat", true);
                    i.putExtra("proName", chat == null ? name : chat.title);
                    // Portfolio selections are handled in getPortfolioSelection; onActivityResult
                    // has no branch for request code 1923.
                    startActivityForResult(i, 1923);

                }
            });
        }
    }

    private void setupInputBox() {
        input = (EditText) inputBox.findViewById(R.id.input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Stamped before every edit, so the typing runnable can tell how long ago the user
                // last typed.
                lastTypeTime = new Date();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With a chat open, every text change sends one typing signal to the server and
                // rebuilds the typing runnable.
                if (chat != null) {
                    postIsTyping();
                    checkIsTyping();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text tints send pink and hides the attachment buttons; empty text
                // greys send and shows them again. portfolioAttachment is toggled only for
                // professionals, so for everyone else it stays GONE.
                if (s.toString().length() > 0) {
                    send.setColorFilter(ContextCompat.getColor(getActivity(), R.color.pink500));
                    attachment.setVisibility(View.GONE);
                    if (Utility.isEmpty(AppSettings.getCurrentProUserId()) == false) {
                        portfolioAttachment.setVisibility(View.GONE);
                    }
                } else {
                    send.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    attachment.setVisibility(View.VISIBLE);
                    if (Utility.isEmpty(AppSettings.getCurrentProUserId()) == false) {
                        portfolioAttachment.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    //CHAT TAG: Creation
    public void createIndividualChat(final boolean fromSelection) {
        // Asks the server for a one-to-one chat with acctId. On success it fills chat and derives
        // title, image and proId. It then updates the header, passes the chat through
        // MessageSyncIntent.processChat and sets id and name. Finally it publishes the chat id as
        // a sticky MessageScreenEvent, sends selectedPhotos if asked, and reloads with
        // getMessages(true). A network failure is only logged.
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(final String accessToken) {
                Timber.d("Testing createIndividualChat - proId:" + proId + ", acctId:" + acctId);

                RestClient.get()
                        .createChat(accessToken, acctId)
                        .enqueue(new Callback<ResponseWrapper<VMessageChat>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<VMessageChat>> call,
                                                   Response<ResponseWrapper<VMessageChat>> response) {
                                // A successful reply whose chat data is empty changes nothing.
                                if (response != null && response.isSuccessful()) {
                                    chat = response.body().getData();
                                    if (!Utility.isEmpty(chat)) {
                                        processChatTitleImage();
                                        loadTitleImage();
                                        setProfessionalViewEnabled();

                                        MessageDataSource sourceC = new MessageDataSource(getContext());
                                        sourceC.open();
                                        try {

                                            // The chat returned by MessageSyncIntent.processChat
                                            // replaces the field, so id and name are read from
                                            // that returned object.
                                            chat = MessageSyncIntent.processChat(getContext(), response.body().getData(), false, false, false);
                                            id = chat.id;
                                            name = chat.title;
                                            EventBus.getDefault().postSticky(new MessageScreenEvent(chat.id));

                                            // fromSelection is true only for the call from
                                            // getPortfolioSelection, whose photos need the new
                                            // chat id before they can be uploaded.
                                            if (fromSelection) {
                                                sendSelectedPhotos();
                                            }

                                            getMessages(true);
                                            sourceC.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (sourceC != null) {
                                                sourceC.close();
                                            }
                                        }

                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<VMessageChat>> call, Throwable t) {
                                if (t != null) {
                                    t.printStackTrace();
                                }
                            }
                        });
            }

            @Override
            public void failure(String errMsg) {
                Throwable throwable = new Throwable(errMsg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    //CHAT TAG: Info
    private void processChatTitleImage() {
        // Rewrites chat.title and chat.image from the members other than the current user. With
        // getUsers_count() of 2, the other member's name and image become the title and image, and
        // their proId is kept. With 3, the title becomes group_chat_title and the image is
        // emptied, so loadTitleImage shows the placeholder. Below 2, only null images change, to
        // "".
        if (!Utility.isEmpty(chat)) {
            List<VMessageUser> vMessageUsers = chat.getUsers();
            if (vMessageUsers != null) {
                for (VMessageUser user : vMessageUsers) {
                    if (!AppSettings.getCurrentUserId().equals(user.accountId)) {
                        user.image = (user.image == null) ? "" : user.image;

                        if (chat.getUsers_count() == 2) {
                            chat.title = user.name;
                            chat.image = user.image;

                            proId = user.proId;
                        } else if (chat.getUsers_count() > 2) {
                            chat.title = groupChatTitle;
                            chat.image = "";
                        }
                    }
                }
            }
        }
    }

    private void loadTitleImage() {
        // Builds a Thumbor URL for chat.image resized to the square header size. It then loads
        // that URL, or the raw chat.image if no URL was built, as a circle; with neither, the
        // placeholder itself is loaded circle-cropped. An empty title keeps the text already
        // shown.
        topImage.setVisibility(View.VISIBLE);

        if (Utility.isEmpty(chat)) {
            Timber.d("loadTitleImage. chat is empty.");
        } else {
            if (!Utility.isEmpty(chat.image)) {
                chat.thumborImageUrl = thumbor.
                        buildImage(chat.image).
                        resize(topBarImageWidthHeightSize, topBarImageWidthHeightSize).toUrl();
            }
            if (!Utility.isEmpty(chat.title)) {
                title.setText(chat.title);
            }

            try {
                String topImageUrl;

                if (!Utility.isEmpty(chat.thumborImageUrl)) {
                    topImageUrl = chat.thumborImageUrl;
                } else {
                    topImageUrl = chat.image;
                }
                Timber.d("Thumbor Image: " + topImageUrl);
                if (!Utility.isEmpty(topImageUrl)) {
                    requestManager
                            .load(topImageUrl)
                            .placeholder(R.drawable.ic_nav_profile_placeholder)
                            .centerCrop()
                            .transform(new CircleTransform(getContext()))
                            .into(topImage);
                } else {
                    requestManager
                            .load(R.drawable.ic_nav_profile_placeholder)
                            .centerCrop()
                            .transform(new CircleTransform(getContext()))
                            .into(topImage);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    //CHAT TAG: Typing
    private void checkIsTyping() {
        // Each call replaces the previous handler and runnable with fresh ones; onPause removes
        // the pending runnable and clears both.
        currentUserTypingHandler = new Handler();

        runnable = new Runnable() {
            @Override
            public void run() {

                Date myRunTime = new Date();
                // The runnable re-sends the typing signal every 2000 ms while the last edit is
                // less than 3000 ms old. Example: with the last edit at t, a run at t+2000 posts
                // and reschedules, and the run at t+4000 is past t+3000 and stops. A missing view
                // also ends the loop.
                if (myRunTime.getTime() < lastTypeTime.getTime() + 3000L) {
                    if (getView() != null) {
                        postIsTyping();
                        currentUserTypingHandler.postDelayed(runnable, 2000L);
                    } else {
                        Log.d("Priviro FragmentMessage", "Canceled");
                    }

                }
            }
        };

    }

    /**
     * Posts a typing signal for chat.id, so callers must have a chat, which onTextChanged checks.
     * The server reply is only logged, while a token failure is shown to the user.
     */
    private void postIsTyping() {

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(final String accessToken) {

                RestClient.get()
                        .sendChatTyping(chat.id, accessToken)
                        .enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                Log.d("FragmentMessages", "successfully post is typing...");
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                Log.e("FragmentMessages", "unable to post is typing...");
                            }
                        });
            }

            @Override
            public void failure(String errMsg) {
                Throwable throwable = new Throwable(errMsg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }


    //CHAT TAG: Messages
    public void getMessages(final boolean toSync) {
        // This is called from network, PubNub and broadcast callbacks that may arrive after
        // detach, so it returns early when the fragment is not attached.
        if (!isAdded()) {
            return;
        }

        if (chat != null) {
            // Cancels the system notification for this chat. Its id is stored in
            // TrayAppPreferences under the chat id, and the default -1, or any id of 0 or less,
            // means there is none.
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            TrayAppPreferences appPreferences = new TrayAppPreferences(getContext());
            int notificationId = appPreferences.getInt(chat.id, -1);

            if (notificationId > 0) {
                notificationManager.cancel(notificationId);
            }
        }

        final MessageDataSource source = new MessageDataSource(getActivity());
        source.open();
        // getLastRead yields the latest message to mark as read for the current user. If there is
        // one, the server is told. Only after a successful reply are the local read markers set
        // and a NotificationCntCheckEvent posted.
        final VMessage lastM = source.getLastRead(id, AppSettings.getCurrentUserId());
        if (lastM != null) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(final String accessToken) {
                    RestClient.get()
                            .sendMessageRead(lastM.messageId, accessToken)
                            .enqueue(new Callback<Void>() {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                    if (!Utility.isEmpty(response) && response.isSuccessful()
                                            && !Utility.isEmpty(getActivity())) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // This runs after the source.close at the end of
                                                // this method, so the source is opened again before
                                                // the writes.
                                                source.open();
                                                source.setLastMyRead(id, lastM.messageId, AppSettings.getCurrentUserId());
                                                source.setChatRead(id);

                                                EventBus.getDefault().postSticky(new NotificationCntCheckEvent());
                                            }
                                        });
                                        Timber.d("Send Message read : SUCCESS");
                                    }
                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {
                                    Timber.d("Send Message read : FAILED");
                                    EventBus.getDefault().postSticky(new NotificationCntCheckEvent());
                                }
                            });
                }

                @Override
                public void failure(String errMsg) {
                    Timber.d("Send Message read : FAILED");
                    Throwable throwable = new Throwable(errMsg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        }

        // Clearing first means the list is rebuilt from the database on every call, not merged.
        messages.clear();
        // When toSync is true and there are no local messages, the list is hidden and the sync
        // service started instead. PubNub callbacks pass false, so they always reload from the
        // database, even when that leaves the list empty.
        if (toSync == true && Utility.isEmpty(source.getChatMessages(id))) {
            list.setVisibility(View.GONE);
            if (!Utility.isEmpty(source.getChatById(id))) {
                Timber.d("VMessageChat: " + source.getChatById(id).toString());
            }
            startSync();
        } else {
            messages.addAll(source.getChatMessages(id));
            checkEmpty();

            if (!Utility.isEmpty(messages)) {
                // Each message photo gets a Thumbor URL resized to the message image size before
                // the adapter draws it.
                for (VMessage vMessage : messages) {
                    if (!Utility.isEmpty(vMessage.photo)) {
                        vMessage.thumborPhotoUrl = thumbor.
                                buildImage(vMessage.photo).resize(messageItemImageSize, messageItemImageSize).toUrl();
                    }
                }
            }

            loading.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();

        // Every chat member is put into names. When several members carry a proId, the last one in
        // the list decides proId, and the + "" turns it into a String.
        ArrayList<VMessageUser> listUsers = source.getChatsUsers(id);
        for (VMessageUser get : listUsers) {
            names.put(get.accountId, get);
            if (!Utility.isEmpty(get.proId)) {
                proId = get.proId + "";
            }
        }
        setProfessionalViewEnabled();

        // The menu and the book-now bar both depend on proId, which may have just changed.
        getActivity().invalidateOptionsMenu();

        setupBookNowBar();
        adapter.notifyDataSetChanged();
        source.close();
    }

    public void setProfessionalViewEnabled() {
        // Makes the toolbar header open the professional profile when proId is set and is not the
        // current user's own pro id. The listener checks artistPov at click time, and once set it
        // is never removed here.
        if (proId != null && !proId.equals(AppSettings.getCurrentProUserId())) {
            chatBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (artistPov == false) {
                        HashMap<String, String> params = new VaniHashMap<>();
                        params.put("professional_id", proId);
                        params.put("view_name", "Chat Details");
                        Utility.sendEventTracking(getActivity(), "Screen - Professional Viewed", params);

                        Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                        intent.putExtra("type", 57);
                        intent.putExtra("proId", proId);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void startSync() {
        Timber.d("FragmentMessages : startSync!");
        // Starts the GetMessagesIntent service with the current chat id as its id extra.
        Intent i = new Intent(getActivity(), GetMessagesIntent.class);
        i.putExtra("id", id);
        getActivity().startService(i);
    }


    /**
     * Resolves the chat from the arguments, checking three shapes in order: proId with proAccId,
     * brandname, name, image and thumborImageUrl; then acctId with name; then a JSON chat string.
     * The first two look the chat up locally by account id and, if it is absent, start
     * createIndividualChat(false), so chat stays null until that callback. With no arguments the
     * host activity is finished.
     */
    public void getBundle() {
        Bundle b = getArguments();
        if (b == null) {
            getActivity().finish();
        } else {

            if (b.containsKey("proId")) {
                proId = b.getString("proId");
                acctId = b.getString("proAccId");
                brandname = b.getString("brandname");
                name = b.getString("name");
                image = b.getString("image");
                thumborImageUrl = b.getString("thumborImageUrl");
                MessageDataSource source = new MessageDataSource(getActivity());
                source.open();
                chat = source.getChatByAcctId(acctId);
                source.close();
                if (chat == null) {
                    createIndividualChat(false);
                } else {
                    EventBus.getDefault().postSticky(new MessageScreenEvent(chat.id));
                }
            } else if (b.containsKey("acctId")) {
                acctId = b.getString("acctId");
                name = b.getString("name");
                MessageDataSource source = new MessageDataSource(getActivity());
                source.open();
                chat = source.getChatByAcctId(acctId);
                source.close();
                if (chat == null) {
                    createIndividualChat(false);
                } else {
                    EventBus.getDefault().postSticky(new MessageScreenEvent(chat.id));
                }
            } else if (!Utility.isEmpty(b.getString("chat"))) {
                try {
                    // If the JSON fails to parse, chat stays null and the screen behaves as if no
                    // chat were given.
                    chat = Utility.getObjectMapper().readValue(b.getString("chat"), VMessageChat.class);

                    // acctId is taken from chat.getUserID, so the tracking maps have an account id
                    // for this shape as well.
                    acctId = chat.getUserID();
                    EventBus.getDefault().postSticky(new MessageScreenEvent(chat.id));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // artistPov is read for every argument shape.
            if (b.containsKey("artistPov")) {
                artistPov = b.getBoolean("artistPov");
            }
        }
    }

    /**
     * True only for accounts that getMessages has loaded into names.
     */
    private boolean accountExistsForChat(String account_id) {
        return names.containsKey(account_id);
    }

    /**
     * Shows who is typing, then hides it 2000 ms after the last event. Example: events at t and
     * t+1500 clear the first pending hide, so the subtitle disappears at t+3500. With more than
     * one known member the name is formatted into isTyping; otherwise the generic typing text is
     * used.
     */
    private void setIsTyping(String user_id) {
        if (isAdded()) {
            otherUserTypingHandler.removeCallbacksAndMessages(null);

            VMessageUser user = names.get(user_id);
            if (names.size() > 1) {
                subtitle.setText(String.format(getString(R.string.isTyping), user.name));
                subtitle.setVisibility(View.VISIBLE);
            } else {
                subtitle.setText(getString(R.string.typing));
                subtitle.setVisibility(View.VISIBLE);
            }


            otherUserTypingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subtitle.setText("");
                    subtitle.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    /**
     * With no messages, shows the empty view with name formatted into empty_chat and hides the
     * loading spinner. For a filled list, getMessages hides the spinner itself.
     */
    private void checkEmpty() {
        if (messages.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText(String.format(getString(R.string.empty_chat), name));
            loading.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes onResume: unregisters the receiver, saves the scroll state for the next onCreateView,
     * and stops the typing runnable so no typing signal is sent while paused.
     */
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(messageReceiver);
        messageReceiver = null;
        state = list.onSaveInstanceState();
        super.onPause();
        if (currentUserTypingHandler != null) {
            currentUserTypingHandler.removeCallbacks(runnable);
            runnable = null;
            currentUserTypingHandler = null;
        }


        Timber.d("Fragment Messages : OnPaused");
    }


    /**
     * Undoes onStart and the PubNub part of onResume. It unregisters from EventBus, leaves the
     * channel named by id, removes the listener, and posts a sticky MessageScreenEvent with an
     * empty id in place of the chat id posted when the chat was resolved.
     */
    @Override
    public void onStop() {
        super.onStop();
        Timber.d("Fragment Messages : OnStop");
        // unregister from the event bus
        EventBus.getDefault().unregister(this);
        // stop pubnub chat if any
        if (!Utility.isEmpty(id)) {
            if (pubnub == null) {
                pubnub = Utility.getPubNub();
            }
            if (pubnub != null) {
                // Only this chat's channel is left; any other channel on the shared client is
                // untouched.
                pubnub.unsubscribe().channels(Arrays.asList(id)).execute();
            }
        }
        if (pubnub != null && pubnubListener != null) {
            pubnub.removeListener(pubnubListener);
            pubnubListener = null;
        }
        // clear the current message screen
        EventBus.getDefault().postSticky(new MessageScreenEvent(""));

    }

    /**
     * Loads each selected photo with Glide as a bitmap and writes it as a JPEG at quality 100 to a
     * new file. The file is named by the current time in milliseconds and sits in a folder on
     * external storage; updateView then uploads it. Each failure is printed and skipped, and a
     * null selectedPhotos throws at the size log and is caught by the outer catch.
     */
    void sendSelectedPhotos() {
        try {
            Timber.d("selectedPhotos size :" + selectedPhotos.size());
            for (Photo photo : selectedPhotos) {
                requestManager
                        .load(photo.image)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                                try {

                                    String extStorageDirectory = Environment.getExternalStorageDirectory() + "/Priviro";

                                    File theDir = new File(extStorageDirectory);
                                    if (!theDir.exists()) {
                                        // mkdir creates only the last folder level, so the
                                        // external storage root must already exist.
                                        theDir.mkdir();
                                    }

                                    String filename = Calendar.getInstance().getTimeInMillis() + ".jpg";
                                    File f = new File(extStorageDirectory, filename);
                                    f.createNewFile();


                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    // The whole bitmap is held in memory as JPEG bytes before the
                                    // file write.
                                    resource.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                    byte[] bitmapdata = bos.toByteArray();

                                    FileOutputStream fos = new FileOutputStream(f);
                                    fos.write(bitmapdata);

                                    fos.flush();
                                    fos.close();

                                    updateView(f);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an Uploading... placeholder for the file, stores it as a local row, then uploads the
     * file to chat.id with a fresh nonce, so chat must be non-null here. A reply goes through
     * prepareResponse like a text send. A network failure removes the placeholder from the list,
     * while its database row stays.
     */
    void updateView(final File f) {
        final VMessage loadingMessage = new VMessage();
        loadingMessage.file = f.getAbsolutePath();
        loadingMessage.message = "Uploading...";
        loadingMessage.accountId = AppSettings.getCurrentUserId();
        loadingMessage.messageStatus = VMessage.TYPE_SENDING;
        loadingMessage.unreadCount = 1;
        Calendar c = Calendar.getInstance();
        loadingMessage.receivedAt = c.getTime();

        final int mPos = messages.indexOf(loadingMessage);
        adapter.notifyDataSetChanged();
        checkEmpty();

        MessageDataSource source = new MessageDataSource(getActivity());
        source.open();
        final long newMId = source.createMessage(loadingMessage);
        source.close();

        // The placeholder is added to the list only after its database row exists, then the empty
        // view is rechecked.
        messages.add(loadingMessage);
        adapter.notifyDataSetChanged();
        checkEmpty();

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(final String accessToken) {

                Map<String, String> trackParam = new VaniHashMap<String, String>();
                if (!Utility.isEmpty(proId)) {
                    trackParam.put("professional_id", proId);
                }
                if (!Utility.isEmpty(acctId)) {
                    trackParam.put("user_id", acctId);
                }
                trackParam.put("access_token", accessToken);
                trackParam.put("view_name", "pro_portfolio");

                // No progress callbacks are passed here, unlike in postChatMessageWithPhoto.
                ProgressRequestBody photo = new ProgressRequestBody(f, null);

                String nonce = Calendar.getInstance().getTimeInMillis() + Utility.charGen(5);

                RestClient.get()
                        .postChatMessageWithPhoto(accessToken, chat.id, "", photo, nonce)
                        .enqueue(new Callback<ResponseWrapper<VMessage>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<VMessage>> call,
                                                   Response<ResponseWrapper<VMessage>> response) {
                                prepareResponse(getActivity(), accessToken, newMId, loadingMessage,
                                        mPos, response);
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<VMessage>> call, Throwable t) {
                                messages.remove(loadingMessage);
                                adapter.notifyDataSetChanged();
                            }
                        });
            }

            @Override
            public void failure(String errMsg) {
                Throwable throwable = new Throwable(errMsg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Only RESULT_OK results are handled. Code 1 takes the photo path from
     * ImageUtils.mCurrentPhotoPath when an output Uri exists; code 2 resolves the returned Uri to
     * a file path. Both scale the image to 400 through AppSettings.loadScaleBitmap, then upload
     * the file at that path, and only while the fragment is still attached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 31 && resultCode == Activity.RESULT_OK) {

            } else if (requestCode == 1) {

                if (!Utility.isEmpty(ImageUtils.getOutputFileUri())) {
                    final String newPhoto = ImageUtils.mCurrentPhotoPath;

                    AppSettings.loadScaleBitmap(newPhoto, 400, new AppSettings.ScaleBitmapCompletion() {
                        @Override
                        public void onScaleBitmapCompletion(Bitmap bitmap) {
                            if (isAdded()) {
                                postChatMessageWithPhoto(newPhoto);
                            }
                        }
                    });

                }
            } else if (requestCode == 2) {
                if (!Utility.isEmpty(data)) {
                    // Get the Uri of the selected file
                    Uri uri = data.getData();
                    if (!Utility.isEmpty(uri)) {
                        final String newPhoto = ImageUtils.getRealPathFromUri(getActivity(), uri);
                        AppSettings.loadScaleBitmap(newPhoto, 400, new AppSettings.ScaleBitmapCompletion() {
                            @Override
                            public void onScaleBitmapCompletion(Bitmap bitmap) {
                                if (isAdded()) {
                                    postChatMessageWithPhoto(newPhoto);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Uploads a photo file to chat.id with a nonce made of plain epoch milliseconds. Progress
     * updates refresh the list while attached, and the reply is only logged. No local row is
     * created, so the list changes only on the next reload, such as one triggered by a PubNub
     * _chat_message event.
     */
    private void postChatMessageWithPhoto(final String newPhoto) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(final String accessToken) {

                Map<String, String> trackParam = new VaniHashMap<String, String>();
                if (!Utility.isEmpty(proId)) {
                    trackParam.put("professional_id", proId);
                }
                if (!Utility.isEmpty(acctId)) {
                    trackParam.put("user_id", acctId);
                }

                trackParam.put("view_name", "chat");
                trackParam.put("access_token", accessToken);

                ProgressRequestBody photo = null;
                if (newPhoto != null) {
                    File file = new File(newPhoto);
                    photo = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
                        @Override
                        public void onProgressUpdate(int percentage) {

                            if (newPhoto != null) {
                                // refresh the list while uploading
                                if (isAdded()) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }

                Map<String, String> params = new VaniHashMap<String, String>();

                RestClient.get()
                        .postChatMessageWithPhoto(accessToken, chat.id, null, photo,
                                Calendar.getInstance().getTimeInMillis() + "")
                        .enqueue(new Callback<ResponseWrapper<VMessage>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<VMessage>> call,
                                                   Response<ResponseWrapper<VMessage>> response) {
                                Timber.d("image upload is success");
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<VMessage>> call, Throwable t) {
                                Timber.d("image upload is fail..");
                            }
                        });
            }

            @Override
            public void failure(String errMsg) {
                Throwable throwable = new Throwable(errMsg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * The menu appears only when proId is set and differs from AppSettings.professional_id. The
     * help item is shown only when proId equals the literal "1849".
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (proId != null && !proId.equals(AppSettings.professional_id)) {
            inflater.inflate(R.menu.menu_message, menu);

            if ("1849".equals(proId)) {
                toggleHelp(menu, true);
            } else {
                toggleHelp(menu, false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * menu_message must contain the help item, because Menu.findItem returns null for a missing
     * id.
     */
    private void toggleHelp(Menu menu, boolean showHelp) {
        MenuItem helpItem = menu.findItem(R.id.help);
        helpItem.setVisible(showHelp);
    }

    /**
     * Profile opens WelcomeActivity type 57 for proId. Portfolio opens the same picker as the
     * attachment button, with request code 1923, for proId and chat.title, so it needs a chat. The
     * local id variable hides the id field here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.profile) {
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            i.putExtra("type", 57);
            i.putExtra("proId", proId);
            startActivity(i);
            return true;
        } else if (id == R.id.portfolio) {
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            i.putExtra("type", 31);
            i.putExtra("proID", proId);
            i.putExtra("photoType", "1");
            i.putExtra("fromChat", true);
            i.putExtra("proName", chat.title);
            startActivityForResult(i, 1923);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Joins the PubNub channel named by the chat id, with presence, after swapping in a fresh
     * listener. Each message payload is handled by the first key it contains: _chat_message,
     * _chat_typing, _chat_received or _chat_read. Database work happens inside the callback, and
     * view work is posted to the main looper so it runs on the UI thread whichever thread delivers
     * the callback.
     */
    private void subscribePubNub() {
        Timber.d("IDDQDCHAT: SUBSCRIBE");
        if (pubnub == null) {
            pubnub = Utility.getPubNub();
        }
        if (pubnubListener != null) {
            pubnub.removeListener(pubnubListener);
        }
        pubnubListener = new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
                Timber.d("IDDQDCHAT: STATUS: " + status.getUuid());
                Timber.d("IDDQDCHAT: STATUS: " + status.getStatusCode());
            }

            @Override
            public void message(PubNub pubnub, PNMessageResult result) {
                Timber.d("IDDQDCHAT: MESSAGE GET");
                Timber.d("IDDQDCHAT: MESSAGE: " + result.getChannel());
                try {

                    JsonObject obj = (JsonObject) result.getMessage();
                    Timber.d("IDDQDCHAT: MESSAGE GET TEXT: " + obj.toString());

                    JSONObject message = new JSONObject(obj.toString());

                    if (message.has("_chat_message")) {
                        Timber.d("Pubnub chat message");
                        try {
                            JSONObject _chat_message = message.getJSONObject("_chat_message");

                            Timber.d("_chat_message > " + _chat_message.toString());

                            // FragmentChats.prepareMessage builds the message; the local chat
                            // variable here hides the field.
                            final VMessage vMessage = FragmentChats.prepareMessage(getActivity().getBaseContext(), _chat_message);
                            MessageDataSource source = new MessageDataSource(getActivity().getBaseContext());
                            source.open();
                            VMessageChat chat = source.getChatById(vMessage.chatId);
                            // Messages from other members are reported read right away, since this
                            // chat is on screen; the reply is ignored.
                            if (!vMessage.accountId.equals(AppSettings.getCurrentUserId())) {
                                AppSettings.getAccessToken(new GetTokenCallback() {

                                    @Override
                                    public void success(final String accessToken) {
                                        RestClient.get()
                                                .sendMessageRead(vMessage.messageId, accessToken)
                                                .enqueue(new Callback<Void>() {
                                                    @Override
                                                    public void onResponse(Call<Void> call, Response<Void> response) {
                                                    }

                                                    @Override
                                                    public void onFailure(Call<Void> call, Throwable t) {
                                                    }
                                                });
                                    }

                                    @Override
                                    public void failure(String errMsg) {
                                        Throwable throwable = new Throwable(errMsg);
                                        Utility.displayErrors(getActivity(), null, throwable, true);
                                    }
                                });
                            }
                            // Only chats already stored locally get their summary updated, with a
                            // "You: " prefix for the current user's own messages.
                            if (chat != null) {
                                String desc = vMessage.message;
                                if (vMessage.accountId.equals(AppSettings.getCurrentUserId())) {
                                    desc = "You: " + desc;
                                }
                                source.updateChat(chat.id, chat.title, desc, vMessage.receivedAt);

                                // Duplicate check: the echo of our own send may arrive before
                                // prepareResponse has stored the server id, so the row is also
                                // looked up by nonce. Example: a send with nonce N has local row
                                // 12 with messageId "0". The echo carries a new messageId and N,
                                // the id lookup misses, and the nonce lookup finds row 12 and
                                // marks it TYPE_SENT instead of inserting a copy.
                                VMessage m = source.getMessageByMessageId(vMessage.messageId);
                                if (m == null) {
                                    m = source.getMessageByNonce(vMessage.nonce);
                                }
                                if (m == null) {
                                    source.createMessage(vMessage);
                                } else {
                                    source.setStatus(m.db_id, VMessage.TYPE_SENT);
                                }
                            }
                            source.close();
                            Handler refresh = new Handler(Looper.getMainLooper());
                            refresh.post(new Runnable() {
                                @Override
                                public void run() {
                                    Timber.d("Pubnub run");
                                    getMessages(false);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (message.has("_chat_typing")) {
                        Timber.d("Pubnub chat typing");
                        try {
                            JSONObject _chat_typing = message.getJSONObject("_chat_typing");

                            final String user_id = _chat_typing.getString("user_id");
                            // Typing events from accounts not loaded into names are dropped.
                            if (accountExistsForChat(user_id)) {
                                Handler refresh = new Handler(Looper.getMainLooper());
                                refresh.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setIsTyping(user_id);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (message.has("_chat_received")) {
                        Timber.d("Pubnub chat received");
                        try {
                            JSONObject _chat_received = message.getJSONObject("_chat_received");
                            String message_id = _chat_received.getString("_id");
                            MessageDataSource source = new MessageDataSource(AppSettings.getContext());
                            source.open();
                            // A receipt for a message not stored locally leaves vMessage null; the
                            // exception is caught and nothing is reloaded.
                            VMessage vMessage = source.getMessageByMessageId(message_id);
                            vMessage.messageStatus = VMessage.TYPE_RECEIVED;
                            source.updateMessage(vMessage.db_id, vMessage);
                            source.close();
                            Handler refresh = new Handler(Looper.getMainLooper());
                            refresh.post(new Runnable() {
                                @Override
                                public void run() {
                                    Timber.d("Pubnub run");
                                    getMessages(false);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (message.has("_chat_read")) {
                        Timber.d("Pubnub chat read");
                        try {
                            final JSONObject _chat_read = message.getJSONObject("_chat_read");

                            Timber.d("_chat_read > " + _chat_read.toString());

                            final String chat_id = _chat_read.getString("chat_id");
                            final String message_id = _chat_read.getString("_id");

                            MessageDataSource source = new MessageDataSource(getActivity().getApplicationContext());
                            source.open();
                            // Records the read marker for the message the other side reported as
                            // read, keyed by the current user id.
                            source.setLastRead(chat_id, message_id, AppSettings.getCurrentUserId());
                            source.close();
                            Handler refresh = new Handler(Looper.getMainLooper());
                            refresh.post(new Runnable() {
                                @Override
                                public void run() {
                                    Timber.d("Pubnub run");
                                    getMessages(false);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                    Timber.d("IDDQDCHAT: MESSAGE ERROR: " + ee);
                }
            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {
                Timber.d("IDDQDCHAT: presence: " + presence.getEvent());
                Timber.d("IDDQDCHAT: presence: " + presence.getUuid());
            }
        };
        pubnub.addListener(pubnubListener);
        Timber.d("IDDQDCHAT: SUBSCRIBE: " + id);
        // withPresence also delivers join and leave events to the presence callback, which only
        // logs them.
        pubnub.subscribe().channels(Arrays.asList(id)).withPresence().execute();
    }

    /**
     * Reconciles a send with the server reply. A failed status or empty body marks the local row
     * TYPE_SENT_FAILED. Without a chat, the server copy overwrites the local row and the new chat
     * is fetched, passed through processChat and loaded. With a chat, the temporary message takes
     * the server id, status and unread count, unless a PubNub echo already marked the row sent.
     * The list is then rebuilt from the database.
     */
    public void prepareResponse(final Context context, final String accessToken, final
    long newMId, final VMessage message, final long mPos, Response<ResponseWrapper<VMessage>>
                                        response) {
        if (!response.isSuccessful() || response.body() == null) {
            Utility.displayErrors(getActivity(), response, true);
            message.messageStatus = VMessage.TYPE_SENT_FAILED;
            if (context != null) {
                MessageDataSource failedSource = new MessageDataSource(context);
                failedSource.open();
                failedSource.updateMessage(newMId, message);
                failedSource.close();
            }
            if (isAdded()) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        MessageDataSource source = null;
        try {
            Timber.d("Created message sucessfully");
            final VMessage obMessage = response.body().getData();

            source = new MessageDataSource(context);
            source.open();

            if (chat == null) {
                source.updateMessage(newMId, obMessage);
                RestClient.get()
                        .getChat(obMessage.chatId, accessToken)
                        .enqueue(new Callback<ResponseWrapper<VMessageChat>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<VMessageChat>> call,
                                                   Response<ResponseWrapper<VMessageChat>> response) {
                                if (response != null && response.isSuccessful()) {
                                    chat = response.body().getData();
                                    if (!Utility.isEmpty(chat)) {
                                        processChatTitleImage();
                                        loadTitleImage();
                                        setProfessionalViewEnabled();

                                        MessageDataSource sourceC = new MessageDataSource(context);
                                        sourceC.open();
                                        try {
                                            // The result of processChat replaces chat and supplies
                                            // id, so getMessages(true) can load or sync this new
                                            // chat.
                                            chat = MessageSyncIntent.processChat(context, response.body().getData(), true, false, false);
                                            id = chat.id;
                                            getMessages(true);
                                            sourceC.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            sourceC.close();
                                        }

                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<VMessageChat>> call, Throwable t) {
                                if (t != null) {
                                    t.printStackTrace();
                                }
                            }
                        });
            } else {
                VMessage checkM = source.getMessageByDbId(newMId);
                // TYPE_SENT here means the PubNub handler already matched the echo to this row by
                // nonce, so the row is left alone.
                if (checkM.messageStatus != VMessage.TYPE_SENT) {
                    message.messageId = obMessage.messageId;
                    message.messageStatus = VMessage.TYPE_SENT;
                    message.unreadCount = obMessage.unreadCount;
                    Timber.d("Message sent");
                    // A stored row with the server id means the echo was inserted as its own row,
                    // so the temporary row is deleted to avoid showing the message twice;
                    // otherwise the temporary row is updated in place.
                    VMessage exists = source.getMessageByMessageId(message.messageId);
                    if (exists != null) {
                        Timber.d("able to retrieve message id");
                        source.deleteMessage(newMId);
                        messages.remove(Long.valueOf(mPos));
                    } else {
                        Timber.d("New message");
                        source.updateMessage(newMId, message);
                    }
                }
            }

            // Rebuilt from the database so the list matches the rows just changed.
            messages.clear();
            messages.addAll(source.getChatMessages(id));
            source.close();

            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (source != null) {
                source.close();
            }
        }
    }

    /**
     * Both actions reload with getMessages(true), which also starts a sync when the chat has no
     * local messages. The receiver is registered only between onResume and onPause.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppSettings.BROADCAST_MESSAGE.equals(intent.getAction())) {
                getMessages(true);
            } else if (AppSettings.BROADCAST_MESSAGE_FAILED.equals(intent.getAction())) {
                getMessages(true);
            }
        }
    }
}
