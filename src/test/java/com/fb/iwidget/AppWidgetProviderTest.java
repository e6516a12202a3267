/*
 * Places the app's home-screen widget through Robolectric's widget manager, taps its icon, and
 * checks that the last broadcast sent is the expand action.
 */
package com.fb.iwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class AppWidgetProviderTest extends AppTest {

    @Test
    public void widgetClickSendsTheExpandBroadcast() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(AppWidgetProvider.class, R.layout.layout_appwidget);
        View view = widgets.getViewFor(id);

        view.findViewById(R.id.img_icon).performClick();
        idle();

        // Only the most recent broadcast is compared, so any broadcasts sent earlier do not affect
        // the result.
        assertEquals(app.getString(R.string.action_expand),
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }
}
