/*
 * A base for the overlay service: it runs in the foreground, reacts to screen and app broadcasts
 * through abstract hooks, and keeps itself revived through alarms. onCreate registers one receiver
 * that maps each broadcast action to a hook, then arms a repeating alarm that starts MainService.
 * When the service is destroyed it unregisters the receiver and, unless stopWithNoRevive ran
 * first, schedules a one-shot revive broadcast. runAsForeground builds a notification whose button
 * starts MainService with a pause or resume action, and onStartCommand sets the paused flag from
 * that action. The static send helpers broadcast the actions that the receiver handles.
 */
package com.fb.iwidget.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fb.iwidget.ActionReceiver;
import com.fb.iwidget.MainActivity;
import com.fb.iwidget.MainService;
import com.fb.iwidget.R;
import com.fb.iwidget.companion.Utils;

/**
 * A base service that listens for overlay broadcasts and runs in the foreground with actions to pause and resume the overlay.
 *
 */
public abstract class ForegroundService extends Service {
    /**
     * The pause and resume action strings travel on the notification button intents and are
     * compared in onStartCommand.
     */
    private static final String ACTION_PAUSE = "snap_pause_overlay";
    private static final String ACTION_PLAY = "snap_resume_overlay";
    /**
     * Starts true, and only stopWithNoRevive clears it, so onDestroy then skips the revive alarm.
     */
    private boolean checkRevive = true;
    private static final int NOTIFICATION_ID = 1738;
    private AlarmManager am;

    /**
     * Chooses which button runAsForeground shows; it changes only when onStartCommand receives a
     * non-null action.
     */
    private boolean isOverlayPaused = false;
    /**
     * One PendingIntent for MainService with request code 0, used both to arm the repeating alarm
     * and to cancel it; cancel matches only because it is the same PendingIntent.
     */
    private PendingIntent piService;

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered here and unregistered in onDestroy, so broadcasts reach the
        // hooks only while the service is alive.
        registerBroadcast();
        Intent serviceIntent = new Intent(getBaseContext(), MainService.class);
        piService = PendingIntent.getService(getBaseContext(), 0, serviceIntent, 0);
        am = (AlarmManager) getApplicationContext().
                getSystemService(Context.ALARM_SERVICE);
        // This must run after am and piService are assigned, because setAutoRevive uses both.
        setAutoRevive();

    }

    public abstract void onOverlayActivityStateChanged(int state);

    public abstract void onTriggerStateChanged(int value);

    public abstract void onExpandAction();

    public abstract void onCollapseAction();

    public abstract void onBlacklistChanged(boolean show);

    public abstract void onScreenOff();

    public abstract void onScreenOn();

    public abstract void onUserPresent();

    public abstract void onRefreshCalled();

    @Override
    public void onDestroy() {
        unregisterBroadcast();
        // Called after unregisterBroadcast, so no hook can fire while the revive alarm is being
        // set.
        if (checkRevive)
            checkRevive();
        super.onDestroy();
    }

    public void runAsForeground() {
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // create the action
        NotificationCompat.Action action;
        // The button offers the opposite of the current state: while the overlay runs it offers
        // pause, and while paused it offers resume.
        if (!isOverlayPaused) {
            action = createAction(R.drawable.ic_overlays, getString(R.string.notification_remove_overlay),
                    ACTION_PAUSE);
        } else {
            action = createAction(R.drawable.ic_overlays, getString(R.string.notification_add_overlay),
                    ACTION_PLAY);
        }

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification) //status bar icon
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_sum))
                .setPriority(Notification.PRIORITY_MIN)
                .addAction(action)
                .setContentIntent(contentIntent)
                .build();
        // A fixed ID means each later call replaces the same notification, so calling again after
        // the paused flag changes refreshes the button label.
        startForeground(NOTIFICATION_ID, notification);
    }

    private NotificationCompat.Action createAction(int icon, String title, String intentAction) {
        Intent actionIntent = new Intent(this, MainService.class);
        actionIntent.setAction(intentAction);
        // Both button intents use request code 1 and differ only in action; since the action is
        // part of intent equality, they stay two separate PendingIntents.
        PendingIntent notificationPendingIntent = PendingIntent.getService(this.getBaseContext(),
                1, actionIntent, 0);
        return new NotificationCompat.Action.Builder(icon, title, notificationPendingIntent).build();
    }


    public boolean isOverlayPaused() {
        return isOverlayPaused;
    }

    /**
     * Cancels the repeating alarm and clears the revive flag before stopSelf, so neither alarm
     * brings the service back after onDestroy.
     */
    public void stopWithNoRevive() {
        checkRevive = false;
        try {
            am.cancel(piService);
        } catch (Exception e) {
        }
        stopSelf();
    }

    private void setAutoRevive() {
        try {
            // The first trigger is now and the interval is 1000*60*5 = 300000 ms, which is five
            // minutes; RTC does not wake a sleeping device, and any failure is swallowed.
            am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                    1000 * 60 * 5, piService);
        } catch (Exception e) {

        }
    }

    /**
     * Sets a one-shot RTC alarm 500 ms from now that broadcasts the revive action to
     * ActionReceiver; request code 0 with the same intent reuses one PendingIntent across calls.
     */
    public void checkRevive() {
        Intent intent = new Intent(this.getBaseContext(), ActionReceiver.class);
        intent.setAction(getString(R.string.action_revive));
        PendingIntent pi = PendingIntent.getBroadcast(this.getBaseContext(), 0, intent, 0);
        try {
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pi);
        } catch (Exception e) {

        }


    }

    public static void sendCollapse(Context context) {
        Intent intent = new Intent(context.getString(R.string.action_collapse));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    public static void sendBlacklistState(Context context, int state) {
        Intent intent = new Intent(context.getString(R.string.action_blacklist_state));
        // The receiver reads "state" with a default of 0: 0 hides, 1 shows, and 2 stops the
        // service without revive.
        intent.putExtra("state", state);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    public static void sendOverlayState(Context context, int state) {
        Intent intent = new Intent(context.getString(R.string.action_overlay_state));
        // A missing "state" extra reaches onOverlayActivityStateChanged as 0.
        intent.putExtra("state", state);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    public static void sendExpand(Context context) {

        Intent intent = new Intent(context.getString(R.string.action_expand));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A sticky restart delivers a null intent, and the paused flag is then kept. Any non-null
        // action other than pause, resume included, sets it to false.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                isOverlayPaused = action.equals(ACTION_PAUSE);
            }
        }

        // START_STICKY asks the system to recreate the service after it kills it; the restart
        // arrives with a null intent.
        return START_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        boolean screenOn;
        // Below Lollipop this uses the older isScreenOn; from Lollipop on it uses isInteractive.
        if (!Utils.hasLollipop()) {
            screenOn = pm.isScreenOn();
        } else {
            screenOn = pm.isInteractive();    // check if screen is on
        }
        return screenOn;
    }

    private BroadcastReceiver
            broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                try {
                    // With the screen off the repeating revive alarm is cancelled, and SCREEN_ON
                    // re-arms it with an immediate first trigger.
                    am.cancel(piService);
                } catch (Exception e) {
                }
                onScreenOff();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                try {
                    setAutoRevive();
                } catch (Exception e) {
                }
                onScreenOn();
            } else if (intent.getAction().equals(getString(R.string.action_overlay_state))) {
                onOverlayActivityStateChanged(intent.getIntExtra("state", 0));
            } else if (intent.getAction().equals(getString(R.string.action_expand))) {
                onExpandAction();
            } else if (intent.getAction().equals(getString(R.string.action_refresh_drawer))) {
                onRefreshCalled();

            } else if (intent.getAction().equals(getString(R.string.action_trigger_visibility))) {
                // Unlike the other state extras, a missing trigger state arrives as -1, not 0.
                onTriggerStateChanged(intent.getIntExtra("state", -1));
            } else if (intent.getAction().equals(getString(R.string.action_collapse))) {
                onCollapseAction();
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                onUserPresent();
            } else if (intent.getAction().equals(getString(R.string.action_blacklist_state))) {

                int state = intent.getIntExtra("state", 0);
                // States outside 0, 1 and 2 fall through with no effect.
                switch (state) {
                    case 0:
                        onBlacklistChanged(false);
                        break;

                    case 1:
                        onBlacklistChanged(true);
                        break;
                    case 2:
                        stopWithNoRevive();
                        break;
                }
            }
        }
    };

    private void registerBroadcast() {
        IntentFilter i = new IntentFilter();
        i.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        i.addAction(Intent.ACTION_SCREEN_OFF);
        i.addAction(Intent.ACTION_SCREEN_ON);
        i.addAction(getString(R.string.action_expand));
        i.addAction(getString(R.string.action_trigger_visibility));
        i.addAction(getString(R.string.action_refresh_drawer));
        i.addAction(getString(R.string.action_collapse));
        i.addAction(Intent.ACTION_USER_PRESENT);
        i.addAction(getString(R.string.action_blacklist_state));
        i.addAction(getString(R.string.action_overlay_state));


        registerReceiver(broadcastReceiver, i);
    }

    private void unregisterBroadcast() {
        try {
            // A failed unregister, for example when no receiver is registered, is only logged at
            // debug level.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.d("debug", this.getClass().getName() + "| unregisterBroadcast() ");
        }
    }
}
