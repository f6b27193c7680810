// Stand-in for the Zopim chat SDK's resources (not served): the ids its chat log's code refers to.
package com.zopim.android.sdk;

public final class R {

    private R() {
    }

    public static final class id {

        public static final int message_container = 0x7e0b0001;

        private id() {
        }
    }
}
