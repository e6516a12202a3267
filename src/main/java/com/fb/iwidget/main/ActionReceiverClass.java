/*
 * Starts MainService on device unlock, boot completion, replacement of this package or the app's
 * own revive action. It does so only when the app is enabled and either the drawer may open from
 * the lock screen or the keyguard is not restricting input.
 */
package com.fb.iwidget.main;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fb.iwidget.MainService;
import com.fb.iwidget.R;
import com.fb.iwidget.companion.PrefManager;

public class ActionReceiverClass extends BroadcastReceiver {

	@Override
	public void onReceive(Context c, Intent i) {
		boolean isEnabled = new PrefManager(c).getBool(R.string.key_enabled);
		boolean showFromLs = new PrefManager(c).getBool(R.string.key_drawer_from_lockscreen);
		KeyguardManager km = (KeyguardManager)c.getSystemService(Context.KEYGUARD_SERVICE);
		// Example: enabled is true, showFromLs is false and the screen is locked, which gives
		// false. A boot while locked therefore waits for the USER_PRESENT broadcast at unlock.
		boolean bootCheck = isEnabled && (showFromLs || !km.inKeyguardRestrictedInputMode());
		if((i.getAction().equals(Intent.ACTION_USER_PRESENT) || i.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
				|| i.getAction().equals(c.getString(R.string.action_revive))
				|| i.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) && bootCheck) {
			c.startService(new Intent(c,MainService.class));
		}
	}
}
