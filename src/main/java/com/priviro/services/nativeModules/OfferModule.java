/*
 * Bridges taps on a React Native offer screen to native Android navigation. The methods that act
 * all move onto the UI thread, fetch the current activity, and drop the request when no activity
 * is attached. Several of them start WelcomeActivity with an integer type extra plus IDs, some
 * first logging a tracking event or handing objects over through sticky EventBus posts.
 * navigateToMaps and shareOffer open outside apps instead. Where a sticky event goes with a
 * launch, it is posted before startActivity, so it is already stored when a later subscriber
 * registers.
 */
package com.priviro.services.nativeModules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TreeTraversingParser;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.BookServiceThroughDealCouponEvent;
import com.priviro.services.event.BuyDealEvent;
import com.priviro.services.event.PassProfessionalEvent;
import com.priviro.services.event.RefreshCreditsEvent;
import com.priviro.services.event.RefreshDealsEvent;
import com.priviro.services.event.ShowToastEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Professional;
import com.priviro.services.nativeModules.Helper.ConvertJsonFormat;
import com.priviro.services.nativeModules.Helper.ConvertMapToJson;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferModule extends ReactContextBaseJavaModule {
    public OfferModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this exact string, so changing it breaks every JS
        // caller.
        return "OfferModule";
    }

    @ReactMethod
    public void navigateToProfessionalProfile(ReadableMap deal, final String professionalId, int rootTag) {
        // React methods are invoked off the main thread, so the activity lookup and any launch are
        // posted to the UI thread.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                // The activity may already be gone by the time the runnable runs; in that case the
                // tap is silently dropped with no tracking and no navigation.
                if (activity != null) {
                    // The tracking payload holds the professional id and a fixed view name, and it
                    // is sent before the profile screen starts.
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("professional_id", professionalId);
                    params.put("view_name", "Offer Details");
                    Utility.sendEventTracking(getReactApplicationContext(), "Screen - Professional Viewed", params);

                    // The profile opens as WelcomeActivity with type 57, and the id travels under
                    // the key proId.
                    Intent i = new Intent(getReactApplicationContext(), WelcomeActivity.class);
                    i.putExtra("type", 57);
                    i.putExtra("proId", professionalId);
                    getCurrentActivity().startActivity(i);
                }
            }
        });
    }

    @ReactMethod
    public void navigateToMaps(ReadableMap deal, final ReadableMap address, int rootTag) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    Intent intent;
                    // Builds a geo URI from the address map, e.g. latitude 12.5, longitude 77.25
                    // and address1 "1 Main St" give "geo:12.5,77.25?q=1%20Main%20St"; Uri.encode
                    // escapes the free-text query.
                    String googleMapsUrl = "geo:" + address.getDouble("latitude") + "," + address.getDouble("longitude") + "?q=" + Uri.encode(address.getString("address1"));
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleMapsUrl));
                    intent.setPackage("com.google.android.apps.maps");
                    // The launch below uses the application context rather than an activity, and
                    // Android only allows that with FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Because setPackage limits the target to Google Maps, resolveActivity returns
                    // null when that app is not installed, and the launch is skipped instead of
                    // throwing ActivityNotFoundException.
                    if (intent.resolveActivity(getReactApplicationContext().getPackageManager()) != null) {
                        getReactApplicationContext().startActivity(intent);
                    }
                }
            }
        });
    }

    @ReactMethod
    public void navigateToBuyOffer(Integer rootTag, ReadableMap deal, final String offerId) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getCurrentActivity();
                if (activity != null) {
                    // Navigation happens only inside this callback and only when it reports
                    // hasAccess true; on false nothing is tracked, posted or launched.
                    AppSettings.hasAccess(activity, true, true, new HasAccessCallback() {
                        @Override
                        public void done(boolean hasAccess) {
                            if (hasAccess) {
                                HashMap<String, String> params = new VaniHashMap<>();
                                params.put("deal_id", offerId);
                                Utility.sendEventTracking(activity, "Offers - Buy Button Clicked", params);
                                // The sticky BuyDealEvent carries only the offer id, while type
                                // 111 and the buy_deal title ride on the intent.
                                EventBus.getDefault().postSticky(new BuyDealEvent(offerId));
                                Intent intent = new Intent(getReactApplicationContext(), WelcomeActivity.class);
                                intent.putExtra("type", 111);
                                intent.putExtra("title", activity.getString(R.string.buy_deal));
                                activity.startActivity(intent);
                            }
                        }
                    });
                }
            }
        });
    }

    @ReactMethod
    public void navigateToBookOffer(int rootTag, ReadableMap deal, final String offerId, final String couponId, final String dealStartAt, final String dealEndAt, final ReadableMap professional) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("deal_id", offerId);
                    params.put("campaign_id", couponId);
                    Utility.sendEventTracking(activity, "Offers - Book Button Clicked", params);

                    // The professional map is turned into org.json, then a Jackson tree, then a
                    // Professional. If the first step throws, jsonObject stays null and is still
                    // passed on.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = ConvertMapToJson.convertMapToJson(professional);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsonNode jsonNode = ConvertJsonFormat.convertJsonFormat(jsonObject);
                    ObjectMapper mapper = new ObjectMapper();
                    // Keys sent from JS that Professional does not declare are ignored instead of
                    // making readValue throw.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Professional pro = null;
                    try {
                        // TreeTraversingParser lets Jackson bind straight from the JsonNode tree
                        // without writing it back out as text.
                        pro = mapper.readValue(new TreeTraversingParser(jsonNode), Professional.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // If binding threw, pro is still null here and the event is posted carrying
                    // that null.
                    EventBus.getDefault().postSticky(new BookServiceThroughDealCouponEvent(offerId, couponId, dealStartAt, dealEndAt, pro));
                    Intent intent = new Intent(getReactApplicationContext(), WelcomeActivity.class);
                    intent.putExtra("type", 89);
                    intent.putExtra("title", activity.getString(R.string.book_service));
                    activity.startActivity(intent);
                    // Unlike the other launches, this one also closes the current activity, so it
                    // is no longer on the back stack behind the booking screen.
                    activity.finish();
                }
            }
        });
    }

    @ReactMethod
    public void learnMore(int rootTag) {

    }

    @ReactMethod
    public void onPressPhoto(final String professionalId, final ReadableMap professional, final ReadableArray photos, int rootTag) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    // Same map-to-Professional conversion as in navigateToBookOffer, with the same
                    // outcome on failure: pro stays null.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = ConvertMapToJson.convertMapToJson(professional);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsonNode jsonNode = ConvertJsonFormat.convertJsonFormat(jsonObject);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Professional pro = null;
                    try {
                        pro = mapper.readValue(new TreeTraversingParser(jsonNode), Professional.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Intent i = new Intent(getReactApplicationContext(), WelcomeActivity.class);
                    i.putExtra("type", 31);
                    // This launch uses the key proID, while the profile launch uses proId, so
                    // whatever reads each intent has to match that exact spelling.
                    i.putExtra("proID", professionalId);
                    i.putExtra("photoType", "2");
                    i.putExtra("title", activity.getString(R.string.location_photos));
                    // The professional goes over by sticky event rather than as an extra, and it
                    // is posted just before the activity starts.
                    EventBus.getDefault().postSticky(new PassProfessionalEvent(pro));
                    activity.startActivity(i);
                }
            }
        });
    }

    @ReactMethod
    public void refreshDealEvent(int rootTag) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    // Three sticky events are posted and then this activity finishes; being
                    // sticky, they still reach subscribers that register after it has closed.
                    EventBus.getDefault().postSticky(new RefreshDealsEvent());
                    EventBus.getDefault().postSticky(new RefreshCreditsEvent());
                    EventBus.getDefault().postSticky(new ShowToastEvent(true, ""));
                    activity.finish();
                }
            }
        });
    }

    @ReactMethod
    public void shareOffer(final String url) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    // ACTION_SEND with text/plain offers the url to any app that accepts shared
                    // text, and createChooser makes the user pick a target each time.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                    sendIntent.setType("text/plain");
                    activity.startActivity(Intent.createChooser(sendIntent, "Share File"));
                }
            }
        });
    }

    @ReactMethod
    public void finish() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes whichever activity is current, not one bound to this module.
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }
}
