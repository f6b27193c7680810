/*
 * Counts started activities in a static counter and sends one "General - App Launched" tracking
 * event only when the count rises from zero, tagging it with how the app was opened, any stored
 * link and the activity's name.
 */
package com.priviro.services.util;

import android.content.Context;

import com.priviro.services.AppSettings;

import java.util.Map;

public class ActiveActivitiesTracker {

    private static int sActiveActivities = 0;

    public static void activityStarted(Context activityContext, String activityName) {
        if (sActiveActivities == 0) {
            Map<String, String> params = new VaniHashMap<>();
            // Push is checked before deeplink, and each flag is cleared once reported, so the next
            // launch from zero reads Default unless a flag is set again.
            if (AppSettings.fromPush) {
                AppSettings.fromPush = false;
                params.put("launch_option", "Push");
            } else if (AppSettings.fromDeeplink) {
                AppSettings.fromDeeplink = false;
                params.put("launch_option", "Deeplink");
            } else {
                params.put("launch_option", "Default");
            }
            if (!Utility.isEmpty(AppSettings.fromLink)) {
                params.put("deeplink", AppSettings.fromLink);
                AppSettings.fromLink = null;
            }
            params.put("activity_name", activityName);

            Utility.sendEventTracking(activityContext, "General - App Launched", params);
        }

        sActiveActivities += 1;
    }

    public static void activityStopped(Context activityContext) {
        sActiveActivities -= 1;
        if (sActiveActivities == 0) {
        }
    }
}
