/*
 * Starts IntroActivity through its full lifecycle, checks that it holds three slides, moves the
 * pager to the last slide and checks that the done button finishes the activity.
 */
package com.fb.iwidget.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fb.iwidget.AppTest;
import com.fb.iwidget.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IntroActivityTest extends AppTest {

    @Test
    public void threeSlidesAndDoneCloses() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(3, activity.getSlides().size());

        activity.getPager().setCurrentItem(2);
        // Runs the main-looper work left by the page change before the done button is clicked.
        idle();
        activity.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(activity.isFinishing());
    }
}
