/*
 * Background task that requests the full transfer report from the server with the stored user name
 * and password. onPreExecute puts a fresh cancelable progress dialog into
 * TransferConnectionManager's static field. doInBackground first connects the shared manager when
 * it is not connected. If connecting fails, the dialog is dismissed and a ReportFailedNotifier is
 * posted to the activity's handler to show a toast.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

final class LoadReportTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object[] params) {
        
        if (MoneyTransferActivity.manager.isConnected() == false) {
            MoneyTransferActivity.manager.connect();
        }
        // Checking again catches a connect call that did not succeed.
        if (MoneyTransferActivity.manager.isConnected())
            TransferRequests.requestReport(MoneyTransferActivity.manager.getConnection(),
                    TransferConnectionManager.userName, TransferConnectionManager.password);
        else {
            TransferConnectionManager.progressDialog.dismiss();
            // Posted through the handler because this runs on a background thread.
            activity.handler.post(new ReportFailedNotifier(this));
        }
        
        return null;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Closes the previous dialog before replacing it, which requires progressDialog to be
        // non-null already.
        TransferConnectionManager.progressDialog.dismiss();
        TransferConnectionManager.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        TransferConnectionManager.progressDialog.setCancelable(true);
    }

    LoadReportTask(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    final MoneyTransferActivity activity;
}
