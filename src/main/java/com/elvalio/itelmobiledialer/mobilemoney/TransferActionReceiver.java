package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * The server's replies to the activity's requests: the country list opens the input page, the cost
 * opens the confirmation page and a taken transfer returns to the report page. An error reply closes
 * the dialogs and shows the server's message.
 */
final class TransferActionReceiver extends BroadcastReceiver {

    TransferActionReceiver(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String error = intent.getStringExtra("error");
        TransferConnectionManager.progressDialog.dismiss();
        MoneyTransferInputFragment.dismissProgressDialog();
        if (MoneyTransferConfirmFragment.progressDialog != null)
            MoneyTransferConfirmFragment.progressDialog.dismiss();
        if (error != null) {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        } else if (action.equals("counrty_list_action")) {
            int[] ids = intent.getIntArrayExtra("ids");
            String[] names = intent.getStringArrayExtra("names");
            MoneyTransferActivity.countries.clear();
            for (int i = 0; i < ids.length; i++)
                MoneyTransferActivity.countries.add(new Country(ids[i], names[i]));
            activity.showInputFragment();
        } else if (action.equals("amount_action")) {
            MoneyTransferActivity.costInfo.cost = intent.getStringExtra("cost");
            activity.showConfirmFragment();
        } else {
            activity.showReportFragment();
        }
    }

    final MoneyTransferActivity activity;
}
