package com.fb.iwidget;

import com.fb.iwidget.main.MainServiceClass;

/**
 * Adds no code of its own; all handling is inherited from MainServiceClass.
 */
public class MainService extends MainServiceClass {
}
