/*
 * Report page click handler that passes cancellation to
 * MoneyTransferActivity.cancelPendingTransfers. The cast needs the fragment attached to that
 * activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Cancels the pending transfers.
 */
final class CancelTransferClickListener implements View.OnClickListener {

    CancelTransferClickListener(MoneyTransferReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ((MoneyTransferActivity) fragment.getActivity()).cancelPendingTransfers();
    }

    final MoneyTransferReportFragment fragment;
}
