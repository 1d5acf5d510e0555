/*
 * Spinner listener that reads the picked transaction type as a String and has
 * MoneyTransferInputFragment.loadAccountTypes fill the account type spinner for it.
 * BankListReceiver calls loadAccountTypes itself for the first type, because a selection that
 * leaves the position unchanged does not reach here.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * Fills the account type spinner with the chosen transaction type's account types.
 */
final class TransactionTypeSelectedListener implements AdapterView.OnItemSelectedListener {

    TransactionTypeSelectedListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        MoneyTransferInputFragment.loadAccountTypes(fragment, (String) parent.getItemAtPosition(position));
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }

    final MoneyTransferInputFragment fragment;
}
