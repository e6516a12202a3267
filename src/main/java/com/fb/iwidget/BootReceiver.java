package com.fb.iwidget;

import com.fb.iwidget.b.BaseReceiver;

/**
 * Adds no code of its own; all handling is inherited from BaseReceiver.
 */
public class BootReceiver extends BaseReceiver {
}
