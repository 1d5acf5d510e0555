package com.elvalio.itelmobiledialer.ims;

/**
 * Shows the dialer's title text as the screen's title.
 */
final class SetTitleTask implements Runnable {

    SetTitleTask(SendMessageActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public final void run() {
        activity.setTitle(title);
    }

    final SendMessageActivity activity;
    final String title;
}
