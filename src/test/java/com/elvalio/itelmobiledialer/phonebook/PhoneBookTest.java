/*
 * Drives the phone book screens under Robolectric against a PhoneContactsProvider registered at
 * the contacts authority, which holds four contacts, three of them with numbers. Most tests go
 * through open(), which starts RootActivity, switches to the phone book tab and polls until the
 * loaded list shows its three rows. One test starts ShowDetailsActivity directly, and one calls
 * the section index builder on a cursor. Dialer requests that the screens broadcast locally are
 * captured in requests, and the static SIPProvider flags that tests switch on are reset after each
 * test.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.data.PresenceInfo;
import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;
import com.elvalio.stubs.PhoneContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/** The phone book jobs, from RootActivity's tab (or the details intent), over the contacts provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

    /**
     * Registered at ContactsContract.AUTHORITY, so the app's contact queries resolve to it; it is
     * rebuilt for each test in setUp.
     */
    private PhoneContactsProvider contacts;
    private PhoneBookContainerActivity activity;
    /**
     * Every local broadcast with the dialer GUI action, in arrival order; tests index it by how
     * many requests came before.
     */
    private final ArrayList<Intent> requests = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        // Nulls ContactStore's static instance field so a store cached by an earlier test,
        // possibly already holding the presence row with _id 7, is not reused.
        ReflectionHelpers.setStaticField(ContactStore.class, "instance", null);
        contacts = Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        // Carl, who has no number, never shows in the list, so the loaded list has three rows:
        // Alice, Anna and bob, sorted ignoring case. Alice alone is starred and has a 400 by 300
        // photo. Bob's number reduces to 8801712 once its plus, spaces and dash are dropped.
        contacts.addContact("bob", false, null, "+880 17-12");
        contacts.addContact("Alice", true, png(400, 300), "01811");
        contacts.addContact("Carl", false, null);
        contacts.addContact("Anna", false, null, "0199", "0188");
        // The captured intents carry extras such as startcall, startsms or startims, each holding
        // the chosen number.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requests.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    }

    @After
    public void tearDown() {
        // Tests set these statics; putting them back keeps later tests on the unregistered, IM-off
        // path, where the subscribed numbers tab is hidden and no contact is marked as an app
        // user.
        SIPProvider.registered = false;
        SIPProvider.getInstance().IM = false;
    }

    /**
     * Must run before any helper that reads activity. The phone book is a LocalActivityManager
     * child of RootActivity, so it is fetched by tab tag; its contacts load asynchronously, hence
     * the wait for three rows.
     */
    private void open() throws Exception {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.getTabHost().setCurrentTabByTag(RootActivity.TAB_PHONE_BOOK);
        activity = (PhoneBookContainerActivity) root.getLocalActivityManager().getActivity(RootActivity.TAB_PHONE_BOOK);
        waitFor(() -> contactList() != null && contactList().getChildCount() == 3);
    }

    /**
     * Sleeps so background loading can progress, then idles the main looper to deliver its
     * results. After 250 rounds of 20 ms, about five seconds, the final assert fails the test if
     * the condition still does not hold.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Returns null while the pager is not yet inflated, so the polling in open() can call it early
     * without throwing.
     */
    private TabPagerAdapter pages() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        return pager == null ? null : (TabPagerAdapter) pager.getAdapter();
    }

    private ListView contactList() {
        // Page 0 is the ContactsFragment. Page 1 is the subscribed numbers list when IM is on and
        // the favourites otherwise.
        return pages() == null ? null : ((ContactsFragment) pages().getItem(0)).contactList;
    }

    private ListView list(int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * Runs every task already due on the main looper without advancing its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Paints a solid red image, so any crop of it still has red pixels; the details activity test
     * checks for 0xFFFF0000.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics paint = image.getGraphics();
        paint.setColor(java.awt.Color.RED);
        paint.fillRect(0, 0, width, height);
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Row _id 7 for number 8801712, which is bob's number with its non-digits dropped, in state 1
     * with the note "at work".
     */
    private static void putPresenceRow() {
        ContactStore.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("INSERT INTO presence (_id, number, presencestate, presencenote) VALUES (7, '8801712', 1, 'at work')");
    }

    /**
     * Shadow lookup of the resource id the view's drawable was created from; it tells the
     * placeholder and icon drawables apart.
     */
    private static int image(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void contactsAreListedFilteredIndexedAndMarkedForAppUsers() throws Exception {
        // The app-user mark needs both registration and a matching presence row;
        // addContactOpensTheInsertScreen shows bob unmarked without them.
        SIPProvider.registered = true;
        putPresenceRow();
        open();
        ListView contactList = contactList();
        assertEquals("Alice", text(contactList.getChildAt(0), R.id.tvName));
        // Anna shares Alice's initial, so only the first row of the A section shows a header.
        assertEquals(View.GONE, contactList.getChildAt(1).findViewById(R.id.header).getVisibility());
        assertEquals("bob", text(contactList.getChildAt(2), R.id.tvName));
        // Alice's stored photo becomes a bitmap, while Anna, who has none, gets the placeholder
        // resource.
        assertTrue(((ImageView) contactList.getChildAt(0).findViewById(R.id.contact_image)).getDrawable() instanceof BitmapDrawable);
        assertEquals(R.drawable.pic_phonebook_no_image, image(contactList.getChildAt(1), R.id.contact_image));
        assertEquals(R.drawable.ic_phonebook_transparent, image(contactList.getChildAt(0), R.id.callfree));
        // Only bob's number matches the presence row, so only his row gets the app-user icon.
        assertEquals(R.drawable.ic_phonebook_inaani, image(contactList.getChildAt(2), R.id.callfree));
        // The fragment keys its presence map by the presence row's _id, here 7.
        assertEquals("at work", ((PresenceInfo) ((ContactsFragment) pages().getItem(0)).presenceMap.get(7L)).presenceNote);

        View index = activity.findViewById(R.id.side_index);
        // A touch at the bottom edge of the side index, y = height - 1, selects the last section,
        // which for Alice, Anna and bob is B; the overlay then shows that letter.
        index.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, index.getHeight() - 1, 0));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_text).getVisibility());
        assertEquals("B", text(activity.getWindow().getDecorView(), R.id.scroll_text));

        ((TextView) activity.findViewById(R.id.searchText)).setText("an");
        // "an" appears in Anna only as "An" and in no other name, so the filter ignores case; it
        // also applies asynchronously, hence waitFor.
        waitFor(() -> contactList.getChildCount() == 1 && text(contactList.getChildAt(0), R.id.tvName).equals("Anna"));
        ((TextView) activity.findViewById(R.id.searchText)).setText("");
        // Clearing the search brings back all three rows.
        waitFor(() -> contactList.getChildCount() == 3);
    }

    @Test
    public void favouritesListStarredContactsAndOpenTheirDetails() throws Exception {
        open();
        // With IM off, the subscribed numbers tab is hidden and the favourites sit at page 1.
        assertEquals(View.GONE, activity.findViewById(R.id.subscribed_numbers_tab).getVisibility());
        assertTrue(pages().getItem(1) instanceof FavoriteFragment);
        activity.findViewById(R.id.favourites_tab).performClick();
        // Only Alice is starred, so the favourites list has one row.
        waitFor(() -> list(R.id.favorite).getChildCount() == 1);
        list(R.id.favorite).getChildAt(0).performClick();
        idle();
        assertEquals("Alice", text(activity.getWindow().getDecorView(), R.id.display_name));
        Bitmap photo = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.contact_image)).getDrawable()).getBitmap();
        // Opened from the favourites, the details show the photo at its full stored width of 400.
        assertEquals(400, photo.getWidth());
    }

    @Test
    public void subscribedNumbersTabListsThePresenceRowsWhenImIsOn() throws Exception {
        // With IM on, the subscribed numbers tab is shown and takes page 1, pushing the favourites
        // to page 2.
        SIPProvider.getInstance().IM = true;
        putPresenceRow();
        open();
        activity.findViewById(R.id.subscribed_numbers_tab).performClick();
        idle();
        ListView numbers = ((SubscribedNumbersFragment) pages().getItem(1)).getListView();
        // The list shows the number column of the presence row.
        assertEquals("8801712", text(numbers.getChildAt(0), android.R.id.text1));
        assertTrue(pages().getItem(2) instanceof FavoriteFragment);
    }

    @Test
    public void detailsShowTheNumbersTheStarTheEditorAndTheOptions() throws Exception {
        open();
        // Row 2 is bob, after Alice and Anna.
        contactList().getChildAt(2).performClick();
        idle();
        assertEquals("bob", text(activity.getWindow().getDecorView(), R.id.display_name));
        assertEquals(R.drawable.pic_phonebook_no_image, image(activity.getWindow().getDecorView(), R.id.contact_image));
        View star = activity.findViewById(R.id.fav);
        // Each click flips the star, swapping its background between the on and off drawables.
        star.performClick();
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(star.getBackground()).getCreatedFromResId());
        star.performClick();
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(star.getBackground()).getCreatedFromResId());
        activity.findViewById(R.id.edit).performClick();
        // The edit button starts an ACTION_EDIT activity, read back from the shadow application.
        assertEquals(Intent.ACTION_EDIT, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        View options = activity.findViewById(R.id.show_options_layout);
        // Each button broadcasts one request under its own extra key. The loop relies on each
        // click adding exactly one intent, so requests.get(i) is the i-th button's request,
        // carrying bob's digits 8801712.
        String[] requested = { "startcall", "startsms", "startims" };
        int[] buttons = { R.id.call_button, R.id.sms_button, R.id.ims_button };
        for (int i = 0; i < 3; i++) {
            // Tapping a number opens the options, and a button press closes them, so each round
            // must tap the number again.
            list(R.id.phoneno).getChildAt(0).performClick();
            assertEquals(View.VISIBLE, options.getVisibility());
            activity.findViewById(buttons[i]).performClick();
            idle();
            assertEquals("8801712", requests.get(i).getStringExtra(requested[i]));
        }
        list(R.id.phoneno).getChildAt(0).performClick();
        // The first back press only hides the options; the second pops the details fragment tagged
        // showDetailsFragment.
        activity.onBackPressed();
        assertEquals(View.GONE, options.getVisibility());
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment"));
    }

    @Test
    public void detailsActivityCropsThePhotoToItsBandAndShowsTheOptions() throws Exception {
        // Dora is added after setUp with the same red 400 by 300 photo; addContact returns her id
        // for the intent extras.
        long id = contacts.addContact("Dora", false, png(400, 300), "+1 (555) 0101");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowDetailsActivity.class)
                .putExtra("name", "Dora").putExtra("_id", id).putExtra("lookup", "key" + id);
        ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup().get();
        assertEquals("Dora", text(details.getWindow().getDecorView(), R.id.display_name));
        Bitmap photo = ((BitmapDrawable) ((ImageView) details.findViewById(R.id.contact_image)).getDrawable()).getBitmap();
        // The activity fits the photo to a band 160 pixels high; pixel (1,1) is still red because
        // the source is solid red.
        assertEquals(160, photo.getHeight());
        assertEquals(0xFFFF0000, photo.getPixel(1, 1));
        View options = details.findViewById(R.id.show_options_layout);
        ListView numbers = (ListView) details.findViewById(R.id.phoneno);
        numbers.performItemClick(numbers.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, options.getVisibility());
        // With the options open, back only hides them and leaves the activity running.
        details.onBackPressed();
        assertEquals(View.GONE, options.getVisibility());
        assertFalse(details.isFinishing());
        numbers.performItemClick(numbers.getChildAt(0), 0, 0);
        details.findViewById(R.id.sms_button).performClick();
        idle();
        // "+1 (555) 0101" is sent as 15550101, with its plus, spaces and parentheses dropped, and
        // sending finishes the activity.
        assertEquals("15550101", requests.get(0).getStringExtra("startsms"));
        assertTrue(details.isFinishing());
    }

    @Test
    public void addContactOpensTheInsertScreen() throws Exception {
        open();
        // Without registration and a presence row, bob gets the transparent icon rather than the
        // app-user one.
        assertEquals(R.drawable.ic_phonebook_transparent, image(contactList().getChildAt(2), R.id.callfree));
        activity.findViewById(R.id.add_contact).performClick();
        Intent insert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
    }

    @Test
    public void sectionIndexStartsASectionAtEachNewInitial() {
        // The rows are given already sorted, as the list's cursor holds them.
        MatrixCursor cursor = new MatrixCursor(new String[] { "display_name" });
        for (String name : new String[] { "1 Taxi", "alice", "Anna", "bob" })
            cursor.addRow(new Object[] { name });
        // Each entry is an Object pair of a section letter and the row position where that section
        // starts.
        ArrayList sections = CustomLinearLayout.buildSectionIndex(cursor, "display_name");
        // "1 Taxi" starts with a digit and falls under "#" at row 0. alice and Anna share "A" from
        // row 1 despite their case, and bob opens "B" at row 3.
        assertEquals(3, sections.size());
        assertArrayEquals(new Object[] { "#", 0 }, (Object[]) sections.get(0));
        assertArrayEquals(new Object[] { "A", 1 }, (Object[]) sections.get(1));
        assertArrayEquals(new Object[] { "B", 3 }, (Object[]) sections.get(2));
    }
}
