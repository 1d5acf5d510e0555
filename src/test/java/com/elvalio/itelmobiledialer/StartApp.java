/*
 * Starts the app end to end under Robolectric and prints what each screen shows. It saves a login
 * in preferences, starts a local money-transfer server and a profile-picture server, and adds two
 * phone contacts and two stored messages. Then it opens RootActivity, walks every tab and prints
 * each visible view tree to standard output, ending with the new-transfer screen. Nothing is
 * asserted, so the test fails only if a step throws. settle must follow each tab switch so that
 * queued main-looper work and background replies have landed before the tree is read.
 */
package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;
import com.elvalio.stubs.MoneyTransferServer;
import com.elvalio.stubs.PhoneContactsProvider;
import com.elvalio.stubs.ProfilePictureServer;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start (README): the stand-ins up, RootActivity opened under Robolectric as a user opens
 * the app, each tab shown in turn and what it shows printed.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
@SuppressWarnings("deprecation")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the login is stored before the activity is built below;
        // the same account is registered on both servers.
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                .putString("username", "demo").putString("password", "demo").commit();
        // The port comes from the app's own integer resource, so the server and the app agree on
        // it.
        MoneyTransferServer transfers = new MoneyTransferServer(app.getResources().getInteger(R.integer.money_transfer_port));
        transfers.addAccount("demo", "demo");
        transfers.addCountry(880, "Bangladesh");
        transfers.addTransactionType(880, "Cash in", "Personal", "Agent");
        PhoneContactsProvider contacts = Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.addContact("Alice", true, null, "01711000000");
        contacts.addContact("Bob", false, null, "01811000000");
        // Written straight into the messages table; the second message is dated 86400000 ms, one
        // day, before the first.
        ContactStore.getInstance(app).getWritableDatabase().execSQL("INSERT INTO messages (number, messagecontent, messagetype, date)"
                + " VALUES ('01711000000', 'Hello :)', 1, ?), ('01811000000', 'See you', 1, ?)", new Object[] { System.currentTimeMillis(), System.currentTimeMillis() - 86400000 });

        ProfilePictureServer pictures = new ProfilePictureServer();
        pictures.addAccount("demo", "demo");
        // Must be set before RootActivity is built, so the screens use the local picture server.
        SIPProvider.getInstance().profilePictureBaseUrl = pictures.baseUrl();

        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        for (int tab = 0; tab < root.getTabWidget().getTabCount(); tab++) {
            root.getTabHost().setCurrentTab(tab);
            // The screen is read only after settle, or views filled by posted work would still be
            // empty.
            settle();
            Activity screen = root.getLocalActivityManager().getCurrentActivity();
            System.out.println("== tab " + root.getTabHost().getCurrentTabTag() + ": " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView(), "  ");
        }
        // The Mobile Money screen is selected again before its button is clicked, because the loop
        // above leaves the last tab current.
        root.getTabHost().setCurrentTabByTag(RootActivity.TAB_MOBILE_MONEY);
        root.getLocalActivityManager().getCurrentActivity().findViewById(R.id.new_money_transfer).performClick();
        settle();
        System.out.println("== new transfer");
        print(root.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView(), "  ");
        transfers.close();
        pictures.close();
    }

    private static void settle() throws InterruptedException {
        // 50 rounds of idling plus a 20 ms sleep give other threads about one second to post their
        // results to the main looper.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * An invisible view ends the walk for its whole subtree. Only text, spinner and image views
     * print a line, and a view's id name is shown only when its id is positive.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView || view instanceof android.widget.Spinner || view instanceof android.widget.ImageView)
            System.out.println(indent + view.getClass().getSimpleName() + " "
                    + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "")
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                    + (view instanceof android.widget.Spinner ? " " + ((android.widget.Spinner) view).getSelectedItem() : ""));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + " ");
    }
}
