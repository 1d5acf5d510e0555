/*
 * Shows a short connection-closed toast in the activity of the AccountTypeFetchTask's fragment; as
 * a Runnable it can be posted to a Handler, which runs the toast on that Handler's thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

final class BalanceCheckClosedNotifier implements Runnable {
    
    BalanceCheckClosedNotifier(AccountTypeFetchTask owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        // getActivity() returns null once the fragment is detached, so this must run while the
        // fragment is still attached.
        Toast.makeText(owner.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }

    final AccountTypeFetchTask owner;
}
