/*
 * Collects the inputs of a money transfer: a country, a transaction type, an account type, an
 * amount and two numbers. Each of the three spinners is backed by an ArrayList that its
 * ArrayAdapter reads, so the loaders refill the list and then notify the adapter. On resume the
 * fragment registers a receiver for "bank_list_action" and fills the countries from
 * MoneyTransferActivity.countries. The listeners, the tasks and the receiver are all built with
 * this fragment, which gives them its package-private fields and static helpers. One static
 * progress dialog carries the messages from one step to the next, and storeTransferDetails copies
 * the final choices into MoneyTransferActivity.transferDetails.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.util.ArrayList;

public final class MoneyTransferInputFragment extends Fragment
{
	private ArrayAdapter				countryAdapter;
	/**
	 * Static, so one reference is shared by every instance. showProgressDialog overwrites it
	 * without dismissing the old dialog, which is why the loaders call dismissProgressDialog
	 * before they open the next one.
	 */
	public static ProgressDialog		progressDialog			= null;
	private Button						submitButton;
	private ArrayList					countryNames;

	/**
	 * Written to transferDetails as decimal text by storeTransferDetails, so 0 becomes "0".
	 */
	int									countryId				= 0;
	private int							countryIndex			= 0;
	ArrayAdapter						accountTypeAdapter;
	ArrayAdapter						transactionTypeAdapter;

	EditText							transactionNumberField;
	EditText							amountField;
	EditText							notificationNumberField;

	Spinner								transactionTypeSpinner;
	Spinner								accountTypeSpinner;
	private Spinner						countrySpinner;

	ArrayList							transactionTypeNames;
	ArrayList							accountTypeNames;

	ArrayList							accountTypeIds;
	ArrayList							transactionTypes;
	ArrayList							accountTypesByTransaction;
	private int							transactionTypeIndex	= 0;
	String								transactionNumber		= "";
	String								amount					= "";
	String								notificationNumber		= "";

	/**
	 * Created once when the fragment is built and never replaced, unlike costTask.
	 */
	AccountTypeFetchTask				accountTypeTask			= new AccountTypeFetchTask(this);
	private BankListFetchTask			costTask				= new BankListFetchTask(this);
	private BroadcastReceiver			transactionTypeReceiver	= new BankListReceiver(this);
	Handler								handler;

	// Fills the transaction type spinner from the loaded transaction types.
	static void loadTransactionTypes(MoneyTransferInputFragment fragment)
	{
		// Cleared first so that names from an earlier load do not pile up in the spinner.
		fragment.transactionTypeNames.clear();
		dismissProgressDialog();
		// A null or empty list leaves the spinner empty, but the adapter is still notified and the
		// next dialog still opens.
		if (fragment.transactionTypes != null
				&& fragment.transactionTypes.size() > 0)
		{
			for (int i = 0; i < fragment.transactionTypes.size(); i++)
			{
				fragment.transactionTypeNames
						.add((String) fragment.transactionTypes.get(i));
			}
		}
		fragment.transactionTypeAdapter.notifyDataSetChanged();
		fragment.transactionTypeSpinner.setSelection(0);
		// This dialog stays open until loadAccountTypes dismisses it.
		fragment.showProgressDialog("Fetching account types");
	}

	// Fills the account type spinner with the account types of the given
	// transaction type.
	static void loadAccountTypes(MoneyTransferInputFragment fragment,
			String transactionType)
	{
		fragment.accountTypeNames.clear();
		fragment.accountTypeIds.clear();
		// Closes the "Fetching account types" dialog that loadTransactionTypes opened.
		dismissProgressDialog();
		// accountTypesByTransaction is read at the same index as the matching transaction type, so the two
		// lists must stay parallel.
		int index = -1;
		// The search is linear, and the first equal name wins when names repeat. For example, with
		// transactionTypes ["A", "B"] and "B", index becomes 1 and the account types come from
		// accountTypesByTransaction.get(1).
		for (int i = 0; i < fragment.transactionTypes.size(); i++)
		{
			if (((String) fragment.transactionTypes.get(i))
					.equals(transactionType))
			{
				index = i;
				break;
			}
		}
		if (index == -1)
		{
			Toast.makeText(fragment.getActivity(), "No service types found",
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (fragment.accountTypesByTransaction != null
					&& fragment.accountTypesByTransaction.size() > 0)
			{
				ArrayList accountTypes = (ArrayList) fragment.accountTypesByTransaction
						.get(index);
				if (accountTypes.size() > 0)
				{
					for (int j = 0; j < accountTypes.size(); j++)
					{
						fragment.accountTypeNames
								.add((String) accountTypes.get(j));
					}
				}
			}
			fragment.accountTypeAdapter.notifyDataSetChanged();
			fragment.accountTypeSpinner.setSelection(0);
		}
	}

	// Copies the entered transfer data to the shared transfer details.
	static void storeTransferDetails(MoneyTransferInputFragment fragment)
	{
		// The spinner values are read as they are now. getSelectedItem returns null for an empty
		// spinner, so both type spinners must be filled before this is called. The amount comes
		// straight from amountField, while the two numbers come from the string fields rather than
		// from their EditTexts.
		MoneyTransferActivity.transferDetails.countryId = String
				.valueOf(fragment.countryId);
		MoneyTransferActivity.transferDetails.accountType = fragment.accountTypeSpinner
				.getSelectedItem().toString();
		MoneyTransferActivity.transferDetails.transactionType = fragment.transactionTypeSpinner
				.getSelectedItem().toString();
		MoneyTransferActivity.transferDetails.amount = fragment.amountField
				.getText().toString();
		MoneyTransferActivity.transferDetails.transactionNumber = fragment.transactionNumber;
		MoneyTransferActivity.transferDetails.notificationNumber = fragment.notificationNumber;
	}

	static void showProgress(MoneyTransferInputFragment fragment, String message)
	{
		fragment.showProgressDialog(message);
	}

	static void startAccountTypeTask(MoneyTransferInputFragment fragment)
	{
		fragment.accountTypeTask.execute();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(
				R.layout.money_transfer_input_layout, container,
				false);

		// The lists are created before the adapters because each adapter keeps this exact list.
		// The loaders only change list contents, and assigning a new list would leave the spinner
		// showing the old one.
		countryNames = new ArrayList();
		transactionTypeNames = new ArrayList();
		accountTypeNames = new ArrayList();
		accountTypeIds = new ArrayList();
		transactionTypes = new ArrayList();
		accountTypesByTransaction = new ArrayList();

		transactionNumberField = (EditText) view
				.findViewById(R.id.transaction_number);
		amountField = (EditText) view.findViewById(R.id.amount);
		notificationNumberField = (EditText) view
				.findViewById(R.id.notification_number);
		countrySpinner = (Spinner) view.findViewById(R.id.country_name);
		countryAdapter = new ArrayAdapter(getActivity(),
				R.layout.simple_spinner_item, countryNames);
		countrySpinner.setAdapter(countryAdapter);
		transactionTypeSpinner = (Spinner) view
				.findViewById(R.id.transaction_type);
		transactionTypeAdapter = new ArrayAdapter(getActivity(),
				R.layout.simple_spinner_item, transactionTypeNames);
		transactionTypeSpinner.setAdapter(transactionTypeAdapter);
		accountTypeSpinner = (Spinner) view.findViewById(R.id.account_type);
		accountTypeAdapter = new ArrayAdapter(getActivity(),
				R.layout.simple_spinner_item, accountTypeNames);
		accountTypeSpinner.setAdapter(accountTypeAdapter);
		// The listeners are attached only after every adapter is set, so a selection event finds
		// its spinner already wired.
		countrySpinner.setOnItemSelectedListener(new CountrySelectedListener(this));
		transactionTypeSpinner
				.setOnItemSelectedListener(new TransactionTypeSelectedListener(this));
		accountTypeSpinner
				.setOnItemSelectedListener(new AccountTypeSelectedListener(this));
		submitButton = (Button) view.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new TransferClickListener(this));

		return view;
	}

	public final void fetchCost()
	{
		// A new task replaces the old one right after execute, so the next call runs a fresh
		// instance instead of the same one again.
		costTask.execute();
		costTask = new BankListFetchTask(this);
	}

	private void loadCountries()
	{
		// Cleared first so that a repeated load on resume does not append the countries again.
		countryNames.clear();
		dismissProgressDialog();
		// Names follow the order of countries, so spinner position i is element i of that
		// list.
		for (int i = 0; i < MoneyTransferActivity.countries.size(); i++)
		{
			countryNames.add(((Country) MoneyTransferActivity.countries
					.get(i)).getName());
		}
		countryAdapter.notifyDataSetChanged();
		// Position 0 is selected after the adapter is notified, so the first country is chosen
		// once the list is filled.
		countrySpinner.setSelection(0);
		// This dialog stays open until loadTransactionTypes dismisses it.
		showProgressDialog("Fetching transaction types");
	}

	private void showProgressDialog(String message)
	{
		// The dialog is shown with an empty title and message. Its content is then swapped for the
		// custom layout, and the message goes into that layout's text view.
		progressDialog = ProgressDialog.show(getActivity(),
				"", "", true);
		progressDialog
				.setContentView(R.layout.custom_progress_dialog_layout);
		// Being cancelable lets Back close the dialog, but the static field keeps pointing at it
		// until dismissProgressDialog runs.
		progressDialog.setCancelable(true);
		((TextView) progressDialog.findViewById(R.id.message_progress_dialog))
				.setText(message);
	}

	static void dismissProgressDialog()
	{
		// The null check makes a repeated call do nothing, and clearing the field lets the next
		// show start fresh.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// A new Handler is made on every resume; it is bound to the thread that runs onResume.
		handler = new Handler();
		IntentFilter transactionTypeFilter = new IntentFilter();
		// The sender must broadcast exactly this action for transactionTypeReceiver to get it.
		transactionTypeFilter.addAction("bank_list_action");
		getActivity().registerReceiver(transactionTypeReceiver,
				transactionTypeFilter);

		// loadCountries dismisses this at once, because the country data is already in
		// countries, and then opens the transaction type dialog.
		showProgressDialog("Fetching country list");
		loadCountries();
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		// Pairs with the registration in onResume. Unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		getActivity().unregisterReceiver(transactionTypeReceiver);
	}

}
