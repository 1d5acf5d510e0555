/*
 * Runs the call screen for a ringing or active call and turns every user action into a local
 * broadcast to the dialer through broadcastToDialer, which sends one string extra on the action
 * "com.elvalio.itelmobiledialer.dialerguiintent". Updates come back through a receiver that
 * onCreate registers for "com.elvalio.dialer.broadcastfromdialer" and onDestroy removes. onCreate
 * picks the incoming or outgoing button set from the "from_dialer" extra, shows the contact for
 * the "number" extra, takes a wake lock and listens to the proximity sensor, which hides the
 * content while it is covered. Bluetooth goes through a headset profile proxy from Honeycomb on,
 * and may first need the user to enable the adapter, then a retry from onActivityResult or
 * onResume. onDestroy sends stop messages for any toggle still on, restores the volume stream and
 * releases the wake lock.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

public class CallFrameGUIActivity extends Activity implements SensorEventListener {
	
	private final boolean keepOpen = false;
	
	private ViewGroup soundControlPanel;
	private ImageView soundControlImage;
	private MultiDirectionSlidingDrawer dialpadDrawer;
	ImageView dialpadHandle;
	TextView statusText;
	TextView timerText;
	private TextView numberText;
	private TextView nameText;
	private TextView enterNumberText;
	private ImageView contactImage;
	private ToggleButton muteButton;
	ToggleButton bluetoothButton;
	private ToggleButton speakerButton;
	private ToggleButton soundButton;	
	private LinearLayout muteButtonBack;
	private LinearLayout bluetoothButtonBack;
	private LinearLayout speakerButtonBack;
	private LinearLayout soundButtonBack;
	private LinearLayout endCallButtonSpace;
	private LinearLayout acceptDeclineButtonSpace;
	TextView linkQualityText;
	ImageView linkQualityImage;
	LinearLayout qualityBar;
	private SeekBar inControlSeekBar;
	private SeekBar outControlSeekBar;
	
	/**
	 * Replaced by a new listener each time a headset proxy is requested, in toggleBluetooth and in
	 * onResume.
	 */
	private BluetoothProfile.ServiceListener profileListener;
	BluetoothAdapter bluetoothAdapter=null;
	BluetoothHeadset bluetoothHeadset;
	
	int lastVolume;
	/**
	 * Volume stream in use before this screen switched it to ring or voice call; onDestroy puts it
	 * back.
	 */
	private int savedVolumeStream;
	
	int audioMode=0;
			
	/**
	 * Set by markBluetoothResumePending and cleared on every onResume, so one mark gives at most
	 * one reconnect attempt.
	 */
	boolean bluetoothResumePending=false;
	private BluetoothDevice bluetoothDevice=null;
	
	private boolean soundPanelOpen=false;
	
	PowerManager.WakeLock wakeLock;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
					
	/**
	 * Static and volatile, so every instance and thread sees the last value; it mirrors the last
	 * speaker request sent, not a state confirmed by the dialer, and onCreate resets it to false.
	 */
	public static volatile boolean speakerOn = false;
	
	/**
	 * Resource entry names of the gain labels now shown green; both start at level 1 and are
	 * looked up by name in resetGainLabel.
	 */
	String inControlId="in_control_1";
	String outControlId="out_control_1";
	
	com.elvalio.itelmobiledialer.util.DtmfToneGenerator dtmfGenerator;
	
	private Handler handler;

	int callState;
	
	int callMode=0;
	
	private int retryCount=1;
	private final int maxRetries=5;	
	
	/**
	 * Bound to this activity; registered in onCreate and unregistered in onDestroy, so it only
	 * receives while the screen exists.
	 */
	private BroadcastReceiver dialerReceiver = new CallFrameBroadcastReceiver(this);
		
		/**
		 * Reached from the accept button, the CALL key and a true "fromDialogue" extra in
		 * onCreate.
		 */
		private void acceptCall()
		{
			broadcastToDialer("from_call","accept");
		}
		
		/**
		 * Used for the end call button, the decline button and the ENDCALL key alike; the quality
		 * bar is hidden as well.
		 */
		private void rejectCall()
		{			
			broadcastToDialer("from_call","reject");			
			hideQualityBar();		
		}
	
	/**
	 * Each call carries one extra, so the receiving side must check the tag ("from_call" or
	 * "send_dtmf") to tell a control message from a DTMF digit. LocalBroadcastManager keeps the
	 * intent inside the app process.
	 */
	final void broadcastToDialer(String tag, String message)
	{
		Intent intentToDialer=new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intentToDialer.putExtra(tag, message);		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentToDialer);
	}
	
	/**
	 * The bar is hidden at once and a QualityBarRunnable is posted 200 ms later; handler is
	 * created in onCreate, so this must not run before it.
	 */
	final void hideQualityBar()
	{
		qualityBar.setVisibility(View.INVISIBLE);
		handler.postDelayed(new QualityBarRunnable(this), 200);
	}
	
	// Turns the label of the previously selected gain level back to white
	void resetGainLabel(SeekBar seekBar)
	{
		// The label view is found by name at runtime, so the layout must contain ids named
		// in_control_N and out_control_N for each level.
		String labelId;
		if(seekBar.getId()==R.id.in_control)
			labelId=inControlId;
		else
			labelId=outControlId;
		
		if(labelId!=null)
			((TextView) findViewById(getResources().getIdentifier(labelId, "id", getPackageName()))).setTextColor(Color.WHITE);
	}
	
	// Remembers and highlights the label of the selected gain level
	void highlightGainLabel(SeekBar seekBar, int level)
	{
		// For example, level 3 on the in seek bar stores "in_control_3" and paints that label
		// green. The stored name is overwritten here, so resetGainLabel must run before this with
		// the old name or the previous label stays green.
		String labelId;
		if(seekBar.getId()==R.id.in_control)
		{
			labelId="in_control_"+level;
			inControlId=labelId;
		}
		else
		{
			labelId="out_control_"+level;
			outControlId=labelId;
		}
		
		((TextView) findViewById(getResources().getIdentifier(labelId, "id", getPackageName()))).setTextColor(Color.GREEN);
	}
	
	void setSpeaker(boolean on)
	{
		if(on)
		{
			broadcastToDialer("from_call","start_speaker");
			speakerOn=true;
		}
		else
		{
			broadcastToDialer("from_call","stop_speaker");
			speakerOn=false;
		}
	}
	
	/**
	 * Three paths: adapter off asks the user to enable it, before Honeycomb a start message is
	 * sent at once, and from Honeycomb on a headset proxy is requested and the result goes to the
	 * listener.
	 */
	final void toggleBluetooth(boolean on)
	{
		if(on)
		{			
			if(!bluetoothAdapter.isEnabled())
			{
				Intent intent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 100 is the one onActivityResult checks to retry or uncheck the
				// button.
				startActivityForResult(intent,100);
			}
			else
			{
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
				{
					Toast.makeText(CallFrameGUIActivity.this,getString(R.string.bluetooth_on), 3000).show();
					broadcastToDialer("from_call","start_bluetooth");
				}
				else
				{
					// getProfileProxy answers asynchronously, so nothing here knows yet whether a
					// headset is connected.
					profileListener=new HeadsetServiceListener(this);
					
					bluetoothAdapter.getProfileProxy
					(CallFrameGUIActivity.this,profileListener,BluetoothProfile.HEADSET);
				}
			}
		}
		else
		{
			// Turning off takes no version or adapter check; it only notifies and broadcasts the
			// stop.
			Toast.makeText(CallFrameGUIActivity.this,getString(R.string.bluetooth_off), Toast.LENGTH_SHORT).show();
			broadcastToDialer("from_call","stop_bluetooth");
		}
	}
	
	void setMute(boolean on)
	{
		if(on)
			broadcastToDialer("from_call","start_mute");
		else
			broadcastToDialer("from_call","stop_mute");
	}
	
	// Shows the link quality from the share of missing packets
	void updateLinkQuality()
	{
		// When no packets were received since the last reset, a network error is shown and the
		// counters are kept.
		if(com.elvalio.itelmobiledialer.media.MediaStatistics.getReceivedPackets()==0)
		{
			linkQualityText.setText(getString(R.string.quality_network_error));
			linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
		}
		else
		{
			// The missing count divided by 5 is used as the percent, with integer division. For
			// example 150 missing gives 30, medium; 201 gives 40, still medium; 205 gives 41,
			// poor.
			int missingPercent=com.elvalio.itelmobiledialer.media.MediaStatistics.getMissingPackets()/5;
			// Both counters are reset so the next call of this method judges only packets counted
			// after this one.
			com.elvalio.itelmobiledialer.media.MediaStatistics.resetMissingPackets();
			com.elvalio.itelmobiledialer.media.MediaStatistics.resetReceivedPackets();
			Log.i("CallQuality","missing % is "+missingPercent);
			
			if(missingPercent<=20)
			{
				linkQualityText.setText(getString(R.string.quality_good));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
			}
			else if(missingPercent<=40)
			{
				linkQualityText.setText(getString(R.string.quality_medium));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
			}
			else
			{
				linkQualityText.setText(getString(R.string.quality_poor));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
			}
		}
	}
		
		/**
		 * Volume keys now act on the voice call stream; the end call button replaces accept and
		 * decline.
		 */
		final void showOutgoingCallUi()
		{
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
			findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
		}
		
	void setSoundStopped(boolean stopped)
	{
		if(stopped)
			broadcastToDialer("from_call","stop_sound");
		else
			broadcastToDialer("from_call","start_sound");
	}
	
	/**
	 * Defers the headset reconnection to the next onResume instead of doing it right away.
	 */
	void markBluetoothResumePending()
	{
		bluetoothResumePending=true;
	}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		
	/**
	 * Comes back from the enable request; on OK toggleBluetooth runs again and now finds the
	 * adapter on, otherwise the button is unchecked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==100)
		{
			if(resultCode==Activity.RESULT_OK)
               toggleBluetooth(true);
			else
               bluetoothButton.setChecked(false);
		}
	}
				
		/**
		 * End call and decline both run rejectCall; accept runs acceptCall.
		 */
		public void onClick(View v) {
							
			switch(v.getId())
			{
					case R.id.endcall_button: rejectCall(); break;
				
					case R.id.accept_button: acceptCall(); break;
					
					case R.id.decline_button: rejectCall(); break;
					
					// Both ids flip the same flag, so either one opens the panel when closed and
					// closes it when open, swapping the icon with it.
					case R.id.sound_control_button: 
                    case R.id.close_button:
                    	if(!soundPanelOpen)
                    	{
                    		soundControlImage.setImageResource(R.drawable.gain_on);
                    		soundControlPanel.setVisibility(View.VISIBLE);
                    	}
                    	else
                    	{
                    		soundControlImage.setImageResource(R.drawable.gain_off);
                    		soundControlPanel.setVisibility(View.GONE);
                    	}
                        soundPanelOpen=(!soundPanelOpen);
                        break;
					
					// Each dialpad key sends the digit as DTMF, appends it to the shown number and
					// plays a local tone with the same index.
					case R.id.cp_one: broadcastToDialer("send_dtmf","1");
								  enterNumberText.setText(enterNumberText.getText().toString()+"1");								  
								  dtmfGenerator.playTone(1);
								  break;
					
					case R.id.cp_two: broadcastToDialer("send_dtmf","2");
								  enterNumberText.setText(enterNumberText.getText().toString()+"2");								  
								  dtmfGenerator.playTone(2);
								  break;
					
					case R.id.cp_three: broadcastToDialer("send_dtmf","3");
								    enterNumberText.setText(enterNumberText.getText().toString()+"3");								    
								    dtmfGenerator.playTone(3);
								    break;
					
					case R.id.cp_four: broadcastToDialer("send_dtmf","4");
								   enterNumberText.setText(enterNumberText.getText().toString()+"4");								   
								   dtmfGenerator.playTone(4);
								   break;
					
					case R.id.cp_five: broadcastToDialer("send_dtmf","5");
								   enterNumberText.setText(enterNumberText.getText().toString()+"5");								   
								   dtmfGenerator.playTone(5);
								   break;
					
					case R.id.cp_six: broadcastToDialer("send_dtmf","6");
								  enterNumberText.setText(enterNumberText.getText().toString()+"6");								  
								  dtmfGenerator.playTone(6);
								  break;
					
					case R.id.cp_seven: broadcastToDialer("send_dtmf","7");
								    enterNumberText.setText(enterNumberText.getText().toString()+"7");								    
								    dtmfGenerator.playTone(7);
								    break;
					
					case R.id.cp_eight: broadcastToDialer("send_dtmf","8");
								    enterNumberText.setText(enterNumberText.getText().toString()+"8");								    
								    dtmfGenerator.playTone(8);
								    break;
					
					case R.id.cp_nine: broadcastToDialer("send_dtmf","9");
								   enterNumberText.setText(enterNumberText.getText().toString()+"9");								   
								   dtmfGenerator.playTone(9);
								   break;
					
					// Star and hash have no digit value, so they use tone indexes 10 and 11.
					case R.id.cp_star: broadcastToDialer("send_dtmf","*");
								   enterNumberText.setText(enterNumberText.getText().toString()+"*");								   
								   dtmfGenerator.playTone(10);
								   break;
					
					case R.id.cp_zero: broadcastToDialer("send_dtmf","0");
								   enterNumberText.setText(enterNumberText.getText().toString()+"0");								
								   dtmfGenerator.playTone(0);
								   break;
					
					case R.id.cp_hash: broadcastToDialer("send_dtmf","#");
								   enterNumberText.setText(enterNumberText.getText().toString()+"#");
								   dtmfGenerator.playTone(11);						
								   break;
				}
			}
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);

		// speakerOn, CallState.mode and AudioSession.state are static and would otherwise keep
		// values from an earlier call.
		speakerOn=false;
		
		callMode=0;
		com.elvalio.itelmobiledialer.media.CallState.mode=0;
		com.elvalio.itelmobiledialer.media.AudioSession.state=0;
		// Read before any setVolumeControlStream call below, so it holds the stream from before
		// this screen.
		savedVolumeStream=getVolumeControlStream();
		
		setContentView(R.layout.callframe);
		
		// Created on the main thread; it runs the delayed quality bar task and delivers sensor
		// events.
		handler=new Handler();
		
		qualityBar=(LinearLayout) findViewById(R.id.quality_bar);
		qualityBar.setVisibility(View.INVISIBLE);
		linkQualityText=(TextView) findViewById(R.id.link_quality);
		linkQualityImage=(ImageView) findViewById(R.id.link_quality_image);
		
		soundControlImage=(ImageView) findViewById(R.id.sound_control_button);
		soundControlPanel=(LinearLayout) findViewById(R.id.sound_control_panel);
		
		dialpadDrawer=(MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
		dialpadHandle=(ImageView) findViewById(R.id.handle);
		dialpadDrawer.setOnDrawerOpenListener(new DialpadOpenListener(this));
		dialpadDrawer.setOnDrawerCloseListener(new DialpadCloseListener(this));
		
		endCallButtonSpace=(LinearLayout) findViewById(R.id.endcall_button_space);
		acceptDeclineButtonSpace=(LinearLayout) findViewById(R.id.accept_decline_button_space);
		
		statusText=(TextView) findViewById(R.id.statustview);
		timerText=(TextView) findViewById(R.id.timertview);
		numberText=(TextView) findViewById(R.id.numtview);
		nameText=(TextView) findViewById(R.id.nametview);
		enterNumberText=(TextView) findViewById(R.id.enternumber);
		contactImage=(ImageView) findViewById(R.id.contact_image);
		
		muteButton=(ToggleButton) findViewById(R.id.mute_button);
		muteButton.setOnCheckedChangeListener(new MuteCheckedChangeListener(this));
		bluetoothButton=(ToggleButton) findViewById(R.id.bluetooth_button);
		bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckedChangeListener(this));
		speakerButton=(ToggleButton) findViewById(R.id.speaker_button);
		speakerButton.setOnCheckedChangeListener(new SpeakerCheckedChangeListener(this));
		soundButton=(ToggleButton) findViewById(R.id.sound_button);
		soundButton.setOnCheckedChangeListener(new SoundCheckedChangeListener(this));
		
		muteButtonBack=(LinearLayout) findViewById(R.id.mute_button_back);
		bluetoothButtonBack=(LinearLayout) findViewById(R.id.bluetooth_button_back);
		speakerButtonBack=(LinearLayout) findViewById(R.id.speaker_button_back);
		soundButtonBack=(LinearLayout) findViewById(R.id.sound_button_back);
		
		inControlSeekBar=(SeekBar) findViewById(R.id.in_control);
		inControlSeekBar.setOnSeekBarChangeListener(new InGainSeekBarListener(this));
		
		outControlSeekBar=(SeekBar) findViewById(R.id.out_control);
		outControlSeekBar.setOnSeekBarChangeListener(new OutGainSeekBarListener(this));
		
		// Below Gingerbread only mute and sound are shown; from Gingerbread up to Honeycomb mute
		// and bluetooth; from Honeycomb on mute, speaker and bluetooth. The sound button is hidden
		// from Gingerbread on.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
		{
			muteButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.GONE);
			
			muteButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.GONE);
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);
			
			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		}
		else
		{
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.VISIBLE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);
			
			muteButtonBack.setVisibility(View.VISIBLE);	
			speakerButtonBack.setVisibility(View.VISIBLE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		}
		
		dtmfGenerator=new com.elvalio.itelmobiledialer.util.DtmfToneGenerator();
		
		bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
		
		// Defaults to accept and decline; these stay when "from_dialer" is missing or is neither
		// "incoming" nor "outgoing".
		acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
		endCallButtonSpace.setVisibility(View.GONE);
		
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
		
		String from=getIntent().getStringExtra("from_dialer");
		
		if(from!=null)
		{
			if(from.compareTo("incoming")==0)
			{
				statusText.setText(getString(R.string.incoming_call));
				// While ringing, volume keys act on the ring stream; showOutgoingCallUi later
				// switches to the voice call stream.
				setVolumeControlStream(AudioManager.STREAM_RING);
				
				findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
				findViewById(R.id.accept_decline_button_space).setVisibility(View.VISIBLE);
			}
			else if(from.compareTo("outgoing")==0)
			{
				statusText.setText(getString(R.string.calling));
				showOutgoingCallUi();
			}
		}
		
		String number=getIntent().getStringExtra("number");
	
		numberText.setText(number);

		String name = com.elvalio.itelmobiledialer.util.ContactLookup.getContactName(this, number);

		// Falls back to the "unknown" string when the lookup finds no name.
		if (name == null) {
			name = getString(R.string.unknown);
		}

		nameText.setText(name);	
		
		// A photo bitmap is preferred, then a photo URI; with neither, the image from the layout
		// stays.
		Bitmap contactIcon=com.elvalio.itelmobiledialer.util.ContactLookup.getContactPhoto(this,number);

		if (contactIcon == null)
		{
			Uri uri = com.elvalio.itelmobiledialer.util.ContactLookup.getContactPhotoUri(this, number);

			if (uri != null) {
				contactImage.setImageURI(uri);
			}
		}
		else
		{
			contactImage.setImageBitmap(contactIcon);
		}
		
		PowerManager powerManager=(PowerManager) getSystemService(Context.POWER_SERVICE);
		
		// A failure here is swallowed and wakeLock stays null; the null checks before acquire and
		// release depend on that.
		try
		{
			wakeLock=powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MobileDialer");
		}
		catch(Exception e)
		{
			
		}
		
		sensorManager=(SensorManager) getSystemService(SENSOR_SERVICE);
		
		proximitySensor=sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		
		// With "fromDialogue" true, accept is broadcast right away without a tap on the accept
		// button.
		if(getIntent().getBooleanExtra("fromDialogue", false))
		{
			acceptCall();	
		}
		
		// Passing the handler delivers sensor events on the main thread, so onSensorChanged can
		// change views directly.
		sensorManager.registerListener(CallFrameGUIActivity.this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
						
		if(wakeLock!=null)
			wakeLock.acquire();
		
		// These flags let the call screen show over the lock screen, turn the display on and keep
		// it on while open.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Counts as user activity, which resets the screen-off timer.
		powerManager.userActivity(SystemClock.uptimeMillis(), true);		
	}	
	
	@Override
	protected void onDestroy() {		
		setVolumeControlStream(savedVolumeStream);			
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
		
		// Any toggle still checked has its stop message sent, so speaker, mute or bluetooth are
		// not left on in the dialer after the screen closes.
		if(speakerButton.isChecked())
		{
			broadcastToDialer("from_call","stop_speaker");
		}

		if(muteButton.isChecked())
		{
			broadcastToDialer("from_call","stop_mute");
		}
		
		if(bluetoothButton.isChecked())
		{
			broadcastToDialer("from_call","stop_bluetooth");
		}				
		
		// Stops proximity events; the wake lock is released only if it was created and is still
		// held.
		sensorManager.unregisterListener(CallFrameGUIActivity.this);
		
		if(wakeLock!=null && wakeLock.isHeld())
			wakeLock.release();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getNumber maps the key code to its digit or symbol for the device key map.
		char key = KeyCharacterMap.load(event.getDeviceId()).getNumber(keyCode);
		// Digits, star, hash and delete are consumed without sending anything, since DTMF is
		// sent only from the on-screen dialpad in onClick. Keys not matched here return false and
		// keep their default handling.
		if((key>='0')&& (key<='9') || (key=='#')|| (key=='*') ||(keyCode==KeyEvent.KEYCODE_DEL))
			return true;
		else if(keyCode==KeyEvent.KEYCODE_CALL)
			acceptCall();
		else if(keyCode==KeyEvent.KEYCODE_ENDCALL)
			rejectCall();
		else return false;
		// CALL and ENDCALL are also consumed, after their accept or reject broadcast.
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		com.elvalio.itelmobiledialer.util.AppForegroundTracker.activityResumed();
		// A pending reconnect from Honeycomb on with the adapter on asks for a new headset proxy;
		// with the adapter off the button is unchecked. Pending before Honeycomb with the adapter
		// on does nothing but clear the flag.
		if(bluetoothResumePending && Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB && bluetoothAdapter.isEnabled())
		{
			profileListener=new ResumeHeadsetServiceListener(this);
			
			bluetoothAdapter.getProfileProxy
			(CallFrameGUIActivity.this,profileListener,BluetoothProfile.HEADSET);
		}
		else if(bluetoothResumePending && !bluetoothAdapter.isEnabled())
		{
			bluetoothButton.setChecked(false);
		}
		
		// Cleared on every resume, pending or not, so a later resume does not retry.
		bluetoothResumePending=false;
	}
	
	// Hides the call screen while the proximity sensor is covered
	@Override
	public void onSensorChanged(SensorEvent event) {
        
        Window win=getWindow();
		
		final WindowManager.LayoutParams params = getWindow().getAttributes(); 

	    // First child of the content frame, which is the root of the callframe layout.
	    final View content = ((ViewGroup)win.getDecorView().findViewById(android.R.id.content)).getChildAt(0); 

        // A reading of 0 is treated as covered and hides the content and status bar; any positive
        // distance shows them again.
        if(event.values[0]>0)
        {
        	params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        	content.setVisibility(View.VISIBLE);
        }
        else
        {
        	params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        	content.setVisibility(View.INVISIBLE);
        }
        
        // Changes to params only take effect once written back to the window here.
        win.setAttributes(params);
	}
}
