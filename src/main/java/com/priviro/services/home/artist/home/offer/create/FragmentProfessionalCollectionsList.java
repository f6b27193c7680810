/*
 * Lists collections fetched page by page from the professional-collections endpoint and lets the
 * user pick one to tag an offer with. onCreate reads the category filter, any preselected
 * collections and the offer's start and end dates from the arguments. onCreateView binds the
 * views, builds the list and requests page one, and scrolling near the end fetches later pages
 * while isLoading and isFinish allow it. A tapped row toggles only when the offer start falls
 * inside the collection's period; otherwise a dialog explains why. The button hands the selection
 * back to the host activity.
 */
package com.priviro.services.home.artist.home.offer.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.AppSettings;
import com.priviro.services.Interfaces.CheckboxHandler;
import com.priviro.services.R;
import com.priviro.services.model.CollectionModel;
import com.priviro.services.model.Deal;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.util.VerticalSpacesItemDecoration;
import com.priviro.services.view.PriviroDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfessionalCollectionsList extends Fragment {
    @BindView(R.id.layout_conatiner)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.rcv_create_offer_collections)
    RecyclerView collectionsView;
    @BindView(R.id.tag_collection_button)
    Button tagCollectionButton;
    @BindView(R.id.title)
    TextView selectedCollections;
    /**
     * Expected page size: a page with fewer items than this is taken as the last one.
     */
    private int results = 10;
    /**
     * Number of the page last requested. It is 1 after the first load and is stepped back after a
     * failed request, so the same page is asked for again.
     */
    private int page;
    private List<CollectionModel> collectionList;
    /**
     * True while a request is in flight; it keeps the scroll listener and the initial load from
     * sending overlapping requests.
     */
    private boolean isLoading;
    /**
     * Set once a short page arrives, so scrolling no longer requests more.
     */
    private boolean isFinish;
    private ChooseCollectionsListAdapter adapter;
    private String categoryIds;
    /**
     * Collections currently chosen. This same list object is handed to the adapter, so changes
     * made here are what the adapter works with.
     */
    private ArrayList<CollectionModel> selected;
    private String endOfferDate, startOfferDate;
    /**
     * How many rows before the end of the list the next page starts loading.
     */
    private int visibleThreshold = 10;

    /**
     * Builds the fragment with the given arguments; onCreate reads the keys "category_ids",
     * "selectedCollections", "offerStartDate" and "offerEndDate" from them.
     */
    public static FragmentProfessionalCollectionsList create(Bundle arguments) {
        FragmentProfessionalCollectionsList fragmentProfessionalCollectionsList =
                new FragmentProfessionalCollectionsList();
        fragmentProfessionalCollectionsList.setArguments(arguments);
        return fragmentProfessionalCollectionsList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with an empty selection so checkboxValueChanged has a list to work on when no
        // preselection is passed in.
        selected = new ArrayList<>();
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey("category_ids"))
                categoryIds = getArguments().getString("category_ids");
            if (args.containsKey("selectedCollections"))
                selected = getArguments().getParcelableArrayList("selectedCollections");
            if (args.containsKey("offerStartDate"))
                startOfferDate = getArguments().getString("offerStartDate");
            if (args.containsKey("offerEndDate"))
                endOfferDate = getArguments().getString("offerEndDate");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_professional_collections_list, container, false);
        ButterKnife.bind(this, v);
        setupRecyclerView();
        tagCollectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The current selection is returned under "collections" with RESULT_OK, and the
                // host activity closes.
                intent.putExtra("collections", selected);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        getCollections(true);
        return v;
    }

    private void setupRecyclerView() {
        collectionsView.setHasFixedSize(true);
        final LinearLayoutManager verticalLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        collectionsView.setLayoutManager(verticalLayoutManager);
        VerticalSpacesItemDecoration itemDecoration = new VerticalSpacesItemDecoration((int) AppSettings.getPixel(getContext(), 8));
        collectionsView.addItemDecoration(itemDecoration);
        // The list is created only when it does not exist yet, so an existing list is reused when
        // the view is built again.
        if (collectionList == null)
            collectionList = new ArrayList<>();
        selectedCollections.setText(getString(R.string.selected_collection_offer_creation_empty));
        adapter = new ChooseCollectionsListAdapter(getActivity(), collectionList, selected);
        // Checkbox taps inside a row go through the same selection logic as row taps.
        adapter.checkboxHandler = new CheckboxHandler() {
            @Override
            public void onCheck(Parcelable item, boolean isChecked) {
                CollectionModel collectionModel = (CollectionModel) item;
                checkboxValueChanged(collectionModel, isChecked);
            }
        };
        collectionsView.setAdapter(adapter);
        ItemClickSupport.addTo(collectionsView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                        // A collection can be toggled only when the offer start lies in its
                        // period; otherwise the user gets a dialog instead.
                        if (isOfferWithinCollectionPeriod(collectionList.get(position))) {
                            CheckBox checkBox = view.findViewById(R.id.cb_collection);
                            // The value passed is the checkbox state before toggling, which is
                            // what checkboxValueChanged expects.
                            checkboxValueChanged(collectionList.get(position), checkBox.isChecked());
                            checkBox.setChecked(!checkBox.isChecked());
                            adapter.notifyDataSetChanged();
                        } else
                            showModal(collectionList.get(position));
                    }
                });

        collectionsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 20 items loaded, 5 rows on screen and a threshold of 10, the next
                // page is requested once the first visible position reaches 5.
                int totalItemCount = verticalLayoutManager.getItemCount();
                int firstVisibleItem = verticalLayoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                // Load the next page once the list nears its end
                if ((firstVisibleItem >= totalItemCount - visibleItemCount - visibleThreshold) && !isFinish && !isLoading) {
                    getCollections(false);
                }
            }
        });
    }

    /**
     * Returns true when the offer start is on or after the collection start and, if the collection
     * has an end, strictly before that end. Example: for a collection running 1 to 31 March, an
     * offer starting 1 March passes and one starting 31 March fails. If the offer start cannot be
     * parsed, the result stays true.
     */
    private boolean isOfferWithinCollectionPeriod(CollectionModel collectionModel) {
        boolean result = true;
        Date startDate = AppSettings.parseDate(collectionModel.start);
        Date endDate = null;
        if (!Utility.isEmpty(collectionModel.end))
            endDate = AppSettings.parseDate(collectionModel.end);
        // The offer start string is parsed with the device's short date pattern and the default
        // locale, so it must arrive in that format.
        SimpleDateFormat dateFormat = (SimpleDateFormat) android.text.format.DateFormat.getDateFormat(getActivity());
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat.toPattern(), Locale.getDefault());
        try {
            Date startOfferDateObject = dateFormatter.parse(startOfferDate);
            if (!Utility.isEmpty(endDate)) {
                if (!(startOfferDateObject.equals(startDate) || startOfferDateObject.after(startDate))
                        || !startOfferDateObject.before(endDate))
                    result = false;
            } else if (!(startOfferDateObject.equals(startDate) || startOfferDateObject.after(startDate)))
                result = false;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void showModal(CollectionModel collectionModel) {

        // Shows the collection's title and period next to the offer's period, so the user can see
        // why this collection cannot be chosen.
        PriviroDialog.create(getContext()).singleButtonDialog()
                .setTitle(getString(R.string.offer_period_alert_dialog_title))
                .setMessage(Html.fromHtml(String.format(getString(R.string.offer_period_alert_dialog_message),
                        collectionModel.title,
                        collectionModel.collectionDurationString(),
                        Deal.offerDurationString(startOfferDate, endOfferDate))))
                .setOkButton(getString(R.string.okay_btn), new PriviroDialog.OnClick() {
                    @Override
                    public void onClick(PriviroDialog dialog, View v) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Passing true resets paging and empties the list before asking for page one; false asks for
     * the next page. Nothing happens while a request is already running.
     */
    private void getCollections(boolean isClearList) {
        if (!isLoading) {
            isLoading = true;
            if (isClearList) {
                page = 0;
                isFinish = false;
                collectionList.clear();
                adapter.notifyDataSetChanged();
            }
            // The page number is advanced before the request and decremented on each failure path
            // below, so a retry asks for the same page.
            page++;
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    // The category filter is sent only when one was passed in.
                    if (!Utility.isEmpty(categoryIds))
                        params.put("category_ids_or", categoryIds);
                    params.put("page", String.valueOf(page));
                    Call<ResponseWrapper<List<CollectionModel>>> call = RestClient.get().getProfessionalCollections(params);
                    call.enqueue(new Callback<ResponseWrapper<List<CollectionModel>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<CollectionModel>>> call,
                                               Response<ResponseWrapper<List<CollectionModel>>> response) {
                            // The response may arrive after the fragment is no longer attached,
                            // and then it is ignored.
                            if (isAdded()) {
                                if (!Utility.isEmpty(response)) {
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        List<CollectionModel> collections = response.body().getData();
                                        collectionList.addAll(collections);
                                        // The adapter gets the whole accumulated list, not just
                                        // the new page.
                                        adapter.setData(collectionList, selected);
                                        isLoading = false;
                                        // A page shorter than results marks the end, so no further
                                        // requests are made on scroll.
                                        if (collections.size() < results)
                                            isFinish = true;
                                    } else {
                                        isLoading = false;
                                        page--;
                                        Utility.displayErrors(getContext(), response, true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<CollectionModel>>> call, Throwable t) {
                            if (isAdded()) {
                                isLoading = false;
                                page--;
                                Utility.displayErrors(getContext(), null, t, true);
                            }
                        }
                    });
                }

                @Override
                public void failure(String message) {
                    // Token retrieval failed, so the page increment is undone and the error is
                    // shown.
                    isLoading = false;
                    page--;
                    Throwable throwable = new Throwable(message);
                    Utility.displayErrors(getContext(), null, throwable, true);
                }
            });
        }
    }

    // state is the checkbox value before it gets toggled
    public void checkboxValueChanged(final CollectionModel collectionModel, final Boolean state) {
        // When the box was checked, the collection is removed by id. Otherwise it is added only if
        // nothing is selected yet; if something is, a snackbar warns and the selection stays
        // unchanged.
        if (state) {
            for (CollectionModel model : selected) {
                if (model.id.equals(collectionModel.id)) {
                    // Leaving the loop right after removing avoids continuing to iterate a list
                    // that was just modified, which would throw ConcurrentModificationException.
                    selected.remove(model);
                    break;
                }
            }
        } else {
            if (selected.size() >= 1) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, Html.fromHtml(getString(R.string.alert_tag_offer_collection)),
                        Snackbar.LENGTH_LONG);
                snackbar.show();
            } else {
                selected.add(collectionModel);
            }
        }
        // The header lists the titles of the selected collections, or shows the empty-state text
        // when none is selected.
        if (selected.size() != 0) {
            selectedCollections.setText(Html.fromHtml(String.format(getString(R.string.selected_collection_offer_creation), CollectionModel.collectionTitle(selected))));
        } else {
            selectedCollections.setText(getString(R.string.selected_collection_offer_creation_empty));
        }
    }
}
