/*
 * Holds one mutable static int, maxCount, which starts at 4.
 */
package com.fb.iwidget.main;

public class KeyChain {
	public static int maxCount = 4;
}
