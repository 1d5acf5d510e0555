/*
 * Hosts the money transfer screens in one container and swaps the report, input and confirm
 * fragments with replace transactions, starting with the report. onCreate sets the static manager,
 * costInfo, transferDetails and countries that fragments and tasks read without holding this
 * activity. It also creates the handler that background tasks post their toasts to. The connect,
 * pending-transfer and report tasks are kept in fields and run through the public methods. The
 * broadcast receiver for the country list, amount and transfer actions is registered only while
 * the activity is resumed.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.util.ArrayList;

public class MoneyTransferActivity extends FragmentActivity {

    /**
     * Static shared state; each onCreate replaces these with fresh objects, which drops what an
     * earlier instance collected.
     */
    public static CostInfo costInfo;
    /**
     * Set from TransferConnectionManager.getInstance in onCreate and disconnected in onDestroy;
     * the tasks read it statically.
     */
    public static TransferConnectionManager manager;
    public static TransferDetails transferDetails;
    public static ArrayList countries;
    /**
     * Created on the UI thread in onCreate, so Runnables that tasks post from background threads
     * run on the UI thread.
     */
    Handler handler;

    /**
     * Built once per activity, so the same receiver is registered in every onResume and
     * unregistered in every onPause.
     */
    private BroadcastReceiver actionReceiver = new TransferActionReceiver(this);

    private MoneyTransferInputFragment inputFragment;
    private MoneyTransferConfirmFragment confirmFragment;
    private MoneyTransferReportFragment reportFragment;

    /**
     * Built with the activity; startNewTransfer runs the current task and then installs a fresh
     * one for the next call.
     */
    private ConnectTask connectionTask = new ConnectTask(this);
    private PendingTransferTask pendingTask = new PendingTransferTask(this);
    private LoadReportTask loadTask = new LoadReportTask(this);

    public final void showReportFragment() {
        // Each show method replaces whatever fragment is in mobile_money_page_container; commit is
        // asynchronous, so the swap happens on a later main-thread pass.
        getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, reportFragment, "MoneyTransferReportFragment").commit();
    }

    public final void showInputFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, inputFragment, "MoneyTransferInputFragment").commit();
    }

    public final void showConfirmFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, confirmFragment, "MoneyTransferConfirmFragment").commit();
    }

    /** Fetches the country list that a new transfer starts from; a task runs once, so a new one is made. */
    public final void startNewTransfer() {
        connectionTask.execute();
        connectionTask = new ConnectTask(this);
    }

    public final void cancelPendingTransfers() {
        pendingTask.execute();
        // Installs a fresh task, since the one just executed cannot run again.
        pendingTask = new PendingTransferTask(this);
    }

    public final void refresh() {
        loadTransferLog();
    }

    /**
     * An AsyncTask runs only once, so a new loadTask is made for the next call.
     */
    public final void loadTransferLog() {
        loadTask.execute();
        loadTask = new LoadReportTask(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before any task runs, because the tasks read MoneyTransferActivity.manager
        // directly.
        manager = TransferConnectionManager.getInstance(this);

        costInfo = new CostInfo();
        transferDetails = new TransferDetails();

        handler = new Handler();
        countries = new ArrayList();

        setContentView(R.layout.money_transfer_container);

        // Kept in fields so that later show calls reuse the same fragment objects instead of
        // building new ones.
        reportFragment = new MoneyTransferReportFragment();
        inputFragment = new MoneyTransferInputFragment();
        confirmFragment = new MoneyTransferConfirmFragment();

        showReportFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the shared connection when this activity goes away; the static field still refers
        // to the manager afterwards.
        manager.disconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume.
        unregisterReceiver(actionReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same three actions are registered on each resume; the unregister call in onPause
        // keeps the receiver from being registered twice.
        IntentFilter actions = new IntentFilter();
        actions.addAction("counrty_list_action");
        actions.addAction("amount_action");
        actions.addAction("money_transfer_action");
        registerReceiver(actionReceiver, actions);
    }
}
