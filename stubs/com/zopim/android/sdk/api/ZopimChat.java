// Stand-in for the Zopim chat SDK (not served): keeps who the visitor is; the live chat itself cannot
// run here.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChat {

    private static VisitorInfo visitorInfo;

    private ZopimChat() {
    }

    public static void setVisitorInfo(VisitorInfo info) {
        // This stub only stores the info and never reads it, unlike the SDK, which passes it on to
        // the live chat.
        visitorInfo = info;
    }
}
