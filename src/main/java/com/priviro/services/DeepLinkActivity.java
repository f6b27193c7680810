package com.priviro.services;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.priviro.services.home.customer.HomeActivity;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Opens the screen a Priviro link names and finishes: links of banners, ad spaces, messages and
 * push notifications, e.g. {@code priviro://offer/<id>}, {@code priviro://professional/<id>},
 * {@code priviro://collection/<id>}, {@code priviro://discovery/nails/gel-nails} or
 * {@code priviro://discovery/?q=<search>}. Web links open in the in-app browser; a link the app
 * doesn't know opens the home screen.
 */
public class DeepLinkActivity extends Activity {

    public static final String SCHEME = "priviro";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent() != null ? getIntent().getData() : null;
        Timber.d("Deep link: " + uri);

        List<Intent> intents = new ArrayList<>();
        Intent target = resolve(uri);
        boolean targetIsHome = target != null && target.getComponent() != null
                && HomeActivity.class.getName().equals(target.getComponent().getClassName());
        if (isTaskRoot() && !targetIsHome) {
            // nothing of the app is open yet: keep the home screen under the linked screen
            intents.add(new Intent(this, HomeActivity.class));
        }
        if (target != null) {
            intents.add(target);
        }

        if (!intents.isEmpty()) {
            startActivities(intents.toArray(new Intent[intents.size()]));
        }
        finish();
    }

    /**
     * The screen a link names, or null for the plain home screen.
     */
    private Intent resolve(Uri uri) {
        if (uri == null || Utility.isEmpty(uri.getScheme())) {
            return homeIfNeeded(null);
        }

        String scheme = uri.getScheme().toLowerCase();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            // 22 opens the web view screen
            intent.putExtra("type", 22);
            intent.putExtra("url", uri.toString());
            return intent;
        }
        if (!SCHEME.equals(scheme)) {
            return homeIfNeeded(null);
        }

        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        List<String> segments = uri.getPathSegments();
        String first = segments.size() > 0 ? segments.get(0) : null;
        String second = segments.size() > 1 ? segments.get(1) : null;

        switch (host) {
            case "discovery":
                return discovery(uri, first, second);
            case "offer":
            case "offers":
            case "deal":
            case "deals":
                return Utility.isEmpty(first) ? offers() : offer(first);
            case "professional":
            case "professionals":
            case "shop":
            case "artist":
                return Utility.isEmpty(first) ? homeIfNeeded(null) : professional(first);
            case "collection":
            case "collections":
                return Utility.isEmpty(first) ? collections() : collection(first);
            case "beauty-trends":
            case "beautytrends":
                return beautyTrends();
            case "reviews":
                return reviews();
            case "notifications":
                return notifications();
            default:
                return homeIfNeeded(null);
        }
    }

    private Intent discovery(Uri uri, String levelOne, String levelTwo) {
        String query = uri.getQueryParameter("q");
        if (!Utility.isEmpty(query)) {
            Intent intent = new Intent(this, PriviroReactActivity.class);
            Bundle props = new Bundle();
            props.putString("q", query);
            intent.putExtra("bundle", props);
            intent.putExtra("name", "Search");
            return intent;
        }

        Bundle extras = new Bundle();
        if (!Utility.isEmpty(levelOne)) {
            // the home screen opens the category's tab (and its subcategory) from these
            extras.putString("levelOneCategoryName", levelOne);
        }
        if (!Utility.isEmpty(levelTwo)) {
            extras.putString("levelTwoCategoryName", levelTwo.replace('-', ' '));
        }
        return homeIfNeeded(extras);
    }

    private Intent offer(String offerId) {
        Intent intent = new Intent(this, PriviroReactActivity.class);
        Bundle props = new Bundle();
        props.putString("offerId", offerId);
        intent.putExtra("bundle", props);
        intent.putExtra("name", "OfferDetail");
        return intent;
    }

    private Intent offers() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // 87 opens the offer listing
        intent.putExtra("type", 87);
        intent.putExtra("checkAll", true);
        intent.putExtra("title", getString(R.string.home_page_subcategory_offers));
        return intent;
    }

    private Intent professional(String professionalId) {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // 57 opens a professional's profile
        intent.putExtra("type", 57);
        intent.putExtra("proId", professionalId);
        return intent;
    }

    private Intent collection(String collectionId) {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // 103 opens a collection
        intent.putExtra("type", 103);
        intent.putExtra("collectionId", collectionId);
        return intent;
    }

    private Intent collections() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // 102 opens the list of collections
        intent.putExtra("HomeScreen", true);
        intent.putExtra("type", 102);
        intent.putExtra("title", getString(R.string.collections));
        return intent;
    }

    private Intent beautyTrends() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // 101 opens the beauty trends listing
        intent.putExtra("HomeScreen", true);
        intent.putExtra("type", 101);
        intent.putExtra("title", getString(R.string.beauty_trends));
        return intent;
    }

    private Intent reviews() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // 76 opens the reviews listing
        intent.putExtra("HomeScreen", true);
        intent.putExtra("type", 76);
        intent.putExtra("title", getString(R.string.frame_title_reviews));
        return intent;
    }

    private Intent notifications() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // 62 opens the notifications
        intent.putExtra("type", 62);
        return intent;
    }

    /**
     * The home screen with the given extras; null when the link adds nothing to the home screen
     * (it is open already, or will be put under the linked screen).
     */
    private Intent homeIfNeeded(Bundle extras) {
        if (extras == null || extras.isEmpty()) {
            return null;
        }
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(extras);
        return intent;
    }
}
