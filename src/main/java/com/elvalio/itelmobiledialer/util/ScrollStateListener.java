package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Keeps a list's scroll state; when a fling ends, the rows (bound without photos) are bound again.
 */
public final class ScrollStateListener implements AbsListView.OnScrollListener {

    public ScrollStateListener(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int state) {
        if (scrollState == SCROLL_STATE_FLING && state != SCROLL_STATE_FLING)
            adapter.notifyDataSetChanged();
        scrollState = state;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public final int getScrollState() {
        return scrollState;
    }

    private int scrollState = SCROLL_STATE_IDLE;
    final BaseAdapter adapter;
}
