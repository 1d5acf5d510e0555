/*
 * Shows a short connection-closed toast in the activity of the VerifyPasswordTask's fragment;
 * because it is a Runnable, it can be posted to a Handler and run on that Handler's thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

final class VerifyClosedNotifier implements Runnable {

    VerifyClosedNotifier(VerifyPasswordTask task) {
        this.task = task;
    }
    
    @Override
    public final void run() {
        // getActivity() is null once the fragment is detached, so this must run while the fragment
        // is attached.
        Toast.makeText(task.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }

    final VerifyPasswordTask task;
}
