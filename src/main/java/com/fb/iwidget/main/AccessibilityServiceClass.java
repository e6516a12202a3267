/*
 * Watches window-state changes and tells ForegroundService what is in front: state 2 for a package
 * installer, 1 for a blacklisted app and 0 for any other app, with no report for this app's own
 * package. onServiceConnected narrows the event mask, sets the static serviceEnabled flag,
 * registers a receiver for the blacklist action and loads the blacklist; onDestroy undoes all of
 * these. The cached blacklist is rebuilt whenever the blacklist action is broadcast, so edits take
 * effect without restarting the service. Each window change also sends the revive broadcast when
 * MainService reports it is not running.
 */
package com.fb.iwidget.main;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

import com.fb.iwidget.MainService;
import com.fb.iwidget.R;
import com.fb.iwidget.model.Blacklist;
import com.fb.iwidget.service.ForegroundService;

import java.util.ArrayList;
import java.util.List;

public class AccessibilityServiceClass extends AccessibilityService {

	/**
	 * Static so other classes can check it without a service reference; true from connection until
	 * onDestroy.
	 */
	public static boolean serviceEnabled;

	/**
	 * Cached copy of Blacklist.getAll(); it is null before onServiceConnected and after onDestroy.
	 */
	private List<Blacklist> blacklist;
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the cache so the next blacklistContains call sees the stored entries as
			// they now are.
			if(intent.getAction().equals(getString(R.string.action_blacklist))) {
				loadBlacklist();
			}
		}
	};
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		try {
			// String.valueOf gives the text "null" instead of throwing when the event has no
			// package name.
			String packageName = String.valueOf(event.getPackageName());
			String className = String.valueOf(event.getClassName());
			if (!packageName.isEmpty() && !className.isEmpty()) {

				ComponentName cn = new ComponentName(packageName, className);

				// Only window-state changes are handled, which matches the single event type
				// requested in onServiceConnected.
				switch (event.getEventType()) {
				case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:

					// An installer gets state 2 whether or not it is in the blacklist.
					if (packageIsInstaller(cn.getPackageName()))
						ForegroundService.sendBlacklistState(getBaseContext(), 2);
					else {
						// The revive action makes ActionReceiverClass start MainService, as long
						// as its enabled and lock-screen checks pass.
						if(!MainService.serviceEnabled)
							sendBroadcast(new Intent(getString(R.string.action_revive)));
						// Windows of this app itself send no state, so whatever was last reported
						// stays in place.
						if(!cn.getPackageName().equals(getPackageName()))
							ForegroundService.sendBlacklistState(getBaseContext(), blacklistContains(cn) ? 1 : 0);
					}
					break;
				}
			}
		} catch (NullPointerException e) {}
	}

	@Override
	public void onInterrupt() {

	}

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		AccessibilityServiceInfo info = this.getServiceInfo();
		// Replaces the configured event mask, so no event type other than window-state changes is
		// delivered.
		info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		setServiceInfo(info);
		serviceEnabled = true;
		// The receiver is registered before the first load, so a blacklist change broadcast after
		// this point is not missed.
		registerBroadcast();
		loadBlacklist();
	}
	
	@Override
	public void onDestroy() {
		unregisterBroadcast();
		blacklist = null;
		serviceEnabled = false;
	}

	/**
	 * Check if the package is an installer
	 * @param packageName
	 * @return true if it's an installer
	 * @return false if it's not
	 */
	private boolean packageIsInstaller(String packageName) {
		String[] installerStringArray = new String[] 
				{"com.android.packageinstaller", "com.google.android.packageinstaller"};
		for(String installer : installerStringArray) {
			if(installer.equals(packageName)) return true;
		}
		return false;
	}

	private boolean blacklistContains(ComponentName cn) {
		// Matching goes by package only, so an entry stored as "com.example/.Main" matches every
		// window of com.example, but only when getBlacklisted() is true. An entry whose string
		// cannot be unflattened is skipped by the catch.
		for(Blacklist item : blacklist) {
			try {
				if(ComponentName.unflattenFromString(item.getComponentName()).getPackageName().equals(cn.getPackageName())
						&& item.getBlacklisted()) {
					return true;
				}
			} catch(Exception ignored) {}
		}
		return false;
	}

	/**
	 * Load all blacklist entries
	 * into a list
	 */
	private void loadBlacklist() {
		// The list is cleared and refilled rather than replaced, so the same instance is kept
		// across reloads.
		if(blacklist == null)
			blacklist = new ArrayList<>();
		blacklist.clear();
		blacklist.addAll(Blacklist.getAll());
	}
	
	/**
	 * Initialize and register receiver
	 */
	private void registerBroadcast() {
		// Unregistering first stops a repeated onServiceConnected from registering the same
		// receiver twice. The exception thrown when it was not registered is ignored.
		unregisterBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getString(R.string.action_blacklist));
		registerReceiver(broadcastReceiver, intentFilter);
	}
	
	private void unregisterBroadcast() {
		try {
			unregisterReceiver(broadcastReceiver);
		} catch(Exception ignored) {}
	}
}
