// Stand-in for the Zopim chat SDK (not served): an event of a chat log, here only the ratings a chat
// can get.
package com.zopim.android.sdk.model;

public class ChatLog {

    public enum Rating {
        UNKNOWN
    }
}
