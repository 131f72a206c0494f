/*
 * Checks where the app's start-up path lands. The activity returned by AppStart.launch must be
 * MainActivity_GoogleMaps, must hold a SupportMapFragment in R.id.map, and must show the app name
 * in its visible MainMessages view. Its refresh timer is then stopped.
 */
package com.cyvetor.chartplotter;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIntentOpensTheMapScreen() throws Exception {
        Activity activity = AppStart.launch();

        assertTrue(activity instanceof MainActivity_GoogleMaps);
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.map) instanceof SupportMapFragment);
        TextView title = activity.findViewById(R.id.MainMessages);
        assertTrue(title.isShown());
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        ((MainActivity_GoogleMaps) activity).stoptimertask();
    }
}
