/*
 * Routes a URL by its host: for "offer" it reads the key and offerId query parameters, and when
 * key matches the buy_deal string resource it sends a tracking event, posts a sticky BuyDealEvent
 * and opens WelcomeActivity.
 */
package com.priviro.services.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.priviro.services.R;
import com.priviro.services.event.BuyDealEvent;
import com.priviro.services.home.welcome.WelcomeActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class Navigator {

    public static void navigateToKey(Context context, String url) {
        Uri uri = Uri.parse(url);
        String type = uri.getHost();
        String key = uri.getQueryParameter("key");
        // A switch on a null String throws NullPointerException, so a URL with no host fails here
        // instead of reaching default.
        switch (type) {
            case "offer":
                String offerId = uri.getQueryParameter("offerId");
                navigateToOfferPages(context, key, offerId);
                break;
            default:
                break;
        }
    }


    private static void navigateToOfferPages(Context context, String key, String offerId) {
        if (context.getString(R.string.buy_deal).equalsIgnoreCase(key)) {
            HashMap<String, String> params = new VaniHashMap<>();
            params.put("deal_id", offerId);
            Utility.sendEventTracking(context, "Offers - Buy Button Clicked", params);
            // Posted as sticky, so a subscriber that registers after WelcomeActivity starts still
            // receives the offer id.
            EventBus.getDefault().postSticky(new BuyDealEvent(offerId));
            Intent intent = new Intent(context, WelcomeActivity.class);
            intent.putExtra("type", 111);
            intent.putExtra("title", context.getString(R.string.buy_deal));
            context.startActivity(intent);
        } else if (context.getString(R.string.book).equalsIgnoreCase(key)) {
        }
    }
}
