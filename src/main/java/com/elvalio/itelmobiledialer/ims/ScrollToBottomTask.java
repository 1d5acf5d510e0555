package com.elvalio.itelmobiledialer.ims;

/**
 * Shows the newest message. The list is ready for the scroll decisions once it has shown it.
 */
final class ScrollToBottomTask implements Runnable {

    ScrollToBottomTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
        SendMessageActivity.markCursorReady(activity);
    }

    final SendMessageActivity activity;
}
