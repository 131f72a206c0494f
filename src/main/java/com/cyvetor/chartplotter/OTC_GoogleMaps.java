package com.cyvetor.chartplotter;

import android.content.Context;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Optimal tacks from the boat along the remaining route legs, for the wind in
 * MainActivity_GoogleMaps (ManualWindDir is where the wind comes from, degrees true;
 * ManualWindSpeed in kn) and the polar table.
 */
public class OTC_GoogleMaps {

    /**
     * This rebuilds both tack lists. A leg the polar gives zero speed for is left out, so the
     * lists can be shorter than the route.
     */
    public void GetOptimalTacks(Context context) {
        double[][] table = PolarTables.load(context);
        double windSpeed = MainActivity_GoogleMaps.ManualWindSpeed;
        double windDir = MainActivity_GoogleMaps.ManualWindDir;

        // Best upwind angle (up to 90) maximises speed x cos(angle), best downwind angle (from 90
        // on) maximises speed x -cos(angle), both at this wind speed.
        int upAngle = 0;
        // The defaults 0 and 180 stay when no angle gives positive speed made good. Every leg is
        // then sailed directly, because twa is never below 0 or above 180.
        int downAngle = 180;
        double bestUp = 0.0;
        double bestDown = 0.0;
        for (int a = 0; a <= 180; a++) {
            double vmg = PolarTables.speed(table, windSpeed, a) * Math.cos(Math.toRadians(a));
            if (a <= 90 && vmg > bestUp) {
                bestUp = vmg;
                upAngle = a;
            }
            if (a >= 90 && -vmg > bestDown) {
                bestDown = -vmg;
                downAngle = a;
            }
        }

        List<tools_GoogleMaps.optimalTacks> tem = MainActivity_GoogleMaps.TEM_optimalTacksList;
        tem.clear();
        List<LatLng> waypoints = MainActivity_GoogleMaps.waypoints;
        LatLng from = new LatLng(MainActivity_GoogleMaps.Latitude, MainActivity_GoogleMaps.Longitude);
        // Legs start at next_waypoint. The first leg starts at the boat and each later one where
        // the previous leg ended.
        for (int i = MainActivity_GoogleMaps.next_waypoint; i < waypoints.size(); i++) {
            LatLng to = waypoints.get(i);
            double distance = tools_GoogleMaps.getDistance(from.latitude, from.longitude, to.latitude, to.longitude);
            // Course in a flat local frame: north in degrees of latitude, east in degrees of
            // longitude shrunk by cos(latitude).
            double north = to.latitude - from.latitude;
            // Example: at 60 degrees latitude, a degree of longitude counts as half a degree
            // north.
            double east = (to.longitude - from.longitude) * Math.cos(Math.toRadians(from.latitude));
            double course = Math.toDegrees(Math.atan2(east, north));
            // Example: with the wind from 0, course 30 gives twa 30 and course 350 gives 10.
            double twa = angleBetween(course, windDir);

            tools_GoogleMaps.optimalTacks ot = new tools_GoogleMaps.optimalTacks();
            ot.currentPoint = from;
            ot.destination = to;
            double speed;
            // The leg is too close to the wind or too deep downwind, so both tacks are sailed at
            // the best angle instead.
            if (twa < upAngle || twa > downAngle) {
                double h1, h2;
                if (twa < upAngle) {
                    // The two headings lie off the wind direction by the best angle on either
                    // side.
                    h1 = windDir - upAngle;
                    h2 = windDir + upAngle;
                    speed = PolarTables.speed(table, windSpeed, upAngle);
                } else {
                    h1 = windDir - downAngle;
                    h2 = windDir + downAngle;
                    speed = PolarTables.speed(table, windSpeed, downAngle);
                }
                // Start on the heading nearer the course.
                if (angleBetween(h2, course) < angleBetween(h1, course)) {
                    double h = h1;
                    h1 = h2;
                    h2 = h;
                }
                // The displacement split along the two headings: first * u(h1) + second * u(h2).
                double det = Math.sin(Math.toRadians(h1 - h2));
                double first = distance * Math.sin(Math.toRadians(course - h2)) / det;
                double second = distance * Math.sin(Math.toRadians(h1 - course)) / det;
                double r = Math.toRadians(h1);
                // Distances are in nm and one minute of latitude is one nm, hence the division by
                // 60. Longitude is also widened by 1/cos(latitude).
                ot.turningPoint = new LatLng(from.latitude + first * Math.cos(r) / 60.0,
                        from.longitude + first * Math.sin(r) / (60.0 * Math.cos(Math.toRadians(from.latitude))));
                // The tacked distance is the sum of both legs.
                ot.ResTDD = first + second;
            } else {
                speed = PolarTables.speed(table, windSpeed, twa);
                ot.turningPoint = to;
                ot.ResTDD = distance;
            }
            if (speed > 0.0) {
                // The result is in hours, since the distance is in nm and the speed in kn.
                ot.ResTTD = ot.ResTDD / speed;
                tem.add(ot);
            }
            from = to;
        }

        // optimalTacksList changes only after every leg is computed, so it never holds a
        // half-built list.
        MainActivity_GoogleMaps.optimalTacksList.clear();
        MainActivity_GoogleMaps.optimalTacksList.addAll(tem);
    }

    // Angle between two directions, 0-180 degrees.
    private static double angleBetween(double a, double b) {
        // Example: 350 and 10 give (340 + 540) % 360 = 160, and |160 - 180| = 20. Adding 540 keeps
        // the value positive even when Java's % returns a negative remainder.
        return Math.abs(((a - b) % 360.0 + 540.0) % 360.0 - 180.0);
    }
}
