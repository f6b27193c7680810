// Stand-in for the Zopim chat SDK (not served): the view holder of a message the visitor sent, with
// the icon and label shown when sending it failed.
package com.zopim.android.sdk.chatlog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zopim.android.sdk.R;

class VisitorMessageHolder extends RecyclerView.ViewHolder {

    final View mMessageContainer;
    final View mMessageView;
    final View mSendFailedIcon;
    final View mSendFailedLabel;
    private final boolean failed;

    /** The message container gets the id that the failed label is aligned with. */
    VisitorMessageHolder(View itemView, View messageContainer, View messageView, View sendFailedIcon,
            View sendFailedLabel, boolean failed) {
        super(itemView);
        messageContainer.setId(R.id.message_container);
        this.mMessageContainer = messageContainer;
        this.mMessageView = messageView;
        this.mSendFailedIcon = sendFailedIcon;
        this.mSendFailedLabel = sendFailedLabel;
        this.failed = failed;
    }

    boolean isFailed() {
        return failed;
    }
}
