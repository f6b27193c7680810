/*
 * Shows a paged list of professionals that match a search term and lets the user open or follow
 * them. The term comes from a SearchAllProfessionalsEvent, either read as a sticky event in
 * onCreate or received while the screen is started. Either path calls getProfessionals(true),
 * which gets an access token and then requests page 1. Each later page is requested by the scroll
 * listener and appended to allResultsProfessionals, the list the adapter was built with. The
 * fields page, isLoading and isFinish decide when another request may start, and
 * FavoriteProfessionalEvent drives a follow or unfollow request that updates the adapter's
 * bookmark state.
 */
package com.priviro.services.ui.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Layout;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.SearchProfessionalAdapter;
import com.priviro.services.event.CloseSearchResultEvent;
import com.priviro.services.event.FavoriteProfessionalEvent;
import com.priviro.services.event.SearchAllProfessionalsEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Professional;
import com.priviro.services.model.Relationship;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.FontText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class SearchResultsActivity extends BaseActivity {

    /**
     * Built in setupRecyclerView from allResultsProfessionals; every fetch changes that list in
     * place and then calls notifyDataSetChanged on this adapter.
     */
    SearchProfessionalAdapter allResultsAdapter;
    List<Professional> allResultsProfessionals;
    RecyclerView allResultsRecyclerView;
    LinearLayoutManager allResultsLayoutManager;
    /**
     * Page-size threshold: a response with fewer than 10 items, or a null list, marks the search
     * as finished.
     */
    int result = 10;
    /**
     * Last page number requested; reset to 0 on a fresh search and incremented before each
     * request, so the first request asks for page 1.
     */
    int page;
    ProgressBar progress;
    /**
     * True from the moment a request is sent until its response or failure arrives;
     * getProfessionals does nothing while it is set.
     */
    boolean isLoading;
    /**
     * Set once a short page arrives, which stops the scroll listener from asking for more; cleared
     * only by a fresh search.
     */
    boolean isFinish;
    String term;
    String formattedTerm;
    /**
     * A one-element array so the anonymous Retrofit callback can write to it; holds the total
     * count from the latest successful response.
     */
    final int[] totalProfessionals = {0};

    private RequestManager requestManager;

    FontText termTitle;

    ImageView closeButton;
    boolean isAdmin;

    /**
     * Item count recorded by the scroll listener while a load is in flight; reset to 0 on a fresh
     * search.
     */
    private int previousTotal = 0;
    /**
     * Number of extra rows before the end at which the next page is requested.
     */
    private int visibleThreshold = 9;
    int firstVisibleItem, visibleItemCount, totalItemCount;

    @Override
    public void onStart() {
        super.onStart();

        // Registering only between onStart and onStop means the @Subscribe methods below run only
        // while the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * A new search term restarts the results from page 1 and rewrites the toolbar title for that
     * term.
     */
    @Subscribe
    public void receiveResults(SearchAllProfessionalsEvent event) {
        if (!Utility.isEmpty(event)) {
            term = event.getSearchTerm();

            getProfessionals(true);

            initViews();
        }
    }

    /**
     * The follow request is sent only when AppSettings reports access; otherwise the event is
     * dropped.
     */
    @Subscribe
    public void receiveDiscoveryArtistFavoritedEvent(final FavoriteProfessionalEvent event){
        if(!Utility.isEmpty(event)){
            AppSettings.hasAccess(this, new HasAccessCallback() {
                @Override
                public void done(boolean hasAccess) {
                    if(hasAccess){
                        postFollowProfessional(event.isFollowed(), event.getSelectedPosition());
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Each exit path posts a sticky CloseSearchResultEvent with its own flag pair: up
                // is (false, false), the title is (false, true) and the close icon is (true,
                // false).
                EventBus.getDefault().postSticky(new CloseSearchResultEvent(false, false));
                finish();
                val = true;
                break;

            default:
                val = super.onOptionsItemSelected(item);
                break;
        }
        return val;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);

        // postFollowProfessional reads this name back through Utility.getViewName for its tracking
        // fields.
        Utility.setViewName(this, "search_results_artists");

        // Order matters: isAdmin must be read before the first fetch, requestManager must exist
        // before the adapter is built, and termTitle plus the list must exist before
        // getSearchResults calls initViews.
        getBundle();
        initVariables();
        setupStatusBar();
        setupToolbar();
        setupBottomNavigationBar();
        setupLists();
        setupProgress();
        setupRecyclerView();
        getSearchResults();
    }

    private void setupBottomNavigationBar() {
        findViewById(R.id.rl_view_search_results_root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!Utility.isEmpty(term)) {
            Map<String, String> param = new VaniHashMap<>();
            param.put("q", term);
        }
    }

    private void initVariables() {
        requestManager = Glide.with(this);
    }

    private void getBundle() {
        isAdmin = getIntent().getBooleanExtra("isAdmin", false);
    }

    private void setupStatusBar() {
        int statusColor = ContextCompat.getColor(this, R.color.black_5);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.tb_search_results);
        setSupportActionBar(toolbar);
        if (!Utility.isEmpty(getSupportActionBar())) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Utility.colorizeToolbar(toolbar, ContextCompat.getColor(this, R.color.primaryGray_tp50));

        termTitle = (FontText)findViewById(R.id.textv_search_result_title);

        termTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new CloseSearchResultEvent(false, true));
                finish();
            }
        });

        // On API 19 and later the toolbar gets top padding equal to the status bar height, so its
        // content sits below the status bar.
        toolbar.setPadding(0, Build.VERSION.SDK_INT >=19 ? Utility.getStatusBarHeight(this) : 0, 0, 0);

        closeButton = (ImageView)findViewById(R.id.imgv_search_result_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new CloseSearchResultEvent(true, false));
                finish();
            }
        });
    }

    private void setupLists() {
        allResultsProfessionals = new ArrayList<>();
    }

    private void setupProgress() {
        progress = (ProgressBar)findViewById(R.id.progress_search_all);
    }

    private void setupRecyclerView() {
        allResultsRecyclerView = (RecyclerView)findViewById(R.id.rcv_search_results);
        allResultsAdapter = new SearchProfessionalAdapter(allResultsProfessionals, requestManager);
        allResultsLayoutManager = new LinearLayoutManager(this);
        allResultsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        allResultsRecyclerView.setHasFixedSize(true);
        allResultsRecyclerView.setAdapter(allResultsAdapter);
        allResultsRecyclerView.setLayoutManager(allResultsLayoutManager);
        ItemClickSupport.addTo(allResultsRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The position is taken from the same list the adapter displays, so it indexes the
                // clicked professional directly.
                Professional professional = allResultsProfessionals.get(position);
                if(!Utility.isEmpty(professional)) {
                    goToProfessional(professional);
                }
            }
        });

        allResultsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // visibleItemCount is the number of rows attached on screen, and totalItemCount is
                // the adapter's full size.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = allResultsLayoutManager.getItemCount();
                firstVisibleItem = allResultsLayoutManager.findFirstVisibleItemPosition();

                if (isLoading) {
                    if (totalItemCount > previousTotal) {
                        previousTotal = totalItemCount;
                    }
                }

                // Example: with 20 items, 5 visible and a threshold of 9, the next page is
                // requested once the first visible position reaches 6, unless a load is running or
                // the end was reached.
                if (firstVisibleItem >= totalItemCount - visibleItemCount - visibleThreshold && !isFinish && !isLoading) {
                    getProfessionals(false);
                }

            }
        });
    }

    private void goToProfessional(Professional professional) {
        // Sends a view-tracking event before navigating, tagged with the professional id and a
        // fixed listing name.
        HashMap<String, String> params = new VaniHashMap<>();
        params.put("professional_id", professional.getId());
        params.put("view_name", "Professional Search Listing");
        params.put("section", "Regular");
        Utility.sendEventTracking(this, "Screen - Professional Viewed", params);

        Intent i = new Intent(this, WelcomeActivity.class);

        // WelcomeActivity receives the id and the professional serialized to JSON; if
        // serialization fails, only the JSON extra is left out and the activity still starts.
        i.putExtra("type", 57);
        i.putExtra("proId", String.valueOf(professional.getId()));
        try {
            String json = Utility.getObjectMapper().writeValueAsString(professional);
            i.putExtra("json", json);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        startActivity(i);
    }

    private void getSearchResults() {
        // The list is emptied first, so nothing is shown when no sticky search event is present.
        allResultsProfessionals.clear();
        SearchAllProfessionalsEvent event = EventBus.getDefault().getStickyEvent(SearchAllProfessionalsEvent.class);
        if(!Utility.isEmpty(event)) {
            term = event.getSearchTerm();
            getProfessionals(true);
            initViews();
        }
    }

    private void initViews() {
        if(!Utility.isEmpty(term)){
            final int pinkColor = ContextCompat.getColor(this, R.color.pink500);
            final String[] finalDesc = new String[1];
            final String prependTerm = getString(R.string.search_prepend);
            final String appendTerm = getString(R.string.double_quotation);
            formattedTerm = prependTerm + term + appendTerm;
            termTitle.setText(formattedTerm);
            termTitle.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = termTitle.getLayout();
                    // getLayout is only available after layout, which is why this runs in a posted
                    // Runnable.
                    int lastCharacterIndex = layout.getEllipsisStart(0);
                    int removedCharacter = layout.getEllipsisCount(0);

                    String termSubSequenceHtml;

                    if(removedCharacter > 0) {
                        // Example: with a 7-character prefix and the ellipsis starting at index
                        // 30, characters 7 to 28 of the title are kept, "..." is appended, and the
                        // result is colored.
                        String termSubSequence = termTitle.getText().subSequence(prependTerm.length(), lastCharacterIndex-1) + "...";
                        termSubSequenceHtml = Utility.getInstance().formatStringColor(termSubSequence, pinkColor);
                    } else {
                        termSubSequenceHtml = Utility.getInstance().formatStringColor(term, pinkColor);
                    }
                    finalDesc[0] = prependTerm +termSubSequenceHtml + appendTerm;
                    termTitle.setText(Html.fromHtml(finalDesc[0]));
                }
            });
        }

        // Runs whether or not a term exists, so the list view reflects the current contents of
        // allResultsProfessionals.
        allResultsAdapter.notifyDataSetChanged();
    }

    /**
     * toClear true starts a new search from page 1; false appends the next page. Nothing happens
     * while a request is already in flight.
     */
    private void getProfessionals(final boolean toClear) {
        if (!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(final String accessToken) {
                    // isLoading is set only after the token arrives, since the request itself is
                    // sent from here.
                    isLoading = true;
                    if (toClear) {
                        isFinish = false;
                        allResultsProfessionals.clear();
                        // Setting page to 0 here and incrementing it just below means a fresh
                        // search always requests page 1.
                        page = 0;
                        previousTotal = 0;
                    }
                    page++;
                    progress.setVisibility(View.VISIBLE);
                    Map<String, String> params = new VaniHashMap<>();
                    params.put("page", String.valueOf(page));
                    params.put("username", term);
                    params.put("access_token", accessToken);
                    // Non-admin users, the default when the intent has no isAdmin extra, see only
                    // results with a published status.
                    if(!isAdmin) {
                        params.put("status_filter", "published");
                    }
                    RestClient.get().searchProfessionals(params).enqueue(new retrofit2.Callback<ResponseWrapper<List<Professional>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Professional>>> call, Response<ResponseWrapper<List<Professional>>> response) {
                            progress.setVisibility(View.GONE);
                            isLoading = false;
                            // On an unsuccessful or empty response the progress bar hides and
                            // loading ends, but page stays advanced and isFinish is unchanged.
                            if (!Utility.isEmpty(response) && response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                List<Professional> results = response.body().getData();
                                totalProfessionals[0] = response.body().total;
                                if (!Utility.isEmpty(results)) {
                                    allResultsProfessionals.addAll(results);
                                }
                                allResultsAdapter.notifyDataSetChanged();
                                // Example: if 7 professionals come back while the page size is 10,
                                // isFinish becomes true and scrolling stops requesting pages.
                                if(results == null || results.size() < result) {
                                    isFinish = true;
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Professional>>> call, Throwable t) {
                            progress.setVisibility(View.GONE);
                            isLoading = false;
                            // Steps back the page counter so the next scroll retries the same
                            // page. For example, a failed page 3 leaves page at 2, and the next
                            // call requests 3 again.
                            page--;
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    // A token failure shows an error through Utility, and isLoading was never set,
                    // so a later call can try again.
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(SearchResultsActivity.this, null, throwable, true);
                }
            });
        }
    }

    /**
     * positionSelected indexes allResultsProfessionals at the time the token arrives, and followed
     * is the item's current state, so the request asks for the opposite state.
     */
    private void postFollowProfessional(final boolean followed, final int positionSelected) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {

                final Professional selectedDiscoveryProfessional = allResultsProfessionals.get(positionSelected);
                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);

                // track refers to the same map as params, so the view name, term and professional
                // id are also sent with the follow request.
                Map<String, String> track = params;
                track.put("view_name",  Utility.getViewName(SearchResultsActivity.this));
                track.put("q", term);
                track.put("professional_id", selectedDiscoveryProfessional.getId());

                // A currently unfollowed professional gets status 1 (follow), and a followed one
                // gets status 0 (unfollow).
                if (!followed) {
                    params.put("status", "1");
                } else {
                    params.put("status", "0");
                }
                RestClient.get().followProfessional(selectedDiscoveryProfessional.getId(), params).enqueue(new retrofit2.Callback<ResponseWrapper<Relationship>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Relationship>> call, Response<ResponseWrapper<Relationship>> response) {
                        if (!Utility.isEmpty(response) && !Utility.isEmpty(response.body())) {

                            if (response.isSuccessful()) {
                                // Only a successful response flips the adapter's bookmark state to
                                // !followed; every failure path leaves it unchanged.
                                allResultsAdapter.updateBookmarkStatus(!followed, positionSelected);
                            } else {
                                // The toast text is chosen by the followed flag, the same way in
                                // all three failure branches.
                                Utility.displayErrors(SearchResultsActivity.this, response, false);
                                if (!followed) {
                                    Toast.makeText(SearchResultsActivity.this, getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SearchResultsActivity.this, getString(R.string.create_following_failed), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } else {
                            Utility.displayErrors(SearchResultsActivity.this, null, false);
                            if (!followed) {
                                Toast.makeText(SearchResultsActivity.this, getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SearchResultsActivity.this, getString(R.string.create_following_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Relationship>> call, Throwable t) {

                        // A null throwable is not printed, but it is still passed to displayErrors
                        // and the failure toast still shows.
                        if(!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                        Utility.displayErrors(SearchResultsActivity.this, null, t, false);

                        if (!followed) {
                            Toast.makeText(SearchResultsActivity.this, getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SearchResultsActivity.this, getString(R.string.create_following_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(SearchResultsActivity.this, null, throwable, true);
            }
        });
    }
}
