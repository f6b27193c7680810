/*
 * Builds the information tab of a professional's profile as a vertical list of cards for about,
 * location, accolades, cancellation policy, service rules and FAQ, all filled from a Professional.
 * The professional comes from a sticky PassProfessionalEvent or, failing that, from a JSON string
 * in the arguments, and each later PassProfessionalEvent rebuilds the list. When there is no
 * display address but serviceLocation is set, an access token is fetched first, then the first
 * public address is fetched and the location card is inserted afterwards. The fragment also shows
 * a badge dialog on DisplayBadgeEvent and turns accelerometer and magnetometer readings into an
 * azimuth.
 */
package com.priviro.services.home.customer.shops.detail.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.DisplayBadgeEvent;
import com.priviro.services.event.PassProfessionalEvent;
import com.priviro.services.model.Address;
import com.priviro.services.model.Badge;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.UserInfo;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.view.BadgeDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Acts as its own SensorEventListener, so readings arrive in onSensorChanged, and onPause removes
 * it from the sensor manager.
 */
public class FragmentProfessionalProfileInfo extends Fragment implements SensorEventListener {
    static final String TAG = "tag.RecyclerViewFragment";


    ProfessionalInfoAdapter adapter;
    List<UserInfo> userInfoList;
    Professional professional;
    RecyclerView infoRecyclerView;

    GridView gridView;

    private RequestManager requestManager;

    Badge badge;

    RelativeLayout rootLayout;

    /**
     * One card per section, replaced on each setupUserInfo run; locationInfo is also replaced from
     * the address callback.
     */
    UserInfo locationInfo, aboutInfo, faqInfo, achievementsInfo, accoladesInfo, cancellationInfo, serviceInfo;

    /**
     * Position at which the fetched location card is inserted: 1 when an about card comes before
     * it, otherwise the int default 0.
     */
    int locationInfoIndex;
    View root;
    private SensorManager mSensorManager;
    Sensor magnetometer, accelerometer;
    /**
     * Latest raw accelerometer and magnetometer values; orientation is computed only once both are
     * non-null.
     */
    float[] mGravity;
    float[] mGeomagnetic;
    Float azimut;
    /**
     * Optional correction added to each new azimuth when it is non-null; the azimuth itself is in
     * radians, as returned by getOrientation.
     */
    Float  azimutOffset;
    Bundle b;

    public FragmentProfessionalProfileInfo() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("Registering eventbus");
        // Events are delivered only while the fragment is resumed; the sticky professional is read
        // separately in onCreateView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        Timber.d("unregistering eventbus");
        EventBus.getDefault().unregister(this);
        // mSensorManager is assigned in onCreateView, so this relies on the view having been
        // created before the first pause.
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    /**
     * Passes the bundle as arguments; its "json" key, holding a serialized Professional, is used
     * only when no sticky event exists.
     */
    public static FragmentProfessionalProfileInfo create(Bundle b) {
        FragmentProfessionalProfileInfo fragment = new FragmentProfessionalProfileInfo();
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_professional_profile_info, container, false);

        rootLayout = ((RelativeLayout) root.findViewById(R.id.rl_pro_profile_info));

        // Must come before getProInfo, because setupUserInfo adds to userInfoList and notifies the
        // adapter, both created in setupRecycler.
        setupInfo();

        getProInfo();

        // getDefaultSensor may return null on a device that lacks that sensor.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        return root;
    }

    private void getProInfo() {
        Timber.d("Getting sticky event viewprofessionalevent");
        // A sticky event stays available after it is posted, so a professional posted before this
        // fragment existed is still found here.
        PassProfessionalEvent event = EventBus.getDefault().getStickyEvent(PassProfessionalEvent.class);
        if (!Utility.isEmpty(event)) {
            professional = event.getProfessional();
            Timber.d("Got professional event. not empty");
        } else {
            b = getArguments();
            if (b != null) {
                if (b.containsKey("json")) {

                    try {
                        // A parse failure is only printed and leaves professional unset, so no
                        // cards are built.
                        professional = Utility.getObjectMapper().readValue(b.getString("json"), Professional.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Cards are built only when one of the two routes produced a professional.
        if (!Utility.isEmpty(professional))
        {
            setupUserInfo();
            getBadges();
        }

    }

    /**
     * Receives the professional to display
     *
     * @param event
     */
    @Subscribe
    public void onEventBusEvent(PassProfessionalEvent event) {
        // Handles events posted while the fragment is registered; each event clears the list and
        // rebuilds it.
        if (!Utility.isEmpty(event)) {
            Timber.d("Got event via subscribe method");
            this.professional = event.getProfessional();

            if (!Utility.isEmpty(professional))
            {
                setupUserInfo();
                getBadges();
            }

        }
    }

    /**
     * Shows the badge dialog when a badge should be displayed
     *
     * @param event
     */
    @Subscribe
    public void onDisplayBadge(DisplayBadgeEvent event) {
        if (!Utility.isEmpty(event) && !Utility.isEmpty(event.getBadge())) {
            this.badge = event.getBadge();
            Bitmap badgeImage = event.getBitmap();
            // The badge is stored even when isDisplayed is false; the dialog opens only when it is
            // true.
            if (event.isDisplayed())
                BadgeDialog.create(this.badge, badgeImage, getActivity()).show(getChildFragmentManager(), "badge");
        }
    }

    private void getBadges() {
    }

    /**
     * Copies the house-call flag and price onto a card, preferring the server's display string;
     * otherwise the raw surcharge is formatted with two decimals in the default locale, e.g. 12.5
     * becomes "12.50", or "12,50" where the locale uses a decimal comma.
     */
    private void setHouseCall(UserInfo info) {
        info.hasHouseCall = professional.houseCall;
        if (!Utility.isEmpty(professional.housecall_surcharge_display))
            info.houseCallPrice = professional.housecall_surcharge_display;
        else
            info.houseCallPrice = String.format(Locale.getDefault(), "%.02f", professional.housecall_surcharge);
    }

    private void setupUserInfo() {

        // Cleared in place because the adapter holds this same list instance.
        userInfoList.clear();

        String locationTitle = getString(R.string.pro_profile_info_location_title).toUpperCase();
        String locationSubtitle = getString(R.string.pro_profile_info_location_subtitle);

        // One-element arrays let the anonymous callback below write to these locals, since Java
        // only lets it capture effectively final variables.
        final String[] locationDesc = {""};

        final double[] lat = {0};
        final double[] lng = {0};
        final String[] geo = {""};
        final String[] googleMapsUrl = {""};

        String bgUrl = "http://maps.google.com/maps/api/staticmap?center=" + lat[0] + "," + lng[0] + "&zoom=13&size=%1$sx%2$s&sensor=false";
        // With a display address, the location card is built right away from it and added in order
        // below; the link is a geo: URI whose query is the encoded street line.
        if (!Utility.isEmpty(professional.service_address_display)) {
            Timber.d("Professional service address is not empty: " + professional.service_address_display);
            locationDesc[0] = professional.service_address_display.full;

            lat[0] = professional.service_address_display.latitude;
            lng[0] = professional.service_address_display.longitude;
            geo[0] = "geo:" + lat[0] + "," + lng[0] + "?q=" + Uri.encode(professional.service_address_display.address);
            googleMapsUrl[0] = geo[0];
            bgUrl = "http://maps.google.com/maps/api/staticmap?center=" + lat[0] + "," + lng[0] + "&zoom=13&size=%1$sx%2$s&sensor=false";
            locationInfo = new UserInfo(locationTitle, locationSubtitle, R.drawable.ic_locationpin, locationDesc[0]);
            locationInfo.bgUrl = bgUrl;
            locationInfo.googleMapsUrl = googleMapsUrl[0];
            setHouseCall(locationInfo);

        } else if (professional.serviceLocation) {
            // check if pro has address
            getProfessionalFirstAddress(new AddressResponseCallback() {
                @Override
                public void onResponse(String address, final String address1, double latitude, double longitude) {
                    Timber.d("Received location callback");
                    locationDesc[0] = address;

                    lat[0] = latitude;
                    lng[0] = longitude;
                    geo[0] = "geo:" + lat[0] + "," + lng[0] + "?q=" + Uri.encode(address1);
                    googleMapsUrl[0] = geo[0];
                    String bgUrl = "http://maps.google.com/maps/api/staticmap?center=" + lat[0] + "," + lng[0] + "&zoom=13&size=%1$sx%2$s&sensor=false";

                    Timber.d(bgUrl);
                    Timber.d("Full address: " + address);
                    // An empty formatted address still gets a card, but with no subtitle,
                    // background or map link.
                    if (Utility.isEmpty(address)) {
                        locationInfo = new UserInfo(locationTitle, "", R.drawable.ic_locationpin, locationDesc[0]);

                    } else {
                        locationInfo = new UserInfo(locationTitle, locationSubtitle, R.drawable.ic_locationpin, locationDesc[0]);
                        locationInfo.bgUrl = bgUrl;
                        locationInfo.googleMapsUrl = googleMapsUrl[0];
                    }
                    setHouseCall(locationInfo);
                    adapter.insertItem(locationInfo, locationInfoIndex);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        String achievementsTitle = getString(R.string.pro_profile_info_achievements_title).toUpperCase();

        String accoladesTitle = getString(R.string.pro_profile_info_accolades_title).toUpperCase();
        int accoladesLogo = R.drawable.ic_accolades;
        String accoladesSubtitle = "";
        String accoladesDesc = professional.accolades;

        String cancellationTitle = getString(R.string.pro_profile_info_cancellation_title).toUpperCase();
        int cancellationLogo = R.drawable.ic_cancellationpolicy;
        String cancellationSubtitle = "";
        String[] policies = getResources().getStringArray(R.array.service_cancellation_policy_array);

        String[] policiesDesc = getResources().getStringArray(R.array.service_cancellation_policy_desc_array);
        // policy indexes both parallel resource arrays, so it must be within their length; the
        // text is the policy name, a colon, then its description.
        String cancellationDesc = policies[professional.policy] + ": " + policiesDesc[professional.policy];

        String serviceTitle = getString(R.string.pro_profile_info_service_title).toUpperCase();
        int serviceLogo = R.drawable.ic_service_rules;
        String serviceSubtitle = "";
        String serviceDesc = professional.serviceRules;

        String faqTitle = getString(R.string.pro_profile_info_faq_title).toUpperCase();
        int faqLogo = R.drawable.ic_faq;
        String faqSubtitle = "";
        String faqDesc = professional.faqs;

        String aboutTitle = getString(R.string.pro_profile_info_about_title).toUpperCase();
        int aboutlogo = R.drawable.ic_aboutme;
        String aboutSubtitle = "";
        String aboutDesc = professional.desc;


        // Cards are added in the order about, location, accolades, cancellation, service rules,
        // FAQ, each only when its text or address is non-empty.
        if (!Utility.isEmpty(aboutDesc)) {
            aboutInfo = new UserInfo(aboutTitle, aboutSubtitle, aboutlogo, aboutDesc);
            userInfoList.add(aboutInfo);
            // With the about card first, a fetched location card has to go after it, at index 1.
            locationInfoIndex = 1;
        }

        // Only the location card built from the display address is added here; the fetched-address
        // card is inserted later by the callback.
        if (!Utility.isEmpty(professional.service_address_display)) {
            userInfoList.add(locationInfo);
        }

        if (!Utility.isEmpty(accoladesDesc)) {
            accoladesInfo = new UserInfo(accoladesTitle, accoladesSubtitle, accoladesLogo, accoladesDesc);
            userInfoList.add(accoladesInfo);
        }

        if (!Utility.isEmpty(cancellationDesc)) {
            cancellationInfo = new UserInfo(cancellationTitle, cancellationSubtitle, cancellationLogo, cancellationDesc);
            userInfoList.add(cancellationInfo);
        }

        if (!Utility.isEmpty(serviceDesc)) {
            serviceInfo = new UserInfo(serviceTitle, serviceSubtitle, serviceLogo, serviceDesc);
            userInfoList.add(serviceInfo);
        }

        if (!Utility.isEmpty(faqDesc)) {
            faqInfo = new UserInfo(faqTitle, faqSubtitle, faqLogo, faqDesc);
            userInfoList.add(faqInfo);
        }


        adapter.notifyDataSetChanged();
    }

    /**
     * Gets an access token, then fetches the professional's public addresses and passes on only
     * the first one: the address formatted as one line, its street line and its coordinates.
     * Nothing is passed on when the list is empty, and HTTP, network and token errors go to
     * Utility.displayErrors.
     */
    private void getProfessionalFirstAddress(final AddressResponseCallback addressResponseCallback) {

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String token) {


                RestClient.get().getProfessionalPublicAddresses(token, FragmentProfessionalProfileInfo.this.professional.id).enqueue(new Callback<ResponseWrapper<List<Address>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Address>>> call, Response<ResponseWrapper<List<Address>>> response) {


                        // Skips all handling once the fragment is detached, since getActivity
                        // would then return null.
                        if (isAdded()) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {


                                    List<Address> data = response.body().getData();

                                    if (!Utility.isEmpty(data)) {

                                        String result;

                                        // Only the first address is used: its street line becomes
                                        // the geo: query and the formatted string becomes the card
                                        // text.
                                        Address firstAddress = data.get(0);
                                        String line1 = firstAddress.address;
                                        String line2 = firstAddress.address2;
                                        String city = firstAddress.city;
                                        String state = firstAddress.state;
                                        String postcode = firstAddress.postal;
                                        String country = firstAddress.country;

                                        result = Utility.formatAddress(line1, line2, city, state, postcode, country, "");


                                        double lat = firstAddress.latitude;
                                        double lng = firstAddress.longitude;

                                        addressResponseCallback.onResponse(result, line1, lat, lng);
                                    }

                                } else
                                    Utility.displayErrors(getActivity(), response, true);
                            } else
                                Utility.displayErrors(getActivity(), null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Address>>> call, Throwable t) {
                        if (isAdded()) {
                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }

                            // Network failures are shown with the last flag false, while HTTP and
                            // token errors pass true.
                            Utility.displayErrors(getActivity(), null, t, false);
                        }
                    }
                });

            }

            @Override
            public void failure(String error) {
                // The token error message is wrapped in a Throwable so it goes through the same
                // error display as network failures.
                Throwable throwable = new Throwable(error);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Carries one address: fullAddress is the formatted text shown on the card, and address is the
     * street line used in the geo: query.
     */
    public interface AddressResponseCallback {
        void onResponse(String fullAddress, String address, double lat, double lng);
    }

    private void setupInfo() {
        // The Glide request manager is bound to this fragment's lifecycle and handed to the
        // adapter for loading images.
        requestManager = Glide.with(this); // init Glide

        setupRecycler(); //init recyclerview
    }

    private void setupRecycler() {
        infoRecyclerView = (RecyclerView) root.findViewById(R.id.rcv_pro_profile_info);
        infoRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        infoRecyclerView.setLayoutManager(mLayoutManager);
        // The list is created only once and then reused, so the adapter and setupUserInfo share
        // one instance.
        if (userInfoList == null) {
            userInfoList = new ArrayList<UserInfo>();
        }

        // Init Adapter
        adapter = new ProfessionalInfoAdapter(getActivity(), userInfoList, requestManager);
        infoRecyclerView.setAdapter(adapter);

        // Setup item click on the recyclerview
        ItemClickSupport.addTo(infoRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            }
        });

    }

    @java.lang.Override
    public void onSensorChanged(SensorEvent event) {

        // Each sensor updates only its own reading; the orientation is recomputed on every event
        // once both readings have arrived.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER )
            mGravity = event.values;

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            mGeomagnetic = event.values;

        if (mGravity != null && mGeomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];

            // When getRotationMatrix reports failure, azimut keeps its previous value.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);

                // Index 0 is the rotation about the vertical axis, in radians from -π to π; adding
                // azimutOffset can take it outside that range, e.g. 3.0 plus an offset of 0.5
                // gives 3.5.
                azimut = orientation[0]; // orientation contains: azimut, pitch and roll

                if (azimutOffset != null)
                {
                    azimut += azimutOffset;
                }

            }
        }
    }

    @java.lang.Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
