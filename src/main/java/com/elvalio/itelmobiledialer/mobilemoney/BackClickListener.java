/*
 * Confirmation page click handler that asks the host MoneyTransferActivity to show the input page
 * again. The cast needs the fragment attached to that activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Returns to the input page.
 */
final class BackClickListener implements View.OnClickListener {

    BackClickListener(MoneyTransferConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ((MoneyTransferActivity) fragment.getActivity()).showInputFragment();
    }

    final MoneyTransferConfirmFragment fragment;
}
