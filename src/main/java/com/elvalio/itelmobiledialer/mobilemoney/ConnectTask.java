/*
 * Background task that makes sure the transfer server link is open and sends the COUNTRIES
 * request. TransferConnectionManager broadcasts the reply, and TransferActionReceiver fills the
 * country list and opens the input page. The dialog is the shared static
 * TransferConnectionManager.progressDialog, which the reply handling dismisses.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * Connects if needed and asks for the country list that a new transfer starts from. If it cannot
 * connect, it closes the dialog and posts a toast.
 */
final class ConnectTask extends AsyncTask {

    ConnectTask(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        // The earlier dialog is closed first so only one shows; this relies on getInstance having
        // created it.
        TransferConnectionManager.progressDialog.dismiss();
        TransferConnectionManager.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        TransferConnectionManager.progressDialog.setCancelable(true);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        if (MoneyTransferActivity.manager.isConnected() == false) {
            // A failed connect leaves the socket null, so the check below takes the failure
            // branch.
            MoneyTransferActivity.manager.connect();
        }
        if (MoneyTransferActivity.manager.isConnected()) {
            TransferRequests.requestCountries(MoneyTransferActivity.manager.getConnection(),
                    TransferConnectionManager.userName, TransferConnectionManager.password);
        } else {
            TransferConnectionManager.progressDialog.dismiss();
            // The notifier goes through the activity's handler because doInBackground runs off the
            // main thread.
            activity.handler.post(new ConnectionClosedNotifier(this));
        }
        return null;
    }

    final MoneyTransferActivity activity;
}
