package com.fb.iwidget;

import com.fb.iwidget.main.OverlayActivityClass;

/**
 * Adds no code of its own; all handling is inherited from OverlayActivityClass.
 */
public class OverlayActivity extends OverlayActivityClass {
}
