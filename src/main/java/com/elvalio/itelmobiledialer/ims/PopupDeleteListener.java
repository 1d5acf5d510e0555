package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Deletes the long-pressed message (its id is the button's tag) from the store; the list follows.
 */
final class PopupDeleteListener implements View.OnClickListener {

    PopupDeleteListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        popup.imsManager.deleteMessage((Long) v.getTag());
        popup.dismiss();
    }

    final MessageOptionsPopup popup;
}
