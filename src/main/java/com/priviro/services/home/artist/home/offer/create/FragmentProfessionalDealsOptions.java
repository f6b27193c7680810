/*
 * Collects the options for a new professional deal (services, validity dates, photos, house-call
 * and first-time flags, collections) and hands a built deal to a preview screen. onCreateView
 * reads the discount from the arguments and the chosen services from a sticky event, fills in
 * defaults, then starts two token-authenticated requests: one sets up the house-call option from
 * the professional's profile, and one shows the collection box only when matching collections
 * exist. Photos come back from the gallery picker through onActivityResult, and the grid and
 * attach button react to photo-count events received between onStart and onStop. The submit
 * handler needs at least one photo, fetches the professional again for currency and house-call
 * rules, posts the deal as a sticky event and opens the preview; an OK result from the preview
 * finishes the host activity.
 */
package com.priviro.services.home.artist.home.offer.create;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.CustomGalleryActivity;
import com.priviro.services.R;
import com.priviro.services.adapter.AttachedImageAdapter;
import com.priviro.services.event.DealPreviewEvent;
import com.priviro.services.event.GetAttachedPhotoCountEvent;
import com.priviro.services.event.ServiceSelectionSelectedEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.CollectionModel;
import com.priviro.services.model.Deal;
import com.priviro.services.model.MasterCategory;
import com.priviro.services.model.Photo;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Service;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.BackFragment;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.DatePickerFragment;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The PermissionsDispatcher annotation pairs with the getPhoto method below, so the
 * FragmentProfessionalDealsOptionsPermissionsDispatcher helper can check and request camera and
 * storage permissions before opening the picker.
 */
@RuntimePermissions
public class FragmentProfessionalDealsOptions extends BackFragment {

    @BindView(R.id.add_to_collection) TextView textTagThisCollection;

    @BindView(R.id.next) Button next;
    @BindView(R.id.progress) ProgressBar progress;
    @BindView(R.id.services) TextInputEditText services;
    @BindView(R.id.start) EditText start;
    @BindView(R.id.end) EditText end;

    @BindView(R.id.housecall_container) View housecallContainer;
    @BindView(R.id.housecall_progress_bar) ProgressBar housecallProgress;
    @BindView(R.id.housecall_checkbox) CheckBox housecallCheckbox;
    @BindView(R.id.housecall_checkbox_container) View housecallCheckboxContainer;

    @BindView(R.id.first_time_checkbox) CheckBox firstTimeCheckbox;
    @BindView(R.id.first_time_checkbox_container) View firstTimeCheckboxContainer;
    @BindView(R.id.first_time_container) View firstTimeContainer;

    /**
     * Photos attached so far. The adapter and the submitted deal share this same list, so adding
     * to it and notifying the adapter updates the grid.
     */
    List<Photo> photos;

    AttachedImageAdapter photosAdapter;
    @BindView(R.id.photos_view) GridView photosView;
    @BindView(R.id.attach_layout) View attachButton;

    /**
     * Collections chosen in the collection picker. They are sent back to that picker as the
     * current selection and go into the preview event with the deal.
     */
    ArrayList<CollectionModel> collections;
    @BindView(R.id.add_to_collection_box) LinearLayout addToCollectionBoxContainer;

    /**
     * Creates a new instance of this fragment with the given arguments.
     *
     * @return the new fragment
     */
    public static FragmentProfessionalDealsOptions create(Bundle b) {
        // The bundle may hold a "discount" double, which onCreateView reads. Without it the
        // discount stays 0.0.
        FragmentProfessionalDealsOptions fragment = new FragmentProfessionalDealsOptions();
        fragment.setArguments(b);
        return fragment;
    }

    View root;

    /**
     * Maximum number of characters of the joined service titles placed in the services field.
     * Longer text is cut to this length.
     */
    private static final int LIMIT = 250;

    /**
     * Drives the attach button and photo grid from the attached-photo count. With 1 to 11 photos
     * the button stays visible, fading in from alpha 0 if it was gone. At 12 or more it is hidden,
     * which matches the limit of 12 passed to the gallery. At 0 the grid is hidden and the button
     * is shown.
     */
    @Subscribe
    public void onEvent(GetAttachedPhotoCountEvent event) {
        Timber.d("IDDQD: SHOW PHOTOSVIEW: SIZE: " + event.size);
        if (event.size > 0) {
            if (event.size < 12) {
                if (attachButton.getVisibility() == View.GONE) {
                    attachButton.setVisibility(View.VISIBLE);
                    attachButton.setAlpha(0);
                    attachButton.animate()
                            .alpha(1)
                            .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                            .setListener(null);
                }
            } else {
                attachButton.setVisibility(View.GONE);
            }
            photosView.setVisibility(View.VISIBLE);
            Timber.d("IDDQD: SHOW PHOTOSVIEW");
        } else {
            attachButton.setVisibility(View.VISIBLE);
            photosView.setVisibility(View.GONE);
        }
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
        root = inflater.inflate(R.layout.frame_professional_deals_options, container, false);

        ButterKnife.bind(this, root);

        services.requestFocus();

        (getActivity()).setTitle(R.string.deal_pro_options_title);

        Bundle b = getArguments();
        // The discount is read only when arguments exist and contain the key. Otherwise the field
        // keeps its default of 0.
        if (!Utility.isEmpty(b)) {
            if (b.containsKey("discount")) {
                discount = b.getDouble("discount");
            }
        }

        // Lists are created only when null, so photos and collections that already exist survive a
        // view rebuild while the fragment instance is kept.
        if (photos == null)
            photos = new ArrayList<>();
        if (collections == null)
            collections = new ArrayList<>();

        // A fresh adapter is bound to the same photos list on every view creation, because the old
        // GridView is gone.
        photosAdapter = new AttachedImageAdapter(getContext(), photos);
        photosView.setAdapter(photosAdapter);

        // The savings text uses this fixed symbol. The preview prices later use the professional's
        // own currency symbol.
        currencySymbol = "$";
        String getServices = "";
        getCategories = "";
        servicePrice = 0;
        serviceId = "";
        // The services come from a sticky event only the first time. Removing it afterwards keeps
        // a later selection screen from seeing a stale event, while list keeps the values for
        // rebuilds and for submission.
        if (list == null) {
            ServiceSelectionSelectedEvent event = EventBus.getDefault().getStickyEvent(ServiceSelectionSelectedEvent.class);
            if (!Utility.isEmpty(event)) {
                list = event.getServices();
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
            // Builds three joined values and a total in one pass. For example, two services titled
            // A (id 1, category 7, price 30) and B (id 2, category 9, price 20) give "A, B",
            // categories "7,9", ids "1,2" and a price of 50. Every element of the list is cast to
            // Service.
            if (!Utility.isEmpty(list)) {
                for (MasterCategory cat : list) {
                    Service s = (Service) cat;
                    if (getServices.length() > 0)
                        getServices += ", ";
                    if (getCategories.length() > 0)
                        getCategories += ",";

                    getServices += s.title;
                    getCategories += s.categoryLevel1Id;
                    servicePrice += s.price;

                    if (serviceId.length() > 0)
                        serviceId += ",";
                    serviceId += s.id;
                }
            }

        final DecimalFormat df = new DecimalFormat("0.00");
        df.setGroupingSize(3);
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        df.setMinimumIntegerDigits(1);
        df.setGroupingUsed(true);

        // Keeps only the first LIMIT (250) characters of the titles, which may cut a title
        // mid-word.
        if (getServices.length() > LIMIT) {
            getServices = getServices.substring(0, LIMIT);
        }

        services.setText(getServices);

        // Default validity runs from tomorrow to 30 days after that. If today is day D, start
        // shows D+1 and end shows D+31, each passed through AppSettings.dateFormat from a
        // day/month/year string, with Calendar's zero-based month raised by one.
        Calendar now = Calendar.getInstance(Locale.getDefault());
        now.add(Calendar.DAY_OF_MONTH, 1);
        start.setText(AppSettings.dateFormat(getActivity(), now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR)));
        now.add(Calendar.DAY_OF_MONTH, 30);
        end.setText(AppSettings.dateFormat(getActivity(), now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR)));

        // The start picker's minimum is now plus one day (1000*60*60*24 = 86,400,000 ms), so a
        // start date of today cannot be picked. The picker writes its result into the start field
        // through fragment.v.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment fragment = new DatePickerFragment();
                fragment.minDates = System.currentTimeMillis() + 1000 * 60 * 60 * 24;
                fragment.isNowYear = true;
                fragment.v = start;
                fragment.show(getChildFragmentManager(), "date");
            }
        });

        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment fragment = new DatePickerFragment();
                fragment.isNowYear = true;
                // The end date window depends on the start field. The start text is parsed with
                // the device's short date format, then the minimum is set to start plus 3 days and
                // the maximum to start plus 90 days. The 1000L forces long arithmetic, because 90
                // days is 7,776,000,000 ms, which is beyond the int range. If parsing throws, no
                // bounds are set.
                if (start.getText().length() > 0) {
                    DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());
                    try {
                        Timber.d("IDDQD: PARSING " + start.getText().toString());
                        Date date = df.parse(start.getText().toString());
                        Timber.d("IDDQD: PARSED: " + date.getTime());
                        fragment.minDates = date.getTime() + 1000 * 60 * 60 * 24 * 3;
                        fragment.maxDates = date.getTime() + 1000L * 60 * 60 * 24 * 90;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fragment.v = end;
                fragment.show(getChildFragmentManager(), "date");
            }
        });

        // Tapping the whole row flips the checkbox, so the label area also toggles it.
        housecallCheckboxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                housecallCheckbox.setChecked(!housecallCheckbox.isChecked());
            }
        });

        firstTimeCheckboxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstTimeCheckbox.setChecked(!firstTimeCheckbox.isChecked());
            }
        });

        // Opens the collection chooser (type 104). It passes the comma-joined category ids, the
        // current selection and the offer dates, and the result comes back under
        // CHOOSE_COLLECTIONS.
        addToCollectionBoxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                i.putExtra("type", 104);

                i.putExtra("category_ids", getCategories);
                i.putExtra("title", getString(R.string.collection));
                i.putExtra("selectedCollections", collections);

                i.putExtra("offerStartDate", start.getText().toString());
                i.putExtra("offerEndDate", end.getText().toString());
                startActivityForResult(i, CHOOSE_COLLECTIONS);
            }
        });

        // Both requests run asynchronously. getCollections depends on getCategories, which the
        // service loop above must fill in first.
        loadProfessional();
        getCollections();

        return root;
    }

    /**
     * Shared state set in onCreateView and read by the click handlers and the submit step.
     * getCategories and serviceId are comma-joined id strings, servicePrice is the sum of the
     * selected services' prices, and discount comes from the arguments.
     */
    String currencySymbol;
    String getCategories;
    List<MasterCategory> list;
    double servicePrice;
    double discount;
    String serviceId;

    /**
     * Registration is tied to onStart and onStop, so photo-count events are handled only while the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sets the house-call row from the professional's profile, using the same rules the submit
     * step applies. If houseCall is true but serviceLocation is false, the row is hidden because
     * the deal is forced to house calls. If both are true, the row is shown and checked by
     * default. If houseCall is false, the row is hidden. On a failed token or request, the row is
     * hidden and the error is shown.
     */
    private void loadProfessional() {
        housecallProgress.setVisibility(View.VISIBLE);
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getProfessional(AppSettings.getCurrentProUserId(), accessToken).enqueue(new Callback<ResponseWrapper<Professional>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {
                        // An empty or unsuccessful response returns here before the spinner is
                        // hidden and before the row is changed.
                        if (Utility.isEmpty(response) || !response.isSuccessful() ||
                                Utility.isEmpty(response.body())) {
                            return;
                        }
                        housecallProgress.setVisibility(View.GONE);
                        Professional professional = response.body().getData();
                        if (professional.houseCall && !professional.serviceLocation) {
                            housecallContainer.setVisibility(View.GONE);
                        } else {
                            if (professional.houseCall) {
                                housecallContainer.setVisibility(View.VISIBLE);
                                housecallCheckbox.setChecked(true);
                            } else {
                                housecallContainer.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                        housecallProgress.setVisibility(View.GONE);
                        housecallContainer.setVisibility(View.GONE);
                        t.printStackTrace();
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                housecallProgress.setVisibility(View.GONE);
                housecallContainer.setVisibility(View.GONE);
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getContext(), null, throwable, true);
            }
        });

    }

    /**
     * Shows the add-to-collection box only when the server returns at least one collection. When
     * categories are known, the request is narrowed with category_ids_or, using the comma-joined
     * category ids.
     */
    private void getCollections() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                HashMap<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                if (!Utility.isEmpty(getCategories))
                    params.put("category_ids_or", getCategories);

                RestClient.get().getProfessionalCollections(params).enqueue(new Callback<ResponseWrapper<List<CollectionModel>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<CollectionModel>>> call, Response<ResponseWrapper<List<CollectionModel>>> response) {
                        // The callback can arrive after the fragment is detached. Returning early
                        // keeps getContext and the views from being used then.
                        if (!isAdded())
                            return;
                        if (Utility.isEmpty(response)) {
                            return;
                        }
                        if (!response.isSuccessful() || Utility.isEmpty(response.body())) {
                            Utility.displayErrors(getContext(), response, true);
                            return;
                        }

                        List<CollectionModel> collectionList = response.body().getData();

                        if (collectionList.size() != 0) {
                            addToCollectionBoxContainer.setVisibility(View.VISIBLE);
                        } else {
                            addToCollectionBoxContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<CollectionModel>>> call, Throwable t) {
                        if (!isAdded())
                            return;
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getContext(), null, t, true);
            }
        });

    }

    /**
     * Submit handler. With no photos it shows a toast and stops. Otherwise it hides the button,
     * shows progress, builds the deal locally, and completes the deal after a second profile
     * fetch.
     */
    @OnClick(R.id.semua_good)
    void clickServiceDiscount() {
        if (photos.size() <= 0) {
            Toast.makeText(getActivity(), R.string.deal_pro_create_error_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        next.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        final Deal deal = new Deal();
        // The new deal is flagged as bookable, buyable and with slots available.
        deal.isBookable = 1;
        deal.isBuyable = 1;
        deal.isSlotsAvailable = true;
        // The savings amount is the total service price minus the discount, formatted to two
        // places, with a trailing ".00" removed. For example, 50 - 20 gives "30.00" and then "30",
        // while 49.5 - 0 stays "49.50".
        String showDis = String.format("%.2f", servicePrice - discount);
        if (showDis.endsWith(".00"))
            showDis = showDis.substring(0, showDis.length() - 3);
        deal.savePrice = getString(R.string.deal_save, currencySymbol + showDis);
        deal.desc = getString(R.string.deal_offer_details_placeholder);

        String getStart = start.getText().toString().trim();
        if (getStart.length() > 0) {
            // parseDate returns year, zero-based month and day in that order. For example {Y, 2,
            // 5} becomes "Y-03-05 00:00:00", so the deal's start is set to midnight of that day.
            int parseDob[] = AppSettings.parseDate(getActivity(), getStart);
            String year = String.valueOf(parseDob[0]);
            String month = String.format(Locale.getDefault(), "%02d", parseDob[1] + 1);
            String day = String.format(Locale.getDefault(), "%02d", parseDob[2]);
            if (!Utility.isEmpty(year) && !Utility.isEmpty(month) && !Utility.isEmpty(day)) {
                String dob = year + "-" + month + "-" + day + " 00:00:00";
                deal.startAt = dob;
            }
        }

        String getEnd = end.getText().toString().trim();
        if (getEnd.length() > 0) {
            // Same conversion as the start date, using the end field to set endAt.
            int parseDob[] = AppSettings.parseDate(getActivity(), getEnd);
            String year = String.valueOf(parseDob[0]);
            String month = String.format(Locale.getDefault(), "%02d", parseDob[1] + 1);
            String day = String.format(Locale.getDefault(), "%02d", parseDob[2]);
            if (!Utility.isEmpty(year) && !Utility.isEmpty(month) && !Utility.isEmpty(day)) {
                String dob = year + "-" + month + "-" + day + " 00:00:00";
                deal.endAt = dob;
            }
        }

        // The deal refers to the same photos list the grid shows.
        deal.photoList = photos;

        // Service ids and full service objects are collected in the same order as the selection.
        // Both lists stay empty when nothing was selected.
        deal.serviceList = new ArrayList<>();
        deal.services = new ArrayList<>();
        if (!Utility.isEmpty(list)) {
            for (MasterCategory cat : list) {
                Service s = (Service) cat;
                deal.serviceList.add(s.id);
                deal.services.add(s);
            }
        }
        // The title is the services field text, which may be the 250-character cut or the user's
        // own edit.
        deal.title = services.getText().toString();

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getProfessional(AppSettings.getCurrentProUserId(), accessToken).enqueue(new Callback<ResponseWrapper<Professional>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {
                        // The professional's data supplies the deal's owner, the currency symbol
                        // for the price displays and the house-call rule.
                        Professional professional = response.body().getData();
                        deal.professional = professional;

                        deal.discountedPrice = discount;
                        deal.originalPrice = servicePrice;
                        // Both display strings use two decimal places with the professional's
                        // currency symbol. For example, a discount of 20 shows as the symbol
                        // followed by "20.00".
                        deal.discountedPriceDisplay = professional.currencySymbol + String.format("%.2f", discount);
                        deal.originalPriceDisplay = professional.currencySymbol + String.format("%.2f", servicePrice);

                        Intent i = new Intent(getActivity(), WelcomeActivity.class);
                        i.putExtra("type", 94);

                        // Mirrors loadProfessional. House-call only means the deal always accepts
                        // house calls. With a service location as well, the checkbox decides. With
                        // no house calls, the deal never accepts them.
                        if (professional.houseCall && !professional.serviceLocation) {
                            i.putExtra("accept_housecall", true);
                            deal.acceptHousecall = 1;
                        } else {
                            if (professional.houseCall) {
                                i.putExtra("accept_housecall", housecallCheckbox.isChecked());
                                deal.acceptHousecall = housecallCheckbox.isChecked() ? 1 : 0;
                            } else {
                                i.putExtra("accept_housecall", false);
                                deal.acceptHousecall = 0;
                            }
                        }
                        i.putExtra("first_time_user", firstTimeCheckbox.isChecked());
                        // The sticky event must be posted before the preview starts, so the
                        // preview screen can read the deal and the collections when it opens.
                        EventBus.getDefault().postSticky(new DealPreviewEvent(deal, collections));
                        // The preview's result comes back under PREVIEW. The button and spinner
                        // are restored at once so the user can submit again after returning.
                        startActivityForResult(i, PREVIEW);
                        next.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                        next.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                next.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                Utility.displayErrors(getContext(), null, new Throwable(msg), true);
            }
        });
    }

    /**
     * Goes through the permission helper, which runs getPhoto when the permissions are granted and
     * otherwise asks for them first.
     */
    @OnClick(R.id.attach_layout)
    public void onAttachButtonClick() {
        FragmentProfessionalDealsOptionsPermissionsDispatcher.getPhotoWithCheck(this);
    }

    /**
     * Request codes that tell apart the results of the collection chooser, the gallery picker and
     * the deal preview in onActivityResult.
     */
    public static final int CHOOSE_COLLECTIONS = 1002;
    public static final int CODE_PICKER_MULTIPLE = 1001;
    public static final int PREVIEW = 1000;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each returned path becomes a Photo that is already fully uploaded locally (progress 100,
        // not loading), with the path in both image and tempImage. The grid is shown and refreshed
        // for every path added.
        if (requestCode == CODE_PICKER_MULTIPLE && resultCode == Activity.RESULT_OK) {
            String[] allPath = data.getStringArrayExtra("all_path");

            if (!Utility.isEmpty(allPath)) {
                for (String image : allPath) {
                    Photo newPhoto = new Photo();
                    newPhoto.image = image;
                    newPhoto.progress = 100;
                    newPhoto.isLoading = false;
                    newPhoto.tempImage = image;
                    photos.add(newPhoto);

                    photosView.setVisibility(View.VISIBLE);
                    photosAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == PREVIEW && resultCode == Activity.RESULT_OK) {
            // A confirmed preview ends the whole flow: the host activity reports OK to its caller
            // and closes.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (requestCode == CHOOSE_COLLECTIONS && resultCode == Activity.RESULT_OK) {
            // The returned list replaces the selection completely. A non-empty list labels the row
            // with the collection titles, and an empty one restores the default label.
            collections = data.getParcelableArrayListExtra("collections");
            if (collections.size() > 0) {
                textTagThisCollection.setText(CollectionModel.collectionTitle(collections));
            } else {
                textTagThisCollection.setText(R.string.add_to_collection);
            }
        }
    }

    @Override
    public boolean checkBack() {
        return true;
    }

    /**
     * Forwards permission results to the helper, which then calls getPhoto or drops the request
     * depending on the grant results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentProfessionalDealsOptionsPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    public void getPhoto() {
        // The number already attached is stored in the gallery's static count next to a limit of
        // 12, the same cap the photo-count handler uses to hide the attach button. Selected paths
        // return under CODE_PICKER_MULTIPLE.
        CustomGalleryActivity.count = photos.size();
        Intent i = new Intent(getActivity(), CustomGalleryActivity.class);
        i.putExtra("limit", 12);
        i.setAction("luminous.ACTION_MULTIPLE_PICK");
        startActivityForResult(i, CODE_PICKER_MULTIPLE);
    }
}
