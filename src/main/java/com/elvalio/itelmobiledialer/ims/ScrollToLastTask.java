package com.elvalio.itelmobiledialer.ims;

/**
 * An older page came in above the rows shown: the row that was on top stays on top.
 */
final class ScrollToLastTask implements Runnable {

    ScrollToLastTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(activity.messageAdapter.getCount()
                - (activity.loadedCount - 1) * activity.messageLimit);
    }

    final SendMessageActivity activity;
}
