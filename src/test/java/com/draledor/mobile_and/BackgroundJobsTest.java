/*
 * Drives the signed-in app through its background work: the last-changes poll and the downloads it
 * starts, the repeating alarm, the reminder alarms and their notifications, sign-out, app-version
 * checks and connectivity broadcasts. Each test starts from AppDriver.freshStart, and its
 * StubServer is kept in server so a test can change what the server holds or advertises. Alarms
 * are found through Robolectric's ShadowAlarmManager by the action of each PendingIntent's saved
 * intent. Started services are checked through AppDriver.ranServices, which tests clear just
 * before the step they check.
 */
package com.draledor.mobile_and;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.draledor.jake.trial.aut2001.R;

import com.draledor.mobile_and.activities.LoginActivity;
import com.draledor.mobile_and.activities.LogoutActivity;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.receivers.NetworkStatusReceiver;
import com.draledor.mobile_and.receivers.RepeatingUpdateAlarmReceiver;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.AssessmentUpdateService;
import com.draledor.mobile_and.services.LastReceivedService;
import com.draledor.mobile_and.services.appupdate.AppUpdateService;
import com.draledor.mobile_and.services.appupdate.UpdateDialog;
import com.draledor.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Stub backend returned by freshStart; tests post entries to it and set the app version it
     * advertises.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.freshStart();
    }

    /**
     * Shadow of the app's AlarmManager, looked up again on each call so every lookup sees the
     * alarms scheduled at that moment.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void aPollAfterTheServerChangedStartsTheMatchingDownload() {
        AppDriver.signIn();
        AssessmentManager.startLastReceivedUpdate("2001");
        AppDriver.runUntil(() -> AppDriver.ran(AssessmentUpdateService.class, "GET", "2001"));
        // Lets the first poll's download finish, then empties the record, so the check below sees
        // only services started after the server changed.
        AppDriver.settle(500);
        AppDriver.ranServices.clear();

        Map<String, Object> journal = new HashMap<>();
        journal.put("type", "journal");
        journal.put("content", "Written on the web");
        journal.put("timestamp", "2026-12-16T08:00:00Z");
        // Adds a journal entry under account 2001, so the next poll finds a change it did not have
        // before.
        server.post("2001", journal);
        AssessmentManager.startLastReceivedUpdate("2001");
        AppDriver.runUntil(() -> AppDriver.ran(AssessmentUpdateService.class, "GET", "2001"));

        // The last started service must be the download for that entry: the server stored type
        // "journal", and the service's "type" extra is expected to be "Journal".
        assertEquals("Journal", AppDriver.ranServices.get(AppDriver.ranServices.size() - 1).getStringExtra("type"));
    }

    @Test
    public void theRepeatingAlarmRunsTheUpdateAndTheAppCheck() throws Exception {
        AppDriver.signIn();
        AssessmentManager.startLastReceivedUpdate("2001");
        // Sign-in and its first poll schedule the repeating alarm; the test waits for it before
        // firing it by hand.
        AppDriver.runUntil(() -> alarm("com.draledor.mobile_and.UPDATE_APP_ALARM_REFRESH") != null);
        AppDriver.ranServices.clear();

        // Sends the alarm's PendingIntent directly, as the system would when it is due, instead of
        // advancing a clock.
        alarm("com.draledor.mobile_and.UPDATE_APP_ALARM_REFRESH").operation.send();
        AppDriver.runUntil(() -> AppDriver.ran(AppUpdateService.class, "GET", null));

        // The same alarm must also have started LastReceivedService with the "update" action.
        assertTrue(AppDriver.ran(LastReceivedService.class, "update", null));
    }

    /**
     * First scheduled alarm whose saved intent has this action, or null when none does; callers
     * treat null as not scheduled.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Every scheduled reminder alarm, picked by the notify action; the tests expect two after
     * sign-in and none after sign-out.
     */
    private static List<ShadowAlarmManager.ScheduledAlarm> reminders() {
        List<ShadowAlarmManager.ScheduledAlarm> reminders = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if ("com.draledor.mobile_and.jake.notify".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                reminders.add(alarm);
            }
        }
        return reminders;
    }

    @Test
    public void eachReminderShowsItsOwnTextWhenDue() throws Exception {
        AppDriver.signIn();
        // Sign-in alone schedules both reminders.
        assertEquals(2, reminders().size());

        NotificationManager notifications = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : reminders()) {
            // Fires each reminder as if it were due; both notifications are then looked up by the
            // ids held in integer resources.
            alarm.operation.send();
        }
        AppDriver.settle(100);
        Notification shown = shadowOf(notifications).getNotification(AppDriver.app().getResources().getInteger(R.integer.jake_todo_notification_id));
        int medication = AppDriver.app().getResources().getInteger(R.integer.jake_study_medication_notification_id);
        assertEquals(AppDriver.app().getString(R.string.notification_jake_todo), text(shown));
        assertEquals(AppDriver.app().getString(R.string.notification_jake_study_medication), text(shadowOf(notifications).getNotification(medication)));
        // Tapping the to-do notification opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static String text(Notification notification) {
        // Body text the notification was built with; a notification without EXTRA_TEXT throws a
        // NullPointerException here.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void signingOutFromTheDrawerCancelsTheRemindersAndThePoll() {
        MainActivity main = AppDriver.signIn();
        // The poll alarm must exist before sign-out, so its absence afterwards shows that sign-out
        // removed it.
        AppDriver.runUntil(() -> alarm("com.draledor.mobile_and.UPDATE_APP_ALARM_REFRESH") != null);
        // A person signs out once the sign-in's poll is through.
        AppDriver.runUntil(() -> AppDriver.ran(AssessmentUpdateService.class, "GET", "2001"));
        AppDriver.settle(500);

        ListView drawer = (ListView) main.findViewById(R.id.main_drawer_list);
        // Position Screen.values().length is the drawer entry after all the screen entries, the
        // one that starts sign-out.
        drawer.performItemClick(null, MainActivity.Screen.values().length, 0);
        // Robolectric records started activities without running them, so LogoutActivity is built
        // here from the intent MainActivity started.
        Robolectric.buildActivity(LogoutActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // After sign-out neither reminder nor the poll alarm remains.
        assertEquals(0, reminders().size());
        assertNull(alarm("com.draledor.mobile_and.UPDATE_APP_ALARM_REFRESH"));

        // The sign-out opened the sign-in screen: the user signs in there again.
        assertEquals(LoginActivity.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
        // Signing in again must schedule the poll and both reminders anew.
        AppDriver.signIn();
        AppDriver.runUntil(() -> alarm("com.draledor.mobile_and.UPDATE_APP_ALARM_REFRESH") != null);
        assertEquals(2, reminders().size());
    }

    @Test
    public void aNewerVersionShowsTheDialogOnceAndLaterKeepsItAway() {
        AppDriver.signIn();
        // The second argument is false here and true in the mandatory-update test.
        server.setAppVersion("2.0", false);
        checkForUpdate();
        Intent shown = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(UpdateDialog.class.getName(), shown.getComponent().getClassName());

        // Shows the dialog activity from the recorded intent, then presses its negative button.
        Robolectric.buildActivity(UpdateDialog.class, shown).setup();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.settle(200);

        // A second check against the same server version must start no activity, so the refusal is
        // kept.
        checkForUpdate();
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void aVersionWithATwoDigitPartIsNewerThanOneWithOneDigit() {
        // Installed version set to 1.9 before sign-in while the server offers 1.10: comparing the
        // parts as numbers ranks 10 above 9, while comparing the strings as text would rank "1.10"
        // below "1.9".
        shadowOf(AppDriver.app().getPackageManager()).getInternalMutablePackageInfo(AppDriver.app().getPackageName()).versionName = "1.9";
        AppDriver.signIn();
        server.setAppVersion("1.10", false);
        checkForUpdate();
        assertEquals(UpdateDialog.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMandatoryUpdateSignsOutAndOpensTheStore() {
        AppDriver.signIn();
        server.setAppVersion("2.0", true);
        checkForUpdate();
        Intent shown = shadowOf(AppDriver.app()).getNextStartedActivity();
        Robolectric.buildActivity(UpdateDialog.class, shown).setup();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.settle(50);

        // The neutral button starts two activities and the test does not rely on their order: the
        // store intent is the implicit one, with no component, and the other must open
        // LogoutActivity.
        Intent first = shadowOf(AppDriver.app()).getNextStartedActivity();
        Intent second = shadowOf(AppDriver.app()).getNextStartedActivity();
        Intent store = first.getComponent() == null ? first : second;
        Intent logout = store == first ? second : first;
        assertEquals(LogoutActivity.class.getName(), logout.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent opens the market page of the app's own package.
        assertEquals("market://details?id=com.draledor.jake.trial.aut2001", store.getDataString());
    }

    @Test
    public void theNetworkStateFollowsConnectivityChanges() throws Exception {
        // networkState is a private static field of AssessmentManager, read by reflection;
        // getInt(null) works because the field is static.
        Field state = AssessmentManager.class.getDeclaredField("networkState");
        state.setAccessible(true);
        ConnectivityManager connectivity = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network plus a CONNECTIVITY_ACTION broadcast saying so, as the system sends
        // when connectivity is lost.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        AppDriver.settle(50);
        // The receiver must have set the state to NetworkStatusReceiver.TYPE_NONE.
        assertEquals(NetworkStatusReceiver.TYPE_NONE, state.getInt(null));
    }

    /**
     * Runs one app-version check: clears the record of started services, hands the refresh intent
     * straight to RepeatingUpdateAlarmReceiver, waits until AppUpdateService has run a GET, then
     * settles so that any resulting activity, such as UpdateDialog, is recorded before the caller
     * looks.
     */
    private static void checkForUpdate() {
        AppDriver.ranServices.clear();
        new RepeatingUpdateAlarmReceiver().onReceive(AppDriver.app(), new Intent("com.draledor.mobile_and.UPDATE_APP_ALARM_REFRESH"));
        AppDriver.runUntil(() -> AppDriver.ran(AppUpdateService.class, "GET", null));
        AppDriver.settle(1500);
    }
}
