package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

/**
 * Gets the headset profile again when the call screen comes back from Bluetooth settings: a headset
 * now connected takes the call's audio; with still none, the Bluetooth button is unchecked.
 */
final class ResumeHeadsetServiceListener implements BluetoothProfile.ServiceListener {

    ResumeHeadsetServiceListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        activity.bluetoothHeadset = (BluetoothHeadset) proxy;
        if (proxy.getConnectedDevices().isEmpty())
            activity.bluetoothButton.setChecked(false);
        else
            activity.broadcastToDialer("from_call", "start_bluetooth");
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        activity.bluetoothHeadset = null;
    }

    final CallFrameGUIActivity activity;
}
