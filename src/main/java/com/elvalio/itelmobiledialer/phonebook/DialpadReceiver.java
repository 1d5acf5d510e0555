package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * The dialer bringing up its dial pad closes the details' call/SMS/IM options, as a back press does.
 */
final class DialpadReceiver extends BroadcastReceiver {

    DialpadReceiver(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        fragment.getView().findViewById(R.id.show_options_layout).setVisibility(View.GONE);
        fragment.getView().findViewById(R.id.phoneno).setClickable(true);
    }

    final ShowDetailsFragment fragment;
}
