/*
 * Lets the user change a widget's grid size in columns and rows with two number pickers, or reset
 * it to the size computed from its provider info. The constructor builds the dialog and its
 * buttons once. show then binds a widget, seeds the pickers and the width and height fields, and
 * displays the dialog, so show must run before any button can act on a widget. The pickers write
 * into width and height as they move, and Save and Reset persist the widget, broadcast a drawer
 * refresh and notify the Callback given to show.
 */
package com.fb.iwidget.preferences;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.fb.iwidget.R;
import com.fb.iwidget.model.Widget;
import com.fb.iwidget.utils.WidgetUtils;

/**
 * Dialog to edit widget size
 */
public class WidgetEditDialog
{
    private Callback callback;

    private Activity activity;
    private AppWidgetManager appWidgetManager;
    private AlertDialog dialog;

    private View view;
    private Widget widget;
    /**
     * Pending size in columns and rows, seeded by show and updated by the pickers; Save compares
     * them with the widget's stored size.
     */
    private int width, height;

    public WidgetEditDialog(Activity activity, AppWidgetManager appWidgetManager)
    {
        this.activity = activity;
        this.appWidgetManager = appWidgetManager;

        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_widget_edit, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setView(view);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Saves only when the size differs from the stored one, for example going from 4
                // by 2 to 3 by 2; an unchanged size closes the dialog without saving, broadcasting
                // or calling the callback.
                if (widget != null && (width != widget.getWidth() || height != widget.getHeight()))
                {
                    // update DB info
                    widget.setWidth(width);
                    widget.setHeight(height);

                    // save widget
                    widget.save();

                    // refresh drawer
                    WidgetEditDialog.this.activity.sendBroadcast(new Intent(WidgetEditDialog.this.activity.getString(R.string.action_refresh_drawer)));

                    // callback
                    if (callback != null)
                    {
                        callback.onDismiss(widget);
                    }
                }
            }
        });

        builder.setNeutralButton(R.string.reset, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (widget != null && WidgetEditDialog.this.activity != null)
                {
                    AppWidgetProviderInfo widgetProviderInfo = WidgetEditDialog.this.appWidgetManager.getAppWidgetInfo(widget.getSystemId());
                    // Recomputes the default columns and rows from the provider info for the
                    // widget's system id. Index 0 becomes the width and index 1 the height, and
                    // the result is saved even if it equals the current size.
                    int[] colsLines = WidgetUtils.getGridDimensions(WidgetEditDialog.this.activity.getBaseContext(), widgetProviderInfo);

                    widget.setWidth(colsLines[0]);
                    widget.setHeight(colsLines[1]);

                    // save widget
                    widget.save();

                    // refresh drawer
                    WidgetEditDialog.this.activity.sendBroadcast(new Intent(WidgetEditDialog.this.activity.getString(R.string.action_refresh_drawer)));

                    // callback
                    if (callback != null)
                    {
                        callback.onDismiss(widget);
                    }
                }
            }
        });

        NumberPicker pickWidth = (NumberPicker) view.findViewById(R.id.pickWidth);
        // Width ranges from 1 to WidgetUtils.MAX_COL columns.
        pickWidth.setMinValue(1);
        pickWidth.setMaxValue(WidgetUtils.MAX_COL);
        pickWidth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int value)
            {
                // Tracks the picked width. Setting the value from code in show does not fire this
                // listener, which is why show seeds width itself.
                width = value;
            }
        });

        NumberPicker pickHeight = (NumberPicker) view.findViewById(R.id.pickHeight);
        pickHeight.setMinValue(1);
        pickHeight.setMaxValue(WidgetUtils.MAX_ROW);
        pickHeight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int value)
            {
                height = value;
            }
        });

        // Created once here; show reuses this same dialog and view for every widget.
        dialog = builder.create();
    }

    public void show(final Widget widget, Callback callback)
    {
        this.callback = callback;

        this.widget = widget;
        width = widget.getWidth();
        height = widget.getHeight();

        // Provider info is used here only to label the dialog with the widget's name.
        AppWidgetProviderInfo widgetProviderInfo = appWidgetManager.getAppWidgetInfo(widget.getSystemId());

        ((NumberPicker) view.findViewById(R.id.pickWidth)).setValue(widget.getWidth());
        ((NumberPicker) view.findViewById(R.id.pickHeight)).setValue(widget.getHeight());

        dialog.setTitle(WidgetUtils.getWidgetLabel(activity.getBaseContext(), widgetProviderInfo));
        dialog.show();
    }

    /**
     * Called with the edited widget after Save or Reset has stored a new size; Cancel never calls
     * it.
     */
    public interface Callback
    {
        void onDismiss(Widget widget);
    }
}
