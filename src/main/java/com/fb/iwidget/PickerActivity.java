package com.fb.iwidget;

import com.fb.iwidget.main.PickerActivityClass;

/**
 * Adds no code of its own; all handling is inherited from PickerActivityClass.
 */
public class PickerActivity extends PickerActivityClass {
}
