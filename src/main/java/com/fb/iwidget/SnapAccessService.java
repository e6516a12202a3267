package com.fb.iwidget;

import com.fb.iwidget.main.AccessibilityServiceClass;

/**
 * Adds no code of its own; all handling is inherited from AccessibilityServiceClass.
 */
public class SnapAccessService extends AccessibilityServiceClass {
}
