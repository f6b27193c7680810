/*
 * Shows the signed-in user's chat list, read page by page from the local message database and kept
 * current by a background sync service that reports back through broadcasts. onResume registers
 * MessageReceiver and starts a sync; each broadcast calls getChats, which checks the saved sync
 * state and reloads the list from its first page through loadChats. The list always starts with a
 * placeholder entry whose id is "-1", which opens the chat SDK activity instead of a conversation.
 * A long press starts a multi-select mode that recolours the action bar, swaps the menu, and lets
 * selected chats be deleted on the server and then in the local database. Two static
 * prepareMessage helpers fill in VMessage display fields from an account object or from a JSON
 * payload.
 */
package com.priviro.services.home.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.squareup.pollexor.Thumbor;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.background.MessageSyncIntent;
import com.priviro.services.db.MessageDataSource;
import com.priviro.services.home.customer.HomeActivity;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.VMessage;
import com.priviro.services.model.VMessageChat;
import com.priviro.services.model.VMessageUser;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.BackFragment;
import com.priviro.services.util.FileUtils;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The Class FragmentChats lists the user's chats.
 */
public class FragmentChats extends BackFragment {
    /**
     * Page size for each database read; loadChats advances offset by this much per page, so pages
     * start at rows 0, 30, 60 and so on.
     */
    private static final int CHAT_LIMIT = 30;
    /**
     * The chats.
     */
    private List<VMessageChat> chats;

    /**
     * The root.
     */
    private View root;


    /**
     * The adapter.
     */
    private ChatAdapter adapter;

    /**
     * The sync.
     */
    @BindView(R.id.sync)
    View sync;

    /**
     * The refresh.
     */
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;

    /**
     * The error.
     */
    @BindView(R.id.error)
    TextView error;

    /**
     * The selected chats.
     */
    private List<VMessageChat> selectedChats;

    /**
     * The list.
     */
    @BindView(R.id.list)
    ListView list;

    /**
     * The input box.
     */
    @BindView(R.id.input_box)
    RelativeLayout inputBox;

    /**
     * The size of chat images.
     */
    private int imageSize;

    /**
     * The is loading.
     */
    boolean isLoading;

    /**
     * The is finish.
     */
    boolean isFinish;

    /**
     * The message receiver.
     */
    private MessageReceiver messageReceiver;

    /**
     * The offset.
     */
    int offset;

    /**
     * The load more chats.
     */
    @BindView(R.id.pgb_loading_messages)
    ProgressBar loadMoreChats;

    /**
     * The searched text.
     */
    private String searchedText;

    /**
     * The message receiver.
     */
    private class MessageReceiver extends BroadcastReceiver {

        /**
         * Both actions handled here are the ones added to the filter in onResume, and both reload
         * the list from the database.
         */
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            // A chat broadcast means new data may be in the database, so the list is rebuilt from
            // the first page.
            if (AppSettings.BROADCAST_CHAT.equals(intent.getAction())) {
                Timber.d("receive message");
                getChats();
            } else if("com.priviro.services.Chat.sync.failed".equals(intent.getAction())) {
                // A failed sync also reloads, so getChats can read the saved sync state and show
                // the retry message.
                getChats();
            }
        }
    }

    /**
     * Instantiates a new fragment chats.
     */
    public FragmentChats() {}

    /**
     * Creates a new fragment chats with the given arguments.
     *
     * @param b the arguments
     * @return the fragment chats
     */
    public static FragmentChats create(final Bundle b) {
        // Arguments are attached before the fragment is added, so the framework can restore them
        // when it recreates the fragment.
        FragmentChats fragment = new FragmentChats();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Without this flag, onCreateOptionsMenu is never called and the delete and search items
        // never appear.
        setHasOptionsMenu(true);

        // getDimension returns pixels, and this size is later used for both width and height of
        // the resized chat thumbnails.
        imageSize = (int) getResources().getDimension(R.dimen.image_size_64);

        getActivity().setTitle(getString(R.string.frame_title_messages));

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.tb_home);
        // The home toolbar only exists in some host activities, so it is recoloured only when the
        // activity has it.
        if (!Utility.isEmpty(toolbar)) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sixthGray));
            toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.grey_500));
        }

        root = inflater.inflate(R.layout.frame_messages, container, false);

        // Binding must happen before setupListView and the error listener, because both use the
        // bound views.
        ButterKnife.bind(this, root);

        setupListView();

        error.setVisibility(View.GONE);

        // Tapping the sync error hides it, shows the sync view again and restarts the background
        // sync.
        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorSync();
                startSyncChat();
            }
        });

        // The layout includes a message input box that this list screen does not use.
        inputBox.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onResume() {
        Timber.d("On resume of fragment Chats");

        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).getSupportActionBar().show();
        }

        // The receiver and the sync only start for a signed-in user. onPause unregisters only a
        // receiver that was set here.
        if (!Utility.isEmpty(AppSettings.getCurrentUserId())) {
            messageReceiver = new MessageReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppSettings.BROADCAST_CHAT);
            intentFilter.addAction("com.priviro.services.Chat.sync.failed");

            // Registration happens before the sync starts, so a broadcast from a quick sync is not
            // missed.
            getActivity().registerReceiver(messageReceiver, intentFilter);

            startSyncChat();
        }

        super.onResume();
    }

    private void setupListView() {
        // The lists are made once per fragment instance. When the view is rebuilt, the new adapter
        // wraps the same chats list, so rows loaded earlier stay visible.
        if (chats == null) {
            chats = new ArrayList<>();
            selectedChats = new ArrayList<>();
        }

        adapter = new ChatAdapter(getActivity(), 0, chats, Glide.with(this));

        list.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        refresh.setColorSchemeResources(R.color.pink500);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads only after the access check says yes. Otherwise the
                // spinner is left running.
                AppSettings.hasAccess(getActivity(), new HasAccessCallback() {
                    @Override
                    public void done(final boolean hasAccess) {
                        if (hasAccess) {
                            // getChats reads the database on this thread and has filled the list
                            // by the time it returns.
                            getChats();
                            adapter.notifyDataSetChanged();
                            refresh.setRefreshing(false);
                        }
                    }
                });
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when fewer than ten rows remain below the visible window.
                // With 31 rows and 8 visible, the threshold is 31-8-10=13, so a load starts once
                // row 13 is the first one visible. With very short lists the threshold is
                // negative, so any scroll event qualifies, and isFinish and isLoading stop
                // repeated loads.
                if (firstVisibleItem >= totalItemCount - visibleItemCount - 10) {
                    if (!isFinish && !isLoading) {
                        loadChats(false);
                    }
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The placeholder row opens the chat SDK activity, but only when no chats are
                // selected, so in select mode tapping it does nothing.
                if ("-1".equals(chats.get(position).id)) {
                    if (selectedChats.size() == 0) {
                        startActivity(new Intent(getActivity(), ZopimChatActivity.class));
                    }
                } else {
                    // Rows marked disabled (value 1) ignore taps in both modes.
                    if (chats.get(position).disabled != 1) {
                        // While any chat is selected, a tap toggles selection instead of opening
                        // the chat.
                        if (selectedChats.size() > 0) {
                            addSelectedChat(position);
                        } else {
                            Intent i = new Intent(getActivity(), WelcomeActivity.class);
                            i.putExtra("type", 63);
                            i.putExtra("id", chats.get(position).id);

                            // The chat is serialized to JSON for the next screen. If serialization
                            // fails, the trace is printed and the activity still starts without
                            // the "chat" extra.
                            try {
                                VMessageChat chat = chats.get(position);
                                i.putExtra("chat", Utility.getObjectMapper().writeValueAsString((chats.get(position))));

                                Map<String, String> trackPram = new VaniHashMap<>();
                                trackPram.put("user_id", chat.getUserID());
                                trackPram.put("view_name", "inbox");
                            } catch (JsonProcessingException e) {
                                e.printStackTrace();
                            }

                            // Both the screen type extra and the request code are 63.
                            startActivityForResult(i, 63);
                        }
                    }
                }
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The placeholder row cannot be selected. Returning true consumes the long press,
                // so no normal click is also delivered.
                if (!"-1".equals(chats.get(position).id)) {
                    addSelectedChat(position);
                }

                return true;
            }
        });

    }

    /**
     * Reads one page of chats from the database on the calling thread. With toClear it resets the
     * list to the placeholder and reads from offset 0; without it, it appends the next page. It is
     * not re-entered while a load is already marked as running.
     */
    private void loadChats(boolean toClear) {
        if (!isLoading) {
            isLoading = true;

            Timber.d("Current offset: " + offset);
            // The offset is advanced before the query, so the read that follows the first page
            // starts at 30.
            offset += CHAT_LIMIT;

            if (toClear) {
                chats.clear();
                VMessageChat support = new VMessageChat();
                support.id = "-1";
                chats.add(support);
                isFinish = false;
                // A full reload overrides the increment above and reads from row 0. It also clears
                // isFinish, so paging can resume after an earlier empty page or after a search
                // changes.
                offset = 0;


                // Notifying here shows the placeholder-only list at once, before the database
                // read.
                adapter.notifyDataSetChanged();
            } else {
                Timber.d("Showing load more progress...");
                // The footer spinner is shown only for appended pages, since a full reload uses
                // the refresh indicator instead.
                loadMoreChats.setVisibility(View.VISIBLE);
                loadMoreChats.bringToFront();
                root.requestLayout();
                root.invalidate();
            }

            MessageDataSource source = new MessageDataSource(getActivity());
            source.open();

            // searchedText is null until the search view is first submitted or closed, and the
            // same text filters every later page.
            List<VMessageChat> vMessageChats = source.getChat(CHAT_LIMIT, searchedText, offset);

            // An empty page marks the end, so the scroll listener stops requesting more. After a
            // full reload with no results, the list holds only the placeholder.
            if (Utility.isEmpty(vMessageChats)) {
                isFinish = true;
            } else {
                Thumbor thumbor = AppSettings.getThumbor();

                // The new chats are added before they are enriched below. Because the list holds
                // the same objects, the adapter sees the filled-in fields when notified.
                chats.addAll(vMessageChats);

                if (chats.size() != 0) {
                    refresh.setVisibility(View.VISIBLE);
                    sync.setVisibility(View.GONE);

                    for (VMessageChat chat : vMessageChats) {
                        // Disabled flag, unread count, participants and last message come from
                        // separate lookups keyed by chat id. hasNew is true exactly when the
                        // unread count is above zero.
                        chat.disabled = source.getDisabled(chat.id);
                        chat.unreadCount = source.getUnRead(chat.id);

                        chat.getUsers().addAll(source.getChatsUsers(chat.id));
                        chat.hasNew = chat.unreadCount > 0;

                        if (!Utility.isEmpty(source.getLastChatMessages(chat.id))) {
                            chat.setLast_message(source.getLastChatMessages(chat.id));
                        }

                        if (!Utility.isEmpty(chat.image)) {
                            // Builds a resized thumbnail URL through the Thumbor client, square at
                            // imageSize pixels on each side.
                            chat.thumborImageUrl = thumbor.buildImage(chat.image).resize(imageSize, imageSize).toUrl();
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            }

            // The source is opened and closed within this call, so no database handle outlives a
            // load.
            source.close();

            isLoading = false;

            Timber.d("Removing load more progress...");
            // The footer spinner and pull-refresh indicator are cleared on every path, including
            // an empty page.
            loadMoreChats.setVisibility(View.GONE);
            refresh.setRefreshing(false);
        }
    }

    /**
     * Adds the selected chat.
     *
     * @param position the position
     */
    public void addSelectedChat(int position) {
        // Toggles one chat in or out of the selection. Selection is refused when any participant
        // other than the current user has the proId "1849"; in that case the method returns before
        // any state or toolbar change.
        VMessageChat chat = chats.get(position);

        for (VMessageUser user : chat.getUsers()) {
            if (!AppSettings.getCurrentUserId().equals(user.accountId)) {
                if (user.proId != null && user.proId.equals("1849")) {
                    // chats with this pro can't be selected
                    return;
                }
            }
        }

        // isSelected on the chat and membership in selectedChats are changed together, so the
        // adapter's row state and the delete list stay in step.
        chat.isSelected = !chat.isSelected;
        if (chat.isSelected) {
            selectedChats.add(chat);
        } else {
            selectedChats.remove(chat);
        }

        // The first selection switches the bar into select mode, and removing the last one
        // switches it back.
        toggleToolbar();

        adapter.notifyDataSetChanged();
    }

    /**
     * Toggle toolbar.
     */
    public void toggleToolbar() {
        // In select mode the bar turns black, the title shows the count (for example "2"), and the
        // navigation icon becomes a close cross.
        if (selectedChats.size() > 0) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.black)));
            getActivity().setTitle("" + selectedChats.size());

            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).getToggle().setDrawerIndicatorEnabled(false);
                ((HomeActivity) getActivity()).getToggle().setHomeAsUpIndicator(R.drawable.ic_close_cross);
                ((HomeActivity) getActivity()).getToggle().setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // checkBack is true while a selection exists, so the close cross clears it
                        // through customCheckBack.
                        if (checkBack()) {
                            customCheckBack();
                        }
                    }
                });
            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_cross);
            }
        } else {
            // With no selection the title, grey bar and icon are restored. In HomeActivity the
            // drawer indicator also comes back.
            getActivity().setTitle(getString(R.string.frame_title_messages));

            if (getActivity() instanceof HomeActivity) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.sixthGray)));
                ((HomeActivity) getActivity()).getToggle().setDrawerIndicatorEnabled(true);
                ((HomeActivity) getActivity()).getToggle().setHomeAsUpIndicator(null);
            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.sixthGray)));
                ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(null);
            }
        }

        // Rebuilding the menu reruns onCreateOptionsMenu, which shows delete only with a selection
        // and search only without one.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Delete chats.
     */
    public void deleteChats() {
        // Picks the dialog title by selection size: more than one uses the count format, exactly
        // one quotes that chat's title, and none returns without a dialog.
        String title;
        if (selectedChats.size() > 1) {
            title = String.format(getString(R.string.deleteChatsCountTitle), selectedChats.size());
        } else if (selectedChats.size() > 0) {
            title = getString(R.string.deleteMessagesTitle) + "\n'" + selectedChats.get(0).title + "'";
        } else {
            return;
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setPositiveButton(getString(R.string.delete_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the live selectedChats field. The overload deletes every member
                        // and then clears this same list.
                        deleteChats(selectedChats);
                    }
                })
                .setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * Delete chats.
     *
     * @param selectedChats the selected chats
     */
    public void deleteChats(final List<VMessageChat> selectedChats) {
        // Each chat is removed from the screen first, then deleted on the server. A failed or
        // empty response puts it back at the end of the list rather than at its old position. If
        // no token can be obtained, nothing is removed and an error is shown.
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                for (VMessageChat selectedChat : selectedChats) {
                    // A final copy is needed for the per-chat network callbacks, which run after
                    // the loop.
                    final VMessageChat chat = selectedChat;

                    chats.remove(chat);
                    adapter.notifyDataSetChanged();

                    // The activity is captured now for the database call in the response.
                    final Context context = getActivity();
                    // Chats without an id fall back to chat_account_id. The changed id is used
                    // both for the server call and for the local delete.
                    if (Utility.isEmpty(selectedChat.id)) {
                        selectedChat.id = selectedChat.chat_account_id;
                    }

                    RestClient.get().deleteChat(selectedChat.id, accessToken).enqueue(new Callback<ResponseWrapper<Object>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<Object>> call, Response<ResponseWrapper<Object>> response) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    String msg = response.body().message;

                                    MessageDataSource source = new MessageDataSource(context);
                                    source.open();
                                    // The local copy is removed only after the server confirms, so
                                    // a failed delete leaves the database as it was.
                                    source.deleteChat(chat.id);
                                    source.close();

                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    chats.add(chat);
                                    adapter.notifyDataSetChanged();
                                    Timber.d("Response of deleteChat() is not successed or body is empty.");
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            } else {
                                chats.add(chat);
                                adapter.notifyDataSetChanged();
                                Utility.displayErrors(getActivity(), null, true);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<Object>> call, Throwable t) {
                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }

                            chats.add(chat);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                // The selection is cleared once all requests are queued, without waiting for their
                // responses.
                selectedChats.clear();
                toggleToolbar();
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Gets the chats.
     *
     */
    public void getChats() {
        // Chooses the view from the saved sync state: 0 shows the sync view, -1 starts a sync, -2
        // shows the sync error, and any other value shows the list. In every case the list is then
        // reloaded from the database.
        long isSync = FileUtils.loadSync(getActivity());

        Timber.d("is sync? " + isSync);

        if (isSync == 0) {
            sync.setVisibility(View.VISIBLE);
        } else if (isSync == -1) {
            startSyncChat();
        } else if (isSync == -2) {
            showFailedToSync();
        } else {
            refresh.setVisibility(View.VISIBLE);
            sync.setVisibility(View.GONE);
        }

        loadChats(true);
    }

    private void startSyncChat() {
        // The refresh indicator stays on until loadChats clears it after a broadcast triggers a
        // reload.
        refresh.setRefreshing(true);

        Timber.d("Starting to sync chats");

        Intent i = new Intent(getActivity(), MessageSyncIntent.class);
        // Asks the sync service to sync chats. Its results return through the broadcasts that
        // MessageReceiver handles.
        i.putExtra("syncChats", "syncChats");
        getActivity().startService(i);
    }

    private void hideErrorSync() {
        error.setVisibility(View.GONE);
        sync.setVisibility(View.VISIBLE);
    }

    /**
     * The error text is tappable and triggers a resync through the listener set in onCreateView.
     */
    private void showFailedToSync() {
        error.setVisibility(View.VISIBLE);
        sync.setVisibility(View.GONE);
        error.setText(getString(R.string.sync_failed_resync));
        Toast.makeText(getActivity(), getString(R.string.sync_failed_msg), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        // The receiver is nulled after unregistering, so a second pause does not unregister it
        // twice. A new one is made on each resume.
        if (!Utility.isEmpty(messageReceiver)) {
            getActivity().unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }

        // Leaving the screen ends select mode, so after a resume no chat is marked selected and
        // the normal bar is shown.
        for (VMessageChat chat : selectedChats) {
            chat.isSelected = false;
        }

        adapter.notifyDataSetChanged();

        selectedChats.clear();
        toggleToolbar();

        super.onPause();
    }

    /**
     * Prepare message.
     *
     * @param context the context
     * @param vMessage the v message
     * @return the v message
     */
    public static VMessage prepareMessage(final Context context, VMessage vMessage) {
        // Copies the sender's id and, when present, image from the nested account, overwriting any
        // values already on the message.
        vMessage.accountId = vMessage.getAccount().accountId;
        if (!Utility.isEmpty(vMessage.getAccount().image)) {
            vMessage.photo = vMessage.getAccount().image;
        }

        // Image messages show a fixed description instead of their text, and a missing text
        // becomes "-". For example, a message with an image and text "hi" ends up showing the
        // image description.
        if (vMessage.image != null) {
            vMessage.message = context.getString(R.string.message_desc_image);
        } else {
            vMessage.message = vMessage.message == null ? "-" : vMessage.message;
        }

        // Status is derived from isReceived and is set after the account id is copied, in case
        // isReceived depends on it.
        vMessage.receivedAt = AppSettings.parseDate(vMessage.getCreated_at());
        vMessage.messageStatus = vMessage.isReceived() ? VMessage.TYPE_RECEIVED : VMessage.TYPE_SENT;

        return vMessage;
    }

    /**
     * Prepare message.
     *
     * @param context the context
     * @param object the object
     * @return the v message
     */
    public static VMessage prepareMessage(final Context context, final JSONObject object) {
        // Fills a new message from a JSON object. Any missing required key or parse error is
        // caught and printed, and the partly filled message is still returned. For example,
        // without "owner_user_id", no field is set at all.
        VMessage vMessage = new VMessage();

        try {
            vMessage.ownerId = object.getString("owner_user_id");

            // Uses "message_id" when it is present and non-null, and "_id" otherwise.
            vMessage.messageId = object.isNull("message_id") ? object.getString("_id") : object.getString("message_id");
            // chat_id and sender_user_id are read with getString, so either one missing throws and
            // stops filling the remaining fields.
            vMessage.chatId = object.getString("chat_id");

            vMessage.accountId = object.getString("sender_user_id");
            vMessage.name = object.isNull("first_name") ? null : object.getString("first_name");
            vMessage.photo = object.isNull("image") ? null : object.getString("image");
            // The nonce comes from "key" first and falls back to "nonce" only when "key" is null
            // or missing.
            vMessage.nonce = object.isNull("key") ? null : object.getString("key");

            if (vMessage.nonce == null) {
                vMessage.nonce = object.isNull("nonce") ? null : object.getString("nonce");
            }

            vMessage.file = object.isNull("file_url") ? null : object.getString("file_url");
            vMessage.fileType = object.isNull("file_type") ? null : object.getString("file_type");

            // The same "image" value is used for both photo and image, so any message with an
            // image also shows the image description as its text.
            vMessage.image = object.isNull("image") ? null : object.getString("image");
            if (vMessage.image != null) {
                vMessage.message = context.getString(R.string.message_desc_image);
            } else {
                vMessage.message = object.isNull("message") ? "-" : object.getString("message");
            }

            vMessage.senderImage = object.isNull("sender_image") ? null : object.getString("sender_image");

            // A missing created_at is replaced by the current time, so the message still sorts.
            vMessage.receivedAt = object.isNull("created_at") ? new Date() : AppSettings.parseDate(object.getString("created_at"));
            vMessage.messageStatus = vMessage.isReceived() ? VMessage.TYPE_RECEIVED : VMessage.TYPE_SENT;

            // A missing unread count defaults to 1, not 0.
            vMessage.unreadCount = object.isNull("unread_count") ? 1 : object.getInt("unread_count");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return vMessage;
    }

    @Override
    public boolean checkBack() {
        // Tells the base fragment whether back should be handled here, which is true only while
        // chats are selected.
        return selectedChats.size() > 0;
    }

    @Override
    public boolean customCheckBack() {
        // Clears the selection flags and list, restores the bar, and reports back as handled.
        for (VMessageChat chat : selectedChats) {
            chat.isSelected = false;
        }

        selectedChats.clear();

        toggleToolbar();

        adapter.notifyDataSetChanged();

        return true;
    }

    private void changeSearchViewTextColor(View view) {
        // Walks the view tree and colours every TextView found: grey in HomeActivity, white
        // elsewhere.
        if (view != null) {
            if (view instanceof TextView) {
                if (getActivity() instanceof HomeActivity) {
                    ((TextView) view).setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));
                } else {
                    ((TextView) view).setTextColor(Color.WHITE);
                }
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    changeSearchViewTextColor(viewGroup.getChildAt(i));
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs again after each invalidateOptionsMenu from toggleToolbar, so item visibility
        // follows the current selection.
        inflater.inflate(R.menu.menu_chats, menu);

        menu.findItem(R.id.action_delete).setVisible(selectedChats.size() > 0);

        if (!Utility.isEmpty(menu.findItem(R.id.action_search))) {
            MenuItem item = menu.findItem(R.id.action_search);
            // Search is shown only when nothing is selected and AppSettings.isAdmin is set.
            item.setVisible((selectedChats.size() == 0 && AppSettings.isAdmin) ? true : false);
            SearchView searchView = (SearchView) item.getActionView();

            if (!Utility.isEmpty(searchView)) {
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // A submitted query becomes the filter for every page, and the list is
                        // reloaded from the first page.
                        searchedText = query;
                        loadChats(true);
                        AppSettings.closeKeyboard(getActivity());
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Returning false leaves text changes to the default handling, so
                        // filtering happens only on submit.
                        return false;
                    }
                });
                searchView.setIconifiedByDefault(true);

                searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        // Closing the search clears the filter and reloads. Returning false lets
                        // the SearchView do its own close handling too.
                        searchedText = "";
                        loadChats(true);
                        return false;
                    }
                });

                // Runs after the listeners are set, so it also colours the query field inside the
                // action view.
                changeSearchViewTextColor(searchView);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_delete:
                // Opens the confirmation dialog. The actual deletion happens only from its
                // positive button.
                deleteChats();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
