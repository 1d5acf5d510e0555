/*
 * Shows the transfer history list, loaded through the support LoaderManager. onCreate starts
 * loader 0, onCreateLoader returns a TransferLogLoader, and each finished load wraps its cursor in
 * a new TransferHistoryAdapter with "date" as its date column. The new-transfer and cancel buttons
 * get listener objects that hold this fragment. Each onResume tells AppForegroundTracker the app
 * is resumed and starts a LoadFilteredReportTask with the pending transaction ids from
 * ContactStore, so the server is asked about those entries whenever the screen returns.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.util.AppForegroundTracker;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

public final class MoneyTransferReportFragment extends Fragment implements LoaderManager.LoaderCallbacks {

	private Handler handler;
	private ImageButton newTransferButton;
	private ImageButton cancelButton;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.money_transfer_log, container, false);
		dataManager = ContactStore.getInstance(getActivity());
		handler = new Handler ();

		historyList = (ListView) view.findViewById(R.id.money_transfer_history);
		newTransferButton = (ImageButton) view.findViewById(R.id.new_money_transfer);
		newTransferButton.setOnClickListener(new NewTransferClickListener(this));
		cancelButton = (ImageButton) view.findViewById(R.id.cancel_money_transfer);
		cancelButton.setOnClickListener(new CancelTransferClickListener(this));

		return view;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only loader id 0 is used, so onCreateLoader ignores the id it is given.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// Clearing the adapter drops the list's hold on the old cursor before the loader releases
		// it.
		historyList.setAdapter(null);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		// A new adapter is built for each load and wraps the cursor the loader delivered.
		TransferHistoryAdapter adapter = new TransferHistoryAdapter(this, (Cursor) data, "date");
		historyList.setAdapter(adapter);
	}

	@Override
	public final Loader onCreateLoader(int id, Bundle args) {
		// id and args are not used; the loader is tied to this fragment and its activity.
		return new TransferLogLoader(this, getActivity());
	}
	
	@Override
	public final void onResume() {
		AppForegroundTracker.activityResumed();
		// The cast requires the host to be MoneyTransferActivity, whose handler the task posts its
		// failure toast to.
		MoneyTransferActivity activity = (MoneyTransferActivity)getActivity();
		String[] filterStrings = ContactStore.getInstance(getActivity()).getPendingTransactionIds();
		LoadFilteredReportTask task = new LoadFilteredReportTask(activity, filterStrings);
		// A new task is made each time because an AsyncTask runs only once; doInBackground never
		// reads the "" argument.
		task.execute("");
		
		IntentFilter actions = new IntentFilter();
		actions.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_CHECK_STATUS");

		super.onResume();
	}

	@Override
	public final void onPause() {
		super.onPause();
	}
	
	private ListView historyList;

	private ContactStore dataManager;
}
