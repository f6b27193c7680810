package com.priviro.services.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.priviro.services.background.GcmPushJobSchedulerService;

import timber.log.Timber;

/**
 * Hands a push message to the background work queue. From Android 8 an app in the background may not
 * start services, so the broadcast receiver enqueues a job instead: {@link GcmPushJobSchedulerService}
 * then queues the push handling service.
 */
public final class GcmJobScheduler {

    /** The id of the push job: the same for every push, so they queue one after the other. */
    public static final int JOB_ID = 1001;

    /** The id of the job that {@link GcmPushJobSchedulerService} hands on to: one id per service class. */
    public static final int PUSH_JOB_ID = 1002;

    private GcmJobScheduler() {
    }

    public static void scheduleJob(Context context) {
        scheduleJob(context, new Intent());
    }

    public static void scheduleJob(Context context, Intent work) {
        Timber.d("Scheduling the push job");
        JobIntentService.enqueueWork(context.getApplicationContext(), GcmPushJobSchedulerService.class, JOB_ID,
                work == null ? new Intent() : work);
    }
}
