/*
 * A common harness for the map-screen tests. Before each test the screen's static fields are
 * cleared. A launch then builds the activity through Robolectric from the manifest's launcher
 * entry and drains the main looper, and after each test the refresh timer is stopped. Subclasses
 * drive the screen through the helpers here, which click views, run one refresh tick, wait for
 * background work and read back route rows, markers and polylines from the static map. Every
 * helper that acts ends with idle(), so posted main-thread work has run before the caller asserts.
 */
package com.cyvetor.chartplotter;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.cyvetor.chartplotter.MainActivity_GoogleMaps.*;
import static org.robolectric.Shadows.shadowOf;

/** Starts the map screen as Android does and resets the screen's static state between tests. */
abstract class MapScreenBase {
    Application app;
    SharedPreferences prefs;
    ActivityController<MainActivity_GoogleMaps> controller;
    MainActivity_GoogleMaps activity;

    /**
     * The screen keeps its map, route and wind values in static fields, which outlive a single
     * activity and a single test in the same JVM. Each one is therefore set back to empty, zero or
     * false before the next test launches.
     */
    @Before
    public void resetStatics() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mMap = null;
        waypoints.clear();
        waypoints_polylines.clear();
        optimaltacks_polylines.clear();
        optimalTacksList.clear();
        Latitude = Longitude = Last10MetersLat = Last10MetersLon = 0.0;
        ManualWindSpeed = ManualWindDir = ManualBoatSpeed = ManualBearing = 0.0;
        ManualWind_A_Speed = ManualWind_A_Dir = ManualTWA = ManualAWA = 0.0;
        ManualWindSpeed_last = ManualWindDir_last = 0.0;
        next_waypoint = 0;
        AddingWayPoints = false;
    }

    /**
     * Stopping the timer here keeps a tick from this test's screen from touching the statics while
     * the next test runs.
     */
    @After
    public void stopRefreshTimer() {
        if (activity != null) activity.stoptimertask();
    }

    /** The MAIN/LAUNCHER intent, resolved through the package manager from the manifest. */
    Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // resolveActivity returns null when no activity in this package declares MAIN/LAUNCHER,
        // and the test then stops here with a NullPointerException.
        return intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    MainActivity_GoogleMaps launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<MainActivity_GoogleMaps> type = (Class<MainActivity_GoogleMaps>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the new activity through create, start, post-create, resume and becoming
        // visible.
        controller = Robolectric.buildActivity(type, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    MainActivity_GoogleMaps launch() throws Exception {
        return launch(launcherIntent());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One tick of the screen's 2 s refresh timer. */
    void refresh() {
        // Runs the timer's runnable directly on the test thread, so a tick does not depend on real
        // time passing.
        activity.myRunnable.run();
        idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Waits (up to 3 s) for work posted from another thread, such as a shared link being read. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 10 ms give the 3 s limit. On timeout it returns without failing, so the
        // caller must assert the condition itself afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Row views of the open route list, in list order. */
    static List<View> routeRows() {
        // Reads the newest dialog, so the route list must be the last dialog opened.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.trackingroutesList);
        List<View> rows = new ArrayList<>();
        // Each row is built fresh with no view to recycle and is never attached to a window.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static List<Marker> markersWithIcon(int resId) {
        List<Marker> found = new ArrayList<>();
        // Markers without an icon are skipped; the rest are matched on the drawable resource their
        // icon came from.
        for (Marker m : mMap.getMarkers()) if (m.getIcon() != null && m.getIcon().getResourceId() == resId) found.add(m);
        return found;
    }

    static List<Polyline> polylinesOfColor(int color) {
        List<Polyline> found = new ArrayList<>();
        // Colours are compared as exact ARGB ints.
        for (Polyline p : mMap.getPolylines()) if (p.getColor() == color) found.add(p);
        return found;
    }
}
