/*
 * Runs a search screen whose default view lists saved recent searches (and trending tags when
 * fetched), and whose results list shows matching professionals as the user types. Each text
 * change records the time and, if no waiter thread is running, starts one that polls until 250 ms
 * have passed since the last change, then posts to SearchHandler, which calls loadList on the UI
 * thread. loadList bumps searchCount, gets an access token and requests professionals; a response
 * for an older count is dropped, and prepareResults appends the two summary rows. Choosing a row
 * opens a professional, a discovery search or the all-professionals screen, handing the term over
 * as a sticky EventBus event, and recents are saved through FileUtils.
 */
package com.priviro.services.home.settings.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.CloseSearchResultEvent;
import com.priviro.services.event.SearchAllProfessionalsEvent;
import com.priviro.services.event.SearchResultsDiscoveryEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.PhotoTag;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.SearchItem;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.main.BaseActivity;
import com.priviro.services.ui.main.SearchResultsActivity;
import com.priviro.services.ui.main.SearchResultsDiscoveryActivity;
import com.priviro.services.util.FileUtils;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.FontText;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class SearchActivity extends BaseActivity {

    /**
     * Created in setupSearchBar on the UI thread, so messages sent to it from the waiter thread
     * are handled on the UI thread.
     */
    SearchHandler h;
    /**
     * Summary rows (types 5 and 6) rebuilt from the keyword on every non-empty text change and
     * appended by prepareResults after each result set; both are nulled when the field is emptied.
     */
    SearchItem searchAllUsers, searchTerms;
    EditText search;
    ProgressBar progress;

    DiscoveryProfessionalAdapter adapter;
    List<String> recentsList;
    LinearLayout searchDefaultView;
    FontText whatsTrending;
    TextView error;
    RecyclerView searchRecyclerView;
    /**
     * searchAdapter shows searchDefaultItems in the default view and resultsAdapter shows
     * resultsSearchItems; both wrap the lists by reference, so the lists must exist before the
     * adapters are built and changes need a notifyDataSetChanged.
     */
    SearchAdapter searchAdapter, resultsAdapter;
    LinearLayoutManager searchLayoutManager, resultsLayoutManager;
    List<SearchItem> searchDefaultItems, resultsSearchItems;
    /**
     * Becomes non-empty as soon as a keyword is typed, because the isSearch placeholder is added;
     * loadList clears it and prepareResults refills it with fetched professionals.
     */
    List<Professional> allResultsProfessionals;

    double lat, lng;
    /**
     * Placeholder Professional flagged isSearch whose name follows the current keyword; it is
     * created once and reused across searches.
     */
    Professional isSearch;
    boolean isLoading, proceedFirstResult;
    int searchPage = 0;
    /**
     * Incremented by each loadList; getProfessionals captures the value so a response that arrives
     * after a newer search started is ignored.
     */
    int searchCount = 0;
    Runnable searchRun;
    /**
     * Time of the last non-empty text change; the waiter thread compares against it to detect a
     * 250 ms typing pause.
     */
    long searchTime;
    /**
     * Caps visible professional rows: a row is added only while the collected count is below 4, so
     * at most three professional rows appear before the summary rows.
     */
    private static final int MAX_RESULTS = 4;
    /**
     * Non-null while a waiter thread is polling; afterTextChanged starts a new one only when this
     * is null, and the thread clears it just before posting.
     */
    Thread searchWaiter;

    RecyclerView resultsRecyclerView;
    Button searchLocationBtn;
    String title;
    /**
     * Read from the launching intent; when false, searches are limited to published professionals,
     * and it is forwarded to SearchResultsActivity.
     */
    boolean isAdmin;

    @Override
    public void onStart() {
        super.onStart();
        // Because the subscriber is sticky, registering here delivers the last posted
        // CloseSearchResultEvent right away, not only events posted later.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop so no event reaches the activity once it is no longer
        // visible.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true)
    public void receiveClearResultsEvent(CloseSearchResultEvent event) {
        // isToClear empties the field, which runs the empty branch of afterTextChanged and brings
        // back the default view; isHasFocus decides whether the field keeps focus.
        if (!Utility.isEmpty(event)) {
            if (event.isToClear()) {
                search.setText("");
            }
            if (!event.isHasFocus()) {
                search.clearFocus();
            } else {
                search.requestFocus();
                // After focus is requested, a 200 ms delay passes before a synthetic down/up touch
                // pair at (0,0) simulates a tap on the field; the cursor is then moved to the end
                // of the text.
                search.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        search.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                        search.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                        search.setSelection(search.getText().length());
                    }
                }, 200);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The toolbar up arrow closes the screen; any other item goes to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLoading = false;
        title = getString(R.string.action_search);
        setTitle(title);
        // Reads isAdmin before any view is built, so every later search uses the right filter.
        getBundle();
        setContentView(R.layout.activity_search);
        setupToolbar();
        initErrorView();
        // Order matters: the lists must exist before the two setup methods wrap them in adapters,
        // and setupSearchBar runs after both because its setText("") call triggers
        // afterTextChanged, which uses resultsAdapter and both list views.
        prepareLists();
        setupSearchInitialView();
        setupResultsView();
        progress = (ProgressBar) findViewById(R.id.progress);
        if (!Utility.isEmpty(allResultsProfessionals)) {
            progress.setVisibility(View.GONE);
        }
        setupSearchBar();
        AppSettings.suppressKeyboard(SearchActivity.this);
        // With no connection the error text replaces both lists; tapping it clears the error only
        // once the network is back.
        if (!(Utility.getInstance()).isNetworkAvailable()) {
            toggleErrorView(true);
        }
        searchLocationBtn = (Button) findViewById(R.id.search_location_button);
        searchLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SearchActivity.this, WelcomeActivity.class);
                i.putExtra("type", 96);
                startActivity(i);
            }
        });
        // Runs last because it appends to searchDefaultItems and notifies searchAdapter, which
        // setupSearchInitialView created.
        loadRecentList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getBundle() {
        isAdmin = getIntent().getBooleanExtra("isAdmin", false);
    }

    private void setupSearchBar() {
        search = (EditText) findViewById(R.id.edit_search);
        // Kept when already set, so the placeholder object held in allResultsProfessionals is not
        // replaced.
        if (isSearch == null) {
            isSearch = new Professional();
            isSearch.isSearch = true;
            isSearch.name = "";
        }
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView view, final int keyCode, final KeyEvent event) {
                boolean ret = false;
                // The IME search key only closes the keyboard; searching is driven by text
                // changes, not by this key.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    AppSettings.closeKeyboard(SearchActivity.this);
                    ret = true;
                }
                return ret;
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so input of only spaces counts as empty and resets the screen the same
                // way as clearing the field.
                String keyword = s.toString().trim();
                if (Utility.isEmpty(keyword)) {
                    allResultsProfessionals.clear();
                    searchAllUsers = null;
                    searchTerms = null;
                    toggleUIState(true);
                } else {
                    resultsAdapter.updateSearchTerm(keyword);
                    resultsAdapter.notifyDataSetChanged();
                    toggleUIState(false);
                    isSearch.name = keyword;
                    String title = String.format(getString(R.string.search_result_allprofessionals), keyword);
                    searchAllUsers = new SearchItem(title, 5);
                    String titleTerm = String.format(getString(R.string.search_result_allterms), keyword);
                    searchTerms = new SearchItem(titleTerm, 6);
                    // Adds the placeholder only to an empty list, so repeated keystrokes do not
                    // add it again.
                    if (allResultsProfessionals.size() == 0) {
                        allResultsProfessionals.add(isSearch);
                    }
                    // Every keystroke pushes searchTime forward, so the waiter keeps sleeping
                    // until typing pauses; e.g. keys at 0, 150 and 300 ms trigger one search near
                    // 550–650 ms.
                    searchTime = System.currentTimeMillis();
                    if (searchWaiter == null) {
                        searchWaiter = new Thread(searchRun);
                        searchWaiter.start();
                    }
                }
            }
        });

        h = new SearchHandler(this);
        // Waits until typing has paused for 250 ms, then triggers the search on the UI thread
        searchRun = new Runnable() {
            @Override
            public void run() {
                try {
                    // Polls every 100 ms instead of sleeping 250 ms once, so a keystroke during
                    // the wait extends it.
                    while (System.currentTimeMillis() - searchTime < 250) {
                        Thread.sleep(100);
                    }
                    // Cleared before the message is sent so a keystroke after this point starts a
                    // fresh waiter and a new search.
                    searchWaiter = null;
                    h.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // On a fresh screen the list is empty, so setting empty text sends the watcher through its
        // empty branch and shows the default view.
        if (allResultsProfessionals.size() == 0) {
            Timber.d("Allresultsprofessionals: 0");
            search.setText("");
        }
    }

    private void toggleUIState(boolean isResultHidden) {
        // Shows exactly one of the results list and the default view.
        resultsRecyclerView.setVisibility(isResultHidden ? View.GONE : View.VISIBLE);
        searchDefaultView.setVisibility(isResultHidden ? View.VISIBLE : View.GONE);
    }

    private void initErrorView() {
        error = (TextView) findViewById(R.id.error);
        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the error only when a connection is available; otherwise the tap does
                // nothing and the error stays.
                if (Utility.getInstance().isNetworkAvailable()) {
                    toggleErrorView(false);
                }
            }
        });
    }

    private void prepareLists() {
        // Each list is replaced only when null or empty, so a list that already holds items keeps
        // them and stays shared with its adapter.
        if (Utility.isEmpty(searchDefaultItems)) {
            searchDefaultItems = new ArrayList<>();
        }
        if (Utility.isEmpty(resultsSearchItems)) {
            resultsSearchItems = new ArrayList<>();
        }

        if (Utility.isEmpty(allResultsProfessionals)) {
            allResultsProfessionals = new ArrayList<>();
        }
    }

    private void loadRecentList() {
        // Each saved recent becomes a type-1 row appended after whatever searchDefaultItems
        // already holds; an empty or missing result is replaced by a new list so later add(0, ...)
        // calls work.
        recentsList = FileUtils.loadRecents(this);
        if (!Utility.isEmpty(recentsList)) {
            for (String s : recentsList) {
                SearchItem searchItem = new SearchItem(s, 1);
                searchDefaultItems.add(searchItem);
            }
            searchAdapter.notifyDataSetChanged();
        } else {
            recentsList = new ArrayList<>();
        }
    }

    private void getTrendingItems() {
        // Requests photo suggestions with an empty query; each tag becomes a type-0 row whose
        // subtitle is the locale-formatted count plus the "works" string, e.g. 12345 gives "12,345
        // works" in a US locale.
        RestClient.get().getPhotoSuggestions("").enqueue(new retrofit2.Callback<ResponseWrapper<List<PhotoTag>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<List<PhotoTag>>> call, Response<ResponseWrapper<List<PhotoTag>>> response) {
                if (!Utility.isEmpty(response)) {
                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                        List<PhotoTag> photoTags = response.body().getData();
                        if (!Utility.isEmpty(photoTags)) {
                            for (PhotoTag photoTag : photoTags) {
                                SearchItem searchItem = new SearchItem(photoTag.getKeyword(), 0);
                                String count = NumberFormat.getInstance().format(photoTag.getCount());
                                String subTitle = count + " " + getString(R.string.works);
                                searchItem.setSub(subTitle);
                                searchDefaultItems.add(searchItem);
                            }
                        } else {
                            // The trending title is hidden when the request returns no tags, fails
                            // or has no body, leaving it neither visible nor taking space.
                            whatsTrending.setVisibility(View.GONE);
                        }
                    } else {
                        whatsTrending.setVisibility(View.GONE);
                    }
                } else {
                    whatsTrending.setVisibility(View.GONE);
                }
                // Every path appends one blank type-0 row after the trending rows and then the
                // recents, so recents always follow the trending block.
                searchDefaultItems.add(new SearchItem("", 0));
                searchAdapter.notifyDataSetChanged();
                loadRecentList();
            }

            @Override
            public void onFailure(Call<ResponseWrapper<List<PhotoTag>>> call, Throwable t) {
                if (!Utility.isEmpty(t)) {
                    t.printStackTrace();
                }
                whatsTrending.setVisibility(View.GONE);
                searchDefaultItems.add(new SearchItem("", 0));
                searchAdapter.notifyDataSetChanged();
                loadRecentList();
            }
        });
    }

    private void setupSearchInitialView() {
        searchDefaultView = (LinearLayout) findViewById(R.id.ll_search_default);
        whatsTrending = (FontText) findViewById(R.id.textv_search_trending_title);
        // INVISIBLE keeps the title's space in the layout; the trending request can later set it
        // to GONE.
        whatsTrending.setVisibility(View.INVISIBLE);
        searchRecyclerView = (RecyclerView) findViewById(R.id.rcv_search_default);
        searchAdapter = new SearchAdapter(searchDefaultItems);
        searchLayoutManager = new LinearLayoutManager(this);
        searchLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchRecyclerView.setHasFixedSize(true);
        searchRecyclerView.setAdapter(searchAdapter);
        searchRecyclerView.setLayoutManager(searchLayoutManager);

        ItemClickSupport.addTo(searchRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                SearchItem searchItem = searchDefaultItems.get(position);
                String searchtext = searchItem.getText().trim();
                // Rows with blank text do nothing, so the blank row added after the trending list
                // is not clickable in effect.
                if (!Utility.isEmpty(searchtext)) {
                    if (searchItem.getType() == 2) {
                        Professional professional = searchItem.getProfessional();
                        if (!Utility.isEmpty(professional)) {
                            goToProfessional(professional);
                        }
                    } else if (searchtext.startsWith("@")) {
                        search.setText(searchtext.substring(1));
                        proceedFirstResult = true;
                    } else {
                        search.setText(searchtext);
                    }
                }

            }
        });
    }

    private void goToProfessional(Professional professional) {
        HashMap<String, String> params = new VaniHashMap<>();
        params.put("professional_id", professional.getId());
        params.put("view_name", "Professional Search Listing");
        params.put("section", "Regular");

        Utility.sendEventTracking(this, "Screen - Professional Viewed", params);
        Intent i = new Intent(this, WelcomeActivity.class);
        i.putExtra("type", 57);
        i.putExtra("proId", String.valueOf(professional.getId()));
        try {
            // If serialization fails the json extra is left out, but the screen still opens with
            // the id alone.
            i.putExtra("json", Utility.getObjectMapper().writeValueAsString(professional));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        startActivity(i);
        String proUser = "@" + professional.username;
        // Any earlier copy is removed first, so the entry appears once, at index 0.
        if (!Utility.isEmpty(recentsList) && recentsList.contains(proUser)) {
            recentsList.remove(proUser);
        }
        recentsList.add(0, proUser);
        // Trims the tail: with six entries, k is 5, remove(5) drops the last and the size becomes
        // 5, ending the loop.
        if (recentsList.size() > 5) {
            for (int k = 5; k < recentsList.size(); k++) {
                recentsList.remove(5);
            }
        }
        FileUtils.saveRecents(this, recentsList);
    }


    private void setupResultsView() {
        resultsRecyclerView = (RecyclerView) findViewById(R.id.rcv_search_result);
        resultsAdapter = new SearchAdapter(resultsSearchItems);
        resultsLayoutManager = new LinearLayoutManager(this);
        resultsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultsRecyclerView.setHasFixedSize(true);
        resultsRecyclerView.setAdapter(resultsAdapter);
        resultsRecyclerView.setLayoutManager(resultsLayoutManager);
        ItemClickSupport.addTo(resultsRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                SearchItem searchItem = resultsSearchItems.get(position);
                // Type 5 opens the all-professionals list, 6 runs a discovery search on the field
                // text, 3 searches the row's own text, and 4 opens the professional attached to
                // the row; other types are ignored.
                switch (searchItem.getType()) {
                    case 5:
                        goToAllProfessionalsResults();
                        search.clearFocus();
                        break;
                    case 3:
                        gotoSearch(searchItem.getText());
                        break;
                    case 6:
                        gotoSearch(search.getText().toString().trim());
                        search.clearFocus();
                        break;
                    case 4:
                        Professional professional = searchItem.getProfessional();
                        if (!Utility.isEmpty(professional)) {
                            goToProfessional(professional);
                        }
                        break;
                }
            }
        });
    }

    private void goToAllProfessionalsResults() {
        String term = search.getText().toString().trim();
        // Posted sticky before the activity starts so SearchResultsActivity can pick up the term
        // when it registers.
        EventBus.getDefault().postSticky(new SearchAllProfessionalsEvent(term));
        Intent intent = new Intent(this, SearchResultsActivity.class);
        intent.putExtra("isAdmin", isAdmin);
        startActivity(intent);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_search);
        setSupportActionBar(toolbar);
        if (!Utility.isEmpty(getSupportActionBar())) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Utility.colorizeToolbar(toolbar, ContextCompat.getColor(this, R.color.primaryGray_tp50));
        // On KitKat and newer the toolbar gets top padding equal to the status bar height so its
        // content sits below the status bar.
        toolbar.setPadding(0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Utility.getStatusBarHeight(SearchActivity.this) : 0, 0, 0);
    }

    protected void gotoSearch(String text) {
        String term = text.trim();

        // Blank or whitespace-only text does nothing: no event, no navigation and no recents
        // change.
        if (term.length() != 0) {

            AppSettings.closeKeyboard(this);

            Map<String, String> params = new VaniHashMap<>();
            params.put("q", term);
            SearchResultsDiscoveryEvent event = new SearchResultsDiscoveryEvent("distance", term);
            // Sticky so SearchResultsDiscoveryActivity receives the term and "distance" when it
            // registers after starting.
            EventBus.getDefault().postSticky(event);

            Intent newIntent = new Intent(this, SearchResultsDiscoveryActivity.class);
            startActivity(newIntent);
            // The stripped term, not the text that was searched, is what is stored in recents;
            // duplicates are removed and the list is trimmed as in goToProfessional.
            term = Utility.stripTermOfAppendText(term);
            if (!Utility.isEmpty(recentsList) && recentsList.contains(term)) {
                recentsList.remove(term);
            }
            recentsList.add(0, term);
            if (recentsList.size() > 5) {
                for (int k = 5; k < recentsList.size(); k++) {
                    recentsList.remove(5);
                }
            }
            FileUtils.saveRecents(this, recentsList);
        }
    }

    /**
     * Packs the given address and location values into a result bundle, sets RESULT_OK and closes
     * the screen; the lat and lng parameters hide the fields of the same name.
     */
    public void gotoNext(boolean isIntro, String title, int id, String address, String postal, boolean hasName, boolean hasFloor, boolean isConsumer, double lat, double lng) {
        Bundle b = new Bundle();
        b.putBoolean("isIntro", isIntro);
        b.putString("title", title);
        b.putInt("id", id);
        b.putString("address", address);
        b.putString("postal", postal);
        b.putBoolean("hasName", hasName);
        b.putBoolean("hasFloor", hasFloor);
        b.putBoolean("isConsumer", isConsumer);
        b.putDouble("lat", lat);
        b.putDouble("lng", lng);

        Intent i = new Intent();
        i.putExtras(b);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Only message 1, sent by the waiter thread, starts a cleared search; isLoading is reset after
     * every message whatever its type.
     */
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            loadList(true);
        }
        isLoading = false;
    }

    public void loadList(boolean clear) {
        // Skips the call entirely while another load is marked in progress.
        if (!isLoading) {
            isLoading = true;
            if (clear) {
                progress.setVisibility(View.VISIBLE);
                // Clearing also empties allResultsProfessionals, removing the isSearch placeholder
                // until prepareResults adds the new results.
                allResultsProfessionals.clear();
                resultsSearchItems.clear();
                resultsAdapter.notifyDataSetChanged();
            }
            // The new count makes any response still pending from an earlier term stale.
            searchCount++;
            searchPage = 0;

            try {
                // The field text is lowercased, trimmed and URL-encoded before sending; e.g. " Ann
                // Lee " becomes "ann+lee". An empty result stops here and hides the progress bar.
                String toGetTerm = URLEncoder.encode(search.getText().toString().toLowerCase().trim(), "utf-8");
                if (Utility.isEmpty(toGetTerm)) {
                    isLoading = false;
                    progress.setVisibility(View.GONE);
                } else {
                    getProfessionals(toGetTerm);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getProfessionals(final String toGetTerm) {
        // Captured before the asynchronous token fetch, so the check in onResponse compares
        // against the value current when this search began.
        final int count = searchCount;
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                Map<String, String> params = new VaniHashMap<>();
                params.put("username", toGetTerm);
                params.put("access_token", accessToken);
                // Always requests the first page only.
                params.put("page", "1");
                if (!isAdmin) {
                    params.put("status_filter", "published");
                }
                Map<String, String> trackParam = new VaniHashMap<>();
                trackParam.putAll(params);
                trackParam.remove("username");
                trackParam.put("q", toGetTerm);
                RestClient.get().searchProfessionals(params).enqueue(new retrofit2.Callback<ResponseWrapper<List<Professional>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Professional>>> call, Response<ResponseWrapper<List<Professional>>> response) {
                        isLoading = false;
                        // isLoading is released before the staleness check, so a stale response
                        // still frees the lock but changes nothing else.
                        if (count != searchCount) return;
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                ArrayList<Professional> loadList = new ArrayList<>();
                                List<Professional> results = response.body().getData();
                                if (!Utility.isEmpty(results)) {
                                    for (Professional pro : results) {
                                        SearchItem searchItem = new SearchItem();
                                        searchItem.setProfessional(pro);
                                        searchItem.setType(4);
                                        String username = "@" + pro.username;
                                        searchItem.setText(username);
                                        loadList.add(pro);
                                        // Every professional goes into loadList, but only the
                                        // first three become visible rows because the size is
                                        // checked after each add.
                                        if (loadList.size() < MAX_RESULTS) {
                                            resultsSearchItems.add(searchItem);
                                        }
                                    }
                                }
                                if (proceedFirstResult) {
                                    proceedFirstResult = false;
                                    if (!Utility.isEmpty(loadList)) {
                                        Professional pro = loadList.get(0);
                                        // Opens the professional only when the first result's
                                        // username equals the trimmed field text exactly, e.g.
                                        // picking "@ann" opens only a result whose username is
                                        // "ann".
                                        if (pro.username.equals(search.getText().toString().trim())) {
                                            goToProfessional(pro);
                                        }
                                    }
                                }
                                prepareResults(loadList);
                            }
                        }
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Professional>>> call, Throwable t) {
                        isLoading = false;
                        // A failed request shows the error view only when the device is offline;
                        // the progress bar state is not changed here.
                        if (!Utility.getInstance().isNetworkAvailable()) {
                            toggleErrorView(true);
                        }
                    }
                });
            }

            @Override
            public void failure(String errorMsg) {
                Throwable throwable = new Throwable(errorMsg);
                // A failed token fetch is shown as an error and no search request is sent.
                Utility.displayErrors(SearchActivity.this, null, throwable, true);
            }
        });
    }

    public void prepareResults(ArrayList<Professional> results) {
        // Rechecks the field because it may have been cleared while the request was in flight; in
        // that case results are discarded and the default view returns.
        if (search.getText().toString().trim().length() > 0) {
            if (!Utility.isEmpty(results)) {
                allResultsProfessionals.addAll(results);
            }
            // The two summary rows always follow the professional rows, even when no professionals
            // were found.
            resultsSearchItems.add(searchAllUsers);
            resultsSearchItems.add(searchTerms);
        } else {
            allResultsProfessionals.clear();
            toggleUIState(true);
        }
        resultsAdapter.notifyDataSetChanged();
    }

    private void toggleErrorView(boolean showError) {
        // Showing the error hides both lists; hiding it makes both the default view and the
        // results list visible.
        error.setVisibility(showError ? View.VISIBLE : View.GONE);
        searchDefaultView.setVisibility(showError ? View.GONE : View.VISIBLE);
        resultsRecyclerView.setVisibility(showError ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps only a weak reference so a queued message does not hold on to a finished activity; a
     * message arriving after the activity is collected is dropped.
     */
    static class SearchHandler extends Handler {
        private final WeakReference<SearchActivity> activity;

        public SearchHandler(SearchActivity fragment) {
            activity = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchActivity service = activity.get();
            if (service != null) {
                service.handleMessage(msg);
            }
        }
    }
}
