/*
 * Tests the optimal-tack calculation, the polar speed table and polar learning through the static
 * state they share on the map screen class. Robolectric supplies a real application context and
 * shared preferences. reset clears every static these tests touch: position, manual wind,
 * waypoints, the tack lists and the six learning buffers. The map screen tests reuse it, so each
 * test starts the same whatever ran before. Tack tests place waypoints, set a manual wind, run
 * GetOptimalTacks and check each leg against numbers worked from the polar table. Learning tests
 * feed repeated samples and then read the table back from preferences.
 */
package com.cyvetor.chartplotter;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.cyvetor.chartplotter.MainActivity_GoogleMaps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules behind the optimal tacks, the polar table and polar learning (default table, asset). */
@RunWith(RobolectricTestRunner.class)
public class PolarRulesTest {

    /**
     * GetOptimalTacks, PolarTables.load and PolarAndLearning all take this context, and
     * storedTable reads the saved table from its shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Static values live for the whole JVM run, so anything not cleared here would carry over into
     * later tests. Setting firstpolarlearning back to true and emptying the sample lists lets each
     * learning test begin with empty buffers.
     */
    static void reset() {
        Latitude = 0.0;
        Longitude = 0.0;
        ManualWindDir = 0.0;
        ManualWindSpeed = 0.0;
        ManualWindDir_last = 0.0;
        ManualWindSpeed_last = 0.0;
        ManualBoatSpeed = 0.0;
        ManualBearing = 0.0;
        AddingWayPoints = false;
        next_waypoint = 0;
        waypoints.clear();
        optimalTacksList.clear();
        TEM_optimalTacksList.clear();
        optimaltacks_polylines.clear();
        firstpolarlearning = true;
        RunningLearning = false;
        save_to_preferences = false;
        TWA30.clear(); TWS30.clear(); TWA10.clear(); TWS10.clear(); SOG30.clear(); SOG10.clear();
    }

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void legsFromNextWaypointAreBeatenReachedAndRun() {
        // Wind from north at 10 kn: best upwind 45 deg (5.8 kn); best downwind 172 deg, between the
        // 165 and 180 rows (5.3 and 5.1 kn): 5.3 - 7 * 0.2 / 15 kn.
        ManualWindSpeed = 10.0;
        // The boat sits at 0,0 and a lies 0.1 deg away on a course 10 deg east of north, so with
        // wind from north it must be beaten. b lies 0.1 deg due east of a (a beam reach) and c
        // lies 0.1 deg due south of b (a dead run).
        LatLng a = new LatLng(0.1 * Math.cos(Math.toRadians(10)), 0.1 * Math.sin(Math.toRadians(10)));
        LatLng b = new LatLng(a.latitude, a.longitude + 0.1);
        LatLng c = new LatLng(a.latitude - 0.1, b.longitude);
        // This waypoint is at index 0, before next_waypoint, so it must be skipped; three legs in
        // the result show that the legs start at the boat and go to a.
        waypoints.add(new LatLng(5.0, 5.0));
        waypoints.add(a);
        waypoints.add(b);
        waypoints.add(c);
        next_waypoint = 1;

        new OTC_GoogleMaps().GetOptimalTacks(context);

        List<tools_GoogleMaps.optimalTacks> tacks = optimalTacksList;
        assertEquals(3, tacks.size());
        // Beat at course 10: first on the nearer tack (heading 45, east), then heading 315.
        tools_GoogleMaps.optimalTacks beat = tacks.get(0);
        double d = tools_GoogleMaps.getDistance(0, 0, a.latitude, a.longitude);
        assertEquals(0.0, beat.currentPoint.latitude, 0);
        assertSame(a, beat.destination);
        assertTrue(beat.turningPoint.longitude > 0.0);
        // Tacking at 45 deg on either side of the 10 deg course puts the two legs 35 and 55 deg
        // off it. The triangle's legs are then d sin 55 and d sin 35, about 1.393 d in all.
        double sailed = d * (Math.sin(Math.toRadians(55)) + Math.sin(Math.toRadians(35)));
        assertEquals(sailed, beat.ResTDD, 0.01);
        // Time is that sailed distance divided by the 5.8 kn upwind speed.
        assertEquals(sailed / 5.8, beat.ResTTD, 0.01);
        // Beam reach (90 deg, 6.9 kn) sailed direct.
        tools_GoogleMaps.optimalTacks reach = tacks.get(1);
        assertSame(a, reach.currentPoint);
        assertSame(b, reach.turningPoint);
        // 0.1 deg of longitude near the equator is 6 nm, sailed straight at the beam-reach speed.
        assertEquals(6.0, reach.ResTDD, 0.01);
        assertEquals(6.0 / 6.9, reach.ResTTD, 0.01);
        // Dead run: two gybes 8 deg off the course.
        tools_GoogleMaps.optimalTacks run = tacks.get(2);
        // The turning point lies off b's meridian, so the run is split into gybes rather than
        // sailed straight down.
        assertTrue(run.turningPoint.longitude != b.longitude);
        // Each gybe runs 8 deg off the course, which stretches 6 nm to 6 / cos 8, about 6.06 nm.
        assertEquals(6.0 / Math.cos(Math.toRadians(8)), run.ResTDD, 0.01);
        assertEquals(run.ResTDD / (5.3 - 7 * 0.2 / 15), run.ResTTD, 0.001);
    }

    @Test
    public void noWindGivesNoLegs() {
        // A stale leg is put in first. The empty list afterwards shows that old results are
        // cleared even when nothing is computed, here because reset left the wind speed at 0.
        optimalTacksList.add(new tools_GoogleMaps.optimalTacks());
        waypoints.add(new LatLng(0.1, 0.1));
        ManualWindDir = 90.0;

        new OTC_GoogleMaps().GetOptimalTacks(context);

        assertTrue(optimalTacksList.isEmpty());
    }

    @Test
    public void tableIsInterpolatedAndClamped() {
        double[][] t = PolarTables.load(context);
        // 10 kn at 45 deg is a node of the table, so it comes back exactly with no interpolation.
        assertEquals(5.8, PolarTables.speed(t, 10, 45), 1e-9);
        // Halfway between 10 and 12 kn and between 45 and 52 deg: (5.8 + 6.1 + 6.2 + 6.5) / 4.
        assertEquals(6.15, PolarTables.speed(t, 11, 48.5), 1e-9);
        // 40 kn and 200 deg both lie past the table's edges and are clamped to its last column and
        // row, giving 7.8.
        assertEquals(7.8, PolarTables.speed(t, 40, 200), 1e-9);
        // A negative wind speed is clamped to the zero-wind column, whose entries are 0.
        assertEquals(0.0, PolarTables.speed(t, -5, 90), 1e-9);
    }

    /**
     * The wind speed alternates between the given value and 0.5 kn above it, so the samples are
     * not all identical; the position stays fixed at 0,0.
     */
    private void sail(int samples, double windDir, double bearing, double windSpeed, double boatSpeed) {
        for (int i = 0; i < samples; i++) {
            // A new polarLearning is built for each sample, so everything carried from one sample
            // to the next must be in the static buffers that reset clears.
            new polarLearning().PolarAndLearning(0, 0, windSpeed + (i % 2) * 0.5, windDir, bearing, boatSpeed, context);
        }
    }

    @Test
    public void steadyFasterSailingIsLearnedAndSaved() {
        // Wind from 10 on heading 325: 45 deg true wind angle, at 10 kn, faster than 5.8 kn.
        sail(29, 10, 325, 10, 7.0);
        // 29 samples are not enough; nothing is saved until the 30th.
        assertNull(storedTable());
        sail(1, 10, 325, 10, 7.0);

        // The learned 7.0 kn replaces the 10 kn, 45 deg cell, while the neighbouring 12 kn cell
        // keeps its default 6.1.
        assertEquals(7.0, PolarTables.speed(PolarTables.load(context), 10, 45), 1e-9);
        assertEquals(6.1, PolarTables.speed(PolarTables.load(context), 12, 45), 1e-9);
    }

    @Test
    public void slowerOrUnsteadySailingIsNotLearned() {
        // 5.0 kn is slower than the table's 5.8 kn, so even 40 samples save nothing.
        sail(40, 45, 0, 10, 5.0);
        assertNull(storedTable());

        reset();
        // The wind direction moves from 45 to 60 deg halfway through the 30 samples, which counts
        // as unsteady and is not learned.
        sail(15, 45, 0, 10, 7.0);
        sail(15, 60, 0, 10, 7.0);
        assertNull(storedTable());

        reset();
        sail(15, 45, 0, 10, 7.0);
        // A jump in wind speed from 10 to 14 kn halfway through is rejected in the same way.
        sail(15, 45, 0, 14, 7.0);
        assertNull(storedTable());
    }

    /**
     * Returns null as long as learning has not saved a table.
     */
    private String storedTable() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PolarTables.PREF_POLAR_TABLE, null);
    }
}
