package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Takes the chosen country's transaction types, each with its account types, into the input page's
 * parallel lists and fills the transaction type spinner.
 */
final class BankListReceiver extends BroadcastReceiver {

    BankListReceiver(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String error = intent.getStringExtra("error");
        if (error != null) {
            MoneyTransferInputFragment.dismissProgressDialog();
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            return;
        }
        String[] types = intent.getStringArrayExtra("types");
        String[] accounts = intent.getStringArrayExtra("accounts");
        fragment.transactionTypes.clear();
        fragment.accountTypesByTransaction.clear();
        for (int i = 0; i < types.length; i++) {
            fragment.transactionTypes.add(types[i]);
            fragment.accountTypesByTransaction.add(new ArrayList(Arrays.asList(TextUtils.split(accounts[i], ","))));
        }
        MoneyTransferInputFragment.loadTransactionTypes(fragment);
        // The spinner reports no selection when its position stays the same, so the selected first
        // type's account types are loaded here, which also closes loadTransactionTypes' dialog.
        MoneyTransferInputFragment.loadAccountTypes(fragment, (String) fragment.transactionTypeSpinner.getSelectedItem());
    }

    final MoneyTransferInputFragment fragment;
}
