/*
 * Shows the collected transfer details for the user to confirm. The values are read from
 * MoneyTransferActivity's static transferDetails and costInfo each time the view is created. The
 * confirm, back and password-OK buttons get listener objects that hold this fragment. A
 * transparent password dialog and its EditText are built up front, where those listeners can reach
 * them. verifyPassword runs the current VerifyPasswordTask, and the public static progressDialog
 * can be reached without a reference to the fragment.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

public final class MoneyTransferConfirmFragment extends Fragment {

    Handler handler;

    /**
     * Shows an indeterminate dialog with an empty title and message, then swaps its content for a
     * custom layout and writes message into that layout's TextView; the fragment must be attached
     * so that getActivity() is non-null.
     */
    static void showProgressDialog(MoneyTransferConfirmFragment fragment, String message) {
        progressDialog = ProgressDialog.show(fragment.getActivity(), "", "", true);
        progressDialog.setContentView(R.layout.custom_progress_dialog_layout);
        ((TextView) progressDialog.findViewById(R.id.message_progress_dialog)).setText(message);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.money_transfer_confirmation_page_layout, container, false);

        // Bound to the UI thread, because onCreateView runs on it.
        handler = new Handler();

        countryNameView = (TextView) view.findViewById(R.id.country_name);
        transactionTypeView = (TextView) view.findViewById(R.id.transaction_type);
        accountTypeView = (TextView) view.findViewById(R.id.account_type);
        transactionNumberView = (TextView) view.findViewById(R.id.transaction_number);
        amountView = (TextView) view.findViewById(R.id.amount);
        costView = (TextView) view.findViewById(R.id.cost);
        notificationNumberView = (TextView) view.findViewById(R.id.notification_number);

        confirmButton = (Button) view.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));

        backButton = (Button) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new BackClickListener(this));

        // Rebuilt on each view creation with the verification layout; passwordField and okButton
        // are looked up inside the dialog, not in the fragment's view.
        passwordDialog = new Dialog(getActivity(), R.style.ThemeTransparent);
        passwordDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.money_transfer_password_verfication_layout, null));
        passwordField = (EditText) passwordDialog.findViewById(R.id.confirmation_password);
        okButton = (Button) passwordDialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new PasswordOkClickListener(this));

        // Read once here, so later changes to transferDetails or costInfo are not shown until the
        // view is created again.
        transactionTypeView.setText(MoneyTransferActivity.transferDetails.transactionType);
        accountTypeView.setText(MoneyTransferActivity.transferDetails.accountType);
        transactionNumberView.setText(MoneyTransferActivity.transferDetails.transactionNumber);
        amountView.setText(MoneyTransferActivity.transferDetails.amount);
        costView.setText(MoneyTransferActivity.costInfo.cost);
        notificationNumberView.setText(MoneyTransferActivity.transferDetails.notificationNumber);
        countryNameView.setText(MoneyTransferActivity.transferDetails.countryName);

        return view;
    }

    /**
     * An AsyncTask runs only once, so a new verifyTask is made for the next try.
     */
    public final void verifyPassword() {
        verifyTask.execute();
        verifyTask = new VerifyPasswordTask(this);
    }

    /**
     * Package-visible, so listeners in this package can show the dialog and read the typed
     * password.
     */
    Dialog passwordDialog;
    EditText passwordField;
    public static ProgressDialog progressDialog;

    private Button confirmButton;
    private Button backButton;
    private Button okButton;

    private TextView transactionTypeView;
    private TextView accountTypeView;
    private TextView transactionNumberView;
    private TextView amountView;
    private TextView costView;
    private TextView notificationNumberView;
    private TextView countryNameView;
    /**
     * The task gets this fragment as its fragment field, which VerifyClosedNotifier reads to find
     * the activity at run time.
     */
    private VerifyPasswordTask verifyTask = new VerifyPasswordTask(this);
}
