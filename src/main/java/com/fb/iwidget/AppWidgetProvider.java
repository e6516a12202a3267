/*
 * Home-screen widget provider whose update and options-changed callbacks pass their arguments
 * unchanged to the base provider class. Neither override adds logic, so all refresh and resize
 * handling happens in the base.
 */
package com.fb.iwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

import com.fb.iwidget.main.AppWidgetProviderClass;

public class AppWidgetProvider extends AppWidgetProviderClass{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context,appWidgetManager,appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

}
