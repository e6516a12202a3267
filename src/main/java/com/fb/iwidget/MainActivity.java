package com.fb.iwidget;

import com.fb.iwidget.main.MainActivityClass;

/**
 * Adds no code of its own; all handling is inherited from MainActivityClass.
 */
public class MainActivity extends MainActivityClass {
}
