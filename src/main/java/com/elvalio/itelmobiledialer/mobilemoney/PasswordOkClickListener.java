/*
 * Closes the password dialog, shows a progress dialog through the fragment's static helper, then
 * calls verifyPassword. TransferActionReceiver dismisses
 * MoneyTransferConfirmFragment.progressDialog when any reply arrives.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Sends the transfer with the typed password.
 */
final class PasswordOkClickListener implements View.OnClickListener {

    PasswordOkClickListener(MoneyTransferConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.passwordDialog.dismiss();
        MoneyTransferConfirmFragment.showProgressDialog(fragment, "Verifying password");
        fragment.verifyPassword();
    }

    final MoneyTransferConfirmFragment fragment;
}
