/*
 * Robolectric tests for the mobile money tab, run against a MoneyTransferServer on the port given
 * in resources. The server is seeded with one account, two countries' worth of types and the
 * credentials also stored in preferences. Each test opens RootActivity, takes the tab's
 * MoneyTransferActivity and drives the new-transfer form, the confirm and password step, the
 * history list or cancel, then checks the toasts, the server's records or ContactStore. Because
 * network replies arrive on other threads, waitFor polls a condition while idling the main looper.
 * tearDown closes the server and disconnects the static manager so that no connection carries into
 * the next test.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;
import com.elvalio.stubs.MoneyTransferServer;
import com.elvalio.stubs.PhoneContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** The mobile money jobs, from RootActivity's tab, against the transfer server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest {

    private MoneyTransferServer server;
    private RootActivity root;
    private MoneyTransferActivity activity;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(ContactStore.class, "instance", null);
        // Reset so that each test's first connection goes to this test's server rather than to a
        // closed one from an earlier test.
        ReflectionHelpers.setStaticField(TransferConnectionManager.class, "instance", null);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                .putString("username", "alice").putString("password", "secret").commit();
        // The port comes from the same resource the app reads, so the app connects to this server.
        server = new MoneyTransferServer(app.getResources().getInteger(R.integer.money_transfer_port));
        server.addAccount("alice", "secret");
        server.addCountry(880, "Bangladesh");
        // Cash in offers two account types, which is why fillForm waits for the account spinner to
        // hold 2 entries.
        server.addTransactionType(880, "Cash in", "Personal", "Agent");
        server.addTransactionType(880, "Bill pay", "Merchant");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // The static manager is disconnected only when one was created.
        if (MoneyTransferActivity.manager != null)
            MoneyTransferActivity.manager.disconnect();
    }

    private void open() {
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        activity = (MoneyTransferActivity) root.getLocalActivityManager().getActivity(RootActivity.TAB_MOBILE_MONEY);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 20 ms, about 10 s; the final assertion uses the latest toast as its
        // message, so a server error explains a timeout.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), condition.call());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** New transfer up to the filled form's submit. */
    private void fillForm(final String amount) throws Exception {
        open();
        view(R.id.new_money_transfer).performClick();
        waitFor(() -> view(R.id.account_type) != null && ((Spinner) view(R.id.account_type)).getCount() == 2);
        type(R.id.transaction_number, "01711000000");
        type(R.id.amount, amount);
        type(R.id.notification_number, "01811000000");
        view(R.id.submit_button).performClick();
    }

    /** Confirms a filled form with this password. */
    private void confirmWith(String typed) throws Exception {
        fillForm("200");
        waitFor(() -> view(R.id.confirm_button) != null);
        view(R.id.confirm_button).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(password.isShowing());
        ((EditText) password.findViewById(R.id.confirmation_password)).setText(typed);
        password.findViewById(R.id.ok_button).performClick();
    }

    @Test
    public void newTransferFillsTheFormAndShowsTheCost() throws Exception {
        // India is added after Bangladesh, so it sits at index 1 in the country spinner with one
        // type and one account type.
        server.addCountry(91, "India");
        server.addTransactionType(91, "Remittance", "Bank");
        open();
        view(R.id.new_money_transfer).performClick();
        waitFor(() -> view(R.id.account_type) != null && ((Spinner) view(R.id.account_type)).getCount() == 2);
        assertEquals("Bangladesh", ((Spinner) view(R.id.country_name)).getSelectedItem());
        assertEquals(2, ((Spinner) view(R.id.transaction_type)).getCount());
        assertEquals("Personal", ((Spinner) view(R.id.account_type)).getItemAtPosition(0));

        ((Spinner) view(R.id.country_name)).setSelection(1);
        waitFor(() -> ((Spinner) view(R.id.transaction_type)).getCount() == 1);
        assertEquals("Remittance", ((Spinner) view(R.id.transaction_type)).getSelectedItem());
        assertEquals("Bank", ((Spinner) view(R.id.account_type)).getSelectedItem());
        assertEquals(1, ((Spinner) view(R.id.account_type)).getCount());
        // Once the types for the new country have loaded, the loading dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((Spinner) view(R.id.country_name)).setSelection(0);
        waitFor(() -> ((Spinner) view(R.id.transaction_type)).getCount() == 2);
        // Leaving the tab and coming back must not reload or duplicate the countries; the spinner
        // still holds 2.
        root.getTabHost().setCurrentTabByTag(RootActivity.TAB_PHONE_BOOK);
        root.getTabHost().setCurrentTabByTag(RootActivity.TAB_MOBILE_MONEY);
        idle();
        assertEquals(2, ((Spinner) view(R.id.country_name)).getCount());

        // With the three text fields still empty, submit stops at the fill-up toast and sends
        // nothing.
        view(R.id.submit_button).performClick();
        assertEquals(activity.getString(R.string.please_fill_up_all_fields), ShadowToast.getTextOfLatestToast());

        type(R.id.transaction_number, "01711000000");
        type(R.id.amount, "200");
        type(R.id.notification_number, "01811000000");
        view(R.id.submit_button).performClick();
        waitFor(() -> view(R.id.cost) != null);
        // The confirm screen shows the cost returned by the server for 200 and echoes the form's
        // values.
        assertEquals("3.00", text(R.id.cost));
        assertEquals("Cash in", text(R.id.transaction_type));
        assertEquals("01711000000", text(R.id.transaction_number));
        assertEquals("01811000000", text(R.id.notification_number));
        assertEquals("Bangladesh", text(R.id.country_name));
    }

    /**
     * Returns 0 while the list is missing, too short, or has a header at that position (any view
     * type other than 0), so waitFor keeps polling; otherwise it returns the resource id of the
     * row's status icon.
     */
    private int icon(int position) {
        ListView list = (ListView) view(R.id.money_transfer_history);
        if (list == null || list.getAdapter() == null || list.getAdapter().getCount() <= position
                || list.getAdapter().getItemViewType(position) != 0)
            return 0;
        View row = list.getAdapter().getView(position, null, list);
        return shadowOf(row.findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId();
    }

    private long serverTransfer(String number) {
        // Sends a raw tab-separated TRANSFER request, with user, password, country code, type,
        // account type, number, amount 50 and notification number, and parses the new id from the
        // reply's second field.
        return Long.parseLong(server.answer("TRANSFER\talice\tsecret\t880\tCash in\tAgent\t" + number + "\t50\t018").split("\t")[1]);
    }

    @Test
    public void historyListsTransfersUnderDateHeadersAndRefreshesPendingOnes() throws Exception {
        ContactStore store = ContactStore.getInstance(RuntimeEnvironment.getApplication());
        long yesterday = System.currentTimeMillis() - 86400000L;
        // A failed transfer from yesterday forms the second date group: header at row 3 and row at
        // 4.
        store.putTransfer(5, "01700000000", "20", MoneyTransferServer.FAILURE, yesterday);
        long settled = serverTransfer("01711000000");
        // Both pending transfers are stored with date 0 but are listed under today's header at
        // rows 1 and 2, with the later 01722 transfer first.
        store.putTransfer(settled, "01711000000", "50", ContactStore.TRANSFER_PENDING, 0);
        Thread.sleep(5); // the server dates each transfer
        store.putTransfer(serverTransfer("01722000000"), "01722000000", "50", ContactStore.TRANSFER_PENDING, 0);
        // Only the first transfer is settled on the server, so opening the tab must turn row 2 to
        // success while row 1 stays pending.
        server.setStatus(settled, MoneyTransferServer.SUCCESS);
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY)
                .addContact("Bob", false, null, "01722000000");
        open();
        waitFor(() -> icon(2) == R.drawable.ic_mtu_success);
        ListView list = (ListView) view(R.id.money_transfer_history);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(R.drawable.ic_mtu_pending, icon(1));
        assertEquals(R.drawable.ic_mtu_failure, icon(4));
        assertEquals("Bob", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.pcl_name)).getText().toString());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("01711000000", ((TextView) row.findViewById(R.id.pcl_name)).getText().toString());
        // With no contact for 01711000000, the row shows the number as its name and "Unknown"
        // below it.
        assertEquals("Unknown", ((TextView) row.findViewById(R.id.pcl_number)).getText().toString());
        assertEquals("Amount: 50", ((TextView) row.findViewById(R.id.pcl_duration)).getText().toString());
        assertEquals(java.text.DateFormat.getDateInstance().format(new java.util.Date(yesterday)),
                ((TextView) list.getAdapter().getView(3, null, list)).getText().toString());
    }

    @Test
    public void rightPasswordSendsTheTransferAndStoresItPending() throws Exception {
        confirmWith("secret");
        // Row 1 is the first transfer under today's header; a pending icon there means the reply
        // was stored.
        waitFor(() -> icon(1) == R.drawable.ic_mtu_pending);
        String[] pending = ContactStore.getInstance(activity).getPendingTransactionIds();
        assertEquals(1, pending.length);
        // The server's record keeps the number at field 1, the amount at field 2 and the
        // notification number at field 8.
        String[] sent = server.getTransfer(Long.parseLong(pending[0]));
        assertEquals("01711000000", sent[1]);
        assertEquals("200", sent[2]);
        assertEquals("01811000000", sent[8]);
    }

    @Test
    public void wrongPasswordIsRefusedAndBackReturnsToTheForm() throws Exception {
        confirmWith("guess");
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal closes the confirm screen's progress dialog and stores nothing as pending.
        assertFalse(MoneyTransferConfirmFragment.progressDialog.isShowing());
        assertEquals(0, ContactStore.getInstance(activity).getPendingTransactionIds().length);
        view(R.id.back_button).performClick();
        idle();
        assertTrue(view(R.id.submit_button) != null);
    }

    @Test
    public void serverErrorClosesTheDialogAndShowsItsMessage() throws Exception {
        // A non-numeric amount is sent as is and refused by the server, whose message is shown as
        // the toast.
        fillForm("ten");
        waitFor(() -> "Invalid amount".equals(ShadowToast.getTextOfLatestToast()));
        // After the error the input fragment's static progress dialog is cleared and the form is
        // still shown.
        assertEquals(null, MoneyTransferInputFragment.progressDialog);
        assertTrue(view(R.id.submit_button) != null);
        root.getTabHost().setCurrentTabByTag(RootActivity.TAB_PHONE_BOOK);
        root.getTabHost().setCurrentTabByTag(RootActivity.TAB_MOBILE_MONEY);
        // After leaving the tab and returning, a new submit must produce exactly one more toast.
        int toasts = ShadowToast.shownToastCount();
        view(R.id.submit_button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void unreachableServerClosesTheDialogsWithToasts() throws Exception {
        // Closing the server first makes both the refresh of the stored pending transfer and the
        // new-transfer request fail.
        server.close();
        ContactStore.getInstance(RuntimeEnvironment.getApplication()).putTransfer(7, "01711000000", "50", ContactStore.TRANSFER_PENDING, 0);
        open();
        waitFor(() -> activity.getString(R.string.update_failed_alert).equals(ShadowToast.getTextOfLatestToast()));
        view(R.id.new_money_transfer).performClick();
        waitFor(() -> activity.getString(R.string.connection_closed_alert).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TransferConnectionManager.progressDialog.isShowing());
    }

    @Test
    public void cancelCancelsThePendingTransfers() throws Exception {
        long id = serverTransfer("01711000000");
        ContactStore.getInstance(RuntimeEnvironment.getApplication()).putTransfer(id, "01711000000", "50", ContactStore.TRANSFER_PENDING, 0);
        open();
        // Cancel acts on the stored pending transfer: its row turns to the failure icon and the
        // server records FAILURE in field 3.
        view(R.id.cancel_money_transfer).performClick();
        waitFor(() -> icon(1) == R.drawable.ic_mtu_failure);
        assertEquals(String.valueOf(MoneyTransferServer.FAILURE), server.getTransfer(id)[3]);
    }
}
