/*
 * Target of the notification delete intent set in JakeNotificationReceiver; it only logs that a
 * notification was dismissed.
 */
package com.draledor.mobile_and.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DismissNotificationReceiver extends BroadcastReceiver {

    public DismissNotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getName(), "NOTIFICATION DISMISSED");
    }
}
