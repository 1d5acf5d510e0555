package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/**
 * Connects if needed and asks for the transaction types, with their account types, of the chosen
 * country. If it cannot connect, it closes the dialog and posts a toast.
 */
final class AccountTypeFetchTask extends AsyncTask {

    AccountTypeFetchTask(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        if (MoneyTransferActivity.manager.isConnected() == false) {
            MoneyTransferActivity.manager.connect();
        }
        if (MoneyTransferActivity.manager.isConnected()) {
            TransferRequests.requestTransactionTypes(MoneyTransferActivity.manager.getConnection(),
                    String.valueOf(fragment.countryId), TransferConnectionManager.userName,
                    TransferConnectionManager.password);
        } else {
            MoneyTransferInputFragment.dismissProgressDialog();
            fragment.handler.post(new BalanceCheckClosedNotifier(this));
        }
        return null;
    }

    final MoneyTransferInputFragment fragment;
}
