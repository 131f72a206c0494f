package com.cyvetor.chartplotter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

public class tools_GoogleMaps {

    /** One row of the tacking routes list. */
    public static class ViewHolder {
        public int id;
        public String name;
        public boolean selected;
        public TextView delete;
        public TextView tableName;
        public TextView Select;
        public LinearLayout linearLayout;
    }

    /** One tack: sail to turningPoint, then to destination. ResTTD in hours, ResTDD in nm. */
    public static class optimalTacks {
        public LatLng currentPoint;
        public LatLng turningPoint;
        public LatLng destination;
        public double ResTTD;
        public double ResTDD;
    }

    /**
     * Mean Earth radius in nautical miles, so getDistance returns nm.
     */
    private static final double EARTH_RADIUS_NM = 3440.065;

    /** Great-circle distance in nautical miles (haversine). */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Example: one degree of latitude gives about 60 nm.
        return EARTH_RADIUS_NM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable drawable = ContextCompat.getDrawable(context, vectorResId);
        // The bounds must be set before drawing, or the drawable draws nothing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * A wind barb for the speed in knots, rounded to the nearest 5: a pennant per 50, a full barb
     * per 10, a half barb for a remaining 5. The staff runs down from the marker anchor (0.4, 0.4);
     * the marker's rotation turns it toward the wind.
     */
    public static BitmapDescriptor getPathS(Context context, double windSpeed) {
        int size = tools.convertDpToPx(context, 48);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(tools.convertDpToPx(context, 2));

        // The staff runs from 40% down to the bottom edge at 40% across, matching the anchor (0.4,
        // 0.4).
        float x = size * 0.4f;
        float end = size - 1;
        float barb = size * 0.4f;
        float step = size / 10f;
        canvas.drawLine(x, size * 0.4f, x, end, paint);

        // Example: 23 kn rounds to 25, giving two full barbs and a half barb. 67 rounds to 65,
        // giving one pennant, one full barb and a half barb.
        int knots = (int) Math.round(windSpeed / 5.0) * 5;
        int pennants = knots / 50;
        int full = (knots % 50) / 10;
        boolean half = knots % 10 >= 5;

        // Each feather slants one step toward the staff's end, so the first starts a step above it.
        float pos = end - step;
        for (int i = 0; i < pennants; i++) {
            Path pennant = new Path();
            // The pennant's base covers two steps of the staff.
            pennant.moveTo(x, pos + step);
            pennant.lineTo(x + barb, pos + step);
            pennant.lineTo(x, pos - step);
            pennant.close();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(pennant, paint);
            // The next feather starts three steps higher: two for the pennant plus one step of
            // gap.
            pos -= 3 * step;
        }
        for (int i = 0; i < full; i++) {
            canvas.drawLine(x, pos, x + barb, pos + step, paint);
            // Full barbs sit one step apart.
            pos -= step;
        }
        if (half) {
            // A half barb has half the length and half the slant of a full one.
            canvas.drawLine(x, pos, x + barb / 2, pos + step / 2, paint);
        }
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
