/*
 * Builds the app's root as a tab host whose three tabs each run a whole activity inside the tab:
 * mobile money, phone book and IMS. Tab screens send their back press up through
 * onChildBackPressed, so the root, not the embedded child, handles it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.ims.ImsContainerActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * The launcher: a tab for each screen a user opens from the main window.
 */
@SuppressWarnings("deprecation")
public class RootActivity extends TabActivity {

    /**
     * Tab tags, public so that a tab can be picked by its tag rather than by its position.
     */
    public static final String TAB_MOBILE_MONEY = "mobilemoney";
    public static final String TAB_PHONE_BOOK = "phonebook";
    public static final String TAB_IMS = "ims";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabHost tabHost = getTabHost();
        // Tabs show in the order they are added, and the host opens on the first one, mobile
        // money.
        tabHost.addTab(tabHost.newTabSpec(TAB_MOBILE_MONEY)
                .setIndicator(getString(R.string.tab_mobile_money))
                .setContent(new Intent(this, MoneyTransferActivity.class)));
        tabHost.addTab(tabHost.newTabSpec(TAB_PHONE_BOOK)
                .setIndicator(getString(R.string.tab_phone_book))
                .setContent(new Intent(this, PhoneBookContainerActivity.class)));
        tabHost.addTab(tabHost.newTabSpec(TAB_IMS)
                .setIndicator(getString(R.string.tab_ims))
                .setContent(new Intent(this, ImsContainerActivity.class)));
    }

    /** A tab screen hands its back press to the root, which leaves the app. */
    public final void onChildBackPressed() {
        onBackPressed();
    }
}
