/*
 * Broadcast receiver that passes only the received intent's action string to the OnReceiveMessage
 * callback given at construction. With a null callback, broadcasts are ignored.
 */
package com.priviro.services.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessageListener extends BroadcastReceiver {

    OnReceiveMessage onReceiveMessage;

    public MessageListener(OnReceiveMessage onReceiveMessage) {
        this.onReceiveMessage = onReceiveMessage;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (onReceiveMessage != null)
            onReceiveMessage.onReceiveMessage(intent.getAction());
    }

    public interface OnReceiveMessage {
        void onReceiveMessage(String action);
    }
}
