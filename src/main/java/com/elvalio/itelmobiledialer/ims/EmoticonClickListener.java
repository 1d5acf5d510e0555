package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Opens the emoticon pad, or closes it when it is open.
 */
final class EmoticonClickListener implements View.OnClickListener {

    EmoticonClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SendMessageActivity.toggleAttachmentPad(activity, v);
    }

    final SendMessageActivity activity;
}
