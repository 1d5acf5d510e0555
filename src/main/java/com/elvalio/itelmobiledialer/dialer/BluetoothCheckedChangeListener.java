package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Takes the call's audio to a Bluetooth headset when the Bluetooth button is checked, and back when not.
 */
final class BluetoothCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    BluetoothCheckedChangeListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.toggleBluetooth(isChecked);
    }

    final CallFrameGUIActivity activity;
}
