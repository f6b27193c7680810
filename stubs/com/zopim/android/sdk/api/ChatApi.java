// Stand-in for the Zopim chat SDK (not served): a started chat, to which messages are sent.
package com.zopim.android.sdk.api;

public interface ChatApi {

    void send(String message);
}
