package com.fb.iwidget.companion;

import android.content.Context;

public class Time {

	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * True when nothing is stored under the key or at least the given days have passed since the
	 * stored time; the present time is then stored.
	 */
	public static boolean fromKeyDays(Context context, String key, int days) {
		PrefManager prefManager = new PrefManager(context);
		long now = System.currentTimeMillis();
		long last = prefManager.getDynamicLong(key, -1L);
		if (last == -1L || now - last >= days * DAY) {
			prefManager.setDynamicLong(key, now);
			return true;
		}
		return false;
	}
}
