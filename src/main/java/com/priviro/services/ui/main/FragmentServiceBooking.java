/*
 * Lets a user choose services offered by one professional, identified by proId, and either returns
 * the choices to the caller or starts a booking flow. loadServices fetches an access token, then
 * the professional, then its professions, and flattens the published, active entries into the
 * shared list that backs the adapter. Services passed in through the json argument are marked as
 * selected. If none of them match and the viewer is that professional, they are shown at the top
 * under a removed-services heading. Row taps toggle isSelected and update the next button, which
 * either serializes the chosen services into the result or calls prepareGotoNext to open
 * BookActivity.
 */
package com.priviro.services.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.priviro.services.AppSettings;
import com.priviro.services.BookActivity;
import com.priviro.services.R;
import com.priviro.services.adapter.ProfessionalServicesAdapter;
import com.priviro.services.event.RescheduleBookingEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.MasterCategory;
import com.priviro.services.model.Profession;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Service;
import com.priviro.services.model.ServiceMenu;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentServiceBooking extends Fragment {

    Bundle args;
    /**
     * Flattened rows for the ListView, mixing heading entries with Service entries. ListView
     * position 0 is the header view, so row pos maps to list.get(pos - 1).
     */
    ArrayList<MasterCategory> list;
    /**
     * Services parsed from the json argument. They are matched by id against loaded rows to mark
     * those rows as selected.
     */
    ArrayList<MasterCategory> selected;
    Button next;
    View noService;
    View noServiceDesc;
    Button manageServices;
    String proId;
    double lat;
    double lng;
    Professional pro;
    boolean toReturn;
    ProfessionalServicesAdapter<MasterCategory> adapter;
    String location;
    String location_name;
    boolean isLoading;
    SwipeRefreshLayout refresh;
    boolean hasHouseCall;
    /**
     * chooseDesc is the first row placed into list on every load. chooseHead is only created in
     * the code shown here.
     */
    ServiceMenu chooseHead;
    ServiceMenu chooseDesc;

    /**
     * The bundle must contain proId. It is also handed on, and added to, when booking starts.
     */
    public static FragmentServiceBooking create(Bundle args) {
        FragmentServiceBooking mFragment = new FragmentServiceBooking();
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setTitle(R.string.frame_title_book_services);

        View root = i.inflate(R.layout.frame_professional_services, container, false);

        refresh = (SwipeRefreshLayout) root.findViewById(R.id.refresh);
        // Swipe-to-refresh is turned off. Reloading happens through loadServices instead.
        refresh.setEnabled(false);

        ListView lv = (ListView) root.findViewById(R.id.list);

        // setStatusBarColor exists only from Lollipop onward, so older devices keep their default
        // status bar colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && isAdded()) {
            int color = ContextCompat.getColor(getActivity(), R.color.primaryPinkDark);
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }

        args = this.getArguments();
        // Without arguments there is no proId to load, so the host activity is finished and the
        // empty layout is returned.
        if (args == null) {
            getActivity().finish();
            return root;
        }

        proId = args.getString("proId", "");
        toReturn = args.getBoolean("toReturn");

        String json = args.getString("json");
        // A parse failure is only printed and leaves selected null. The list == null block below
        // then replaces it with an empty list on first creation.
        if (!Utility.isEmpty(json)) {
            try {
                selected = (ArrayList) Utility.getObjectMapper().readValue(json, new TypeReference<ArrayList<Service>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Header
        noService = i.inflate(R.layout.list_service_pro_header, lv, false);
        // Added as a non-selectable header, which shifts every adapter row down by one ListView
        // position.
        lv.addHeaderView(noService, null, false);
        noServiceDesc = noService.findViewById(R.id.noServiceDesc);
        noServiceDesc.setVisibility(View.GONE);

        manageServices = (Button) noService.findViewById(R.id.manageServices);
        manageServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                // Request code 26 comes back through onActivityResult, which reloads the services
                // after they are managed.
                i.putExtra("type", 26);
                startActivityForResult(i, 26);
            }
        });

        // The manage button is visible only when the signed-in professional is viewing their own
        // services.
        if (proId.equals(AppSettings.getCurrentProUserId()))
            manageServices.setVisibility(View.VISIBLE);
        else
            manageServices.setVisibility(View.GONE);

        next = (Button) root.findViewById(R.id.next);
        next.setEnabled(true);

        // In return mode, next reports the selected services back to the caller instead of
        // starting a booking.
        if (toReturn) {
            next.setText(R.string.professional_next);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<Service> chosen = new ArrayList<Service>();
                    for (MasterCategory masterCategory : list) {
                        if (masterCategory instanceof Service) {
                            Service service = (Service) masterCategory;
                            if (service.isSelected)
                                chosen.add(service);
                        }
                    }
                    try {
                        // The chosen services are serialized with the shared Jackson mapper into
                        // the extra named service. A serialization error is printed, and the
                        // activity then stays open without a result.
                        String t = Utility.getObjectMapper().writeValueAsString(chosen);
                        Intent i = new Intent();
                        i.putExtra("service", t);

                        LinkedHashMap<String, String> serviceIds = new LinkedHashMap<>();
                        if (!Utility.isEmpty(chosen)) {
                            for (int i1 = 0; i1 < chosen.size(); i1++) {
                                serviceIds.put("service_ids[" + i + "]", chosen.get(i1).id);
                            }
                        }

                        getActivity().setResult(Activity.RESULT_OK, i);
                        getActivity().finish();
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every Service row is passed along. prepareGotoNext itself keeps only those
                    // with isSelected set.
                    ArrayList<Service> chosen = new ArrayList<Service>();
                    for (MasterCategory masterCategory : list) {
                        if (masterCategory instanceof Service)
                            chosen.add((Service) masterCategory);
                    }
                    prepareGotoNext(FragmentServiceBooking.this, lat, lng, args, chosen, null);
                }
            });
        }

        // These guards keep the existing heading rows when the view is rebuilt while the fragment
        // instance and its fields survive.
        if (chooseHead == null) {
            chooseHead = new ServiceMenu();
            chooseHead.name = getString(R.string.selectedService);
        }

        if (chooseDesc == null) {
            chooseDesc = new ServiceMenu();
            chooseDesc.name = getString(R.string.booking_empty_services);
        }

        // Loading happens only while list is null, so a rebuilt view reuses the rows already held
        // instead of fetching again.
        if (list == null) {
            list = new ArrayList<>();

            if (selected == null)
                selected = new ArrayList<>();

            loadServices();

        }

        // The adapter wraps list and selected directly, so later changes to list appear after
        // notifyDataSetChanged.
        adapter = new ProfessionalServicesAdapter<>(getActivity(), R.layout.list_service, list, selected);
        adapter.notifyDataSetChanged();
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View v, int pos, long id) {
                // pos - 1 skips the header view. Heading rows ignore taps, and only Service rows
                // toggle.
                MasterCategory category = list.get(pos - 1);
                if (category instanceof Service) {
                    Service service = (Service) category;
                    service.isSelected = !service.isSelected;
                    adapter.notifyDataSetChanged();

                    checkSelectServices();
                }
            }
        });

        return root;
    }

    /**
     * Overload for a fresh booking, so isReschedule is false.
     */
    public static void prepareGotoNext(Fragment fragment, double lat, double lng, Bundle args, List<Service> list, Appointment appointment) {
        prepareGotoNext(fragment, lat, lng, args, list, false, appointment);
    }

    /**
     * Totals the selected services into args and starts BookActivity. Example: two selected
     * services of 30 and 45 minutes, with post buffers of 10 and 5, prices 20 and 35, and lead
     * times 2 and 6, give service_duration 75, duration 90, service_price 55.0 and
     * booking_lead_time 6. The args bundle is modified in place, so the caller's bundle carries
     * these values afterwards.
     */
    public static void prepareGotoNext(Fragment fragment, double lat, double lng, Bundle args, List<Service> list, boolean isReschedule, Appointment appointment) {
        int duration = 0, booking_lead_time = 0, service_duration = 0;
        double service_price = 0;
        String service_name = "";
        String serviceIds = "";
        ArrayList<Service> chosen = new ArrayList<Service>();
        for (Service s : list) {
            Timber.d("List is not null, size: " + list.size());
            if (!s.isSelected) continue;

            chosen.add(s);
            service_duration += s.duration;
            // duration includes each service's post buffer, while service_duration counts service
            // time only.
            duration += s.duration + s.bufferTimePost;

            // The separator is added before every name except the first, giving for example "Cut,
            // Color". Ids are joined the same way.
            if (service_name.length() != 0) {
                service_name += ", ";
            }
            service_name += s.title;

            service_price += s.price;
            if (!Utility.isEmpty(serviceIds)) {
                serviceIds += ", ";
            }
            serviceIds += s.id;

            // The selection takes the longest lead time among the services, not the sum.
            if (s.getLeadTimeBooking() > booking_lead_time)
                booking_lead_time = s.getLeadTimeBooking();

        }
        Log.v("hideLocation", "hideLocation: " + args.getBoolean("hideLocation"));
        Timber.d("Service name: " + service_name);
        args.putString("service_name", service_name);
        args.putDouble("service_price", service_price);
        args.putString("service_ids", serviceIds);
        args.putInt("booking_lead_time", booking_lead_time);
        args.putInt("service_duration", service_duration);
        args.putInt("duration", duration);
        args.putDouble("lat", lat);
        args.putDouble("lng", lng);
        args.putBoolean("isBooking", true);

        // For a reschedule, any json entry already in args is left as it is.
        if (!isReschedule)
            try {
                args.putString("json", Utility.getObjectMapper().writeValueAsString(chosen));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }

        // Posted as a sticky event so it stays available to subscribers that register after
        // BookActivity starts.
        if (!Utility.isEmpty(appointment)) {
            Timber.d("Posting RescheduleBookingEvent");
            EventBus.getDefault().postSticky(new RescheduleBookingEvent(appointment));
        }
        Intent i = new Intent(fragment.getActivity(), BookActivity.class);
        // The result for request 11007 returns to the given fragment's onActivityResult.
        i.putExtra("type", 11007);
        i.putExtras(args);

        fragment.startActivityForResult(i, 11007);
    }

    /**
     * Counts the selected services and shows next labelled with that count, or hides it when
     * nothing is selected. Example: three selected gives the format arguments 3 and "s", while one
     * gives 1 and an empty suffix.
     */
    public void checkSelectServices() {
        ArrayList<Service> chosen = new ArrayList<Service>();
        for (MasterCategory m : list) {
            if (m instanceof Service) {
                Service s = (Service) m;
                if (s.isSelected)
                    chosen.add(s);
            }
        }

        int checkCount = chosen.size();
        if (checkCount > 0) {
            String pural = "";
            if (checkCount > 1)
                pural = "s";
            next.setText(String.format(getString(R.string.selected_services), checkCount, pural));
            next.setVisibility(View.VISIBLE);
        } else {
            next.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save action is consumed without doing anything. Other items go to the default
        // handling.
        if (item.getItemId() == R.id.action_save) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs three steps in strict order, each started from the previous callback: get a token,
     * fetch the professional, then fetch its professions. As soon as the token arrives, list is
     * reset to just chooseDesc, so a reload after returning from service management starts fresh.
     */
    public void loadServices() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(final String accessToken) {

                list.clear();
                list.add(chooseDesc);
                if (adapter != null) adapter.notifyDataSetChanged();

                RestClient.get().getProfessional(proId, accessToken).
                        enqueue(new Callback<ResponseWrapper<Professional>>() {

                            @Override
                            public void onResponse(final Call<ResponseWrapper<Professional>> call,
                                                   Response<ResponseWrapper<Professional>> response) {
                                // The fragment may be detached by the time the response arrives,
                                // and getActivity would then return null, so the callback stops
                                // here.
                                if (!isAdded()) return;

                                if (Utility.isEmpty(response)) {
                                    Utility.displayErrors(getActivity(), null, true);
                                    return;
                                }

                                if (!response.isSuccessful() || Utility.isEmpty(response.body())) {
                                    Utility.displayErrors(getActivity(), response, true);
                                    return;
                                }

                                Professional professional = response.body().getData();
                                // In this method the professional response is used only for
                                // houseCall. The professions request below runs only when this
                                // first request succeeds.
                                hasHouseCall = professional.houseCall;

                                // This call takes the token first and proId second, the reverse of
                                // getProfessional.
                                RestClient.get().getProfessionalProfessions(accessToken,
                                        proId).enqueue(new Callback<ResponseWrapper<java.util.List<Profession>>>() {

                                    @Override
                                    public void onResponse(final Call<ResponseWrapper<java.util.List<Profession>>> call,
                                                           Response<ResponseWrapper<List<Profession>>> response) {
                                        if (!isAdded()) return;

                                        if (Utility.isEmpty(response)) {
                                            Utility.displayErrors(getActivity(), null, true);
                                            return;
                                        }

                                        if (!response.isSuccessful() || Utility.isEmpty(response.body())) {
                                            Utility.displayErrors(getActivity(), response, true);
                                            return;
                                        }

                                        List<Profession> professions = response.body().getData();

                                        // processProfession returns null when the server sent no
                                        // professions, and an empty list when none were published
                                        // and active. In both cases the owner sees the no-service
                                        // hint instead.
                                        List<MasterCategory> getList = processProfession(professions);
                                        if (getList != null && getList.size() > 0) {
                                            if (AppSettings.getCurrentProUserId().equals(proId))
                                                noServiceDesc.setVisibility(View.GONE);

                                            list.addAll(getList);
                                        } else {
                                            if (AppSettings.getCurrentProUserId().equals(proId))
                                                noServiceDesc.setVisibility(View.VISIBLE);
                                        }

                                        boolean isFound = false;
                                        // Marks each loaded row whose id equals a preselected
                                        // service id, casting that row to Service. isFound records
                                        // whether at least one match occurred.
                                        for (MasterCategory checkS : selected) {
                                            for (MasterCategory listS : list) {
                                                if (checkS.id.equals(listS.id)) {
                                                    Service s = (Service) listS;
                                                    s.isSelected = true;
                                                    isFound = true;
                                                }
                                            }
                                        }

                                        // When none of the preselected services still exist and
                                        // the viewer is the professional, those services are
                                        // inserted at the top, already selected, under a
                                        // removed-services heading so the earlier choice stays
                                        // visible.
                                        if (selected.size() > 0 && !isFound && proId.equals(AppSettings.getCurrentProUserId())) {
                                            for (MasterCategory checkS : selected) {
                                                Service s = (Service) checkS;
                                                s.isSelected = true;
                                            }
                                            list.addAll(0, selected);
                                            ServiceMenu serviceMenu = new ServiceMenu();
                                            serviceMenu.id = "";
                                            serviceMenu.name = getString(R.string.removedServices);
                                            serviceMenu.description = "";
                                            list.add(0, serviceMenu);
                                        }

                                        // Redraws the rows and updates the next button label after
                                        // the selections have been marked.
                                        adapter.notifyDataSetChanged();
                                        checkSelectServices();
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseWrapper<java.util.List<Profession>>> call,
                                                          Throwable t) {
                                        // A failure here is only printed, and no error is shown to
                                        // the user.
                                        if (!Utility.isEmpty(t))
                                            t.printStackTrace();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<Professional>> call,
                                                  Throwable t) {
                                if (!isAdded()) return;
                                Utility.displayErrors(getActivity(), null, t, false);
                            }
                        });
            }

            @Override
            public void failure(String msg) {
                // Wraps the token failure message in a Throwable so displayErrors can report it.
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, t, true);
            }
        });
    }

    /**
     * Flattens the tree into display order: each profession, then each of its menus followed by
     * that menu's services. An entry is skipped when publishedAt is empty or deactivatedAt is set,
     * and skipping a profession or menu also drops everything beneath it. Example: one published
     * profession with one published menu holding one published and one deactivated service yields
     * three rows. Returns null rather than an empty list when professions is empty.
     */
    private List<MasterCategory> processProfession(List<Profession> professions) {
        List<MasterCategory> getList = new ArrayList<>();
        if (!Utility.isEmpty(professions)) {
            for (Profession profession : professions) {
                if (Utility.isEmpty(profession.publishedAt) || !Utility.isEmpty(profession.deactivatedAt))
                    continue;

                getList.add(profession);
                List<ServiceMenu> serviceMenus = profession.serviceMenus;
                if (Utility.isEmpty(serviceMenus)) continue;

                for (ServiceMenu serviceMenu : serviceMenus) {
                    if (Utility.isEmpty(serviceMenu.publishedAt) || !Utility.isEmpty(serviceMenu.deactivatedAt))
                        continue;

                    getList.add(serviceMenu);
                    List<Service> services = serviceMenu.services;
                    if (Utility.isEmpty(services)) continue;

                    for (Service service : services) {
                        if (Utility.isEmpty(service.publishedAt) || !Utility.isEmpty(service.deactivatedAt)) continue;
                        getList.add(service);
                    }
                }
            }
        } else {
            getList = null;
        }
        return getList;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // A completed booking (request 11007 with OK) closes this screen too and passes OK on to
        // its own caller. Request 26 returns from service management and triggers a reload.
        if (requestCode == 11007) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else if (requestCode == 26) {
            loadServices();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
