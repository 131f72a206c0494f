/*
 * Shows the crowdsource description without a title bar. Its continue button closes the dialog and
 * then runs the caller's action.
 */
package com.cyvetor.chartplotter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.cyvetor.chartplotter.R;

public class CrowdsourceDescDialog extends Dialog {

    public CrowdsourceDescDialog(Context context, Runnable onContinue) {
        super(context);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_crowdsource_desc);

        findViewById(R.id.crowdsource_continue).setOnClickListener(v -> {
            dismiss();
            onContinue.run();
        });
    }
}
