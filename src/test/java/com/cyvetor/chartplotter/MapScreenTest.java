/*
 * Exercises the Google Maps chart screen under Robolectric from launch onward. It covers restoring
 * from shared preferences, the route list dialog, tapping and pasting waypoints, the refresh timer
 * across pause and resume, waypoint stepping, encrypted instrument broadcasts, GPS fixes, the map
 * controls and spoken feedback. Each test seeds preferences or statics, launches through the base
 * class, and acts through clicks, map taps, broadcasts or simulated locations. It then asserts on
 * the statics, preferences, drawn markers and polylines, toasts, dialogs and started intents. The
 * helpers at the end find markers by title, collect latitudes, and fill in and confirm the
 * route-name prompt.
 */
package com.cyvetor.chartplotter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetor.chartplotter.model.CameraPosition;
import com.cyvetor.chartplotter.windgauge.Windgauge_MainActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static com.cyvetor.chartplotter.MainActivity_GoogleMaps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest extends MapScreenBase {
    /**
     * ARGB colour by which the GPS trail polylines are found; the saved-trail test expects a point
     * of the stored track among them.
     */
    private static final int TRAIL = 0xffe38813;
    /**
     * Prefix shared by the instrument broadcast's action and by the keys of its three sentence
     * extras.
     */
    private static final String LE = "com.ST.bluetooth.le.";

    @Test
    public void launchDrawsBoatAndBarbRestoresTrailAndCameraAndOpensRouteList() throws Exception {
        // Seeds a saved camera at zoom 9 and one saved trail of two points, so the launch has both
        // to restore.
        prefs.edit().putString(PREF_CAMERA_POSITION, new CameraPosition(9f, 44.5, -63.5).toJSON())
                .putString(PREF_GPS_TRACK_DATA, "[{\"points\":[{\"latitude\":44.5,\"longitude\":-63.5},{\"latitude\":44.6,\"longitude\":-63.4}]}]")
                .commit();
        launch();
        refresh();

        assertEquals(9f, mMap.getCameraPosition().zoom, 0);
        assertNotNull(marker("Your current position").getIcon().getBitmap());
        assertNotNull(marker("Your current Wind Speed").getIcon().getBitmap());
        // 44.6 is the second point of the seeded trail, so it can only be present if the stored
        // track was drawn again.
        assertTrue(latitudes(polylinesOfColor(TRAIL)).contains(44.6));
        // A plain launch is expected to leave the route list dialog open on top of the map.
        assertTrue(latestDialog().isShowing());
        assertNotNull(latestDialog().findViewById(R.id.trackingroutesList));
        // The launch counter lives in a separate preferences file named after the app; starting
        // from an empty file, one launch is expected to leave it at 2.
        assertEquals(2, app.getSharedPreferences(app.getString(R.string.app_name), 0).getInt("Visit", 0));
    }

    @Test
    public void launchPutsTheBoatAndCentredCameraAtTheLastFix() throws Exception {
        // The saved camera centre differs from the last fix. The asserts therefore show the camera
        // moved to the fix at 44.7, -63.5 while keeping the saved zoom of 11.5.
        prefs.edit().putString(PREF_CAMERA_POSITION, new CameraPosition(11.5f, 44.64, -63.56).toJSON())
                .putString(PREF_LGPSLAT, "44.7").putString(PREF_LGPSLON, "-63.5").commit();
        launch();
        refresh();

        assertEquals(44.7, marker("Your current position").getPosition().latitude, 0);
        assertEquals(-63.5, mMap.getCameraPosition().target.longitude, 0);
        assertEquals(11.5f, mMap.getCameraPosition().zoom, 0);
    }

    /** The boat is turned by bearing + 180, as the barb is, so its bow is the drawable's bottom. */
    @Test
    public void boatIconHasItsBowAtTheBottom() throws Exception {
        XmlResourceParser xml = app.getResources().getXml(R.drawable.boat_icon_svg);
        while (!"path".equals(xml.getName())) xml.next();
        String[] xy = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "pathData")
                .replaceAll("[A-Za-z]", " ").trim().split("[ ,]+");
        float top = Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        int atTop = 0, atBottom = 0;
        for (int i = 1; i < xy.length; i += 2) {
            float y = Float.parseFloat(xy[i]);
            // A new extreme resets its count to 0, and the equality checks just below then count
            // it as 1. For y values 0, 0, 10 this gives a top of 0 counted twice and a bottom of
            // 10 counted once.
            if (y < top) { top = y; atTop = 0; }
            if (y > bottom) { bottom = y; atBottom = 0; }
            if (y == top) atTop++;
            if (y == bottom) atBottom++;
        }
        // In drawable coordinates y grows downwards, so the single point with the largest y is the
        // bottom tip.
        assertEquals("one point at the bow", 1, atBottom);
        assertEquals("a flat stern", 2, atTop);
    }

    @Test
    public void everyFifteenthLaunchAsksForAReviewInstead() throws Exception {
        // A counter of 15 makes this launch show the review prompt instead of the route list.
        app.getSharedPreferences(app.getString(R.string.app_name), 0).edit().putInt("Visit", 15).commit();
        launch();

        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(review, latestDialog());
        assertTrue(review.isShowing());
        // Clears any activities started during the launch, so the next started one is the result
        // of the positive button.
        shadowOf(activity).clearNextStartedActivities();
        review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cyvetor.chartplotter", store.getDataString());
    }

    @Test
    public void routeListSelectsAndDeletesRoutes() throws Exception {
        // Two stored routes. Their ids 1 and 2 are in PREF_LISTTR with the names in the same
        // order, and each route sits under "TR:" plus its id as lat,lon pairs split by semicolons.
        prefs.edit().putString(PREF_LISTTR, "1,2").putString(PREF_LISTTR_names, "Alpha,Beta").putInt(PREF_Tcount, 2)
                .putString("TR:1", "45.1,-63.2;45.3,-63.0").putString("TR:2", "44.0,-62.0").commit();
        launch();

        // Selecting row 0 makes id 1 active and loads its two points as the waypoints, the second
        // at longitude -63.0.
        routeRows().get(0).findViewById(R.id.SelectTR).performClick();
        assertEquals(1, prefs.getInt(PREF_ACTTR, 0));
        assertEquals(2, waypoints.size());
        assertEquals(-63.0, waypoints.get(1).longitude, 0);

        click(R.id.tackingroutesbtn);
        List<View> rows = routeRows();
        // The active route is marked by the " * " suffix on its shown name.
        assertEquals("Alpha * ", name(rows.get(0)));
        assertEquals("Beta", name(rows.get(1)));
        // Deleting Beta removes id 2 and its name from both lists together, and Alpha stays
        // active.
        rows.get(1).findViewById(R.id.delete_TR).performClick();
        assertEquals("1", prefs.getString(PREF_LISTTR, ""));
        assertEquals("Alpha", prefs.getString(PREF_LISTTR_names, ""));
        assertEquals(1, prefs.getInt(PREF_ACTTR, 0));
    }

    @Test
    public void routesWithEmptyNamesStayListed() throws Exception {
        launch();
        // Two of the three routes get empty names; all three must still produce rows, with B
        // expected in the third.
        activity.AddandSaveTackingroute("45.1,-63.2", "");
        activity.AddandSaveTackingroute("45.3,-63.0", "B");
        activity.AddandSaveTackingroute("45.5,-62.8", "");

        click(R.id.tackingroutesbtn);
        List<View> rows = routeRows();
        assertEquals(3, rows.size());
        assertEquals("B", name(rows.get(2)));
    }

    @Test
    public void deletingTheLastRouteLeavesTheListEmpty() throws Exception {
        prefs.edit().putString(PREF_LISTTR, "1").putString(PREF_LISTTR_names, "Alpha").putInt(PREF_Tcount, 1)
                .putString("TR:1", "44.0,-62.0").commit();
        launch();
        routeRows().get(0).findViewById(R.id.delete_TR).performClick();

        // Once the only route is deleted, the names list is stored as an empty string rather than
        // removed, and reopening the list shows no rows.
        assertEquals("", prefs.getString(PREF_LISTTR_names, null));
        click(R.id.tackingroutesbtn);
        assertTrue(routeRows().isEmpty());
    }

    @Test
    public void tappedWaypointsAreJoinedAndSavedAsANamedRoute() throws Exception {
        prefs.edit().putString(PREF_LISTTR, "1").putString(PREF_LISTTR_names, "Alpha").putInt(PREF_Tcount, 1)
                .putString("TR:1", "44.0,-62.0").commit();
        launch();
        // The add button belongs to the route list dialog that the launch leaves open.
        click(latestDialog(), R.id.AddWaypointsBtn);
        assertTrue(AddingWayPoints);
        int black = activity.getColor(R.color.black);

        LatLng a = new LatLng(45.1, -63.2);
        LatLng b = new LatLng(45.3, -63.0);
        mMap.click(a);
        // A single tap draws no leg. The second tap joins the two points with one black polyline
        // built from the very LatLng objects that were tapped.
        assertTrue(polylinesOfColor(black).isEmpty());
        mMap.click(b);
        List<Polyline> legs = polylinesOfColor(black);
        assertEquals(1, legs.size());
        assertSame(a, legs.get(0).getPoints().get(0));
        assertSame(b, legs.get(0).getPoints().get(1));
        // Each tapped point also gets its own waypoint marker.
        assertEquals(2, markersWithIcon(R.drawable.waypoint_png).size());

        click(R.id.SaveWaypointsBtn);
        saveName("Harbour run");
        // Tapped routes are written with a semicolon after every pair, unlike the pasted route
        // below, which is stored as pasted.
        assertEquals("45.1,-63.2;45.3,-63.0;", prefs.getString("TR:2", null));
        assertEquals("1,2", prefs.getString(PREF_LISTTR, ""));
        assertEquals("Alpha,Harbour run", prefs.getString(PREF_LISTTR_names, ""));
        // Saving makes the new route active and ends waypoint mode.
        assertEquals(2, prefs.getInt(PREF_ACTTR, 0));
        assertFalse(AddingWayPoints);
    }

    @Test
    public void cancelDropsTheTappedWaypoints() throws Exception {
        launch();
        click(latestDialog(), R.id.AddWaypointsBtn);
        mMap.click(new LatLng(45.1, -63.2));
        // Cancel must undo everything the tap did, with no route written.
        click(R.id.cancelBtn);

        assertFalse(AddingWayPoints);
        assertTrue(waypoints.isEmpty());
        assertTrue(markersWithIcon(R.drawable.waypoint_png).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.SaveWaypointsBtn).getVisibility());
        assertEquals("", prefs.getString(PREF_LISTTR, ""));
    }

    @Test
    public void pastedRouteIsSavedAndBadTextIsRefused() throws Exception {
        launch();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);

        // "abc" holds no lat,lon pair, so the format toast shows and nothing is stored.
        clipboard.setPrimaryClip(ClipData.newPlainText("route", "abc"));
        paste("Bad");
        assertEquals("The text does not have the correct format.", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString(PREF_LISTTR, ""));
        assertEquals(0, prefs.getInt(PREF_Tcount, 0));

        // The second pair lacks its longitude; one bad pair refuses the whole text and the route
        // counter stays at 0.
        clipboard.setPrimaryClip(ClipData.newPlainText("route", "45.1,-63.2;45.3"));
        paste("One number");
        assertEquals("The text does not have the correct format.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getInt(PREF_Tcount, 0));

        // A valid two-pair text is stored under TR:1 exactly as pasted and is loaded as two
        // waypoints.
        clipboard.setPrimaryClip(ClipData.newPlainText("route", "45.1,-63.2;45.3,-63.0"));
        paste("Pasted");
        assertEquals("45.1,-63.2;45.3,-63.0", prefs.getString("TR:1", null));
        assertEquals("Pasted", prefs.getString(PREF_LISTTR_names, ""));
        assertEquals(2, waypoints.size());
    }

    @Test
    public void refreshStopsWhilePausedAndStartsAgainOnResume() throws Exception {
        launch();
        TextView boatSpeed = activity.findViewById(R.id.TTDboSp);
        // While paused no tick may run. 2.1 s of real time covers one 2 s period, yet nothing is
        // queued on the main looper and the speed label keeps 0.0 although the static now holds
        // 6.4.
        controller.pause();
        ManualBoatSpeed = 6.4;
        Thread.sleep(2100);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals("0.0", boatSpeed.getText().toString());

        controller.resume();
        // After resume the timer ticks on its own, so the test polls for the label rather than
        // calling refresh().
        until(() -> "6.4".equals(boatSpeed.getText().toString()));
        assertEquals("6.4", boatSpeed.getText().toString());
    }

    @Test
    public void nextAndPreviousStepThroughTheWaypoints() throws Exception {
        launch();
        // Loads three waypoints at latitudes 45.1, 45.3 and 45.5; next_waypoint starts at 0 from
        // the base reset.
        activity.AddandSaveTackingroute("45.1,-63.2;45.3,-63.0;45.5,-62.8", "Three");

        click(R.id.NextWaypoint);
        click(R.id.NextWaypoint);
        assertEquals(2, next_waypoint);
        // next_waypoint counts from 0 while the toast counts from 1, so index 2 is announced as
        // waypoint 3.
        assertEquals("Next waypoint is: 3", ShadowToast.getTextOfLatestToast());
        refresh();
        // After a refresh only the waypoints from the next one onward keep markers, so at index 2
        // only 45.5 is left.
        assertEquals(new HashSet<>(Arrays.asList(45.5)), waypointMarkerLatitudes());

        click(R.id.PrevWaypoint);
        // Three steps back from index 2 stop at 0 rather than going below it, and all three
        // markers return.
        click(R.id.PrevWaypoint);
        click(R.id.PrevWaypoint);
        assertEquals(0, next_waypoint);
        refresh();
        assertEquals(new HashSet<>(Arrays.asList(45.1, 45.3, 45.5)), waypointMarkerLatitudes());
    }

    @Test
    public void instrumentBroadcastSetsWindAndMalformedOneChangesNothing() throws Exception {
        launch();
        // Each sentence travels DES-encrypted and Base64-encoded in its own extra.
        app.sendBroadcast(new Intent(LE + "ACTION_DATA_AVAILABLE")
                .putExtra(LE + "WIMWD", encrypt("$WIMWD,270.5,T,255.0,M,14.2,N,7.3,M"))
                .putExtra(LE + "WIMWV", encrypt("$WIMWV,45.0,R,12.5,N,A"))
                .putExtra(LE + "PSTW", encrypt("$PSTW,40.0,R,60.0,T,11.0")));
        idle();
        // WIMWD supplies the true wind as 270.5 degrees and 14.2 knots. WIMWV supplies the
        // apparent wind as 45.0 and 12.5, and PSTW supplies an AWA of 40.0 and a TWA of 60.0.
        assertEquals(270.5, ManualWindDir, 0);
        assertEquals(14.2, ManualWindSpeed, 0);
        assertEquals(45.0, ManualWind_A_Dir, 0);
        assertEquals(12.5, ManualWind_A_Speed, 0);
        assertEquals(40.0, ManualAWA, 0);
        assertEquals(60.0, ManualTWA, 0);
        // Instrument data turns the wind button's text LawnGreen.
        assertEquals(activity.getColor(R.color.LawnGreen), ((TextView) activity.findViewById(R.id.uwiBtn)).getCurrentTextColor());

        // A WIMWD sentence cut short after the true direction is ignored as a whole, so the
        // earlier 270.5 and 14.2 stay.
        app.sendBroadcast(new Intent(LE + "ACTION_DATA_AVAILABLE").putExtra(LE + "WIMWD", encrypt("$WIMWD,100.0,T")));
        idle();
        assertEquals(270.5, ManualWindDir, 0);
        assertEquals(14.2, ManualWindSpeed, 0);
    }

    @Test
    public void gpsFixMovesTheBoatExtendsTheTrailAndIsSaved() throws Exception {
        // Granted before launch, so the screen can register for GPS updates as it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.2);
        fix.setLongitude(-63.1);
        fix.setSpeed(5f);
        fix.setBearing(90f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();

        assertEquals(45.2, Latitude, 0);
        // Speed arrives in m/s and is kept in knots: 5 × 3600 / 1852 ≈ 9.719, which the label
        // later shows as 9.7.
        assertEquals(5 * 3600 / 1852.0, ManualBoatSpeed, 1e-4);
        assertEquals(90.0, ManualBearing, 0);
        assertEquals("45.2", prefs.getString(PREF_LGPSLAT, null));
        assertEquals("-63.1", prefs.getString(PREF_LGPSLON, null));

        refresh();
        Marker boat = marker("Your current position");
        assertEquals(45.2, boat.getPosition().latitude, 0);
        // The boat marker is turned by bearing + 180, so a bearing of 90 gives 270.
        assertEquals(270f, boat.getRotation(), 0);
        assertEquals("9.7", ((TextView) activity.findViewById(R.id.TTDboSp)).getText().toString());
        assertTrue(latitudes(polylinesOfColor(TRAIL)).contains(45.2));
    }

    @Test
    public void gpsUpdatesEndWithTheScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        // After destroy the screen no longer receives fixes, so Latitude keeps the 0.0 set by the
        // base reset.
        controller.pause().stop().destroy();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.2);
        fix.setLongitude(-63.1);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
        assertEquals(0.0, Latitude, 0);
    }

    @Test
    public void crosshairZoomAndAboutControls() throws Exception {
        launch();
        View crosshair = activity.findViewById(R.id.crossairbtn);
        // The crosshair preference starts on and shows the mirecen icon. Each click flips the
        // preference and swaps the background between mirecen and mirerel.
        assertEquals(R.mipmap.mirecen, shadowOf(crosshair.getBackground()).getCreatedFromResId());
        click(R.id.crossairbtn);
        assertFalse(prefs.getBoolean(PREF_CROSSHAIR, true));
        assertEquals(R.mipmap.mirerel, shadowOf(crosshair.getBackground()).getCreatedFromResId());
        click(R.id.crossairbtn);
        assertTrue(prefs.getBoolean(PREF_CROSSHAIR, false));
        assertEquals(R.mipmap.mirecen, shadowOf(crosshair.getBackground()).getCreatedFromResId());

        float zoom = mMap.getCameraPosition().zoom;
        click(R.id.zoom_in);
        // One zoom in followed by two zoom outs leaves the camera one level below where it
        // started.
        assertEquals(zoom + 1, mMap.getCameraPosition().zoom, 0);
        click(R.id.zoom_out);
        click(R.id.zoom_out);
        assertEquals(zoom - 1, mMap.getCameraPosition().zoom, 0);

        // Tapping the title line opens the about dialog, which carries its title in a custom view.
        click(R.id.MainMessages);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(activity.getString(R.string.about), ((TextView) shadowOf(about).getCustomTitleView()).getText().toString());

        // The camera-move listener keeps the zoom that onPause saves.
        controller.pause();
        assertEquals(zoom - 1, CameraPosition.fromJSON(prefs.getString(PREF_CAMERA_POSITION, "")).zoom, 0);
    }

    @Test
    public void mapTapSpeaksWindHeadingAndBoatSpeed() throws Exception {
        // Audio feedback is off by default, so it is switched on before launch.
        prefs.edit().putBoolean(PREF_AUDIOFEEDBACK, true).commit();
        launch();
        ManualWindSpeed = 12.7;
        ManualWindDir = 300.0;
        ManualBearing = 45.0;
        ManualBoatSpeed = 6.43;

        // A map tap speaks four phrases in order. 12.7 knots is spoken as 12, so the speed is cut
        // rather than rounded. 300 degrees is followed by its compass point, and 6.43 is spoken to
        // one decimal as 6.4.
        mMap.click(new LatLng(45.0, -63.0));
        assertEquals(Arrays.asList("True Wind Speed 12", "True Wind Direction 300 west north west",
                        "Heading 45 degrees", "Boat speed 6.4 knots"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }

    @Test
    public void mapTapSpeaksAgainAfterBackFromTheGauge() throws Exception {
        prefs.edit().putBoolean(PREF_AUDIOFEEDBACK, true).commit();
        launch();
        click(R.id.windgaugebtn);
        // Opening the gauge and coming back takes the screen through pause, stop, restart and
        // resume. The speech engine must come through this still open and speak all four phrases.
        controller.pause().stop().restart().resume();

        mMap.click(new LatLng(45.0, -63.0));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertFalse(tts.isShutdown());
        assertEquals(4, tts.getSpokenTextList().size());
    }

    @Test
    public void audioIntervalRepeatsTheTapFeedback() throws Exception {
        prefs.edit().putBoolean(PREF_AUDIOFEEDBACK, true).commit();
        launch();
        click(R.id.optionsBtn);
        // The audio settings open from the options dialog; the bar's progress is in minutes, so 2
        // sets a two-minute repeat.
        click(latestDialog(), R.id.go_audio_settings);
        SeekBar interval = latestDialog().findViewById(R.id.seekbar_freq_tts);
        interval.setProgress(2);

        // At 119 s one second of the 120 s interval is still missing, so nothing is spoken; at 120
        // s the four tap phrases are spoken once.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(119));
        refresh();
        assertEquals(0, spokenCount());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        refresh();
        assertEquals(4, spokenCount());

        // Progress 0 turns the repeat off, so ten minutes later the count is still 4.
        interval.setProgress(0);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        refresh();
        assertEquals(4, spokenCount());
    }

    @Test
    public void windGaugeButtonOpensTheGauge() throws Exception {
        launch();
        shadowOf(activity).clearNextStartedActivities();
        click(R.id.windgaugebtn);
        assertEquals(Windgauge_MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static int spokenCount() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().size();
    }

    private static Marker marker(String title) {
        // Finds the first marker with exactly that title and fails the test if there is none.
        for (Marker m : mMap.getMarkers()) if (title.equals(m.getTitle())) return m;
        throw new AssertionError("no marker " + title);
    }

    // Sets and lookups, not counts: a map screen left running by another test class may draw the
    // same static route and trails on this map.
    private static Set<Double> waypointMarkerLatitudes() {
        Set<Double> found = new HashSet<>();
        for (Marker m : markersWithIcon(R.drawable.waypoint_png)) found.add(m.getPosition().latitude);
        return found;
    }

    private static Set<Double> latitudes(List<Polyline> lines) {
        Set<Double> found = new HashSet<>();
        // Flattens every point of the given lines into one set of latitudes.
        for (Polyline p : lines) for (LatLng point : p.getPoints()) found.add(point.latitude);
        return found;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.TR_name)).getText().toString();
    }

    private void paste(String name) {
        // Opens the paste dialog from the route list, picks the clipboard as the source, confirms,
        // and then names the route.
        click(latestDialog(), R.id.pasteBtn);
        click(latestDialog(), R.id.pasteFromClipboard);
        click(latestDialog(), R.id.paste_savewinddata);
        saveName(name);
    }

    private static void saveName(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The instrument's wire format: DES with the screen's key ("hash"), Base64. */
    private static String encrypt(String nmea) throws Exception {
        // Plain "DES" takes the provider's default mode and padding. DESKeySpec uses the first 8
        // bytes of the UTF-8 key string.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("YOUR_DECRYPTION_KEY".getBytes("UTF8"))));
        return Base64.encodeToString(cipher.doFinal(nmea.getBytes("UTF8")), Base64.DEFAULT);
    }
}
