// Stand-in for the Zopim chat SDK (not served): starts a chat; live chat is not available here, so the
// chat only logs the messages sent to it.
package com.zopim.android.sdk.api;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class ZopimChatApi {

    private static final String TAG = "ZopimChat";

    private ZopimChatApi() {
    }

    public static ChatApi start(FragmentActivity activity) {
        return new ChatApi() {
            @Override
            public void send(String message) {
                Log.i(TAG, "Live chat is not available here; message not sent: " + message);
            }
        };
    }
}
