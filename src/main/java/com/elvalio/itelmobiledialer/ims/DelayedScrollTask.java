package com.elvalio.itelmobiledialer.ims;

/**
 * Asks the dialer to create the new group of this screen's participants; the dialer reports the
 * group's id on the message intent (MessageBroadcastReceiver).
 */
final class DelayedScrollTask implements Runnable {

    DelayedScrollTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SendMessageActivity.createGroup(activity, activity.participants, activity.groupName);
    }

    final SendMessageActivity activity;
}
