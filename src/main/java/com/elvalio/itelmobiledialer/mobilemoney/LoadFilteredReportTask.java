/*
 * Background task that asks the transfer server for report entries that match a set of filter
 * strings; MoneyTransferReportFragment passes the pending transaction ids. On the UI thread,
 * onPreExecute replaces TransferConnectionManager's static progress dialog with a cancelable one.
 * doInBackground connects the shared manager if needed and then sends the filtered request with
 * the stored user name and password. If it cannot connect, it dismisses the dialog and posts a
 * FilteredReportFailedNotifier to the activity's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

final class LoadFilteredReportTask extends AsyncTask {

    LoadFilteredReportTask(MoneyTransferActivity activity, String[] filterStrings) {
        this.activity = activity;
        this.filterStrings = filterStrings;
    }

    @Override
    protected final Object doInBackground(Object... params) {

        if (MoneyTransferActivity.manager.isConnected() == false) {
            MoneyTransferActivity.manager.connect();
        }
        // Checking again catches a connect call that left the manager disconnected.
        if (MoneyTransferActivity.manager.isConnected()) {
            // An empty filter array sends no request and only closes the dialog, so nothing is
            // fetched when there are no pending ids.
            if (filterStrings.length > 0) {
                TransferRequests.requestFilteredReport(MoneyTransferActivity.manager.getConnection(), filterStrings,
                        TransferConnectionManager.userName, TransferConnectionManager.password);
            } else {
                TransferConnectionManager.progressDialog.dismiss();
            }
        } else {
            TransferConnectionManager.progressDialog.dismiss();
            // Posted to the handler because doInBackground runs off the UI thread, where a toast
            // cannot be shown directly.
            activity.handler.post(new FilteredReportFailedNotifier(this));
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        // Dismisses the earlier dialog so that the static field holds only one; this requires
        // progressDialog to be non-null already.
        TransferConnectionManager.progressDialog.dismiss();
        TransferConnectionManager.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        TransferConnectionManager.progressDialog.setCancelable(true);
    }

    final MoneyTransferActivity activity;
    private final String[] filterStrings;
}
