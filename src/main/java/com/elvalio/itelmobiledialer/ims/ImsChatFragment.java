package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The chat history: the last message of each conversation, newest first, a page at a time. The
 * select button shows the rows' check boxes; pressed again, it deletes the ticked conversations.
 */
public final class ImsChatFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    /** How many more conversations each load asks for. */
    private static final int PAGE = 20;

    /** The saved state the rows' inflater is made with. */
    Bundle savedState;
    Map contactNameCache, contactImageCache;
    ListView listView;
    int listScrollPosition, listScrollOffset;
    boolean selectionMode;
    /** The rows loaded, and whether they are all there are: else the last row's bind loads a page more. */
    int itemCount;
    boolean loadingComplete;
    /** The ticked one-to-one chats by number, and the ticked groups by id. */
    final Set selectedIds = new HashSet(), selectedGroupIds = new HashSet();
    private ImsHistoryAdapter adapter;
    private Button selectButton;
    private final BroadcastReceiver reportReceiver = new HistoryReportReceiver(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ims_chat_history, container, false);
        listView = (ListView) view.findViewById(R.id.history_list);
        selectButton = (Button) view.findViewById(R.id.history_select);
        selectButton.setOnClickListener(this);
        adapter = new ImsHistoryAdapter(this);
        listView.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reportReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
        return view;
    }

    @Override
    public final void onDestroyView() {
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reportReceiver);
        super.onDestroyView();
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return new HistoryCursorLoader(getActivity(), itemCount + PAGE);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        itemCount = cursor.getCount();
        loadingComplete = itemCount < ((HistoryCursorLoader) loader).limit;
        adapter.swapCursor(cursor);
        listView.setSelectionFromTop(listScrollPosition, listScrollOffset);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }

    @Override
    public final void onClick(View v) {
        if (selectionMode) {
            ContactStore store = ContactStore.getInstance(getActivity());
            for (Object number : selectedIds) {
                store.deleteConversation((String) number, null);
            }
            for (Object groupId : selectedGroupIds) {
                store.deleteConversation(null, (String) groupId);
            }
            selectedIds.clear();
            selectedGroupIds.clear();
        }
        selectionMode = !selectionMode;
        selectButton.setText(selectionMode ? R.string.delete_selected : R.string.select);
        adapter.notifyDataSetChanged();
    }
}
