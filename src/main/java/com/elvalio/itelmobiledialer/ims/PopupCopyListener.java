/*
 * Reads the message text that MessageCursorAdapter's long press stored as the copy button's tag,
 * and puts it on the system clipboard as a plain-text clip labelled "message". The popup's context
 * supplies the clipboard service.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/**
 * Copies the long-pressed message (the button's tag) to the clipboard.
 */
final class PopupCopyListener implements View.OnClickListener {

    PopupCopyListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", (String) v.getTag()));
        // Closes the popup once the clip is set.
        popup.dismiss();
    }

    final MessageOptionsPopup popup;
}
