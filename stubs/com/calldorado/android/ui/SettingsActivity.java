/*
 * Stand-in for the settings screen of a caller-ID and ad SDK, which no registry serves: see
 * README. It opens and says what it is.
 */
package com.calldorado.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Partner settings: a stand-in for a caller-ID SDK's settings screen.");
        setContentView(text);
    }
}
