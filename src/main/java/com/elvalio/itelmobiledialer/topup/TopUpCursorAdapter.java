package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * A cursor's rows, newest first, with a date header above the first row of each day. The list has
 * one position per row and per header: headerOffsets holds, for each position, the number of headers
 * up to it, and headerTitles the title of each header position.
 */
public abstract class TopUpCursorAdapter extends BaseAdapter {

    protected TopUpCursorAdapter(Cursor cursor, String dateColumn) {
        this.cursor = cursor;
        int column = cursor.getColumnIndex(dateColumn);
        Calendar day = Calendar.getInstance();
        int lastDay = -1;
        int lastYear = -1;
        for (int row = 0; cursor.moveToPosition(row); row++) {
            day.setTimeInMillis(cursor.getLong(column));
            if (day.get(Calendar.DAY_OF_YEAR) != lastDay || day.get(Calendar.YEAR) != lastYear) {
                lastDay = day.get(Calendar.DAY_OF_YEAR);
                lastYear = day.get(Calendar.YEAR);
                headerTitles.put(Integer.valueOf(headerOffsets.size()), DateFormat.getDateInstance().format(day.getTime()));
                headerOffsets.add(Integer.valueOf(headerTitles.size()));
            }
            headerOffsets.add(Integer.valueOf(headerTitles.size()));
        }
    }

    @Override
    public int getCount() {
        return headerOffsets.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /** 0 for a row of the cursor, 1 for a header. */
    @Override
    public int getItemViewType(int position) {
        return headerTitles.containsKey(Integer.valueOf(position)) ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return headerTitles.get(Integer.valueOf(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected final Cursor cursor;
    protected final ArrayList headerOffsets = new ArrayList();
    protected final HashMap headerTitles = new HashMap();
}
