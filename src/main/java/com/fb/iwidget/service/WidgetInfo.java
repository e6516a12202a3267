package com.fb.iwidget.service;

import android.appwidget.AppWidgetProviderInfo;

import com.fb.iwidget.model.Widget;

/**
 * Simple container pairing a widget provider info with its widget model
 *
 */
public class WidgetInfo {
    public AppWidgetProviderInfo appWidgetProviderInfo;
    public Widget widget;
}
