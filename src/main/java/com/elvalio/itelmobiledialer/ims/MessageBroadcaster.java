package com.elvalio.itelmobiledialer.ims;

/**
 * The type of SendMessageActivity.chatHelper, which nothing assigns or calls: the screen's requests
 * to the dialer go out through its own static helpers (sendDialerCommand, createGroup, ...).
 */
final class MessageBroadcaster {
}
