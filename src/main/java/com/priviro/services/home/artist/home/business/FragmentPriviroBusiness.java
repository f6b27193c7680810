/*
 * Drives the business home screen for a professional account. It shows a banner when the stored
 * published flag is false, and a plan line that either names the current plan or invites a
 * subscription. Two link rows are made visible only once the server returns their links. Plan and
 * publish state are read from AppSettings.SPFUser preferences rather than passed in, so the screen
 * refreshes by re-reading them when bus events arrive. Every action launches WelcomeActivity with
 * a numeric "type" extra plus an optional title, plan id or url. The fragment listens on the
 * default EventBus only between onStart and onStop, and its view fields are usable only after
 * onViewCreated binds them.
 */
package com.priviro.services.home.artist.home.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.AccountSwitchedEvent;
import com.priviro.services.event.DisplayProfessionalChecklistEvent;
import com.priviro.services.event.ProfessionalPlanLoadedEvent;
import com.priviro.services.event.UpdatePlanEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.FormUrl;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentPriviroBusiness extends Fragment {

    /**
     * Plan id last read from preferences. onClickViewPlan branches on this copy, so it reflects a
     * plan change only after setPlanText or updatePlanEvent has refreshed it.
     */
    private String planId;
    /**
     * Links returned by the server. Assigned only in fetchUrlFromServer's success path, which is
     * also the only place the two link rows are made visible.
     */
    private FormUrl url;

    /**
     * These view fields are filled by ButterKnife in onViewCreated and are null before then.
     */
    @BindView(R.id.manage_plan_text)TextView planText;
    @BindView(R.id.view_plan)View viewPlan;
    @BindView(R.id.trends_progress_bar)ProgressBar trendsProgressBar;
    @BindView(R.id.beauty_trends)View beautyTrends;
    @BindView(R.id.events_progress_bar)ProgressBar eventsProgressBar;
    @BindView(R.id.priviro_events)View priviroEvents;
    @BindView(R.id.booking_error_display)View bookingErrorDisplay;
    @BindView(R.id.booking_error_display_title)TextView bookingErrorDisplayTitle;
    @BindView(R.id.booking_error_display_description)TextView bookingErrorDisplayDescription;

    /**
     * Sticky, so an UpdatePlanEvent posted while this fragment was stopped is still delivered when
     * onStart registers it. Removing it afterwards stops the same event from firing again on the
     * next registration.
     */
    @Subscribe(sticky = true)
    public void updatePlanEvent(UpdatePlanEvent event) {
        if(!Utility.isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(event);
            planId = AppSettings.SPFUser.getValue("plan_id", "");
            // The plan title is formatted into an HTML string resource, so markup in the resource
            // is rendered rather than shown literally.
            planText.setText(Html.fromHtml(String.format(getString(R.string.view_and_manage_plan), AppSettings.SPFUser.getValue("plan_title", ""))));
            // After refreshing planId, this opens the feature list for that plan directly, or the
            // plans list if the stored id is empty.
            onClickViewPlan();
        }
    }

    /**
     * Sticky like updatePlanEvent and removed first so it runs once. It opens the same screen,
     * with the same extras, as the checklist menu item.
     */
    @Subscribe(sticky = true)
    public void goToProfessionalChecklistEvent(DisplayProfessionalChecklistEvent event) {
        if(! Utility.isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(event);
            Intent intent = new Intent(getActivity(), WelcomeActivity.class);
            intent.putExtra("type", 117);
            intent.putExtra("title", getString(R.string.frame_title_professional_checklist));
            startActivity(intent);
        }
    }

    /**
     * Non-sticky, so only events posted while registered (between onStart and onStop) arrive here.
     * It re-reads the stored plan rather than reading anything from the event.
     */
    @Subscribe
    public void onProPlanLoaded(ProfessionalPlanLoadedEvent event) {
        setPlanText();
    }

    /**
     * Switching account may change the stored published_at flag, so the banner is recomputed.
     */
    @Subscribe
    public void onAccountSwitched(AccountSwitchedEvent event) {
        checkIfPublished();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frame_priviro_business, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before any use of the view fields below, including checkIfPublished
        // and setPlanText.
        ButterKnife.bind(this, view);
        // Without this, onCreateOptionsMenu is not called and the checklist item never appears.
        setHasOptionsMenu(true);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.frame_title_business);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        checkIfPublished();
        // Each row is shown only if its link is non-empty. For example, a response with an empty
        // urlEvents and a filled urlBeautyTrends reveals only the trends row.
        fetchUrlFromServer(new FormUrlCallback() {
            @Override
            public void success(FormUrl url) {
                if (!Utility.isEmpty(url.urlBeautyTrends)) {
                    beautyTrends.setVisibility(View.VISIBLE);
                }
                if (!Utility.isEmpty(url.urlEvents)) {
                    priviroEvents.setVisibility(View.VISIBLE);
                }
            }
        });
        setPlanText();
    }

    /**
     * When published_at is false, the banner shows the unpublished message and hides its
     * description line. When it is true, the whole banner is hidden.
     */
    private void checkIfPublished() {
        boolean publishedAt = isProPublished();
        if(! publishedAt) {
            bookingErrorDisplay.setVisibility(View.VISIBLE);
            bookingErrorDisplayTitle.setText(getString(R.string.priviro_business_pro_unpublished_error));
            bookingErrorDisplayDescription.setVisibility(View.GONE);
        }
        else {
            bookingErrorDisplay.setVisibility(View.GONE);
        }
    }

    /**
     * An empty or missing plan_id gives the subscribe prompt. Any other id shows the formatted
     * view-and-manage text built from plan_title.
     */
    private void setPlanText() {
        planId = AppSettings.SPFUser.getValue("plan_id", "");
        if (!Utility.isEmpty(planId)) {
            planText.setText(Html.fromHtml(String.format(getString(R.string.view_and_manage_plan), AppSettings.SPFUser.getValue("plan_title", ""))));
        } else {
            planText.setText(getString(R.string.subscribe_to_priviro_plan));
        }
    }

    /**
     * Defaults to false when the preference has never been written, so an account with no stored
     * flag counts as unpublished.
     */
    private boolean isProPublished() {
        return AppSettings.SPFUser.getValue("published_at", false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because registration happens here, sticky events are replayed each time the fragment is
        // started again.
        EventBus.getDefault().register(this);
    }

    @OnClick(R.id.list_services)
    public void onClickListServices() {
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 26);
        startActivity(i);
    }

    @OnClick(R.id.list_offers)
    public void onClickListOffers() {
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 109);
        i.putExtra("title", getString(R.string.frame_offer_listing_pro));
        startActivity(i);
    }

    @OnClick(R.id.beauty_trends)
    public void onClickBeautyTrends() {
        // Reads the url field, which only fetchUrlFromServer's success path fills; the row is made
        // visible in that same path.
        launchWebView(url.urlBeautyTrends);
    }

    @OnClick(R.id.priviro_events)
    public void onClickPriviroEvents() {
        launchWebView(url.urlEvents);
    }

    /**
     * The parameter shadows the url field. The link travels to WelcomeActivity under the "url"
     * extra.
     */
    private void launchWebView(String url) {
        Intent intent = new Intent(getContext(), WelcomeActivity.class);
        intent.putExtra("type", 22);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @OnClick(R.id.view_plan)
    public void onClickViewPlan() {
        // Tests the cached planId field, but re-reads plan_id from preferences for the extra it
        // passes on.
        if (! Utility.isEmpty(planId)) {
            Intent intent = new Intent(getContext(), WelcomeActivity.class);
            intent.putExtra("plan_id", AppSettings.SPFUser.getValue("plan_id", ""));
            intent.putExtra("type", 107);
            intent.putExtra("title", getString(R.string.frame_feature_list));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), WelcomeActivity.class);
            intent.putExtra("title", getString(R.string.frame_title_plans));
            intent.putExtra("type", 110);
            startActivity(intent);
        }
    }

    /**
     * Runs in two asynchronous steps: it obtains an access token from AppSettings, then enqueues
     * the Retrofit call with it. formUrlCallback is invoked only when both steps succeed and the
     * body is non-null.
     */
    private void fetchUrlFromServer(final FormUrlCallback formUrlCallback) {

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                Call<ResponseWrapper<FormUrl>> getUrl = RestClient.get().getGoogleFormUrl(accessToken);
                // enqueue runs the request off the main thread. On Android, Retrofit delivers
                // onResponse and onFailure on the main thread, so the callback may touch views.
                getUrl.enqueue(new Callback<ResponseWrapper<FormUrl>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<FormUrl>> call, Response<ResponseWrapper<FormUrl>> response) {
                        // A null response is ignored without any message. A non-2xx status or a
                        // null body goes to the error display instead of the callback.
                        if (!Utility.isEmpty(response)) {
                            if(response.isSuccessful() && ! Utility.isEmpty(response.body())) {
                                url = response.body().getData();
                                formUrlCallback.success(url);
                            }
                            else {
                                Utility.displayErrors(getContext(), response, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<FormUrl>> call, Throwable t) {
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // The token error message is wrapped in a Throwable so it goes through the same
                // error display as a network failure.
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getContext(), null, t, true);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.business_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the checklist item is consumed here. Any other id, including the toolbar's home
        // item, falls through to the default handling.
        boolean retVal;

        switch (item.getItemId()){
            case R.id.checklist:
                Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                intent.putExtra("type", 117);
                intent.putExtra("title", getString(R.string.frame_title_professional_checklist));
                startActivity(intent);
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the register in onStart, so no events are delivered while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this);
    }


}
