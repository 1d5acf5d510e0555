/*
 * Runs the video-call screen. onCreate reads the codec type and the number from the intent, picks
 * the frame size from the stored bitrate index and wires the views. It registers surface
 * callbacks: the camera preview side leads to createEncoder, and startPlaying builds the remote
 * player and stream receiver. Call controls go to the dialer as local broadcasts keyed
 * "from_call", and a local "kill_video_activity" broadcast reaches the kill receiver. The
 * proximity sensor hides the content while it is covered, while window flags and a wake lock keep
 * the screen on. Daemon timers hide the control overlay five seconds after it is shown, and taps
 * bring it back. onDestroy undoes the registrations and releases the sensor listener and the wake
 * lock.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.customview.PreviewTouchListener;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.VideoBitrates;
import com.elvalio.itelmobiledialer.util.AppForegroundTracker;
import com.elvalio.itelmobiledialer.video.encoding.DefaultH264Encoder;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.encoding.FFmpegEncoder;
import com.elvalio.itelmobiledialer.video.encoding.H2631998Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H264ParameterSets;
import com.elvalio.itelmobiledialer.video.player.CodecVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.RenderingSurface;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;
import com.elvalio.itelmobiledialer.video.streaming.H2631998StreamReceiver;
import com.elvalio.itelmobiledialer.video.streaming.H263StreamReceiver;
import com.elvalio.itelmobiledialer.video.streaming.H264StreamReceiver;
import com.elvalio.itelmobiledialer.video.streaming.StreamReceiver;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own SensorEventListener, so proximity readings arrive in onSensorChanged on
 * mainHandler, as registered in onCreate.
 */
public class VideoCallFrameActivity extends Activity implements SensorEventListener {
	private TextView nameView;
	private TextView timerView;
	private ImageView speakerButton;
	private ImageView muteButton;
	private ImageView holdButton;
	ImageView keypadButton;
	private MultiDirectionSlidingDrawer dialpadDrawer;
	ImageView drawerHandle;
	/**
	 * Flipped by the hold button; because it is static, its value carries over to the next
	 * instance of this activity in the same process.
	 */
	public static boolean onHold = false;
	SurfaceHolder.Callback videoSurfaceCallback;
	SurfaceHolder.Callback cameraSurfaceCallback;
	LinearLayout buttonsLayout = null;
	LinearLayout durationLayout = null;
	/**
	 * Static so CameraPreviewCallback can set the chosen camera before opening it.
	 */
	public static int cameraId = 1;
	/**
	 * Set true once the try block in createEncoder completes; nothing in this class resets it.
	 */
	public static boolean encodingStarted = false;
	/**
	 * Holds "MEDIUM" after setLargePreview and "SMALL" after setSmallPreview.
	 */
	public String sizeMode = "MEDIUM";
	CameraController cameraManager;
	/**
	 * Static so CameraPreviewCallback can reach the preview view without holding a view reference
	 * of its own.
	 */
	public static SurfaceView cameraPreview;
	PreviewTouchListener touchListener;
	GestureDetectorCompat gestureDetector;
	/**
	 * Wall-clock time of the latest single tap; zero until the first tap.
	 */
	long lastTapTime;
	/**
	 * Current overlay-hide schedule; restartHideTimer replaces both the timer and the task on each
	 * call.
	 */
	Timer hideTimer;
	TimerTask hideTask;
	Animation slideDownButtons;
	Animation slideUpButtons;
	Animation slideUpDuration;
	Animation slideDownDuration;
	Animation.AnimationListener downAnimationListener;
	Animation.AnimationListener upAnimationListener;
	/**
	 * Display density, used to turn the dp sizes and offsets of the preview into pixels.
	 */
	float density;

	private Sensor proximitySensor;
	private SensorManager sensorManager;
	Handler mainHandler;

	private boolean muted = false;
	private boolean speakerOn = false;

	PowerManager.WakeLock wakeLock;

	/**
	 * Registered for "kill_video_activity" in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver killReceiver = new KillVideoReceiver(this);

	SharedPreferences preferences;

	/**
	 * Default index 2 stands until onCreate reads the "video_bitrate" preference.
	 */
	String bitrateName = VideoBitrates.bitrateNames[2];
	/**
	 * Set in onCreate: 640x480 for bitrate names 0 and 1, 320x240 for any other name.
	 */
	int frameWidth;
	int frameHeight;
	private String phoneNumber;
	Encoder encoder = null;
	StreamReceiver streamer;
	/**
	 * Started in onCreate after the caller's name is shown, and cancelled first thing in
	 * onDestroy.
	 */
	CallTimerThread callTimer = new CallTimerThread(this);
	/**
	 * volatile so that a write made through setCallFinished on one thread is seen by readers on
	 * other threads without locking.
	 */
	volatile boolean callFinished = false;

	/**
	 * Goes through LocalBroadcastManager, so only receivers registered in this process, such as
	 * killReceiver, get it.
	 */
	public static void sendKillVideoIntent(Context context,
			String videoCrashedString) {
		Intent intent = new Intent("kill_video_activity");
		intent.putExtra("video_crashed", videoCrashedString);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Builds the remote player and stream receiver from codecType. 264 gives an H.264 player and
	 * receiver; any other value gives an H.263 player, with the receiver chosen by 263 or 2631998.
	 * Socket and number-format errors are only printed, and the activity stays open.
	 */
	static void startPlaying(VideoCallFrameActivity activity, RenderingSurface surface) {
		Log.d("VideoCallFrameActivity", "startPlaying() function called");
		try {
			if (activity.codecType == 264) {
				Log.d(TAG, "H.264");
				activity.videoPlayer = new CodecVideoPlayer(264, activity);
				// Passes height before width, the same order createEncoder uses for setDimensions.
				activity.videoPlayer.setVideoSize(activity.frameHeight, activity.frameWidth);
				activity.videoPlayer.setRenderingSurface(surface);
				activity.streamer = new H264StreamReceiver(activity.videoPlayer);
			} else {
				Log.d(TAG, "H.263");
				activity.videoPlayer = new CodecVideoPlayer(263, activity);
				activity.videoPlayer.setVideoSize(activity.frameHeight, activity.frameWidth);
				activity.videoPlayer.setRenderingSurface(surface);
				if (activity.codecType == 263) {
					activity.streamer = new H263StreamReceiver(activity.videoPlayer);
				} else if (activity.codecType == 2631998) {
					activity.streamer = new H2631998StreamReceiver(activity.videoPlayer);
				}
			}
			// Receiving starts only after the player has its size and rendering surface.
			activity.streamer.start();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static setter so other classes in this package can mark the call finished.
	 */
	static void setCallFinished(VideoCallFrameActivity activity) {
		activity.callFinished = true;
	}

	/**
	 * Every call control reaches the dialer through this method as one extra on the dialer GUI
	 * action.
	 */
	private void sendDialerBroadcast(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Shows a toast, tells the dialer, records the state and styles the button. onCreate calls it
	 * with true, so every call starts on speaker.
	 */
	private void setSpeaker(boolean askForSpeaker) {
		if (askForSpeaker) {
			Toast.makeText(this, getString(R.string.speaker_on), Toast.LENGTH_SHORT).show();
			sendDialerBroadcast("from_call", "start_speaker");
			speakerOn = askForSpeaker;
			speakerButton.setBackgroundResource(R.drawable.btn_rec_pressed);
		} else {
			Toast.makeText(this, getString(R.string.speaker_off),
					Toast.LENGTH_SHORT).show();
			sendDialerBroadcast("from_call", "stop_speaker");
			speakerOn = askForSpeaker;
			speakerButton.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
		}
	}

	/**
	 * Posting to the main handler lets this be called from any thread while FinishCallRunnable
	 * still runs on the UI thread.
	 */
	final void postFinishCall() {
		mainHandler.post(new FinishCallRunnable(this));
	}

	/**
	 * Because the finish is only posted, stopReceiving runs before FinishCallRunnable whenever
	 * hangUp is called on the main thread.
	 */
	final void hangUp() {
		sendDialerBroadcast("from_call", "reject");
		postFinishCall();
		streamer.stopReceiving();
	}

	/**
	 * Overwritten in onCreate from the "codec_type" extra; the values this class checks are 264,
	 * 263 and 2631998.
	 */
	int codecType = 264;

	/**
	 * For 264, uses FFmpegEncoder when the saved preference names the ffmpeg library and
	 * DefaultH264Encoder otherwise; 2631998 gets H2631998Encoder, and any other codecType leaves
	 * the result null. On an exception it calls finish() and returns whatever tempEncoder held at
	 * that moment.
	 */
	protected final Encoder createEncoder() {
		Encoder tempEncoder = null;

		try {
			if (codecType == 264) {
				String selectedVideoCodecLibrary = preferences.getString(
						"video_selected_codec_for_next_run_for_h264",
						"video_codec_library_undefined");
				Log.i("VideoCallFrameActivity", "VIDEO_SELECTED_CODEC_LIBRARY_FOR_NEXT_RUN_FOR_H264 : " + selectedVideoCodecLibrary);

				if (selectedVideoCodecLibrary.equals("video_codec_library_ffmpeg")) {
					tempEncoder = new FFmpegEncoder(frameWidth, frameHeight, this);
				} else {
					tempEncoder = new DefaultH264Encoder(frameWidth, frameHeight, this);
				}

				ColorFormatAndRotationHandler.setDimensions(frameHeight, frameWidth);
				// Start time is in microseconds from the monotonic nano clock; for example,
				// 5,000,000,000 ns becomes 5,000,000 µs.
				tempEncoder.setStartTimeUs((System.nanoTime() / 1000));
				tempEncoder.startEncoding();
			} else if (codecType == 2631998) {
				tempEncoder = new H2631998Encoder(frameWidth, frameHeight, this);
				ColorFormatAndRotationHandler.setDimensions(frameHeight, frameWidth);
				tempEncoder.setStartTimeUs((System.nanoTime() / 1000));
				tempEncoder.startEncoding();
			}
			encodingStarted = true;
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		return tempEncoder;
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Stops the call timer first, then drops both local receivers, then releases the sensor
		// listener and the wake lock.
		callTimer.cancel();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(killReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
		releaseSensorAndWakeLock();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		// Paired with activityResumed in onResume, so the tracker sees each visible stretch of
		// this screen.
		AppForegroundTracker.activityLeft();
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		AppForegroundTracker.activityResumed();
	}

	/**
	 * Cancels the given timer and task, then schedules RestartHideTimerTask 5000 ms later, keeping
	 * the new ones in hideTimer and hideTask for the next call. The timer is a daemon, so it never
	 * keeps the process alive.
	 */
	public final void restartHideTimer(Timer restartTimer, TimerTask restartTask) {
		if (restartTimer != null) {
			restartTimer.cancel();
		}
		// A cancelled Timer cannot schedule again, so a new daemon timer is built each time.
		hideTimer = restartTimer = new Timer(true);
		if (restartTask != null) {
			restartTask.cancel();
		}
		hideTask = restartTask = new RestartHideTimerTask(this);
		restartTimer.schedule(restartTask, 5000L);
	}

	/**
	 * Sizes the preview to 120x160 dp and moves it off the parent's top-left corner if it sits at
	 * or beyond it. With density 2.0, 120*2+0.5 truncates to 240 px and 160*2+0.5 to 320 px; the
	 * offsets are 45 dp right and 60 dp down. The mode is recorded as "MEDIUM".
	 */
	public final void setLargePreview() {
		View fullScreenView = (View) cameraPreview.getParent();
		ViewGroup.LayoutParams cameraPreviewLayoutParams = cameraPreview
				.getLayoutParams();
		cameraPreviewLayoutParams.width = (int) (120 * density + 0.5f);
		cameraPreviewLayoutParams.height = (int) (160 * density + 0.5f);
		cameraPreview.setLayoutParams(cameraPreviewLayoutParams);
		try {
			float fullScreenViewXPosition = fullScreenView.getX();
			float fullScreenViewYPosition = fullScreenView.getY();
			float previewViewXPosition = cameraPreview.getX();
			float previewViewYPosition = cameraPreview.getY();
			if (previewViewXPosition <= fullScreenViewXPosition) {
				cameraPreview
						.setX(fullScreenViewXPosition + (45 * density + 0.5f));
			}
			if (previewViewYPosition <= fullScreenViewYPosition) {
				cameraPreview
						.setY(fullScreenViewYPosition + (60 * density + 0.5f));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		sizeMode = "MEDIUM";
	}

	/**
	 * Shrinks the preview to 75x100 dp without moving it; with density 2.0 that is 150x200 px.
	 */
	public final void setSmallPreview() {
		ViewGroup.LayoutParams cameraPreviewLayoutParams = cameraPreview
				.getLayoutParams();
		cameraPreviewLayoutParams.width = (int) (75 * density + 0.5f);
		cameraPreviewLayoutParams.height = (int) (100 * density + 0.5f);
		cameraPreview.setLayoutParams(cameraPreviewLayoutParams);
		sizeMode = "SMALL";
	}

	/**
	 * The held check keeps release from running when newWakeLock failed in onCreate or the lock is
	 * already released.
	 */
	public final void releaseSensorAndWakeLock() {
		sensorManager.unregisterListener(this);
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * A hidden overlay slides the buttons up and the duration bar down into view; a visible one
	 * only restarts the five-second hide countdown. Any other visibility, such as GONE, changes
	 * nothing.
	 */
	public final void onSingleTap() {
		lastTapTime = System.currentTimeMillis();
		Log.w("SingleTap", "visilibility : " + buttonsLayout.getVisibility());
		if (buttonsLayout.getVisibility() == View.INVISIBLE) {
			buttonsLayout.setVisibility(View.VISIBLE);
			buttonsLayout.startAnimation(slideUpButtons);
			durationLayout.setVisibility(View.VISIBLE);
			durationLayout.startAnimation(slideDownDuration);
		} else if (buttonsLayout.getVisibility() == View.VISIBLE) {
			restartHideTimer(hideTimer, hideTask);
		}
	}

	/**
	 * Static so that the static startPlaying can log with it.
	 */
	static String TAG = "VideoCallFrameActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.video_main);

		// Created before the sensor registration, because proximity events are delivered on this
		// handler.
		mainHandler = new Handler(getMainLooper());

		sensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		sensorManager.registerListener(this, proximitySensor, 
		SensorManager.SENSOR_DELAY_NORMAL, mainHandler);

		if (wakeLock != null) {
			wakeLock.acquire();
		}
			// Lets the call show over the lock screen, dismisses the keyguard, turns the screen on
			// and keeps it on while this window is visible.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		((PowerManager) getSystemService(Context.POWER_SERVICE)).userActivity(
				SystemClock.uptimeMillis(), true);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				killReceiver,
				new IntentFilter("kill_video_activity"));

		preferences = getSharedPreferences("MobileDialer", 
				Activity.MODE_PRIVATE);
		// The stored index selects the bitrate name; 2 is used when nothing is stored.
		bitrateName = VideoBitrates.bitrateNames[preferences.getInt("video_bitrate", 2)];
		if (bitrateName
				.equalsIgnoreCase(VideoBitrates.bitrateNames[0])) {
			frameWidth = 640;
			frameHeight = 480;
		} else if (bitrateName
				.equalsIgnoreCase(VideoBitrates.bitrateNames[1])) {
			frameWidth = 640;
			frameHeight = 480;
		} else {
			frameWidth = 320;
			frameHeight = 240;
		}
		density = getResources().getDisplayMetrics().density;

		videoSurface = ((SurfaceView) findViewById(R.id.videoPlayer));
		cameraPreview = ((SurfaceView) findViewById(R.id.cameraPreview));
		buttonsLayout = ((LinearLayout) findViewById(R.id.view));
		durationLayout = ((LinearLayout) findViewById(R.id.durationView));
		nameView = ((TextView) findViewById(R.id.nametview));
		timerView = ((TextView) findViewById(R.id.timertview));
		speakerButton = ((ImageView) findViewById(R.id.speaker_button));
		keypadButton = ((ImageView) findViewById(R.id.keypad_button));
		muteButton = ((ImageView) findViewById(R.id.mute_button));
		holdButton = ((ImageView) findViewById(R.id.hold_button));
		dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
		drawerHandle = (ImageView) findViewById(R.id.handle);
		dialpadDrawer.setOnDrawerOpenListener(new DialpadListener(this));
		dialpadDrawer.setOnDrawerCloseListener(new DialpadCloseListener(this));

		Bundle mainBundle = getIntent().getExtras();
		// parseInt throws NumberFormatException when the extra is missing or not numeric, so the
		// intent must carry "codec_type".
		codecType = Integer.parseInt(mainBundle.getString("codec_type"));
		phoneNumber = mainBundle.getString("number");
		nameView.setText(phoneNumber);

		String name = ContactLookup.getContactName(this,phoneNumber);
		if (name == null)
			name = phoneNumber;
		// The number is shown first; here it is replaced by the contact name, or kept when the
		// lookup returns null.
		nameView.setText(name);
		callTimer.start();

		cameraSurfaceCallback = new CameraPreviewCallback(this);

		videoSurfaceCallback = new VideoSurfaceCallback(this);

		// Both surfaces get their callbacks here, so camera setup and playback start only once
		// each surface exists.
		cameraPreview.getHolder().addCallback(cameraSurfaceCallback);
		videoSurface.getHolder().addCallback(videoSurfaceCallback);

		downAnimationListener = new SlideDownAnimationListener(this);

		upAnimationListener = new SlideUpAnimationListener(this);

		slideDownButtons = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.buttons_slide_down);
		slideUpButtons = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.buttons_slide_up);

		// Hiding animations (buttons down, duration up) share the down listener; showing
		// animations (buttons up, duration down) share the up listener.
		slideDownButtons.setAnimationListener(downAnimationListener);
		slideUpButtons.setAnimationListener(upAnimationListener);

		slideUpDuration = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.duration_slide_up);
		slideDownDuration = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.duration_slide_down);

		slideUpDuration.setAnimationListener(downAnimationListener);
		slideDownDuration.setAnimationListener(upAnimationListener);

		lastTapTime = 0;
		// First hide scheduled five seconds after creation with HideTimerTask; later hides come
		// from restartHideTimer.
		hideTimer = new Timer(true);
		hideTask = new HideTimerTask(this);
		hideTimer.schedule(hideTask, 5000L);

		// dialerReceiver is a field initializer, so it is already built when onCreate registers
		// it.
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver,
				new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		try {
			// Dim screen lock that also wakes the screen; if creation fails, the error is logged
			// and wakeLock may stay null.
			wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "Video");
			wakeLock.acquire();
		} catch (Exception exception) {
			Log.e("Video", "ScreenLock: ", exception);
		}

		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);

		// Drags and touches on the preview go to PreviewTouchListener; other touches on the
		// activity reach the gesture detector through onTouchEvent.
		touchListener = new PreviewTouchListener(this, this, cameraPreview, mainLayout);
		cameraPreview.setOnTouchListener(touchListener);
		gestureDetector = new GestureDetectorCompat(this, new GestureListener(this));

		setSpeaker(true);
	}

	/**
	 * Registered in onCreate for the dialer's broadcast action and unregistered in onDestroy.
	 */
	BroadcastReceiver dialerReceiver = new DialerBroadcastReceiver(this);

	/**
	 * Dispatches by view id. Mute and speaker toggle their state and notify the dialer, the keypad
	 * button opens or closes the drawer, and hold only flips the static flag.
	 */
	public void onClick(View view) {
		int clickedViewId = view.getId();
		switch (clickedViewId) {
		case R.id.mute_button: {
			boolean askForMute;
			if (muted)
				askForMute = false;
			else {
				askForMute = true;
			}
			if (askForMute) {
				Toast.makeText(this, getString(R.string.mute_on), Toast.LENGTH_SHORT).show();
				sendDialerBroadcast("from_call", "start_mute");
				muted = askForMute;
				muteButton.setBackgroundResource(R.drawable.btn_rec_pressed);

			} else {
				Toast.makeText(this, getString(R.string.mute_off),
						Toast.LENGTH_SHORT).show();
				sendDialerBroadcast("from_call", "stop_mute");
				muted = askForMute;
				muteButton.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));

			}
			break;
		}
		case R.id.speaker_button: {
			boolean askForSpeaker;
			if (speakerOn) {
				askForSpeaker = false;
			} else {
				askForSpeaker = true;
			}
			setSpeaker(askForSpeaker);
			break;
		}

		case R.id.endcall_button: {
			hangUp();
			break;
		}
		case R.id.keypad_button: {
			if (dialpadDrawer.isOpened()) {
				dialpadDrawer.close();
				keypadButton.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			} else {
				dialpadDrawer.open();
				keypadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
			}
			break;
		}
		case R.id.hold_button: {
			// Hold only flips the static flag; no broadcast is sent from here.
			onHold = !onHold;
			break;
		}
		case R.id.cameraSwitchButton:
			Toast.makeText(getApplicationContext(), "Switching Camera", Toast.LENGTH_SHORT).show();
			// Switching passes the current frame size so the new camera uses the same preview
			// dimensions.
			cameraManager.switchCamera(
					frameWidth, frameHeight);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Passes the display's current rotation and the frame size to the controller before the
		// default handling.
		cameraManager.updateRotation(
				getWindowManager().getDefaultDisplay().getRotation(), frameWidth,
				frameHeight);
		super.onConfigurationChanged(newConfig);
	}

	// Consumes dial-pad keys so they do not reach the default handling
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int deviceId = event.getDeviceId();
		KeyCharacterMap map = KeyCharacterMap.load(deviceId);
		// getNumber returns '\0' for keys with no number, so those fall through to false.
		char number = map.getNumber(keyCode);
		if ((number >= '0' && number <= '9') || number == '#' || number == '*'
				|| keyCode == KeyEvent.KEYCODE_DEL) {
			return true;
		}
		return false;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees every touch, and the event still goes on to the default
		// handling.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// do nothing
	}

	// Hides the content while the proximity sensor is covered
	@Override
	public void onSensorChanged(SensorEvent event) {
		Window curWindow = getWindow();
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		ViewGroup rootView = (ViewGroup) curWindow.getDecorView()
				.findViewById(android.R.id.content);
		View childView = rootView.getChildAt(0);
		float currentValue = event.values[0];
		// A reading of 0 counts as covered and blanks the content in fullscreen; any positive
		// reading restores it.
		if (currentValue > 0.0) {
			attrs.flags &= (~ WindowManager.LayoutParams.FLAG_FULLSCREEN);
			childView.setVisibility(View.VISIBLE);
		} else {
			attrs.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
			childView.setVisibility(View.INVISIBLE);
		}
		curWindow.setAttributes(attrs);
	}

	/**
	 * Assigned by startPlaying to match codecType.
	 */
	VideoPlayer videoPlayer = null;
	private H264ParameterSets h264Params = null;

	/**
	 * Remote video surface, found in onCreate and given videoSurfaceCallback.
	 */
	SurfaceView videoSurface;

}
