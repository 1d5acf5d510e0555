package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * Checks that the three input fields are filled. If all are, it starts the cost fetch and
 * shows a progress dialog; otherwise it shows a toast.
 */
final class TransferClickListener implements View.OnClickListener {

    TransferClickListener(MoneyTransferInputFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Every field is read and stored even after an empty one is found, so ready ends false if
        // any of the three is empty.
        boolean ready = true;

        owner.transactionNumber = owner.transactionNumberField.getText().toString();
        if(owner.transactionNumber.length()==0)
            ready = false;

        owner.amount = owner.amountField.getText().toString();
        if(owner.amount.length()==0)
            ready = false;

        owner.notificationNumber = owner.notificationNumberField.getText().toString();
        if(owner.notificationNumber.length()==0)
            ready = false;

        if(ready) {
            // The dialog goes up first, so that a failed fetch can close it.
            MoneyTransferInputFragment.showProgress(owner, "Checking balance and processing amount");
            owner.fetchCost();
        } else {
            Toast.makeText(owner.getActivity(), owner.getString(R.string.please_fill_up_all_fields), Toast.LENGTH_SHORT).show();
        }
    }

    final MoneyTransferInputFragment owner;
}
