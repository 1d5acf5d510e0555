/*
 * Lists one folder at a time in the screen's list. show is the only place that moves to a folder.
 * The directory it records is what clicks resolve names against, and what back compares with the
 * root to choose between going up and leaving.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Browses the device's storage from its root: a folder opens, back goes up a folder, and a file is
 * returned as the result's data (a file: uri).
 */
public final class FileChooserActivity extends ListActivity {

    private final File root = Environment.getExternalStorageDirectory();
    /**
     * The folder whose names the adapter holds now; only show sets it, together with the adapter,
     * so the two stay in step.
     */
    private File directory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(root);
    }

    private void show(File folder) {
        directory = folder;
        String[] names = folder.list();
        // list() returns null when the folder can't be read, so such a folder shows as an empty
        // list instead of failing.
        if (names == null) {
            names = new String[0];
        }
        Arrays.sort(names);
        setTitle(folder.getPath());
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        File file = new File(directory, (String) getListAdapter().getItem(position));
        if (file.isDirectory()) {
            show(file);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (directory.equals(root)) {
            super.onBackPressed();
        } else {
            show(directory.getParentFile());
        }
    }
}
