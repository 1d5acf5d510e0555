package com.elvalio.itelmobiledialer.dialogues;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Picks one number of a contact's several. Started with "Action" and "ListOfNumbers" (a bundle whose
 * "PhoneList" is the contact's name followed by its numbers); returns "Return Action" (the action)
 * and "NumberPicked".
 */
public final class ConfirmDialogue extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List entries = (List) getIntent().getBundleExtra("ListOfNumbers").getSerializable("PhoneList");
        setTitle((String) entries.get(0));
        setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, entries.subList(1, entries.size())));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        Intent result = new Intent();
        result.putExtra("Return Action", getIntent().getStringExtra("Action"));
        result.putExtra("NumberPicked", (String) getListAdapter().getItem(position));
        setResult(RESULT_OK, result);
        finish();
    }
}
