/*
 * Forwards each received intent, unchanged apart from its target, to the message handler service.
 */
package com.quaverix.optionx.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to GCMMessageHandler holding a wake lock, which the
 * handler releases with completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An explicit component in this app's package makes the intent, with all its extras, start
        // only GCMMessageHandler.
        ComponentName handler = new ComponentName(context.getPackageName(), GCMMessageHandler.class.getName());
        // setComponent returns the same intent, so it is retargeted in place.
        startWakefulService(context, intent.setComponent(handler));
        // A result code exists only for ordered broadcasts (GCM delivers ordered ones).
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
