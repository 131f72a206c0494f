/*
 * Tests the wind gauge screen: its menu modes, how instrument broadcasts become the six direction
 * and speed readouts, its voice output and the test text shown after taps on the home item.
 * Instrument data arrives as a broadcast whose extras are NMEA sentences, DES-encrypted with a key
 * read by reflection from the activity's hash field. GPS fixes come from the shadow location
 * manager's last known location. The gauge keeps its readings and mode in statics on the activity
 * and on CustomView, so reset restores them before each test. shown and drawnTexts call onDraw on
 * a bare Canvas to read what would be drawn.
 */
package com.cyvetor.chartplotter.windgauge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.cyvetor.chartplotter.AppStart;
import com.cyvetor.chartplotter.MainActivity_Brinotor;
import com.cyvetor.chartplotter.MainActivity_GoogleMaps;
import com.cyvetor.chartplotter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WindgaugeTest {

    private Application app;
    private Windgauge_MainActivity gauge;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // The gauge reads GPS fixes, and that needs the fine location permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Mode 3 matches the AWD True-North item the menu hides at start, which the menu test
        // relies on.
        CustomView.showDirection = 3;
        CustomView.showTestText = false;
        CustomView.NMEA_TWA = "";
        Windgauge_MainActivity.bearing = 0.0;
        Windgauge_MainActivity.latitude = Windgauge_MainActivity.longitude = 0.0;
        Windgauge_MainActivity.lastLatitude = Windgauge_MainActivity.lastLongitude = 0.0;
    }

    /** Starts the gauge; the voice switch is static, so it is first brought back to off. */
    private void start(Intent intent) {
        gauge = Robolectric.buildActivity(Windgauge_MainActivity.class, intent).setup().get();
        // Runs work posted during setup before the voice toggle is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // One click flips the voice switch. If the spoken reply is not the off message, the click
        // turned voice on, so a second click turns it off.
        shadowOf(gauge).clickMenuItem(R.id.action_num_voice);
        if (!lastSpoken().equals("Voice interface off"))
            shadowOf(gauge).clickMenuItem(R.id.action_num_voice);
    }

    /** Starts the gauge the way the map screen's Gauge button does. */
    private void startFromMap() throws Exception {
        Activity map = AppStart.launch();
        map.findViewById(R.id.windgaugebtn).performClick();
        ((MainActivity_GoogleMaps) map).stoptimertask();
        // The gauge is started with exactly the intent the map screen's button fired.
        start(shadowOf(map).getNextStartedActivity());
    }

    /** The options menu AppCompat built, as the action bar holds it. */
    private Menu menu() {
        // Lets posted work run first, including building the options menu, before the menu is read
        // from the action bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((Toolbar) gauge.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    private String lastSpoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private void fix(double lat, double lon, long time, Float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        // A null bearing leaves the fix without one, so the gauge has to fall back on the course
        // between fixes.
        if (bearing != null) location.setBearing(bearing);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The provider must be enabled as well as holding a last known location.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Sends one instrument broadcast; pairs of field name and plain NMEA text, DES-encrypted. */
    private void send(String... fields) throws Exception {
        // The key string is in the private field hash; reading it by reflection makes this
        // encryption match what the gauge decrypts.
        Field hash = Windgauge_MainActivity.class.getDeclaredField("hash");
        hash.setAccessible(true);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(((String) hash.get(gauge)).getBytes("UTF8"))));
        Intent intent = new Intent("com.ST.bluetooth.le.ACTION_DATA_AVAILABLE");
        // Arguments come as name and text pairs; each extra is named by the action's prefix plus
        // the field name, and holds the Base64 of the encrypted text.
        for (int k = 0; k < fields.length; k += 2)
            intent.putExtra("com.ST.bluetooth.le." + fields[k],
                    Base64.encodeToString(cipher.doFinal(fields[k + 1].getBytes()), Base64.DEFAULT));
        app.sendBroadcast(intent);
        // Broadcast receivers run on the main looper, so idling delivers the broadcast before send
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Direction and speed text the gauge draws in the given mode. */
    private String shown(int mode) {
        CustomView.showDirection = mode;
        // Drawing sets dirShowS and speedShowS for the mode chosen just before.
        Windgauge_MainActivity.customView.onDraw(new Canvas());
        return Windgauge_MainActivity.customView.dirShowS + "/" + Windgauge_MainActivity.customView.speedShowS;
    }

    @Test
    public void menuModesSwitchTheGaugeAndSpeakTheirNames() {
        start(null);
        Menu menu = menu();
        // Mode 3 is current at start, so its own item is hidden.
        assertFalse(menu.findItem(R.id.action_showAparentTrue).isVisible());
        shadowOf(gauge).clickMenuItem(R.id.action_num_voice);
        assertEquals("Tap screen for wind conditions", lastSpoken());
        int[] ids = {R.id.action_showTrue, R.id.action_showMagnetic, R.id.action_showAparentMagnetic,
                R.id.action_showApAngle, R.id.action_showTrAngle, R.id.action_showAparentTrue};
        // Selecting ids[k] sets showDirection to modes[k] and speaks names[k].
        int[] modes = {1, 2, 4, 5, 6, 3};
        String[] names = {"TWD True North", "TWD Magnetic North", "AWD Magnetic-North",
                "AWA Apparent Wind Angle", "TWA True Wind Angle", "AWD True-North"};
        // Each selection hides the chosen item and makes the previously chosen one visible again.
        int previous = R.id.action_showAparentTrue;
        for (int k = 0; k < ids.length; k++) {
            gauge.onOptionsItemSelected(menu.findItem(ids[k]));
            assertEquals(modes[k], CustomView.showDirection);
            assertFalse(menu.findItem(ids[k]).isVisible());
            assertTrue(menu.findItem(previous).isVisible());
            assertEquals(names[k], lastSpoken());
            previous = ids[k];
        }
    }

    @Test
    public void instrumentBroadcastsFillEveryModeAndTrueWindAngleUsesGpsBearing() throws Exception {
        fix(50.0, -1.0, 1000, 30f);
        start(null);
        CustomView.showDirection = 6;
        // WIMWV gives an apparent angle of 250 and 12.5 kn; WIMWD gives true 100, magnetic 95 and
        // 14.0 kn; PSTW gives true 80, magnetic 75 and 11.0 kn; BoatSpeed is a plain value.
        send("WIMWV", "$WIMWV,250.0,R,12.5,N,A", "WIMWD", "$WIMWD,100.0,T,95.0,M,14.0,N,7.2,M",
                "PSTW", "$PSTW,80.0,T,75.0,M,11.0,N", "BoatSpeed", "6.3");

        // In mode 6 the heading is the fix's GPS bearing of 30.
        assertEquals("TWD:100 - Heading:30,N:14.0", CustomView.NMEA_TWA);
        assertEquals(50.0, Windgauge_MainActivity.latitude, 0);
        // Mode 1 is WIMWD true and mode 2 WIMWD magnetic; modes 3 and 4 are the PSTW true and
        // magnetic values.
        assertEquals("100/14.0", shown(1));
        assertEquals("95/14.0", shown(2));
        assertEquals("80/11.0", shown(3));
        assertEquals("75/11.0", shown(4));
        // Mode 5 shows 110 for an apparent angle of 250, that is 360 - 250.
        assertEquals("110/12.5", shown(5));
        // Mode 6 is the true wind angle: TWD 100 minus heading 30 gives 70.
        assertEquals("70/14.0", shown(6));
        assertEquals("6.3", Windgauge_MainActivity.customView.speedBoatS);
    }

    @Test
    public void withoutGpsBearingTheHeadingIsTheCourseBetweenFixes() throws Exception {
        // The first fix has neither a bearing nor an earlier fix to compare with, so the heading
        // stays 0.
        fix(10.1, 10.0, 1000, null);
        start(null);
        CustomView.showDirection = 6;
        String wimwd = "$WIMWD,60.0,T,55.0,M,14.0,N,7.2,M";
        send("WIMWD", wimwd);
        assertEquals("TWD:60 - Heading:0,N:14.0", CustomView.NMEA_TWA);

        fix(10.0, 10.0, 2000, null); // due south
        send("WIMWD", wimwd);
        assertEquals("TWD:60 - Heading:180,N:14.0", CustomView.NMEA_TWA);
        send("WIMWD", wimwd); // same fix again: the heading stays
        assertEquals("TWD:60 - Heading:180,N:14.0", CustomView.NMEA_TWA);
        // The earlier fix at 10.1 is still held as the previous one, since the repeated fix did
        // not move.
        assertEquals(10.1, Windgauge_MainActivity.lastLatitude, 0);
        assertEquals(10.0, Windgauge_MainActivity.lastLongitude, 0);
        // TWD 60 against heading 180 gives a true wind angle of 120.
        assertEquals("120/14.0", shown(6));
    }

    @Test
    public void afterATapWithVoiceOnTheModeValuesAreSpokenOnce() throws Exception {
        start(null);
        shadowOf(gauge).clickMenuItem(R.id.action_num_voice);
        String pstw = "$PSTW,80.0,T,75.0,M,11.0,N";
        int before = spoken().size();
        send("PSTW", pstw);
        // With voice on but no tap yet, a broadcast speaks nothing.
        assertEquals(before, spoken().size());

        gauge.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        send("PSTW", pstw);
        // The second broadcast after the tap adds nothing more, so one tap yields one spoken
        // readout.
        send("PSTW", pstw);
        assertEquals(Arrays.asList("wind direction 80", "wind speed 11.0"),
                spoken().subList(before, spoken().size()));
    }

    @Test
    public void voiceOffHomeTapsTestTextAndGpsInfo() {
        start(null);
        shadowOf(gauge).clickMenuItem(R.id.action_num_voice);
        // Two clicks turn voice on and then off again.
        shadowOf(gauge).clickMenuItem(R.id.action_num_voice);
        assertEquals("Voice interface off", lastSpoken());
        int before = spoken().size();
        gauge.onOptionsItemSelected(menu().findItem(R.id.action_showTrue));
        // With voice off, choosing a mode speaks nothing.
        assertEquals(before, spoken().size());

        for (int tap = 1; tap <= 15; tap++) {
            shadowOf(gauge).clickMenuItem(android.R.id.home);
            // The test text shows from tap 10 through tap 14 and is hidden again on tap 15.
            assertEquals("tap " + tap, tap >= 10 && tap <= 14, CustomView.showTestText);
        }

        shadowOf(gauge).clickMenuItem(R.id.action_gotoSTpage);
        // The ST page item opens a dialog whose message starts by asking for GPS data.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("GPS data is needed"));
    }

    @Test
    public void tenTapsOnTheBarsHomeItemDrawTheTestText() throws Exception {
        startFromMap();
        Toolbar bar = gauge.findViewById(androidx.appcompat.R.id.action_bar);
        View home = null;
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) home = bar.getChildAt(i);
        send("PSTW", "$PSTW,80.0,T,75.0,M,11.0,N");

        for (int tap = 0; tap < 10; tap++) home.performClick();
        // Ten taps make onDraw write the raw PSTW sentence as test text, and five more remove it.
        assertTrue(drawnTexts().contains("$PSTW,80.0,T,75.0,M,11.0,N"));
        for (int tap = 10; tap < 15; tap++) home.performClick();
        assertFalse(drawnTexts().contains("$PSTW,80.0,T,75.0,M,11.0,N"));
    }

    /**
     * Collects every string onDraw writes to a fresh canvas, using the shadow canvas's text
     * history.
     */
    private static List<String> drawnTexts() {
        Canvas canvas = new Canvas();
        Windgauge_MainActivity.customView.onDraw(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        return texts;
    }

    @Test
    public void backLinkOpensTheSavedChart() throws Exception {
        startFromMap();
        gauge.getSupportActionBar().getCustomView().findViewById(R.id.backtomap).performClick();
        // The back link finishes the gauge and opens the map screen when no chart is saved.
        assertTrue(gauge.isFinishing());
        assertEquals(MainActivity_GoogleMaps.class.getName(),
                shadowOf(gauge).getNextStartedActivity().getComponent().getClassName());

        // With Chart_selected set to this value, the back link opens the vendor charts screen
        // instead.
        app.getSharedPreferences(Windgauge_MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("Chart_selected", "Brinotor").commit();
        start(null);
        gauge.getSupportActionBar().getCustomView().findViewById(R.id.backtomap).performClick();
        assertEquals(MainActivity_Brinotor.class.getName(),
                shadowOf(gauge).getNextStartedActivity().getComponent().getClassName());
    }
}
