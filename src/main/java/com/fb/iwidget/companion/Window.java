package com.fb.iwidget.companion;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class Window {

	/**
	 * The whole display in pixels, {width, height}, system bars included.
	 */
	public static int[] getRealSizeContext(Context context) {
		Point size = new Point();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
		return new int[]{size.x, size.y};
	}

	/**
	 * The part of the display given to apps in pixels, {height, width}: the drawer window, the
	 * trigger areas and the bubble read it in this order.
	 */
	public static int[] getSizeContext(Context context) {
		Point size = new Point();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
		return new int[]{size.y, size.x};
	}
}
