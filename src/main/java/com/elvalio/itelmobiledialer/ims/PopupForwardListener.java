package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Forwards the long-pressed message (the button's tag): once the popup is gone, the screen picks a
 * contact and opens its chat with the message in the box.
 */
final class PopupForwardListener implements View.OnClickListener {

    PopupForwardListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        SendMessageActivity.composeText = (String) v.getTag();
        SendMessageActivity.pickContactPending = true;
        popup.dismiss();
    }

    final MessageOptionsPopup popup;
}
