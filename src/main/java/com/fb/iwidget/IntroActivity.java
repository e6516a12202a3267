package com.fb.iwidget;

import com.fb.iwidget.main.IntroActivityClass;

/**
 * Adds no code of its own; all handling is inherited from IntroActivityClass.
 */
public class IntroActivity extends IntroActivityClass {
}
