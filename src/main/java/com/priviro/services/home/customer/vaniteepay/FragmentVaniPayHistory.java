/*
 * Shows the signed-in user's scanned professionals as a paged list that loads more rows as the
 * user scrolls. onCreateView binds the views, builds the adapter over the shared list field and
 * requests the first page with a clear. The scroll listener then asks for further pages, with
 * isLoading and isFinish stopping overlapping or useless requests. Tapping a row sends
 * postScannedPro for that professional, posts it as a sticky event and opens WelcomeActivity with
 * type 113. The fragment is registered on EventBus only between onStart and onStop, so a sticky
 * home event can close its activity.
 */
package com.priviro.services.home.customer.vaniteepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.SearchProfessionalAdapter;
import com.priviro.services.event.GoToHomeActivityEvent;
import com.priviro.services.event.ProVanipayEvent;
import com.priviro.services.home.helpermodals.FragmentHelperModal;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.InstructionsModel;
import com.priviro.services.model.Professional;
import com.priviro.services.model.Relationship;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.BackFragment;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentVaniPayHistory extends BackFragment {

    View root;

     SearchProfessionalAdapter adapter;
     /**
      * The adapter is built over this same instance, so adding or clearing here and then calling
      * notifyDataSetChanged is how rows change.
      */
     ArrayList<Professional> list;
     /**
      * One-based once a request starts: a clear resets it to 0 and it is incremented before each
      * call, so the first request asks for page 1.
      */
     int page;
    /**
     * Expected page size; a page that yields fewer professionals than this marks the end of the
     * history.
     */
    int result = 10;
    boolean isLoading;
    /**
     * A one-element array holding the last total reported by the server.
     */
    final int[] totalProfessionals = {0};

    boolean isFinish;
    LinearLayoutManager llm;


    int visibleItemCount, totalItemCount, firstVisibleItem;
    private int previousTotal = 0;
    /**
     * Number of rows still below the visible ones at which the next page is requested.
     */
    private int visibleThreshold = 9;

    @BindView(R.id.recycler_view)
    RecyclerView recycler;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.empty)
    View empty;

    /**
     * Sticky, so an event posted before registration is still delivered in onStart; removing it
     * keeps it from reaching later subscribers a second time.
     */
    @Subscribe(sticky = true)
    public void goToHomeActivityEvent(GoToHomeActivityEvent event) {
        if (!Utility.isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(event);
            getActivity().finish();

        }
    }

    public static FragmentVaniPayHistory create(Bundle b){
        FragmentVaniPayHistory fragment =  new FragmentVaniPayHistory();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        root = inflater.inflate(R.layout.fragment_vanipay_history, container, false);
        getActivity().setTitle(R.string.scan_qr_scan_history);
        ButterKnife.bind(this, root);
        // If the list is kept across view recreation, the same instance is reused, though
        // getProfessionals(true) below clears it anyway.
        if (list == null) {
            list = new ArrayList<>();
        }

        setupRecyclerView();

        getProfessionals(true);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }


    private void setupRecyclerView() {
        adapter = new SearchProfessionalAdapter(list, Glide.with(getActivity()));
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setHasFixedSize(true);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(llm);

        ItemClickSupport.addTo(recycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The click position indexes the list directly, which holds because the adapter
                // shows this same list.
                final Professional professional = FragmentVaniPayHistory.this.list.get(position);
                if (!Utility.isEmpty(professional)) {
                    // The server call's callbacks do nothing, so the navigation below runs right
                    // away and whatever the call's outcome.
                    AppSettings.getAccessToken(new GetTokenCallback() {
                        @Override
                        public void success(String accessToken) {
                            RestClient.get().postScannedPro(accessToken, "1", professional.id).enqueue(new Callback<ResponseWrapper<Object>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<Object>> call, Response<ResponseWrapper<Object>> response) {

                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<Object>> call, Throwable t) {

                                }
                            });
                        }

                        @Override
                        public void failure(String msg) {

                        }
                    });
                    // Sticky, so a subscriber created after the activity starts can still receive
                    // the chosen professional.
                    EventBus.getDefault().postSticky(new ProVanipayEvent(professional));

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 113);
                    startActivity(i);
                    // Marks the hosting activity's result as OK for whoever started it.
                    getActivity().setResult(Activity.RESULT_OK);


                }
            }
        });

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 30 items, 8 rows on screen and a threshold of 9, the next page is
                // requested once the first visible position reaches 13.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = llm.getItemCount();
                firstVisibleItem = llm.findFirstVisibleItemPosition();
                // While a request is running, this records the item count already reached.
                if (isLoading) {
                    if (totalItemCount > previousTotal) {
                        previousTotal = totalItemCount;
                    }
                }
                if (firstVisibleItem >= totalItemCount - visibleItemCount - visibleThreshold) {
                    // A further request is blocked while one is running or after the last page has
                    // been seen.
                    if (!isFinish && !isLoading) {
                        getProfessionals(false);
                    }
                }
            }
        });

    }

    /**
     * toClear true restarts from page 1 with an empty list; false appends the next page.
     */
    private void getProfessionals(final boolean toClear) {
        if (!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    // Set only after the token arrives; a token failure leaves it false so a later
                    // scroll can try again.
                    isLoading = true;
                    // A reset clears isFinish as well, so a reload is not stopped by an earlier
                    // last page.
                    if (toClear) {
                        isFinish = false;
                        list.clear();
                        page = 0;
                        previousTotal = 0;
                    }
                    page++;
                    progress.setVisibility(View.VISIBLE);

                    RestClient.get().getRelationshopsList(accessToken, AppSettings.getCurrentUserId(), Relationship.ACTION_VALUE_SCAN, Relationship.OBJ_TYPE_VALUE_PROFESSIONALS, page).enqueue(new Callback<ResponseWrapper<List<Relationship>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Relationship>>> call, Response<ResponseWrapper<List<Relationship>>> response) {
                            // Both outcomes hide the progress bar and clear isLoading so that
                            // scrolling can trigger the next request.
                            progress.setVisibility(View.GONE);
                            isLoading = false;

                            if (!Utility.isEmpty(response) && response.isSuccessful()) {
                                if (!Utility.isEmpty(response.body())) {
                                    List<Relationship> getResults = response.body().getData();
                                    List<Professional> results = new ArrayList<>();
                                    // Relationships without a professional are dropped, so a full
                                    // page of 10 with one empty entry gives 9 results.
                                    for (Relationship r : getResults) {
                                        if (!Utility.isEmpty(r.professional)) {
                                            results.add(r.professional);
                                        }
                                    }
                                    totalProfessionals[0] = response.body().total;

                                    if (!Utility.isEmpty(results)) {
                                        list.addAll(results);
                                    }else if (list.isEmpty()) {
                                        empty.setVisibility(View.VISIBLE);
                                    }
                                    adapter.notifyDataSetChanged();

                                    // Example: a page of 7 professionals is below 10, so no more
                                    // pages are requested until a reload.
                                    if (results.size() < result) {
                                        isFinish = true;
                                    }
                                }

                            } else {
                                // An unsuccessful response rolls the counter back, so the next
                                // request asks for the same page again.
                                page--;
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Relationship>>> call, Throwable t) {
                            progress.setVisibility(View.GONE);
                            isLoading = false;
                            // A network failure also rolls the page back for a retry on the next
                            // scroll.
                            page--;
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    // The token error message is wrapped in a Throwable so that the shared error
                    // display can show it.
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_question, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The question action opens a one-step help modal in the helper container, added to the
        // back stack so Back closes it.
        if (item.getItemId() == R.id.action_question) {
            FragmentHelperModal fragment = FragmentHelperModal.create();
            fragment.addInstruction(new InstructionsModel(getString(R.string.vanipay_history_one_title), getString(R.string.vanipay_history_one_desc), getString(R.string.awesome), null));
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.helper_fragment_container, fragment);
            transaction.addToBackStack("helper_fragment");
            transaction.commit();
        } else {
            // Any other item goes to the superclass, whose return value is passed on.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The button inside the empty state closes the hosting activity.
     */
    @OnClick(R.id.empty_btn)
    public void btnOnClick() {
        getActivity().finish();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart, so events are received only while the fragment
        // is started.
        EventBus.getDefault().unregister(this);
    }


}
