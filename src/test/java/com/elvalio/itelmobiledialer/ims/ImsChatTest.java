/*
 * Tests the chat screen, SendMessageActivity, under Robolectric with the test acting as the dialer
 * engine. row writes presence, message, group and member rows straight into ContactStore's
 * database. report sends broadcasts on the message intent, and the dialer-action intents the
 * screen sends are kept whole in requests. request and last read the newest of these after idling
 * the main looper. open builds the screen from an intent and settles, and type, pad, options and
 * pickPeople drive its input, pads, long-press popup and people picker. setUp gives every test
 * fresh singletons and two presence rows, Ann online and Cid.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.EmoticonRegistry;
import com.elvalio.stubs.MediaStoreProvider;
import com.elvalio.stubs.PhoneContactsProvider;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen's jobs, opened by the intents that start it. The test plays the dialer engine: it
 * stores messages, groups and app users in ContactStore, reports on the message intent and reads
 * the requests on the dialer intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ImsChatTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Intent> requests = new ArrayList<Intent>();
    private SendMessageActivity chat;

    @Before
    public void setUp() {
        // Clearing both singletons makes each test build its database and broadcast manager on the
        // current test application. Otherwise state from an earlier test would leak in.
        ReflectionHelpers.setStaticField(ContactStore.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Each test starts registered and with file transfer off; tests that need otherwise change
        // these before opening the screen.
        SIPProvider.registered = true;
        SIPProvider.getInstance().FILE_TRANSFER = false;
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requests.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        // Ann's presence state 1 gives the online icon. Cid's number, 3777, is the one the group
        // tests add and show.
        row("presence", "number", "8801711000", "name", "Ann", "presencestate", 1, "presencenote", "hi :)");
        row("presence", "number", "3777", "name", "Cid", "presencestate", 3);
    }

    @Test
    public void oneToOneChatShowsPeerAndConversationAndSendsTypedText() throws Exception {
        message("8801711000", null, "hello", 1);
        // The number is given with "+", spaces and a hyphen, and the screen shows it as digits
        // only.
        open(new Intent().putExtra("number", "+880 1711-000"));
        assertEquals("8801711000", text(R.id.name));
        ImageView presence = (ImageView) chat.findViewById(R.id.state);
        assertEquals(android.R.drawable.presence_online, shadowOf(presence.getDrawable()).getCreatedFromResId());
        assertEquals(1, chat.messageList.getCount());

        type("how are you :)");
        // The request carries the peer and the text, and the input is cleared after sending.
        assertArrayEquals(new String[] { "8801711000", "how are you :)" }, request("outgoingmessage"));
        assertEquals("", chat.messageInput.getText().toString());

        // Empty text sends nothing, so the request count stays at one.
        type("");
        assertEquals(1, requests.size());

        // While unregistered, sending shows a toast and keeps the typed text in the input.
        SIPProvider.registered = false;
        type("later");
        assertEquals(app.getString(R.string.dialer_not_registered), ShadowToast.getTextOfLatestToast());
        assertEquals("later", chat.messageInput.getText().toString());
    }

    @Test
    public void arrivingMessageShowsInTheListAndCountsAsSeen() throws Exception {
        open(new Intent().putExtra("number", "8801711000"));
        // The message is stored after the screen has opened. The newmessage report makes the
        // screen show it, and it is counted as seen, which leaves zero unseen.
        message("8801711000", null, "news", 1);
        report("newmessage", "8801711000");
        assertEquals(1, chat.messageList.getCount());
        assertEquals("news", ((TextView) chat.messageList.getChildAt(0).findViewById(R.id.message_text)).getText().toString());
        assertEquals(0, ContactStore.getInstance(app).getUnseenMessageCount("8801711000"));
    }

    @Test
    public void newGroupIsCreatedAndTypesOnceTheDialerGivesItsId() throws Exception {
        SIPProvider.getInstance().FILE_TRANSFER = true;
        // The selected numbers are reduced to digits and joined with ";" in the creategroup
        // request.
        open(new Intent().putExtra("selectednumbers", new String[] { "+1 555", "2-666" })
                .putExtra("groupname", "Team").putExtra("create_group", true));
        assertArrayEquals(new String[] { "1555;2666", "Team" }, request("creategroup"));
        // Input stays disabled until the groupcreated report gives the group id.
        assertFalse(chat.messageInput.isEnabled());

        group("g1", 1, "1555", "2666");
        report("groupcreated", "g1");
        assertTrue(chat.messageInput.isEnabled());
        type("hi all");
        assertArrayEquals(new String[] { "g1", "hi all" }, request("outgoinggroupmessage"));
        // Item 2 of the file pad opens a picker; the returned file path is sent with the group id.
        pad(R.id.button_filetransfer, 2);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/sdcard/a.jpg"))));
        assertArrayEquals(new String[] { "g1", "/sdcard/a.jpg" }, request("outgoingfile"));
    }

    @Test
    public void groupPeopleNameLeaveAndMembersDialog() throws Exception {
        // The remove-member permission is 0, so the remove option starts hidden.
        group("g1", 0, "1555", "3777");
        open(new Intent().putExtra("groupid", "g1"));
        assertEquals("Team", text(R.id.name));
        assertEquals(View.GONE, chat.findViewById(R.id.textViewRemovePeople).getVisibility());

        chat.findViewById(R.id.textViewAddPeople).performClick();
        // Row 1 of the picker with request code 1001 is ticked, and 3777 is added.
        pickPeople(1001, 1);
        assertArrayEquals(new String[] { "g1", "3777" }, request("addgroupmember"));

        chat.findViewById(R.id.textViewRemovePeople).performClick();
        // The removal picker, with request code 1002, lists the group's two members; ticking row 0
        // removes 1555.
        assertEquals(2, pickPeople(1002, 0).getListView().getCount());
        assertArrayEquals(new String[] { "g1", "1555" }, request("removegroupmember"));

        chat.findViewById(R.id.textViewChangeGroupName).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Crew");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new name is requested and also shown in the header straight away.
        assertArrayEquals(new String[] { "g1", "Crew" }, request("changegroupname"));
        assertEquals("Crew", text(R.id.name));

        chat.findViewById(R.id.contact_info_bar).performClick();
        idle();
        GroupDialogFragment members = (GroupDialogFragment) chat.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView rows = ((AlertDialog) members.getDialog()).getListView();
        View cid = rows.getAdapter().getView(1, null, rows);
        assertEquals("Cid", ((TextView) cid.findViewById(R.id.textViewContactName)).getText().toString());
        // Cid's row, at index 1, has no remove button because of the permission above. It also has
        // no add-to-contact button, while the row for 1555 has one, and that button opens a
        // contact insert carrying 1555.
        assertEquals(View.GONE, cid.findViewById(R.id.imageButtonRemove).getVisibility());
        cid.findViewById(R.id.imageButtonCall).performClick();
        idle();
        assertEquals("3777", last().getStringExtra("startcall"));
        assertEquals(View.GONE, cid.findViewById(R.id.imageButtonAddToContact).getVisibility());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.imageButtonAddToContact).performClick();
        assertEquals("1555", shadowOf(chat).getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.PHONE));

        chat.findViewById(R.id.textViewLeaveChat).performClick();
        idle();
        // Leaving sends the group id and finishes the screen.
        assertEquals("g1", last().getStringExtra("leavegroup"));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void emoticonPadAndAttachmentsSendThroughTheDialer() throws Exception {
        SIPProvider.getInstance().FILE_TRANSFER = true;
        open(new Intent().putExtra("number", "8801711000"));
        // The send button is hidden while the input is empty and appears once there is text.
        assertEquals(View.GONE, chat.sendButton.getVisibility());
        pad(R.id.button_emoticon, 0);
        assertEquals(":)", chat.messageInput.getText().toString());
        assertEquals(View.VISIBLE, chat.sendButton.getVisibility());

        File file = new File(android.os.Environment.getExternalStorageDirectory(), "notes.txt");
        file.createNewFile();
        // notes.txt must exist in external storage so that the file chooser lists it. Item 3 opens
        // the chooser, and its first entry is the one picked.
        pad(R.id.button_filetransfer, 3);
        IntentForResult chooser = shadowOf(chat).getNextStartedActivityForResult();
        FileChooserActivity files = Robolectric.buildActivity(FileChooserActivity.class, chooser.intent).setup().get();
        files.getListView().performItemClick(null, 0, 0);
        shadowOf(chat).receiveResult(chooser.intent, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        assertArrayEquals(new String[] { "8801711000", file.getPath() }, request("outgoingfile"));

        pad(R.id.button_filetransfer, 2);
        IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(file.getPath(), request("outgoingfile")[1]);

        // The media provider resolves content URIs to file paths. The two resolve entries let the
        // capture intents find an activity.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        pad(R.id.button_filetransfer, 0);
        IntentForResult photo = shadowOf(chat).getNextStartedActivityForResult();
        // The photo result carries no data; the path sent is a .jpg file.
        shadowOf(chat).receiveResult(photo.intent, Activity.RESULT_OK, null);
        String photoPath = request("outgoingfile")[1];
        assertTrue(photoPath.endsWith(".jpg"));
        pad(R.id.button_filetransfer, 1);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled video capture leaves the photo file in place.
        assertTrue(new File(photoPath).exists());
        pad(R.id.button_filetransfer, 1);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "99")));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        pad(R.id.button_filetransfer, 1);
        IntentForResult video = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(video.intent, Activity.RESULT_OK, new Intent().setData(media.addFile("/sdcard/clip.mp4")));
        assertEquals("/sdcard/clip.mp4", request("outgoingfile")[1]);

        chat.findViewById(R.id.button_sound).performClick();
        idle();
        View recorder = chat.getSupportFragmentManager().findFragmentByTag("soundrecorderfragment").getView();
        // The first click starts the recording and the second stops it, which sends a .3gp file
        // and closes the pad.
        recorder.performClick();
        recorder.performClick();
        assertTrue(request("outgoingfile")[1].endsWith(".3gp"));
        assertEquals(View.GONE, chat.findViewById(R.id.emo_pad_container).getVisibility());
    }

    @Test
    public void longPressCopiesDeletesAndForwardsToAPickedNumber() throws Exception {
        // Bob has two numbers; the second is forwarded below.
        long bob = Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY)
                .addContact("Bob", false, null, "+1 (555) 000", "+44 123-45");
        message("8801711000", null, "first", 1);
        message("8801711000", null, "second", 0);
        open(new Intent().putExtra("number", "8801711000"));

        // Row 0 holds "first", the older message.
        options(0).copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        options(0).deleteButton.performClick();
        // After row 0 is deleted, one message is left, and "second" moves to row 0, where the next
        // long press finds it.
        settle();
        assertEquals(1, chat.messageList.getCount());

        options(0).forwardButton.performClick();
        IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(bob))));
        IntentForResult confirm = shadowOf(chat).getNextStartedActivityForResult();
        ConfirmDialogue numbers = Robolectric.buildActivity(ConfirmDialogue.class, confirm.intent).setup().get();
        assertEquals("Bob", numbers.getTitle().toString());
        // Position 1 picks Bob's second number, "+44 123-45", which is forwarded as "4412345" with
        // the message text as compose.
        numbers.getListView().performItemClick(null, 1, 1);
        shadowOf(chat).receiveResult(confirm.intent, Activity.RESULT_OK, shadowOf(numbers).getResultIntent());
        Intent forwarded = shadowOf(chat).getNextStartedActivity();
        assertEquals("4412345", forwarded.getStringExtra("number"));
        assertEquals("second", forwarded.getStringExtra("compose"));
    }

    @Test
    public void conversationOpensAtTheBottomAndScrollingUpLoadsAnOlderPage() throws Exception {
        // 55 messages, while the first page holds 50.
        for (int i = 0; i < 55; i++)
            message("8801711000", null, "m" + i, i % 2);
        open(new Intent().putExtra("number", "8801711000"));
        assertEquals(50, chat.messageList.getCount());
        // The screen opens on the newest 50 messages, scrolled to the last row, 49.
        assertEquals(49, chat.messageList.getLastVisiblePosition());

        chat.messageList.setSelection(0);
        settle();
        assertEquals(55, chat.messageList.getCount());
        // Scrolling to the top loads the older 5 messages. The first visible position becomes 5,
        // so the rows seen before stay in view.
        assertEquals(5, chat.messageList.getFirstVisiblePosition());
    }

    @Test
    public void emoticonsShowAsImagesWhereTheirTextStands() {
        // Three emoticons give three image spans, and the text between the first and third spans
        // is " b ". A null input gives empty text.
        Spanned text = EmoticonRegistry.addEmoticons(app, "a :) b <3 :)");
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(3, spans.length);
        assertEquals(" b ", text.subSequence(text.getSpanEnd(spans[0]), text.getSpanStart(spans[2])).toString());
        assertEquals(0, EmoticonRegistry.addEmoticons(app, null).length());
    }

    private void open(Intent intent) throws Exception {
        chat = Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
        settle();
    }

    private void type(String text) {
        chat.messageInput.setText(text);
        chat.sendButton.performClick();
        idle();
    }

    /**
     * The button fills the pad container, whose first child is a grid, and the item is clicked by
     * its position.
     */
    private void pad(int button, int item) {
        chat.findViewById(button).performClick();
        idle();
        AdapterView<?> grid = (AdapterView<?>) ((android.view.ViewGroup) chat.findViewById(R.id.emo_pad_container)).getChildAt(0);
        grid.performItemClick(null, item, item);
        idle();
    }

    private MessageOptionsPopup options(int row) {
        // A long press on a row must show the options popup before its buttons are used.
        chat.messageList.getChildAt(row).performLongClick();
        assertTrue(chat.optionsPopup.isShowing());
        return chat.optionsPopup;
    }

    /** Ticks the row in the people selection the chat started for the request, and returns its choice. */
    private IMSPeopleSelectionActivity pickPeople(int requestCode, int tick) {
        // The started picker must carry the expected request code, so the wrong action fails here.
        IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        IMSPeopleSelectionActivity people = Robolectric.buildActivity(IMSPeopleSelectionActivity.class, started.intent).setup().get();
        ListView list = people.getListView();
        View ticked = list.getAdapter().getView(tick, null, list);
        ticked.performClick();
        // The other row is bound into the ticked row's view, reused the way a scrolling list
        // recycles views, before Done is pressed. The result still names only the ticked row.
        list.getAdapter().getView(1 - tick, ticked, list);
        people.findViewById(R.id.button_done).performClick();
        shadowOf(chat).receiveResult(started.intent, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
        idle();
        return people;
    }

    private String text(int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }

    private Intent last() {
        idle();
        // Idles first, so requests posted by the last action are in the list.
        return requests.get(requests.size() - 1);
    }

    private String[] request(String extra) {
        // The assertion message names the missing extra.
        assertTrue(extra, last().hasExtra(extra));
        return last().getStringArrayExtra(extra);
    }

    private void report(String extra, String value) throws Exception {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra(extra, value));
        settle();
    }

    private void group(String id, int permissions, String... numbers) {
        // The permissions value sets who may remove members; sending messages is always allowed in
        // these groups.
        row("imsgroups", "groupid", id, "name", "Team", "removememberpermission", permissions, "sendmessagepermission", 1);
        for (String number : numbers)
            row("groupmembers", "groupid", id, "number", number);
    }

    private void message(String number, String groupId, String content, int type) {
        row("messages", "number", number, "groupid", groupId, "messagecontent", content, "messagetype", type,
                "date", System.currentTimeMillis(), "deliverystatus", 200);
    }

    private void row(String table, Object... columns) {
        ContentValues values = new ContentValues();
        // The arguments come as column and value pairs. Values are stored as strings, and nulls
        // stay null.
        for (int i = 0; i < columns.length; i += 2)
            values.put((String) columns[i], columns[i + 1] == null ? null : String.valueOf(columns[i + 1]));
        ContactStore.getInstance(app).getWritableDatabase().insert(table, null, values);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void settle() throws InterruptedException {
        // 25 rounds of a 10 ms sleep plus 10 ms of simulated time, about 250 ms in all, let
        // database loads and broadcasts from other threads reach the screen.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
