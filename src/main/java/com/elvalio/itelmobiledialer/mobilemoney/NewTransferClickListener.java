/*
 * Report page click handler that passes the start of a new transfer to
 * MoneyTransferActivity.startNewTransfer. The cast needs the fragment attached to that activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Starts a new transfer from the country list.
 */
final class NewTransferClickListener implements View.OnClickListener {

    NewTransferClickListener(MoneyTransferReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ((MoneyTransferActivity) fragment.getActivity()).startNewTransfer();
    }

    final MoneyTransferReportFragment fragment;
}
