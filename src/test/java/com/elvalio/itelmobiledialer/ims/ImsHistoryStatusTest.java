/*
 * Robolectric tests that drive the chat tab of RootActivity against a ContactStore database the
 * tests fill with conversations, groups and messages. They check the history rows, the chats that
 * clicking a row starts, paging and deletion by ticking, the presence status and note, and the
 * profile picture upload. setUp resets the store and broadcast singletons and records every intent
 * broadcast on the dialer GUI action into requests. The open, click and settle helpers idle the
 * main looper in rounds so that background work posted back to the UI has run before anything is
 * asserted. rowText and status flatten the visible state into short strings that the tests
 * compare.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;
import com.elvalio.stubs.PhoneContactsProvider;
import com.elvalio.stubs.ProfilePictureServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The chat tab's jobs, from RootActivity's tab; the test stores the dialer engine's messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ImsHistoryStatusTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Intents caught by the receiver registered in setUp, in arrival order; a test can read a
     * given broadcast by its index.
     */
    private final List<Intent> requests = new ArrayList<Intent>();
    private ImsContainerActivity ims;

    @Before
    public void setUp() {
        // Clearing the singleton makes the next getInstance build a store for this test's
        // application instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(ContactStore.class, "instance", null);
        // Reset for the same reason, so the receiver below and the app's own senders share one
        // fresh LocalBroadcastManager.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The SIPProvider singleton is not reset between tests, so the URL the picture test sets
        // must be cleared here.
        SIPProvider.getInstance().profilePictureBaseUrl = "";
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requests.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    }

    @Test
    public void historyShowsEachConversationUnderItsDayAndOpensIt() throws Exception {
        // Only 8801711 gets a contact name, so its row shows "Ann" while the other numbers show
        // "Unknown".
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY).addContact("Ann", false, null, "8801711");
        long now = System.currentTimeMillis();
        sql("INSERT INTO imsgroups (groupid, name) VALUES ('g1', 'Team')");
        sql("INSERT INTO groupmembers (groupid, number) VALUES ('g1', '1555'), ('g1', '2666')");
        // Arguments follow message(): number, groupid, content, type, date, delivery status, seen;
        // both of Ann's messages are unseen, which gives the unread count 2.
        message("8801711", null, "old", 1, now - 2000, 0, 0);
        message("8801711", null, "hi :)", 1, now - 1000, 0, 0);
        // Seen is 1 here, so this row's unread badge is hidden and rowText reports "-".
        message("4888", null, "yo", 0, now - 3000, 200, 1);
        // A group message dated a full day earlier, with delivery status 404, lands under
        // "Yesterday" and reads "Sending failed" instead of its content.
        message("1555", "g1", "[file]:/a.jpg", 0, now - 24 * 3600000, 404, 1);
        open();
        // Only the first row of a day shows the day header; row 1 is also from today, so its
        // header is hidden.
        assertEquals("Today/Ann/8801711/hi :)/2", rowText(0));
        // The ":)" inside "hi :)" is replaced by one ImageSpan within the first five characters.
        assertEquals(1, ((Spanned) text(row(0), R.id.pcl_duration)).getSpans(0, 5, ImageSpan.class).length);
        assertEquals("-/4888/Unknown/yo/-", rowText(1));
        // Group rows show the group name and a count of the two members inserted above, instead of
        // a number.
        assertEquals("Yesterday/Team/2 Participants/Sending failed/-", rowText(2));

        row(0).findViewById(R.id.pcl_content).performClick();
        assertEquals("8801711", shadowOf(ims).getNextStartedActivity().getStringExtra("number"));
        row(2).findViewById(R.id.pcl_content).performClick();
        assertEquals("g1", shadowOf(ims).getNextStartedActivity().getStringExtra("groupid"));
        // A newer message from 4888 plus the newmessage broadcast refreshes the list: 4888 moves
        // to the top with one unread message, and Ann's row loses its header because it is no
        // longer first for today.
        message("4888", null, "back", 1, now, 0, 0);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra("newmessage", "4888"));
        settle();
        assertEquals("Today/4888/Unknown/back/1", rowText(0));
        assertEquals("-/Ann/8801711/hi :)/2", rowText(1));
    }

    @Test
    public void tickedConversationsAreDeletedAndLongHistoriesLoadByPages() throws Exception {
        // Twenty-five one-to-one conversations, numbers 100 to 124, dated 1000 to 1024 ms after
        // the epoch and all seen, plus one group conversation at 5000 ms, give 26 rows.
        for (int i = 0; i < 25; i++)
            message("" + (100 + i), null, "m", 1, 1000 + i, 0, 1);
        message("1555", "g1", "g", 1, 5000, 0, 1);
        open();
        assertEquals(20, list().getCount());
        // The first page holds 20 rows; selecting the last one loads the other 6.
        list().setSelection(19);
        settle();
        assertEquals(26, list().getCount());

        list().setSelection(0);
        // The first click enters tick mode and the second one, below, deletes the ticked rows.
        click(R.id.history_select);
        // Row 2 is ticked twice, which unticks it, so only rows 0 and 1 are deleted: the group
        // (5000 ms) and number 124. This leaves 24 rows with 123 on top.
        for (int row : new int[] { 0, 1, 2, 2 })
            row(row).findViewById(R.id.item_select).performClick();
        click(R.id.history_select);
        assertEquals(24, list().getCount());
        // The dates fall in the first seconds after the epoch, so the top row's header shows that
        // date in this format.
        assertEquals("01, Jan 1970/123/Unknown/m/-", rowText(0));
    }

    @Test
    public void choosingAStatusChecksOnlyItStoresAndPostsIt() throws Exception {
        open();
        // Busy, then available twice: a second click on the checked choice keeps it checked, and
        // status() expects only available as 1.
        click(R.id.ims_status_busy_chek);
        click(R.id.ims_status_available_chek);
        click(R.id.ims_status_available_chek);
        assertEquals("Available 1000", status());
        assertEquals("available", app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("presence_status", null));
        // Index 2 is the third broadcast caught since setUp; it carries the changestatus extra.
        assertTrue(requests.get(2).hasExtra("changestatus"));
        assertEquals(app.getString(R.string.status_posted), ShadowToast.getTextOfLatestToast());
        // A freshly built RootActivity still shows the choice, so the status is read back from the
        // stored preference.
        open();
        assertEquals("Available 1000", status());
    }

    @Test
    public void theNoteDialogEditsTheNoteAndCancelKeepsIt() throws Exception {
        open();
        EditText note = noteDialog();
        // 600 characters go in, but the note field keeps only 500.
        note.setText(new String(new char[600]));
        assertEquals(500, note.length());
        note.setText("out :)");
        // Only the positive button saves; the second dialog is cancelled, so the note stays "out
        // :)" and just one broadcast is recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        noteDialog().setText("x");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("out :)", app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("presence_note", null));
        // The ":)" in the saved note is shown as one ImageSpan in the status line.
        assertEquals(1, ((Spanned) text(ims.getWindow().getDecorView(), R.id.ims_status_textview)).getSpans(0, 6, ImageSpan.class).length);
        assertEquals(1, requests.size());
    }

    @Test
    public void aPickedPictureIsUploadedAndShownAndAFailedPickSaysSo() throws Exception {
        open();
        // With the empty base URL set in setUp, the upload button is hidden; after an account and
        // the server's URL are set, a reopened tab shows it.
        assertEquals(View.GONE, ims.findViewById(R.id.upload_image).getVisibility());
        ProfilePictureServer server = new ProfilePictureServer();
        server.addAccount("ann", "pw");
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("username", "ann").putString("password", "pw").commit();
        SIPProvider.getInstance().profilePictureBaseUrl = server.baseUrl();
        open();
        Intent chooser = pick();
        ImsStatusFragment status = (ImsStatusFragment) ims.getSupportFragmentManager().findFragmentById(R.id.ims_status);
        // Writing bytes to the fragment's camera file makes a RESULT_OK with null data look like a
        // camera capture of those three bytes.
        Files.write(Paths.get(status.cameraImageUri.getPath()), new byte[] { 1, 2, 3 });
        shadowOf(ims).receiveResult(chooser, Activity.RESULT_OK, null);
        // The upload runs off the main thread, so the test settles up to 100 times until the
        // success toast appears.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(app.getString(R.string.profile_picture_uploaded)); i++)
            settle();
        assertArrayEquals(new byte[] { 1, 2, 3 }, server.picture("ann"));
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) ims.findViewById(R.id.ownerImage)).getDrawable();
        // The owner image must be decoded from the local profile picture file, not from the
        // server.
        assertEquals(ProfilePictureHelper.getProfilePictureFile(app, null).getPath(), shadowOf(shown.getBitmap()).getCreatedFromPath());

        Intent again = pick();
        // With no camera file and a cancelled result, the fragment reports that nothing was
        // selected.
        status.cameraImageUri = null;
        shadowOf(ims).receiveResult(again, Activity.RESULT_CANCELED, null);
        assertEquals("No image was selected", ShadowToast.getTextOfLatestToast());
        // A content URI that no provider answers cannot be turned into a file path, so the upload
        // is refused with a toast.
        shadowOf(ims).receiveResult(pick(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        assertEquals("Selected file path could not be resolved", ShadowToast.getTextOfLatestToast());
        server.close();
    }

    /**
     * Each call builds a new RootActivity, switches to the chat tab and takes that tab's child
     * activity, so state seen afterwards has come through the store and preferences.
     */
    private void open() throws Exception {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.getTabHost().setCurrentTabByTag(RootActivity.TAB_IMS);
        ims = (ImsContainerActivity) root.getLocalActivityManager().getActivity(RootActivity.TAB_IMS);
        settle();
    }

    private ListView list() {
        return (ListView) ims.findViewById(R.id.history_list);
    }

    private View row(int row) {
        return list().getChildAt(row);
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }

    /** The row's day header, name, second line, last message and unread count; "-" for a hidden one. */
    private String rowText(int row) {
        String shown = "";
        for (int id : new int[] { R.id.pcl_header, R.id.pcl_name, R.id.pcl_number, R.id.pcl_duration, R.id.notification })
            shown += "/" + (row(row).findViewById(id).isShown() ? text(row(row), id) : "-");
        return shown.substring(1);
    }

    /** The current state shown, and which of available, busy, away and offline are checked. */
    private String status() {
        String shown = text(ims.getWindow().getDecorView(), R.id.ims_status_current_state) + " ";
        for (int id : new int[] { R.id.ims_status_available_chek, R.id.ims_status_busy_chek, R.id.ims_status_away_chek, R.id.ims_status_offline_chek })
            shown += ((CheckedTextView) ims.findViewById(id)).isChecked() ? 1 : 0;
        return shown;
    }

    private void click(int id) throws Exception {
        ims.findViewById(id).performClick();
        settle();
    }

    private EditText noteDialog() throws Exception {
        click(R.id.ims_status_layout);
        return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private Intent pick() throws Exception {
        click(R.id.upload_image);
        return shadowOf(ims).getNextStartedActivityForResult().intent;
    }

    /**
     * Values bind to the seven placeholders in order, so callers must pass all seven, using null
     * for no group.
     */
    private void message(Object... values) {
        sql("INSERT INTO messages (number, groupid, messagecontent, messagetype, date, deliverystatus, seen) VALUES (?, ?, ?, ?, ?, ?, ?)", values);
    }

    private void sql(String sql, Object... values) {
        ContactStore.getInstance(app).getWritableDatabase().execSQL(sql, values);
    }

    /**
     * About 250 ms in total: 25 rounds of idling the main looper with a short sleep between them,
     * so that results posted from background threads run before the next assertion.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
