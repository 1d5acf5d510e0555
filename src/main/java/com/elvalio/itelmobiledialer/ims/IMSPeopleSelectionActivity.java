/*
 * The activity picks its list source once in onCreate from the launching intent, hands the cursor
 * to an ImsContactSelectionAdapter, and waits for the done button. The button's click reads the
 * adapter's ticked numbers and the group name field, packs them into a result intent with
 * RESULT_OK, and finishes. The same screen serves two jobs: naming and filling a new group when
 * there is no "groupid", and picking members to remove when there is one.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.asyncloading.DimensionUtil;
import com.elvalio.itelmobiledialer.asyncloading.ImageLoader;
import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.util.HashSet;

/**
 * Picks people: the app's users, or with a "groupid" extra that group's members (to remove). Done
 * returns the ticked numbers as "selectednumbers" and the typed "groupname".
 */
public final class IMSPeopleSelectionActivity extends ListActivity implements View.OnClickListener {

    /** Numbers whose picture changed (the dialer adds them): their rows load it anew once. */
    public static final HashSet numbersToRefresh = new HashSet();

    /**
     * Created in onCreate before the adapter, so it exists by the time any row is bound.
     */
    ImageLoader imageLoader;
    private ImsContactSelectionAdapter adapter;
    private EditText groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_people_selection);
        // Pictures load at 48 dp converted to this screen's pixels, and the phone book's no-image
        // drawable shows until each picture arrives.
        imageLoader = new ImageLoader(this, DimensionUtil.dpToPx(48, this));
        imageLoader.setLoadingImage(BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image));
        String groupId = getIntent().getStringExtra("groupid");
        ContactStore store = ContactStore.getInstance(this);
        adapter = new ImsContactSelectionAdapter(this);
        // With a "groupid" extra the rows are that group's members from the store; without one
        // they are the app's users.
        adapter.changeCursor(groupId != null ? store.getGroupMemberCursor(groupId) : store.getAppUsers());
        setListAdapter(adapter);
        groupName = (EditText) findViewById(R.id.group_name);
        if (groupId != null) {
            // A name is only asked for a new group. When the field is hidden, "groupname" still
            // goes back, holding whatever text the field has.
            groupName.setVisibility(View.GONE);
        }
        findViewById(R.id.button_done).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        Intent result = new Intent();
        // The ticked numbers are read when done is pressed, not kept as they change.
        result.putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers());
        result.putExtra("groupname", groupName.getText().toString());
        setResult(RESULT_OK, result);
        finish();
    }
}
