package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * The dialer bringing up its dial pad closes the call/SMS/IM options, as a back press does.
 */
final class DialpadIntentReceiver extends BroadcastReceiver {

    DialpadIntentReceiver(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.optionsLayout.setVisibility(View.GONE);
        activity.phoneNumberList.setClickable(true);
    }

    final ShowDetailsActivity activity;
}
