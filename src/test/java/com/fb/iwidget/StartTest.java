package com.fb.iwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainScreenShowsTheSwitchRow() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("OFF", ((TextView) activity.findViewById(R.id.txt_state)).getText().toString());
    }
}
