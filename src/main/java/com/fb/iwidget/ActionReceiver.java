/*
 * Broadcast receiver that hands every received intent, unchanged, to the base receiver's handling.
 */
package com.fb.iwidget;

import android.content.Context;
import android.content.Intent;

import com.fb.iwidget.main.ActionReceiverClass;

public class ActionReceiver extends ActionReceiverClass {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
