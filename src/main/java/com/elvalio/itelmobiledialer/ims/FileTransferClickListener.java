package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Opens the attachment pad, or closes it when it is open.
 */
final class FileTransferClickListener implements View.OnClickListener {

    FileTransferClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SendMessageActivity.toggleAttachmentPad(activity, v);
    }

    final SendMessageActivity activity;
}
