package com.fb.iwidget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/**
 * The drawer header's clock: shows the current time.
 */
public class ClockWidgetView extends TextClock {

    public ClockWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
