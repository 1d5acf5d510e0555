package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The contact list's side index: the title of each section of the list, top to bottom.
 */
public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The sections of a cursor sorted on the column: {title, position of the first row} each. */
    public static ArrayList buildSectionIndex(Cursor cursor, String column) {
        ArrayList sections = new ArrayList();
        int index = cursor.getColumnIndex(column);
        String last = null;
        for (int row = 0; cursor.moveToPosition(row); row++) {
            String title = sectionTitle(cursor.getString(index));
            if (!title.equals(last))
                sections.add(new Object[] { title, Integer.valueOf(row) });
            last = title;
        }
        return sections;
    }

    /** A name's section: its first letter in capitals, else "#". */
    public static String sectionTitle(String name) {
        char first = Character.toUpperCase(name.charAt(0));
        return Character.isLetter(first) ? String.valueOf(first) : "#";
    }

    public void setSections(ArrayList sections) {
        removeAllViews();
        for (Object section : sections) {
            TextView title = new TextView(getContext());
            title.setText((String) ((Object[]) section)[0]);
            title.setGravity(Gravity.CENTER);
            addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }
}
