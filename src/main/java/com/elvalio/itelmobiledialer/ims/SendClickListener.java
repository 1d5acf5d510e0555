/*
 * Button handler that passes the send action to SendMessageActivity.sendTypedMessage, with the
 * activity this listener was built with.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Sends the typed text.
 */
final class SendClickListener implements View.OnClickListener {

    SendClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SendMessageActivity.sendTypedMessage(activity);
    }

    final SendMessageActivity activity;
}
