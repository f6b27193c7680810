/*
 * Shows a list of countries in a RecyclerView and lets the user pick one, closing the host
 * activity once a pick is made. The list comes from a sticky CountriesLoadEvent on the EventBus.
 * The country whose iso2 code is passed in the arguments under "country_selected" is flagged and
 * scrolled into view. A tap on a row, or a CountryItemSelectedEvent received while the fragment is
 * started, posts a sticky CountrySelectedEvent and finishes the activity. onCreateView must load
 * the list before it builds the adapter, and must mark the preselected country last, because
 * marking uses the adapter and the layout manager.
 */
package com.priviro.services.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.priviro.services.R;
import com.priviro.services.adapter.CountryAdapter;
import com.priviro.services.event.CountriesLoadEvent;
import com.priviro.services.event.CountryItemSelectedEvent;
import com.priviro.services.event.CountrySelectedEvent;
import com.priviro.services.model.Country;
import com.priviro.services.util.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

import static com.priviro.services.util.Utility.isEmpty;

public class FragmentCountry extends Fragment {

    RecyclerView recyclerView;
    CountryAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    List<Country> mList;
    Country countrySelected;
    View root;
    /**
     * Index of the row marked from the arguments. It stays 0 when no country matched, so a later
     * deselect redraws row 0 harmlessly.
     */
    int selectedPosition;


    /**
     * The bundle may carry an iso2 code under "country_selected", which getBundle reads to
     * preselect that row.
     */
    public static FragmentCountry create(Bundle b) {
        FragmentCountry fragmentCountry = new FragmentCountry();
        fragmentCountry.setArguments(b);
        return fragmentCountry;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered only between onStart and onStop. It passes a null view, so itemSelected skips
     * checking a radio button and relies on the posted event and the row redraw.
     */
    @Subscribe
    public void receiveCountryItemSelectedEvent(CountryItemSelectedEvent event) {
        if (!isEmpty(event)) {
            itemSelected(event.position, null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: setupList guarantees a non-null list, getCountriesEvent may swap in the
        // event's list, setupRecyclerView binds whichever list is current, and getBundle runs last
        // because markSelectedCountry needs adapter and linearLayoutManager.
        root = inflater.inflate(R.layout.frame_country, container, false);
        setTitle();
        setupList();
        getCountriesEvent();
        setupRecyclerView();
        getBundle();
        return root;
    }

    private void setTitle() {
        if (getActivity() != null) {
            getActivity().setTitle(R.string.title_fragment_country_code);
        }
    }
    private void setupList() {
        if (mList == null) {
            mList = new ArrayList<Country>();
        }
    }
    private void getBundle() {
        Bundle bundle = getArguments();
        if (!isEmpty(bundle)) {
            String iso2Selected = bundle.getString("country_selected", "");
            if (!isEmpty(iso2Selected)) {
                markSelectedCountry(iso2Selected);
            }
        }
    }

    /**
     * Scans linearly and stops at the first country whose iso2 equals the code. For example, a
     * match at index 5 sets its selected flag, redraws row 5, stores 5 in selectedPosition and
     * scrolls row 5 to 20 pixels below the top. An empty list or an empty code returns without
     * changes.
     */
    private void markSelectedCountry(String iso2Selected) {
        if (isEmpty(mList) || isEmpty(iso2Selected)) {
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            Country country = mList.get(i);
            if (iso2Selected.equals(country.iso2)) {
                countrySelected = country;
                countrySelected.selected = true;
                mList.set(i, countrySelected);
                adapter.notifyItemChanged(i);
                selectedPosition = i;
                linearLayoutManager.scrollToPositionWithOffset(i, 20);
                break;
            }
        }
    }

    private void setupRecyclerView() {
        recyclerView = root.findViewById(R.id.rcv_country);
        adapter = new CountryAdapter(getActivity(), mList);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                itemSelected(position, v);
            }
        });
    }

    /**
     * The sticky post happens first so a subscriber that registers after this activity closes
     * still receives the choice. Only the row marked from the arguments is unflagged and redrawn.
     * The position must lie within mList.
     */
    public void itemSelected(int position, View v) {
        EventBus.getDefault().postSticky(new CountrySelectedEvent(mList.get(position)));
        if (!isEmpty(countrySelected)) {
            countrySelected.selected = false;
            adapter.notifyItemChanged(selectedPosition);
        }
        if (!isEmpty(v)) {
            ((RadioButton) v.findViewById(R.id.rb_country)).setChecked(true);
        }
        getActivity().finish();
    }

    private void getCountriesEvent() {
        // getStickyEvent leaves the event in place, so mList is the same list object the event
        // holds, and selected flags set here are visible through the event.
        CountriesLoadEvent event = EventBus.getDefault().getStickyEvent(CountriesLoadEvent.class);
        if (!isEmpty(event) && !isEmpty(event.countries)) {
            mList = event.countries;
            Timber.d("Size of countries: " + mList.size());
        }
    }
}
