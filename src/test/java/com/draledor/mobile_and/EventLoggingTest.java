/*
 * Logs events through EventPopupActivity (the chooser), EventInputActivity and MoodReportActivity
 * under Robolectric, and checks what reaches the StubServer and the app's ORMLite database. Each
 * test signs in, opens the chooser with openChooser, picks an event by title with pick, fills the
 * entry screen through helpers that find its fragments, and taps done. awaitServerEvent then polls
 * the server's events for dependent 2001, and awaitLocalEvent polls the local Event table. Every
 * screen opened through open is kept in the static OPEN list. closeFinished, run on each poll,
 * destroys screens that are finishing, and closeScreens destroys the rest after each test.
 */
package com.draledor.mobile_and;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.ActivitySelectionActivity;
import com.draledor.mobile_and.activities.EventInputActivity;
import com.draledor.mobile_and.activities.EventPopupActivity;
import com.draledor.mobile_and.activities.JournalLocationActivity;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.activities.MoodReportActivity;
import com.draledor.mobile_and.fragments.eventEntryFragments.EventOptionFragment;
import com.draledor.mobile_and.fragments.eventEntryFragments.SegmentedControlFragment;
import com.draledor.mobile_and.layouts.StarMapImageView;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.models.events.EventDefinition;
import com.draledor.mobile_and.models.events.EventOption;
import com.draledor.mobile_and.receivers.RepeatingUpdateAlarmReceiver;
import com.draledor.mobile_and.results.ListResult;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.AssessmentUpdateService;
import com.draledor.mobile_and.services.DefinitionUpdateService;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.stubserver.StubServer;
import com.fasterxml.jackson.databind.util.ISO8601Utils;
import com.j256.ormlite.dao.Dao;
import com.soundcloud.android.crop.CropImageActivity;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging events: the chooser that the dashboard's quick-event button opens, the entry screen, and
 * editing a logged event as the journal's edit button does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventLoggingTest {

    /**
     * The dependent's uid; every server query and the local uid lookup use it.
     */
    private static final String DEPENDENT = "2001";

    /**
     * The stub server from freshStart, new for each test; tests post to it and read the
     * assessments that the app sent.
     */
    private StubServer server;

    /** Screens opened by a test; the system would pause and destroy them once they finish. */
    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.freshStart();
    }

    @After
    public void closeScreens() {
        // OPEN is static, so it is cleared here; otherwise the next test would close this test's
        // controllers again.
        for (ActivityController<? extends Activity> screen : OPEN) close(screen);
        OPEN.clear();
    }

    // ---- jobs ----

    @Test
    public void theChooserShowsTheDependentsFrequentAndAllEvents() throws Exception {
        EventPopupActivity chooser = openChooser(AppDriver.signIn());
        final GridView all = (GridView) chooser.findViewById(R.id.allEventGridView);
        final GridView frequent = (GridView) chooser.findViewById(R.id.frequentEventGridView);
        // All seven definitions appear in the all grid, and six of them in the frequent grid.
        AppDriver.runUntil(() -> all.getAdapter().getCount() == 7 && frequent.getAdapter().getCount() == 6);
        AppDriver.screenshot(chooser, "event-chooser");

        assertEquals(Arrays.asList("Meal", "Mood Report", "Overall type of day", "Relaxing", "Sleep", "Social interaction", "Tantrum"), titles(all));
        // The frequent grid has its own order and lacks Mood Report, while the all grid is
        // alphabetical.
        assertEquals(Arrays.asList("Sleep", "Overall type of day", "Relaxing", "Tantrum", "Meal", "Social interaction"), titles(frequent));
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.frequentTitle).getVisibility());
    }

    @Test
    public void aFilledInEventIsPostedAndKeptForTheJournal() throws Exception {
        EventInputActivity input = pick(openChooser(AppDriver.signIn()), "Tantrum");
        Calendar when = Calendar.getInstance();
        // Yesterday at 9:30, so the picked date and time differ from the default.
        when.add(Calendar.DAY_OF_YEAR, -1);
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 30);
        pickDate(input, when);
        pickLocation(input, "Home");
        ((SeekBar) input.findViewById(R.id.event_entry_duration_seekbar)).setProgress(20);
        // checkSegment counts from 1, so the third button posts rating "3".
        checkSegment(input, "How did it end?", 3);
        checkSegment(input, "How intense?", 2);
        pressOption(input, "Noise");
        ((EditText) input.findViewById(R.id.event_entry_note_text)).setText("Shouting in the hall");
        AppDriver.screenshot(input, "event-entry");
        input.findViewById(R.id.event_done_button).performClick();

        Map<String, Object> posted = awaitServerEvent("TANTRUM");
        assertTrue(input.isFinishing());
        assertEquals("Tantrum", posted.get("title"));
        // Compared by prefix down to the minute in the local format, because the posted value goes
        // on past the minutes.
        assertTrue(String.valueOf(posted.get("timestamp")).startsWith(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault()).format(when.getTime())));
        assertEquals("Home", ((Map<?, ?>) posted.get("location")).get("title"));
        assertEquals("25", posted.get("duration"));
        assertEquals("3", posted.get("rating"));
        assertEquals("2", posted.get("intensity"));
        assertEquals(Arrays.asList("Noise"), posted.get("selectedOptions"));
        assertEquals("Shouting in the hall", posted.get("note"));
        // An event logged outside an observation period carries the state "regular".
        assertEquals(Arrays.asList("regular"), posted.get("state"));
        // The event must also land in the local table under the id that the server gave it.
        awaitLocalEvent((String) posted.get("id"));
    }

    @Test
    public void anEditedEventChangesOnTheServer() throws Exception {
        MainActivity main = AppDriver.signIn();
        EventInputActivity input = pick(openChooser(main), "Tantrum");
        ((SeekBar) input.findViewById(R.id.event_entry_duration_seekbar)).setProgress(10);
        checkSegment(input, "How did it end?", 1);
        checkSegment(input, "How intense?", 3);
        pressOption(input, "Transition");
        input.findViewById(R.id.event_done_button).performClick();
        Map<String, Object> first = awaitServerEvent("TANTRUM");
        Event stored = awaitLocalEvent((String) first.get("id"));

        // Opens the editor the way the journal's edit button does, with the stored Event wrapped
        // by Parceler in the "editableEvent" extra.
        Intent edit = new Intent(main, EventInputActivity.class).putExtra("editableEvent", Parcels.wrap(stored));
        EventInputActivity editor = open(EventInputActivity.class, edit);
        // Idling lets the editor's posted setup fill its fragments before segments are checked.
        shadowOf(Looper.getMainLooper()).idle();
        checkSegment(editor, "How did it end?", 2);
        pressOption(editor, "Noise");
        editor.findViewById(R.id.event_done_button).performClick();

        // Version "2" on the same id shows that the edit reached the server.
        AppDriver.runUntil(() -> "2".equals(serverEvent(first.get("id")).get("version")));
        Map<String, Object> edited = serverEvent(first.get("id"));
        // A single server event shows that the edit replaced the first post instead of adding a
        // second.
        assertEquals(1, server.assessments(DEPENDENT, "event").size());
        assertEquals("2", edited.get("rating"));
        assertEquals("3", edited.get("intensity"));
        // Duration "15" is kept from the first post's progress of 10, since the editor didn't move
        // the seek bar.
        assertEquals("15", edited.get("duration"));
        // The new option is added after the option already chosen, in that order.
        assertEquals(Arrays.asList("Transition", "Noise"), edited.get("selectedOptions"));
    }

    @Test
    public void requiredItemsLeftEmptyAreRefused() throws Exception {
        EventPopupActivity chooser = openChooser(AppDriver.signIn());

        // One chooser serves all three picks; each missing required item gets its own toast and
        // leaves the screen open.
        EventInputActivity tantrum = pick(chooser, "Tantrum");
        checkSegment(tantrum, "How did it end?", 1);
        tantrum.findViewById(R.id.event_done_button).performClick();
        assertEquals(tantrum.getString(R.string.select_an_intensity), ShadowToast.getTextOfLatestToast());
        assertFalse(tantrum.isFinishing());

        // The day's rating is required while it has no intensity at all.
        EventInputActivity day = pick(chooser, "Overall type of day");
        day.findViewById(R.id.event_done_button).performClick();
        assertEquals(day.getString(R.string.select_a_rating), ShadowToast.getTextOfLatestToast());
        assertFalse(day.isFinishing());

        // Relaxing requires one of its options to be chosen.
        EventInputActivity relaxing = pick(chooser, "Relaxing");
        relaxing.findViewById(R.id.event_done_button).performClick();
        assertEquals(relaxing.getString(R.string.select_an_option), ShadowToast.getTextOfLatestToast());
        assertFalse(relaxing.isFinishing());

        AppDriver.settle(500);
        // After the refusals settle, the server has received no event at all.
        assertTrue(server.assessments(DEPENDENT, "event").isEmpty());
    }

    @Test
    public void aChosenIntensityThatIsNotRequiredIsKept() throws Exception {
        EventInputActivity sleep = pick(openChooser(AppDriver.signIn()), "Sleep");
        // Sleep doesn't require its intensity, but the chosen third button must still be posted as
        // "3".
        checkSegment(sleep, "How restful was it?", 3);
        sleep.findViewById(R.id.event_done_button).performClick();

        Map<String, Object> posted = awaitServerEvent("SLEEP");
        assertEquals("3", posted.get("intensity"));
        // The seek bar wasn't touched, so "30" is Sleep's default duration.
        assertEquals("30", posted.get("duration"));
    }

    @Test
    public void anEventLoggedOfflineOutlivesTheJournalsDownloadAndTheNextSyncPostsIt() throws Exception {
        MainActivity main = AppDriver.signIn();
        EventPopupActivity chooser = openChooser(main);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network the event is kept locally with offline set to 1 instead of being posted.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EventInputActivity sleep = pick(chooser, "Sleep");
        checkSegment(sleep, "How restful was it?", 3);
        sleep.findViewById(R.id.event_done_button).performClick();
        Dao<Event, String> events = DatabaseHelper.getInstance(main).getEventDao();
        AppDriver.runUntil(() -> events.queryForEq("offline", 1).size() == 1);

        // The network is back: the journal downloads the timeline before the next sync runs.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Cleared so that the wait below sees the journal's download after the network returns,
        // not the sign-in's earlier GET.
        AppDriver.ranServices.clear();
        main.selectScreen(MainActivity.Screen.JOURNAL.ordinal());
        AppDriver.runUntil(() -> AppDriver.ran(AssessmentUpdateService.class, "GET", DEPENDENT));
        AppDriver.settle(500);
        // The repeating update alarm stands for the next sync, which must post the event that was
        // kept offline.
        new RepeatingUpdateAlarmReceiver().onReceive(main, new Intent("com.draledor.mobile_and.UPDATE_APP_ALARM_REFRESH"));

        assertEquals("3", awaitServerEvent("SLEEP").get("intensity"));
        // The journal then holds the event once: the server's copy, which names its author.
        AppDriver.runUntil(() -> {
            List<Event> stored = events.queryForEq("uid", DEPENDENT);
            // One row for the uid, carrying an authorId, shows that the local offline row was
            // replaced by the server's copy rather than doubled.
            return stored.size() == 1 && stored.get(0).authorId != null;
        });
    }

    @Test
    public void anOptionsIntensityShowsAndIsClearedWhenTheOptionIsUnpressed() throws Exception {
        EventInputActivity sleep = pick(openChooser(AppDriver.signIn()), "Sleep");
        EventOptionFragment nightmare = option(sleep, "Nightmare");
        View intensity = nightmare.getView().findViewById(R.id.event_cell_expanded_intensity_container);
        // Nightmare's cell shows an intensity control; Woke up at night's cell hides it.
        assertEquals(View.VISIBLE, intensity.getVisibility());
        assertEquals(View.GONE, option(sleep, "Woke up at night").getView().findViewById(R.id.event_cell_expanded_intensity_container).getVisibility());

        pressOption(sleep, "Nightmare");
        RadioGroup segments = (RadioGroup) nightmare.getView().findViewById(R.id.event_cell_expanded_segmented_container);
        ((RadioButton) segments.getChildAt(2)).performClick();
        assertEquals("3", ((Event) nightmare.getSelectedValue()).intensity);
        pressOption(sleep, "Nightmare");
        pressOption(sleep, "Nightmare");
        // Unpressing the option clears its intensity to "-1", and pressing it again doesn't bring
        // back the old value.
        assertEquals("-1", ((Event) nightmare.getSelectedValue()).intensity);
    }

    @Test
    public void downloadingTheDefinitionsAgainUpdatesTheStoredRowsInPlace() throws Exception {
        EventPopupActivity chooser = openChooser(AppDriver.signIn());
        GridView all = (GridView) chooser.findViewById(R.id.allEventGridView);
        AppDriver.runUntil(() -> all.getAdapter().getCount() == 7);
        // Lets the first download of definitions finish, so the counts below are taken after it.
        AppDriver.settle(1000);
        DatabaseHelper db = DatabaseHelper.getInstance(chooser);
        long options = db.getEventOptionDao().countOf();
        long inputs = db.getEventInputDao().countOf();

        // What AssessmentManager.fetchEventDefinitions starts when the server reports new
        // definitions; it saves them for each dependent of the user.
        final Set<String> saved = new HashSet<>();
        Object listener = new Object() {
            @Subscribe
            public void onDefinitions(ListResult<?> result) {
                // The set keeps distinct values, so the wait for two needs two different results
                // named EventDefinition.
                if (result.name.equals("EventDefinition")) saved.add(result.value);
            }
        };
        AssessmentManager.getEventBus().register(listener);
        AppDriver.app().startService(new Intent(AppDriver.app(), DefinitionUpdateService.class).setAction("EventDefinition"));
        AppDriver.runUntil(() -> saved.size() == 2);
        AssessmentManager.getEventBus().unregister(listener);

        // Unchanged row counts after the second download show that option and input rows were
        // updated, not added again.
        assertEquals(options, db.getEventOptionDao().countOf());
        assertEquals(inputs, db.getEventInputDao().countOf());
        EventDefinition sleep = AssessmentManager.getEventDefinition("SLEEP", DEPENDENT);
        List<String> titles = new ArrayList<>();
        for (EventOption option : sleep.optionGroups.iterator().next().options) titles.add(option.title);
        // The first option group of SLEEP keeps this order after the update.
        assertEquals(Arrays.asList("Woke up at night", "Nightmare", "Other"), titles);
    }

    @Test
    public void aPhotoForTheNoteIsCroppedAndUploadedWithTheEvent() throws Exception {
        EventInputActivity meal = pick(openChooser(AppDriver.signIn()), "Meal");
        // The camera button needs the permission and an app that handles ACTION_IMAGE_CAPTURE, so
        // both are set up for the shadows.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(meal.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        meal.findViewById(R.id.event_entry_note_camera).performClick();
        ShadowActivity.IntentForResult source = shadowOf(meal).getNextStartedActivityForResult();
        // The picture is written where the app asked for it, and the source returns no data.
        Intent pickPicture = source.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The started intent wraps the picking intent in EXTRA_INTENT, and its EXTRA_OUTPUT names
        // the file to fill.
        File picture = new File(((Uri) pickPicture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A few bytes are written so the file exists with content before the result returns.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        shadowOf(meal).receiveResult(source.intent, Activity.RESULT_OK, null);
        // Idling lets the app act on the picture, which starts the crop screen.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult crop = shadowOf(meal).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop result hands back the same output uri that the crop intent named.
        shadowOf(meal).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        shadowOf(Looper.getMainLooper()).idle();
        meal.findViewById(R.id.event_done_button).performClick();

        // Waits for the upload and for the event to reference it, since the event can reach the
        // server before its related-ids are filled.
        AppDriver.runUntil(() -> !server.assessments(DEPENDENT, "file").isEmpty()
                && eventOfType("MEAL") != null && !((List<?>) eventOfType("MEAL").get("related-ids")).isEmpty());
        Object file = server.assessments(DEPENDENT, "file").get(0).get("id");
        // The event's first related id must be the id of the uploaded file.
        assertEquals(file, ((Map<?, ?>) ((List<?>) eventOfType("MEAL").get("related-ids")).get(0)).get("id"));
    }

    @Test
    public void anObservationPeriodPostsEachRecordOnceCountsThePausedTimeThenAsksForTheMood() throws Exception {
        EventPopupActivity chooser = openChooser(AppDriver.signIn());
        // open has just added the chooser's controller, so the last entry of OPEN is the chooser.
        ActivityController<? extends Activity> chooserScreen = OPEN.get(OPEN.size() - 1);
        GridView all = (GridView) chooser.findViewById(R.id.allEventGridView);
        AppDriver.runUntil(() -> all.getAdapter().getCount() == 7);

        chooser.findViewById(R.id.timerButtonContainer).performClick();
        // Taken right after the tap, so the measured wall time is slightly shorter than the
        // period.
        long started = System.currentTimeMillis();
        AppDriver.runUntil(() -> eventOfType("OBSERVATION_STARTED") != null);
        // During the period the all grid holds only these four events.
        assertEquals(Arrays.asList("Meal", "Relaxing", "Social interaction", "Tantrum"), titles(all));
        assertEquals(View.GONE, chooser.findViewById(R.id.frequentEventGridView).getVisibility());
        // Back is consumed, so the chooser stays open while the period runs.
        assertTrue(chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Events without a follow-up are logged at once, as observed.
        for (String title : Arrays.asList("Meal", "Social interaction")) {
            all.performItemClick(null, titles(all).indexOf(title), 0);
            // These events start no screen; a tap logs the event directly.
            assertEquals(null, shadowOf(chooser).getNextStartedActivity());
            AppDriver.settle(1000); // a person's pace: each post is through before the next tap
        }
        assertEquals(Arrays.asList("observed"), awaitServerEvent("MEAL").get("state"));
        // Events logged during the period carry the state "observed"; Social interaction posts as
        // SOCIAL.
        assertEquals(Arrays.asList("observed"), awaitServerEvent("SOCIAL").get("state"));
        AppDriver.screenshot(chooser, "observation-period");

        // The period goes on while the chooser waits behind Relaxing's entry screen.
        EventInputActivity relaxing = pick(chooser, "Relaxing");
        // Pausing the chooser mimics it sitting behind the entry screen.
        chooserScreen.pause();
        pressOption(relaxing, "Music");
        relaxing.findViewById(R.id.event_done_button).performClick();
        awaitServerEvent("RELAXING");
        // Relaxing with Music posts two events: RELAXING and RELAXING-MUSIC with the chosen
        // option.
        assertEquals(Arrays.asList("Music"), awaitServerEvent("RELAXING-MUSIC").get("selectedOptions"));
        // Three seconds pass while the chooser is paused; the period's duration must still count
        // them.
        AppDriver.settle(3000);
        chooserScreen.resume();

        AppDriver.settle(1500);
        chooser.findViewById(R.id.timerButtonContainer).performClick();
        long wall = System.currentTimeMillis() - started;
        AppDriver.runUntil(() -> eventOfType("OBSERVATION_ENDED") != null);
        AppDriver.settle(1000);
        List<String> types = new ArrayList<>();
        for (Map<String, Object> e : server.assessments(DEPENDENT, "event")) types.add((String) e.get("eventTypeID"));
        types.sort(null);
        // Sorted types with one entry each show that every record was posted exactly once.
        assertEquals(Arrays.asList("MEAL", "OBSERVATION_ENDED", "OBSERVATION_STARTED", "RELAXING", "RELAXING-MUSIC", "SOCIAL"), types);
        double minutes = ((Number) eventOfType("OBSERVATION_ENDED").get("duration")).doubleValue();
        // Allows 2500 ms of slack; for a wall time of 9000 ms, the duration must exceed 6500 ms,
        // about 0.108 minutes.
        assertTrue(minutes * 60000 + " ms for " + wall, minutes * 60000 > wall - 2500);
        Intent mood = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MoodReportActivity.class.getName(), mood.getComponent().getClassName());
        // Ending the period asks for a mood report flagged as part of the period.
        assertTrue(mood.getBooleanExtra("isObservationPeriod", false));
        // After the period the all grid returns to all seven events.
        assertEquals(7, titles(all).size());
    }

    @Test
    public void aMoodReportCarriesTheGridPositionAndTheChosenActivities() throws Exception {
        MoodReportActivity mood = pick(openChooser(AppDriver.signIn()), "Mood Report", MoodReportActivity.class);
        StarMapImageView map = (StarMapImageView) mood.findViewById(R.id.starMapImage);
        // A nonzero width shows the view was laid out, so the touch at 75% width and 25% height
        // lands inside it.
        assertTrue(map.getWidth() > 0);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, map.getWidth() * 0.75f, map.getHeight() * 0.25f, 0));

        mood.findViewById(R.id.mood_report_activities_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(mood).getNextStartedActivityForResult();
        // The selection screen is opened from the started intent, and its result is handed back to
        // the mood screen by hand.
        ActivitySelectionActivity selection = open(ActivitySelectionActivity.class, started.intent);
        ListView list = (ListView) selection.findViewById(R.id.mood_activities_listview);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckedTextView row = (CheckedTextView) list.getChildAt(i);
            // Only the rows titled Playing and Reading are tapped.
            if (row.getText().toString().equals("Playing") || row.getText().toString().equals("Reading")) row.performClick();
        }
        shadowOf(selection).clickMenuItem(R.id.action_done);
        shadowOf(mood).receiveResult(started.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        AppDriver.screenshot(mood, "mood-report");
        mood.findViewById(R.id.mood_report_done_button).performClick();

        Map<String, Object> report = awaitServerEvent("MOOD_REPORT");
        DecimalFormat ratio = new DecimalFormat("#0.0000");
        // The posted positions are the map's offset ratios written with four decimals.
        assertEquals(ratio.format(map.getXOffsetRatio()), report.get("xPercentage"));
        assertEquals(ratio.format(map.getYOffsetRatio()), report.get("yPercentage"));
        assertTrue(map.getXOffsetRatio() > 0.4 && map.getYOffsetRatio() > 0.4);
        assertEquals(Arrays.asList("Playing", "Reading"), report.get("selectedActivities"));
        // A mood report logged from the chooser outside a period carries the state "regular".
        assertEquals(Arrays.asList("regular"), report.get("state"));
    }

    // ---- faults ----

    @Test
    public void theOtherFieldOfASingleChoiceTakesTheChoiceFromTheOptionChosenBefore() throws Exception {
        EventInputActivity relaxing = pick(openChooser(AppDriver.signIn()), "Relaxing");
        pressOption(relaxing, "Reading");
        // Relaxing's group is single choice: typing in its Other field is choosing Other instead.
        EditText other = (EditText) otherOption(relaxing).getView().findViewById(R.id.options_group_cell_manual_input);
        // Focusing the field first is what turns typing into choosing Other.
        assertTrue(other.requestFocus());
        other.setText("Painting");
        relaxing.findViewById(R.id.event_done_button).performClick();

        // The typed text is posted as the Other event's chosen option.
        assertEquals(Arrays.asList("Painting"), awaitServerEvent("RELAXING-OTHER").get("selectedOptions"));
        List<String> types = new ArrayList<>();
        for (Map<String, Object> e : server.assessments(DEPENDENT, "event")) types.add((String) e.get("eventTypeID"));
        types.sort(null);
        // No RELAXING-READING is posted, because typing in Other replaced Reading as the choice.
        assertEquals(Arrays.asList("RELAXING", "RELAXING-OTHER"), types);
    }

    @Test
    public void anEntryScreenRecreatedByARotationPostsTheEvent() throws Exception {
        pick(openChooser(AppDriver.signIn()), "Tantrum");
        // The device turns: the system recreates the entry screen from its saved state.
        ActivityController<? extends Activity> screen = OPEN.get(OPEN.size() - 1);
        // The recreated controller is still the one in OPEN, and get now returns the new activity.
        EventInputActivity input = (EventInputActivity) screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) input.findViewById(R.id.event_entry_duration_seekbar)).setProgress(10);
        checkSegment(input, "How did it end?", 1);
        checkSegment(input, "How intense?", 2);
        pressOption(input, "Noise");
        input.findViewById(R.id.event_done_button).performClick();

        Map<String, Object> posted = awaitServerEvent("TANTRUM");
        // Values set after the recreation are posted as usual: progress 10 gives duration "15".
        assertEquals("15", posted.get("duration"));
        assertEquals("1", posted.get("rating"));
        assertEquals("2", posted.get("intensity"));
        assertEquals(Arrays.asList("Noise"), posted.get("selectedOptions"));
    }

    @Test
    public void aPortalsEventIsStoredWithItsUpdateAndEditedAsTheScreenShowsIt() throws Exception {
        // The web portal logged a tantrum of 12 minutes, not a step of the app's 5, with no mood
        // position.
        Map<String, Object> tantrum = new HashMap<>();
        tantrum.put("type", "event");
        tantrum.put("eventTypeID", "TANTRUM");
        tantrum.put("title", "Tantrum");
        // An hour in the past, in ISO 8601 with a zone offset, as the server stores it.
        tantrum.put("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date(System.currentTimeMillis() - 3600000)));
        tantrum.put("duration", "12");
        tantrum.put("rating", "2");
        tantrum.put("intensity", "1");
        tantrum.put("xPercentage", null);
        tantrum.put("yPercentage", null);
        // Posted to the server before sign-in, so the app first sees the event through its
        // download.
        String id = server.post(DEPENDENT, tantrum);
        MainActivity main = AppDriver.signIn();
        GridView all = (GridView) openChooser(main).findViewById(R.id.allEventGridView);
        // Waiting for Tantrum in the grid lets the definitions load before the local event is
        // looked up.
        AppDriver.runUntil(() -> titles(all).contains("Tantrum"));
        Event stored = awaitLocalEvent(id);

        // The download keeps the server's update time; the editor shows the duration it posts.
        Object updated = ((Map<?, ?>) serverEvent(id).get("updated")).get("timestamp");
        // Compared in milliseconds, so how each side writes the zone doesn't matter.
        assertEquals(ISO8601Utils.parse((String) updated, new ParsePosition(0)).getTime(), stored.assessmentUpdateTime.timestamp.getTime());

        Intent edit = new Intent(main, EventInputActivity.class).putExtra("editableEvent", Parcels.wrap(stored));
        EventInputActivity editor = open(EventInputActivity.class, edit);
        shadowOf(Looper.getMainLooper()).idle();
        // The duration text is read before saving, to compare it with what the save posts.
        String shown = ((TextView) editor.findViewById(R.id.event_entry_duration_number)).getText().toString();
        editor.findViewById(R.id.event_done_button).performClick();

        AppDriver.runUntil(() -> "2".equals(serverEvent(id).get("version")));
        Map<String, Object> edited = serverEvent(id);
        // The editor must show the same minutes it then posts.
        assertEquals(edited.get("duration") + " minutes", shown);
        // Positions that were null on the portal's event stay null after the edit.
        assertEquals(null, edited.get("xPercentage"));
        assertEquals(null, edited.get("yPercentage"));
    }

    @Test
    public void aMoodReportPostsItsPositionWithADecimalPointInACommaLocale() throws Exception {
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            MoodReportActivity mood = pick(openChooser(AppDriver.signIn()), "Mood Report", MoodReportActivity.class);
            StarMapImageView map = (StarMapImageView) mood.findViewById(R.id.starMapImage);
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, map.getWidth() * 0.75f, map.getHeight() * 0.25f, 0));
            mood.findViewById(R.id.mood_report_done_button).performClick();

            Map<String, Object> report = awaitServerEvent("MOOD_REPORT");
            // The expected strings use US symbols, so the posted ratio must use a decimal point in
            // any default locale.
            DecimalFormat ratio = new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.US));
            assertEquals(ratio.format(map.getXOffsetRatio()), report.get("xPercentage"));
            assertEquals(ratio.format(map.getYOffsetRatio()), report.get("yPercentage"));
        } finally {
            // Restores the default locale so later tests run in their usual locale.
            Locale.setDefault(before);
        }
    }

    // ---------------------------------------------------------------------------------------------

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup brings the screen to resumed; the controller is recorded so the screen can be
        // closed later.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    private static void close(ActivityController<? extends Activity> screen) {
        // A screen already destroyed is skipped, so one that closeFinished handled isn't closed
        // twice.
        if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
    }

    /** Closes the screens that have finished, as the system does. */
    static void closeFinished() {
        // Called from polling loops, so finished screens are destroyed while a test waits, as the
        // system would destroy them.
        for (ActivityController<? extends Activity> screen : OPEN) {
            if (screen.get().isFinishing()) close(screen);
        }
    }

    /**
     * Opens the chooser as the dashboard's quick-event button does, after the dashboard has asked
     * for the dependent's latest changes (which brings the frequent events).
     */
    static EventPopupActivity openChooser(MainActivity main) {
        // The sign-in's poll replaces the stored events with the server's: let it finish first.
        AppDriver.runUntil(() -> AppDriver.ran(AssessmentUpdateService.class, "GET", DEPENDENT));
        // Lets the sign-in's poll apply its result before the dashboard's request starts.
        AppDriver.settle(500);
        // Asks for the latest changes of the session's current dependent, which bring the frequent
        // events.
        AssessmentManager.startLastReceivedUpdate(SessionManager.getInstance().getDependent().getUid());
        return open(EventPopupActivity.class, new Intent(main, EventPopupActivity.class));
    }

    static List<String> titles(GridView grid) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        // Each adapter item is an EventDefinition, and titles keep the adapter's order.
        for (int i = 0; i < adapter.getCount(); i++) out.add(((EventDefinition) adapter.getItem(i)).title);
        return out;
    }

    /**
     * Taps the event in the chooser's all-events grid and opens the screen that the tap starts.
     */
    static <T extends Activity> T pick(EventPopupActivity chooser, final String title, Class<T> screen) {
        final GridView all = (GridView) chooser.findViewById(R.id.allEventGridView);
        // Waits until the title appears in the grid, since definitions may still be loading.
        AppDriver.runUntil(() -> titles(all).contains(title));
        int position = titles(all).indexOf(title);
        // The position also serves as the item id of the click.
        all.performItemClick(null, position, position);
        Intent next = shadowOf(chooser).getNextStartedActivity();
        // Fails the test if the tap started a screen other than the expected one.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T opened = open(screen, next);
        // Idling lets the new screen's posted setup run before the caller uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    static EventInputActivity pick(EventPopupActivity chooser, String title) {
        return pick(chooser, title, EventInputActivity.class);
    }

    private static void pickDate(EventInputActivity input, Calendar when) {
        ((View) input.findViewById(R.id.event_entry_time_picker_text).getParent()).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date brings up the time picker, so the looper is idled before the latest
        // dialog is read again.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the location row, picks the location in the screen it opens and hands the result back.
     */
    private static void pickLocation(EventInputActivity input, String location) {
        ((View) input.findViewById(R.id.event_entry_location_picker_text).getParent()).performClick();
        ShadowActivity.IntentForResult started = shadowOf(input).getNextStartedActivityForResult();
        // The location row starts the picker for a result, and the picker is opened from that
        // intent.
        JournalLocationActivity picker = open(JournalLocationActivity.class, started.intent);
        ListView list = (ListView) picker.findViewById(R.id.journal_location_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter, so rows are checked without being laid out on
            // screen.
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.journal_location_description);
            if (text.getText().toString().equals(location)) list.performItemClick(null, i, i);
        }
        // Tapping a location finishes the picker with a result, which is then handed back to the
        // entry screen.
        assertTrue(picker.isFinishing());
        shadowOf(input).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the index-th (1-based) button of the segmented question.
     */
    private static void checkSegment(EventInputActivity input, String question, int index) {
        // Searches every fragment for a SegmentedControlFragment whose question text matches;
        // index 1 taps child 0, and an unknown question fails the test.
        for (Fragment f : input.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof SegmentedControlFragment)) continue;
            View view = f.getView();
            if (((TextView) view.findViewById(R.id.event_segmented_control_question)).getText().toString().equals(question)) {
                RadioGroup group = (RadioGroup) view.findViewById(R.id.event_segmented_group_container);
                group.getChildAt(index - 1).performClick();
                return;
            }
        }
        throw new AssertionError("no question " + question);
    }

    private static EventOptionFragment option(EventInputActivity input, String title) {
        // Matches the option cell by the text shown in its title view; an unknown title fails the
        // test.
        for (Fragment f : input.getSupportFragmentManager().getFragments()) {
            if (f instanceof EventOptionFragment
                    && ((TextView) f.getView().findViewById(R.id.options_group_cell_text)).getText().toString().equals(title)) {
                return (EventOptionFragment) f;
            }
        }
        throw new AssertionError("no option " + title);
    }

    /** The option cell whose free-text field stands for its title: the group's 'other' option. */
    private static EventOptionFragment otherOption(EventInputActivity input) {
        // Returns the first option cell whose manual input field is visible.
        for (Fragment f : input.getSupportFragmentManager().getFragments()) {
            if (f instanceof EventOptionFragment
                    && f.getView().findViewById(R.id.options_group_cell_manual_input).getVisibility() == View.VISIBLE) {
                return (EventOptionFragment) f;
            }
        }
        throw new AssertionError("no other option");
    }

    private static void pressOption(EventInputActivity input, String title) {
        // Tapping the cell background toggles the option, so pressing twice unpresses it.
        option(input, title).getView().findViewById(R.id.event_option_cell_background).performClick();
    }

    /**
     * Returns the server event with this id, or null when there is none yet.
     */
    private Map<String, Object> serverEvent(Object id) {
        for (Map<String, Object> e : server.assessments(DEPENDENT, "event")) {
            if (e.get("id").equals(id)) return e;
        }
        return null;
    }

    private Map<String, Object> eventOfType(String type) {
        // Closing finished screens on each poll lets their teardown run while the test waits.
        closeFinished();
        for (Map<String, Object> e : server.assessments(DEPENDENT, "event")) {
            // Returns the first event of the type; tests that need each type once check the full
            // list instead.
            if (type.equals(e.get("eventTypeID"))) return e;
        }
        return null;
    }

    private Map<String, Object> awaitServerEvent(String type) {
        // After the wait the event is fetched again, because the wait only reports that it exists.
        AppDriver.runUntil(() -> eventOfType(type) != null);
        return eventOfType(type);
    }

    /**
     * The event as the journal reads it from the app's database, once it carries the server's id.
     */
    private static Event awaitLocalEvent(String id) throws Exception {
        // The list carries the query result out of the polling lambda and is emptied before each
        // try.
        final List<Event> found = new ArrayList<>();
        AppDriver.runUntil(() -> {
            closeFinished();
            found.clear();
            // Looks up the local row by the server's id, which appears only once the server has
            // answered.
            found.addAll(DatabaseHelper.getInstance(AppDriver.app()).getEventDao().queryForEq("id", id));
            return !found.isEmpty();
        });
        return found.get(0);
    }
}
