/*
 * Shows a short connection-closed toast in the ConnectTask's activity; because it is a Runnable,
 * it can be posted to a Handler and run on that Handler's thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

final class ConnectionClosedNotifier implements Runnable {
    
    ConnectionClosedNotifier(ConnectTask task) {
        this.task = task;
    }
    
    @Override
    public final void run() {
        Toast.makeText(task.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }

    final ConnectTask task;
}
