/*
 * Checks route sharing in both directions on the map screen. A selected route goes out as a share
 * link, and a link opened from a browser saves a route and makes it active. Going out, the route's
 * name and points are URL-encoded into the link's path and sent through a chooser that wraps a
 * plain-text SEND intent. Coming in, the link is resolved through the manifest to the activity
 * that handles it. The test then polls with the base class's until, either for the route
 * preferences to fill or for the format toast to appear.
 */
package com.cyvetor.chartplotter;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.cyvetor.chartplotter.MainActivity_GoogleMaps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Share the selected route as a link, and open the app from such a link. */
@RunWith(RobolectricTestRunner.class)
public class ShareRouteTest extends MapScreenBase {
    /**
     * The path holds the name, then lat,lon pairs each ended by a semicolon; %20, %2C and %3B are
     * the URL encodings of space, comma and semicolon.
     */
    private static final String LINK =
            "https://www.windwardcharts.example/share/My%20Route/45.1%2C-63.2%3B45.3%2C-63.0%3B";
    private static final String FORMAT_TOAST = "The text does not have the correct format.";

    @Test
    public void sharingTheSelectedRouteSendsItsLink() throws Exception {
        launch();
        activity.AddandSaveTackingroute("45.1,-63.2;45.3,-63.0", "My Route");
        refresh();
        // Intents started during launch are dropped, so the next one read is the share chooser.
        shadowOf(activity).clearNextStartedActivities();
        click(R.id.shareBtn);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent itself travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linkOpensTheAppAndSavesTheRouteAsActive() throws Exception {
        launch(linkIntent(LINK));
        // Handling the link finishes later, so the test polls until the route list is no longer
        // empty.
        until(() -> !prefs.getString(PREF_LISTTR, "").isEmpty());

        assertEquals("My Route", prefs.getString(PREF_LISTTR_names, ""));
        // Each route is stored under TR: plus its index, every point ended by a semicolon, and the
        // new route, index 1, becomes the active one.
        assertEquals("45.1,-63.2;45.3,-63.0;", prefs.getString("TR:1", null));
        assertEquals(1, prefs.getInt(PREF_ACTTR, 0));
        // Making the route active loads its two points as waypoints.
        assertEquals(2, waypoints.size());
        assertEquals(-63.0, waypoints.get(1).longitude, 0);
    }

    @Test
    public void linkWithPointsThatAreNotNumbersSavesNothing() throws Exception {
        launch(linkIntent("https://www.windwardcharts.example/share/Bad/north%2Csouth"));
        until(() -> FORMAT_TOAST.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(FORMAT_TOAST, ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString(PREF_LISTTR, ""));
        // The route counter stays 0, so no route slot was taken.
        assertEquals(0, prefs.getInt(PREF_Tcount, 0));
    }

    @Test
    public void linkWithoutARoutePartGivesTheFormatToast() throws Exception {
        launch(linkIntent("https://www.windwardcharts.example/share/OnlyAName"));
        until(() -> FORMAT_TOAST.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(FORMAT_TOAST, ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString(PREF_LISTTR, ""));
    }

    @Test
    public void sharingWithNoRouteSelectedAsksForOne() throws Exception {
        launch();
        // Clearing first means a null next intent proves that sharing started nothing.
        shadowOf(activity).clearNextStartedActivities();
        click(R.id.shareBtn);

        assertEquals("Please select a route to share.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A browser's VIEW intent for the link, resolved through the manifest as Android would. */
    private Intent linkIntent(String link) {
        // A browser adds the BROWSABLE category, so resolving with it checks that the manifest's
        // filter accepts such a link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The class name is set to the resolved activity, so launch starts the same activity
        // Android would pick.
        return intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }
}
