/*
 * Provides the home-screen widget, whose icon broadcasts the expand action when tapped; both
 * updates and option changes rebuild the same RemoteViews for each widget. getBypassView inflates
 * that same layout as an ordinary View in this process, with the icon wired to open the feed
 * overlay activity directly rather than broadcasting.
 */
package com.fb.iwidget.main;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.fb.iwidget.R;

public class AppWidgetProviderClass extends AppWidgetProvider {
	
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
        	appWidgetManager.updateAppWidget(widgetId, build(context));
        }
    }
	
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, 
			int appWidgetId, Bundle newOptions) {
        appWidgetManager.updateAppWidget(appWidgetId, build(context));
    }
	
	private RemoteViews build(Context c) {
        RemoteViews remoteViews = new RemoteViews(c.getPackageName(), R.layout.layout_appwidget);
        Intent intent = new Intent(c.getString(R.string.action_expand));
        // Request code 0 and no flags give the same PendingIntent for this action on every call,
        // so all widget instances share one broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.img_icon, pendingIntent);
        return remoteViews;
    }
	
	public static View getBypassView(Context c) {
		RemoteViews remoteViews = new RemoteViews(c.getPackageName(), R.layout.layout_appwidget);
		Intent intent = OverlayActivityClass.getFeedOverlayIntent(c);
		PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.img_icon, pendingIntent);
		// apply inflates the RemoteViews into a real View with no parent, so the caller can attach
		// it to its own window.
		return remoteViews.apply(c, null);
	}
}
