/*
 * Converts between dp and pixels using the system display metrics, read once at class load; at
 * densityDpi 480, toDpi(300) gives 300 / 3 = 100.
 */
package com.fb.iwidget.companion;

import android.content.res.Resources;

public class Dpi {

	private final static float DENSITY=Resources.getSystem().getDisplayMetrics().density;
	private final static float DPI=Resources.getSystem().getDisplayMetrics().densityDpi;
	public static int toPixel(float dpiDps){
		return Math.round(DENSITY*dpiDps);
	}

	/** Converting pixel size to dpi size */
	public static int toDpi(float px) {
		return (int)(px/(DPI/160L));
	}
}
