/*
 * Confirmation page click handler that only shows the fragment's password dialog.
 * PasswordOkClickListener later dismisses it and starts the verification.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Asks for the password that confirms the transfer.
 */
final class ConfirmClickListener implements View.OnClickListener {

    ConfirmClickListener(MoneyTransferConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.passwordDialog.show();
    }

    final MoneyTransferConfirmFragment fragment;
}
