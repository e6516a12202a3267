/*
 * Declares an empty class with no members or behavior.
 */
package com.fb.iwidget.utils;

public class BatchUtils {
}
