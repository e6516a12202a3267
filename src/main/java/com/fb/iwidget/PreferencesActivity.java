package com.fb.iwidget;

import com.fb.iwidget.main.PreferencesActivityClass;

/**
 * Adds no code of its own; all handling is inherited from PreferencesActivityClass.
 */
public class PreferencesActivity extends PreferencesActivityClass {
}
