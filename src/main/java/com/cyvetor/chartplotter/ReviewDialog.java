/*
 * Each call to show builds and shows a new alert dialog. The kept activity is both the dialog's
 * context and the one that starts the store intent.
 */
package com.cyvetor.chartplotter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app. "Rate" opens the app's store page, "Later" closes the dialog.
 */
public class ReviewDialog {
    private final Activity activity;

    public ReviewDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("Enjoying the app? Please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The market: scheme asks an installed store app for the details page of a
                        // package id, here this app's own package name.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing here records the choice, so a later call to show asks again.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
