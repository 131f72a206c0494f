package com.cyvetor.chartplotter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * The polar table: boat speed (kn) by true wind speed (columns, kn) and true wind angle (rows,
 * degrees 0-180). In table form t[0][j] (j >= 1) are the wind speeds, t[i][0] (i >= 1) the
 * angles and t[i][j] the boat speeds; t[0][0] is unused. The default ships in assets, a learned
 * one is kept in the app's preferences in the same text form. The screen shows it and holds the
 * polar learning toggle.
 */
public class PolarTables extends AppCompatActivity {

    /**
     * This is the key of the learned table. When the key is absent, load falls back to the asset.
     */
    public static String PREF_POLAR_TABLE = "Polar_Table";
    private static final String DEFAULT_TABLE = "polar_table.txt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.polar_tables);
        setTitle(R.string.polar_title);

        final SharedPreferences pref = getSharedPreferences(MainActivity_GoogleMaps.PREFS_NAME, MODE_PRIVATE);

        TextView table = findViewById(R.id.polar_table);
        // This shows the table that load would use: the learned one if saved, else the default.
        table.setText(toText(load(this)));

        CheckBox learn = findViewById(R.id.polar_learn_toggle);
        learn.setChecked(pref.getBoolean(MainActivity_GoogleMaps.PREF_POLAR_LEARN, false));
        learn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored with apply, so the write completes in the background.
                pref.edit().putBoolean(MainActivity_GoogleMaps.PREF_POLAR_LEARN, isChecked).apply();
            }
        });
    }

    /** The learned table from the preferences, or else the default one from assets. */
    public static double[][] load(Context context) {
        // Null, not an empty string, marks "no learned table", so a saved table always wins over
        // the asset.
        String text = context.getSharedPreferences(MainActivity_GoogleMaps.PREFS_NAME, Context.MODE_PRIVATE).getString(PREF_POLAR_TABLE, null);
        if (text == null) {
            StringBuilder sb = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(DEFAULT_TABLE)))) {
                String line;
                while ((line = in.readLine()) != null) sb.append(line).append('\n');
            } catch (IOException e) {
                // A missing or unreadable asset is fatal, since there is no other table to fall
                // back to.
                throw new IllegalStateException(e);
            }
            text = sb.toString();
        }
        return parse(text);
    }

    public static void save(Context context, double[][] t) {
        // Saved in the text form parse reads. Speeds keep two decimals and axis values none, so a
        // reloaded table is rounded that way.
        context.getSharedPreferences(MainActivity_GoogleMaps.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREF_POLAR_TABLE, toText(t)).apply();
    }

    /**
     * Boat speed at a true wind speed and angle, interpolated between the two nearest columns and
     * rows. Values outside the table take its edge.
     */
    public static double speed(double[][] t, double tws, double twa) {
        // The axes are copied without the header cell and label column, so ws[k] is column k + 1
        // and wa[k] is row k + 1.
        double[] ws = new double[t[0].length - 1];
        for (int j = 1; j < t[0].length; j++) ws[j - 1] = t[0][j];
        double[] wa = new double[t.length - 1];
        for (int i = 1; i < t.length; i++) wa[i - 1] = t[i][0];

        // Example: wind speeds 6, 8, 10 and tws 7 give j = 0 and fj = 0.5, halfway between table
        // columns 1 and 2.
        int j = lower(ws, tws);
        double fj = fraction(ws, j, tws);
        int i = lower(wa, twa);
        double fi = fraction(wa, i, twa);

        // This needs at least two wind speeds and two angles. Indices are offset by one for the
        // header row and the label column.
        double top = t[i + 1][j + 1] + (t[i + 1][j + 2] - t[i + 1][j + 1]) * fj;
        double bottom = t[i + 2][j + 1] + (t[i + 2][j + 2] - t[i + 2][j + 1]) * fj;
        return top + (bottom - top) * fi;
    }

    // Index of the axis value starting the interval that holds v (first or last one outside).
    private static int lower(double[] axis, double v) {
        int k = 0;
        while (k < axis.length - 2 && v > axis[k + 1]) k++;
        return k;
    }

    private static double fraction(double[] axis, int k, double v) {
        double f = (v - axis[k]) / (axis[k + 1] - axis[k]);
        // Clamping makes values outside the axis take the edge value instead of extrapolating.
        // Example: axis 6, 8 with v 4 gives -1, clamped to 0.
        return Math.max(0.0, Math.min(1.0, f));
    }

    // Rows of whitespace-separated cells; the first cell of the header is a label.
    private static double[][] parse(String text) {
        // Trimmed first so a trailing newline adds no empty row.
        String[] lines = text.trim().split("\n");
        double[][] t = new double[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            String[] cells = lines[i].trim().split("\\s+");
            t[i] = new double[cells.length];
            // The header's first cell is the label text, which is skipped and stays 0.
            for (int j = (i == 0 ? 1 : 0); j < cells.length; j++) t[i][j] = Double.parseDouble(cells[j]);
        }
        return t;
    }

    private static String toText(double[][] t) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.length; i++) {
            for (int j = 0; j < t[i].length; j++) {
                // This writes the label that parse skips when reading back.
                if (i == 0 && j == 0) sb.append("TWA\\TWS");
                else if (i == 0 || j == 0) sb.append(String.format(Locale.US, "%7.0f", t[i][j]));
                else sb.append(String.format(Locale.US, "%7.2f", t[i][j]));
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
