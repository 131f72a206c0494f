/*
 * Shows a wind gauge drawn by a CustomView and feeds it wind data that arrives as broadcast
 * intents. Each broadcast holds Base64 strings under sentence-type keys, and each string is
 * DES-decrypted into a comma-separated sentence. The sentence is parsed into angles and speeds and
 * passed to the view. Menu items pick one of six display modes, stored in the static
 * CustomView.showDirection, which both the view and the receiver read. When voice is on, a screen
 * tap asks for one spoken reading of the current mode's values. The receiver is only registered
 * between onResume and onPause, so data updates only while the activity is in the foreground.
 */
package com.cyvetor.chartplotter.windgauge;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.cyvetor.chartplotter.MainActivity_GoogleMaps;
import com.cyvetor.chartplotter.MainActivity_Brinotor;
import com.cyvetor.chartplotter.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Static fields such as the location values, tts and customView are shared by the menu handlers,
 * the touch handler and the broadcast receiver.
 */
public class Windgauge_MainActivity extends AppCompatActivity implements
		GoogleApiClient.ConnectionCallbacks {

	/**
	 * Set in onCreate and read only when leaving for the chart screen.
	 */
	SharedPreferences pref ;
	public static String PREFS_NAME ="cyvetor_prefs";
	/**
	 * If this key holds "GoogleMaps", or is absent, leaving opens the Google Maps activity; any
	 * other value opens the Brinotor activity.
	 */
	private static String PREF_CHART = "Chart_selected";
	public String PREF_START = "rate_start";
	// for wear
	private static final String WEAR_MESSAGE_PATH = "/message";
	private static final String START_ACTIVITY ="/start_activity";
	private GoogleApiClient mApiClient;
	// actionbar variables
	private Menu menu;
	/**
	 * Holds the one display-mode menu item that is currently hidden. onCreateOptionsMenu starts it
	 * as item index 3, and each mode selection swaps it for the newly chosen item.
	 */
	private MenuItem lastMi;
	// TTS = textToSpeech
	private static TextToSpeech tts;
	/**
	 * Toggled by the voice menu item; all speech goes through ConvertTextToSpeech, which requires
	 * this flag except for the "Voice interface off" message.
	 */
	private static boolean TTS_activated = false;
	/**
	 * Set by a screen tap while voice is on, and cleared by the receiver once the current mode's
	 * reading has been spoken.
	 */
	private static boolean TTS_requested = false;
	// array controls if sound is play, need to set up for each direction;
	private static boolean[] played = {false,false,false,false,false,false,false};
	// location and bearing
	public static double latitude = 0.0;
	public static double longitude = 0.0;
	public static double lastLatitude = 0.0;
	public static double lastLongitude = 0.0;
	/**
	 * Read by the receiver as the boat heading for the true wind angle; a value of exactly 0.0 is
	 * treated as no heading.
	 */
	public static double bearing = 0.0;
	public static double bearingA = 0.0;
	// last computed bearing values
	public static double lastGetBearing = 0.0;
	public static double lastBearingTo = 0.0;
	public static double lastBearingfor = 0.0;

	/**
	 * Built with this activity at field initialisation; the receiver also calls gps.ini before
	 * each location check.
	 */
	private GPSTracker gps = new GPSTracker(this);
	Typeface font = null;
	// The canvas
	public static CustomView customView;
	/**
	 * This is the only action in the intent filter; the other constants below are keys looked up
	 * in that broadcast's extras.
	 */
	private static final String ACTION_DATA_AVAILABLE = "com.ST.bluetooth.le.ACTION_DATA_AVAILABLE";
	private static final String WIMWV = "com.ST.bluetooth.le.WIMWV";
	private static final String WIMWD = "com.ST.bluetooth.le.WIMWD";
	private static final String PSTW = "com.ST.bluetooth.le.PSTW";
	private static final String AWS_DATA = "com.ST.bluetooth.le.AWS_DATA";
	private static final String AWD_DATA = "com.ST.bluetooth.le.AWD_DATA";
	private static final String BoSp = "com.ST.bluetooth.le.BoatSpeed";
	
	private static int REQUEST_CODE_ASK_PERMISSIONS = 2;
	
	/**
	 * Passed to decryptIt as the key material; DESKeySpec uses only the first 8 bytes of its UTF-8
	 * encoding.
	 */
	private final String hash = "v^2gUAZV7u=wS6xaD^hCxSGT";
    

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// customView is created before setContentView and kept static so the receiver can push
		// data into it.
		customView = new CustomView(this);
		setContentView(customView);
		pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// The asset typeface is applied to the back-to-map view so its text draws in that font.
		font = Typeface.createFromAsset(getAssets(), "fonts/fa-solid-900.ttf");

		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setIcon(R.mipmap.ic_launcher_round);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.DarkGray)));

		// Custom action bar content must be enabled here for the setCustomView call further down
		// to show.
		mActionBar.setDisplayShowCustomEnabled(true);

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);

		View mCustomView = LayoutInflater.from(this).inflate(
				R.layout.wg_content_main, null);
		final TextView myTitle = mCustomView
				.findViewById(R.id.app_name_app_title);
		TextView backToMap = mCustomView
				.findViewById(R.id.backtomap);
		backToMap.setTypeface(font);
		
		backToMap.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View view){
				// Speech is stopped and the engine released before leaving, because this activity
				// finishes right after starting the chart screen.
				tts.stop(); 
				tts.shutdown();
				if(pref.getString(PREF_CHART, "GoogleMaps").equals("GoogleMaps")){
					Toast.makeText(Windgauge_MainActivity.this, "GoogleMaps Initialized", Toast.LENGTH_LONG)
					.show();	
					Intent intent = new Intent(Windgauge_MainActivity.this, MainActivity_GoogleMaps.class);
					// NEW_TASK together with CLEAR_TASK empties the task, so Back from the chart
					// screen does not return here.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}
				else{
					Toast.makeText(Windgauge_MainActivity.this, "Brinotor Charts Initialized", Toast.LENGTH_LONG)
					.show();
					Intent intent = new Intent(Windgauge_MainActivity.this, MainActivity_Brinotor.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}
				
			}
			
		});
		// Smallest screen side in dp. For example, 411 dp in portrait is not above 599, so the
		// title gets size 20, while 800 dp is above 719 and gets 27. Landscape uses lower
		// thresholds of 660 and 540.
		float dps = getDeviceWidth();
		int orientation = getResources().getConfiguration().orientation;
		getResources().getConfiguration();
		// title text size by smallest screen side in dp
		if ( orientation == Configuration.ORIENTATION_PORTRAIT){
			if (dps > 719)
				myTitle.setTextSize(27);
			else if (dps > 599)
				myTitle.setTextSize(25);
			else
				myTitle.setTextSize(20);
		}
		else{
			if (dps> 660)
				myTitle.setTextSize(27);
			else if (dps > 540) 
				myTitle.setTextSize(25);
			else
				myTitle.setTextSize(20);
		}
		mActionBar.setCustomView(mCustomView, layoutParams);
		// Keeps the display awake while the gauge is on screen.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// location permission check
		requestLocationPermission();
		
		// Tex-To-speech
		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

			@Override
			public void onInit(int status) {
				// A failed init is only logged; tts is still used afterwards.
				if (status != TextToSpeech.SUCCESS)
					Log.e("error", "Text to speech initilization Failed!");
			}

		});

	}

	@Override
	public void onConnected(Bundle arg0) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Paired with unregisterReceiver in onPause; registering twice without that pairing would
		// throw on the later unregister.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

	}

	/**
	 * Despite the name, returns the smaller of width and height in dp. For example, 1080x1920 px
	 * at density 2.625 gives 411.4 x 731.4, so it returns 411.4.
	 */
	public float getDeviceWidth(){
		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int win_width_pixels = metrics.widthPixels;
		int win_height_pixels = metrics.heightPixels;
		
		// screen sides in dp
		float dpWidth = win_width_pixels / metrics.density;
		float dpHeight = win_height_pixels / metrics.density;
		
		return Math.min(dpWidth,dpHeight);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mApiClient != null)
			mApiClient.disconnect();
		tts.shutdown();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wg_menu_main, menu);
		// The item at index 3 starts hidden and becomes lastMi; the inflated menu must have at
		// least four items.
		MenuItem mi = menu.getItem(3);
		mi.setVisible(false);
		this.menu = menu;
		lastMi = mi;
		return true;
	}

	/**
	 * Counts home taps for the lifetime of this activity and is never reset, so the test text is
	 * shown on taps 10 to 14 and hidden from tap 15 on.
	 */
	int counter_show_NMEA = 0; // home taps, shows test text between 10 and 14

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Only display-mode items reach this branch. The chosen item is hidden and the previously
		// hidden one is shown again, so exactly one mode item stays hidden. For example, if
		// showMagnetic is picked while item 3 is hidden, showMagnetic is hidden and item 3
		// reappears.
		if ((id != R.id.action_gotoSTpage && id !=R.id.action_num_voice 
				&& id !=android.R.id.home) ) {
			
			menu.findItem(id).setVisible(false);
            lastMi.setVisible(true);
            // Store the current item as the last selected one
            lastMi = item;
		}

		// Mode codes 1 to 6 match the played[] indexes and the showDirection checks in the
		// receiver.
		switch (id) {
		case R.id.action_showTrue:
			CustomView.showDirection=1;
			ConvertTextToSpeech("TWD True North");
			break;
		case R.id.action_showMagnetic:
			CustomView.showDirection=2;
			ConvertTextToSpeech("TWD Magnetic North");
			break;
		case R.id.action_showAparentTrue:
			CustomView.showDirection=3;
			ConvertTextToSpeech("AWD True-North");
			break;
		case R.id.action_showAparentMagnetic:
			CustomView.showDirection=4;
			ConvertTextToSpeech("AWD Magnetic-North");
			break;
		case R.id.action_showApAngle:
			CustomView.showDirection=5;
			ConvertTextToSpeech("AWA Apparent Wind Angle");
			break;
			// True Wind Angle
		case R.id.action_showTrAngle:
			CustomView.showDirection=6;
			ConvertTextToSpeech("TWA True Wind Angle");
			break;
		default:
			break;
		}
		// turns on voice direction
		if (id == R.id.action_num_voice) {
			
			// Turning voice on clears any pending request, so nothing is read until the next
			// screen tap.
			TTS_activated = !TTS_activated;
			if (TTS_activated) {
				TTS_requested = false;
				ConvertTextToSpeech("Tap screen for wind conditions");
			}
			else{
				// This message passes the gate in ConvertTextToSpeech even though TTS_activated is
				// now false.
				ConvertTextToSpeech("Voice interface off");
				}
			// Returns early, so the voice item never reaches super.onOptionsItemSelected.
			return true;
		}
		if ( id == R.id.action_gotoSTpage){
			final AlertDialog alertDialog=new AlertDialog.Builder(this).create();
			alertDialog.setMessage("GPS data is needed for determining certain wind information such as " +
					"converting from Magnetic North to True North, or converting from your Apparent Wind to True Wind, or calculating wind angle. "+ 
					"If your tablet/phone has a GPS module, that is the most accurate method to use. You can verify in Settings that your device is using the GPS if available, and not less accurate " + 
					"estimates from IP address, wifi or cell tower locations (some of which may not work out in the boat). If your device has a GPS antenna, the GPS signal is free and does not require an internet connection.");
			alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
			  @Override
			  public void onShow(DialogInterface dialog) {
			    alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextSize(18);
			  }
			});
			alertDialog.show();
		}
		if ( id == android.R.id.home){
			// Counter example: the 10th tap turns the test text on, and the 15th tap turns it off
			// for good.
			counter_show_NMEA ++;
			if ((counter_show_NMEA > 9) && (counter_show_NMEA < 15))	
				CustomView.showTestText = true;
			else
				CustomView.showTestText = false;
				
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	private void ConvertTextToSpeech(String words) {
		// Speech is skipped while voice is off, except for the "Voice interface off" message.
		if ((TTS_activated) || (words.equals("Voice interface off"))){
			// The four-argument speak overload is used from Lollipop on, and the HashMap form on
			// older releases.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				ttsGreater21(words);
			else
				ttsUnder20(words);
		}
	}
	
    @SuppressWarnings("deprecation")
	@Override
    public boolean onTouchEvent(MotionEvent event){
		// A tap while voice is on requests one reading and re-arms flags 1 to 5; flag 6 is only
		// cleared by the receiver's reset.
		if (TTS_activated){
        	// Tap to hear directions
        	TTS_requested = true;
    		// allow the next readings to be spoken again
			played[5] = played[1] = played[2] = played[3] = played[4] = false;
        }
        // Returning true consumes every touch, whether or not voice is on.
        return true;    
    }
	
	@SuppressWarnings("deprecation")
	private void ttsUnder20(String text) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
		tts.speak(text, TextToSpeech.QUEUE_ADD, map);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void ttsGreater21(String text) {
		// The utterance id comes from the activity's hash, so every phrase from this activity
		// shares the same id.
		String utteranceId=""+this.hashCode();
		tts.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId);
	}

	
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_DATA_AVAILABLE);
		return intentFilter;
	}
	

	
	/**
	 * The fields below keep the last parsed values between broadcasts. Every matching key in one
	 * broadcast is handled in the same onReceive call.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		String action = "";
		String raw = "";
		String decrypted = "";
		String[] fields;
		int angle = 0;
		double speed = 0,speed2=0;
		int angle2 = 0;
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				action = intent.getAction();
				// Broadcasts with any other action are ignored.
				if (ACTION_DATA_AVAILABLE.equals(action)){
					Bundle extras = intent.getExtras();
					if(extras != null) {
					
					// A broadcast may carry several sentence keys, and they are processed in the
					// bundle's key order.
					Set<String> keys = extras.keySet();	
					for	(String s: keys) {	
						if (s.equals(WIMWV))
			            {
							raw =  intent.getStringExtra((WIMWV));
							// If decryption fails, decryptIt returns the Base64 text unchanged.
							// Base64 has no commas, so fields[1] then throws and the catch below
							// drops the rest of this broadcast.
							decrypted = decryptIt(raw,hash);
							CustomView.NMEA_WIMWV = decrypted;
							fields = decrypted.split(",");
							// Field 1 is the angle and field 3 the speed. The cast truncates
							// toward zero, so 45.7 becomes 45.
							double double_angle = Double.parseDouble(fields[1]);
							speed = Double.parseDouble(fields[3]);
							angle = (int)double_angle;
							customView.setDatawindAngle(angle, speed);
							if (TTS_activated){
								if (TTS_requested){
									if (!played[5]){
										if (CustomView.showDirection == 5){
											// Only the spoken angle is folded into 0 to 180, for
											// example 270 becomes 90; the view already got the
											// unfolded value.
											if (angle > 180)
												angle = 360 - angle;
											ConvertTextToSpeech("wind angle " +angle);
											ConvertTextToSpeech("wind speed "+speed);
											played[5]=true;											
										}
									}
								}
							}
			            }

						if (s.equals(WIMWD))
			            {
							raw =  intent.getStringExtra((WIMWD));
							decrypted = decryptIt(raw,hash);
							CustomView.NMEA_WIMWD = decrypted;
							fields = decrypted.split(",");
							// Field 1 and field 3 are the two directions; field 5 supplies the
							// speed for both.
							double double_angle = Double.parseDouble(fields[1]);
							speed = Double.parseDouble(fields[5]);
		
							angle = (int)double_angle;					
							double double_angle2 = Double.parseDouble(fields[3]);
							speed2 = Double.parseDouble(fields[5]);
							angle2= (int)double_angle2;
							// Order is speed, angle, speed2, angle2, matching the arguments to
							// setTN.
							String[] strTrue = { "" + speed, "" + angle, "" + speed2, "" + angle2 };
							customView.setTN(speed, angle, speed2, angle2, strTrue);
							// Without a usable heading, the true wind angle falls back to the
							// direction itself.
							int twa = angle;
							int head = (int)bearing;
							gps.ini(Windgauge_MainActivity.this);
							if ( gps.canGetLocation()){
								// Angle relative to the heading. For example, heading 300 and
								// direction 45 give 360 - (300 - 45) = 105, while heading 30 and
								// direction 45 give 15.
								if (bearing  != 0.0)
								{
									head = (int)bearing;
									if ( head > angle)									
										twa = 360 - (head - angle);
									else 
										twa = angle - head;											
								}
							}
							customView.setDatatruewindAngle(twa, speed);
							// The TWA text for the view is only refreshed while mode 6 is shown.
							if (CustomView.showDirection == 6)
								CustomView.NMEA_TWA = "TWD:" + angle + " - Heading:" + head + "," + "N:" + speed;
							
							if (TTS_activated){
								if (TTS_requested){
									if (!played[1]){
										if (CustomView.showDirection == 1){
											ConvertTextToSpeech("wind direction " +angle);
											ConvertTextToSpeech("wind speed "+speed);
											played[1]=true;
										}
									}
									if (!played[2]){
										if (CustomView.showDirection == 2){
											ConvertTextToSpeech("wind direction " +angle2);
											ConvertTextToSpeech("wind speed "+speed2);
											played[2]=true;
										}
									}
									if (!played[6]){
										if (CustomView.showDirection == 6){
											// Folded into 0 to 180 for speech only, so 200 becomes
											// 160.
											if (twa > 180)
												twa = 360 - twa;
											ConvertTextToSpeech("wind angle " +twa);
											ConvertTextToSpeech("wind speed "+speed);
											played[6]=true;	
										}
									}
								}
							}
			            }
						if (s.equals(PSTW))
			            {
							// Same field layout as the WIMWD case, but the values go to the
							// apparent-wind display through setATN.
							raw =  intent.getStringExtra((PSTW));
							decrypted = decryptIt(raw,hash);
							CustomView.NMEA_PSTW = decrypted;
							fields = decrypted.split(",");
							double double_angle = Double.parseDouble(fields[1]);
							speed = Double.parseDouble(fields[5]);
							angle = (int)double_angle;
							double double_angle2 = Double.parseDouble(fields[3]);
							speed2 = Double.parseDouble(fields[5]);
							angle2= (int)double_angle2;
							String[] strApparent = { "" + speed, "" + angle, "" + speed2, "" + angle2 };
							customView.setATN(speed, angle, speed2, angle2, strApparent);
							
							if (TTS_activated){
								if (TTS_requested){
									if (!played[3]){
										if (CustomView.showDirection == 3){
											ConvertTextToSpeech("wind direction " +angle);
											ConvertTextToSpeech("wind speed "+speed);
											played[3]=true;
										}
									}
									if (!played[4]){
										if (CustomView.showDirection == 4){
											ConvertTextToSpeech("wind direction " +angle2);
											ConvertTextToSpeech("wind speed "+speed2);
											played[4]=true;
										}
									}
								}
							}
			            }
						// Boat speed in text
						if (s.equals(BoSp))
			            {
							raw =  intent.getStringExtra((BoSp));
							decrypted = decryptIt(raw,hash);
							// The decrypted text is stored as is, with no parsing.
							customView.speedBoatS = decrypted;
			            }

					}// for loop
					}
					// array controls if sound is play, need to set up for each direction;
					// reset 
					if (((CustomView.showDirection == 6) && (played[6]))||
						((CustomView.showDirection == 5) && (played[5]))||
						((CustomView.showDirection == 1) && (played[1]))||
						((CustomView.showDirection == 2) && (played[2]))||
						((CustomView.showDirection == 3) && (played[3]))||
						((CustomView.showDirection == 4) && (played[4]))) {	
						
						// want to turn it off and on again
						TTS_requested = false;
						// reset played elements
						played[6] = played[5] = played[1] = played[2] = played[3] = played[4] = false;
					}
				}

			}catch (Exception ex)	{
				// Any exception, such as a bad Base64 string, a short sentence or an unparsable
				// number, drops the rest of this broadcast without a log entry.
				return;
				 
			}
		}// Receiver
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Stops updates while the activity is not in the foreground.
		unregisterReceiver(mGattUpdateReceiver);

	}

	// convert InputStream to String
	private StringBuilder inputStreamToString(InputStream is) {
		// Line terminators are dropped, so the lines are joined with no separator. An IOException
		// ends the read early and returns whatever was collected.
		String rLine = "";
		StringBuilder answer = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			while ((rLine = rd.readLine()) != null) {
				answer.append(rLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return answer;

	}
	/**
	 * Decodes the Base64 value and decrypts it with DES using the provider's default mode and
	 * padding for "DES". The plaintext is turned into a String with the platform default charset.
	 * Any of the caught crypto exceptions makes it return the input unchanged, while an invalid
	 * Base64 argument propagates to the caller.
	 */
	public static String decryptIt(String value, String hash)
	{

		DESKeySpec keySpec;
		try {
			// DESKeySpec needs at least 8 key bytes and ignores any beyond the first 8.
			keySpec = new DESKeySpec(hash.getBytes("UTF8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(keySpec);

			byte[] encrypedPwdBytes = Base64.decode(value, Base64.DEFAULT);
			// A new Cipher is made on every call, so no instance is ever shared between threads.
			Cipher cipher = Cipher.getInstance("DES");// cipher is not thread
														// safe
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] decrypedValueBytes = (cipher.doFinal(encrypedPwdBytes));
			return new String(decrypedValueBytes);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			Log.e("exception1",e.getMessage());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e("exception2",e.getMessage());
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			Log.e("exception3",e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e("exception4",e.getMessage());
		} catch (BadPaddingException e) {
			e.printStackTrace();
			Log.e("exception5",e.getMessage());
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			Log.e("exception6",e.getMessage());
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			Log.e("exception7",e.getMessage());

		}
		// Reached only after a caught exception; the caller then receives the original encrypted
		// text.
		return value;

	}
	// permission req
	protected void requestLocationPermission(){
		// Runtime permissions exist only from Marshmallow on. The request is made only when
		// neither fine nor coarse location is granted, and it asks for fine location.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
		{
      if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
              != PackageManager.PERMISSION_GRANTED
          && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
              != PackageManager.PERMISSION_GRANTED) {
      	requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_CODE_ASK_PERMISSIONS);
        
      }
		}
	}
}
