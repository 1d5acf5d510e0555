package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/**
 * Keeps firstVisible. The first rows shown scroll to the newest message; scrolling up to the oldest
 * loaded row, when a full set was loaded, loads one more page. Thumbnails wait while the list flings.
 */
final class MessageListScrollListener implements AbsListView.OnScrollListener {

    MessageListScrollListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        activity.imageLoader.setPauseWork(scrollState == SCROLL_STATE_FLING);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean reachedTop = firstVisibleItem == 0 && activity.firstVisible > 0;
        activity.firstVisible = firstVisibleItem;
        if (totalItemCount == 0) {
            return;
        }
        if (!activity.cursorReady) {
            view.post(new ScrollToBottomTask(activity));
        } else if (reachedTop && totalItemCount == activity.loadedCount * activity.messageLimit) {
            activity.loadedCount++;
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
    }

    final SendMessageActivity activity;
}
