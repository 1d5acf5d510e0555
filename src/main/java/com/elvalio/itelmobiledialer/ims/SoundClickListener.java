package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Opens the sound recorder, or closes it when it is open.
 */
final class SoundClickListener implements View.OnClickListener {

    SoundClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SendMessageActivity.toggleAttachmentPad(activity, v);
    }

    final SendMessageActivity activity;
}
