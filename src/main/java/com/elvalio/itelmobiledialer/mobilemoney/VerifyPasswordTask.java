package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/**
 * Sends the transfer with the password the user typed; the server takes it only when the password
 * is the user's. If it cannot connect, it closes the dialog and posts a toast.
 */
final class VerifyPasswordTask extends AsyncTask {

    VerifyPasswordTask(MoneyTransferConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final void onPreExecute() {
        typedPassword = fragment.passwordField.getText().toString();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        if (MoneyTransferActivity.manager.isConnected() == false) {
            MoneyTransferActivity.manager.connect();
        }
        if (MoneyTransferActivity.manager.isConnected()) {
            TransferRequests.requestTransfer(MoneyTransferActivity.manager.getConnection(),
                    MoneyTransferActivity.transferDetails, TransferConnectionManager.userName, typedPassword);
        } else {
            MoneyTransferConfirmFragment.progressDialog.dismiss();
            fragment.handler.post(new VerifyClosedNotifier(this));
        }
        return null;
    }

    final MoneyTransferConfirmFragment fragment;
    private String typedPassword;
}
