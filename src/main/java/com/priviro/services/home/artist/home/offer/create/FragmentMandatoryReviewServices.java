/*
 * Lists a professional's published services grouped under their professions, and hands the
 * selection back to the caller through EventBus. A preset selection arrives in a sticky
 * ServiceSelectionSetEvent that is read once when the view is built. The list is fetched once per
 * fragment instance after an access token is obtained, and is flattened into each profession
 * followed by its services. Entries whose ids match the selection are then marked as checked.
 * While the fragment is started, ServiceSelectionUpdatedEvent replaces the selection; the next
 * button, when something is selected, posts it as a sticky ServiceSelectionSelectedEvent and
 * closes the activity.
 */
package com.priviro.services.home.artist.home.offer.create;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.ServiceSelectionSelectedEvent;
import com.priviro.services.event.ServiceSelectionSetEvent;
import com.priviro.services.event.ServiceSelectionUpdatedEvent;
import com.priviro.services.home.customer.shops.detail.services.ProfessionalServicesAdapter2;
import com.priviro.services.model.MasterCategory;
import com.priviro.services.model.Profession;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Service;
import com.priviro.services.model.ServiceMenu;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.BackFragment;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentMandatoryReviewServices extends BackFragment {

    RecyclerView servicesView;

    ProfessionalServicesAdapter2 adapter;

    LinearLayoutManager layoutManager;
    ArrayList<MasterCategory> list;

    List<MasterCategory> selected;

    String proID;


    Bundle b;

    Button next;

    public static FragmentMandatoryReviewServices create(Bundle b) {
        FragmentMandatoryReviewServices fragment = new FragmentMandatoryReviewServices();
        // The value under "proId" is copied to "proID" in the caller's own bundle, because
        // onCreateView reads "proID". If "proId" is absent, null is stored.
        b.putString("proID", b.getString("proId") );
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_services_view, container, false);

        next = (Button) root.findViewById(R.id.next);
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does nothing while the selection is empty.
                if(selected.size() != 0) {
                    customCheckBack();
                }
            }
        });

        b = getArguments();
        if(b != null){
            proID = b.getString("proID");

            if(b.containsKey("title")) {
                next.setText(b.getString("title"));
            }
            // When the bundle has both "title" and "next", "next" wins because it is applied
            // second.
            if(b.containsKey("next")) {
                next.setText(b.getString("next"));
            }
        }
        // selected and list are only created when null, so they survive a rebuilt view, and
        // loadServices runs only on the first creation.
        if(selected == null){
            selected = new ArrayList<MasterCategory>();
        }

        ServiceSelectionSetEvent event = EventBus.getDefault().getStickyEvent(ServiceSelectionSetEvent.class);
        if(!Utility.isEmpty(event)){
            // Removing the sticky event stops the same preset selection from being added again on
            // a later view creation.
            EventBus.getDefault().removeStickyEvent(event);
            selected.addAll(event.getServices());
            Timber.d("IDDQD: selected " + selected.size());
        }


        if(list == null){
            list = new ArrayList<>();
            loadServices();
        }

        if(proID == null) {
            // fall back to the current professional
            proID = AppSettings.professional_id;
        }

        setupServices(root);

        return root;
    }
    private void setupServices(View root){
        servicesView = (RecyclerView) root.findViewById(R.id.rcv_pro_profile_services);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        servicesView.setLayoutManager(layoutManager);

        // The adapter wraps the same list object that loadServices fills, so later
        // notifyDataSetChanged calls show the fetched entries.
        adapter = new ProfessionalServicesAdapter2(getActivity(), list, null);
        adapter.notifyDataSetChanged();
        servicesView.setAdapter(adapter);
        servicesView.setHasFixedSize(true);
    }

    public void loadServices(){
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {

                // The list is emptied and redrawn as soon as a token arrives, so old entries are
                // gone while the request is in flight.
                list.clear();
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }

                RestClient.get().getProfessionalProfessions(accessToken, proID).enqueue(new Callback<ResponseWrapper<List<Profession>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Profession>>> call, Response<ResponseWrapper<List<Profession>>> response) {
                        // The isAdded guard drops responses that arrive after the fragment has
                        // been detached.
                        if (isAdded() && !Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                List<Profession> results = response.body().getData();
                                if (!Utility.isEmpty(results)) {
                                    processProfession(results);
                                }

                                // Each selected entry is compared by id with every list entry. A
                                // match is flagged on the model and in the adapter so its checkbox
                                // shows ticked.
                                for(MasterCategory checkS : selected){
                                    for(MasterCategory listS : list){
                                        if(checkS.id.equals(listS.id)){
                                            ((Service) listS).isSelected = true;
                                            adapter.checkItem(listS,true);
                                            Timber.d("IDDQD: CHECK: SAME");
                                        }
                                    }
                                }

                                adapter.notifyDataSetChanged();

                                checkSelectServices();

                            } else {
                                try {
                                    // A failed response passes its status code and raw error body
                                    // to AppSettings.onFailure; an error while reading that body
                                    // is only printed.
                                    AppSettings.onFailure(getActivity(), response.code(), null, response.errorBody().bytes(), null, true);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Profession>>> call, Throwable t) {
                        if (isAdded() && !Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                    }
                });
            }
            @Override
            public void failure(String msg) {
                // A token failure message is wrapped in a Throwable so it can be shown through the
                // common error display.
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);

            }
        });

    }
    /**
     * The list is replaced only when the input is not empty. A profession is kept only if it is
     * published and not deactivated, and then its live menus add their live services after
     * Utility.prepareServices. For example, a live profession P has live menu M1 with services S1
     * (live) and S2 (deactivated), and deactivated menu M2; the list becomes [P, S1]. Services
     * under a profession that is not live are skipped entirely.
     */
    private void processProfession(List<Profession> professions){
        if(!Utility.isEmpty(professions)){
            list.clear();
            for(Profession profession : professions){
                if(!Utility.isEmpty(profession.publishedAt) && Utility.isEmpty(profession.deactivatedAt)) {
                    list.add(profession);
                    List<ServiceMenu> serviceMenus = profession.serviceMenus;
                    if(!Utility.isEmpty(serviceMenus)){
                        for (ServiceMenu serviceMenu : serviceMenus) {
                            if (!Utility.isEmpty(serviceMenu.publishedAt) && Utility.isEmpty(serviceMenu.deactivatedAt)) {
                                List<Service> services = Utility.prepareServices(serviceMenu.services);
                                if(!Utility.isEmpty(services)) {
                                    for (Service service : services) {
                                        if (!Utility.isEmpty(service.publishedAt) && Utility.isEmpty(service.deactivatedAt)) {
                                            list.add(service);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    public void checkSelectServices() {

        ArrayList<Service> chosen = new ArrayList<Service>();

        for (MasterCategory s : list) {
            if (s instanceof Service) {
                if(((Service) s).isSelected){
                    chosen.add((Service) s);
                }

            }
        }

        chosen.size();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration limits selection updates to the time between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe()
    public void onServiceSelectionUpdated(ServiceSelectionUpdatedEvent event) {
        if(!Utility.isEmpty(event)){
            // This replaces the list reference itself rather than merging into it. The event is
            // not sticky, so updates posted while the fragment is stopped are not received.
            selected = event.getServices();
        }
    }


    @Override
    public boolean checkBack() {
        return true;
    }

    @Override
    public boolean customCheckBack() {
        // Posting the selection as sticky lets a receiver that registers after this activity
        // finishes still get it.
        EventBus.getDefault().postSticky(new ServiceSelectionSelectedEvent(selected));
        getActivity().finish();
        return true;
    }
}
