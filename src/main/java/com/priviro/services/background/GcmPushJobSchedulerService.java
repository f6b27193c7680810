/*
 * Runs queued work by passing it on to GcmPushJobService as a new, empty intent under the shared
 * push job ID, ignoring the received intent's contents.
 */
package com.priviro.services.background;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.priviro.services.util.GcmJobScheduler;

public class GcmPushJobSchedulerService extends JobIntentService {
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Intent i = new Intent(getApplicationContext(), GcmPushJobService.class);
        // Every enqueue for GcmPushJobService must reuse this same job ID.
        JobIntentService.enqueueWork(getApplicationContext(), GcmPushJobService.class, GcmJobScheduler.PUSH_JOB_ID, i);
    }
}
