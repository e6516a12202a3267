/*
 * Runs a fullscreen activity that sits over other apps while the overlay is shown, and also
 * answers the launcher's create-shortcut request with a shortcut that reopens it in expanded mode.
 * The static launch helpers put an "action" int extra on the intent, and onCreate switches on it:
 * ACTION_OVERLAY registers a receiver for the close-overlay broadcast, and ACTION_PERM_PHONE_CALL
 * asks for the call permission. onResume and onPause report overlay state 1 and 0 to
 * ForegroundService. A close broadcast clears castCollapseAction before finishing, so the later
 * onPause skips sending collapse.
 */
package com.fb.iwidget.main;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.fb.iwidget.OverlayActivity;
import com.fb.iwidget.R;
import com.fb.iwidget.service.ForegroundService;

/**
 * The class that represents the activity that opens the feed as an overlay
 */
public class OverlayActivityClass extends AppCompatActivity {

    /**
     * Stays true unless the close broadcast finished the activity; onPause reads it to decide
     * whether to send collapse.
     */
    private boolean castCollapseAction = true;
    /**
     * When set, the next close broadcast is swallowed and clears this flag, so only a later
     * broadcast finishes the activity.
     */
    private boolean ignoreOnBroadCast = false;

    public static final int REQUEST_CALL_PHONE = 17;
    public static final int ACTION_OVERLAY = 0;
    public static final int ACTION_PERM_PHONE_CALL = 1;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getString(
                    R.string.action_close_overlay))) {
                // Toggles instead of returning, so exactly one broadcast is absorbed per time the
                // flag is set.
                if (ignoreOnBroadCast) {
                    ignoreOnBroadCast = false;
                } else {
                    castCollapseAction = false;
                    finish();
                }
            }
        }
    };

    /**
     * Hides the status bar so the blank content view covers the whole screen.
     */
    private void setWindow() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, which matches no case below, so neither the receiver nor
            // the permission request is set up.
            int action = intent.getIntExtra("action", -1);
            String expandAction = getString(R.string.action_expand);

            // Launcher shortcut creation: the result carries a name, an icon resource and an
            // intent whose action is the expand action, and the activity ends without showing
            // anything.
            if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
                Intent expand = new Intent(expandAction);
                expand.setComponent(new ComponentName(this, OverlayActivity.class));

                Intent.ShortcutIconResource icon = new Intent.ShortcutIconResource();
                icon.packageName = getPackageName();
                icon.resourceName = getResources().getResourceName(R.drawable.ic_shortcut);

                setResult(Activity.RESULT_OK, new Intent()
                        .putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.shortcut_label))
                        .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon)
                        .putExtra(Intent.EXTRA_SHORTCUT_INTENT, expand));

                finish();
            } else {
                // When the shortcut above is used, this sends state 1 and an expand to the service
                // and forces the overlay case, so the close receiver is registered as if launched
                // by getFeedOverlayIntent.
                if (expandAction.equals(intent.getAction())) {
                    ForegroundService.sendOverlayState(getBaseContext(), 1);
                    ForegroundService.sendExpand(getBaseContext());
                    action = ACTION_OVERLAY;
                }

                setWindow();
                switch (action) {
                    case ACTION_OVERLAY:
                        registerBroadcast();
                        break;
                    case ACTION_PERM_PHONE_CALL:
                        // Set before the permission dialog so the first close broadcast does not
                        // end this activity while the request is pending.
                        ignoreOnBroadCast = true;
                        Log.d("debug", "ActivityCompat " + (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED));
                        // Only asks when the permission is not already granted; REQUEST_CALL_PHONE
                        // identifies the reply in onRequestPermissionsResult.
                        if (ActivityCompat.checkSelfPermission(this,
                                Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.CALL_PHONE},
                                    REQUEST_CALL_PHONE);
                        }
                        break;
                }

                // An empty full-window view: any press on it ends the activity, and returning
                // false leaves the event unconsumed.
                View view = new View(getBaseContext());
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                            finish();
                        return false;
                    }
                });

                setContentView(view);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
    }

    @Override
    public void onPause() {
        super.onPause();
        ForegroundService.sendOverlayState(getBaseContext(), 0);
        // Skipped when the close broadcast caused the finish, so only pauses from other causes
        // send a collapse.
        if (castCollapseAction)
            ForegroundService.sendCollapse(getBaseContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        ForegroundService.sendOverlayState(getBaseContext(), 1);
        // Zero resources turn off the enter and exit transition, matching the zero-animation
        // options used when launching.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including launches that never registered the receiver.
        unregisterBroadcast();
        super.onDestroy();
    }

    /**
     * Method to launch the overlay activity
     *
     * @param context the context to use to launch the activity
     */
    public static void launchOverlayActivity(Context context) {
        // Zero animation resources open the overlay with no transition.
        context.startActivity(getFeedOverlayIntent(context),
                ActivityOptionsCompat.makeCustomAnimation(context, 0, 0).toBundle());
    }

    /**
     * Method to build the intent that launches the overlay activity
     *
     * @return the intent to use to launch the activity
     */
    public static Intent getFeedOverlayIntent(Context context) {
        Intent intent = new Intent(context, OverlayActivity.class);
        // NEW_TASK lets a non-activity context, such as the service, start this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("action", ACTION_OVERLAY);
        return intent;
    }

    /**
     * Method to close the overlay Activity
     *
     * @param context the context with which to cast the close command
     */
    public static void setCloseOverlayActivity(Context context) {
        // Every instance with a registered receiver gets this; each one either finishes or
        // consumes its ignore flag.
        context.sendBroadcast(new Intent(context.getString(
                R.string.action_close_overlay)));
    }

    /**
     * Unlike the overlay intent, this sets only NEW_TASK and requests the phone-call permission
     * flow instead of registering the close receiver.
     */
    public static void launchPermissionRequestPhoneCall(Context context) {
        Intent intent = new Intent(context, OverlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action", ACTION_PERM_PHONE_CALL);
        context.startActivity(intent,
                ActivityOptionsCompat.makeCustomAnimation(context, 0, 0).toBundle());
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.action_close_overlay));
        this.registerReceiver(broadcastReceiver, filter);
    }

    private void unregisterBroadcast() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which happens for every action other than ACTION_OVERLAY; the catch absorbs it.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {
        }
    }

}
