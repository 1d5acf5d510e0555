package com.elvalio.itelmobiledialer.ims;

/**
 * Shows the row at cursorPosition: where the list stood, at most a page down, before the load.
 */
final class ScrollToNewMessagesTask implements Runnable {

    ScrollToNewMessagesTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(activity.cursorPosition);
    }

    final SendMessageActivity activity;
}
