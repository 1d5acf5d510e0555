/*
 * Drives CallFrameGUIActivity under Robolectric with the test acting as the dialer. A local
 * receiver records every extra of the intents the screen sends on the dialer action as "key=value"
 * strings in requests. report sends call-state broadcasts the way the dialer would. Each test
 * starts the screen with call, acts through clicks or broadcasts, and then checks views, recorded
 * requests and started activities. Every helper that acts idles the main looper afterwards, so
 * posted work has run before anything is asserted.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.*;
import android.content.*;
import android.graphics.Color;
import android.hardware.*;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.widget.*;

import com.elvalio.itelmobiledialer.media.MediaStatistics;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The call screen; the test plays the dialer: it reads the screen's requests and sends reports. */
@RunWith(RobolectricTestRunner.class)
public class CallFrameGUIActivityTest {

    private final List<String> requests = new ArrayList<>();
    private LocalBroadcastManager broadcasts;
    private CallFrameGUIActivity a;

    @Before
    public void listenAsDialer() {
        // Clearing the singleton makes getInstance build a fresh manager for this test's
        // application, so receivers registered by earlier tests are gone.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each extra becomes one entry, read with getStringExtra, so an extra that is not
                // a string is recorded with a null value.
                for (String key : intent.getExtras().keySet())
                    requests.add(key + "=" + intent.getStringExtra(key));
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    }

    /**
     * a is replaced on every call, so a test that calls twice asserts on the newest screen. The
     * controller is returned for tests that drive the lifecycle.
     */
    private ActivityController<CallFrameGUIActivity> call(String from, boolean fromDialogue) {
        Intent intent = new Intent().putExtra("from_dialer", from).putExtra("number", "5551234").putExtra("fromDialogue", fromDialogue);
        ActivityController<CallFrameGUIActivity> c = Robolectric.buildActivity(CallFrameGUIActivity.class, intent).setup();
        a = c.get();
        idle(0);
        return c;
    }

    private void report(String report) {
        // The duration of 75 seconds is what the timer report turns into "01:15".
        broadcasts.sendBroadcast(new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra("to_call", report).putExtra("duration", 75));
        idle(0);
    }

    /**
     * idleFor advances the simulated clock by millis and runs the tasks that become due; idle(0)
     * runs only what is due now.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return a.findViewById(id).isShown();
    }

    /**
     * Resolves an id from its name at runtime, for ids that the tests build from strings in loops.
     */
    private View named(String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle(0);
    }

    /**
     * The screen must not finish at once but must have finished after 200 ms of simulated time, so
     * the close is delayed, not immediate.
     */
    private void closesSoon() {
        assertFalse(a.isFinishing());
        idle(200);
        assertTrue(a.isFinishing());
    }

    @Test
    public void incomingCall() throws Exception {
        call("incoming", false);
        // With no matching contact the name shows "Unknown".
        assertEquals("Incoming call Unknown 5551234", text(R.id.statustview) + " " + text(R.id.nametview) + " " + text(R.id.numtview));
        assertTrue(shown(R.id.accept_button) && !shown(R.id.endcall_button));
        click(R.id.accept_button);
        click(R.id.decline_button);
        // Both clicks are recorded in the order they were made.
        assertEquals("[from_call=accept, from_call=reject]", requests.toString());
        closesSoon();
        requests.clear();
        // With fromDialogue set, accept is sent as the screen starts, without any click.
        call("incoming", true);
        assertEquals("[from_call=accept]", requests.toString());
        com.elvalio.stubs.PhoneContactsProvider contacts = Robolectric.setupContentProvider(
                com.elvalio.stubs.PhoneContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
        contacts.addContact("Eve", false, null, "5550001", "5550002");
        // Only Dana's number matches the call. The photo sizes 8 and 4 tell which picture is
        // shown, so the width check proves that Dana's photo was chosen, not Finn's.
        contacts.addContact("Dana", false, photo(8), "5551234");
        contacts.addContact("Finn", false, photo(4), "5559999");
        call("incoming", false);
        assertEquals("Dana", text(R.id.nametview));
        android.graphics.drawable.Drawable shown = ((ImageView) a.findViewById(R.id.contact_image)).getDrawable();
        assertEquals(8, ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getWidth());
    }

    /**
     * PNG bytes of a blank square bitmap whose side is size pixels.
     */
    private static byte[] photo(int size) {
        java.io.ByteArrayOutputStream photo = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, photo);
        return photo.toByteArray();
    }

    @Test
    public void outgoingCall() {
        call("outgoing", false);
        assertEquals("Calling…", text(R.id.statustview));
        assertTrue(shown(R.id.endcall_button) && !shown(R.id.accept_button));
        click(R.id.endcall_button);
        assertEquals("[from_call=reject]", requests.toString());
        closesSoon();
    }

    @Test
    public void togglesAndLeaving() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, the Bluetooth button must ask for it to be turned on instead of
        // switching it at once.
        shadowOf(adapter).setEnabled(false);
        ActivityController<CallFrameGUIActivity> c = call("outgoing", false);
        click(R.id.mute_button);
        click(R.id.speaker_button);
        click(R.id.bluetooth_button);
        Intent enable = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(adapter).setEnabled(true);
        // Once the adapter is on and the request returns OK, the screen opens the system Bluetooth
        // settings.
        shadowOf(a).receiveResult(enable, Activity.RESULT_OK, null);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        // Leaving the screen sends the stop requests as speaker, mute, then Bluetooth, after the
        // three starts sent in click order.
        c.pause().resume().destroy();
        idle(0);
        assertEquals("[from_call=start_mute, from_call=start_speaker, from_call=start_bluetooth, from_call=stop_speaker,"
                + " from_call=stop_mute, from_call=stop_bluetooth]", requests.toString());
    }

    @Test
    public void dialpad() {
        call("outgoing", false);
        click(R.id.handle);
        // The handle's icon switches to the close drawable while the pad is open and back to the
        // open drawable when it is shut.
        assertEquals(R.drawable.ic_callframe_dtmfpad_close, shadowOf(a.dialpadHandle.getDrawable()).getCreatedFromResId());
        click(R.id.cp_five);
        click(R.id.cp_star);
        assertEquals("5*", text(R.id.enternumber));
        assertEquals("[send_dtmf=5, send_dtmf=*]", requests.toString());
        // Index 1 is the tone played for the star key, the second key pressed.
        assertEquals(10, ShadowToneGenerator.getPlayedTones().get(1).type());
        click(R.id.handle);
        assertFalse(shown(R.id.enternumber));
        assertEquals(R.drawable.ic_callframe_dtmfpad_open, shadowOf(a.dialpadHandle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void soundPanelAndGainLabels() {
        call("outgoing", false);
        click(R.id.sound_control_button);
        assertTrue(shown(R.id.sound_control_panel));
        String colours = "";
        for (String bar : new String[] { "in", "out" }) {
            SeekBar seekBar = (SeekBar) named(bar + "_control");
            // Each bar goes from its maximum down to 3. For every level label, "G" marks a green
            // label and "w" one in another colour. The expected "wwwwG wwwGw" means the maximum is
            // 4 with five labels: progress 4 lights label 5 and progress 3 lights label 4, so the
            // label at progress + 1 is green.
            for (int p = seekBar.getMax(); p >= 3; p--) {
                seekBar.setProgress(p);
                for (int level = 1; level <= seekBar.getMax() + 1; level++)
                    colours += ((TextView) named(bar + "_control_" + level)).getCurrentTextColor() == Color.GREEN ? "G" : "w";
                colours += " ";
            }
        }
        assertEquals("wwwwG wwwGw wwwwG wwwGw ", colours);
        idle(0);
        // The gain requests are checked only after idling, so they are posted, not sent during
        // setProgress. Each value is progress + 1: 4 gives 5 and 3 gives 4.
        assertEquals("[in_gain=5, in_gain=4, out_gain=5, out_gain=4]", requests.toString());
        click(R.id.close_button);
        assertFalse(shown(R.id.sound_control_panel));
    }

    @Test
    public void dialerReports() {
        call("incoming", false);
        report("ringing");
        assertEquals("Ringing…", text(R.id.statustview));
        report("connected");
        assertEquals("Connected", text(R.id.statustview));
        assertTrue(shown(R.id.endcall_button) && shown(R.id.quality_bar));
        // With 500 packets received and 150 missing, the timer report below shows "Medium".
        MediaStatistics.receivedPackets = 500;
        MediaStatistics.missingPackets = 150;
        report("timer");
        // 75 seconds shows as 01:15.
        assertEquals("01:15 Medium", text(R.id.timertview) + " " + text(R.id.link_quality));
        report("ended");
        assertFalse(shown(R.id.quality_bar));
        closesSoon();
    }

    @Test
    public void proximity() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        sensors.addSensor(sensor);
        call("outgoing", false);
        for (float distance : new float[] { 0, 5 }) {
            // A distance of 0 hides the status text and 5 shows it again.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { distance }).build());
            assertEquals(distance > 0, shown(R.id.statustview));
        }
    }

    @Test
    public void linkQualityThresholds() {
        call("outgoing", false);
        // With 1000 packets received, 0 to 104 missing shows Good, 105 to 204 shows Medium and 205
        // shows Poor. The first entry has no packets received at all, which shows "Network error".
        int[] missing = { 0, 100, 104, 105, 200, 204, 205 };
        String shown = "";
        for (int i = 0; i < missing.length; i++) {
            MediaStatistics.receivedPackets = i == 0 ? 0 : 1000;
            MediaStatistics.missingPackets = missing[i];
            a.updateLinkQuality();
            shown += a.linkQualityText.getText() + " ";
        }
        assertEquals("Network error Good Good Medium Medium Medium Poor ", shown);
        // After the updates, the two counters add up to zero.
        assertEquals(0, MediaStatistics.getMissingPackets() + MediaStatistics.getReceivedPackets());
    }

    @Test
    public void buttonSetsFollowTheApiLevel() {
        int sdk = Build.VERSION.SDK_INT;
        try {
            String sets = "";
            // API levels 8, 10 and the runner's own level give three button sets: mute and sound,
            // then mute and Bluetooth, then mute, speaker and Bluetooth.
            for (int level : new int[] { 8, 10, sdk }) {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
                call("outgoing", false);
                for (String b : new String[] { "mute", "sound", "speaker", "bluetooth" })
                    if (named(b + "_button").isShown())
                        sets += b + " ";
                sets += "| ";
            }
            assertEquals("mute sound | mute bluetooth | mute speaker bluetooth | ", sets);
        } finally {
            // The real level is restored in finally, so later tests never run with a faked SDK_INT
            // even if an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
