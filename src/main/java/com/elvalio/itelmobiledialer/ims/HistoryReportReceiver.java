package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The dialer's reports on com.elvalio.itelmobiledialer.messageintent reload the chat history, so that
 * a message stored or changed shows as its conversation's last message.
 */
final class HistoryReportReceiver extends BroadcastReceiver {

    HistoryReportReceiver(ImsChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }

    final ImsChatFragment fragment;
}
