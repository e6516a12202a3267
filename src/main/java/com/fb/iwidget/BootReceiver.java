package com.fb.iwidget;

import com.fb.iwidget.main.ActionReceiverClass;

/**
 * Adds no code of its own; all handling is inherited from ActionReceiverClass.
 */
public class BootReceiver extends ActionReceiverClass {
}
