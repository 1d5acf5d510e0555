package com.elvalio.itelmobiledialer.ims;

/**
 * Shows whether the dialer is registered as the icon of the screen's title bar.
 */
final class SetPresenceIconTask implements Runnable {

    SetPresenceIconTask(SendMessageActivity activity, int icon) {
        this.activity = activity;
        this.icon = icon;
    }

    @Override
    public final void run() {
        activity.getActionBar().setIcon(icon);
    }

    final SendMessageActivity activity;
    final int icon;
}
