/*
 * Shows one service's details, fetched by id, and lets the user book it or open its professional's
 * profile. onCreateView binds the views, gives the layout an empty service and starts the fetch.
 * The fetch obtains an access token, then calls the REST service; on success it stores the result
 * in the service field, loads both images and rebinds the layout. The click handlers read that
 * field and do nothing until it is set. Booking hands its details to the next screen through a
 * sticky event before starting it.
 */
package com.priviro.services.home.customer.search.services.detail;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.databinding.FrameServiceDetailBinding;
import com.priviro.services.event.BookServiceEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.SearchItemServices;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentServiceDetails extends Fragment {

    @BindView(R.id.service_image)
    ImageView serviceImage;

    @BindView(R.id.pro_image)
    ImageView proImage;

    @BindView(R.id.book_now_button)
    Button bookNowButton;

    /**
     * Null until the details request succeeds; both click paths check it before use.
     */
    private SearchItemServices service;

    private FrameServiceDetailBinding binding;
    public FragmentServiceDetails() {
    }

    /**
     * The bundle must carry the service id under "id", which onCreateView reads.
     */
    public static Fragment create(Bundle b) {
        FragmentServiceDetails fragmentServiceDetails = new FragmentServiceDetails();
        fragmentServiceDetails.setArguments(b);
        return fragmentServiceDetails;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.frame_service_detail, container, false);
        View root = binding.getRoot();
        ButterKnife.bind(this, root);

        String id = getArguments().getString("id");
        // An empty service lets the layout bind before the network result arrives; the response
        // callback replaces it.
        binding.setService(new SearchItemServices());
        getServiceDetails(id);

        return root;
    }

    @OnClick(R.id.book_now_button)
    public void onClickBookNow() {
        AppSettings.hasAccess(getActivity(), true, false, new HasAccessCallback() {
            @Override
            public void done(boolean hasAccess) {
                if (hasAccess && service != null) {
                    BookServiceEvent bookServiceEvent = new BookServiceEvent(service.getProfessional(), false);
                    bookServiceEvent.concatenatedServiceNames = service.getTitle();
                    bookServiceEvent.totalServicePrice = service.getPrice();
                    bookServiceEvent.maxBookingLeadTime = service.getLeadTimeBooking();
                    bookServiceEvent.totalServiceDuration = service.getDuration();
                    // Total time includes the buffer after the service: for example, 60 minutes
                    // plus a 15-minute buffer gives 75, while totalServiceDuration stays 60.
                    bookServiceEvent.totalDuration = service.getDuration()+service.getBufferTimePost();
                    bookServiceEvent.isBooking = true;
                    bookServiceEvent.selectedList = new ArrayList<>();
                    bookServiceEvent.selectedList.add(service);
                    bookServiceEvent.fromSearchResult = true;
                    // Posted sticky so the activity started below can still receive it once it
                    // registers, because that activity does not exist yet at this point.
                    EventBus.getDefault().postSticky(bookServiceEvent);
                    Intent intent = new Intent(getContext(), WelcomeActivity.class);
                    intent.putExtra("type", 89);
                    intent.putExtra("title", getString(R.string.book_service));
                    startActivity(intent);
                }
            }
        });
    }

    @OnClick(R.id.pro_image)
    public void onClickProImage() {
        if (service == null) {
            return;
        }
        Intent intent = new Intent(getContext(), WelcomeActivity.class);
        intent.putExtra("type", 57);
        // Reads the id directly, so a loaded service is expected to include its professional.
        intent.putExtra("proId", service.professional.id);
        HashMap<String, String> eventData = new VaniHashMap<>();
        eventData.put("professional_id", service.professional.id);
        eventData.put("view_name", "Service Details");
        // Tracking is sent before the profile screen starts; the view name records where the view
        // came from.
        Utility.sendEventTracking(getActivity(), "Screen - Professional Viewed", eventData);
        startActivity(intent);
    }

    @OnClick(R.id.artist_profile_link)
    public void onClickLink() {
        // The text link behaves like a tap on the professional's image.
        onClickProImage();
    }

    private void getServiceDetails(final String id) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getServiceDetails(id, accessToken).enqueue(new Callback<ResponseWrapper<SearchItemServices>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<SearchItemServices>> call, Response<ResponseWrapper<SearchItemServices>> response) {
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                // The service is stored before the context check, so the click
                                // handlers see it even if the fragment has detached and its views
                                // are not updated.
                                service = response.body().getData();
                                // The response can arrive after the fragment has detached; without
                                // a context, Glide and the views cannot be used, so updating stops
                                // here.
                                if (getContext() == null) {
                                    return;
                                }
                                if(!Utility.isEmpty(service.getImage())) {
                                    Glide.with(getContext())
                                            .load(service.getImage())
                                            .crossFade()
                                            .placeholder(R.drawable.logo_placeholder_card)
                                            .into(serviceImage);
                                } else {
                                    // With no image URL, the banner is hidden rather than showing
                                    // the placeholder.
                                    serviceImage.setVisibility(View.GONE);
                                }
                                Professional professional = service.getProfessional();
                                if(!Utility.isEmpty(getContext())) {
                                    // The professional's picture is cropped to a circle; with no
                                    // URL, the anonymous circle drawable is shown.
                                    if(!Utility.isEmpty(professional.getImageUrl(professional))) {
                                        Glide.with(getContext())
                                                .load(professional.getImageUrl(professional))
                                                .placeholder(R.drawable.anonymous_artist_circle)
                                                .crossFade()
                                                .transform(new BitmapTransformation[]{new CircleTransform(getContext())})
                                                .into(proImage)
                                                .getRequest();
                                    } else {
                                        proImage.setImageResource(R.drawable.anonymous_artist_circle);
                                    }
                                    // Replaces the empty service bound in onCreateView, so the
                                    // text fields fill only at this point.
                                    binding.setService(service);
                                }
                            } else {
                                // A response that is not successful or has no body is shown to the
                                // user as an error; a null response shows nothing.
                                Utility.displayErrors(getContext(), response, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<SearchItemServices>> call, Throwable t) {
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // The token failure message is wrapped in a Throwable so it uses the same error
                // display, and no details request is made.
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getContext(), null, throwable, true);
            }
        });
    }
}
