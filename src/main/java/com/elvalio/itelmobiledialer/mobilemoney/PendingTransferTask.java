/*
 * Background task behind cancelling pending transfers. It replaces the shared progress dialog and
 * connects if the socket is closed. It then reads the pending transaction ids from ContactStore
 * and sends all of them in one CANCEL line, tab-joined after the user name and password.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * Connects if needed and asks the server to cancel the pending transfers; the server reports their
 * new statuses. If it cannot connect, it closes the dialog and posts a toast.
 */
final class PendingTransferTask extends AsyncTask {

    PendingTransferTask(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        // Only one shared dialog is shown at a time; the old one is closed before a new one takes
        // the static field.
        TransferConnectionManager.progressDialog.dismiss();
        TransferConnectionManager.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        TransferConnectionManager.progressDialog.setCancelable(true);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        if (MoneyTransferActivity.manager.isConnected() == false) {
            MoneyTransferActivity.manager.connect();
        }
        if (MoneyTransferActivity.manager.isConnected()) {
            // The ContactStore query runs here on the background thread.
            String[] pendingIds = ContactStore.getInstance(activity).getPendingTransactionIds();
            // With an empty list no request goes out.
            if (pendingIds.length > 0) {
                TransferRequests.requestCancel(MoneyTransferActivity.manager.getConnection(), pendingIds,
                        TransferConnectionManager.userName, TransferConnectionManager.password);
            } else {
                // No reply will come to close the dialog, so it is closed here.
                TransferConnectionManager.progressDialog.dismiss();
            }
        } else {
            TransferConnectionManager.progressDialog.dismiss();
            // The failure notice runs on the activity's handler, off this background thread.
            activity.handler.post(new BalanceClosedNotifier(this));
        }
        return null;
    }

    final MoneyTransferActivity activity;
}
