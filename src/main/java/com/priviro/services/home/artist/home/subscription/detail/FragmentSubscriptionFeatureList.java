/*
 * Shows the professional's purchasable add-ons as an expandable list and starts the add-on
 * purchase flow. When the view is created, the fragment fetches the user's credits first and then
 * the add-on groups. It builds a row list: an optional upgrade row, a credits row, one row per
 * add-on group and a closing pricing row, and hands that list to SubscriptionFeatureListAdapter.
 * Checkbox changes arrive as CheckBoxCheckEvent and update the purchase button. A click on that
 * button joins the checked slugs, asks the server for a price estimate and opens the payment
 * details screen with the estimate rows. A FinishAddOnsPayEvent sends the user back to
 * MainActivity.
 */
package com.priviro.services.home.artist.home.subscription.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.CheckBoxCheckEvent;
import com.priviro.services.event.FinishAddOnsPayEvent;
import com.priviro.services.event.SwitchToBusinessTabEvent;
import com.priviro.services.home.artist.MainActivity;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.AddOns;
import com.priviro.services.model.AddOnsEstimate;
import com.priviro.services.model.PlanAddOns;
import com.priviro.services.model.ProfessionalCredits;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.PriviroDialog;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSubscriptionFeatureList extends Fragment {
    @BindView(R.id.list_view)
    ExpandableListView listView;
    @BindView(R.id.purchase_button)
    Button purchaseButton;

    /**
     * Rows shown by the list, in display order, and null until getPlanDetails succeeds. When the
     * upgrade row exists, indexes 0 and 1 hold the upgrade and credits rows, and the last row is
     * the pricing row.
     */
    private List<PlanAddOns> expandableListTitle;
    /**
     * Children of each add-on group, keyed by the group's addOnTitle. Two groups with the same
     * title share one entry, and the later group wins.
     */
    private HashMap<String, List<AddOns>> expandableListDetail;
    private SubscriptionFeatureListAdapter expandableListAdapter;
    /**
     * Group and child index, within the server's list, of the add-on whose slug equals feature. -1
     * means no match. Header rows are inserted before the groups afterwards, so the list view is
     * given expandedGroupPosition + 2.
     */
    private int expandedGroupPosition = -1;
    private int checkedChildPosition = -1;

    private String planId;
    /**
     * Slug of the add-on to preselect, taken from the arguments. It is set to an empty string when
     * the arguments carry none, so it is never null.
     */
    private String feature;
    /**
     * Comma-separated slugs of the checked add-ons. It is rebuilt on each purchase click and read
     * later by the async estimate request and the payment intent.
     */
    private String slugs;
    /**
     * Filled by the first request. getPlanDetails reads it to fill the credits row, so it must be
     * loaded before the plan list is built.
     */
    private ProfessionalCredits proCredits;

    @Subscribe
    public void checkBoxCheckEvent(CheckBoxCheckEvent event) {
        if (!Utility.isEmpty(event)) {
            toggleButtonTitle();
        }
    }

    @Subscribe
    public void onFinishAddOnsPayment(FinishAddOnsPayEvent event) {
        if (!Utility.isEmpty(event)) {
            // Posted sticky, so the bus keeps the event and delivers it to subscribers that
            // register after this post, once MainActivity has started.
            EventBus.getDefault().postSticky(new SwitchToBusinessTabEvent());
            //Go back to Parent Home Activity
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            // Finishing the host activity removes this screen from the back stack after
            // MainActivity opens.
            getActivity().finish();
        }
    }

    /**
     * The bundle must be non-null, because onViewCreated reads it without a check. The "feature"
     * key is optional.
     */
    public static Fragment create(Bundle bundle) {
        Fragment f = new FragmentSubscriptionFeatureList();
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frame_subscription_feature_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to happen before any use of listView or purchaseButton.
        ButterKnife.bind(this, view);

        // Required for onCreateOptionsMenu to be called and add the question item.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        // Registered here and unregistered in onDestroyView, so bus events are handled only while
        // the view exists.
        EventBus.getDefault().register(this);

        getActivity().setTitle(getString(R.string.frame_title_add_feature));

        planId = bundle.getString("plan_id");
        if (bundle.containsKey("feature")) {
            feature = bundle.getString("feature");
        } else {
            feature = "";
        }

        // The plan request starts only after the credits call succeeds, because getPlanDetails
        // reads proCredits when it builds the credits row. If the credits call fails, the list is
        // never loaded.
        getProfessionalCredits(new GetProfessionalCreditsCallback() {
            @Override
            public void success() {
                getPlanDetails();
            }
        });
    }

    private void setupExpandableListView() {
        // Hides the default expand arrows and dividers, so the adapter's row layouts draw the
        // whole appearance.
        listView.setGroupIndicator(null);
        listView.setChildIndicator(null);
        listView.setChildDivider(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        listView.setDivider(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        listView.setDividerHeight(0);

        // The adapter gets the matched group shifted by two, past the upgrade and credits rows
        // placed before the add-on groups, together with the matched child index.
        expandableListAdapter = new SubscriptionFeatureListAdapter(expandableListTitle, expandableListDetail, getContext(), this.expandedGroupPosition + 2, this.checkedChildPosition);
        listView.setAdapter(expandableListAdapter);

        //Expand the group of the feature passed in the arguments.
        if (expandedGroupPosition != -1 && this.checkedChildPosition != -1) {
            // Example: with server groups g0 and g1, an upgrade row, and a feature matching g1's
            // child 0, expandedGroupPosition is 1 and group 3 (g1) is expanded. The button is then
            // shown with the single-item label for that one match.
            listView.expandGroup(expandedGroupPosition + 2);
            purchaseButton.setText(getString(R.string.purchase_button_string_single));
            purchaseButton.setVisibility(View.VISIBLE);
        }

        // Returning true consumes the click, so the upgrade (type 3), credits (type 0) and pricing
        // (type 2) rows never expand. Returning false lets add-on group rows (type 1) expand and
        // collapse normally.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                if (expandableListTitle.get(groupPosition).type == 3) {
                    // Open the plans screen
                    Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                    intent.putExtra("title", getString(R.string.frame_title_plans));
                    intent.putExtra("type", 110);
                    startActivity(intent);
                    return true;
                } else if (expandableListTitle.get(groupPosition).type == 0) {
                    return true;
                } else if (expandableListTitle.get(groupPosition).type == 2) {
                    Intent intent = new Intent(getContext(), WelcomeActivity.class);
                    intent.putExtra("type", 22);
                    intent.putExtra("url", "https://www.beauty-app.example/pricing");
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        // Child clicks fall through to default handling; the purchase button is updated from
        // checkBoxCheckEvent instead.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                return false;
            }
        });
    }

    /**
     * Counts the add-ons marked 1 in the adapter's checkStates, from row index 2 up to but not
     * including the final pricing row. Counting stops at two because only one versus several
     * matters: zero hides the button, one shows the single label, and two or more show the plural
     * label.
     */
    private void toggleButtonTitle() {
        boolean showButton = false;
        int totalSelected = 0;
        outer:
        for (int i = 2; i < expandableListTitle.size() - 1; i++) {
            for (int j = 0; j < expandableListTitle.get(i).addOnsList.size(); j++) {
                if (expandableListAdapter.checkStates.get(i).get(j) == 1) {
                    showButton = true;
                    totalSelected++;
                    if (totalSelected > 1) {
                        break outer;
                    }
                }
            }
        }
        if (totalSelected > 1) {
            purchaseButton.setText(getString(R.string.purchase_button_string_multiple));
        } else {
            purchaseButton.setText(getString(R.string.purchase_button_string_single));
        }

        purchaseButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.purchase_button)
    public void onClickPurchaseButton() {
        // Reset first, so each click builds the list anew instead of appending to the previous
        // click's slugs.
        slugs = "";
        // Walks the rows in display order, so slugs follow group order and then child order. For
        // example, checking a and then b yields "a,b".
        for (int i = 2; i < expandableListTitle.size() - 1; i++) {
            for (int j = 0; j < expandableListTitle.get(i).addOnsList.size(); j++) {
                if (expandableListAdapter.checkStates.get(i).get(j) == 1) {
                    concatenateSlugs(expandableListTitle.get(i).addOnsList.get(j));
                }
            }
        }

        getPriceEstimate();
    }

    /**
     * Adds a comma only once a slug is already present, so the result has no leading or trailing
     * comma.
     */
    private void concatenateSlugs(AddOns addOns) {
        if (slugs.length() > 0) {
            slugs += ",";
        }
        slugs += addOns.slug;
    }

    /**
     * Depends on slugs having been filled by onClickPurchaseButton. It requests an estimate for
     * those slugs and turns the reply into the row list for the payment screen, which ends with an
     * optional subtotal row and a total row.
     */
    private void getPriceEstimate() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(final String token) {
                Call<ResponseWrapper<AddOnsEstimate>> call = RestClient.get().getAddOnsPriceEstimate(token, AppSettings.getCurrentProUserId(), slugs);
                call.enqueue(new Callback<ResponseWrapper<AddOnsEstimate>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<AddOnsEstimate>> call, Response<ResponseWrapper<AddOnsEstimate>> response) {
                        // isAdded guards the later getString and getContext calls, which cannot be
                        // used once the fragment is detached while the request is still pending.
                        if (!isAdded() || Utility.isEmpty(response)) {
                            return;
                        }
                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                            AddOnsEstimate addOnsEstimate = response.body().getData();

                            // This local list shadows the slugs field, which is why the intent
                            // below names the field through FragmentSubscriptionFeatureList.this.
                            List<AddOnsEstimate.AddOnsSlugs> slugs = prepareList(addOnsEstimate);
                            // prepareList puts a divider after every item. Dropping the last one
                            // leaves dividers only between items, so items A and B become A,
                            // divider, B.
                            slugs.remove(slugs.size() - 1); //Remove the divider


                            // A subtotal row (type 4), carrying the credits used and the full
                            // price, is added only when some credits offset the price.
                            if (addOnsEstimate.creditsToUse > 0) {
                                AddOnsEstimate.AddOnsSlugs subtotal = new AddOnsEstimate.AddOnsSlugs();
                                subtotal.type = 4;
                                subtotal.creditsToUseDisplay = addOnsEstimate.creditsToUseDisplay;
                                subtotal.subtotal = addOnsEstimate.totalPriceDisplay;
                                slugs.add(subtotal);
                            }

                            // The total row (type 1) closes the list and carries the amount
                            // actually charged.
                            AddOnsEstimate.AddOnsSlugs total = new AddOnsEstimate.AddOnsSlugs();
                            total.title = getString(R.string.add_on_total_payment);
                            total.priceCharge = addOnsEstimate.priceCharge;
                            total.priceChargeDisplay = addOnsEstimate.priceChargeDisplay;
                            total.type = 1;
                            slugs.add(total);

                            Intent intent = new Intent(getContext(), WelcomeActivity.class);
                            intent.putExtra("type", 112);
                            // The payment screen receives both the raw comma-separated slugs and
                            // the display rows.
                            intent.putExtra("slugs_to_buy", FragmentSubscriptionFeatureList.this.slugs);
                            // The cast holds because prepareList builds an ArrayList.
                            intent.putParcelableArrayListExtra("slugs", (ArrayList<? extends Parcelable>) slugs);
                            intent.putExtra("title", getString(R.string.frame_title_add_ons_payment_details));
                            startActivity(intent);

                        } else {
                            Utility.displayErrors(getContext(), response, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<AddOnsEstimate>> call, Throwable t) {
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String error) {
                Utility.displayErrors(getContext(), null, new Throwable(error), true);
            }
        });
    }

    /**
     * Copies the estimate items and adds a type 2 divider after each one, so n items give 2n rows.
     */
    private List<AddOnsEstimate.AddOnsSlugs> prepareList(AddOnsEstimate addOnsEstimate) {
        List<AddOnsEstimate.AddOnsSlugs> addOnsSlugsList = new ArrayList<>();

        for (int i = 0; i < addOnsEstimate.addOnsSlugsList.size(); i++) {
            addOnsSlugsList.add(addOnsEstimate.addOnsSlugsList.get(i));
            AddOnsEstimate.AddOnsSlugs divider = new AddOnsEstimate.AddOnsSlugs();
            divider.type = 2;
            addOnsSlugsList.add(divider);

        }

        return addOnsSlugsList;
    }

    /**
     * Loads the user's credits into proCredits and then calls back. On any error it shows the
     * error and never calls the callback, so nothing chained after it runs.
     */
    private void getProfessionalCredits(final GetProfessionalCreditsCallback callback) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(final String token) {
                Call<ResponseWrapper<ProfessionalCredits>> call = RestClient.get().getProfessionalCredits(token, AppSettings.getCurrentProUserId());
                call.enqueue(new Callback<ResponseWrapper<ProfessionalCredits>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<ProfessionalCredits>> call, Response<ResponseWrapper<ProfessionalCredits>> response) {
                        if (Utility.isEmpty(response)) {
                            return;
                        }
                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                            FragmentSubscriptionFeatureList.this.proCredits = response.body().getData();
                            callback.success();

                        } else {
                            Utility.displayErrors(getContext(), response, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<ProfessionalCredits>> call, Throwable t) {
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String error) {
                Utility.displayErrors(getContext(), null, new Throwable(error), true);
            }
        });
    }

    private void getPlanDetails() {
        // Fresh collections are created on each call, so a reload does not duplicate rows.
        expandableListTitle = new ArrayList<>();
        expandableListDetail = new HashMap<>();

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(final String token) {
                Call<ResponseWrapper<List<PlanAddOns>>> call = RestClient.get().getAddOns(AppSettings.getCurrentProUserId(), token);
                call.enqueue(new Callback<ResponseWrapper<List<PlanAddOns>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<PlanAddOns>>> call, Response<ResponseWrapper<List<PlanAddOns>>> response) {
                        if (!isAdded() || Utility.isEmpty(response)) {
                            return;
                        }
                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                            List<PlanAddOns> list = response.body().getData();
                            // Each server group becomes a parent row (type 1). Its children are
                            // copied into expandableListDetail while the loop looks for the
                            // feature slug, and a later match overrides an earlier one.
                            for (int i = 0; i < list.size(); i++) {
                                PlanAddOns planAddOns = list.get(i);
                                List<AddOns> addOnsList = new ArrayList<>();


                                for (int j = 0; j < planAddOns.addOnsList.size(); j++) {
                                    if (!Utility.isEmpty(feature) && feature.equals(planAddOns.addOnsList.get(j).slug)) {
                                        expandedGroupPosition = i;
                                        checkedChildPosition = j;
                                    }
                                    addOnsList.add(j, planAddOns.addOnsList.get(j));
                                }

                                expandableListDetail.put(planAddOns.addOnTitle, addOnsList);
                                planAddOns.type = 1; //Layout: Parent
                                expandableListTitle.add(planAddOns);
                            }

                            //Upgrade Business
                            String upgradeId = AppSettings.SPFUser.getValue("upgradable_to", "");
                            // The upgrade row is placed first, and only when the stored
                            // "upgradable_to" value is set.
                            if (!Utility.isEmpty(upgradeId)) {
                                PlanAddOns planAddOns = new PlanAddOns();
                                planAddOns.type = 3; // Layout: Up grade my plan
                                planAddOns.upgradeTo = upgradeId;
                                expandableListTitle.add(0, planAddOns);
                            }

                            //Credits
                            PlanAddOns planAddOns = new PlanAddOns();
                            planAddOns.type = 0; // Layout: Credits Remaining
                            planAddOns.usableCreditsDisplay = proCredits.usableCreditsDisplay;
                            planAddOns.usableCredits = proCredits.usableCredits;
                            // The credits row goes right after the upgrade row, or first when
                            // there is no upgrade row. For example, two server groups plus an
                            // upgrade give: upgrade, credits, g0, g1, pricing.
                            if (!Utility.isEmpty(upgradeId)) {
                                expandableListTitle.add(1, planAddOns);
                            } else {
                                expandableListTitle.add(0, planAddOns);
                            }

                            //Faq / Pricing
                            planAddOns = new PlanAddOns();
                            // Appended last so the pricing row ends the list; the purchase loops
                            // rely on this by stopping before size - 1.
                            planAddOns.type = 2; //Layout: Faq/Pricing
                            expandableListTitle.add(planAddOns);

                            // The adapter is built only once the full row list exists.
                            setupExpandableListView();

                        } else {
                            Utility.displayErrors(getContext(), response, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<PlanAddOns>>> call, Throwable t) {
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String error) {
                Utility.displayErrors(getContext(), null, new Throwable(error), true);
            }
        });
    }

    /**
     * Requests a business upgrade by sending a feedback message, but only when no request is on
     * record or the last one failed; otherwise it just shows the processing dialog. The stored
     * "upgrade_to_business" value becomes "processing" on success and "failed" on any error, which
     * allows another attempt.
     */
    private void sendDataToServer() {
        if (Utility.isEmpty(AppSettings.SPFUser.getValue("upgrade_to_business", "")) || "failed".equals(AppSettings.SPFUser.getValue("upgrade_to_business", ""))) {
            final String formattedMessage = Utility.getHtmlFormatForSubscription(false, true, getString(R.string.upgrade_to_business_from_feature_list));
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(final String token) {
                    Map<String, String> parameters = new VaniHashMap<>();
                    parameters.put("access_token", token);
                    parameters.put("type", "3");
                    parameters.put("user_id", AppSettings.getCurrentUserId());
                    parameters.put("message", formattedMessage);
                    parameters.put("app_version", "" + AppSettings.getAppVersion(getActivity()));
                    parameters.put("device_type", "" + 1);
                    parameters.put("send_to_email", "4");

                    Call<ResponseWrapper> call = RestClient.get().sendFeedback2(parameters);
                    call.enqueue(new Callback<ResponseWrapper>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper> call, Response<ResponseWrapper> response) {
                            if (!isAdded() || Utility.isEmpty(response)) {
                                return;
                            }
                            if (response.isSuccessful()) {
                                AppSettings.SPFUser.putValue("upgrade_to_business", "processing");
                                AppSettings.SPFUser.apply();

                                showSuccessDialog();
                            } else {
                                Utility.displayErrors(getContext(), response, true);
                                AppSettings.SPFUser.putValue("upgrade_to_business", "failed");
                                AppSettings.SPFUser.apply();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper> call, Throwable t) {
                            Toast.makeText(getContext(), "Error, Please try again later", Toast.LENGTH_SHORT).show();
                            AppSettings.SPFUser.putValue("upgrade_to_business", "failed");
                            AppSettings.SPFUser.apply();
                        }
                    });
                }

                @Override
                public void failure(String s) {
                    Toast.makeText(getContext(), "Error, Please try again later", Toast.LENGTH_SHORT).show();
                    AppSettings.SPFUser.putValue("upgrade_to_business", "failed");
                    AppSettings.SPFUser.apply();
                }
            });
        } else {
            showProcessingDialog();
        }
    }

    /**
     * Confirms that the upgrade request was sent.
     */
    private void showSuccessDialog() {
        PriviroDialog.create(getContext())
                .singleButtonDialog()
                .setTitle(getString(R.string.unlock_feature_confirmation_modal_title))
                .setMessage(getString(R.string.unlock_feature_confirmation_modal_description))
                .setOkButton(getString(R.string.okay_btn), new PriviroDialog.OnClick() {
                    @Override
                    public void onClick(PriviroDialog dialog, View v) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shown instead of sending when an upgrade request is already processing.
     */
    private void showProcessingDialog() {
        PriviroDialog.create(getContext())
                .singleButtonDialog()
                .setTitle(getString(R.string.unlock_feature_processing_request_title))
                .setMessage(getString(R.string.unlock_feature_processing_request_description))
                .setOkButton(getString(R.string.okay_btn), new PriviroDialog.OnClick() {
                    @Override
                    public void onClick(PriviroDialog dialog, View v) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the question item; selecting it opens the support chat screen.
        inflater.inflate(R.menu.menu_question, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_question) {
            startActivity(new Intent(getContext(), ZopimChatActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated, so the bus stops delivering events to
        // this fragment once its view is gone.
        EventBus.getDefault().unregister(this);
    }
}
