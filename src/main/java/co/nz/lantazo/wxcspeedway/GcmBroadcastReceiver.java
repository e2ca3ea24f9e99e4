/*
 * Receives pushed broadcasts and hands their "message" extra to MessagesActivity, which appends it
 * to the stored list.
 */
package co.nz.lantazo.wxcspeedway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps each pushed message for MessagesActivity.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        // Broadcasts without a message extra are dropped, so nothing null is ever stored.
        if (message != null) {
            MessagesActivity.keepMessage(context, message);
        }
    }
}
