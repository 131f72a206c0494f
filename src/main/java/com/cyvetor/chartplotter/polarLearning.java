/*
 * Each call feeds one sample into six rolling windows kept as static lists in
 * MainActivity_GoogleMaps, may raise one table cell, and saves the table when save_to_preferences
 * is set. The table is loaded on a call that finds firstpolarlearning set, then kept in a static
 * field shared by every instance. RunningLearning guards against re-entry: a call that finds it
 * set returns at once and drops its sample.
 */
package com.cyvetor.chartplotter;

import android.content.Context;

import java.util.LinkedList;

import static com.cyvetor.chartplotter.MainActivity_GoogleMaps.SOG10;
import static com.cyvetor.chartplotter.MainActivity_GoogleMaps.SOG30;
import static com.cyvetor.chartplotter.MainActivity_GoogleMaps.TWA10;
import static com.cyvetor.chartplotter.MainActivity_GoogleMaps.TWA30;
import static com.cyvetor.chartplotter.MainActivity_GoogleMaps.TWS10;
import static com.cyvetor.chartplotter.MainActivity_GoogleMaps.TWS30;

/**
 * Learns the polar table while sailing: when the last 30 samples are steady, the mean boat speed
 * of the last 10 goes into the table cell nearest their mean wind speed and angle if it beats it.
 */
public class polarLearning {

    /**
     * Edited in place and written back through PolarTables.save whenever save_to_preferences is
     * set.
     */
    private static double[][] table;

    public void PolarAndLearning(double lat, double lon, double windSpeed, double windDir, double bearing, double boatSpeed, Context context) {
        if (MainActivity_GoogleMaps.RunningLearning) return;
        MainActivity_GoogleMaps.RunningLearning = true;

        if (MainActivity_GoogleMaps.firstpolarlearning) {
            table = PolarTables.load(context);
            MainActivity_GoogleMaps.firstpolarlearning = false;
        }

        // True wind angle: the wind direction against the heading, folded to 0-180.
        double twa = Math.abs(((windDir - bearing) % 360.0 + 540.0) % 360.0 - 180.0);
        // Each window keeps only its newest values: 30 for the steadiness test, 10 for the means
        // that go into the table.
        add(TWA30, twa, 30);
        add(TWS30, windSpeed, 30);
        add(SOG30, boatSpeed, 30);
        add(TWA10, twa, 10);
        add(TWS10, windSpeed, 10);
        add(SOG10, boatSpeed, 10);

        // Steady means a full 30-sample window whose wind angle varies by at most 10 degrees and
        // whose wind speed varies by at most 3 kn. For example, angles between 40 and 48 give a
        // span of 8 and pass.
        if (TWA30.size() == 30 && span(TWA30) <= 10.0 && span(TWS30) <= 3.0) {
            int row = nearestRow(mean(TWA10));
            int col = nearestColumn(mean(TWS10));
            double sog = mean(SOG10);
            // Cells only rise, so each one holds the best mean speed seen so far. A mean SOG of
            // 6.4 kn over a cell of 6.1 replaces it, while 5.9 leaves it unchanged.
            if (sog > table[row][col]) {
                table[row][col] = sog;
                MainActivity_GoogleMaps.save_to_preferences = true;
            }
        }

        // The table is saved only after a change, and the flag is cleared so the next sample does
        // not save again.
        if (MainActivity_GoogleMaps.save_to_preferences) {
            PolarTables.save(context, table);
            MainActivity_GoogleMaps.save_to_preferences = false;
        }

        MainActivity_GoogleMaps.RunningLearning = false;
    }

    private static void add(LinkedList<Double> list, double value, int size) {
        list.add(value);
        if (list.size() > size) list.removeFirst();
    }

    private static double span(LinkedList<Double> list) {
        double min = list.getFirst();
        double max = min;
        for (double v : list) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return max - min;
    }

    private static double mean(LinkedList<Double> list) {
        double sum = 0.0;
        for (double v : list) sum += v;
        return sum / list.size();
    }

    /**
     * The search starts at row 1 because row 0 holds the wind-speed header. Ties keep the earlier
     * row, since only a strictly smaller distance moves best: with rows at 45 and 60, a mean of
     * 52.5 maps to 45.
     */
    private static int nearestRow(double angle) {
        int best = 1;
        for (int i = 1; i < table.length; i++) {
            if (Math.abs(table[i][0] - angle) < Math.abs(table[best][0] - angle)) best = i;
        }
        return best;
    }

    private static int nearestColumn(double windSpeed) {
        int best = 1;
        for (int j = 1; j < table[0].length; j++) {
            if (Math.abs(table[0][j] - windSpeed) < Math.abs(table[0][best] - windSpeed)) best = j;
        }
        return best;
    }
}
