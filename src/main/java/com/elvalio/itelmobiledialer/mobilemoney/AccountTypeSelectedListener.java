/*
 * Spinner listener that writes the picked entry, read as a String from the adapter, into the
 * shared MoneyTransferActivity.transferDetails, from which the cost and transfer requests take
 * accountType.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the chosen account type in the transfer details.
 */
final class AccountTypeSelectedListener implements AdapterView.OnItemSelectedListener {

    AccountTypeSelectedListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        MoneyTransferActivity.transferDetails.accountType = (String) parent.getItemAtPosition(position);
    }

    /**
     * An empty selection keeps the account type stored before.
     */
    @Override
    public final void onNothingSelected(AdapterView parent) {
    }

    final MoneyTransferInputFragment fragment;
}
