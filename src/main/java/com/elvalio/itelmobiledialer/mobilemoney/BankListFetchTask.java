package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/**
 * Takes the filled form into the transfer details, connects if needed and asks the server for the
 * transfer's cost. If it cannot connect, it closes the dialog and posts a toast.
 */
final class BankListFetchTask extends AsyncTask {

    BankListFetchTask(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final void onPreExecute() {
        MoneyTransferInputFragment.storeTransferDetails(fragment);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        if (MoneyTransferActivity.manager.isConnected() == false) {
            MoneyTransferActivity.manager.connect();
        }
        if (MoneyTransferActivity.manager.isConnected()) {
            TransferRequests.requestCost(MoneyTransferActivity.manager.getConnection(),
                    MoneyTransferActivity.transferDetails, TransferConnectionManager.userName,
                    TransferConnectionManager.password);
        } else {
            MoneyTransferInputFragment.dismissProgressDialog();
            fragment.handler.post(new InputClosedNotifier(this));
        }
        return null;
    }

    final MoneyTransferInputFragment fragment;
}
