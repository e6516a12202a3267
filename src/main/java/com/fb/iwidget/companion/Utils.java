package com.fb.iwidget.companion;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;

import com.fb.iwidget.R;

public class Utils {

	/**
	 * Returns the text as it is given.
	 */
	public static String decode(String text) {
		return text;
	}

	/**
	 * The version name of this package, or an empty string when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isTablet(Context context) {
		return context.getResources().getBoolean(R.bool.isTablet);
	}

	public static boolean hasLollipop() {
		return Build.VERSION.SDK_INT >= 21;
	}

	public static boolean hasMarshmallow() {
		return Build.VERSION.SDK_INT >= 23;
	}

	public static boolean hasNougat() {
		return Build.VERSION.SDK_INT >= 24;
	}

	/**
	 * True when the colour's perceived brightness is below half.
	 */
	public static boolean isColorDark(int color) {
		double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		return brightness < 128;
	}
}
