package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * Gets the headset profile when the Bluetooth button is checked. With a headset connected, the
 * dialer is asked to take the call's audio there. With none, Bluetooth settings open so that one
 * can be connected, and the call screen looks again when it comes back.
 */
final class HeadsetServiceListener implements BluetoothProfile.ServiceListener {

    HeadsetServiceListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        activity.bluetoothHeadset = (BluetoothHeadset) proxy;
        if (proxy.getConnectedDevices().isEmpty()) {
            activity.markBluetoothResumePending();
            activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } else {
            Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_SHORT).show();
            activity.broadcastToDialer("from_call", "start_bluetooth");
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        activity.bluetoothHeadset = null;
    }

    final CallFrameGUIActivity activity;
}
