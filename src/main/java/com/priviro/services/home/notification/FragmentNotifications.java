package com.priviro.services.home.notification;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.background.MessageListener;
import com.priviro.services.event.NotificationCntCheckEvent;
import com.priviro.services.event.NotificationUnreadCntEvent;
import com.priviro.services.home.customer.HomeActivity;
import com.priviro.services.model.Notification;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentNotifications extends Fragment {
    public static FragmentNotifications create(Bundle b) {
        FragmentNotifications frag = new FragmentNotifications();
        frag.setArguments(b);
        return frag;
    }

    MessageListener messageListener;

    ListView listView;
    ArrayList<Notification> list;
    NotificationsAdapter adapter;

    ProgressBar progress;
    LinearLayout progressView;

    int result = 10;
    int page;
    boolean isLoading;
    boolean isFinish;

    private static final int TYPE_IMPORT = 212;
    SwipeRefreshLayout refresh;

    int pageHistory;

    int scrollIndex;
    int scrollPos;

    private RequestManager requestManager;
    Bundle bundle;
    boolean toReturn;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isLoading = false;
        setHasOptionsMenu(true);

        bundle = getArguments();
        if (bundle != null) {
            toReturn = bundle.getBoolean("toReturn");
        }

        getActivity().setTitle(R.string.frame_title_notifications);


        View root = inflater.inflate(R.layout.frame_notifications, container, false);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.tb_home);
        if (!Utility.isEmpty(toolbar)) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sixthGray));
            toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.grey_500));
        }
        root.findViewById(R.id.search).setVisibility(View.GONE);
        root.findViewById(R.id.add).setVisibility(View.GONE);

        refresh = (SwipeRefreshLayout) root.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNotifications(true);
            }
        });

        listView = (ListView) root.findViewById(R.id.list);

        progressView = new LinearLayout(getActivity());
        progressView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        progressView.setGravity(Gravity.CENTER);
        progress = new ProgressBar(getActivity());
        progress.setVisibility(View.GONE);
        progressView.addView(progress);

        if (list == null)
            list = new ArrayList<>();


        requestManager = Glide.with(this);
        adapter = new NotificationsAdapter(getActivity(), R.layout.list_client, list, requestManager);
        listView.setAdapter(adapter);
        listView.addFooterView(progressView, null, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                Notification getNote = list.get(pos);
                if (!getNote.isEmpty){
                    if (!getNote.isRead) {
                        getNote.isRead = true;
                        list.set(pos, getNote);
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().postSticky(new NotificationCntCheckEvent());
                    }
                    Intent i = new Intent(getActivity(), PriviroReactActivity.class);
                    Bundle props = new Bundle();
                    if (!Utility.isEmpty(getNote.link)) {
                        AppSettings.launchDeepLinkActivity(getActivity(), Uri.parse(getNote.link));
                    }
                    if (!Utility.isEmpty(getNote.proId)) {
                        if (!getNote.proId.equals(AppSettings.getCurrentProUserId())) {
                            props.putBoolean("artistPOV", false);

                            props.putString("bookingId", getNote.bookingMasterId);
                        } else {
                            props.putBoolean("artistPOV", true);
                            props.putString("bookingId", getNote.bookingMasterId);
                        }

                        i.putExtra("bundle", props);
                        i.putExtra("name", "BookingDetail");
                        startActivity(i);
                    }
                }
            }
        });

        if (list.size() == 0 && !isFinish) {
            loadNotifications(true);
        } else if (list.size() == 0) {

        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem >= totalItemCount - visibleItemCount - 3) {
                    if (!isFinish && !isLoading) {
                        loadNotifications(false);
                    }
                }
            }
        });

        poll();

        NotificationUnreadCntEvent event = new NotificationUnreadCntEvent();
        event.unreadNotificationCnt = 0;
        event.ignoreMessage = true;
        event.ignoreChat = true;
        EventBus.getDefault().postSticky(event);

        return root;
    }

    public void poll() {

    }

    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            loadNotifications(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_add) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void loadNotifications(boolean toClear) {
        loadNotifications(toClear, false);
    }

    public void loadNotifications(final boolean toClear, final boolean resumeScroll) {
        if (isLoading)
            return;

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String auth) {
                isLoading = true;
                refresh.setRefreshing(true);

                if (toClear) {
                    isFinish = false;
                    list.clear();
                    progress.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    page = 0;
                } else {
                    progress.setVisibility(View.VISIBLE);
                }

                page++;

                Call<ResponseWrapper<List<Notification>>> call = RestClient.get().getNotifications(auth, AppSettings.getCurrentUserId(), result, page);
                call.enqueue(new Callback<ResponseWrapper<List<Notification>>>() {

                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Notification>>> call, Response<ResponseWrapper<List<Notification>>> response) {
                        if (!isAdded()) {
                            return;
                        }

                        if (!Utility.isEmpty(response) && !Utility.isEmpty(response.body())) {
                            List<Notification> notifications = response.body().getData();

                            if (!Utility.isEmpty(notifications)) {
                                for (Notification notification : notifications) {
                                    notification.isRead = !Utility.isEmpty(notification.readAt);
                                }

                                if (notifications.size() < result) {
                                    isFinish = true;
                                }

                                list.addAll(notifications);
                            } else {
                                isFinish = true;
                            }

                            // Placeholder row shown when there are no notifications at all
                            if (isFinish && list.size() == 0) {
                                Notification isEmpty = new Notification();
                                isEmpty.isEmpty = true;
                                list.add(isEmpty);
                            }

                            adapter.notifyDataSetChanged();

                            if (resumeScroll) {
                                listView.setSelectionFromTop(scrollIndex, scrollPos);
                            }

                            getActivity().setResult(Activity.RESULT_OK);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                            isFinish = true;
                        }

                        progress.setVisibility(View.GONE);
                        isLoading = false;
                        refresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Notification>>> call, Throwable t) {
                        if (!isAdded()) {
                            return;
                        }


                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }

                        AppSettings.onFailure(getActivity(), 0, null, null, t, false);
                        progress.setVisibility(View.GONE);
                        isLoading = false;
                        refresh.setRefreshing(false);
                        isFinish = true;
                    }
                });
            }

            @Override
            public void failure(String message) {
                refresh.setRefreshing(false);
                Throwable throwable = new Throwable(message);
                Utility.displayErrors(FragmentNotifications.this.getActivity(), null, throwable, true);
            }
        });
    }

    public static ArrayList<Notification> prepareNotifications(JSONArray results) {
        ArrayList<Notification> addList;
        int i;

        addList = new ArrayList<>();
        try {
            for (i = 0; i < results.length(); i++) {
                JSONObject get = results.getJSONObject(i);
                Notification n = new Notification();
                n.id = get.getString("_id");
                n.title = get.getString("title");
                n.message = get.getString("message");
                n.bookingMasterId = get.getString("booking_master_id");
                n.userImg = get.getString("image");
                n.proId = get.getString("professional_id");
                n.isRead = !get.isNull("read_at");
                addList.add(n);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return  addList;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).getSupportActionBar().show();
        }

        if (messageListener == null) {
            messageListener = new MessageListener(new MessageListener.OnReceiveMessage() {
                @Override
                public void onReceiveMessage(String message) {
                    loadNotifications(true);
                }
            });

            IntentFilter filter = new IntentFilter(AppSettings.BROADCAST_NOTIFICATION);
            getActivity().registerReceiver(messageListener, filter);
        }

        VaniHashMap<String, String> filterParam = new VaniHashMap<>();
    }

    @Override
    public void onPause() {
        super.onPause();


        if (messageListener != null) {
            getActivity().unregisterReceiver(messageListener);
            messageListener = null;
        }
    }
}
