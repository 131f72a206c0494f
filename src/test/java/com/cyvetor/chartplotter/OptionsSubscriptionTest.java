/*
 * Builds MainActivity_GoogleMaps straight from its class rather than through the launcher entry
 * and leaves the screen's other statics as they are. tearDown stops the timer, drops a test-owned
 * subscription and zeroes the two wind statics that one test sets. Most checks click a control in
 * a dialog, then read back a preference key and the toggle's text. The click helper returns the
 * newest dialog, so a chain of dialogs can be followed from the options button down.
 */
package com.cyvetor.chartplotter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetor.chartplotter.dialog.CrowdsourceDescDialog;
import com.cyvetor.chartplotter.dialog.CustomProgressDialog;
import com.cyvetor.chartplotter.global.Global;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Map screen options, the crowdsourced wind zones subscription flow and the
 *  crowdsourced wind maps sharing toggle. */
@RunWith(RobolectricTestRunner.class)
public class OptionsSubscriptionTest {

    /**
     * Set by launch() so tearDown can stop this screen's timer.
     */
    private MainActivity_GoogleMaps activity;

    /** The three audio settings toggles and the preferences they flip. */
    private static final int[] toggles = {R.id.app_true_toggle, R.id.app_true_toggle_dir, R.id.app_TWAAWA_toggle};
    /**
     * Index-matched to toggles: keys[i] is the preference that toggles[i] flips.
     */
    private static final String[] keys = {MainActivity_GoogleMaps.PREF_TWSAWS, MainActivity_GoogleMaps.PREF_TWDAWD,
            MainActivity_GoogleMaps.PREF_TWAAWA};

    @After
    public void tearDown() {
        if (activity != null) activity.stoptimertask();
        // Clears the owned flag that one test sets, so later tests run without a subscription.
        Global.subscription.setOwnedForTest(false);
        MainActivity_GoogleMaps.ManualWindSpeed = 0;
        MainActivity_GoogleMaps.ManualWindDir = 0;
    }

    private MainActivity_GoogleMaps launch() {
        // Built with no intent; setup() runs it through to the resumed, visible state.
        activity = Robolectric.buildActivity(MainActivity_GoogleMaps.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(MainActivity_GoogleMaps.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Clicks the view with that id in the dialog and returns the newest dialog. */
    private static Dialog click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
        // The newest dialog is the one the click opened, or the same dialog when the click opened
        // none.
        return ShadowDialog.getLatestDialog();
    }

    private Dialog openOptions() {
        activity.findViewById(R.id.optionsBtn).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void clickButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    private int savedTrailCount() {
        // Each element of the saved JSON array is one trail segment.
        JsonArray trails = JsonParser.parseString(
                prefs().getString(MainActivity_GoogleMaps.PREF_GPS_TRACK_DATA, "")).getAsJsonArray();
        return trails.size();
    }

    @Test
    public void orientationToggleSavesAndAppliesTheOrientation() {
        launch();
        Dialog options = openOptions();

        // The orientation preference starts true. The first click writes false and requests
        // portrait, and the second writes true and requests landscape.
        click(options, R.id.orientationtoggle);
        assertFalse(prefs().getBoolean(MainActivity_GoogleMaps.PREF_ORIENTATION, true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        click(options, R.id.orientationtoggle);
        assertTrue(prefs().getBoolean(MainActivity_GoogleMaps.PREF_ORIENTATION, false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void savedOrientationIsAppliedAtStartAndShownByTheToggle() {
        // A saved false must apply portrait during launch and show the toggle as off when the
        // dialog opens.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity_GoogleMaps.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(MainActivity_GoogleMaps.PREF_ORIENTATION, false).commit();
        launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Dialog options = openOptions();
        assertEquals(activity.getString(R.string.icon_toggleoff), text(options, R.id.orientationtoggle));

        click(options, R.id.orientationtoggle);
        assertTrue(prefs().getBoolean(MainActivity_GoogleMaps.PREF_ORIENTATION, false));
        assertEquals(activity.getString(R.string.icon_toggleon), text(options, R.id.orientationtoggle));
        click(options, R.id.orientationtoggle);
        assertEquals(activity.getString(R.string.icon_toggleoff), text(options, R.id.orientationtoggle));
    }

    @Test
    public void trailsOffAsksToKeepOrClearAndOnStartsANewSegment() {
        // One saved trail of two points, serialized with Gson as a list of PolylineOptions.
        String saved = new Gson().toJson(Collections.singletonList(
                new PolylineOptions().add(new LatLng(50.1, -1.2), new LatLng(50.2, -1.3))));
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity_GoogleMaps.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(MainActivity_GoogleMaps.PREF_GPS_TRACK_DATA, saved).commit();
        launch();
        Dialog options = openOptions();

        // Off: drawing stops at once and the keep/clear question opens; keep saves the trails.
        Dialog ask = click(options, R.id.DrawGPSTracks_toggle);
        assertFalse(prefs().getBoolean(MainActivity_GoogleMaps.PREF_GPSTRACKS, true));
        assertEquals(activity.getString(R.string.icon_toggleoff), text(options, R.id.DrawGPSTracks_toggle));
        // The saved data is removed first, so finding the trail again after keep proves that keep
        // wrote it.
        prefs().edit().remove(MainActivity_GoogleMaps.PREF_GPS_TRACK_DATA).commit();
        clickButton(ask, DialogInterface.BUTTON_POSITIVE);
        String kept = prefs().getString(MainActivity_GoogleMaps.PREF_GPS_TRACK_DATA, "");
        assertTrue(kept, kept.contains("50.1") && kept.contains("-1.3"));
        int segments = savedTrailCount();

        // On again: a new, empty segment is started after the old ones.
        click(options, R.id.DrawGPSTracks_toggle);
        assertTrue(prefs().getBoolean(MainActivity_GoogleMaps.PREF_GPSTRACKS, false));
        assertEquals(activity.getString(R.string.icon_toggleon), text(options, R.id.DrawGPSTracks_toggle));
        // Off again with keep writes the segments, so the new empty one shows up in the count.
        clickButton(click(options, R.id.DrawGPSTracks_toggle), DialogInterface.BUTTON_POSITIVE);
        assertEquals(segments + 1, savedTrailCount());

        // Off with "clear": every trail is gone, also from the saved data.
        click(options, R.id.DrawGPSTracks_toggle);
        // Turned on, then off with the negative answer, the trails are cleared and the saved array
        // becomes empty.
        clickButton(click(options, R.id.DrawGPSTracks_toggle), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, savedTrailCount());
    }

    @Test
    public void satelliteChartSavesTheViewAndRestartsTheMapScreen() {
        launch();
        // The charts dialog is opened from the options dialog and returned by click.
        Dialog charts = click(openOptions(), R.id.ChartsOptions);

        click(charts, R.id.GM_go_sat);

        assertEquals("Satellite", prefs().getString(MainActivity_GoogleMaps.PREF_GM_VIEW, ""));
        assertEquals("GoogleMaps", prefs().getString(MainActivity_GoogleMaps.PREF_CHART, ""));
        // The screen starts a fresh MainActivity_GoogleMaps with CLEAR_TASK set and finishes the
        // current one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity_GoogleMaps.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vendorChartsButtonOpensTheVendorChartScreen() {
        launch();
        Dialog charts = click(openOptions(), R.id.ChartsOptions);

        click(charts, R.id.MC_go);

        assertEquals("Brinotor", prefs().getString(MainActivity_GoogleMaps.PREF_CHART, ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity_Brinotor.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void advancedOptionsSetTheManualWindFromTheSeekBarsOnSave() {
        launch();
        Dialog advanced = click(openOptions(), R.id.GoAdvanceOptions);

        ((SeekBar) advanced.findViewById(R.id.seekbar_windspeed)).setProgress(14);
        ((SeekBar) advanced.findViewById(R.id.seekbar_winddir)).setProgress(225);
        // Seek bar progress shows at once in the labels, in knots and in degrees.
        assertEquals("Wind Speed = 14 knots", text(advanced, R.id.opt_windspeed));
        assertEquals("Direction wind is coming from = 225 degrees", text(advanced, R.id.opt_winddir));

        // A value from elsewhere before save is replaced by the seek bar positions.
        MainActivity_GoogleMaps.ManualWindSpeed = 3;
        MainActivity_GoogleMaps.ManualWindDir = 90;
        // Saving reads the seek bars rather than the statics, so the 3 and 90 set just before
        // become 14 and 225, and the dialog closes.
        click(advanced, R.id.savewinddata);

        assertEquals(14.0, MainActivity_GoogleMaps.ManualWindSpeed, 0.0);
        assertEquals(225.0, MainActivity_GoogleMaps.ManualWindDir, 0.0);
        assertFalse(advanced.isShowing());
    }

    @Test
    public void audioTogglesFlipTheirPreferencesAndTheBarSetsTheInterval() {
        launch();
        Dialog audio = click(openOptions(), R.id.go_audio_settings);

        // Audio feedback starts off, so the first click turns it on.
        click(audio, R.id.TTS_toggle);
        assertTrue(prefs().getBoolean(MainActivity_GoogleMaps.PREF_AUDIOFEEDBACK, false));
        assertEquals(activity.getString(R.string.icon_toggleon), text(audio, R.id.TTS_toggle));
        click(audio, R.id.TTS_toggle);
        assertFalse(prefs().getBoolean(MainActivity_GoogleMaps.PREF_AUDIOFEEDBACK, true));

        // The other three toggles start on. Each pair of clicks must write false and then true,
        // showing the off icon in between.
        for (int i = 0; i < toggles.length; i++) {
            click(audio, toggles[i]);
            assertFalse(keys[i], prefs().getBoolean(keys[i], true));
            assertEquals(activity.getString(R.string.icon_toggleoff), text(audio, toggles[i]));
            click(audio, toggles[i]);
            assertTrue(keys[i], prefs().getBoolean(keys[i], false));
        }

        ((SeekBar) audio.findViewById(R.id.seekbar_freq_tts)).setProgress(7);
        // The bar's progress is in minutes, shown as "Audio Interval = 7 mins".
        assertEquals("Audio Interval = 7 mins", text(audio, R.id.opt_freq_tts));
        audio.dismiss();
        // The interval is kept: the dialog opens again at it.
        Dialog again = click(openOptions(), R.id.go_audio_settings);
        assertEquals(7, ((SeekBar) again.findViewById(R.id.seekbar_freq_tts)).getProgress());
    }

    @Test
    public void savedAudioTogglesAreReadBackAtStart() {
        SharedPreferences.Editor saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity_GoogleMaps.PREFS_NAME, Context.MODE_PRIVATE).edit();
        // All three are saved as false before launch.
        for (String key : keys) saved.putBoolean(key, false);
        saved.commit();
        launch();
        Dialog audio = click(openOptions(), R.id.go_audio_settings);

        for (int i = 0; i < toggles.length; i++) {
            // One click setting each to true proves the screen read false at start; from the
            // default of true the click would write false.
            click(audio, toggles[i]);
            assertTrue(keys[i], prefs().getBoolean(keys[i], false));
        }
    }

    @Test
    public void unpaidCrowdsourceZonesAskTheServerThenOfferTheSubscription() throws Exception {
        launch();
        Dialog options = openOptions();
        // The zones entry first opens a CrowdsourceDescDialog.
        Dialog desc = click(options, R.id.crowdsourced_wind_zones_settings);
        assertTrue(desc instanceof CrowdsourceDescDialog);

        // Continuing without a subscription closes both dialogs and shows a progress dialog while
        // the request runs.
        desc.findViewById(R.id.crowdsource_continue).performClick();
        assertFalse(desc.isShowing());
        assertFalse(options.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomProgressDialog);
        assertTrue(progress.isShowing());

        // The maker's server is not reachable here: the request fails and the screen's
        // failure path offers the subscription.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            idle();
            Thread.sleep(100);
        }
        // The loop polls for up to 100 rounds of 100 ms, about 10 s, running posted work each
        // round; the newest dialog must then be the offer, or the cast fails.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The progress dialog is dismissed once the request has failed.
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.alert_crowdsource_subscription_desc),
                shadowOf(offer).getMessage().toString());
        assertEquals(activity.getString(R.string.subscribe),
                offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.cancel),
                offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Subscribe is expected to answer with a toast saying subscriptions are not available in
        // this build.
        clickButton(offer, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Subscriptions are not available in this build", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownedSubscriptionOpensTheCrowdsourceChartScreen() {
        launch();
        // With the subscription owned, continue opens the chart screen directly.
        Global.subscription.setOwnedForTest(true);
        Dialog desc = click(openOptions(), R.id.crowdsourced_wind_zones_settings);

        click(desc, R.id.crowdsource_continue);

        // The chart choice is saved as Isonline, and the next screen is MainActivity_MapboxMaps
        // with FreeTrialCrowdSource set to false.
        assertEquals("Isonline", prefs().getString(MainActivity_GoogleMaps.PREF_CHART, ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity_MapboxMaps.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("FreeTrialCrowdSource", true));
        // When that screen is built from the same intent, the first child of its content is a
        // TextView holding the placeholder string.
        MainActivity_MapboxMaps charts = Robolectric.buildActivity(MainActivity_MapboxMaps.class, next).setup().get();
        TextView shown = (TextView) ((ViewGroup) charts.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(charts.getString(R.string.crowdsource_screen_placeholder), shown.getText().toString());
    }

    @Test
    public void crowdsourcedWindMapsToggleFlipsSharing() {
        launch();
        // The sharing toggle is reached through the wind button's dialog, then polar plots, then
        // crowdsourced wind maps.
        activity.findViewById(R.id.uwiBtn).performClick();
        idle();
        Dialog advanced = click(ShadowDialog.getLatestDialog(), R.id.go_polar_plots);
        Dialog cwm = click(advanced, R.id.crowdsourced_wind_maps);

        // Sharing starts on. The first click writes false and shows the off icon, and the second
        // writes true and shows the on icon.
        click(cwm, R.id.CWD_toggle);
        assertFalse(prefs().getBoolean(MainActivity_GoogleMaps.PREF_CWD_SHARING, true));
        assertEquals(activity.getString(R.string.icon_toggleoff), text(cwm, R.id.CWD_toggle));

        click(cwm, R.id.CWD_toggle);
        assertTrue(prefs().getBoolean(MainActivity_GoogleMaps.PREF_CWD_SHARING, false));
        assertEquals(activity.getString(R.string.icon_toggleon), text(cwm, R.id.CWD_toggle));
    }
}
