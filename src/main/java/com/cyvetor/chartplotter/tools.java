package com.cyvetor.chartplotter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class tools {

    private static final String SHARE_LINK = "https://www.windwardcharts.example/share/";

    public static int convertDpToPx(Context context, int dp) {
        // Example: 48 dp at density 2.0 gives 96 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sends a route as a link, .../share/&lt;name&gt;/&lt;points&gt; with each part URL-encoded,
     * through the share sheet.
     */
    public static void doShare(Activity activity, String points, String name) {
        // Uri.encode escapes "/" as well, so each part stays one path segment in the link.
        String link = SHARE_LINK + Uri.encode(name) + "/" + Uri.encode(points);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(Intent.createChooser(send, "Share route"));
    }

    /**
     * Reads a shared route back from a link's decoded path, "/share/&lt;name&gt;/&lt;points&gt;"
     * (the points hold no "/", so the name is everything before the last one), and saves it on the
     * UI thread with the screen's own format check. A link with no "/" after "/share/" is read as
     * points alone, which that check refuses.
     */
    public static void doBuildShareInformation(MainActivity_GoogleMaps activity, String path) {
        // The "/share/" prefix is cut off by length without being checked.
        String rest = path.substring("/share/".length());
        int split = rest.lastIndexOf('/');
        // Example: "a/b/1,2" gives name "a/b" and points "1,2". With no "/", split is -1, the name
        // is empty and points is all of rest.
        final String name = rest.substring(0, Math.max(split, 0));
        final String points = rest.substring(split + 1);

        // AddandSaveTackingroute touches the screen, so it runs on the UI thread whatever thread
        // calls this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.AddandSaveTackingroute(points, name);
            }
        });
    }
}
