package com.draledor.mobile_and.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.draledor.mobile_and.models.UserTable;
import com.draledor.mobile_and.receivers.JakeNotificationReceiver;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.UserDatabaseHelper;

/**
 * Signs the user out: the daily reminders are cancelled while the user is still in the session,
 * and so is the poll alarm; the stored sign-in is marked signed out, the session is cleared, and
 * the sign-in screen opens.
 */
public class LogoutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceLogout(this);
        finish();
    }

    /**
     * Callers may pass an application or service context, so the sign-in screen starts in a new
     * task.
     */
    public static void forceLogout(Context context) {
        // Handled at once, not queued: the receiver cancels only while the user is in the session.
        new JakeNotificationReceiver().onReceive(context, new Intent("com.draledor.mobile_and.jake.deleted_all"));
        // The once-a-minute poll that LastReceivedService arms needs a user: the next sign-in arms it again.
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, 0,
                new Intent("com.draledor.mobile_and.UPDATE_APP_ALARM_REFRESH"), 0));
        try {
            UserDatabaseHelper userDatabase = new UserDatabaseHelper(context);
            UserTable user = userDatabase.getSignedInUser();
            if (user != null) {
                user.setLoggedIn(false);
                userDatabase.getUserDao().update(user);
            }
        } catch (Exception e) {
            Log.e("LogoutActivity", "Cannot mark the user signed out", e);
        }
        SessionManager.getInstance().clear();
        context.startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
