/*
 * Runs the map screen through the shared base class's launch and refresh, and checks what the
 * optimal tacks and polar learning do on screen. setUp reuses the polar rules tests' reset because
 * both work on the map screen's static state. One test saves an upwind route, then reads the red
 * tack polylines and the distance and time fields. The other goes through the menus to the polar
 * screen, switches learning on and checks that the next map refresh records a true wind angle.
 */
package com.cyvetor.chartplotter;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.cyvetor.chartplotter.MainActivity_GoogleMaps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Optimal tacks on the map screen and the polar screen with its learning toggle. */
@RunWith(RobolectricTestRunner.class)
public class PolarScreenTest extends MapScreenBase {

    @Before
    public void setUp() {
        PolarRulesTest.reset();
    }

    @Test
    public void waypointDeadUpwindIsBeatenInTwoTacks() throws Exception {
        MainActivity_GoogleMaps screen = launch();
        Latitude = 45.0;
        Longitude = -63.0;
        // The destination is 5 minutes of latitude (5 nm) due north of the boat, and the wind set
        // below comes from north, so the route is dead upwind.
        screen.AddandSaveTackingroute((45.0 + 5.0 / 60) + ",-63.0", "upwind");
        ManualWindDir = 0.0;
        ManualWindSpeed = 10.0;

        refresh();

        List<Polyline> red = new ArrayList<>();
        // The tack legs are picked out of all the map's polylines by this red colour; two of them
        // mean a single tack change.
        for (Polyline line : mMap.getPolylines()) if (line.getColor() == 0xffea0b0b) red.add(line);
        assertEquals(2, red.size());
        // Point 1 of the first leg is the turn. Equal tacks put it halfway north, at 2.5 minutes,
        // and the first tack heads west of the course.
        LatLng turn = red.get(0).getPoints().get(1);
        assertEquals(45.0 + 2.5 / 60, turn.latitude, 1e-3);
        assertTrue(turn.longitude < -63.0);
        // 10 kn: best upwind 45 deg at 5.8 kn; 5.0 nm upwind sails 5.0 / cos 45 = 7.08 nm in 1.22 h.
        assertEquals("7.0 nm", ((TextView) screen.findViewById(R.id.TTDnm)).getText().toString());
        // 1.219 h is 73 minutes, which the screen shows as 1:13.
        assertEquals("1:13 hr/min", ((TextView) screen.findViewById(R.id.TTDtime)).getText().toString());
    }

    @Test
    public void polarPlotsToggleStartsLearningOnTheMapScreen() throws Exception {
        MainActivity_GoogleMaps screen = launch();
        screen.findViewById(R.id.uwiBtn).performClick();
        // The first dialog's button with this id opens a second, advanced dialog; clicking the
        // same id there starts the polar screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.go_polar_plots).performClick();
        Dialog advanced = ShadowDialog.getLatestDialog();
        advanced.findViewById(R.id.go_polar_plots).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PolarTables.class.getName(), next.getComponent().getClassName());
        PolarTables polar = Robolectric.buildActivity(PolarTables.class, next).setup().get();
        String table = ((TextView) polar.findViewById(R.id.polar_table)).getText().toString();
        // Row 45 of the default table: the zero-wind column first, then the speeds for rising
        // wind, ending at 5.80 for 10 kn.
        assertTrue(table.contains("     45   0.00   3.00   4.30   5.20   5.80"));
        polar.findViewById(R.id.polar_learn_toggle).performClick();

        ManualWindSpeed = 10.0;
        ManualWindDir = 45.0;
        ManualBearing = 10.0;
        ManualBoatSpeed = 6.0;
        refresh();

        // Wind from 45 deg on bearing 10 gives a 35 deg true wind angle, appended to the 30-sample
        // buffer because learning is now on.
        assertEquals(35.0, TWA30.getLast(), 1e-9);
    }
}
