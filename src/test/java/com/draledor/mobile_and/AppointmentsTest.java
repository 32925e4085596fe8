/*
 * Drives the appointment features end to end under Robolectric against a stub server. Each test
 * signs in through AppDriver, opens the appointments screen and acts through real views, dialogs
 * and started activities. AppDriver.runUntil then waits until the server's stored assessments and
 * the local ORMLite tables both reach the expected state. The server is also written to over plain
 * HTTP, as another client of the same user, to seed providers and appointments that the app
 * downloads on pull to refresh. The helpers read results back from the schedule's expandable list,
 * the dashboard card and the DAOs, and count rows flagged offline to tell when queued changes have
 * gone out.
 */
package com.draledor.mobile_and;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.AddNewProviderActivity;
import com.draledor.mobile_and.activities.AppointmentActivity;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.fragments.DashboardAppointmentsFragment;
import com.draledor.mobile_and.models.treatments.TreatmentAppointment;
import com.draledor.mobile_and.models.treatments.TreatmentExpandListGroup;
import com.draledor.mobile_and.services.AppointmentUpdateService;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.stubserver.StubServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Appointments and providers, from the appointments screen of the main screen (and the dashboard's
 * upcoming-appointments card) against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppointmentsTest {

    /**
     * The dependent whose data every test uses: server assessments are read and seeded under it,
     * and openSchedule waits for the download started for it.
     */
    private static final String UID = "2001";
    /**
     * Posting identity passed with UID to server.postAs when providers or appointments are put on
     * the server directly.
     */
    private static final String ME = "1001";

    private StubServer server;
    /**
     * Kept so tearDown can close whichever screens are still open; each startFromMain replaces
     * editorController, which stays null in tests that never open the editor.
     */
    private ActivityController<MainActivity> mainController;
    private ActivityController<AppointmentActivity> editorController;
    private MainActivity main;
    /**
     * Session cookie for the direct HTTP calls; null until the first call needs it.
     */
    private String cookie;

    @Before
    public void setUp() throws InterruptedException {
        server = AppDriver.freshStart();
        // Runs before any screen opens, so the minute offsets the tests use fall on today's date
        // when the schedule groups them.
        clearOfMidnight();
    }

    /** The event bus outlives the test: the screens still open leave it, and what is in flight lands. */
    @After
    public void tearDown() {
        // The editor is closed before the main screen. The null check covers tests that never
        // opened a screen, and isDestroyed covers an editor that backToMain already destroyed.
        for (ActivityController<?> screen : Arrays.asList(editorController, mainController)) {
            if (screen != null && !screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        AppDriver.settle(300);
    }

    // ---- the jobs -------------------------------------------------------------------------------

    @Test
    public void aNewAppointmentWithAListedTypeAndANewProviderReachesTheServerTheWeekAndTheCard() throws Exception {
        openSchedule();
        AppointmentActivity editor = openNewAppointment();
        pickType(editor, "Speech therapy");
        addProvider(editor, "Pat", "Lee");
        // Captured here because the start is entered after the end and is compared later with the
        // day group that holds the appointment.
        Calendar start = minutesFromNow(3);
        // The end (four minutes ahead) goes in before the start (three minutes ahead), so the
        // start never lies after an end already entered.
        setTime(editor, R.id.treatment_appointment_endtime_button, minutesFromNow(4));
        setTime(editor, R.id.treatment_appointment_starttime, start);
        AppDriver.screenshot(editor, "appointment-new");
        click(editor.findViewById(R.id.treatment_add_appointment_done_button));
        // While the confirmation shows, the new provider is posted; the appointment follows it.
        AppDriver.runUntil(() -> server.assessments(UID, "emergencyOrProviderContact").size() == 1 && offlineProviders() == 0);
        closeConfirmation(editor);

        // A download's copy of the new appointment is folded in once the post's answer comes.
        AppDriver.runUntil(() -> server.assessments(UID, "appointment").size() == 1 && scheduled("Speech therapy") != null
                && scheduled("Speech therapy").offline == 0 && offlineAppointments() == 0);
        // First entries are taken because the runUntil above has just proved that each list holds
        // exactly one.
        Map<String, Object> posted = server.assessments(UID, "appointment").get(0);
        Map<String, Object> provider = server.assessments(UID, "emergencyOrProviderContact").get(0);
        assertEquals("Speech therapy", posted.get("service"));
        assertEquals("#4A90E2", posted.get("color"));
        assertEquals("Pat Lee", ((Map<?, ?>) provider.get("name")).get("full"));
        // The appointment's first related id must equal the provider's server id, so the provider
        // got its id before the appointment was posted.
        assertEquals(provider.get("id"), ((Map<?, ?>) ((List<?>) posted.get("related-ids")).get(0)).get("id"));
        assertEquals("Pat Lee", scheduled("Speech therapy").provider.name.full);
        // Groups are named by weekday, so the start's day formatted with "EEEE" in the default
        // locale names the group; clearOfMidnight keeps three minutes ahead on today.
        assertEquals(new SimpleDateFormat("EEEE", Locale.getDefault()).format(start.getTime()), groupOf("Speech therapy"));
        AppDriver.screenshot(main, "appointments-week");

        // The card is added on its own to the main screen, so it reads what the schedule has
        // already stored.
        DashboardAppointmentsFragment card = showCard();
        assertFalse(card.isHidden());
        click(card.getView().findViewById(R.id.dashboardAppointmentButton));
        // The dashboard list creates its rows only during a layout pass; without this pass the
        // lookups of the row's text views below find nothing.
        layout();
        assertEquals("Speech therapy", ((TextView) card.getView().findViewById(R.id.appointmentListTypeTextView)).getText().toString());
        // One appointment today gives the count "1" followed by the localized label.
        assertEquals("1 " + main.getString(R.string.appointments_today),
                ((TextView) card.getView().findViewById(R.id.dashboardAppointmentNumber)).getText().toString());
    }

    @Test
    public void pullToRefreshBringsTheWeeksAppointmentsWithTheirProvider() throws Exception {
        openSchedule();
        // Proves that the pull below, not the sign-in download, brings the appointment.
        assertNull(scheduled("Occupational therapy"));
        // The appointment started a minute ago, so it is on today's date but no longer upcoming.
        seedAppointment("Occupational therapy", minutesFromNow(-1), minutesFromNow(30));

        pull(main.findViewById(R.id.appointments_pull_to_refresh));
        AppDriver.runUntil(() -> scheduled("Occupational therapy") != null);

        assertEquals("Dr. Ada Park", scheduled("Occupational therapy").provider.name.full);
        assertEquals("Dr. Ada Park", ((TextView) row("Occupational therapy").findViewById(R.id.treatment_provider_name_textview)).getText().toString());
        ExpandableListView list = main.findViewById(R.id.treatment_expandable_listview);
        // The week has seven day groups: index 0 is Sunday and index 6 is Saturday.
        assertEquals("Sunday", ((TreatmentExpandListGroup) list.getExpandableListAdapter().getGroup(0)).getName());
        assertEquals("Saturday", ((TreatmentExpandListGroup) list.getExpandableListAdapter().getGroup(6)).getName());
    }

    @Test
    public void theCardHidesItselfWithoutUpcomingAppointmentsAndListsTheDownloadedOnes() throws Exception {
        openSchedule();
        DashboardAppointmentsFragment card = showCard();
        // Nothing is upcoming yet, so the card is hidden both as a fragment and as a view.
        assertTrue(card.isHidden());
        assertEquals(View.GONE, card.getView().getVisibility());

        // Starts five minutes ahead, so it counts as upcoming for the card.
        seedAppointment("Occupational therapy", minutesFromNow(5), minutesFromNow(30));
        pull(main.findViewById(R.id.appointments_pull_to_refresh));
        AppDriver.runUntil(() -> scheduled("Occupational therapy") != null);
        // The card is only expected to show once the main screen has been paused and resumed after
        // the download.
        mainController.pause().resume();
        AppDriver.runUntil(() -> !card.isHidden());

        click(card.getView().findViewById(R.id.dashboardAppointmentButton));
        // The button click alone makes the list visible; layout is needed only before its rows are
        // read.
        assertEquals(View.VISIBLE, card.getView().findViewById(R.id.dashboardListAppointment).getVisibility());
        layout();
        assertEquals("Dr. Ada Park", ((TextView) card.getView().findViewById(R.id.appointmentProviderTextView)).getText().toString());
        AppDriver.screenshot(main, "dashboard-card");
    }

    @Test
    public void anOtherTypeIsKeptAsTyped() throws Exception {
        openSchedule();
        AppointmentActivity editor = openNewAppointment();
        pickType(editor, "Other");
        // The free-text dialog that picking "Other" opens, found by its tag.
        DialogFragment entry = (DialogFragment) editor.getFragmentManager().findFragmentByTag("TreatmentTypeEntryFragment");
        ((EditText) entry.getView().findViewById(R.id.other_treatment_input)).setText("Hippotherapy");
        click(entry.getView().findViewById(R.id.accept_button));
        assertEquals("Hippotherapy", ((TextView) editor.findViewById(R.id.treatment_select_type_TV)).getText().toString());
        // Waits until the server has one appointment and nothing is left flagged offline.
        send(editor, () -> server.assessments(UID, "appointment").size() == 1);
        closeConfirmation(editor);

        assertEquals("Hippotherapy", server.assessments(UID, "appointment").get(0).get("service"));
        // A typed type is sent with the colour expected for free-text types, whatever text was
        // entered.
        assertEquals("#9B9B9B", server.assessments(UID, "appointment").get(0).get("color"));
    }

    @Test
    public void anEditAndADeleteReachTheServer() throws Exception {
        openSchedule();
        seedAppointment("Occupational therapy", minutesFromNow(5), minutesFromNow(30));
        pull(main.findViewById(R.id.appointments_pull_to_refresh));
        AppDriver.runUntil(() -> scheduled("Occupational therapy") != null);

        AppointmentActivity editor = openForEdit("Occupational therapy");
        // The title confirms that the editor opened in edit mode, not as a new appointment.
        assertEquals(main.getString(R.string.edit_appointment_title), ((TextView) editor.findViewById(R.id.appointment_title_label)).getText().toString());
        pickType(editor, "Doctor visit");
        // Version "2" on the server means the edit updated the seeded record; the size check below
        // shows that no second record was added.
        send(editor, () -> "2".equals(server.assessments(UID, "appointment").get(0).get("version")));
        closeConfirmation(editor);
        AppDriver.runUntil(() -> scheduled("Doctor visit") != null && scheduled("Doctor visit").offline == 0);
        assertEquals(1, server.assessments(UID, "appointment").size());
        assertEquals("Doctor visit", server.assessments(UID, "appointment").get(0).get("service"));
        assertEquals("2", server.assessments(UID, "appointment").get(0).get("version"));

        // The server's last-received timestamp for appointments, taken before the delete.
        String before = lastReceived("appointment");
        editor = openForEdit("Doctor visit");
        editor.findViewById(R.id.treatment_delete_appointment_button).performClick();
        // The delete asks for confirmation first; the positive button carries it out.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The user goes back once the delete has gone out: a download started on the way back while
        // it is still in flight can bring the row back until the next one (a race in the app).
        AppDriver.runUntil(() -> server.assessments(UID, "appointment").isEmpty());
        backToMain(editor);
        AppDriver.runUntil(() -> scheduled("Doctor visit") == null);
        // The timestamps are compared as strings, so a later time in the same format sorts after
        // the earlier one.
        assertTrue(lastReceived("appointment").compareTo(before) > 0);
    }

    @Test
    public void anEndTimeBeforeTheStartIsRefusedWithTheMessage() throws Exception {
        openSchedule();
        AppointmentActivity editor = openNewAppointment();
        TextView end = editor.findViewById(R.id.treatment_appointment_endtime);
        String endText = end.getText().toString();

        // Now, used as the end, must come before the editor's start for the refusal to show.
        Calendar start = Calendar.getInstance();
        setTime(editor, R.id.treatment_appointment_endtime_button, start);

        assertEquals(editor.getString(R.string.invalid_end_time), ShadowToast.getTextOfLatestToast());
        // The refused end leaves the shown end time as it was.
        assertEquals(endText, end.getText().toString());
    }

    @Test
    public void markingAttendedIsStoredAndPosted() throws Exception {
        openSchedule();
        seedAppointment("Occupational therapy", minutesFromNow(-1), minutesFromNow(30));
        pull(main.findViewById(R.id.appointments_pull_to_refresh));
        AppDriver.runUntil(() -> scheduled("Occupational therapy") != null);

        View attendance = row("Occupational therapy").findViewById(R.id.treatment_button_attendance_unselected);
        // The tap is sent as raw down and up touch events, not as performClick.
        attendance.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        attendance.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The row shows the mark at once, before the post or a download reloads the week.
        assertTrue(shows(row("Occupational therapy").findViewById(R.id.treatment_button_attendance_unselected),
                R.drawable.treatment_selected_check_asset));

        AppDriver.runUntil(() -> Boolean.TRUE.equals(server.assessments(UID, "appointment").get(0).get("appointmentAttended")));
        // The mark is posted as version "2" of the same server record.
        assertEquals("2", server.assessments(UID, "appointment").get(0).get("version"));
        AppDriver.runUntil(() -> scheduled("Occupational therapy") != null && scheduled("Occupational therapy").offline == 0
                && "true".equals(scheduled("Occupational therapy").appointmentAttended));
    }

    // ---- rules and error paths ------------------------------------------------------------------

    @Test
    public void aListedPickAfterAnOtherEntryTakesTheListedTypesColour() throws Exception {
        openSchedule();
        AppointmentActivity editor = openNewAppointment();
        // Typing an "Other" type first sets up a later switch back to a listed type.
        pickType(editor, "Other");
        DialogFragment entry = (DialogFragment) editor.getFragmentManager().findFragmentByTag("TreatmentTypeEntryFragment");
        ((EditText) entry.getView().findViewById(R.id.other_treatment_input)).setText("Hippotherapy");
        click(entry.getView().findViewById(R.id.accept_button));
        pickType(editor, "Behavioural therapy");
        send(editor, () -> server.assessments(UID, "appointment").size() == 1);
        closeConfirmation(editor);

        assertEquals("Behavioural therapy", server.assessments(UID, "appointment").get(0).get("service"));
        // The listed type's colour replaces the colour taken for the typed entry.
        assertEquals("#F5A623", server.assessments(UID, "appointment").get(0).get("color"));
    }

    @Test
    public void aMarkOnARowThatADownloadHasJustStoredAgainLeavesOneAttendedCopy() throws Exception {
        openSchedule();
        seedAppointment("Occupational therapy", minutesFromNow(-1), minutesFromNow(30));
        pull(main.findViewById(R.id.appointments_pull_to_refresh));
        AppDriver.runUntil(() -> scheduled("Occupational therapy") != null);
        View attendance = row("Occupational therapy").findViewById(R.id.treatment_button_attendance_unselected);

        // Another download stores the week again; the list has not reloaded it when the user taps.
        int shown = scheduled("Occupational therapy")._id;
        // Starts the update service straight away, so the week is stored again without the list
        // reloading.
        AssessmentManager.startAppointmentUpdate(UID);
        AppDriver.runStartedServices();
        // Polls for up to twenty seconds until the stored row's id differs from the shown one. A
        // timeout only ends the loop, and the assertions below still run.
        long end = System.currentTimeMillis() + 20000;
        for (TreatmentAppointment again = stored("Occupational therapy"); (again == null || again._id == shown)
                && System.currentTimeMillis() < end; again = stored("Occupational therapy")) {
            Thread.sleep(5);
        }
        // The tap lands on the row view that still holds the older stored copy.
        attendance.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        attendance.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        Dao<TreatmentAppointment, String> rows = DatabaseHelper.getInstance(main).getTreatmentAppointmentDao();
        // Success means one attended row locally, none left offline, and the server's record
        // marked attended.
        AppDriver.runUntil(() -> Boolean.TRUE.equals(server.assessments(UID, "appointment").get(0).get("appointmentAttended"))
                && offlineAppointments() == 0 && rows.countOf() == 1 && "true".equals(rows.queryForAll().get(0).appointmentAttended));
    }

    @Test
    public void aSecondPullOnTheTypeListDoesNotRepeatTheTypes() throws Exception {
        openSchedule();
        AppointmentActivity editor = openNewAppointment();
        pickType(editor, "Doctor visit");
        // The type list is reopened after pickType has already pulled it once.
        click(editor.findViewById(R.id.treatment_select_treatment_type_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        pull(dialog.findViewById(R.id.appointments_pull_to_refresh));
        // Five types after the second pull, the same count a single download leaves.
        assertEquals(5, ((ListView) dialog.findViewById(R.id.treatments_type_listview)).getAdapter().getCount());
    }

    @Test
    public void anAppointmentSavedOfflineWithANewProviderOutlivesADownloadAndIsPostedLater() throws Exception {
        openSchedule();
        AppointmentActivity editor = openNewAppointment();
        pickType(editor, "Speech therapy");
        addProvider(editor, "Pat", "Lee");
        // Offline only from the app's network check, so the provider and the appointment are both
        // saved locally with the offline flag.
        setOnline(false);
        click(editor.findViewById(R.id.treatment_add_appointment_done_button));
        // Watching starts after Done and before the confirmation closes, so the schedule's
        // download on the way back is caught.
        List<String> requests = watchRequests();
        closeConfirmation(editor);
        // Back on the schedule, the week is downloaded while the appointment waits to be sent.
        AppDriver.runUntil(() -> requests.stream().anyMatch(url -> url.contains("assessments=appointment")));
        // The locally saved appointment survives the week's download.
        assertNotNull(stored("Speech therapy"));

        setOnline(true);
        // The first pull waits for the provider to go out; the second then waits for the
        // appointment.
        pull(main.findViewById(R.id.appointments_pull_to_refresh));
        AppDriver.runUntil(() -> offlineProviders() == 0);
        pull(main.findViewById(R.id.appointments_pull_to_refresh));
        AppDriver.runUntil(() -> server.assessments(UID, "appointment").size() == 1);
        assertEquals("Speech therapy", server.assessments(UID, "appointment").get(0).get("service"));
    }

    @Test
    public void anAppointmentDeletedOfflineStaysOffTheWeekAfterADownload() throws Exception {
        openSchedule();
        seedAppointment("Occupational therapy", minutesFromNow(5), minutesFromNow(30));
        pull(main.findViewById(R.id.appointments_pull_to_refresh));
        AppDriver.runUntil(() -> scheduled("Occupational therapy") != null);

        AppointmentActivity editor = openForEdit("Occupational therapy");
        // Offline is switched on after the editor opens, so the delete is stored locally instead
        // of being posted.
        setOnline(false);
        editor.findViewById(R.id.treatment_delete_appointment_button).performClick();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        List<String> requests = watchRequests();
        backToMain(editor);
        AppDriver.runUntil(() -> requests.stream().anyMatch(url -> url.contains("assessments=appointment")));
        // Extra time lets the download that started finish before the checks.
        AppDriver.settle(500);

        assertNull(scheduled("Occupational therapy"));
        // The row stays in the table, flagged deleted, while the schedule leaves it out.
        assertTrue(stored("Occupational therapy").deleted);
    }

    @Test
    public void aProviderWithoutALastNameIsRefusedAndNotSaved() throws Exception {
        openSchedule();
        AppointmentActivity editor = openNewAppointment();
        click(editor.findViewById(R.id.treatment_select_treatment_provider_button));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.treatment_add_new_provider_button));
        // The form is built from the intent that the editor started for a result.
        AddNewProviderActivity form = Robolectric.buildActivity(AddNewProviderActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        EditText last = form.findViewById(R.id.treatment_provider_lastname);
        ((EditText) form.findViewById(R.id.treatment_provider_firstname)).setText("Pat");
        // Typing and then clearing the field fires a text change on an empty value, which sets the
        // field's error.
        last.setText("L");
        last.setText("");
        assertEquals("Last Name must not be empty!", last.getError().toString());

        click(form.findViewById(R.id.treatment_new_provider_done_button));
        // The form stays open and no provider row is written.
        assertFalse(form.isFinishing());
        assertEquals(0, DatabaseHelper.getInstance(form).getProviderDao().countOf());
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void theWeekRunsFromSundayWhereTheLocaleStartsItOnMonday() throws Exception {
        openSchedule();
        Calendar sunday = Calendar.getInstance();
        while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) sunday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar saturday = (Calendar) sunday.clone();
        saturday.add(Calendar.DAY_OF_YEAR, 6);
        // Confirms that the en-GB locale starts weeks on Monday, so the Sunday-to-Saturday header
        // is the app's own choice.
        assertEquals(Calendar.MONDAY, Calendar.getInstance().getFirstDayOfWeek());
        // The header is "MMM d - MMM d, yyyy", running from Sunday to Saturday.
        assertEquals(new SimpleDateFormat("MMM d", Locale.getDefault()).format(sunday.getTime()) + " - "
                        + new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(saturday.getTime()),
                ((TextView) main.findViewById(R.id.treatment_main_current_date)).getText().toString());
    }

    @Test
    public void theProviderListPutsThoseWithoutALastNameLastAndAMissingFirstNameFirst() throws Exception {
        // Four providers: one with no title or last name, one complete, one with no title, and one
        // with no first name.
        server.postAs(UID, ME, Arrays.asList(provider(null, "Sam", null), provider("Dr.", "Ada", "Park"),
                provider(null, "Pat", "Lee"), provider("Dr.", null, "Park")));
        openSchedule();
        // Waits until the sign-in download has stored all four before the list is opened.
        AppDriver.runUntil(() -> DatabaseHelper.getInstance(main).getProviderDao().countOf() == 4);
        AppointmentActivity editor = openNewAppointment();
        click(editor.findViewById(R.id.treatment_select_treatment_provider_button));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.treatment_provider_listView);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(list.getAdapter().getItem(i).toString());
        // Sorted by last name, with no first name before a first name for the same last name and
        // no last name placed last; the order expected is "Pat Lee", "Dr. Park", "Dr. Ada Park",
        // "Sam".
        assertEquals(Arrays.asList("Pat Lee", "Dr. Park", "Dr. Ada Park", "Sam"), shown);
    }

    @Test
    public void typesDownloadedForOneDependentLeaveTheOtherDependentsTypes() throws Exception {
        openSchedule();
        AppointmentActivity editor = openNewAppointment();
        // Picking the type pulls and stores the type list for the first dependent.
        pickType(editor, "Doctor visit");
        click(editor.findViewById(R.id.treatment_add_appointment_cancel_button));
        backToMain(editor);
        // Position 1 of the spinner is dependent "2002"; its own types are downloaded the same
        // way.
        switchDependent(1, "2002");
        editor = openNewAppointment();
        pickType(editor, "Doctor visit");
        click(editor.findViewById(R.id.treatment_add_appointment_cancel_button));
        backToMain(editor);
        // Back to position 0, the UID dependent.
        switchDependent(0, UID);

        // Alex's types are listed as they were stored, without another download.
        editor = openNewAppointment();
        click(editor.findViewById(R.id.treatment_select_treatment_type_button));
        // No pull here, so the five types come from what was stored for this dependent.
        assertEquals(5, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.treatments_type_listview)).getAdapter().getCount());
    }

    @Test
    public void aReusedCardHeaderOrRowTakesTheLookOfItsNewGroupOrAppointment() throws Exception {
        openSchedule();
        // An appointment with no provider, four minutes ahead, so it sorts before the seeded one
        // at five minutes.
        server.postAs(UID, ME, Collections.singletonList(appointment("Doctor visit", minutesFromNow(4), minutesFromNow(30))));
        seedAppointment("Occupational therapy", minutesFromNow(5), minutesFromNow(30));
        pull(main.findViewById(R.id.appointments_pull_to_refresh));
        AppDriver.runUntil(() -> scheduled("Occupational therapy") != null && scheduled("Doctor visit") != null);
        DashboardAppointmentsFragment card = showCard();
        AppDriver.runUntil(() -> !card.isHidden());
        ExpandableListView list = card.getView().findViewById(R.id.dashboardListAppointment);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        // Today's bold header reused for the next two days' group.
        View header = adapter.getGroupView(0, true, null, list);
        adapter.getGroupView(1, true, header, list);
        TextView name = header.findViewById(R.id.treatment_expandable_list_parent);
        assertEquals(main.getString(R.string.dash_appointment_next_two_days), name.getText().toString());
        // A missing typeface also counts as not bold.
        assertTrue(name.getTypeface() == null || !name.getTypeface().isBold());

        // The row of the appointment without a provider reused for the one with Dr. Ada Park.
        View row = adapter.getChildView(0, 0, false, null, list);
        adapter.getChildView(0, 1, true, row, list);
        assertEquals("Occupational therapy", ((TextView) row.findViewById(R.id.appointmentListTypeTextView)).getText().toString());
        // The provider line hidden for child 0 must be shown again for child 1.
        assertEquals(View.VISIBLE, row.findViewById(R.id.appointmentProviderTextView).getVisibility());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The tests put appointments a few minutes either side of now on today's date. */
    private static void clearOfMidnight() throws InterruptedException {
        Calendar now = Calendar.getInstance();
        // Minute of the day, e.g. 23:57 gives 1437.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // From 23:55 on, sleeps until 00:02 the next day; at 1437 that is 1440 + 2 - 1437 = 5
        // minutes. Before 00:02 it sleeps up to 00:02, e.g. two minutes at 00:00.
        if (minute >= 23 * 60 + 55) Thread.sleep((24 * 60 + 2 - minute) * 60000L);
        else if (minute < 2) Thread.sleep((2 - minute) * 60000L);
    }

    private static Calendar minutesFromNow(int minutes) {
        Calendar c = Calendar.getInstance();
        // Negative minutes move back in time.
        c.add(Calendar.MINUTE, minutes);
        return c;
    }

    /** Signs in and opens the appointments screen from the drawer. */
    private void openSchedule() {
        mainController = AppDriver.signInController();
        main = mainController.get();
        // The dashboard's poll after the sign-in downloads the week: let it finish first.
        AppDriver.runUntil(() -> AppDriver.ran(AppointmentUpdateService.class, "GET", UID));
        AppDriver.settle(500);
        // The drawer's screen is chosen by the enum's ordinal.
        main.selectScreen(MainActivity.Screen.APPOINTMENTS.ordinal());
        // Ready once the pull layout exists and its spinner has stopped, so the first load has
        // finished.
        AppDriver.runUntil(() -> main.findViewById(R.id.appointments_pull_to_refresh) != null
                && !((SwipeRefreshLayout) main.findViewById(R.id.appointments_pull_to_refresh)).isRefreshing());
    }

    /** The card added to the main screen's fragment manager, as the dashboard's layout holds it. */
    private DashboardAppointmentsFragment showCard() {
        DashboardAppointmentsFragment card = new DashboardAppointmentsFragment();
        // commitNow attaches the fragment synchronously, so its view exists when the method
        // returns.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, card).commitNow();
        AppDriver.settle(200);
        return card;
    }

    private AppointmentActivity openNewAppointment() {
        click(main.findViewById(R.id.treatment_add_appointment_button));
        // The intent that the main screen started for a result.
        return startFromMain(shadowOf(main).getNextStartedActivityForResult().intent);
    }

    /** Taps the schedule's row (it slides open) and then its edit button. */
    private AppointmentActivity openForEdit(String service) {
        ExpandableListView list = main.findViewById(R.id.treatment_expandable_listview);
        View row = row(service);
        // The adapter position is the first visible position plus the row's index among the
        // attached children.
        list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
        click(row.findViewById(R.id.treatment_appointment_edit_button));
        return startFromMain(shadowOf(main).getNextStartedActivity());
    }

    private AppointmentActivity startFromMain(Intent intent) {
        // Main is paused first, as when another activity covers it; setup then runs the editor's
        // create, start and resume.
        mainController.pause();
        editorController = Robolectric.buildActivity(AppointmentActivity.class, intent).setup();
        return editorController.get();
    }

    /** The editor has finished: it goes away and the main screen comes back. */
    private void backToMain(AppointmentActivity editor) {
        // Waits for the editor to finish itself before tearing it down and resuming main, which
        // starts the schedule's own reload.
        AppDriver.runUntil(editor::isFinishing);
        editorController.pause().stop().destroy();
        mainController.resume();
    }

    /** Done; the appointment is sent (the server has it) while the confirmation shows. */
    private void send(AppointmentActivity editor, Callable<Boolean> arrived) {
        click(editor.findViewById(R.id.treatment_add_appointment_done_button));
        // Both checks are needed: the server holding the record, and no local row still flagged
        // offline.
        AppDriver.runUntil(() -> arrived.call() && offlineAppointments() == 0);
    }

    /** OK on the confirmation; back on the main screen. */
    private void closeConfirmation(AppointmentActivity editor) {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.treatment_thanks_toast_button));
        backToMain(editor);
    }

    /** Opens the type list, pulls it to refresh (the list comes from the server) and taps the name. */
    private void pickType(AppointmentActivity editor, String name) throws Exception {
        click(editor.findViewById(R.id.treatment_select_treatment_type_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.treatments_type_listview);
        // The type list is filled from the server on a pull, so the wait below lasts until the
        // name is downloaded.
        pull(dialog.findViewById(R.id.appointments_pull_to_refresh));
        AppDriver.runUntil(() -> position(list, name) >= 0);
        // A null view is enough for the click listener; the position selects the type.
        list.performItemClick(null, position(list, name), 0);
        AppDriver.settle(50);
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Inflates each row without a view to reuse, to read its text; -1 when no row matches
            // keeps runUntil waiting.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.treatment_type_item_list_TV)).getText().toString().equals(name)) return i;
        }
        return -1;
    }

    /** The provider list's "add" entry, the new provider form filled in, and its result back. */
    private void addProvider(AppointmentActivity editor, String first, String last) throws Exception {
        click(editor.findViewById(R.id.treatment_select_treatment_provider_button));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.treatment_add_new_provider_button));
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        ActivityController<AddNewProviderActivity> formController = Robolectric.buildActivity(AddNewProviderActivity.class, request.intent).setup();
        AddNewProviderActivity form = formController.get();
        ((EditText) form.findViewById(R.id.treatment_provider_firstname)).setText(first);
        ((EditText) form.findViewById(R.id.treatment_provider_lastname)).setText(last);
        ((Spinner) form.findViewById(R.id.provider_type_spinner)).setSelection(0);
        AppDriver.settle(50);
        AppDriver.screenshot(form, "provider-new");
        click(form.findViewById(R.id.treatment_new_provider_done_button));
        // The form is destroyed before its result is delivered to the editor, as happens when a
        // finished activity returns.
        formController.pause().stop().destroy();
        // Hands the form's result code and data to the editor the way the system delivers
        // onActivityResult.
        shadowOf(editor).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        AppDriver.settle(50);
    }

    private void setTime(Activity activity, int viewId, Calendar time) {
        click(activity.findViewById(viewId));
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Only the hour and minute are set; the date and seconds stay as the editor has them.
        dialog.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        // The positive button makes the dialog report the chosen time to the editor.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A pull on a SwipeRefreshLayout: the spinner starts and its listener runs. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing(true) alone does not call the refresh listener, so the private listener
        // field is read by reflection and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Picks the dependent in the main screen's toolbar and waits until the session has it. */
    private void switchDependent(int position, String uid) {
        ((Spinner) main.findViewById(R.id.dependent_spinner)).setSelection(position);
        // The selection takes effect asynchronously; the session's dependent uid confirms it.
        AppDriver.runUntil(() -> uid.equals(SessionManager.getInstance().getDependent().getUid()));
        AppDriver.settle(500);
    }

    /** Whether the image view shows the picture of this drawable. */
    private boolean shows(View image, int drawable) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        // Pixel comparison of the two bitmaps; a view that does not hold a BitmapDrawable fails
        // the cast.
        return shown.sameAs(((BitmapDrawable) main.getDrawable(drawable)).getBitmap());
    }

    /** The schedule's appointment with this service, or null. */
    private TreatmentAppointment scheduled(String service) {
        // Reads the adapter's model objects, not the database, so deleted or not yet reloaded rows
        // are missed; the first match in group order wins.
        ExpandableListView list = main.findViewById(R.id.treatment_expandable_listview);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (TreatmentAppointment a : ((TreatmentExpandListGroup) list.getExpandableListAdapter().getGroup(g)).getItems()) {
                if (service.equals(a.service)) return a;
            }
        }
        return null;
    }

    /** The name of the schedule's day group that holds the service. */
    private String groupOf(String service) {
        ExpandableListView list = main.findViewById(R.id.treatment_expandable_listview);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            TreatmentExpandListGroup group = (TreatmentExpandListGroup) list.getExpandableListAdapter().getGroup(g);
            for (TreatmentAppointment a : group.getItems()) {
                if (service.equals(a.service)) return group.getName();
            }
        }
        return null;
    }

    /** The schedule's row showing the service, after a layout pass. */
    private View row(String service) {
        // The list creates child views only on layout; only attached rows are searched, and a
        // missing one fails with the service name.
        layout();
        ExpandableListView list = main.findViewById(R.id.treatment_expandable_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.treatment_therapy_name_textview);
            if (name != null && service.contentEquals(name.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + service);
    }

    private void layout() {
        View root = main.getWindow().getDecorView();
        // A fixed 1080 by 1920 pixel screen measured exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static TreatmentAppointment stored(String service) throws Exception {
        // Reads the table directly, including rows that the schedule does not show, such as
        // deleted ones; the first match is returned.
        return DatabaseHelper.getInstance(AppDriver.app()).getTreatmentAppointmentDao().queryBuilder()
                .where().eq("service", service).queryForFirst();
    }

    /**
     * The active network saved when going offline and put back when going online again.
     */
    private android.net.NetworkInfo network;

    /** Offline as the app sees it (its network check); the server stays reachable. */
    private void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) network = connectivity.getActiveNetworkInfo();
        // Null as the active network is how the app sees offline; the stub server is still reached
        // over the real loopback.
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    /** The urls of the app's requests that complete from now on. */
    private static List<String> watchRequests() {
        // A copy-on-write list, because the listener adds from request threads while the test
        // thread streams over the list.
        List<String> urls = new CopyOnWriteArrayList<>();
        ApiHolder.getApiClient().addRequestFinishedListener(request -> urls.add(request.getUrl()));
        return urls;
    }

    private static long offlineAppointments() throws Exception {
        // Rows still waiting to be posted carry offline = 1.
        return DatabaseHelper.getInstance(AppDriver.app()).getTreatmentAppointmentDao().queryBuilder().where().eq("offline", 1).countOf();
    }

    private static long offlineProviders() throws Exception {
        return DatabaseHelper.getInstance(AppDriver.app()).getProviderDao().queryBuilder().where().eq("offline", 1).countOf();
    }

    private static void click(View view) {
        view.performClick();
        // Runs whatever the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the server, as another device of the same user ----------------------------------------

    /** A provider and an appointment with it (as related-ids), posted to the server for UID. */
    private void seedAppointment(String service, Calendar start, Calendar end) throws Exception {
        // The provider goes first; the first element of its response supplies the server id that
        // the appointment's related-ids entry refers to, with version "1".
        JsonNode provider = call("POST", "/user/" + UID + "/assessments", "[{\"type\":\"emergencyOrProviderContact\","
                + "\"name\":{\"title\":\"Dr.\",\"first\":\"Ada\",\"last\":\"Park\",\"full\":\"Dr. Ada Park\"},"
                + "\"person-type\":\"doctor\",\"contact\":{\"phone\":{\"number\":\"5551234567\"}}}]").get(0);
        call("POST", "/user/" + UID + "/assessments", "[{\"type\":\"appointment\",\"service\":\"" + service + "\","
                + "\"start-date\":\"" + iso(start) + "\",\"end-date\":\"" + iso(end) + "\",\"color\":\"#7ED321\","
                + "\"related-ids\":[{\"id\":\"" + provider.get("id").asText() + "\",\"version\":\"1\"}]}]");
    }

    /** A provider as the server stores it; a null part of the name is left out. */
    private static Map<String, Object> provider(String title, String first, String last) {
        Map<String, Object> name = new HashMap<>();
        if (title != null) name.put("title", title);
        if (first != null) name.put("first", first);
        if (last != null) name.put("last", last);
        // Present parts are joined with spaces and trimmed, e.g. (null, "Sam", null) gives "Sam"
        // and ("Dr.", null, "Park") gives "Dr. Park".
        name.put("full", ((title == null ? "" : title + " ") + (first == null ? "" : first + " ") + (last == null ? "" : last)).trim());
        Map<String, Object> p = new HashMap<>();
        p.put("type", "emergencyOrProviderContact");
        p.put("name", name);
        p.put("person-type", "doctor");
        return p;
    }

    /** An appointment without a provider, as the server stores it. */
    private static Map<String, Object> appointment(String service, Calendar start, Calendar end) {
        Map<String, Object> a = new HashMap<>();
        a.put("type", "appointment");
        a.put("service", service);
        a.put("start-date", iso(start));
        a.put("end-date", iso(end));
        a.put("color", "#D0021B");
        return a;
    }

    private String lastReceived(String key) throws Exception {
        // A missing key in the chain gives empty text instead of an exception.
        return call("GET", "/user/" + UID + "/last-received", null).path("last-received").path(key).path("timestamp").asText();
    }

    private static String iso(Calendar time) {
        // Truncated to whole seconds and written with the system zone's offset, so the string has
        // no fractional seconds.
        return OffsetDateTime.ofInstant(Instant.ofEpochMilli(time.getTimeInMillis()).truncatedTo(ChronoUnit.SECONDS), ZoneId.systemDefault()).toString();
    }

    private JsonNode call(String method, String path, String body) throws Exception {
        if (cookie == null) {
            // Set before connecting, so the connect request itself sends an empty Cookie header.
            cookie = "";
            HttpURLConnection connect = open("POST", "/device/connect", "{\"code\":\"" + AppDriver.CODE + "\",\"source\":\"test\"}");
            // Keeps only the name=value part of Set-Cookie, dropping the attributes after the
            // first semicolon.
            cookie = connect.getHeaderField("Set-Cookie").split(";")[0];
        }
        // A new mapper parses each response body as a JSON tree.
        return new ObjectMapper().readTree(open(method, path, body).getInputStream());
    }

    private HttpURLConnection open(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Basic dGVzdDp0ZXN0");
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Cookie", cookie);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // Reading the response code makes the request go out before the connection is returned to
        // the caller.
        c.getResponseCode();
        return c;
    }
}
