/*
 * Runs VideoCallFrameActivity under Robolectric as if the dialer had opened an outgoing call. The
 * setup provides two cameras, a proximity sensor, and ShadowMediaCodec codecs whose encoder emits
 * a fixed SPS, PPS and key frame. SIPProvider.videoSocket and a peer socket are connected over
 * loopback, so the test sends the remote side's RTP and reads the RTP the screen sends. Local
 * dialer broadcasts are recorded in requests, and decoder input is recorded in decoded. Each test
 * begins with call(), and tearDown finishes the last screen before closing both sockets.
 */
package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.hardware.*;
import android.os.*;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.encoding.*;
import com.elvalio.itelmobiledialer.video.streaming.*;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.net.*;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The video call screen; the test plays the dialer and the peer, whose RTP comes over 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallFrameActivityTest {

    /**
     * The from_call extra of each dialer GUI broadcast, in arrival order, so tests can check which
     * requests the controls sent and in what sequence.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Filled by the decoder codec below with one array per input buffer it consumes; tests read it
     * with a timed poll.
     */
    private final BlockingQueue<byte[]> decoded = new LinkedBlockingQueue<>();
    /**
     * Connected to SIPProvider.videoSocket. What it sends arrives as the remote party's RTP, and
     * receive() reads the packets the screen sends.
     */
    private DatagramSocket peer;
    /**
     * The screen under test; call() replaces it and tearDown finishes it.
     */
    private VideoCallFrameActivity a;

    @Before
    public void setUp() throws Exception {
        // Drops the LocalBroadcastManager singleton so receivers registered by an earlier test's
        // activities do not get this test's broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requests.add(intent.getStringExtra("from_call"));
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        // Camera ids 0 and 1 face back and front, matching the CameraInfo facing constants. The
        // screen opens id 1 first, and the switch button moves it to id 0.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // the device's codecs: the encoder gives SPS, PPS and a key frame of the input's first 2000 bytes
        ShadowMediaCodec.CodecConfig.Codec encoder = (in, out) -> out
                .put(new byte[] { 0, 0, 0, 1, 0x67, 1, 0, 0, 0, 1, 0x68, 2, 0, 0, 1, 0x65 }).put((ByteBuffer) in.limit(2000));
        // Copies whatever input remains into one array, so each entry is one frame as the stream
        // receiver assembled it.
        ShadowMediaCodec.CodecConfig.Codec decoder = (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            decoded.add(frame);
        };
        // Both MIME types get the same encoder and decoder.
        for (String mime : new String[] { "video/avc", "video/3gpp" }) {
            ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(500000, 4000, encoder));
            ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(4000, 10, decoder));
        }
        // Provides a proximity sensor so the screen can register its near and far listener.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        // Two UDP sockets on loopback, each on a free port and connected to the other. The peer's
        // 3 s timeout makes receive() fail the test rather than block.
        InetAddress localhost = InetAddress.getByName("127.0.0.1");
        SIPProvider.videoSocket = new DatagramSocket(0, localhost);
        peer = new DatagramSocket(0, localhost);
        peer.setSoTimeout(3000);
        peer.connect(SIPProvider.videoSocket.getLocalSocketAddress());
        SIPProvider.videoSocket.connect(peer.getLocalSocketAddress());
    }

    @After
    public void tearDown() {
        // Ends the last screen's call before its sockets are closed.
        new FinishCallRunnable(a).run();
        peer.close();
        SIPProvider.videoSocket.close();
    }

    /** Opens the screen as the dialer does and lets both surfaces come up. */
    private void call(String codec) {
        // Finishes the previous screen first so it gives up the camera before the next screen
        // opens it.
        if (a != null)
            new FinishCallRunnable(a).run();
        // codec_type picks the encoder and stream receiver; the tests use 264, 2631998 and 263.
        Intent intent = new Intent().putExtra("codec_type", codec).putExtra("number", "5551234").putExtra("from_dialer", "outgoing");
        a = Robolectric.buildActivity(VideoCallFrameActivity.class, intent).setup().get();
        for (int id : new int[] { R.id.cameraPreview, R.id.videoPlayer }) {
            // Robolectric does not create the surfaces itself, so surfaceCreated is called by
            // hand. The callback list is copied so a callback can change the holder's list while
            // it is being walked.
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(id)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
                callback.surfaceCreated(holder);
        }
        // Runs the work that the surface callbacks posted.
        idle(0);
    }

    /**
     * Advances the main looper clock by millis and runs every task that falls due; looper timers
     * such as the call clock move only through this.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The camera the screen opened, read from CameraController's static field.
     */
    private static Camera camera() {
        return ReflectionHelpers.getStaticField(CameraController.class, "camera");
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle(0);
    }

    /**
     * Down and up pairs 50 ms apart count as a double tap when times is 2. The closing 1000 ms
     * lets any pending tap handling run.
     */
    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 150, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 150, 0));
            idle(50);
        }
        idle(1000);
    }

    /**
     * Each round sleeps 100 ms of real time and advances the looper 100 ms, so the returned wall
     * time tracks the looper time spent. The 70 rounds cap the wait near 7 s.
     */
    private static long waitTillHidden(View buttons) throws InterruptedException {
        long start = System.currentTimeMillis();
        for (int i = 0; i < 70 && buttons.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            idle(100);
        }
        return System.currentTimeMillis() - start;
    }

    /**
     * Returns one datagram trimmed to its length; byte 12 is the first payload byte after the
     * 12-byte RTP header.
     */
    private byte[] receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[2000], 2000);
        peer.receive(packet);
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    @Test
    public void opensWithTheNegotiatedCodecCameraAndTimer() throws Exception {
        call("264");
        assertTrue(a.encoder instanceof DefaultH264Encoder && a.streamer instanceof H264StreamReceiver);
        // Camera 1, the front one, opens first, here with a 320-wide preview.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(320, camera().getParameters().getPreviewSize().width);
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals("5551234", ((TextView) a.findViewById(R.id.nametview)).getText().toString());
        idle(2000);
        // Two seconds of looper time read as 00:02 on the call clock.
        assertEquals("00:02", ((TextView) a.findViewById(R.id.timertview)).getText().toString());
        SharedPreferences preferences = a.getSharedPreferences("MobileDialer", 0);
        // With video_bitrate at 0, the next call, on the 1998 H.263 codec, previews at 640 wide.
        preferences.edit().putInt("video_bitrate", 0).commit();
        call("2631998");
        assertTrue(a.encoder instanceof H2631998Encoder && a.streamer instanceof H2631998StreamReceiver);
        assertEquals(640, camera().getParameters().getPreviewSize().width);
        // This preference switches the H.264 encoder to FFmpegEncoder.
        preferences.edit().putString("video_selected_codec_for_next_run_for_h264", "video_codec_library_ffmpeg").commit();
        call("264");
        assertTrue(a.encoder instanceof FFmpegEncoder);
        // A 640 by 480 frame in 4:2:0 layout, 1.5 bytes per pixel, matching the 640-wide preview
        // still set by video_bitrate 0.
        shadowOf(camera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertEquals("jcodec's SPS first", 0x67, receive()[12]);
        call("263");
        assertTrue(a.streamer instanceof H263StreamReceiver);
        // Plain H.263 has no encoder, so the screen finishes, though its receiver is still built.
        assertTrue("no H.263 encoder: the screen closes", a.encoder == null && a.isFinishing());
    }

    @Test
    public void peersRtpIsDecodedAndCameraFramesGoOutAsRtp() throws Exception {
        call("264");
        for (int i = 0; i < 3; i++) {
            // Each packet uses RTP version 2 and payload type 96, with the marker (0xE0) only on
            // the third packet, sequence i and timestamp 9. The payload is FU-A indicator 0x7C,
            // then FU headers marking the start (0x85), middle (0x05) and end (0x45) of one type 5
            // unit, then one data byte.
            byte[] packet = { (byte) 0x80, (byte) (i == 2 ? 0xE0 : 0x60), 0, (byte) i, 0, 0, 0, 9, 0, 0, 0, 0,
                    0x7C, (byte) (i == 0 ? 0x85 : i == 1 ? 0x05 : 0x45), (byte) (0xA0 + i) };
            peer.send(new DatagramPacket(packet, packet.length));
        }
        // The receiver rebuilds one unit behind a four-byte start code. Its header 0x65 combines
        // the indicator's 0x60 bits with type 5, and the three data bytes follow.
        assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x65, (byte) 0xA0, (byte) 0xA1, (byte) 0xA2 }, decoded.poll(3, TimeUnit.SECONDS));

        // 320 by 240 at 1.5 bytes per pixel; frame[0] marks where the input's first byte lands.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        frame[0] = 42;
        shadowOf(camera()).invokePreviewCallback(frame);
        // The encoder output becomes four packets: SPS, PPS, and the key frame split into two FU-A
        // fragments.
        byte[][] packets = { receive(), receive(), receive(), receive() };
        assertEquals(0x67, packets[0][12]);
        assertEquals(0x68, packets[1][12]);
        // The first fragment is unmarked, starts with indicator 0x7C and start header 0x85, and
        // carries the frame's first byte, 42.
        assertArrayEquals(new byte[] { 0x60, 0x7C, (byte) 0x85, 42 }, new byte[] { packets[2][1], packets[2][12], packets[2][13], packets[2][14] });
        assertArrayEquals("the marked last fragment", new byte[] { (byte) 0xE0, 0x45 }, new byte[] { packets[3][1], packets[3][13] });
        // The key frame unit holds 0x65 plus 2000 input bytes. FU-A drops the 0x65, the first
        // fragment carries 1398 bytes and the last the other 602, so the last packet is 12 + 2 +
        // 602 = 616 bytes.
        assertEquals(12 + 2 + 2000 - 1398, packets[3].length);
    }

    @Test
    public void controlsSendTheirRequestsAndHideAfterFiveSeconds() throws Exception {
        call("264");
        click(R.id.mute_button);
        assertEquals("Mute on", ShadowToast.getTextOfLatestToast());
        click(R.id.mute_button);
        click(R.id.speaker_button);
        assertEquals("Speaker off", ShadowToast.getTextOfLatestToast());
        // The screen asks for the speaker when the call opens, so start_speaker comes before the
        // clicks' start_mute, stop_mute and stop_speaker. That is also why the speaker click
        // showed "Speaker off".
        assertEquals(Arrays.asList("start_speaker", "start_mute", "stop_mute", "stop_speaker"), requests);
        // onHold is static and may carry over from another test, so only the flip is checked.
        boolean held = VideoCallFrameActivity.onHold;
        click(R.id.hold_button);
        assertEquals(!held, VideoCallFrameActivity.onHold);
        click(R.id.keypad_button);
        // Child 1 of the drawer is the pad that the keypad button toggles.
        View pad = ((ViewGroup) a.findViewById(R.id.dialpad_drawer)).getChildAt(1);
        assertEquals(View.VISIBLE, pad.getVisibility());
        click(R.id.keypad_button);
        assertEquals(View.GONE, pad.getVisibility());
        click(R.id.cameraSwitchButton);
        // The switch button reopens the camera with id 0, the back one.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        View buttons = a.findViewById(R.id.view);
        // The buttons start visible and hide on their own after a spell without taps.
        waitTillHidden(buttons);
        assertEquals(View.INVISIBLE, buttons.getVisibility());
        tap(a.getWindow().getDecorView(), 1);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // tap() already spent 1000 ms of looper time after the tap, so that time is added back.
        // The total must land between 4 s and 7 s, around the 5 s delay.
        long hidden = waitTillHidden(buttons) + 1000;
        assertTrue("hidden 5 s after the tap: " + hidden, hidden > 4000 && hidden < 7000);

        click(R.id.endcall_button);
        // Ending the call sends reject as the last request and closes the screen.
        assertEquals("reject", requests.get(requests.size() - 1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void previewIsDraggedAndSwitchesSize() {
        call("264");
        View preview = a.findViewById(R.id.cameraPreview);
        float x = preview.getX(), y = preview.getY();
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 20, 150, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 150, 0));
        // The finger moved from (50,50) to (20,150), so the preview moves by -30 and +100.
        assertEquals(x - 30, preview.getX(), 0.1);
        assertEquals(y + 100, preview.getY(), 0.1);
        // A double tap on the preview sets SMALL, 75 dp wide, rounded to pixels by adding 0.5
        // before the int cast.
        tap(preview, 2);
        assertEquals("SMALL", a.sizeMode);
        assertEquals((int) (75 * a.density + 0.5f), preview.getLayoutParams().width);
        // A double tap elsewhere on the screen sets MEDIUM, 160 dp high.
        tap(a.getWindow().getDecorView(), 2);
        assertEquals("MEDIUM", a.sizeMode);
        assertEquals((int) (160 * a.density + 0.5f), preview.getLayoutParams().height);
    }

    /**
     * Delivers one proximity reading to every registered listener.
     */
    private void proximity(SensorManager sensors, float value) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY)).setValues(new float[] { value }).build());
    }

    @Test
    public void killAndCallEndCloseTheScreenAndReleaseAll() throws Exception {
        call("264");
        SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        View content = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // A reading of 0 means near and hides the content; 5 means far and shows it again.
        proximity(sensors, 0);
        assertEquals(View.INVISIBLE, content.getVisibility());
        proximity(sensors, 5);
        assertEquals(View.VISIBLE, content.getVisibility());

        Camera camera = camera();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // The kill intent shows its message as a toast and tears everything down: the camera is
        // released, the wake lock freed, the sensor listener removed, and the stream receiver
        // thread stops within 2 s.
        VideoCallFrameActivity.sendKillVideoIntent(a, "codec died");
        idle(0);
        assertEquals("codec died", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing() && shadowOf(camera).isReleased() && !CameraController.isCameraOpened());
        assertFalse(wakeLock.isHeld() || shadowOf(sensors).hasListener(a));
        a.streamer.join(2000);
        assertFalse(a.streamer.isAlive());

        // Clearing a stops call() from finishing the already closed screen a second time.
        a = null;
        call("264");
        // The dialer's to_call "ended" broadcast also closes the screen and the camera.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra("to_call", "ended"));
        idle(0);
        assertTrue(a.isFinishing() && !CameraController.isCameraOpened());
    }
}
