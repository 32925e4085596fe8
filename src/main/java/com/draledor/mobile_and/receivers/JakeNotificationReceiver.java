/*
 * Keeps two daily reminders and posts them as notifications. The schedule action and boot
 * completion clear any existing alarms and then re-arm alarms for 20:00 and 07:00, but only when a
 * session user exists and its id parses as an integer. Each alarm broadcasts the notify action
 * back to this receiver, which then posts a notification that opens LoginActivity. The deleted_all
 * action only cancels both alarms. The helpers rely on the context field set in onReceive.
 * Cancelling works by rebuilding a PendingIntent equal to the scheduled one: same component,
 * action and request code, since extras are not compared.
 */
package com.draledor.mobile_and.receivers;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.LoginActivity;
import com.draledor.mobile_and.models.MentisUser;
import com.draledor.mobile_and.services.SessionManager;

import java.util.Calendar;
import java.util.Date;

public class JakeNotificationReceiver extends BroadcastReceiver {
    private final String logTag;

    /**
     * Replaced on every broadcast; the private helpers read it, so they are only usable after
     * onReceive has set it.
     */
    private Context context;

    public JakeNotificationReceiver() {
        logTag = getClass().getSimpleName();
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        context = ctx;
        MentisUser user;
        // Actions not listed here are ignored.
        switch (intent.getAction()) {
            case "com.draledor.mobile_and.jake.schedule":
            case Intent.ACTION_BOOT_COMPLETED:
                try {
                    user = SessionManager.getInstance().getMentisUser();
                    if (user != null) {
                        Log.d(logTag, "JakeNotificationReceiver deps found " + (user != null ? user.getDependents().size() : 0));
                        // throws when the user id is not numeric
                        Integer.valueOf(user.getMentisId());
                        // Clears the alarms for both reminder ids before arming new ones, so each
                        // schedule or boot broadcast leaves exactly these two alarms.
                        cancelDefaultReminders();
                        // The notification id resource also serves as the alarm's PendingIntent
                        // request code, which is what lets cancelReminder find this alarm later.
                        scheduleReminder(20, context.getString(R.string.notification_jake_todo), context.getResources().getInteger(R.integer.jake_todo_notification_id));
                        scheduleReminder(7, context.getString(R.string.notification_jake_study_medication), context.getResources().getInteger(R.integer.jake_study_medication_notification_id));
                    }
                } catch (Exception ex) {
                    // Any failure above, including a non-numeric user id, skips scheduling for
                    // this broadcast and is only logged.
                    Log.e("LoginActivity", "Problem with JakeNotificationReceiver user" + ex.getMessage(), ex);
                }
                break;
            case "com.draledor.mobile_and.jake.deleted_all":
                user = SessionManager.getInstance().getMentisUser();
                if (user != null) {
                    cancelDefaultReminders();
                }
                break;
            case "com.draledor.mobile_and.jake.notify":
                showNotification(intent);
                break;
        }
    }


    private void showNotification(Intent i) {
        Log.d(logTag, "JakeNotificationReceiver postNotifications");

        // A missing id extra leaves -1, which is then used both as the notification id and as the
        // request code.
        int notificationID = -1;
        String message = i.getStringExtra("key_notification_message");
        notificationID = i.getIntExtra("key_notification_id", -1);

        NotificationManager mNotifyMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The builder below posts to the "default" channel, which must exist on Android O and
        // later before notify is called.
        createNotificationChannel();

        // setAutoCancel removes the notification when the user taps it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default")
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setTicker(message)
                .setSmallIcon(R.drawable.jake_status_bar_logo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher));

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, LoginActivity.class);

        // Using the notification id as the request code gives each reminder its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes an existing one in place.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                notificationID, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        // Broadcast sent when the notification is dismissed
        resultIntent = new Intent(context, DismissNotificationReceiver.class);

        // Also keyed by the notification id, but as a broadcast to DismissNotificationReceiver, so
        // it stays separate from the activity intent above.
        resultPendingIntent = PendingIntent.getBroadcast(context,
                notificationID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setDeleteIntent(resultPendingIntent);

        // notificationID allows you to update the notification later on.
        mNotifyMgr.notify(notificationID, mBuilder.build());
    }

    /**
     * Picks the next occurrence of hour24:00. For example, at 21:30 with hour24 = 20, today's
     * 20:00 has already passed, so one day is added and the first alarm is tomorrow at 20:00.
     * Seconds and milliseconds keep the current time's values.
     */
    private void scheduleReminder(int hour24, String notificationMessage,
                                  int mNotificationId) {
        Log.d(logTag, "JakeNotificationReceiver schedule " + mNotificationId
                + " reminder");

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, hour24);
        mCalendar.set(Calendar.MINUTE, 0);

        Date now = new Date();
        if (mCalendar.getTime().before(now)) {
            mCalendar.add(Calendar.DATE, 1);
        }

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, JakeNotificationReceiver.class);
        i.setAction("com.draledor.mobile_and.jake.notify");
        i.putExtra("key_notification_message", notificationMessage);
        i.putExtra("key_notification_id", mNotificationId);
        // Flags 0 and this request code must stay identical in cancelReminder, or the cancel will
        // not match this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, mNotificationId, i, 0);

        // RTC_WAKEUP wakes the device, and the inexact daily repeat lets the system shift the
        // delivery time.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pi);
    }

    // Cancels the to-do and study medication reminders.
    private void cancelDefaultReminders() {
        cancelReminder(context.getResources().getInteger(R.integer.jake_todo_notification_id), context.getString(R.string.notification_jake_todo));

        cancelReminder(context.getResources().getInteger(R.integer.jake_study_medication_notification_id), context.getString(R.string.notification_jake_study_medication));
    }

    /**
     * Builds an intent equal to the one in scheduleReminder; AlarmManager.cancel removes any alarm
     * whose PendingIntent matches it.
     */
    private void cancelReminder(int mNotificationId, String notificationMessage) {
        Intent i = new Intent(context, JakeNotificationReceiver.class);
        i.setAction("com.draledor.mobile_and.jake.notify");
        i.putExtra("key_notification_message", notificationMessage);
        i.putExtra("key_notification_id", mNotificationId);
        PendingIntent pi = PendingIntent.getBroadcast(this.context, mNotificationId, i, 0);
        if (pi != null) {
            AlarmManager mAlarmManger = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mAlarmManger.cancel(pi);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel("default", this.context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

        channel.enableVibration(true);

        notificationManager.createNotificationChannel(channel);
    }

}
