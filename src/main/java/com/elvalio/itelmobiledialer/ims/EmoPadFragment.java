/*
 * Builds the emoticon pad by copying each registry item's drawable and text into parallel arrays,
 * and hands a tapped cell's position to the host activity. The grid builder is shared with
 * FileTransferFragment's attachment pad. A cell's position is its index in the arrays, so it
 * matches the registry index as long as the list keeps its order.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.elvalio.itelmobiledialer.util.EmoticonItem;
import com.elvalio.itelmobiledialer.util.EmoticonRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoticon pad: a grid of EmoticonRegistry's emoticons; a tap hands its position to the screen.
 */
public final class EmoPadFragment extends Fragment implements AdapterView.OnItemClickListener {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arrays are sized from the registry once; an empty registry gives an empty grid.
        int count = EmoticonRegistry.emoticons.size();
        int[] icons = new int[count];
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            EmoticonItem item = (EmoticonItem) EmoticonRegistry.emoticons.get(i);
            icons[i] = item.drawable;
            labels[i] = item.text;
        }
        return padGrid(getActivity(), icons, labels, this);
    }

    /**
     * The host activity must implement EmoticonListener, or the cast throws.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((EmoticonListener) getActivity()).onEmoticonSelected(position);
    }

    /** A pad of icons with their labels, four to a row. */
    static GridView padGrid(Context context, int[] icons, String[] labels, AdapterView.OnItemClickListener listener) {
        // Each cell is a map with icon and label; SimpleAdapter binds the int to the image as a
        // resource id and the string to the text. labels needs at least as many entries as icons.
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < icons.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("icon", icons[i]);
            item.put("label", labels[i]);
            items.add(item);
        }
        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        grid.setAdapter(new SimpleAdapter(context, items, android.R.layout.activity_list_item,
                new String[] { "icon", "label" }, new int[] { android.R.id.icon, android.R.id.text1 }));
        grid.setOnItemClickListener(listener);
        return grid;
    }
}
