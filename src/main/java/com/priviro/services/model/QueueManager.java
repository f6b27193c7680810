/*
 * Keeps one process-wide queue of pending NetworkRequest objects plus a flag that callers use to
 * mark whether a request is being worked on. Callers obtain the shared instance, add requests, and
 * read or poll the queue themselves. The class does not dispatch anything; it only stores requests
 * and the flag.
 */
package com.priviro.services.model;

import android.content.Context;

import java.util.LinkedList;
import java.util.Queue;

public class QueueManager {
    private static QueueManager mInstance;
    private Context mCtx;
    private Queue<NetworkRequest> mRequestQueue;
    private boolean isProcessing;

    private QueueManager(Context context) {
        // Keeps the application context rather than the caller's context, so the singleton does
        // not hold on to a short-lived component.
        mCtx = context.getApplicationContext();
        isProcessing = false;
        mRequestQueue = getRequestQueue();
    }

    /**
     * The context from the first call builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static synchronized QueueManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new QueueManager(context);
        }
        return mInstance;
    }

    /**
     * A LinkedList gives first-in, first-out order through the Queue interface. Only getInstance
     * is synchronized, so queue access from several threads needs outside coordination.
     */
    public Queue<NetworkRequest> getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = new LinkedList<>();
        }
        return mRequestQueue;
    }

    public void addToRequestQueue(NetworkRequest requestObject) {
        getRequestQueue().add(requestObject);
    }

    public Context getContext() { return mCtx; }

    public boolean isProcessing() {
        return isProcessing;
    }

    /**
     * Nothing here changes this flag; callers must set it true before handling a request and false
     * afterwards.
     */
    public void setIsProcessing(boolean isProcessing) {
        this.isProcessing = isProcessing;
    }
}
