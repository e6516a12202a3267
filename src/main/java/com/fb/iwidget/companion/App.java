package com.fb.iwidget.companion;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;

import java.util.List;

public class App {

	/**
	 * Returns a copy of the intent with its component set only when exactly one service resolves
	 * it. No match or several matches give null.
	 */
	public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
		// Retrieve all services that can match the given intent
		PackageManager pm = context.getPackageManager();

		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

		Intent explicitIntent = null;

		// Make sure only one match was found
		if (resolveInfo != null && resolveInfo.size() == 1) {

			// Get component info and create ComponentName
			ResolveInfo serviceInfo = resolveInfo.get(0);
			String packageName = serviceInfo.serviceInfo.packageName;
			String className = serviceInfo.serviceInfo.name;
			ComponentName component = new ComponentName(packageName, className);

			// Create a new intent. Use the old one for extras and such reuse
			explicitIntent = new Intent(implicitIntent);

			// Set the component to be explicit
			explicitIntent.setComponent(component);

		}

		return explicitIntent;
	}

	@SuppressLint("NewApi")
	public static void executeTaskAsync(AsyncTask<?, ?, ?> task) {
		// From API 11 on, plain execute() runs tasks one after another, so the thread pool
		// executor is used to let tasks run in parallel.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * A NameNotFoundException from the package manager is the only signal that the package is not
	 * installed.
	 */
	public static boolean isPackageInstalled(String packagename, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Checks if the intent is callable, by expecting an activity to
	 * be available
	 * 
	 * @param context
	 *            : context of passing activity/service
	 * @param intent
	 *            : Pass intent in calling code
	 */
	public static boolean isCallable(Context context, Intent intent) {
		try {
			// Any exception while querying is reported as not callable.
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			return list.size() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * get package version code
	 */
	public static int getPackageVersion(String packageName, Context context) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// -1 marks a package that is not installed.
			return -1;
		}
	}

	/**
	 * Matches the class name only, not the package. Every running service is scanned.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
