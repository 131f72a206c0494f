/*
 * Runs a chart-plotter screen on a Google map. GPS fixes and wind readings that arrive by
 * broadcast are written into shared static fields, and a Timer posts refreshUI to the main thread
 * every 2 seconds to redraw the boat, the wind barb, the GPS trail, the active route's remaining
 * waypoints and the optimal-tack legs from them. Routes live in SharedPreferences as a
 * comma-separated id list, a names list in the same order, and one "lat,lon;" string per route
 * under "TR:<id>"; the route dialog, save and paste flows keep these three in step. Option dialogs
 * flip preferences that the refresh and speech code read back each time. Most drawing needs
 * onMapReady to have set mMap first, and the receiver and timer are tied to onResume and onPause.
 */
package com.cyvetor.chartplotter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvetor.chartplotter.api.ApiClient;
import com.cyvetor.chartplotter.api.ApiInterface;
import com.cyvetor.chartplotter.dialog.CrowdsourceDescDialog;
import com.cyvetor.chartplotter.dialog.CustomProgressDialog;
import com.cyvetor.chartplotter.global.CrowdSourceSubscription;
import com.cyvetor.chartplotter.global.Global;
import com.cyvetor.chartplotter.model.CameraPosition;
import com.cyvetor.chartplotter.windgauge.Windgauge_MainActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most route, wind and position state is public static, so it outlives any one instance of the
 * screen and can be read from other classes; onMapReady receives the map requested in onCreate.
 */
public class MainActivity_GoogleMaps extends FragmentActivity implements OnMapReadyCallback {
    private static final String TAG = MainActivity_GoogleMaps.class.getSimpleName();

    /**
     * Key handed with every encrypted extra to Windgauge_MainActivity.decryptIt in the
     * wind-instrument receiver.
     */
    private final String hash = "YOUR_DECRYPTION_KEY";
    /**
     * When true, refreshUI replaces wind and boat values with random and fixed numbers on each
     * tick, and the location listener stops writing boat speed and bearing, so the display can run
     * without real data.
     */
    private boolean testing=false;

    /**
     * Request code given to requestPermissions; onRequestPermissionsResult does not look at it and
     * checks the permissions directly instead.
     */
    private static final int PERMISSION_FINE_LOCATION = 0;
    public static List<tools_GoogleMaps.optimalTacks> TEM_optimalTacksList = new ArrayList<>();
    /**
     * Key under which onPause stores the camera target and zoom as JSON, restored by onMapReady.
     */
    public static String PREF_CAMERA_POSITION = "CAMERA_POSITION";
    public static GoogleMap mMap;
    private static TextToSpeech tts_mm;
    Typeface font=null;
    private float zoomLevel = 13.0F;
    /**
     * Name of the preferences file that all the keys below are read from and written to.
     */
    public static String PREFS_NAME = "cyvetor_prefs";
    public static String PREF_TRList = "TRList";
    /**
     * Count of routes saved so far; each save adds one and uses the result as the new route's id,
     * and deleting a route never lowers it, so ids are not reused.
     */
    public static String PREF_Tcount = "TR_count";
    /**
     * Id of the route being sailed, or 0 when none is chosen.
     */
    public static String PREF_ACTTR = "Active TR";
    /**
     * Comma-separated route ids; PREF_LISTTR_names holds their names at the same positions, so the
     * two lists must be edited together.
     */
    public static String PREF_LISTTR = "ListTR";
    public static String PREF_LISTTR_names = "ListTRNames";
    public static String PREF_ORIENTATION = "display_orientation";
    public static String PREF_GPSTRACKS = "display_gpstracks";
    public static String PREF_AUDIOFEEDBACK = "listen_audiofeedback";
    public static String PREF_TWSAWS = "wind_preference_twsaws";
    public static String PREF_TWDAWD = "wind_preference_twdawd";
    public static String PREF_TWAAWA = "wind_preference_twaawa";
    public static String PREF_UNAME="uname";
    public static String PREF_UID="uid";
    /**
     * Which chart screen was last chosen, for example "GoogleMaps", "Brinotor" or "Isonline".
     */
    public static String PREF_CHART="Chart_selected";
    /**
     * Map style for this screen: "Normal" gives the normal map type and any other value gives
     * satellite, read in onMapReady.
     */
    public static String PREF_GM_VIEW="GM_View";
    public static String PREF_CWD_SHARING="CWD_SHARING";
    /**
     * Whether the camera follows the boat; refreshUI reads it on each tick.
     */
    public static String PREF_CROSSHAIR="CROSSHAIR";
    /**
     * Last fix, stored as decimal strings by the location listener and parsed in onMapReady so the
     * boat appears where it was last seen.
     */
    public static String PREF_LGPSLAT="LASTGPSLAT";
    public static String PREF_LGPSLON="LASTGPSLON";
    public static String PREF_POLAR_LEARN = "Polar_Learn";
    /**
     * Gson JSON of trackingPathList, so the GPS trail survives restarts.
     */
    public static String PREF_GPS_TRACK_DATA = "gpstrack_data_google_map";

    SharedPreferences pref;
    public static Boolean Learning=false;
    LocationManager locationManager ;
    Context mContext;
    public static String userName=null;
    public static String userId=null;
    private String strCurRouteName = "";
    /**
     * Last GPS fix; 0.0, 0.0 means no fix yet, which createdBoatWindBarb and the trail code treat
     * as missing.
     */
    public static double Latitude=0.0;
    public static double Longitude=0.0;
    /**
     * Position of the boat when it last moved more than 10 m; the location listener compares each
     * fix with it to decide when tacks must be recomputed.
     */
    public static double Last10MetersLat=0.0;
    public static double Last10MetersLon=0.0;

    /**
     * True while map taps add waypoints; spoken reports and polar learning stay silent while it is
     * set.
     */
    public static boolean AddingWayPoints=false;
    /**
     * Points of the active route in sailing order, shared between the route loaders, map taps and
     * refreshUI.
     */
    public static List<LatLng> waypoints = new ArrayList<>();
    public static ArrayList<Polyline> waypoints_polylines = new ArrayList<>();
    private Button GM_go;
    private Button GM_go_sat;
    private Button Isonline_go;
    private Button MC_go;
    private TableAdapter tableAdapter;
    /**
     * Position the boat and wind barb are drawn at; seeded from the last saved fix in onMapReady,
     * then replaced on each fix.
     */
    private LatLng npos=new LatLng(0.0, 0.0);
    private LatLng opos=new LatLng(0.0, 0.0);
    private Location LastLocation=null;
    private boolean horizontalorientation=true;
    private boolean draw_gpstracks=true;
    private boolean audio_feedback=true;
    private boolean TTS_activated = true;
    private boolean TwsAws=true;
    private boolean TwdAwd=true;
    private boolean TwaAwa=true;
    private boolean WIconnected = false;
    /**
     * Minutes between repeated spoken reports, set by the audio slider; executeIntervalTTS turns
     * on once the slider moves, and lastIntervalTTS holds the elapsedRealtime of the last repeat.
     */
    private int tts_interval = 1;
    private boolean executeIntervalTTS = false;
    private long lastIntervalTTS = 0;
    /**
     * Built in the constructor because the field is final; registered in onResume and unregistered
     * in onPause, so it only updates wind values while the screen is in front.
     */
    private final BroadcastReceiver mGattUpdateReceiver;



    /**
     * Tacks that refreshUI draws, two red legs per entry; the first entry also gives the time and
     * distance shown. It is recomputed only when runOT or the wind-change test in refreshUI asks
     * for it.
     */
    public static List<tools_GoogleMaps.optimalTacks> optimalTacksList = new ArrayList<>();
    public static ArrayList<Polyline> optimaltacks_polylines = new ArrayList<>();

    //Buttons and texviews..
    private TextView tackingroutesbtn=null;
    private TextView AddWaypointsBtn=null;
    private TextView PasteBtn=null;
    private TextView CancelBtn=null;
    private TextView savewaypoints=null;
    private TextView OptionsBtn=null;
    private TextView uwiBtn=null;
    private TextView polarplotsBtn=null;
    private TextView cwm=null;
    private TextView uwiAdvanceBtn=null;
    private TextView savewinddataBtn=null;
    private TextView backBtn=null;
    private TextView mainMessages=null;
    private TextView pastefromclipboard=null;
    private TextView crossairBtn=null;
    private ListView TRList=null;
    private EditText pastedEditText=null;
    private TextView savePastedTR=null;
    private TextView orientationtoggle=null;
    private TextView gpsdrawtoggle=null;
    private TextView ListenaudioFeedback=null;
    private TextView windgaugeBtn=null;

    private TextView TTDtime=null;
    private TextView TTDnm=null;
    private TextView TTDboSp=null;
    private TextView opt_windspeed=null;
    private TextView opt_winddir=null;
    private TextView GoAdvanceOptions=null;
    private TextView ChartsOptions=null;
    private TextView GoAudioSettings=null;
    private TextView CrowdsourcedWindZonesSettings=null;
    private SeekBar sb_ws=null;
    private SeekBar sb_wd=null;
    private SeekBar sb_tts = null;
    private TextView opt_tts = null;
    private TextView twsawstoggle=null;
    private TextView twdawdtoggle=null;
    private TextView twaawatoggle=null;
    public TextView prevWaypoint=null;
    private TextView nextWaypoint=null;
    private TextView CWD_toggle=null;
    private Button btnLogout = null;
    private TextView zoomIn = null;
    private TextView zoomOut = null;

    //Global Variables
    public static double ManualWindSpeed=0.0;
    public static double ManualWindDir=0.0;
    public static double ManualBoatSpeed=0.0;
    public static double ManualBearing=0.0;
    /**
     * Index into waypoints of the point being sailed to; refreshUI draws only this point and later
     * ones, and the arrow buttons move it between 0 and the last index.
     */
    public static int next_waypoint=0;
    public static double ManualWind_A_Speed=0.0;
    public static double ManualWind_A_Dir=0.0;
    public static double ManualTWA=0.0;
    public static double ManualAWA=0.0;
    public static double ManualWindSpeed_last=0.0;
    public static double ManualWindDir_last=0.0;
    ArrayList<Marker> currentPositionMarkersArray = new ArrayList();
    ArrayList<Integer> ActiveTR =new ArrayList();
    Marker WindBarb=null;
    Marker boatmarker=null;

    private double Altitude=0.0;
    /**
     * Local copy of PREF_CROSSHAIR; the preference is read again before each use, so the stored
     * value wins.
     */
    private boolean CenterMap=true;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Created with the activity on the main thread, so runnables posted from the Timer thread run
     * where views and the map may be touched.
     */
    private Handler UIRefresh_Handler=new Handler();
    long oldTime=0;

    /**
     * Forces a fresh tack computation on the next refresh; set when a route is selected, when the
     * next waypoint changes, or when the boat has moved more than 10 m.
     */
    boolean runOT=true;

    /**
     * Markers for the waypoints last drawn; refreshUI rebuilds them from next_waypoint onward, and
     * the share and save buttons build their text from them, so the text carries only those
     * points.
     */
    ArrayList<Marker> waypoints_markers = new ArrayList<>();

    /**
     * GPS trail as segments; each fix is added to the last segment, and a new empty segment starts
     * whenever trails are turned on, so the trail has gaps where it was off.
     */
    private List<PolylineOptions> trackingPathList = new ArrayList<>();
    /**
     * Polylines now on the map for the trail, removed and redrawn from trackingPathList on every
     * refresh.
     */
    private List<Polyline> drawedPathList = new ArrayList<>();

    private CustomProgressDialog progressDialog = null;
    /**
     * Shows a non-cancelable progress dialog, creating it on first use.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    private void hideProgressDialog() {
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        // Clearing the reference means the next showProgressDialog builds a new dialog rather than
        // reusing a dismissed one.
        progressDialog = null;
    }

    /**
     * Shows the About dialog; LinkMovementMethod makes the anchor in the HTML text tappable, and
     * the OK button only closes it.
     */
    private View.OnClickListener onCyveTorTitleClicked = v -> {
        final TextView message = new TextView(this);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setTextSize(16.0f);
        message.setTextColor(getResources().getColor(R.color.black));

        message.setPadding(tools.convertDpToPx(this, 20), tools.convertDpToPx(this, 10), tools.convertDpToPx(this, 20), 0);

        String usePurpose = "<br><br>Use of this app is at the mariner's own risk. Windward Charts Inc. assumes no liability for the use or operation of this device and app. Mariners are advised not to rely solely on any single aid to navigation.";
        String strMessage = "App website and instructions: <a href='https://www.windwardcharts.example'><b>www.windwardcharts.example</b></a>"+usePurpose+
                "<br><br>TTD® is a registered trademark of Windward Charts Inc. The innovative tacking functions in this software are protected by US Patent No. 8,135,504 B2, Australia Patent No. 2007236513, and European Patent No. 2 013 576." +
                "<br>Registered copyright (c) 2005 - 2023.";

        message.setText(Html.fromHtml(strMessage));

        final TextView titleView =new TextView(this);
        titleView.setText(R.string.about);
        titleView.setPadding(0,tools.convertDpToPx(this,16),0,0);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setTextColor(getResources().getColor(R.color.black));
        titleView.setTextSize(20);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCustomTitle(titleView);
        alertDialogBuilder.setView(message);
        alertDialogBuilder.setPositiveButton(R.string.okay, (dialog, which) -> {

        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    };

    public MainActivity_GoogleMaps(){
        // The receiver keeps its parse buffers as its own fields, reused on each broadcast. Every
        // extra is decrypted with hash and split on commas, and the field positions used differ
        // per key. Any parse error ends handling of that broadcast through the catch, so keys not
        // yet read are skipped.
        mGattUpdateReceiver = new BroadcastReceiver() {
            String action="";
            String raw="";
            String decrypted="";
            String [] fields;
            int angle=0;
            double speed=0.0;
            int angle2=0;
            double speed2=0.0;


            // Example for WIMWV: decrypted text "A,45.7,R,12.3,N" splits so that fields[1] is
            // 45.7, kept as 45, and fields[3] is 12.3; these become the apparent wind direction
            // and speed.
            @Override
            public void onReceive(Context context, Intent intent) {
                try{
                    action = intent.getAction();
                    if(ACTION_DATA_AVAILABLE.equals(action))
                    {
                        // Set on the first data broadcast and not cleared anywhere here; it
                        // enables the apparent-wind and wind-angle parts of the spoken report.
                        WIconnected=true;

                        final Bundle extras = intent.getExtras();
                        if (extras != null) {
                            final Set<String> keys = extras.keySet();
                            for (String key : keys) {

                                // Turns the instrument button green whenever a data key arrives,
                                // as a sign that data is flowing.
                                uwiBtn.setTextColor(getResources().getColor(R.color.LawnGreen));
                                if(key.equals(WIMWV)){
                                    raw=intent.getStringExtra(WIMWV);
                                    decrypted= Windgauge_MainActivity.decryptIt(raw,hash);
                                    fields=decrypted.split(",");
                                    angle=(int)Double.parseDouble(fields[1]);
                                    speed=Double.parseDouble(fields[3]);
                                    ManualWind_A_Dir=angle;
                                    ManualWind_A_Speed=speed;
                                }
                                // Measured wind direction (relative to true north) and speed:
                                if(key.equals(WIMWD)){
                                    raw=intent.getStringExtra(WIMWD);
                                    decrypted= Windgauge_MainActivity.decryptIt(raw,hash);
                                    fields=decrypted.split(",");
                                    // True direction comes from fields[1] and speed from
                                    // fields[5]; fields[3] is read into angle2, but only the
                                    // direction and speed are kept in the shared fields.
                                    double dir=Double.parseDouble(fields[1]);
                                    angle=(int)dir;
                                    speed=Double.parseDouble(fields[5]);
                                    angle2=(int)Double.parseDouble(fields[3]);
                                    speed2=Double.parseDouble(fields[5]);
                                    ManualWindSpeed=speed;
                                    ManualWindDir=dir;

                                }
                                // The apparent angle is fields[1] and the true angle is fields[3],
                                // both cut to whole degrees.
                                if(key.equals(PSTW)){
                                    raw=intent.getStringExtra(PSTW);
                                    decrypted= Windgauge_MainActivity.decryptIt(raw,hash);
                                    fields=decrypted.split(",");
                                    angle=(int)Double.parseDouble(fields[1]);
                                    speed=Double.parseDouble(fields[5]);
                                    angle2=(int)Double.parseDouble(fields[3]);
                                    speed2=Double.parseDouble(fields[5]);
                                    ManualAWA=angle;
                                    ManualTWA=angle2;
                                }
                                // Apparent Wind Direction
                                if(key.equals(AWD_DATA)){
                                    raw=intent.getStringExtra(AWD_DATA);
                                    decrypted= Windgauge_MainActivity.decryptIt(raw,hash);
                                    // These single-value keys carry one number with no commas; it
                                    // is cut to whole degrees and written into the true-wind
                                    // direction field, overwriting any WIMWD value.
                                    angle=(int)Double.parseDouble(decrypted);
                                    ManualWindDir=angle;
                                }
                                // Apparent Wind Speed
                                if(key.equals(AWS_DATA) ){
                                    raw=intent.getStringExtra(AWS_DATA);
                                    decrypted= Windgauge_MainActivity.decryptIt(raw,hash);
                                    // The speed is cut to a whole number before it is stored, so
                                    // 12.8 is kept as 12.0.
                                    speed=(int)Double.parseDouble(decrypted);
                                    ManualWindSpeed=speed;
                                }
                            }
                        }
                    }
                }
                catch(Exception e){
                    // Malformed data is ignored
                }
            }
        };
    }

    /**
     * Builds the screen: loads preferences, wires the main buttons, restores the GPS trail, starts
     * location updates and the refresh timer, then handles a shared-route link or the launch
     * counter, and finally registers the subscription callbacks. The map itself arrives later, in
     * onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity_googlemaps);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The map is delivered asynchronously to onMapReady; until then mMap is null and refreshUI
        // returns at once.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Icon font used by the toggle and arrow buttons, whose text is set from icon strings.
        font = Typeface.createFromAsset(getAssets(), "fonts/fa-solid-900.ttf");
        userName=pref.getString(PREF_UNAME, null);
        userId=pref.getString(PREF_UID, null);
        draw_gpstracks=pref.getBoolean(PREF_GPSTRACKS, true);
        audio_feedback=pref.getBoolean(PREF_AUDIOFEEDBACK, false);
        TwsAws=pref.getBoolean(PREF_TWSAWS, true);
        TwdAwd=pref.getBoolean(PREF_TWDAWD, true);
        TwaAwa=pref.getBoolean(PREF_TWAAWA, true);
        horizontalorientation=pref.getBoolean(PREF_ORIENTATION, true);
        // Orientation comes from the saved preference: landscape unless the user turned it off.
        setRequestedOrientation(horizontalorientation ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a loaded route and no waypoint entry in progress; the text is
                // "lat,lon;" per marker, the same format that routes are stored in.
                if(waypoints != null && waypoints.size() > 0 && !AddingWayPoints) {
                    String sendtext = "";
                    for (Marker wpm : waypoints_markers) {
                        sendtext += wpm.getPosition().latitude + "," + wpm.getPosition().longitude + ";";
                    }

                    tools.doShare(MainActivity_GoogleMaps.this, sendtext, strCurRouteName);
                }
                else{
                    Toast.makeText(MainActivity_GoogleMaps.this, "Please select a route to share.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Restores the trail saved as JSON; bad JSON is logged and the trail starts empty instead
        // of failing the launch.
        String strGPSTracks = pref.getString(PREF_GPS_TRACK_DATA,"");
        if(!TextUtils.isEmpty(strGPSTracks)){
            Gson gson = new Gson();
            Type type = new TypeToken<List<PolylineOptions>>() {}.getType();
            try {
                trackingPathList = gson.fromJson(strGPSTracks, type);
            } catch(Exception e){
                e.printStackTrace();

                trackingPathList = new ArrayList<>();
            }
        }
        // With trails on, a launch starts a new segment, as turning them on does.
        if (draw_gpstracks) trackingPathList.add(new PolylineOptions());

        // Speech engine setup is asynchronous; a failed start is only logged, and later speak
        // calls still go to this instance.
        tts_mm= new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status){
                if (status != TextToSpeech.SUCCESS) {
                    Log.e("error", "Text to speech initilization Failed!");
                }
            }
        });

        tackingroutesbtn=findViewById(R.id.tackingroutesbtn);
        tackingroutesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tackingroutes(v);
            }
        });


        OptionsBtn=findViewById(R.id.optionsBtn);
        OptionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOptionsAction(v);
            }
        });


        uwiBtn=findViewById(R.id.uwiBtn);
        uwiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanduwiAction(v);
            }
        });

        crossairBtn=findViewById(R.id.crossairbtn);
        // The crosshair button shows one of two images, for a following or a free camera, matching
        // the stored preference.
        CenterMap=pref.getBoolean(PREF_CROSSHAIR, true);
        crossairBtn.setBackgroundResource(CenterMap ? R.mipmap.mirecen : R.mipmap.mirerel);
        crossairBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reads the stored value, writes its opposite and updates the image, so
                // the preference stays the single value the refresh reads.
                CenterMap=pref.getBoolean(PREF_CROSSHAIR, true);
                if(CenterMap){
                    getSharedPreferences(PREFS_NAME,MODE_PRIVATE).edit().putBoolean(PREF_CROSSHAIR, false).apply();
                    CenterMap=false;
                    crossairBtn.setBackgroundResource(CenterMap ? R.mipmap.mirecen : R.mipmap.mirerel);
                }
                else {
                    getSharedPreferences(PREFS_NAME,MODE_PRIVATE).edit().putBoolean(PREF_CROSSHAIR, true).apply();
                    CenterMap=true;
                    crossairBtn.setBackgroundResource(CenterMap ? R.mipmap.mirecen : R.mipmap.mirerel);
                }
            }
        });



        mainMessages=findViewById(R.id.MainMessages);
        // Tapping the title opens the About dialog; waypoint entry replaces this text and removes
        // the listener, and Save or Cancel put both back.
        mainMessages.setOnClickListener(onCyveTorTitleClicked);

        windgaugeBtn=findViewById(R.id.windgaugebtn);
        windgaugeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speech is stopped before leaving; tts_mm is kept for when the screen resumes.
                tts_mm.stop();
                Intent i = new Intent(MainActivity_GoogleMaps.this,Windgauge_MainActivity.class);
                startActivity(i);
            }
        });


        savewaypoints=findViewById(R.id.SaveWaypointsBtn);
        savewaypoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route text is taken from the markers before the map is cleared below.
                String sendtext ="";
                for(Marker wpm:waypoints_markers){
                    sendtext+=wpm.getPosition().latitude+","+wpm.getPosition().longitude+";";
                }

                // The default name uses the next counter value: with 3 routes saved so far, the
                // field shows "Route 4".
                int next=pref.getInt(PREF_Tcount, 0)+1;
                String defName ="Route "+next;
                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity_GoogleMaps.this);

                alert.setTitle("Name of the route:");


                // Set an EditText view to get user input
                final EditText input = new EditText(MainActivity_GoogleMaps.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setText(defName);
                alert.setView(input);

                final String texttosave = sendtext;

                alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String Value = input.getText().toString();

                        // Validating, storing and loading all happen in AddandSaveTackingroute;
                        // the arrows appear so the user can step through the new route.
                        AddandSaveTackingroute(texttosave, Value);
                        nextWaypoint.setVisibility(View.VISIBLE);
                        prevWaypoint.setVisibility(View.VISIBLE);
                    }
                });

                // show returns at once, so the lines after it leave waypoint entry and clear the
                // map while the name dialog is still open; the route text was already captured in
                // texttosave.
                alert.show();


                AddingWayPoints=false;
                // clear removes every overlay, including the boat and wind barb, so they are added
                // again at once.
                mMap.clear();
                createdBoatWindBarb();

                mainMessages.setText(R.string.app_name);
                mainMessages.setOnClickListener(onCyveTorTitleClicked);
                savewaypoints.setVisibility(View.GONE);
                CancelBtn.setVisibility(View.GONE);

            }
        });

        // Discards the route being entered: leaves entry mode, removes all route and tack
        // overlays, resets the next waypoint and restores the title and button state.
        CancelBtn=findViewById(R.id.cancelBtn);
        CancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.clear();
                createdBoatWindBarb();
                AddingWayPoints=false;
                waypoints.clear();
                for (Polyline pll:optimaltacks_polylines){
                    pll.remove();
                }
                optimaltacks_polylines.clear();
                for (Polyline pll:waypoints_polylines){
                    pll.remove();
                }
                waypoints_polylines.clear();
                for (Marker ml:waypoints_markers){
                    ml.remove();
                }
                waypoints_markers.clear();
                next_waypoint=0;
                mainMessages.setText(R.string.app_name);
                mainMessages.setOnClickListener(onCyveTorTitleClicked);
                savewaypoints.setVisibility(View.GONE);
                v.setVisibility(View.GONE);
            }
        });


        zoomIn=findViewById(R.id.zoom_in);
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });

        zoomOut=findViewById(R.id.zoom_out);
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });

        // Moves the target back one waypoint, never below 0; runOT makes the next refresh
        // recompute the tacks. The toast is 1-based, so going from index 2 to 1 shows "Next
        // waypoint is: 2".
        prevWaypoint=findViewById(R.id.PrevWaypoint);
        prevWaypoint.setTypeface(font);
        prevWaypoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(next_waypoint>0 ) {
                    next_waypoint=next_waypoint-1;
                    runOT=true;
                    showToast("Next waypoint is: "+(next_waypoint+1));
                }
            }
        });
        prevWaypoint.setVisibility(View.INVISIBLE);

        nextWaypoint=findViewById(R.id.NextWaypoint);
        nextWaypoint.setTypeface(font);
        nextWaypoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // next_waypoint stops at the last waypoint's index.
                if(next_waypoint<waypoints.size()-1){
                    next_waypoint=next_waypoint+1;
                    runOT=true;
                    showToast("Next waypoint is: "+(next_waypoint+1));
                }
            }
        });
        nextWaypoint.setVisibility(View.INVISIBLE);

        // Views for time to destination, distance and boat speed, filled on each refresh.
        TTDtime=findViewById(R.id.TTDtime);
        TTDnm=findViewById(R.id.TTDnm);
        TTDboSp=findViewById(R.id.TTDboSp);
        // The portrait layout has less room, so the time text is made smaller.
        if(!horizontalorientation)TTDtime.setTextSize(25);
        TTDtime.setAlpha(1.0f);
        TTDnm.setAlpha(1.0f);
        TTDboSp.setAlpha(1.0f);
        TTDboSp.setHintTextColor(getResources().getColor(R.color.togglecolor));

        mContext=this;


        // Location updates start here only if fine or coarse permission is already held; otherwise
        // the request result arrives in onRequestPermissionsResult, which starts them. Updates use
        // a minimum time of 0 and a minimum distance of 0, so every fix is delivered.
        if (ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // We do not have a permission.  Request a permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_FINE_LOCATION);

        } else {
            // Permissions already sanctioned

            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0.0F, locationListenerGPS );
        }

        // Also started again by onResume, which replaces this timer.
        startTimer_UIrefresh();


        Intent intent = getIntent();
        // A link whose path starts with "/share/" is handed to tools.doBuildShareInformation on a
        // new thread, off the main thread.
        if (intent != null && intent.getData() != null) {
            Uri data = intent.getData();
            if(data != null) {
                String path = data.getPath();
                if(path.startsWith("/share/")){
                    new Thread(){
                        @Override
                        public void run(){
                            tools.doBuildShareInformation(MainActivity_GoogleMaps.this, path);
                        }
                    }.start();
                }
            }
        }
        else {
            // Launch counter kept in a preferences file named after the app name string, starting
            // at 1 and raised on every launch without a link. On every 15th value (15, 30, ...) a
            // review dialog is shown; otherwise the route dialog opens by itself. With 14 stored,
            // the route dialog opens and 15 is saved; the next launch then shows the review
            // dialog.
            int nTryCount = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).getInt("Visit", 1);
            if (nTryCount % 15 == 0) {
                getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).edit().putInt("Visit", nTryCount+1).commit();

                ReviewDialog reviewDialog = new ReviewDialog(this);
                reviewDialog.show();
            }
            else{
                getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).edit().putInt("Visit", nTryCount+1).commit();

                tackingroutesbtn.performClick();
            }
        }

        // Callbacks for the shared subscription object. onOK opens the crowdsourced screen without
        // a free trial; onPurchase asks the server whether a free trial is possible for this user
        // before offering choices.
        Global.subscription.setAct(new CrowdSourceSubscription.SubscriptionResult() {
            @Override
            public void onOK() {
                gotoCrowdsourceScreen(false);
            }

            @Override
            public void onPurchase() {
                showProgressDialog();
                Map<String, String> data = new HashMap<>();
                data.put("Page", "CheckFreePossible");
                data.put("user", userName);

                ApiClient.getClient(MainActivity_GoogleMaps.this, "https://api.windwardcharts.example").create(ApiInterface.class)
                        .getCyveTorMapInfo(data).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Hidden first in every outcome, so the non-cancelable progress dialog
                        // never stays up.
                        hideProgressDialog();

                        if(response.isSuccessful()){
                            ResponseBody body = response.body();
                            try {
                                String strInfo = body.string().trim();

                                JSONObject json = new JSONObject(strInfo);
                                int nResponse = json.getInt("result");

                                // A result of 1 offers a free trial or subscribing; any other
                                // result, an unreadable body, an HTTP error or a network failure
                                // offers subscribing or cancelling. Each dialog is non-cancelable,
                                // so the user must pick a button.
                                if(nResponse == 1) {
                                    AlertDialog.Builder warning = new AlertDialog.Builder(MainActivity_GoogleMaps.this);
                                    warning.setMessage(R.string.alert_crowdsource_subscription_desc);
                                    warning.setPositiveButton(R.string.free_trial, (dialog, which) -> {
                                        gotoCrowdsourceScreen(true);
                                    });
                                    warning.setNegativeButton(R.string.subscribe_now, (dialog, which) -> {
                                        Global.subscription.queryProductDetails(MainActivity_GoogleMaps.this);
                                    });

                                    AlertDialog alertDialog = warning.create();
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                }
                                else{
                                    AlertDialog.Builder warning = new AlertDialog.Builder(MainActivity_GoogleMaps.this);
                                    warning.setMessage(R.string.alert_crowdsource_subscription_desc);
                                    warning.setPositiveButton(R.string.subscribe, (dialog, which) -> {
                                        Global.subscription.queryProductDetails(MainActivity_GoogleMaps.this);
                                    });
                                    warning.setNegativeButton(R.string.cancel, (dialog, which) -> {
                                        dialog.dismiss();
                                    });

                                    AlertDialog alertDialog = warning.create();
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                }
                            }catch(Exception e){
                                e.printStackTrace();

                                AlertDialog.Builder warning = new AlertDialog.Builder(MainActivity_GoogleMaps.this);
                                warning.setMessage(R.string.alert_crowdsource_subscription_desc);
                                warning.setPositiveButton(R.string.subscribe, (dialog, which) -> {
                                    Global.subscription.queryProductDetails(MainActivity_GoogleMaps.this);
                                });
                                warning.setNegativeButton(R.string.cancel, (dialog, which) -> {
                                    dialog.dismiss();
                                });

                                AlertDialog alertDialog = warning.create();
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            }
                        }
                        else{
                            AlertDialog.Builder warning = new AlertDialog.Builder(MainActivity_GoogleMaps.this);
                            warning.setMessage(R.string.alert_crowdsource_subscription_desc);
                            warning.setPositiveButton(R.string.subscribe, (dialog, which) -> {
                                Global.subscription.queryProductDetails(MainActivity_GoogleMaps.this);
                            });
                            warning.setNegativeButton(R.string.cancel, (dialog, which) -> {
                                dialog.dismiss();
                            });

                            AlertDialog alertDialog = warning.create();
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        hideProgressDialog();

                        AlertDialog.Builder warning = new AlertDialog.Builder(MainActivity_GoogleMaps.this);
                        warning.setMessage(R.string.alert_crowdsource_subscription_desc);
                        warning.setPositiveButton(R.string.subscribe, (dialog, which) -> {
                            Global.subscription.queryProductDetails(MainActivity_GoogleMaps.this);
                        });
                        warning.setNegativeButton(R.string.cancel, (dialog, which) -> {
                            dialog.dismiss();
                        });

                        AlertDialog alertDialog = warning.create();
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                });
            }
        });
    }
    /**
     * Looks for a running service whose class name matches, and logs the answer.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", true+"");
                return true;
            }
        }
        Log.i ("isMyServiceRunning?", false+"");
        return false;
    }


    /**
     * Each call replaces the running Timer with a new one. It is called from both onCreate and
     * onResume, and onPause stops it.
     */
    public void startTimer_UIrefresh() {
        //set a new Timer
        stoptimertask();
        timer = new Timer();
        // Timer tasks run on the Timer's own thread, so the task only posts myRunnable to the
        // main-thread handler. The first run is immediate, then one follows every 2000 ms.
        timer.schedule(new TimerTask() {
            public void run() {
                UIRefresh_Handler.post(myRunnable);
            }
        }, 0, 2000); //every 2 seconds.
    }

    /**
     * Cancelling stops future runs; posts already queued are caught by the timer check in
     * myRunnable.
     */
    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    final Runnable myRunnable = new Runnable()
    {
        public void run()
        {
            // Skips a refresh posted just before the timer was stopped, so nothing redraws after
            // onPause or while leaving for another screen.
            if(timer!=null)refreshUI();
        }
    };


    /**
     * RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app. Restarting the timer
     * here restores the refresh that onPause stopped.
     */
    @Override
    protected void onResume () {
        super.onResume();
        ContextCompat.registerReceiver(this, mGattUpdateReceiver, makeGattUpdateIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        startTimer_UIrefresh();
    }

    @Override
    protected void onPause () {
        super.onPause();

        // Saves the camera target with the zoom tracked by the camera-move listener; commit writes
        // at once, so the value is stored before the screen may be destroyed.
        if (MainActivity_GoogleMaps.mMap != null) {
            try{
                double latitude = mMap.getCameraPosition().target.latitude;
                double longitude = mMap.getCameraPosition().target.longitude;
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREF_CAMERA_POSITION, new CameraPosition(zoomLevel, latitude, longitude).toJSON()).commit();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Pairs with the registration in onResume; both must stay on the same pair of lifecycle
        // calls.
        unregisterReceiver(mGattUpdateReceiver);
        stoptimertask();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Fixes are still taken while paused, for the trail; they end with the screen.
        if (locationManager != null) locationManager.removeUpdates(locationListenerGPS);
    }


    /**
     * Speaks text when speech is active, or always for the "Voice interface off" message. Both
     * paths use QUEUE_ADD, so a report's sentences play one after another instead of cutting each
     * other off; the API level picks the speak overload that exists on the device.
     */
    @SuppressWarnings("deprecation")

    private void ConvertTextToSpeech(String text) {

        if(TTS_activated || text.equals("Voice interface off")){

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ttsGreater21(text);
            else
                ttsUnder20(text);

        }

    }
    private void ttsUnder20(String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        tts_mm.speak(text, TextToSpeech.QUEUE_ADD, map);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreater21(String text) {
        // Every utterance uses the activity's hash code as its id, so ids are not unique per
        // sentence.
        String utteranceId=this.hashCode() + "";
        tts_mm.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId);
    }

    /**
     * Only this action is registered in makeGattUpdateIntentFilter; the other names are extra keys
     * inside its intents.
     */
    private static final String ACTION_DATA_AVAILABLE =
            "com.ST.bluetooth.le.ACTION_DATA_AVAILABLE";
    private static final String  WIMWD =
            "com.ST.bluetooth.le.WIMWD"; //Measured Wind Direction (relative to true north)
    private static final String  WIMWV =
            "com.ST.bluetooth.le.WIMWV"; //Measured Wind Direction (relative to bow) and speed
    private static final String  PSTW =
            "com.ST.bluetooth.le.PSTW"; //Apparent and true wind angles
    private static final String  BoSp =
            "com.ST.bluetooth.le.BoatSpeed";  //Boat Speed
    private static final String  AWD_DATA =
            "com.ST.bluetooth.le.AWD_DATA"; // Apparent wind direction
    private static final String  AWS_DATA =
            "com.ST.bluetooth.le.AWS_DATA"; // Apparent wind speed

    /**
     * Opens the route dialog. The id and name lists are split in parallel; the names use limit -1
     * so that empty names stay in place and keep the same positions as their ids. Empty ids are
     * skipped.
     */
    public void tackingroutes(View v){
        final Dialog newdialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            newdialog = new Dialog(mContext, android.R.style.Theme_Material_Light_Dialog_NoActionBar );
        else
            newdialog = new Dialog(mContext);

        newdialog.setContentView(R.layout.tacking_routes);
        TRList=newdialog.findViewById(R.id.trackingroutesList);
        tableAdapter=new TableAdapter(newdialog);
        TRList.setAdapter(tableAdapter);

        String PRE_Table=pref.getString(PREF_LISTTR, "");
        String PRE_Table_names=pref.getString(PREF_LISTTR_names, "");

        if (!PRE_Table.equals("")){
            String [] trids=PRE_Table.split(",");
            String [] trnames=PRE_Table_names.split(",", -1);

            for( int i=0; i< trids.length; i++){
                if(!trids[i].equals("")) {
                    int id = Integer.parseInt(trids[i]);
                    String name = trnames[i];

                    ActiveTR.add(id);

                    tableAdapter.addTable(name, id);
                    tableAdapter.notifyDataSetChanged();
                }
            }
        }
        // The toast appears whenever no route is active, including when the dialog opens by itself
        // at launch.
        if(pref.getInt(PREF_ACTTR, 0)==0)showToast("No Route is selected.");



        AddWaypointsBtn=newdialog.findViewById(R.id.AddWaypointsBtn);
        PasteBtn=newdialog.findViewById(R.id.pasteBtn);

        // The Save and Cancel buttons belong to the main layout, not to this dialog, so they are
        // looked up on the activity; in portrait their row is stacked vertically.
        AddWaypointsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                savewaypoints=findViewById(R.id.SaveWaypointsBtn);
                CancelBtn=findViewById(R.id.cancelBtn);
                if(!horizontalorientation) {
                    LinearLayout llh=findViewById(R.id.savewaypntsbtns);
                    llh.setOrientation(LinearLayout.VERTICAL);
                }
                savewaypoints.setText(R.string.Save);
                CancelBtn.setText(R.string.Cancel);
                savewaypoints.setVisibility(View.VISIBLE);
                CancelBtn.setVisibility(View.VISIBLE);

                // Starts a fresh route: clears the map and all route and tack overlays and resets
                // the next waypoint to 0, then turns on tap entry, shows the instruction text and
                // disables the title tap.
                mMap.clear();
                createdBoatWindBarb();
                AddingWayPoints=true;
                waypoints.clear();
                for(Polyline pll:optimaltacks_polylines){
                    pll.remove();
                }
                optimaltacks_polylines.clear();
                for(Polyline pll:waypoints_polylines){
                    pll.remove();
                }
                waypoints_polylines.clear();
                for(Marker ml:waypoints_markers){
                    ml.remove();
                }
                waypoints_markers.clear();
                next_waypoint=0;
                mainMessages.setText(R.string.insertWaypointsmsg);
                mainMessages.setOnClickListener(null);
                newdialog.dismiss();
            }
        });

        PasteBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                // Pasting also leaves waypoint entry before the paste panel opens.
                AddingWayPoints=false;
                AddWaypointsBtn.setText(R.string.AddWaypoints);

                newdialog.dismiss();

                pastePanel(v);
            }
        });

        newdialog.show();
    }

    /**
     * Opens the options dialog; each toggle's icon is set from the stored preference, and each
     * click flips the matching field, writes the preference and swaps the icon.
     */
    public void expandOptionsAction(View v){

        final Dialog optdialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            optdialog = new Dialog(mContext, android.R.style.Theme_Material_Light_Dialog );
        else
            optdialog = new Dialog(mContext);

        optdialog.setContentView(R.layout.options);
        optdialog.setTitle(R.string.options);

        orientationtoggle=optdialog.findViewById(R.id.orientationtoggle);
        orientationtoggle.setTypeface(font);
        if(!pref.getBoolean(PREF_ORIENTATION, true))orientationtoggle.setText(R.string.icon_toggleoff);
        orientationtoggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(horizontalorientation){
                    horizontalorientation=false;
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_ORIENTATION, false).apply();
                    // The choice is applied now and also saved, so onCreate applies it on later
                    // launches.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    orientationtoggle.setText(R.string.icon_toggleoff);
                }
                else{
                    horizontalorientation=true;
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_ORIENTATION, true).apply();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    orientationtoggle.setText(R.string.icon_toggleon);
                }
            }
        });

        gpsdrawtoggle=optdialog.findViewById(R.id.DrawGPSTracks_toggle);
        gpsdrawtoggle.setTypeface(font);
        if(!pref.getBoolean(PREF_GPSTRACKS, true))gpsdrawtoggle.setText(R.string.icon_toggleoff);
        gpsdrawtoggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning trails off asks whether to keep them: keeping saves the current trail as
                // JSON, while clearing empties it and redraws. Drawing stops right away, whichever
                // button is chosen.
                if(draw_gpstracks){

                    new AlertDialog.Builder(mContext)
                            .setTitle("Keep GPS Trails")
                            .setMessage("Do you want to keep the GPS Trails displayed?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String strGPSTracks = new Gson().toJson(trackingPathList);
                                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREF_GPS_TRACK_DATA, strGPSTracks).commit();
                                }
                            })
                            .setNegativeButton("No, Clear GPS Trails", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clearTracking();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                    draw_gpstracks=false;
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_GPSTRACKS, false).apply();
                    gpsdrawtoggle.setText(R.string.icon_toggleoff);
                }
                else{
                    // Turning trails on starts a new empty segment, so the next fix is not joined
                    // to the last point recorded before the gap.
                    draw_gpstracks=true;

                    trackingPathList.add(new PolylineOptions());

                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_GPSTRACKS, true).apply();
                    gpsdrawtoggle.setText(R.string.icon_toggleon);
                }
            }
        });

        ChartsOptions=optdialog.findViewById(R.id.ChartsOptions);
        ChartsOptions.setTypeface(font);
        ChartsOptions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optdialog.dismiss();
                expandChartsOptionsAction(v);
            }
        });

        GoAdvanceOptions=optdialog.findViewById(R.id.GoAdvanceOptions);
        GoAdvanceOptions.setTypeface(font);
        GoAdvanceOptions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optdialog.dismiss();
                expandAdvanceOptionsAction(v);
            }
        });

        GoAudioSettings=optdialog.findViewById(R.id.go_audio_settings);
        GoAudioSettings.setTypeface(font);
        GoAudioSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optdialog.dismiss();
                expandAudioSettingsAction(v);
            }
        });

        TextView drawGPSTrackTitle =optdialog.findViewById(R.id.DrawGPSTracks_txt);
        drawGPSTrackTitle.setTypeface(font);


        CrowdsourcedWindZonesSettings = optdialog.findViewById(R.id.crowdsourced_wind_zones_settings);
        CrowdsourcedWindZonesSettings.setTypeface(font);
        // Shows the crowdsourcing description; confirming closes the options and starts a purchase
        // query on the shared subscription object.
        CrowdsourcedWindZonesSettings.setOnClickListener(v1 -> {
            CrowdsourceDescDialog crowdsourceDialog = new CrowdsourceDescDialog(this, ()->{
                optdialog.dismiss();
                gotoCheckSubscription();
            });
            crowdsourceDialog.setCancelable(true);
            crowdsourceDialog.show();
        });



        optdialog.show();
    }

    private void gotoCheckSubscription() {
        Global.subscription.queryPurchases(MainActivity_GoogleMaps.this);
    }

    /**
     * Records the chart choice, stops the refresh timer and opens the crowdsourced map screen in a
     * new task that replaces this one, passing whether the free trial applies.
     */
    private void gotoCrowdsourceScreen(boolean freeTrial){
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREF_CHART, "Isonline").commit();
        stoptimertask();
        Intent intent = new Intent(MainActivity_GoogleMaps.this, MainActivity_MapboxMaps.class);
        intent.putExtra("FreeTrialCrowdSource", freeTrial);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Chart choices: both map styles store the style and chart, clear the trail without redrawing,
     * stop the timer and start this screen afresh in a cleared task, so onMapReady applies the new
     * map type.
     */
    public void expandChartsOptionsAction(View v){

        final Dialog chartsdialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            chartsdialog = new Dialog(mContext, android.R.style.Theme_Material_Light_Dialog );
        else
            chartsdialog = new Dialog(mContext);

        chartsdialog.setContentView(R.layout.select_charts);

        GM_go=chartsdialog.findViewById(R.id.GM_go);
        GM_go.setTransformationMethod(null);
        GM_go.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREF_GM_VIEW, "Normal").commit();
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREF_CHART, "GoogleMaps").commit();
                clearTrackingWithoutRefresh();
                stoptimertask();
                //Restart MainActivity.
                Intent intent = new Intent(MainActivity_GoogleMaps.this, MainActivity_GoogleMaps.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                chartsdialog.dismiss();
                finish();
            }
        });

        GM_go_sat=chartsdialog.findViewById(R.id.GM_go_sat);
        GM_go_sat.setTransformationMethod(null);
        GM_go_sat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREF_GM_VIEW, "Satellite").commit();
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREF_CHART, "GoogleMaps").commit();
                clearTrackingWithoutRefresh();
                stoptimertask();
                //Restart MainActivity.
                Intent intent = new Intent(MainActivity_GoogleMaps.this, MainActivity_GoogleMaps.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                chartsdialog.dismiss();
                finish();
            }
        });

        MC_go=chartsdialog.findViewById(R.id.MC_go);
        MC_go.setTransformationMethod(null);
        // Switches to the other chart screen; the trail is cleared first, and the cleared task
        // removes this screen.
        MC_go.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREF_CHART, "Brinotor").commit();
                clearTrackingWithoutRefresh();
                stoptimertask();
                Intent intent = new Intent(MainActivity_GoogleMaps.this, MainActivity_Brinotor.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                chartsdialog.dismiss();

            }
        });

        Isonline_go=chartsdialog.findViewById(R.id.Isonline_go);
        Isonline_go.setTransformationMethod(null);
        // This choice is hidden just below, so it is not reachable from this dialog.
        Isonline_go.setOnClickListener(v1 -> {
            CrowdsourceDescDialog crowdsourceDialog = new CrowdsourceDescDialog(this, ()->{
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREF_CHART, "Isonline").commit();
                stoptimertask();
                Intent intent = new Intent(MainActivity_GoogleMaps.this, MainActivity_MapboxMaps.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                chartsdialog.dismiss();
            });
            crowdsourceDialog.setCancelable(true);
            crowdsourceDialog.show();
        });
        Isonline_go.setVisibility(View.GONE);

        chartsdialog.show();

    }



    /**
     * Opens the audio settings. The three wind toggles save preferences that TextTospeech reads
     * each time it runs, so changes apply to the next report.
     */
    public void expandAudioSettingsAction(View v){

        final Dialog audiodialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            audiodialog = new Dialog(mContext, android.R.style.Theme_Material_Light_Dialog );
        else
            audiodialog = new Dialog(mContext);

        audiodialog.setContentView(R.layout.audio_settings);
        audiodialog.setTitle(R.string.AudioSettings_title);

        ListenaudioFeedback=audiodialog.findViewById(R.id.TTS_toggle);
        ListenaudioFeedback.setTypeface(font);
        if(!pref.getBoolean(PREF_AUDIOFEEDBACK, false))ListenaudioFeedback.setText(R.string.icon_toggleoff);
        ListenaudioFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(audio_feedback){
                    audio_feedback=false;
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_AUDIOFEEDBACK, false).apply();
                    ListenaudioFeedback.setText(R.string.icon_toggleoff);
                }
                else{
                    audio_feedback=true;
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_AUDIOFEEDBACK, true).apply();
                    ListenaudioFeedback.setText(R.string.icon_toggleon);
                }
            }
        });

        twsawstoggle=audiodialog.findViewById(R.id.app_true_toggle);
        twsawstoggle.setTypeface(font);
        if(!pref.getBoolean(PREF_TWSAWS, true))twsawstoggle.setText(R.string.icon_toggleoff);
        twsawstoggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TwsAws){
                    TwsAws=false;
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_TWSAWS, false).apply();
                    twsawstoggle.setText(R.string.icon_toggleoff);
                }
                else{
                    TwsAws=true;
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_TWSAWS, true).apply();
                    twsawstoggle.setText(R.string.icon_toggleon);
                }
            }
        });

        twdawdtoggle=audiodialog.findViewById(R.id.app_true_toggle_dir);
        twdawdtoggle.setTypeface(font);
        if(!pref.getBoolean(PREF_TWDAWD, true))twdawdtoggle.setText(R.string.icon_toggleoff);
        twdawdtoggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TwdAwd){
                    TwdAwd=false;
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_TWDAWD, false).apply();
                    twdawdtoggle.setText(R.string.icon_toggleoff);
                }
                else{
                    TwdAwd=true;
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_TWDAWD, true).apply();
                    twdawdtoggle.setText(R.string.icon_toggleon);
                }
            }
        });

        twaawatoggle=audiodialog.findViewById(R.id.app_TWAAWA_toggle);
        twaawatoggle.setTypeface(font);
        if(!pref.getBoolean(PREF_TWAAWA, true))twaawatoggle.setText(R.string.icon_toggleoff);
        twaawatoggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TwaAwa){
                    TwaAwa=false;
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_TWAAWA, false).apply();
                    twaawatoggle.setText(R.string.icon_toggleoff);
                }
                else{
                    TwaAwa=true;
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_TWAAWA, true).apply();
                    twaawatoggle.setText(R.string.icon_toggleon);
                }
            }
        });

        opt_tts = audiodialog.findViewById(R.id.opt_freq_tts);
        sb_tts=audiodialog.findViewById(R.id.seekbar_freq_tts);
        sb_tts.setProgress(tts_interval);
        sb_tts.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving the slider starts the interval clock from now: at 5 minutes, the first
                // repeat comes once 300000 ms have passed, checked on the 2-second refresh ticks;
                // 0 turns repeats off.
                tts_interval = progress;
                executeIntervalTTS = true;
                lastIntervalTTS = SystemClock.elapsedRealtime();
                opt_tts.setText("Audio Interval = "+progress+" mins");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        audiodialog.show();

    }


    /**
     * Opens the manual wind settings. Both sliders write the shared true-wind fields as they move,
     * so the wind barb and the tack test use the new values on the next refresh; data from the
     * instrument receiver overwrites them when it arrives.
     */
    public void expandAdvanceOptionsAction(View v){

        final Dialog advanceoptdialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            advanceoptdialog = new Dialog(mContext, android.R.style.Theme_Material_Light_Dialog );
        else
            advanceoptdialog = new Dialog(mContext);

        advanceoptdialog.setContentView(R.layout.advance_options);

        opt_windspeed=advanceoptdialog.findViewById(R.id.opt_windspeed);
        // Slider positions are whole numbers, so the current values are cut to ints for the
        // display and the slider position.
        opt_windspeed.setText("Wind Speed = "+(int)ManualWindSpeed+" knots");
        opt_winddir=advanceoptdialog.findViewById(R.id.opt_winddir);
        opt_winddir.setText("Direction wind is coming from = "+ManualWindDir+" degrees");
        sb_ws=advanceoptdialog.findViewById(R.id.seekbar_windspeed);
        sb_ws.setProgress((int) ManualWindSpeed);
        sb_ws.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ManualWindSpeed=progress;
                opt_windspeed.setText("Wind Speed = "+progress+" knots");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sb_wd=advanceoptdialog.findViewById(R.id.seekbar_winddir);
        sb_wd.setProgress((int) ManualWindDir);
        sb_wd.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ManualWindDir=progress;
                opt_winddir.setText("Direction wind is coming from = "+progress+" degrees");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        savewinddataBtn=advanceoptdialog.findViewById(R.id.savewinddata);
        savewinddataBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saving writes the slider values again and closes the dialog.
                ManualWindDir=sb_wd.getProgress();
                ManualWindSpeed=sb_ws.getProgress();
                advanceoptdialog.dismiss();
            }
        });

        advanceoptdialog.show();
    }


    public void expanduwiAction(View v){
        final Dialog uwidialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            uwidialog = new Dialog(mContext, android.R.style.Theme_Material_Light_Dialog );
        else
            uwidialog = new Dialog(mContext);

        uwidialog.setContentView(R.layout.uwi);
        uwidialog.setTitle(R.string.uwi);


        // The instrument dialog has one entry, which leads to the advanced instrument dialog.
        uwiAdvanceBtn=uwidialog.findViewById(R.id.go_polar_plots);
        uwiAdvanceBtn.setTypeface(font);
        uwiAdvanceBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                uwidialog.dismiss();
                expandAdvanceUWIAction(v);
            }
        });

        uwidialog.show();

    }

    public void expandAdvanceUWIAction(View v){
        final Dialog uwi_advdialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            uwi_advdialog = new Dialog(mContext, android.R.style.Theme_Material_Light_Dialog );
        else
            uwi_advdialog = new Dialog(mContext);

        uwi_advdialog.setContentView(R.layout.uwi_advance);
        uwi_advdialog.setTitle(R.string.uwi);

        polarplotsBtn=uwi_advdialog.findViewById(R.id.go_polar_plots);
        polarplotsBtn.setTypeface(font);
        // Opens the polar tables screen.
        polarplotsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                uwi_advdialog.dismiss();
                uwi_advdialog.dismiss();
                Intent i = new Intent(MainActivity_GoogleMaps.this, PolarTables.class);
                startActivity(i);

            }
        });
        //Link for Crowdsourced Wind Maps..
        cwm=uwi_advdialog.findViewById(R.id.crowdsourced_wind_maps);
        cwm.setTypeface(font);
        cwm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                uwi_advdialog.dismiss();
                expandCWMAction(v);

            }
        });
        uwi_advdialog.show();
    }

    public void expandCWMAction(View v){
        final Dialog cwm_dialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            cwm_dialog = new Dialog(mContext, android.R.style.Theme_Material_Light_Dialog );
        else
            cwm_dialog = new Dialog(mContext);

        cwm_dialog.setContentView(R.layout.crowdsourced_wind_maps);
        cwm_dialog.setTitle(R.string.cwm);


        CWD_toggle=cwm_dialog.findViewById(R.id.CWD_toggle);
        CWD_toggle.setTypeface(font);
        if(!pref.getBoolean(PREF_CWD_SHARING, true))CWD_toggle.setText(R.string.icon_toggleoff);
        // Each tap reads the stored sharing flag and writes its opposite; no field holds the flag
        // here.
        CWD_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pref.getBoolean(PREF_CWD_SHARING, true)){
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_CWD_SHARING, false).apply();
                    CWD_toggle.setText(R.string.icon_toggleoff);
                }
                else{
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_CWD_SHARING, true).apply();
                    CWD_toggle.setText(R.string.icon_toggleon);
                }}
        });


        cwm_dialog.show();
    }


    /**
     * Opens the paste panel: Back returns to the route dialog, the clipboard button copies plain
     * text into the editor, and Save names and stores the pasted text as a route.
     */
    public void pastePanel(View v){
        final Dialog pasteTRdialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            pasteTRdialog = new Dialog(mContext, android.R.style.Theme_Material_Light_Dialog );
        else
            pasteTRdialog = new Dialog(mContext);

        pasteTRdialog.setContentView(R.layout.paste_tackingroutes_panel);
        pasteTRdialog.setTitle(R.string.tackingRoutes);

        pastedEditText=pasteTRdialog.findViewById(R.id.pastedTackingRoutes);
        backBtn=pasteTRdialog.findViewById(R.id.btn_back_paste);
        backBtn.setTypeface(font);
        savePastedTR=pasteTRdialog.findViewById(R.id.paste_savewinddata);

        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pasteTRdialog.dismiss();
                tackingroutes(v);
            }
        });

        pastefromclipboard=pasteTRdialog.findViewById(R.id.pasteFromClipboard);
        pastefromclipboard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                // The clipboard must hold a clip whose description lists plain text; only the
                // first item's text is copied, and nothing is saved until Save is pressed.
                if (!(clipboard.hasPrimaryClip())) {
                    showToast("Clipboard does not coaint data");

                } else if (!(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
                    showToast("Clipboard does not coaint text");

                } else {

                    // Gets the clipboard as text.
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    String pasteData = item.getText().toString();
                    pastedEditText.setText(pasteData);

                }

            }
        });

        savePastedTR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String sendtext =pastedEditText.getText().toString();


                // Same naming step as saving drawn waypoints: the default name uses the next
                // counter value.
                int next=pref.getInt(PREF_Tcount, 0)+1;
                String defName ="Route "+next;
                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity_GoogleMaps.this);

                alert.setTitle("Name of the route:");


                // Set an EditText view to get user input
                final EditText input = new EditText(MainActivity_GoogleMaps.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setText(defName);
                alert.setView(input);

                alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String Value = input.getText().toString();

                        AddandSaveTackingroute(sendtext, Value);
                        nextWaypoint.setVisibility(View.VISIBLE);
                        prevWaypoint.setVisibility(View.VISIBLE);
                    }
                });

                alert.show();


                // The panel closes and the route dialog reopens as soon as the name dialog is
                // shown, before a name is confirmed.
                pasteTRdialog.dismiss();
                tackingroutes(v);

            }
        });

        pasteTRdialog.show();

    }

    /**
     * Validates route text, gives it the next id, appends the id and name to the stored lists,
     * stores the text under "TR:<id>", makes it the active route and loads its points into
     * waypoints; the next refresh draws them.
     */
    public void AddandSaveTackingroute(String tracktosave, String trackname){
        //Lets go sanitize all the values saved for Lat and Lon...
        try{
            // Every comma-separated field must parse as a double and each point needs a latitude
            // and a longitude, or nothing is saved. Text that fails this check returns early,
            // before the counter and lists are touched.
            String points[]=tracktosave.split(";");
            // Example: "45.1,-63.2;45.3,-63.0;" splits into two points, because split drops the
            // trailing empty part. "45.1" alone fails on latlon[1], and empty text fails because
            // Double.parseDouble("") throws.
            for(String point: points){
                String latlon[]=point.split(",");
                for(String ll:latlon){
                    Double.parseDouble(ll);
                }
                Double.parseDouble(latlon[1]);
            }
        }
        catch (Exception e){
            showToast("The text does not have the correct format.");
            return;
        }

        // Example: with counter 4, ids "2,4", names "A,B" and the name "Harbour", the id is 5, the
        // lists become "2,4,5" and "A,B,Harbour", and the points go under "TR:5".
        int nextTrackRout=pref.getInt(PREF_Tcount, 0)+1;
        getSharedPreferences(PREFS_NAME,MODE_PRIVATE).edit().putInt(PREF_Tcount,nextTrackRout).apply();
        ActiveTR.add(nextTrackRout);

        String newList="";
        String formerList=pref.getString(PREF_LISTTR, "");
        if(formerList.equals("")) newList+=nextTrackRout;
        else newList=formerList+","+nextTrackRout;
        getSharedPreferences(PREFS_NAME,MODE_PRIVATE).edit().putString(PREF_LISTTR,newList).apply();

        String newListnames="";
        // The names list is comma-separated, so a comma in a name is stored as a space.
        trackname=trackname.replace(",", " ");
        String formerListnames=pref.getString(PREF_LISTTR_names, "");
        // The emptiness of the id list decides the case for both lists, which keeps them the same
        // length.
        if(formerList.equals("")) newListnames=trackname;
        else newListnames=formerListnames+","+trackname;
        getSharedPreferences(PREFS_NAME,MODE_PRIVATE).edit().putString(PREF_LISTTR_names,newListnames).apply();


        String tosave="TR:"+nextTrackRout;
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(tosave, tracktosave).apply();
        //Now lets Jump to that recently saved TR.. Toggle ActiveTR and then load it.
        // Ensure first we are not adding any waypoints or previous overlays.

        waypoints.clear();
        // Old route overlays are removed and the next waypoint is reset before the new points are
        // loaded.
        for(Polyline pll:optimaltacks_polylines){
            pll.remove();
        }
        optimaltacks_polylines.clear();
        for(Polyline pll:waypoints_polylines){
            pll.remove();
        }
        waypoints_polylines.clear();
        for(Marker ml:waypoints_markers){
            ml.remove();
        }
        waypoints_markers.clear();
        next_waypoint=0;


        // apply updates the in-memory preferences at once, so later reads in this run see the new
        // active id.
        getSharedPreferences(PREFS_NAME,MODE_PRIVATE).edit().putInt(PREF_ACTTR,nextTrackRout).apply();

        String[] points=tracktosave.split(";");

        for (String point: points){
            String[] latlon=point.split(",");

            double lati=Double.parseDouble(latlon[0]);
            double lon=Double.parseDouble(latlon[1]);

            LatLng myLocation=new LatLng(lati, lon);
            waypoints.add(myLocation);

        }

        // Kept so the share button can send the route's name.
        this.strCurRouteName = trackname;
    }

    /**
     * Adds the boat and wind barb markers at the last fix, or at a fixed default point before any
     * fix; it does nothing before the map is ready. Callers run it after mMap.clear, and refreshUI
     * calls it when no boat marker exists yet.
     */
    public  void createdBoatWindBarb(){
        LatLng position=null;
        if(Latitude==0.0 && Longitude==0.0) {
            position = new LatLng(45.6464273, -63.6129683);
        }
        else{
            position = new LatLng(Latitude, Longitude);
        }

        if(mMap == null)
            return;

        boatmarker = mMap.addMarker(new MarkerOptions()
                .position(position)
                .title("Your current position")
                .icon(tools_GoogleMaps.bitmapDescriptorFromVector(mContext, R.drawable.boat_icon_svg))
                .anchor(0.5f, 0.5f));


        // The barb icon is built from the current wind speed, and refreshUI replaces it on each
        // tick.
        WindBarb = mMap.addMarker(new MarkerOptions()
                .position(position)
                .title("Your current Wind Speed")
                .icon(tools_GoogleMaps.getPathS(mContext, ManualWindSpeed))
                .anchor(0.4f, 0.4f));       //0.4,0.4 Allows the wind barb to stay in place as it rotates..

    }

    // Create a custom TTS
    public void TextTospeech(){

        // Speaks a report only outside waypoint entry and when audio feedback is on. Sentences are
        // queued in order: wind speed, wind direction with its compass name, wind angle, heading
        // and boat speed. True values are used when their toggle is on and apparent values
        // otherwise, and the angle lines need instrument data to have arrived.
        String wdir;

        if(!AddingWayPoints){
            if (audio_feedback){

                boolean TWS= pref.getBoolean(PREF_TWSAWS, true);
                boolean TWD= pref.getBoolean(PREF_TWDAWD, true);
                boolean TWA= pref.getBoolean(PREF_TWAAWA, true);

                Log.e(TAG,""+ManualWindDir);
                // The compass point is chosen in bands of about 22 degrees, each starting just above
                // the one before, so fractional directions fall in one. North covers both ends,
                // above 349 and 0 to 11.
                if((ManualWindDir>349 || ManualWindDir<=11))wdir="north";
                else if(ManualWindDir>11 && ManualWindDir<=34)wdir="north north east";
                else if(ManualWindDir>34 && ManualWindDir<=56)wdir="north east";
                else if(ManualWindDir>56 && ManualWindDir<=79)wdir="east north east";
                else if(ManualWindDir>79 && ManualWindDir<=101)wdir="east";
                else if(ManualWindDir>101 && ManualWindDir<=124)wdir="east south east";
                else if(ManualWindDir>124 && ManualWindDir<=146)wdir="south east";
                else if(ManualWindDir>146 && ManualWindDir<=169)wdir="south south east";
                else if(ManualWindDir>169 && ManualWindDir<=191)wdir="south";
                else if(ManualWindDir>191 && ManualWindDir<=214)wdir="south south west";
                else if(ManualWindDir>214 && ManualWindDir<=236)wdir="south west";
                else if(ManualWindDir>236 && ManualWindDir<=259)wdir="west south west";
                else if(ManualWindDir>259 && ManualWindDir<=281)wdir="west";
                else if(ManualWindDir>281 && ManualWindDir<=304)wdir="west north west";
                else if(ManualWindDir>304 && ManualWindDir<=326)wdir="north west";
                else if(ManualWindDir>326 && ManualWindDir<=349)wdir="north north west";
                else wdir="";

                if(TWS){
                    String wsfeedback="True Wind Speed ";
                    wsfeedback+=ManualWindSpeed+"";
                    // Cutting at the first "." keeps whole knots: 12.7 gives "True Wind Speed 12".
                    // The label itself has no dot, so the first one is the decimal point.
                    wsfeedback=wsfeedback.substring(0, wsfeedback.indexOf("."));

                    ConvertTextToSpeech(wsfeedback);
                }
                else if(WIconnected){
                    String wsfeedback="Apparent Wind Speed ";
                    wsfeedback+=ManualWind_A_Speed+"";
                    wsfeedback=wsfeedback.substring(0, wsfeedback.indexOf("."));
                    ConvertTextToSpeech(wsfeedback);
                }
                if(TWD){
                    String wdfeedback="True Wind Direction ";
                    // Example: a direction of 200.0 gives "True Wind Direction 200 south south
                    // west".
                    wdfeedback+=ManualWindDir+"";
                    wdfeedback=wdfeedback.substring(0, wdfeedback.indexOf("."));
                    wdfeedback+=" "+wdir;
                    Log.e(TAG,wdfeedback);
                    ConvertTextToSpeech(wdfeedback);
                }
                else if(WIconnected){
                    String waafeedback="Apparent Wind Direction ";
                    waafeedback+=ManualWind_A_Dir+"";
                    waafeedback=waafeedback.substring(0, waafeedback.indexOf("."));
                    waafeedback+=" "+wdir;
                    ConvertTextToSpeech(waafeedback);
                }
                if(TWA && WIconnected){
                    String twafeedback="True Wind Angle ";
                    twafeedback+=ManualTWA+"";
                    twafeedback=twafeedback.substring(0, twafeedback.indexOf("."));
                    ConvertTextToSpeech(twafeedback);
                }
                else if(WIconnected){
                    String awafeedback="Apparent Wind Angle ";
                    awafeedback+=ManualAWA+"";
                    awafeedback=awafeedback.substring(0, awafeedback.indexOf("."));
                    ConvertTextToSpeech(awafeedback);
                }

                String bFeedback="";
                bFeedback+=ManualBearing+"";
                // Heading keeps whole degrees when the text has a decimal point, and otherwise
                // keeps the text as it is.
                if(bFeedback.indexOf(".")>0) bFeedback="Heading "+ bFeedback.substring(0, bFeedback.indexOf("."));
                else bFeedback="Heading "+bFeedback;
                bFeedback+=" degrees";
                ConvertTextToSpeech(bFeedback);

                String bsFeedback="";
                bsFeedback+=ManualBoatSpeed+"";
                // Boat speed keeps one decimal by cutting one character past the point: 6.48 gives
                // "Boat speed 6.4 knots".
                if(bsFeedback.indexOf(".")>0) bsFeedback="Boat speed "+ bsFeedback.substring(0, bsFeedback.indexOf(".")+2)+" knots";
                else bsFeedback="Boat speed "+bsFeedback+"knots";
                ConvertTextToSpeech(bsFeedback);

            }
        }
    }

    /**
     * Receives the map: stores it in the shared field, seeds the boat position from the last saved
     * fix, sets the map type, restores the saved camera, and installs the tap and camera
     * listeners.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Stored as strings, so they are parsed; without a saved fix both are 0.0.
        double LastLat=Double.parseDouble(getSharedPreferences(PREFS_NAME,MODE_PRIVATE).getString(PREF_LGPSLAT,"0.0"));
        double LastLon=Double.parseDouble(getSharedPreferences(PREFS_NAME,MODE_PRIVATE).getString(PREF_LGPSLON,"0.0"));
        npos=new LatLng(LastLat, LastLon);

        String view=pref.getString(PREF_GM_VIEW, "Normal");
        if (view.equals("Normal")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        else mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

        String jsonString = getSharedPreferences(PREFS_NAME,MODE_PRIVATE).getString(PREF_CAMERA_POSITION, "");
        if(!TextUtils.isEmpty(jsonString)) {
            // The saved zoom becomes the current zoom, so onPause saves it back unchanged if the
            // camera never moves.
            CameraPosition savedPosition = CameraPosition.fromJSON(jsonString);

             zoomLevel = savedPosition.zoom;
             mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedPosition.latitude, savedPosition.longitude), zoomLevel));
        }

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                /**
                 * Create a marker on map click when AddingWayPoints is true
                 */
                if (AddingWayPoints) {
                    // In entry mode, each tap adds a marker and a black line from the previous
                    // point; refreshUI redraws the same points on its next tick.
                    waypoints_markers.add(mMap.addMarker(new MarkerOptions().position(point)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.waypoint_png)).anchor(0.5f ,1f)));
                    waypoints.add(point);

                    if (waypoints.size() > 1) {
                        mMap.addPolyline(new PolylineOptions().add(waypoints.get(waypoints.size() - 2), point).width(5).color(getResources().getColor(R.color.black)));
                    }
                }
                // Every tap also asks for a spoken report, which is skipped while waypoints are
                // being entered.
                TextTospeech();
            }
        });

        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

            @Override
            public void onCameraMove() {
                // Keeps zoomLevel current for onPause, which saves it with the camera target.
                zoomLevel = mMap.getCameraPosition().zoom;
            }
        });
    }

    /**
     * Draws the custom marker layout into a bitmap of its measured size; any failure is logged and
     * null is returned.
     */
    private Bitmap getMarkerBitmapFromView() {
        Bitmap returnedBitmap = null;
        try {
            View customMarkerView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.view_custom_marker, null);

            customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
            customMarkerView.buildDrawingCache();
            returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
            Drawable drawable = customMarkerView.getBackground();
            if (drawable != null)
                drawable.draw(canvas);
            customMarkerView.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnedBitmap;
    }

    /**
     * Handles each fix: stores the position in shared and saved fields, marks tacks for recompute
     * after 10 m of movement, extends the trail, and converts speed and bearing. The markers
     * themselves move on the next refresh.
     */
    LocationListener locationListenerGPS = new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {

            Latitude=location.getLatitude();
            Longitude=location.getLongitude();

            // The distance is scaled by 1852, the metres in a nautical mile, and compared with 10
            // m: 0.006 nm is about 11.1 m, so runOT is set and the reference point moves here.
            if(tools_GoogleMaps.getDistance(Last10MetersLat,Last10MetersLon,Latitude,Longitude)*1852>10.0){
                runOT=true;
                Last10MetersLat=Latitude;
                Last10MetersLon=Longitude;
            }


            getSharedPreferences(PREFS_NAME,MODE_PRIVATE).edit().putString(PREF_LGPSLAT,Latitude+"").apply();
            getSharedPreferences(PREFS_NAME,MODE_PRIVATE).edit().putString(PREF_LGPSLON,Longitude+"").apply();

            // A 0,0 fix is not added, and nothing is added when there is no segment.
            if(draw_gpstracks && Latitude!=0.0 && Longitude !=0.0 && trackingPathList.size() > 0){
                PolylineOptions polylines = trackingPathList.get(trackingPathList.size()-1);
                polylines.add(new LatLng(Latitude, Longitude));
            }

            // In test mode refreshUI sets these values instead.
            if(!testing) {
                // Speed in m/s becomes knots: 3 m/s × 3600 / 1852 is about 5.83 knots.
                ManualBoatSpeed = (location.getSpeed() * 3600) / 1852;
                ManualBearing = location.getBearing();
            }

            npos=new LatLng(Latitude, Longitude);
            if(boatmarker!=null)opos=new LatLng(boatmarker.getPosition().latitude,boatmarker.getPosition().longitude);

        }
        @Override
        public void onProviderDisabled (String provider){}

        @Override
        public void onProviderEnabled (String provider){}

        @Override
        public void onStatusChanged (String provider,int status, Bundle extras){}
    };

    /**
     * Checks the permissions directly instead of reading grantResults; if either is now held,
     * updates start from the passive and network providers, otherwise a toast says location is
     * off.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions,
                                            int[] grantResults) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(mContext, "GPS localization is not enabled", Toast.LENGTH_LONG).show();

        } else {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0.0F, locationListenerGPS);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0F, locationListenerGPS);
        }
    }

    /**
     * Empties the trail and its saved copy, then redraws so the drawn lines go too.
     */
    public void clearTracking() {
        clearTrackingWithoutRefresh();
        refreshUI();
    }

    /**
     * Used alone before leaving the screen, where redrawing is not needed; commit makes sure the
     * empty trail is saved before the next screen starts.
     */
    public void clearTrackingWithoutRefresh(){
        trackingPathList.clear();
        String strGPSTracks = new Gson().toJson(trackingPathList);
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREF_GPS_TRACK_DATA, strGPSTracks).commit();
    }

    /**
     * Runs on each timer tick on the main thread. It repeats the spoken report when due, positions
     * and rotates the boat and barb, follows the boat, and redraws the trail and the remaining
     * waypoints. It then recomputes tacks when needed, draws them, fills the time, distance and
     * speed views, and feeds polar learning. It returns at once until the map is ready.
     */
    private void refreshUI(){

        if (mMap == null) return;

        // Once an interval is set, the map tap's spoken feedback is repeated every tts_interval
        // minutes; 0 speaks nothing.
        if(executeIntervalTTS && tts_interval>0 && SystemClock.elapsedRealtime()-lastIntervalTTS>=tts_interval*60000L){
            lastIntervalTTS=SystemClock.elapsedRealtime();
            TextTospeech();
        }

        if(testing){
            Random rannum=new Random();
            ManualWindSpeed =3+rannum.nextInt(7);
            ManualWindDir =3+rannum.nextInt(247);
            ManualBoatSpeed=4.0;
            ManualBearing=130.0;
        }

        if(boatmarker==null)createdBoatWindBarb();
        // Rotation adds 180 and wraps past 360: a bearing of 270 gives 450, shown as 90, while a
        // bearing of 100 gives 280 unchanged.
        double new_angle=ManualBearing+180.0;
        double boat_angle;
        if (new_angle<=360.0)  boat_angle=new_angle;
        else boat_angle=new_angle-360.0;

        // The same wrap applies to the barb: wind from 45 degrees gives a rotation of 225.
        new_angle=ManualWindDir+180.0;
        double barb_angle;
        if (new_angle<=360.0)  barb_angle=new_angle;
        else barb_angle=new_angle-360.0;


        boatmarker.setRotation((float)boat_angle);
        boatmarker.setPosition(npos);
        WindBarb.setPosition(npos);
        WindBarb.setIcon(tools_GoogleMaps.getPathS(mContext, ManualWindSpeed));
        WindBarb.setRotation((float) barb_angle);

        CenterMap=pref.getBoolean(PREF_CROSSHAIR, true);

        // Only the camera target moves, so the user's zoom is kept.
        if(CenterMap) mMap.moveCamera(CameraUpdateFactory.newLatLng(npos));

        // The old trail lines are removed first, so each tick shows one copy instead of stacking
        // lines.
        for (Polyline polyline : drawedPathList) {
            polyline.remove();
        }
        drawedPathList.clear();

        // Empty segments, such as one just started, are skipped, since a line needs points.
        if (trackingPathList.size() > 0 && mMap != null) {
            for (PolylineOptions polylineOptions : trackingPathList) {
                if(polylineOptions.getPoints().size() > 0) {
                    Polyline polyline = mMap.addPolyline(polylineOptions.width(5).color(0xffe38813));
                    drawedPathList.add(polyline);
                }
            }
        }


        for(Polyline pll:waypoints_polylines){
            pll.remove();
        }
        waypoints_polylines.clear();
        for(Marker ml:waypoints_markers){
            ml.remove();
        }
        waypoints_markers.clear();
        LatLng lastpoint = null;
        int nIndex = 0;
        // Only waypoints at or after next_waypoint are drawn, and the first one drawn is joined to
        // the current fix. With 4 waypoints and next_waypoint 2, markers go on points 2 and 3,
        // with lines from the boat to 2 and from 2 to 3.
        for(LatLng wp:waypoints){
            if(next_waypoint<=nIndex) {
                waypoints_markers.add(mMap.addMarker(new MarkerOptions().position(wp)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.waypoint_png)).anchor(0.5f ,1f)));

                if (lastpoint != null)
                    waypoints_polylines.add(mMap.addPolyline(new PolylineOptions().add(lastpoint, wp).width(5).color(getResources().getColor(R.color.black))));
                else{
                    LatLng myLocation = new LatLng(Latitude,Longitude);
                    waypoints_polylines.add(mMap.addPolyline(new PolylineOptions().add(myLocation, wp).width(5).color(getResources().getColor(R.color.black))));
                }
                lastpoint = wp;
            }
            nIndex++;
        }


        // Tacks are recomputed when the wind speed has moved more than 3 knots or the direction
        // more than 7 degrees since the last computation, or when runOT is set: going from 10 to
        // 13.5 knots, a change of 3.5, triggers it.
        if (Math.abs(ManualWindSpeed - ManualWindSpeed_last) > 3.0 || Math.abs(ManualWindDir - ManualWindDir_last) > 7.0 || runOT) {
            new OTC_GoogleMaps().GetOptimalTacks(mContext);
            ManualWindSpeed_last = ManualWindSpeed;
            ManualWindDir_last = ManualWindDir;
            runOT = false;
        }

        if (optimalTacksList.size() > 0) {
            for (Polyline pll : optimaltacks_polylines) {
                pll.remove();
            }
            optimaltacks_polylines.clear();

            // The tacks are drawn from a copy, so the loop and the values read below come from one
            // snapshot of the list.
            ArrayList<tools_GoogleMaps.optimalTacks> drawnTacks = new ArrayList<>(optimalTacksList);

            for (tools_GoogleMaps.optimalTacks otl : drawnTacks) {
                optimaltacks_polylines.add(mMap.addPolyline(new PolylineOptions().add(otl.currentPoint, otl.turningPoint).width(5).color(0xffea0b0b)));
                optimaltacks_polylines.add(mMap.addPolyline(new PolylineOptions().add(otl.turningPoint, otl.destination).width(5).color(0xffea0b0b)));
            }
            // Each arrow shows only when there is a waypoint to move to in that direction.
            if(next_waypoint==0)prevWaypoint.setVisibility(View.INVISIBLE);
            else prevWaypoint.setVisibility(View.VISIBLE);
            if((next_waypoint+1)==waypoints.size()) nextWaypoint.setVisibility(View.INVISIBLE);
            else nextWaypoint.setVisibility(View.VISIBLE);

            // Time is in decimal hours: 2.75 gives 2 hours and 45 minutes, shown as "2:45 hr/min";
            // minutes are not padded, so 2.05 shows as "2:3".
            double time=drawnTacks.get(0).ResTTD;
            long hours=(long)time; //Number of hrs. Lets calculate fraction of hrs and mins... Time to Decimal..
            double deltatime=time-hours;  //fraction left
            double conv2min=60.0*deltatime;
            long minutes=(long)conv2min;

            TTDtime.setText(hours+":"+minutes+" hr/min");

            String sdist =drawnTacks.get(0).ResTDD+"";
            // Distance keeps one decimal by cutting the text: 12.345 gives "12.3 nm".
            TTDnm.setText(sdist.substring(0, sdist.indexOf(".")+2)+" nm");
        }
        else{
            // With no tacks, the time and distance read zero.
            TTDtime.setText("0:0 hr/min");
            TTDnm.setText("0 nm");
        }

        // Boat speed is cut the same way, so 5.83 shows as "5.8".
        String bspd=ManualBoatSpeed+"";
        TTDboSp.setText(bspd.substring(0, bspd.indexOf(".")+2)+"");

        CallLearningPolar();

    }

    public static boolean firstpolarlearning=true;
    public static boolean RunningLearning=false;
    public static boolean save_to_preferences=false;
    public static LinkedList<Double> TWA30 = new LinkedList<>();
    public static LinkedList<Double> TWS30 = new LinkedList<>();
    public static LinkedList<Double> TWA10 = new LinkedList<>();
    public static LinkedList<Double> TWS10 = new LinkedList<>();
    public static LinkedList<Double> SOG30 = new LinkedList<>();
    public static LinkedList<Double> SOG10 = new LinkedList<>();

    /**
     * Feeds the current readings to polar learning only when the preference is on, no waypoints
     * are being entered, and all four values are above zero, so a wind direction or heading of
     * exactly 0 degrees is also skipped.
     */
    private void CallLearningPolar() {
        Learning = pref.getBoolean(PREF_POLAR_LEARN, false);
        if(Learning && !AddingWayPoints && ManualWindSpeed > 0.0 && ManualWindDir > 0.0 && ManualBearing > 0.0 && ManualBoatSpeed > 0.0) {
            new polarLearning().PolarAndLearning(npos.latitude, npos.longitude, ManualWindSpeed, ManualWindDir, ManualBearing, ManualBoatSpeed, mContext);
        }
    }

    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Matches only the data action, so the receiver gets just those broadcasts.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    /**
     * List adapter for the route dialog; each row is a tools_GoogleMaps.ViewHolder holding the id,
     * name and row views, and the dialog is kept so that a selection can close it.
     */
    private class TableAdapter extends BaseAdapter{

        private LayoutInflater inflater = null;
        ArrayList<tools_GoogleMaps.ViewHolder> tables = new ArrayList();
        Dialog parentDialog=null;

        public TableAdapter(Dialog parentdialog) {
            inflater = getLayoutInflater();
            this.parentDialog=parentdialog;
        }

        /**
         * With ids added as 3, then 5, then 7, the rows end up as 3, 7, 5: the first stays on top
         * and later ones appear newest first beneath it.
         */
        public void addTable(String name, int id) {
            tools_GoogleMaps.ViewHolder detail = new tools_GoogleMaps.ViewHolder();
            detail.id = id;
            detail.name = name;
            detail.selected = false;

            // New items go right after the first entry
            if(tables.size()>0) tables.add(1, detail);
            else tables.add(0, detail);

        }

        public void removeTable() {
        }

        @Override
        public int getCount() {
            return tables.size();
        }

        @Override
        public Object getItem(int position) {
            return tables.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }


        /**
         * Binds the row views on every call, recycled views included, so the holder always points
         * at the row shown.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final tools_GoogleMaps.ViewHolder detail = tables.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_tackingroutes, null);
            }
            detail.delete=convertView.findViewById(R.id.delete_TR);
            detail.tableName = convertView.findViewById(R.id.TR_name);
            detail.Select=convertView.findViewById(R.id.SelectTR);
            detail.linearLayout=convertView.findViewById(R.id.listitem_tackingroute);

            detail.Select.setTypeface(font);
            detail.delete.setTypeface(font);
            // The row with id 0 cannot be deleted, and drawing it clears the tack list.
            if(detail.id==0){
                detail.delete.setVisibility(View.GONE);
                optimalTacksList.clear();
            }


            // The active route's name is marked with " * ".
            if(detail.id==pref.getInt(PREF_ACTTR, 0)) detail.tableName.setText(detail.name+" * ");
            else detail.tableName.setText(detail.name);

            convertView.setTag(detail);


            // Selecting a row makes it active, removes the old route and all overlays, redraws the
            // boat and barb, loads the points stored under "TR:<id>" into waypoints and sets runOT
            // so tacks are computed on the next refresh. Selecting id 0 leaves no route loaded.
            detail.Select.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    strCurRouteName = detail.name;
                    getSharedPreferences(PREFS_NAME,MODE_PRIVATE).edit().putInt(PREF_ACTTR,detail.id).apply();

                    waypoints.clear();
                    for(Polyline pll:optimaltacks_polylines){
                        pll.remove();
                    }
                    optimaltacks_polylines.clear();
                    for(Polyline pll:waypoints_polylines){
                        pll.remove();
                    }
                    waypoints_polylines.clear();
                    for(Marker ml:waypoints_markers){
                        ml.remove();
                    }
                    waypoints_markers.clear();
                    next_waypoint=0;
                    mMap.clear();
                    createdBoatWindBarb();
                    // The id is read back just after apply, which updates the in-memory values at
                    // once, so the new id is seen here.
                    int activeRoute=pref.getInt(PREF_ACTTR, 0);
                    if(activeRoute!=0) {
                        String routeKey = "TR:" + activeRoute;

                        String rwaypoints = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(routeKey, null);

                        String points[] = rwaypoints.split(";");

                        for (String point : points) {
                            String[] latlon = point.split(",");

                            double lati = Double.parseDouble(latlon[0]);
                            double lon = Double.parseDouble(latlon[1]);

                            LatLng myLocation = new LatLng(lati, lon);
                            waypoints.add(myLocation);
                        }

                        runOT=true;
                    }

                    parentDialog.dismiss();

                }
            });

            // Deleting removes the matching row and the id and name at the same list position, and
            // clears the active route if it was this one; id 0 rows never match.
            detail.delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    strCurRouteName = "";
                    int activeRoute=pref.getInt(PREF_ACTTR, 0);
                    int numtab=tables.size();
                    String PRE_Table=pref.getString(PREF_LISTTR, "");
                    String PRE_Table_names=pref.getString(PREF_LISTTR_names, "");

                    ArrayList<String> TABitem = new ArrayList<String>(Arrays.asList(PRE_Table.split(",")));
                    ArrayList<String> TABitemnames = new ArrayList<String>(Arrays.asList(PRE_Table_names.split(",", -1)));

                    Log.e(TAG,detail.id+"");
                    Log.e(TAG,numtab+"");

                    for(int i=0; i<numtab; i++){
                        tools_GoogleMaps.ViewHolder tab=tables.get(i);
                        if(detail.id!=0 && tab.id==detail.id){
                            if(detail.id==activeRoute){
                                getSharedPreferences(PREFS_NAME,MODE_PRIVATE).edit().putInt(PREF_ACTTR,0).apply();
                            }
                            tables.remove(i);
                            tableAdapter.notifyDataSetChanged();
                            // The name is removed at the id's index, which relies on the two
                            // stored lists staying aligned. Example: ids "3,5,7" and names "A,B,C"
                            // become "3,7" and "A,C" when 5 is deleted.
                            int idname=TABitem.indexOf(String.valueOf(detail.id));
                            Log.e(TAG,"idname"+idname+"");
                            TABitem.remove(idname);
                            TABitemnames.remove(idname);
                            break;
                        }
                    }

                    // The lists are rewritten from the routes that remain, empty after the last one.
                    getSharedPreferences(PREFS_NAME,MODE_PRIVATE).edit().putString(PREF_LISTTR,TextUtils.join(",", TABitem))
                            .putString(PREF_LISTTR_names,TextUtils.join(",", TABitemnames)).commit();
                }
            });

            return convertView;
        }

    }

}
