package com.elvalio.itelmobiledialer.ims;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import java.util.Set;

/**
 * Keeps the row's conversation among the ticked ones while its box is ticked: a group by its id, a
 * one-to-one chat by the number in the row's holder.
 */
final class HistoryCheckListener implements CompoundButton.OnCheckedChangeListener {

    HistoryCheckListener(ImsHistoryAdapter adapter, String groupId) {
        this.adapter = adapter;
        this.groupId = groupId;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        HistoryItemHolder holder = (HistoryItemHolder) ((View) button.getParent()).getTag();
        // bindView ticks a reused row's box before it sets the new row's listener: the listener of
        // the group shown before leaves the new conversation alone.
        if (!TextUtils.equals(groupId, holder.groupId)) {
            return;
        }
        Set ids = groupId != null ? adapter.fragment.selectedGroupIds : adapter.fragment.selectedIds;
        String id = groupId != null ? groupId : holder.contactNumber;
        if (checked) {
            ids.add(id);
        } else {
            ids.remove(id);
        }
    }

    final ImsHistoryAdapter adapter;
    final String groupId;
}
