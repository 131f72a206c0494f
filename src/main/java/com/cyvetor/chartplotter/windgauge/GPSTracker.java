package com.cyvetor.chartplotter.windgauge;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Position and heading for the wind gauge. Built in a field initialiser before the activity is
 * created, so the constructor only keeps the context; ini does the work. ini runs on every WIMWD
 * broadcast, so it registers no listener and reads the newest last-known fix instead.
 */
public class GPSTracker {

    private final Context mContext;
    private boolean canGetLocation = false;
    // the fix taken last, so a repeated fix does not move the previous position again
    private Location lastFix = null;

    public GPSTracker(Context context) {
        this.mContext = context;
    }

    public void ini(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Checked on every call, so a provider switched on later is noticed at the next broadcast.
        canGetLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Either permission is enough. Without both, the position is left unchanged.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            return;

        Location newest = null;
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER};
        // The newest fix is chosen by fix time, not by provider order.
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime()))
                newest = location;
        }
        // With no fix, or the same fix as last time, nothing moves, so lastLatitude keeps the
        // previous distinct position.
        if (newest == null || (lastFix != null && newest.getTime() == lastFix.getTime()))
            return;

        // The old position is kept before it is overwritten, so the pair describes the last move.
        Windgauge_MainActivity.lastLatitude = Windgauge_MainActivity.latitude;
        Windgauge_MainActivity.lastLongitude = Windgauge_MainActivity.longitude;
        Windgauge_MainActivity.latitude = newest.getLatitude();
        Windgauge_MainActivity.longitude = newest.getLongitude();
        // With no bearing in the fix and no previous fix, the bearing keeps its earlier value.
        if (newest.hasBearing())
            Windgauge_MainActivity.bearing = newest.getBearing();
        else if (lastFix != null)
            // course over ground from the previous fix, 0..360
            Windgauge_MainActivity.bearing = (lastFix.bearingTo(newest) + 360) % 360;
        lastFix = newest;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }
}
