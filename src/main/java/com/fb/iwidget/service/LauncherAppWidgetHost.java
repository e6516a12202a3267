/*
 * An AppWidgetHost that drops its cached widget views whenever it stops listening; clear() drops
 * them without stopping listening.
 */
package com.fb.iwidget.service;

import android.appwidget.AppWidgetHost;
import android.content.Context;

public class LauncherAppWidgetHost extends AppWidgetHost {

    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context,hostId);

    }



    @Override
    public void stopListening() {
        super.stopListening();
        clearViews();
    }
    public void clear(){
        clearViews();
    }


}
