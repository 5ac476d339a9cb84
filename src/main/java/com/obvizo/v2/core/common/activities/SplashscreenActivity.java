/*
 * Fills the launcher screen with the app icon, set on a single ImageView built in code rather than
 * inflated from a layout.
 */
package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.obvizo.app147.R;

/**
 * The launcher activity; the media notification opens it too, with a deep link as its data.
 */
public class SplashscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.icon);
        setContentView(logo);
    }
}
