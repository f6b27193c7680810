/*
 * Shows a searchable, paged list of a professional's clients loaded from the REST backend, and
 * lets the user open, pick, create or import a client from the device contacts. onCreateView wires
 * the search box, pull-to-refresh, scroll listener and row clicks, and all of these lead to
 * loadClients. loadClients gets an access token, requests one page of `result` clients and appends
 * them to listUser, the list that usersAdapter draws. The fields isLoading, isFinish and page
 * carry the paging state between calls, and a toClear load resets them to page one. Search text is
 * debounced on a background thread and passed back to the main thread through SearchHandler, while
 * the static prepareClient overloads fill in display fields and fetch addresses asynchronously.
 */
package com.priviro.services.home.artist.home.clients.listing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.hb.views.PinnedSectionListView;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.AccountSwitchedEvent;
import com.priviro.services.event.SelectClientEvent;
import com.priviro.services.event.ViewClientEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Address;
import com.priviro.services.model.Client;
import com.priviro.services.model.PhoneContact;
import com.priviro.services.model.PrepareClientCallback;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.User;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * This annotation makes the PermissionsDispatcher library generate
 * FragmentProfessionalClientsPermissionsDispatcher. toAddClient and onRequestPermissionsResult
 * call that class, so importClients runs only after the contact permissions it declares have been
 * granted.
 */
@RuntimePermissions
public class FragmentProfessionalClients extends Fragment {

    public static final String TAG = "ProfessionalClients";
    /**
     * This is the list that usersAdapter draws. loadClients fills it with Client rows, and
     * loadPhoneContacts adds header User rows and PhoneContact rows. A toClear load empties it in
     * place, so the adapter keeps the same reference. The field also lives across view recreation
     * because onCreateView creates it only when it is null.
     */
    ArrayList<User> listUser;
    UsersAdapter usersAdapter;
    LinearLayout progressView;
    ProgressBar progress;
    SwipeRefreshLayout refresh;
    ListView listViewUser;
    SearchView searchView;
    View header;
    /**
     * toReturn comes from the arguments and switches row taps to a pick-and-return mode. isLoading
     * is raised while a page request is in flight, which blocks the scroll listener from starting
     * another one. isFinish is set after a short page or any error and stops scroll-triggered
     * loads until a toClear load resets it.
     */
    boolean toReturn, isLoading, isFinish;
    /**
     * result is the page size sent as "results". page is the number of the last page requested: a
     * toClear load sets it to 0 and it is incremented before each request, so the first request
     * asks for page 1.
     */
    int result = 10, page;
    Button add;
    /**
     * This is the last section letter added by loadPhoneContacts. A new header row is inserted
     * only when a contact's first letter differs from it, ignoring case.
     */
    String previousHeader;
    Bundle b;
    /**
     * This holds the time of the most recent keystroke in milliseconds. searchRun polls it to
     * decide when the query has stopped changing.
     */
    long searchTime;
    /**
     * This is non-null while a debounce thread is waiting. onQueryTextChange starts a new thread
     * only when it is null, and searchRun clears it just before it asks for a search.
     */
    Thread searchWaiter;
    Runnable searchRun;
    /**
     * These are nanoTime stamps taken around the contacts import in loadPhoneContacts, used only
     * for the duration log.
     */
    long start, end;
    private RequestManager requestManager;
    /**
     * These hold the label strings from resources, chosen by position to tag each phone number or
     * email. The phone code reads indexes up to 6 and loadContactEmails reads up to 4, so the
     * resource arrays must have at least that many entries.
     */
    String[] phoneArray;
    String[] emailArray;
    /**
     * onActivityResult saves the first visible position and its pixel offset here, so
     * loadClients(true, true) can put the list back where it was after reloading.
     */
    int scrollIndex, scrollPos;
    /**
     * This is the current search text. Each request reads it and sends it as the "q" parameter
     * when it is not empty.
     */
    String term;
    SearchHandler searchHandler;
    Handler phoneContactsHandler;
    /**
     * onActivityResult checks for this request code to handle a picked contact. Results under any
     * other code with RESULT_OK just reload the list.
     */
    private static final int TYPE_IMPORT = 212;

    /**
     * These are the columns read for each contact in loadPhoneContacts. HAS_PHONE_NUMBER lets
     * loadPhoneContactsPhones skip the per-contact phone query when it is 0.
     */
    static final String[] PROJECTION_CONTACTS =
            {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER,
            };

    /**
     * The Data table mixes rows of many kinds, so MIMETYPE is fetched to find the structured-name
     * row. Only that kind of row carries the three name columns.
     */
    private static final String[] PROJECTION_DATA =
            {
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                    ContactsContract.Data.MIMETYPE,
            };

    /**
     * These are the phone columns read by loadPhoneContactsPhones. TYPE holds a numeric code that
     * the code reads back as text and compares with the ContactsContract type constants.
     */
    private static final String[] PROJECTION_PHONE =
            {
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            };

    /**
     * These are the email columns read by loadContactEmails. TYPE is fetched but that method
     * labels addresses only by their position.
     */
    private static final String[] PROJECTION_EMAIL =
            {
                    ContactsContract.CommonDataKinds.Email.DATA,
                    ContactsContract.CommonDataKinds.Email.TYPE,
            };

    /**
     * EventBus delivers this while the fragment is registered, between onCreateView and
     * onDestroyView. It reloads from page 1, and the new professional id is picked up because
     * loadClients reads AppSettings.getCurrentProUserId at request time.
     */
    @Subscribe
    public void onAccountSwitched(AccountSwitchedEvent event) {
        loadUsers(true);
    }

    /**
     * This stores the bundle as the fragment's arguments, so it is restored when the system
     * recreates the fragment. onCreateView reads the "toReturn" flag from it.
     */
    public static FragmentProfessionalClients create(Bundle b) {
        FragmentProfessionalClients f = new FragmentProfessionalClients();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This clears a flag that may have been left raised when the previous view was destroyed
        // mid-request. Without it, a recreated view could never load again.
        isLoading = false;
        setHasOptionsMenu(true);
        b = getArguments();
        // With no arguments, toReturn stays false, so tapping a row opens the client instead of
        // returning it.
        if (b != null) {
            toReturn = b.getBoolean("toReturn");
        }
        // Registration here is paired with unregister in onDestroyView. This keeps one
        // registration per view lifetime, which matters because EventBus rejects registering the
        // same subscriber twice.
        EventBus.getDefault().register(this);
        getActivity().setTitle(R.string.frame_title_my_clients);
        View root = inflater.inflate(R.layout.frame_professional_clients, container, false);
        header = inflater.inflate(R.layout.list_phone_contacts_header, container, false);
        AppSettings.suppressKeyboard(getActivity());
        add = (Button) root.findViewById(R.id.add);
        add.setTypeface(AppSettings.getTypeFace(getActivity()));
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddClient();
            }
        });
        searchView = (SearchView) root.findViewById(R.id.search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.client_search_hint));
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Timber.d("Searchview clicked");
                }
            }
        });
        // Submitting only hides the keyboard, because searching happens on text change. Each
        // change records the text and the time and starts a debounce thread if none is waiting, so
        // fast typing of "ann" starts a single thread and triggers a single search for "ann".
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String text) {
                AppSettings.closeKeyboard(getActivity());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                term = text;
                searchTime = System.currentTimeMillis();
                if (searchWaiter == null) {
                    searchWaiter = new Thread(searchRun);
                    searchWaiter.start();
                }
                return true;
            }
        });
        // Pulling to refresh reloads from page 1, which also clears isFinish so paging can
        // continue after an earlier error.
        refresh = (SwipeRefreshLayout) root.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadUsers(true);
            }
        });

        // The handler is created on the main thread, which runs onCreateView, so messages sent by
        // searchRun from its worker thread are handled on the main thread where loadClients
        // touches views.
        searchHandler = new SearchHandler(this);
        // Waits until the query has not changed for 250 ms, then triggers a search
        searchRun = new Runnable() {

            @Override
            public void run() {
                try {
                    // The thread sleeps in steps of 100 ms until 250 ms have passed since the last
                    // keystroke. For a key at t=0, it checks at 0, 100 and 200 and exits at 300;
                    // if another key arrives at t=150, it keeps waiting and exits at 400.
                    while (System.currentTimeMillis() - searchTime < 250) {
                        Thread.sleep(100);
                    }
                    // The field is cleared before posting, so a keystroke that arrives from here
                    // on starts a fresh waiting thread.
                    searchWaiter = null;
                    // Message 1 is the only value handleMessage acts on. It reloads from page 1
                    // using whatever term holds at that moment.
                    searchHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        listViewUser = (PinnedSectionListView) root.findViewById(R.id.listUser);
        // This builds a centered container holding a hidden spinner. The loadClients callbacks
        // hide both the container and the spinner when a request ends.
        progressView = new LinearLayout(getActivity());
        progressView.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
        progressView.setGravity(Gravity.CENTER);
        progress = new ProgressBar(getActivity());
        progress.setVisibility(View.GONE);
        progressView.addView(progress);
        // The list survives a recreated view because the fragment instance outlives its view. The
        // existing rows are kept and handed to the new adapter.
        if (listUser == null) {
            listUser = new ArrayList<User>();
        }
        requestManager = Glide.with(this);
        usersAdapter = new UsersAdapter(getActivity(), R.layout.list_client, listUser, requestManager);
        listViewUser.setAdapter(usersAdapter);
        // The first fetch from page 1 happens only when nothing has been loaded yet and paging has
        // not already ended.
        if (listUser.size() == 0 && !isFinish) {
            loadClients(true);
        }
        // Only Client rows respond to taps; header and PhoneContact rows are ignored. A Client
        // flagged as new opens the add dialog, and any other client is handed on through a sticky
        // event, which EventBus keeps and delivers to subscribers that register later, such as the
        // screen started next.
        listViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                User u = listUser.get(pos);
                if (u instanceof Client) {
                    if (((Client) u).isNew()) {
                        toAddClient();
                    } else {

                        Intent i = new Intent(getActivity(), WelcomeActivity.class);
                        // In pick mode, the chosen client is posted as a SelectClientEvent and the
                        // host activity finishes with RESULT_OK instead of opening a detail
                        // screen.
                        if (toReturn) {
                            EventBus.getDefault().postSticky(new SelectClientEvent((Client) u));
                            getActivity().setResult(Activity.RESULT_OK, i);
                            getActivity().finish();
                        } else {
                            EventBus.getDefault().postSticky(new ViewClientEvent((Client) u));
                            // The same value 38 is used as the "type" extra and as the request
                            // code. If WelcomeActivity returns RESULT_OK, onActivityResult reloads
                            // the list and restores the scroll position.
                            i.putExtra("type", 38);
                            startActivityForResult(i, 38);
                        }
                    }
                }
            }
        });
        listViewUser.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // This loads the next page once the first visible row is within 3 rows of the last
                // full screen. For example, with 20 rows and 8 visible the threshold is 20-8-3=9,
                // so the load starts when row 9 reaches the top. With an empty list the threshold
                // is -3, so any scroll callback fires a load unless loading or finished.
                if (firstVisibleItem >= totalItemCount - visibleItemCount - 3 && !isFinish && !isLoading) {
                    loadUsers(false);
                }
            }
        });
        previousHeader = "";
        // The label arrays are loaded once per view, before any contacts import reads them.
        phoneArray = getActivity().getResources().getStringArray(R.array.phone_type_array);
        emailArray = getActivity().getResources().getStringArray(R.array.email_type_array);
        loadUsers(false);

        return root;
    }

    /**
     * Inside a pager, a fragment that becomes visible while already resumed gets onResume called
     * again. onResume returns early when the fragment is not visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
    }

    /**
     * This makes sure listUser exists before delegating, and shows the progress container only
     * when the list had to be created here. The toClear flag is passed on to loadClients
     * unchanged.
     */
    private void loadUsers(boolean toClear) {
        if (listUser == null) {
            progressView.setVisibility(View.VISIBLE);
            listUser = new ArrayList<User>();
        }
        loadClients(toClear);
    }

    /**
     * This reads every device contact on a worker thread into tempUsers, as a header row per new
     * first letter followed by the contact. A Handler created on the calling thread then appends
     * the whole batch to listUser at once. It must be called from the main thread, so that the
     * handler updates the adapter and views on that thread.
     */
    private void loadPhoneContacts() {
        final List<User> tempUsers = new ArrayList<>();

        phoneContactsHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Rows are appended only inside this callback, so the worker thread never touches
                // listUser or the adapter. An empty result just clears the loading indicators.
                if (!tempUsers.isEmpty()) {
                    listUser.addAll(tempUsers);
                    usersAdapter.notifyDataSetChanged();
                }
                progressView.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                isLoading = false;
                refresh.setRefreshing(false);
                end = System.nanoTime();
                Log.d("LoadPhoneContact", "Task took " + String.format("%.3f", (end - start) / 1000000.0) + " ms to run.");
                return false;
            }
        });

        Runnable r = new Runnable() {
            @Override
            public void run() {
                start = System.nanoTime();

                // Contacts are sorted by display name so that contacts sharing a first letter
                // usually sit together. That keeps the number of header rows close to one per
                // letter.
                ContentResolver cr = getActivity().getContentResolver();
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                        PROJECTION_CONTACTS, null, null, "display_name ASC");
                int contactsIDIndex = cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                int displayNameIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                // A query with no rows skips the loop, and the completion message is still sent,
                // so the indicators are cleared.
                if (cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        PhoneContact phoneContact = new PhoneContact();
                        String phoneContactId = cur.getString(contactsIDIndex);
                        loadPhoneContactsName(cr, cur, phoneContactId, displayNameIndex, phoneContact);
                        // A contact with no phone numbers is dropped completely: it gets neither a
                        // row nor a header.
                        boolean isEmpty = loadPhoneContactsPhones(cr, cur, phoneContact, phoneContactId, phoneArray);
                        if (!isEmpty) {
                            final String displayName = phoneContact.firstName;
                            if (displayName != null && !displayName.isEmpty()) {
                                // The header is the first character of firstName after
                                // loadPhoneContactsName, which may differ from the display name
                                // used for sorting. For "adam", "Anna", "Ben" the headers are "a"
                                // and "B", because "Anna" matches "a" when case is ignored.
                                final String currentHeader = Character.toString(displayName.charAt(0));
                                if (!currentHeader.equalsIgnoreCase(previousHeader)) {
                                    previousHeader = currentHeader;
                                    User user = new User();
                                    user.type = User.TYPE_HEADER;
                                    user.name = currentHeader;
                                    tempUsers.add(user);
                                }
                            }
                            tempUsers.add(phoneContact);
                        }
                    }
                    cur.close();
                }
                // The value of `what` is ignored by the handler; any message means the worker has
                // finished.
                phoneContactsHandler.sendEmptyMessage(0);
            }
        };

        Thread thread = new Thread(r);
        thread.start();
    }

    /**
     * firstName starts as the display name and lastName starts empty. The first structured-name
     * row then overrides firstName with the given name plus " " and the middle name, and sets
     * lastName to the family name. For given "Ann", middle "Marie" and family "Lee", the result is
     * "Ann Marie" / "Lee". If the given name is null but a middle name exists, the middle name is
     * appended to the display name instead.
     */
    static void loadPhoneContactsName(ContentResolver cr, Cursor cur, String phoneContactId, int displayNameIndex, PhoneContact phoneContact) {
        phoneContact.setPhoneContactID(phoneContactId);
        phoneContact.firstName = cur.getString(displayNameIndex);
        phoneContact.lastName = "";
        Cursor nCur = cr.query(ContactsContract.Data.CONTENT_URI,
                PROJECTION_DATA,
                ContactsContract.Data.CONTACT_ID + " = ?",
                new String[]{phoneContactId}, null);
        int mimeTypeIndex = nCur.getColumnIndex(ContactsContract.Data.MIMETYPE);
        while (nCur.moveToNext()) {
            String mime = nCur.getString(mimeTypeIndex);
            // Rows of other kinds, such as phone, email or photo rows, share this table and are
            // skipped.
            if (!mime.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                continue;
            }
            int indexGivenName = nCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
            int indexMiddleName = nCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
            int indexFamilyName = nCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
            String firstName = nCur.getString(indexGivenName);
            String middleName = nCur.getString(indexMiddleName);
            String lastName = nCur.getString(indexFamilyName);
            if (firstName != null) {
                phoneContact.firstName = firstName;
            }
            if (middleName != null) {
                phoneContact.firstName += " " + middleName;
            }
            if (lastName != null) {
                phoneContact.lastName = lastName;
            }
            // Only the first structured-name row is used, even if a contact has several.
            break;
        }
        nCur.close();
    }

    /**
     * This returns true when nothing was added, meaning HAS_PHONE_NUMBER is 0 or the query found
     * no rows. Each number becomes a one-entry label-to-number map kept in cursor order. The first
     * row always gets phoneArray[0]; later rows are labelled mobile 1, work 2, home 3, main 4,
     * pager 5, and anything else 6. Rows typed mobile, work, fax therefore get labels [0], [2],
     * [6].
     */
    static boolean loadPhoneContactsPhones(ContentResolver cr, Cursor cur, PhoneContact phoneContact, String phoneContactId, String[] phoneArray) {
        boolean isEmpty = true;
        phoneContact.phones = new ArrayList<>();
        // The flag column is read as text and parsed, so "0" skips the phone query entirely.
        if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION_PHONE,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{phoneContactId}, null);
            int phoneNumberIndex = pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int phoneNumberTypeIndex = pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);
            while (pCur.moveToNext()) {
                String number = pCur.getString(phoneNumberIndex);
                String numberType = pCur.getString(phoneNumberTypeIndex);
                String type = phoneArray[6];
                // The first number is labelled as primary whatever its stored type. A null type on
                // a later row keeps the fallback label phoneArray[6].
                if (pCur.isFirst()) {
                    type = phoneArray[0];
                } else if (numberType != null) {
                    if (numberType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE))) {
                        type = phoneArray[1];
                    } else if (numberType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK))) {
                        type = phoneArray[2];
                    } else if (numberType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME))) {
                        type = phoneArray[3];
                    } else if (numberType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MAIN))) {
                        type = phoneArray[4];
                    } else if (numberType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_PAGER))) {
                        type = phoneArray[5];
                    }
                }
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                map.put(type, number);
                phoneContact.phones.add(map);
                isEmpty = false;
            }
            pCur.close();
        }
        return isEmpty;
    }

    /**
     * This gives the first address emailArray[0] and every later one emailArray[4]. The TYPE
     * column is not consulted, so two addresses come out labelled [0] and [4].
     */
    private void loadContactEmails(ContentResolver cr, PhoneContact phoneContact, String id) {
        phoneContact.emails = new ArrayList<>();
        Cursor emailCur = cr.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION_EMAIL,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[]{id}, null);
        int emailAddressIndex = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
        while (emailCur.moveToNext()) {
            String email = emailCur.getString(emailAddressIndex);
            String type = emailArray[4];
            if (emailCur.isFirst()) {
                type = emailArray[0];
            }
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put(type, email);
            phoneContact.emails.add(map);
        }
        emailCur.close();
    }

    /**
     * The fragment is held weakly, so a message still queued after the fragment is gone does not
     * keep it reachable. If the fragment has been collected, the message is dropped.
     */
    static class SearchHandler extends Handler {
        private final WeakReference<FragmentProfessionalClients> fragment;

        public SearchHandler(FragmentProfessionalClients service) {
            fragment = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentProfessionalClients service = fragment.get();
            if (service != null) {
                service.handleMessage(msg);
            }
        }
    }

    /**
     * Only what == 1, sent by searchRun, is handled. It restarts the list from page 1 with the
     * current search term.
     */
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            loadClients(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The action_add menu item opens the same dialog as the add button and as tapping a new-client
     * row.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            toAddClient();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The import button goes through the generated dispatcher, which asks for permissions if
     * needed and then calls importClients. The create button opens WelcomeActivity with type 37
     * under request code 37. Whenever either screen returns RESULT_OK, onActivityResult reloads
     * the list.
     */
    public void toAddClient() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.client_none)
                .setPositiveButton(getString(R.string.import_contacts), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentProfessionalClientsPermissionsDispatcher.importClientsWithCheck(FragmentProfessionalClients.this);
                    }
                })
                .setNegativeButton(getString(R.string.create_new), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getActivity(), WelcomeActivity.class);
                        i.putExtra("type", 37);
                        startActivityForResult(i, 37);
                    }
                })
                .show();
    }

    /**
     * A TYPE_IMPORT result with RESULT_OK turns the picked contact into a Client and opens the
     * create screen with it as a JSON extra, returning early. Any other RESULT_OK saves the scroll
     * position and reloads from page 1. Non-OK results go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TYPE_IMPORT && resultCode == Activity.RESULT_OK) {

            String[] phoneArray = getActivity().getResources().getStringArray(R.array.phone_type_array);
            String[] emailArray = getActivity().getResources().getStringArray(R.array.email_type_array);

            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            i.putExtra("type", 37);

            Client newCustomer = new Client();
            Uri contactData = data.getData();
            ContentResolver cr = getActivity().getContentResolver();
            // The picked contact URI is queried with every column, and only the first row is used.
            Cursor cur = cr.query(contactData, null, null, null, null);

            if (cur.moveToFirst()) {
                String id = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                Log.v("INFO", "id: " + id);
                newCustomer.firstName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                Log.v("INFO", "firstName: " + newCustomer.firstName);
                // The display name is logged and then discarded, so firstName is filled only from
                // the structured-name parts below. A contact without a structured-name row keeps
                // an empty firstName.
                newCustomer.firstName = "";

                Cursor nCur = cr.query(ContactsContract.Data.CONTENT_URI,
                        null,
                        ContactsContract.Data.CONTACT_ID + " = ?",
                        new String[]{id}, null);

                while (nCur.moveToNext()) {
                    Log.v("MIME", "MIME: " + nCur.getString(nCur.getColumnIndex(ContactsContract.Data.MIMETYPE)));
                    String mime = nCur.getString(nCur.getColumnIndex(ContactsContract.Data.MIMETYPE));
                    if (!mime.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                        continue;
                    }
                    int indexGivenName = nCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                    int indexMiddleName = nCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
                    int indexFamilyName = nCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
                    String firstName = nCur.getString(indexGivenName);
                    String middleName = nCur.getString(indexMiddleName);
                    String lastName = nCur.getString(indexFamilyName);
                    if (firstName != null) {
                        newCustomer.firstName = firstName;
                        Log.v("INFO", "firstName: " + firstName);
                    }
                    if (middleName != null) {
                        newCustomer.firstName += " " + middleName;
                        Log.v("INFO", "middleName: " + middleName);
                    }
                    if (lastName != null) {
                        newCustomer.lastName = lastName;
                        Log.v("INFO", "lastName: " + lastName);
                    }
                    break;
                }
                nCur.close();
                newCustomer.phones = new ArrayList<>();
                // Phones are labelled by the same rule as loadPhoneContactsPhones: the first
                // number is primary and later numbers are labelled by type.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        String number = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        String numberType = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String type = phoneArray[6];
                        if (pCur.isFirst()) {
                            type = phoneArray[0];
                        } else if (numberType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE))) {
                            type = phoneArray[1];
                        } else if (numberType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK))) {
                            type = phoneArray[2];
                        } else if (numberType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME))) {
                            type = phoneArray[3];
                        } else if (numberType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MAIN))) {
                            type = phoneArray[4];
                        } else if (numberType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_PAGER))) {
                            type = phoneArray[5];
                        }
                        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                        map.put(type, number);
                        newCustomer.phones.add(map);
                    }
                    pCur.close();
                }
                newCustomer.emails = new ArrayList<>();
                Cursor emailCur = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (emailCur.moveToNext()) {
                    String email = emailCur.getString(
                            emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    String emailType = emailCur.getString(
                            emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                    // The first address gets emailArray[0], and addresses that match neither type
                    // check fall back to emailArray[3].
                    String type = emailArray[3];
                    if (emailCur.isFirst()) {
                        type = emailArray[0];
                    } else if (emailType.equals(String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_WORK))) {
                        type = phoneArray[1];
                    } else if (emailType.equals(String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_HOME))) {
                        type = phoneArray[2];
                    }
                    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                    map.put(type, email);
                    newCustomer.emails.add(map);
                }
                emailCur.close();
            }
            cur.close();
            try {
                // The client is serialised with the shared Jackson mapper and sent as
                // "newCustomer" under request code 37. If serialisation fails, the code falls
                // through to the generic RESULT_OK branch below and simply reloads the list.
                String json = Utility.getObjectMapper().writeValueAsString(newCustomer);
                Log.v("json", json);
                i.putExtra("newCustomer", json);
                startActivityForResult(i, 37);
                return;
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            // The pixel offset comes from the first visible child's top edge. When the list shows
            // no children, the offset is 0.
            scrollIndex = listViewUser.getFirstVisiblePosition();
            View v = listViewUser.getChildAt(0);
            scrollPos = (v == null) ? 0 : v.getTop();
            loadClients(true, true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This is a plain load without restoring the scroll position, used by search, refresh, paging
     * and account switches.
     */
    public void loadClients(boolean toClear) {
        loadClients(toClear, false);
    }

    /**
     * This turns each cursor row into a JSONObject of column name to string value. A column that
     * fails to convert is logged and left out. An empty cursor gives an empty array, because
     * isAfterLast is true at once. The cursor is left after its last row, and the caller must
     * close it.
     */
    public JSONArray cur2Json(Cursor cursor) {
        JSONArray resultSet = new JSONArray();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                    } catch (Exception e) {
                        Log.d("AA", e.getMessage());
                    }
                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }
        return resultSet;
    }

    /**
     * This does nothing while isLoading is set. Otherwise it fetches a token asynchronously and,
     * on success, raises isLoading, optionally resets the paging state and requests the next page.
     * Every response or failure path clears isLoading and the refresh spinner, but only while the
     * fragment is still added.
     */
    public void loadClients(final boolean toClear, final boolean resumeScroll) {
        if (!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {

                @Override
                public void success(String accessToken) {

                    isLoading = true;
                    refresh.setRefreshing(true);
                    // The list is emptied in place and the adapter told at once, so stale rows
                    // vanish before the new page arrives.
                    if (toClear) {
                        isFinish = false;
                        listUser.clear();
                        usersAdapter.notifyDataSetChanged();
                        page = 0;
                    }
                    // After a toClear load, page goes from 0 to 1, and each later scroll-triggered
                    // load asks for 2, 3 and so on.
                    page++;
                    Map<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    params.put("professional_id", AppSettings.getCurrentProUserId());
                    params.put("results", String.valueOf(result));
                    params.put("page", String.valueOf(page));
                    try {
                        // The trimmed term is URL-encoded, so "ann lee " is sent as "ann+lee". An
                        // empty term omits "q", and an encoding failure is only logged, so the
                        // request goes out without a filter.
                        if (!Utility.isEmpty(term)) {
                            params.put("q", URLEncoder.encode(term.trim(), "utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RestClient.get().getClients(params).enqueue(new Callback<ResponseWrapper<List<Client>>>() {

                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Client>>> call,
                                               Response<ResponseWrapper<List<Client>>> response) {
                            // Responses that arrive after the fragment has been detached are
                            // ignored, because getActivity and getString are not usable then.
                            if (isAdded()) {
                                progressView.setVisibility(progressView.GONE);
                                progress.setVisibility(progress.GONE);
                                isLoading = false;
                                refresh.setRefreshing(false);
                                if (!Utility.isEmpty(response)) {
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        try {
                                            // Each client is added to the list straight away, and
                                            // prepareClient runs for it in the background. When
                                            // the address request finishes, the callback copies
                                            // the addresses onto the listed client and redraws the
                                            // list.
                                            List<Client> results = response.body().getData();
                                            final List<Client> tempResults = new ArrayList<>();
                                            if (!Utility.isEmpty(results)) {
                                                for (final Client client : results) {
                                                    prepareClient(getActivity(), client, new PrepareClientCallback() {

                                                        @Override
                                                        public void done(Client clientReturned) {
                                                            client.addresses = clientReturned.addresses;
                                                            usersAdapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                    tempResults.add(client);
                                                }
                                            }
                                            // A short page ends paging. With result 10, a page of
                                            // 7 sets isFinish; a full page of 10 lets the next
                                            // scroll ask for another page, and if that one comes
                                            // back empty it sets isFinish.
                                            if (tempResults.size() < result) {
                                                isFinish = true;
                                            }
                                            listUser.addAll(tempResults);
                                            usersAdapter.notifyDataSetChanged();
                                            // The scroll position is restored only after the new
                                            // rows have been added, so the saved index refers to
                                            // the reloaded list.
                                            if (resumeScroll) {
                                                listViewUser.setSelectionFromTop(scrollIndex, scrollPos);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_SHORT)
                                                    .show();
                                            isFinish = true;
                                        }
                                    } else {
                                        Utility.displayErrors(getActivity(), response, true);
                                        isFinish = true;
                                    }
                                } else {
                                    Utility.displayErrors(getActivity(), null, true);
                                    isFinish = true;
                                }
                            }
                        }

                        // A network failure shows an error, clears the loading state and stops
                        // paging. Pulling to refresh resets isFinish and tries again.
                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Client>>> call, Throwable t) {
                            if (isAdded()) {
                                if (!Utility.isEmpty(t)) {
                                    t.printStackTrace();
                                }
                                Utility.displayErrors(getActivity(), null, t, true);
                                progressView.setVisibility(progressView.GONE);
                                progress.setVisibility(progress.GONE);
                                isLoading = false;
                                refresh.setRefreshing(false);
                                isFinish = true;
                            }
                        }
                    });
                }

                // Failing to get a token only shows an error. isLoading was never raised on this
                // path, so the next trigger can try again.
                @Override
                public void failure(String msg) {
                    Throwable t = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, t, true);
                }
            });
        }
    }

    /**
     * This appends one header row titled "Contacts" to the shared list without notifying the
     * adapter.
     */
    private void addPhoneContactsHeader() {
        User user = new User();
        user.type = User.TYPE_HEADER;
        user.name = "Contacts";
        listUser.add(user);
    }

    /**
     * This builds a new Client from server JSON, fills defaults, merges the primary email and
     * phone into their lists, fetches addresses, and calls callback.done with the new client
     * whether the address request succeeds or fails. On a JSONException or a token failure the
     * callback is never called.
     */
    public static void prepareClient(final Context context, final String json, final PrepareClientCallback callback) throws Exception {
        AppSettings.getAccessToken(new GetTokenCallback() {

            @Override
            public void success(final String accessToken) {
                try {
                    JSONObject getClient = new JSONObject(json);
                    final Client client = new Client();
                    client.setJson(getClient.toString());
                    Log.v("json", client.getJson());
                    // "_id" is required. If it is missing, getString throws, the catch below only
                    // logs, and the callback is skipped.
                    client.id = getClient.getString("_id");
                    client.userId = getClient.optString("user_id", "");
                    client.firstName = getClient.optString("first_name", "");
                    client.lastName = getClient.isNull("last_name") ? "" : getClient.optString("last_name", "");
                    // For first "Ann" and last "" the name is "Ann". For first "" and last "Lee",
                    // the text " Lee" is trimmed to "Lee". When both are empty the name is
                    // "Unknown".
                    if ((client.firstName + client.lastName).length() > 0) {
                        client.name = (client.firstName + " " + client.lastName).trim();
                    } else {
                        client.name = "Unknown";
                    }
                    if (!getClient.isNull("image")) {
                        client.userImg = getClient.getString("image");
                    } else {
                        client.userImg = "";
                    }
                    if (!getClient.isNull("primary_email")) {
                        client.primaryEmail = getClient.getString("primary_email");
                    }

                    if (!getClient.isNull("primary_phone")) {
                        client.primaryPhone = getClient.getString("primary_phone");
                    }
                    client.gender = getClient.optString("gender", "-");
                    if (!getClient.isNull("date_of_birth")) {
                        // The value is split on "-" into year, month and day. For example,
                        // "1990-4-7" gives 1990, 4 and 7.
                        String[] dateOfBirth = getClient.getString("date_of_birth").split("-");
                        client.setYear(Integer.parseInt(dateOfBirth[0]));
                        client.setMonth(Integer.parseInt(dateOfBirth[1]));
                        client.setDay(Integer.parseInt(dateOfBirth[2]));
                    }
                    if (!getClient.isNull("allergies")) {
                        client.allergies = getClient.getString("allergies");
                    } else {
                        client.allergies = "";
                    }
                    if (!getClient.isNull("notes")) {
                        client.notes = getClient.getString("notes");
                    } else {
                        client.notes = "";
                    }
                    if (!getClient.isNull("last_booking_stats")) {
                        // The day part may carry a time after a space, so it is split again. A day
                        // part of "07 10:30" gives day 7.
                        String[] lastBooking = getClient.getString("last_booking_stats").split("-");
                        client.setLastBookingYear(Integer.parseInt(lastBooking[0]));
                        client.setLastBookingMonth(Integer.parseInt(lastBooking[1]));
                        client.setLastBookingDay(Integer.parseInt(lastBooking[2].split(" ")[0]));
                    }
                    client.bookingCount = getClient.optInt("booking_count", 0);
                    client.gmvCount = getClient.optLong("gmv_count", 0);

                    client.emails = new ArrayList<>();
                    // "emails" must be a JSON object, otherwise parsing stops without a callback.
                    // Each key becomes a label and its value an address, one map per key in
                    // iterator order.
                    final JSONObject getEmails = getClient.getJSONObject("emails");
                    boolean hasFirstEmail = false;
                    for (Iterator<String> iter = getEmails.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        String value = getEmails.getString(key);
                        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                        map.put(key, value);
                        client.emails.add(map);
                        if (value.equals(client.primaryEmail)) {
                            hasFirstEmail = true;
                        }
                    }
                    // When the primary email is not among the values, it is appended under the
                    // first email label. The match here is exact and case-sensitive, while the
                    // Client overload ignores case.
                    if (!hasFirstEmail && client.primaryEmail != null) {
                        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                        map.put(context.getResources().getStringArray(R.array.email_type_array)[0], client.primaryEmail);
                        client.emails.add(map);
                    }

                    // Phones follow the same rule as emails: "phones" must be an object, and a
                    // primary phone that is missing from the values is appended under the first
                    // phone label.
                    client.phones = new ArrayList<>();
                    final JSONObject getPhones = getClient.getJSONObject("phones");
                    boolean hasFirstPhone = false;
                    for (Iterator<String> iter = getPhones.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        String value = getPhones.getString(key);
                        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                        map.put(key, value);
                        client.phones.add(map);
                        if (value.equals(client.primaryPhone)) {
                            hasFirstPhone = true;
                        }
                    }
                    if (!hasFirstPhone && client.primaryPhone != null) {
                        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                        map.put(context.getResources().getStringArray(R.array.phone_type_array)[0], client.primaryPhone);
                        client.phones.add(map);
                    }

                    // When the address list is non-empty it is appended to client.addresses, which
                    // is created if null. A non-success response only shows errors. Every outcome
                    // ends in callback.done, so the listed row is always redrawn.
                    RestClient.get().getUserAddresses(accessToken, null, null, client.id)
                            .enqueue(new Callback<ResponseWrapper<List<Address>>>() {

                                @Override
                                public void onResponse(Call<ResponseWrapper<List<Address>>> call,
                                                       Response<ResponseWrapper<List<Address>>> response) {
                                    if (!Utility.isEmpty(response)) {
                                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                            List<Address> clientAddresses = response.body().getData();
                                            if (!Utility.isEmpty(clientAddresses)) {
                                                if (client.addresses == null) {
                                                    client.addresses = new ArrayList<Address>();
                                                }
                                                client.addresses.addAll(clientAddresses);
                                            }
                                        } else {
                                            Utility.displayErrors(context, response, true);
                                        }
                                    } else {
                                        Utility.displayErrors(context, null, true);
                                    }
                                    callback.done(client);
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<List<Address>>> call,
                                                      Throwable t) {
                                    if (!Utility.isEmpty(t)) {
                                        t.printStackTrace();
                                    }
                                    Utility.displayErrors(context, null, t, false);
                                    callback.done(client);
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                Utility.displayErrors(context, null, t, true);
            }
        });
    }

    /**
     * This normalises a Client that was already built from the server response, changing it in
     * place. It sets the name, a "-" gender when empty, and the date parts, merges the primary
     * contacts, then fetches addresses as the JSON overload does. A token failure only shows an
     * error and the callback is not called.
     */
    public static void prepareClient(final Context context, final Client client, final PrepareClientCallback callback) throws Exception {
        AppSettings.getAccessToken(new GetTokenCallback() {

            @Override
            public void success(final String accessToken) {
                // When lastName is empty, only firstName is used, so first "Ann" with last ""
                // gives "Ann" with no trailing space.
                if ((client.firstName + client.lastName).length() > 0) {
                    String name;
                    if (!Utility.isEmpty(client.lastName)) {
                        name = client.firstName + " " + client.lastName;
                    } else {
                        name = client.firstName;
                    }
                    client.name = name.trim();
                } else {
                    client.name = "Unknown";
                }
                if (Utility.isEmpty(client.gender)) {
                    client.gender = "-";
                }
                if (!Utility.isEmpty(client.dateOfBirth)) {
                    String[] dateOfBirth = client.dateOfBirth.split("-");
                    client.setYear(Integer.parseInt(dateOfBirth[0]));
                    client.setMonth(Integer.parseInt(dateOfBirth[1]));
                    client.setDay(Integer.parseInt(dateOfBirth[2]));
                }
                // This uses the same parsing as the JSON overload: year-month-day, with anything
                // after a space in the day part ignored.
                if (!Utility.isEmpty(client.lastBooking)) {
                    String[] lastBooking = client.lastBooking.split("-");
                    client.setLastBookingYear(Integer.parseInt(lastBooking[0]));
                    client.setLastBookingMonth(Integer.parseInt(lastBooking[1]));
                    client.setLastBookingDay(Integer.parseInt(lastBooking[2].split(" ")[0]));
                }
                boolean hasFirstEmail = false;
                // Merging happens only when Utility.isEmpty reports the list as non-empty. A
                // client with no email entries therefore does not get its primaryEmail added,
                // unlike in the JSON overload.
                if (!Utility.isEmpty(client.emails)) {
                    for (Map<String, String> emails : client.emails) {
                        for (String value : emails.values()) {
                            if (value.equalsIgnoreCase(client.primaryEmail)) {
                                hasFirstEmail = true;
                            }
                        }
                    }
                    if (!hasFirstEmail && client.primaryEmail != null) {
                        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                        map.put(context.getResources().getStringArray(R.array.email_type_array)[0], client.primaryEmail);
                        client.emails.add(map);
                    }
                }

                boolean hasFirstPhone = false;
                // The same rule applies to phones: the primary phone is appended under the first
                // phone label only when the list already has entries and none of them matches,
                // ignoring case.
                if (!Utility.isEmpty(client.phones)) {
                    for (Map<String, String> phones : client.phones) {
                        for (String value : phones.values()) {
                            if (value.equalsIgnoreCase(client.primaryPhone)) {
                                hasFirstPhone = true;
                            }
                        }
                    }
                    if (!hasFirstPhone && client.primaryPhone != null) {
                        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                        map.put(context.getResources().getStringArray(R.array.phone_type_array)[0], client.primaryPhone);
                        client.phones.add(map);
                    }
                }

                // Returned addresses are appended to any the client already has, and callback.done
                // runs on success, on error responses and on failure.
                RestClient.get().getUserAddresses(accessToken, null, null, client.id)
                        .enqueue(new Callback<ResponseWrapper<List<Address>>>() {

                            @Override
                            public void onResponse(Call<ResponseWrapper<List<Address>>> call,
                                                   Response<ResponseWrapper<List<Address>>> response) {
                                if (!Utility.isEmpty(response)) {
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        List<Address> clientAddresses = response.body().getData();
                                        if (!Utility.isEmpty(clientAddresses)) {
                                            if (client.addresses == null) {
                                                client.addresses = new ArrayList<Address>();
                                            }
                                            client.addresses.addAll(clientAddresses);
                                        }
                                    } else {
                                        Utility.displayErrors(context, response, true);
                                    }
                                } else {
                                    Utility.displayErrors(context, null, true);
                                }
                                callback.done(client);
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<List<Address>>> call, Throwable t) {
                                if (!Utility.isEmpty(t)) {
                                    t.printStackTrace();
                                }
                                Utility.displayErrors(context, null, t, false);
                                callback.done(client);
                            }
                        });
            }

            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                Utility.displayErrors(context, null, t, true);
            }
        });
    }

    /**
     * This unregistering pairs with the register call in onCreateView, so account-switch events
     * stop once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The generated dispatcher calls this only after both contact permissions are granted. It
     * opens WelcomeActivity with type 39 under request code 37, so a RESULT_OK from it goes to the
     * generic reload branch of onActivityResult, not to the TYPE_IMPORT branch.
     */
    @NeedsPermission({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    public void importClients() {
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 39);
        startActivityForResult(i, 37);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the generated dispatcher call importClients once the
        // requested permissions are granted.
        FragmentProfessionalClientsPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
