/*
 * Shows a professional's deal on the customer deal-details screen it extends and turns the bottom
 * button into publish or unpublish controls. setupDeal takes the draft deal and its collections
 * from a sticky DealPreviewEvent. setBuyButton then picks the button state from publishedAt and
 * deactivatedAt and, for a published deal, appends an info-bar item to the extra list. Publishing
 * first creates the deal with a multipart request and then publishes the id the server returns;
 * unpublishing asks for confirmation first. After either succeeds, the fragment posts a sticky
 * ProDealsUpdatedEvent, sets RESULT_OK and finishes the activity.
 */
package com.priviro.services.home.artist.home.offer.preview;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.DealPreviewEvent;
import com.priviro.services.event.ProDealsUpdatedEvent;
import com.priviro.services.home.artist.home.offer.FragmentProfessionalDeals;
import com.priviro.services.home.customer.offers.detail.FragmentDealDetails;
import com.priviro.services.model.CollectionModel;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Photo;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.PriviroDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfessionalDealsPreview extends FragmentDealDetails {

    /**
     * One item reused across every setBuyButton call; it always points at the current deal and is
     * added to extraList at most once.
     */
    DiscoveryItem proPreview;
    /**
     * Optional flags read from the arguments bundle, false unless present; createDeal receives
     * them as 1 or 0.
     */
    boolean acceptHousecall;
    boolean firstTimeUser;

    public static Fragment create(Bundle b) {
        FragmentProfessionalDealsPreview f = new FragmentProfessionalDealsPreview();
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
    ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        // The list and the info-bar item are prepared before super.onCreateView runs; setBuyButton
        // calls contains and add on extraList and writes into proPreview, so neither may be null.
        if(extraList == null) {
            extraList = new ArrayList<>();
        }
        proPreview = new DiscoveryItem();
        // view type of the professional deal info bar
        proPreview.type = 70;

        View v =  super.onCreateView(inflater, container, savedInstanceState);

        converter.clearDeals = true;
        converter.removeCollection = true;

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A missing key leaves the flag at its default of false.
        if(bundle.containsKey("accept_housecall")) {
            acceptHousecall = bundle.getBoolean("accept_housecall");
        }

        if(bundle.containsKey("first_time_user")) {
            firstTimeUser = bundle.getBoolean("first_time_user");
        }

        return v;
    }

    @Override
    protected void setBuyButton() {
        // Refreshed with the current deal on each call, including the calls made after a publish
        // or unpublish response replaces deal.
        proPreview.deal = deal;
        // Only a published deal gets the info bar, and the contains check stops repeated calls
        // from adding the same item twice.
        if(!Utility.isEmpty(deal.publishedAt) && !extraList.contains(proPreview)) {
            extraList.add(proPreview);
        }

        if(!Utility.isEmpty(proPreview.deal.publishedAt)) {
            getActivity().setTitle(R.string.deal_pro_preview_info_title);
        } else {
            getActivity().setTitle(R.string.deal_pro_preview_title);
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Default colour; the unpublished branch below overrides it with grey.
        buyDealButton.setBackgroundResource(R.color.turquoise_500);

        // Three states: published then deactivated is greyed with no click handler; never
        // published offers publish; published and still active offers unpublish.
        if(!Utility.isEmpty(deal.publishedAt) && !Utility.isEmpty(deal.deactivatedAt)) {
            buyDealButton.setBackgroundResource(R.color.grey_300);
            buyDealButton.setText(R.string.deal_pro_preview_unpublished);
            buyDealButton.setOnClickListener(null);
        } else if(Utility.isEmpty(deal.publishedAt)) {
            buyDealButton.setText(R.string.deal_pro_preview_publish);
            buyDealButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While the requests run, the button is hidden and the spinner shown so it
                    // cannot be tapped again; each failure path below restores both.
                    progress.setVisibility(View.VISIBLE);
                    buyDealButton.setVisibility(View.GONE);
                    AppSettings.getAccessToken(new GetTokenCallback() {
                        @Override
                        public void success(final String accessToken) {
                            Map<String, String> params = new VaniHashMap<>();
                            params.put("professional_id", AppSettings.getCurrentProUserId());
                            params.put("service_discounted_price", deal.discountedPrice+"");

                            // Joins the service ids with commas, so ids 3 and 7 give "3,7"; a
                            // comma is added only once serviceId already holds text.
                            String serviceId = "";
                            for(String s : deal.serviceList) {
                                if(!Utility.isEmpty(serviceId)) {
                                    serviceId += ",";
                                }
                                serviceId += s;
                            }

                            params.put("name", deal.title);
                            params.put("service_service_ids", serviceId);

                            params.put("start_at", deal.startAt);
                            params.put("end_at", deal.endAt);

                            Map<String, RequestBody> getPhotos = new VaniHashMap<>();
                            int count = 0;
                            RequestBody photoRequest;
                            for(Photo p : deal.photoList) {
                                File f = new File(p.image);
                                photoRequest = RequestBody.create(MediaType.parse("image/jpeg"), f);
                                // count is read twice in one expression and both reads see the
                                // same value, so the first photo gets the key images[0]";
                                // filename="images0.jpg and count then becomes 1. Each key carries
                                // the part name followed by a quoted file name.
                                getPhotos.put("images[" + count + "]\"; filename=\"images" + (count++) + ".jpg", photoRequest);
                            }

                            // LinkedHashMap keeps the collection parts in list order. Indices
                            // restart at 0 because the photo loop advanced count. With no
                            // collections the map stays empty but is still sent.
                            Map<String, RequestBody> getCollections = new LinkedHashMap<>();
                            if(collections != null && collections.size() > 0) {
                                count = 0;
                                RequestBody collectionRequest;
                                for (CollectionModel d : collections) {
                                    collectionRequest =
                                            RequestBody.create(
                                                    MediaType.parse("text/plain"), d.id);

                                    getCollections.put("collection_ids_requested[" + count + "]", collectionRequest);
                                    count++;
                                }
                            }

                            params.put("access_token", accessToken);

                            // Two calls are chained: createDeal with the text fields, photo parts,
                            // collection parts and both flags as 1 or 0. Then, only if that
                            // succeeds with a body, publishDeal runs with the id of the newly
                            // created deal.
                            RestClient.get().createDeal(accessToken, params, getPhotos, getCollections, acceptHousecall ? 1 : 0, firstTimeUser ? 1 : 0).enqueue(new Callback<ResponseWrapper<Deal>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<Deal>> call, Response<ResponseWrapper<Deal>> response) {
                                    if(response.isSuccessful() && !Utility.isEmpty(response.body())) {

                                        RestClient.get().publishDeal(response.body().getData().id, accessToken).enqueue(new Callback<ResponseWrapper<Deal>>() {
                                            @Override
                                            public void onResponse(Call<ResponseWrapper<Deal>> call, Response<ResponseWrapper<Deal>> response) {
                                                buyDealButton.setVisibility(View.VISIBLE);
                                                progress.setVisibility(View.GONE);

                                                if(response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                                    // Only the success path checks isAdded, because the
                                                    // reply can arrive after the fragment has left its
                                                    // activity, when getActivity returns null.
                                                    if(isAdded()) {
                                                        // Swapping in the server's copy and rerunning
                                                        // setBuyButton updates the screen to the published
                                                        // state before the activity closes.
                                                        deal = response.body().getData();
                                                        adapter.notifyDataSetChanged();
                                                        setBuyButton();
                                                        // Posted sticky, so a subscriber that registers
                                                        // after this screen closes still receives it;
                                                        // publish reports TYPE_ONGOING and unpublish below
                                                        // reports TYPE_PAST.
                                                        EventBus.getDefault().postSticky(new ProDealsUpdatedEvent(FragmentProfessionalDeals.TYPE_ONGOING));

                                                        getActivity().setResult(Activity.RESULT_OK);
                                                        getActivity().finish();
                                                    }
                                                } else {
                                                    Utility.displayErrors(getActivity(), response, null, true);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseWrapper<Deal>> call, Throwable t) {
                                                buyDealButton.setVisibility(View.VISIBLE);
                                                progress.setVisibility(View.GONE);
                                                Utility.displayErrors(getActivity(), null, t, true);
                                            }
                                        });
                                    } else {
                                        // Create failed or returned no body, so publishDeal is
                                        // never attempted and the button comes back.
                                        buyDealButton.setVisibility(View.VISIBLE);
                                        progress.setVisibility(View.GONE);
                                        Utility.displayErrors(getActivity(), response, null, true);
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<Deal>> call, Throwable t) {
                                    buyDealButton.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                    Utility.displayErrors(getActivity(), null, t, true);
                                }
                            });
                        }

                        @Override
                        public void failure(String msg) {
                            buyDealButton.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                            Utility.displayErrors(getActivity(), null, new Exception(msg), true);
                        }
                    });

                }
            });
        } else {
            buyDealButton.setText(R.string.deal_pro_preview_unpublish);
            buyDealButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The unpublish request runs only from the dialog's positive button, which
                    // dismisses the dialog before starting.
                    new PriviroDialog(getActivity())
                            .setTitle(getString(R.string.deal_pro_preview_unpublish))
                            .setMessage(getString(R.string.deal_pro_preview_unpublish_info))
                            .setPositiveButton(getString(R.string.deal_pro_preview_unpublish_button), new PriviroDialog.OnClick() {
                                @Override
                                public void onClick(PriviroDialog dialog, View v) {
                                    dialog.dismiss();
                                    progress.setVisibility(View.VISIBLE);
                                    buyDealButton.setVisibility(View.GONE);
                                    AppSettings.getAccessToken(new GetTokenCallback() {
                                        @Override
                                        public void success(String accessToken) {
                                            // Only the id of the deal already on the server is
                                            // sent here; no multipart data is built.
                                            RestClient.get().unpublishDeal(deal.id, accessToken).enqueue(new Callback<ResponseWrapper<Deal>>() {
                                                @Override
                                                public void onResponse(Call<ResponseWrapper<Deal>> call, Response<ResponseWrapper<Deal>> response) {
                                                    buyDealButton.setVisibility(View.VISIBLE);
                                                    progress.setVisibility(View.GONE);

                                                    if(response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                                        if(isAdded()) {
                                                            deal = response.body().getData();
                                                            adapter.notifyDataSetChanged();
                                                            setBuyButton();
                                                            EventBus.getDefault().postSticky(new ProDealsUpdatedEvent(FragmentProfessionalDeals.TYPE_PAST));
                                                            getActivity().setResult(Activity.RESULT_OK);
                                                            getActivity().finish();
                                                        }
                                                    } else {
                                                        Utility.displayErrors(getActivity(), response, null, true);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<ResponseWrapper<Deal>> call, Throwable t) {
                                                    buyDealButton.setVisibility(View.VISIBLE);
                                                    progress.setVisibility(View.GONE);
                                                    Utility.displayErrors(getActivity(), null, t, true);
                                                }
                                            });
                                        }

                                        @Override
                                        public void failure(String msg) {
                                            buyDealButton.setVisibility(View.VISIBLE);
                                            progress.setVisibility(View.GONE);
                                            Utility.displayErrors(getActivity(), null, new Exception(msg), true);
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel_btn), null)
                            .show();
                }
            });
        }
    }

    @Override
    protected void setupDeal() {
        // The sticky event is removed after reading, so it is applied only once. Without an event,
        // deal, collections and photoList keep their current values.
        DealPreviewEvent dpe = EventBus.getDefault().getStickyEvent(DealPreviewEvent.class);
        if(!Utility.isEmpty(dpe)) {
            EventBus.getDefault().removeStickyEvent(dpe);
            deal = dpe.deal;
            collections = dpe.collections;
            photoList = deal.photoList;
        }
    }
}
