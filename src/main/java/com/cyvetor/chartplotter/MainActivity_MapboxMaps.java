package com.cyvetor.chartplotter;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

// The crowdsourced wind charts screen. Its map renderer is not rebuilt: a placeholder names it.
public class MainActivity_MapboxMaps extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code with no layout and is centred so the text sits mid-screen.
        TextView placeholder = new TextView(this);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setText(R.string.crowdsource_screen_placeholder);
        setContentView(placeholder);
    }
}
