/*
 * Shows a professional's services as one flat list of professions, their service menus and the
 * menus' services, reloaded from the server. Category data loads first; when it arrives, isReady
 * reveals the add menu item and a pending loadServices call fetches the professions. Adding or
 * editing a service posts a sticky AddServicesEvent carrying the shared list and categories, then
 * opens WelcomeActivity with type 44. An OK result triggers a reload. In intro mode a step banner
 * and a Next button lead on to FragmentProfessionalWorkingHours, and Next is shown only while the
 * list has rows. Between onStart and onStop the fragment listens on EventBus for
 * FinishActivityEvent.
 */
package com.priviro.services.home.settings.artist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.ProfessionalServicesAdapter;
import com.priviro.services.event.AddServicesEvent;
import com.priviro.services.event.FinishActivityEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.MasterCategory;
import com.priviro.services.model.Profession;
import com.priviro.services.model.ProfessionalService;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Service;
import com.priviro.services.model.ServiceMenu;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfessionalServices extends Fragment {

    /**
     * Service type passed through create into typeService and on to the adapter; onCreateView
     * compares typeService with the literal 1 to choose the add-ons title.
     */
    public static final int TYPE_SERVICES = 0;
    public static final int TYPE_ADDONS = 1;


    ListView lv;
    /**
     * Mixed rows of Profession, ServiceMenu and Service objects in display order. The adapter and
     * every AddServicesEvent are given this same list object.
     */
    ArrayList<MasterCategory> list;
    /**
     * Category tree from the server. It is null until loadCategories first runs, and null-ness
     * decides whether onCreateView loads categories again.
     */
    ArrayList<ProfessionalService> categories;

    ProfessionalServicesAdapter<MasterCategory> adapter;

    Button next;
    View empty;
    Button emptyBtn;

    /**
     * With top, holds the scroll position captured before a reload clears the list; it is restored
     * after the new rows arrive.
     */
    int index;
    int top;

    SwipeRefreshLayout refresh;

    /**
     * True only when this view creation made a fresh list. In that case loadServices waits until
     * categories are ready, whether they were already there or loaded later.
     */
    boolean toLoadServices;

    View introStep;
    int typeService;

    boolean isIntro;

    /**
     * True once categories are available; onPrepareOptionsMenu shows the add item only while this
     * holds.
     */
    boolean isReady;
    /**
     * Makes loadServices ignore calls while a request is running. It is set inside the token
     * callback and cleared in both network callbacks when the fragment is still added.
     */
    boolean isLoading;

    /**
     * Delivered only while registered, between onStart and onStop; a non-empty event finishes the
     * host activity.
     */
    @Subscribe
    public void onFinishActivityEvent(FinishActivityEvent event) {
        if (!Utility.isEmpty(event)) {
            getActivity().finish();
        }
    }

    /**
     * Stores both options in the argument bundle; onCreateView reads them back from there.
     */
    public static FragmentProfessionalServices create(boolean isIntro, int type) {
        FragmentProfessionalServices fragment = new FragmentProfessionalServices();
        Bundle b = new Bundle();
        b.putBoolean("isIntro", isIntro);
        b.putInt("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.frame_title_services);

        View root = inflater.inflate(R.layout.frame_professional_services, container, false);


        empty = root.findViewById(R.id.empty);
        emptyBtn = (Button) root.findViewById(R.id.emptyBtn);
        emptyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("type", 44);

                // Posted sticky before the activity starts, so the opened screen can pick up the
                // current list and categories after it registers.
                EventBus.getDefault().postSticky(new AddServicesEvent(list, categories));
                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                i.putExtras(b);
                // Request code 44 matches the type extra; onActivityResult reloads only for this
                // code with an OK result.
                startActivityForResult(i, 44);
            }
        });

        refresh = (SwipeRefreshLayout) root.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.pink500);

        // Set on refresh listener
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from the server; the isLoading guard in loadServices
                // drops it if a load is already running.
                loadServices();

            }
        });

        next = (Button) root.findViewById(R.id.next);

        introStep = root.findViewById(R.id.introStep);

        Bundle b = getArguments();
        if (b != null) {
            typeService = b.getInt("type");
            boolean _isIntro = b.getBoolean("isIntro");
            // isIntro is set only when the argument is true; otherwise it keeps its previous
            // value.
            if (_isIntro) {
                isIntro = b.getBoolean("isIntro");
                introStep.setVisibility(View.VISIBLE);

                if (typeService == 1) {
                    ((AppCompatActivity) getActivity()).setTitle(R.string.frame_title_add_addons);
                } else {
                    ((AppCompatActivity) getActivity()).setTitle(R.string.frame_title_add_services);
                }

                next.setText(getString(R.string.professional_next));


                next.setEnabled(true);
                // Next starts hidden even in intro mode; checkList shows it once the list has
                // rows.
                next.setVisibility(View.GONE);
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            // Replaces the container with the working-hours step and adds the
                            // transaction to the back stack, so Back returns to this list.
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, FragmentProfessionalWorkingHours.create(true))
                                    .addToBackStack("next")
                                    .commit();
                        }
                    }
                });
            } else {
                next.setVisibility(View.GONE);
            }
        }


        // When the fragment instance outlives its view, its fields keep their values. The old list
        // is then reused without a reload, and only the Next button state is refreshed.
        if (list == null) {
            list = new ArrayList<>();
            toLoadServices = true;
        } else {
            toLoadServices = false;
            checkList();
        }

        adapter = new ProfessionalServicesAdapter<>(FragmentProfessionalServices.this, getActivity(), R.layout.list_service, list, typeService);
        adapter.notifyDataSetChanged();

        lv = (ListView) root.findViewById(R.id.list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                if (isAdded()) {
                    // Only Service rows open the editor; taps on Profession or ServiceMenu rows do
                    // nothing. The tapped service rides along in the sticky event as the one to
                    // edit.
                    MasterCategory masterCategory = list.get(pos);
                    boolean isService = masterCategory instanceof Service;
                    if (isService) {
                        Service s = (Service) masterCategory;
                        Bundle b = new Bundle();
                        b.putInt("type", 44);
                        AddServicesEvent event = new AddServicesEvent(list, categories);
                        event.setServiceEdit(s);
                        EventBus.getDefault().postSticky(event);
                        Intent i = new Intent(getActivity(), WelcomeActivity.class);
                        i.putExtras(b);
                        startActivityForResult(i, 44);
                    }

                }
            }
        });

        // Without categories, the add item is hidden until loadCategories finishes. Otherwise the
        // fragment is ready at once and loads services only if the list was just created.
        if (categories == null) {
            isReady = false;
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }

            loadCategories();
        } else {
            isReady = true;
            checkReady();

            if (toLoadServices) {
                loadServices();
            }
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Clears the categories and refetches all of them. On success, each level's child list is set
     * from its level_2 or level_3 field, so nested levels read through child. The data is
     * appended, the fragment is marked ready and the menu refreshed, then a pending service load
     * runs. On failure an error is shown and isReady is left as it was.
     */
    public void loadCategories() {
        if (categories == null) {
            categories = new ArrayList<>();
        }
        categories.clear();

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient
                        .get()
                        .getProfessionalCategories(accessToken, "all")
                        .enqueue(new Callback<ResponseWrapper<List<ProfessionalService>>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<List<ProfessionalService>>> call, Response<ResponseWrapper<List<ProfessionalService>>> response) {
                                if (!response.isSuccessful()) {
                                    Utility.displayErrors(getActivity(), response, null, true);
                                } else {
                                    List<ProfessionalService> cat = response.body().getData();

                                    for (ProfessionalService t : cat) {
                                        t.child = t.level_2_categories;
                                        for (ProfessionalService s : t.child) {
                                            s.child = s.level_3_categories;
                                        }
                                    }
                                    categories.addAll(cat);

                                    isReady = true;
                                    checkReady();

                                    if (toLoadServices) {
                                        loadServices();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<List<ProfessionalService>>> call, Throwable t) {
                                Utility.displayErrors(getActivity(), null, t, true);
                            }
                        });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });

    }

    /**
     * invalidateOptionsMenu makes Android call onPrepareOptionsMenu again, which shows the add
     * item now that isReady is true.
     */
    public void checkReady() {
        if (isReady && getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_professional_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem add = menu.findItem(R.id.action_add);

        // The add item stays hidden until categories exist, because the add screen receives them
        // through AddServicesEvent.
        if (isReady) {
            add.setVisible(true);
        } else {
            add.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // Same path as the empty-state button: a sticky event with the current list and
            // categories, then request 44.
            if (getActivity() != null) {
                Bundle b = new Bundle();
                b.putInt("type", 44);
                EventBus.getDefault().postSticky(new AddServicesEvent(list, categories));
                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                i.putExtras(b);
                startActivityForResult(i, 44);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On an OK result for request 44, the host activity result is set to OK outside intro
        // mode, and the list is reloaded. Other results change nothing here, and super is always
        // called.
        if (requestCode == 44) {
            if (resultCode == Activity.RESULT_OK) {
                if (!isIntro) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                getActivity().setProgressBarIndeterminateVisibility(false);
                loadServices();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Changes the Next button only in intro mode: visible with at least one row, hidden when the
     * list is empty.
     */
    public void checkList() {
        if (list.size() > 0) {
            if (isIntro) {
                next.setVisibility(View.VISIBLE);
            }
        } else {
            if (isIntro) {
                next.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves the scroll position, then clears the list and notifies the adapter so old rows vanish
     * during the load. It then fetches professions for the current pro user. When the response
     * arrives while the fragment is still added, the list is rebuilt, the empty view is toggled,
     * the scroll position is restored, and the Next button is updated.
     */
    public void loadServices() {
        if (!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    isLoading = true;
                    refresh.setRefreshing(true);

                    // Saves the first visible row and that row's top offset. If row 5 is first and
                    // sits 40px above the top, setSelectionFromTop(5, -40) later puts it back;
                    // with no child views, top falls back to 0.
                    index = lv.getFirstVisiblePosition();
                    View v = lv.getChildAt(0);
                    top = (v == null) ? 0 : v.getTop();
                    list.clear();
                    adapter.notifyDataSetChanged();

                    RestClient
                            .get()
                            .getProfessionalProfessions(accessToken, AppSettings.getCurrentProUserId())
                            .enqueue(new Callback<ResponseWrapper<List<Profession>>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<List<Profession>>> call, Response<ResponseWrapper<List<Profession>>> response) {
                                    // Skips all view work if the fragment was detached while the
                                    // request was in flight.
                                    if (isAdded()) {
                                        isLoading = false;
                                        refresh.setRefreshing(false);

                                        // A failed response or empty body leaves the list cleared
                                        // and the empty view as it was; nothing is shown to the
                                        // user.
                                        if (!Utility.isEmpty(response)) {
                                            if (response.isSuccessful()) {
                                                if (!Utility.isEmpty(response.body())) {
                                                    List<Profession> professions = response.body().getData();
                                                    processProfession(professions);

                                                    if (list.size() == 0) {
                                                        empty.setVisibility(View.VISIBLE);
                                                    } else {
                                                        empty.setVisibility(View.GONE);
                                                    }

                                                    Log.v("list", "SIZE: " + list.size());
                                                    adapter.notifyDataSetChanged();
                                                    lv.setSelectionFromTop(index, top);
                                                    checkList();
                                                }
                                            }
                                        }

                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<List<Profession>>> call, Throwable t) {
                                    // A network failure only stops the spinner and prints the
                                    // stack trace; the list stays cleared.
                                    if (isAdded()) {
                                        isLoading = false;
                                        refresh.setRefreshing(false);
                                        if (!Utility.isEmpty(t)) {
                                            t.printStackTrace();
                                        }
                                    }
                                }
                            });
                }

                @Override
                public void failure(String msg) {
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    // Flattens professions into the list: profession, its menus, and each menu's services
    private void processProfession(List<Profession> professions) {
        // With null or empty professions the list is left unchanged. Professions [P1 with menus M1
        // holding S1 and S2, and M2 with none] become P1, M1, S1, S2, M2.
        if (!Utility.isEmpty(professions)) {
            list.clear();
            for (Profession profession : professions) {
                list.add(profession);
                List<ServiceMenu> serviceMenus = profession.serviceMenus;
                if (!Utility.isEmpty(serviceMenus)) {
                    for (ServiceMenu serviceMenu : serviceMenus) {
                        list.add(serviceMenu);
                        List<Service> services = serviceMenu.services;
                        if (!Utility.isEmpty(services)) {
                            list.addAll(services);
                        }
                    }
                }
            }
        }
    }

    /**
     * Delegates with showOnlyPublished set to false.
     */
    public static void prepareServices(List<Service> list,
                                       String proID, JSONArray professions,
                                       JSONObject getPro, JSONObject getMenu,
                                       int typeService) throws Exception {
        prepareServices(list, proID, professions, getPro, getMenu, typeService, false);

    }
    /**
     * Delegates with showOnlyPublished set to false.
     */
    public static void prepareServices(List<Service> list, ServiceMenu serviceMenu, int typeService) throws Exception{
        prepareServices(list, serviceMenu, typeService, false);
    }
    public static void prepareServices(List<Service> services, ServiceMenu serviceMenu, int typeService, boolean showOnlyPublished) throws Exception {

    }


    public static void prepareServices(List<Service> list,
                                       String proID, JSONArray professions,
                                       JSONObject getPro, JSONObject getMenu,
                                       int typeService, boolean showOnlyPublished) throws Exception {

    }

    /**
     * Delegates with showOnlyPublished set to false, passing proView through.
     */
    public static ArrayList<Service> processServices(Context context,
                                                     String proID, JSONArray professions,
                                                     int typeService, boolean proView) {
        return processServices(context, proID, professions, typeService, false, proView);
    }

    public static ArrayList<Service> processServices(Context context,
                                                     String proID, JSONArray professions,
                                                     int typeService, boolean showOnlyPublished,
                                                     boolean proView) {
        ArrayList<Service> list = new ArrayList<>();

        return list;
    }


    public Service prepareService(String json) {
        Service s = new Service();

        return s;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart, so events are received only while the fragment
        // is started.
        EventBus.getDefault().unregister(this);
    }
}
