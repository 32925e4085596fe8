/*
 * Answers the daily tracker scales through their views as a person would and checks what reaches
 * the StubServer. A scale is first downloaded by a last-changes poll; the morning scale runs in
 * DailyTrackerActivity and the evening one inside MainActivity. Each step (answer, touchMoodGrid,
 * click) sends touches or clicks and then calls show, which runs the main looper and draws the
 * window with native graphics, so the screen has laid out and reacted before the next step reads
 * it. assertPosted waits for the posts and compares them in order with question ids and values,
 * where mood values come from the coordinates touchMoodGrid computed.
 */
package com.draledor.mobile_and;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.DailyTrackerActivity;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.models.DailyTracker.DailyTracker;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The morning scale (to-do item → DailyTrackerActivity) and the evening scale (dashboard →
 * MainActivity.showEveningScale), answered card by card as a person does: a drag on the scale,
 * a touch on the mood grid, back, next and done.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyTrackerTest {

    /**
     * Scale rows by value: index 0 is a placeholder, so a value from 1 to 8 picks its row
     * directly, e.g. ROWS[6] is tracker_scale_6.
     */
    private static final int[] ROWS = {0, R.id.tracker_scale_1, R.id.tracker_scale_2, R.id.tracker_scale_3,
            R.id.tracker_scale_4, R.id.tracker_scale_5, R.id.tracker_scale_6, R.id.tracker_scale_7, R.id.tracker_scale_8};

    private StubServer server;
    /**
     * Signed-in MainActivity: the context for tracker intents and the host of the evening scale.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server = AppDriver.freshStart();
        main = AppDriver.signIn();
    }

    @Test
    public void theMorningScaleAnsweredCardByCardReachesTheServer() throws Exception {
        DailyTrackerActivity screen = openMorningScale();
        assertEquals("How well did they sleep?", text(screen, R.id.trackerCardMessage));
        assertEquals("Very well", text(screen, R.id.anchor_max_label));
        // Progress on the first of three cards; the last card shows 100.
        assertEquals(25, progress(screen));
        answer(screen, 6);
        click(screen, R.id.tracker_next_icon);

        assertEquals("Mark their mood on waking", text(screen, R.id.instructions));
        // The low-activity tip opens a dialog that its done icon must close.
        click(screen, R.id.lowActivityContainer);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.mood_low_activity_tip_title), ((TextView) tip.findViewById(R.id.titleTextView)).getText().toString());
        tip.findViewById(R.id.doneIcon).performClick();
        assertFalse(tip.isShowing());
        // The returned strings are the mood values the post is expected to hold.
        String[] mood = touchMoodGrid(screen, 0.75f, 0.25f);
        click(screen, R.id.tracker_next_icon);

        assertEquals("How easily did they fall asleep?", text(screen, R.id.trackerCardMessage));
        assertEquals(100, progress(screen));
        answer(screen, 3);
        // Saves an image of the screen to target/screens before finishing.
        shot(screen, "daily-tracker-morning");
        click(screen, R.id.tracker_done_icon);

        assertTrue(screen.isFinishing());
        // Three answers, in card order.
        assertPosted("morningScale", "ms-sleep-quality", "6", "ms-mood", mood, "ms-sleep-onset", "3");
    }

    @Test
    public void goingBackAndChangingAnswersPostsTheNewOnesOnly() throws Exception {
        DailyTrackerActivity screen = openMorningScale();
        answer(screen, 6);
        click(screen, R.id.tracker_next_icon);
        touchMoodGrid(screen, 0.1f, 0.1f);
        click(screen, R.id.tracker_next_icon);
        answer(screen, 3);

        click(screen, R.id.tracker_back_icon);
        // With integer division 75 / 2 is 37, so the middle card, reached by going back from the
        // last, shows 63.
        assertEquals(100 - 75 / 2, progress(screen)); // one step back from the last card
        click(screen, R.id.tracker_back_icon);
        assertEquals("How well did they sleep?", text(screen, R.id.trackerCardMessage));
        assertEquals(25, progress(screen));
        // Changed answers replace the first ones, and the post below holds only the second set.
        answer(screen, 2);
        click(screen, R.id.tracker_next_icon);
        String[] mood = touchMoodGrid(screen, 0.6f, 0.9f);
        click(screen, R.id.tracker_next_icon);
        answer(screen, 5);
        click(screen, R.id.tracker_done_icon);

        assertPosted("morningScale", "ms-sleep-quality", "2", "ms-mood", mood, "ms-sleep-onset", "5");
    }

    @Test
    public void aScaleLeftForAnotherAppKeepsItsCardAndAnswers() throws Exception {
        // Built through a controller that is kept for the lifecycle calls below.
        scaleDownloaded("morningScale", 3);
        ActivityController<DailyTrackerActivity> controller = Robolectric.buildActivity(DailyTrackerActivity.class,
                new Intent(main, DailyTrackerActivity.class)).setup();
        DailyTrackerActivity screen = controller.get();
        show(screen);
        answer(screen, 6);
        click(screen, R.id.tracker_next_icon);
        String[] mood = touchMoodGrid(screen, 0.75f, 0.25f);
        int progress = progress(screen);

        // The lifecycle of leaving for another app and coming back; the mood card and its progress
        // must be as they were.
        controller.pause().stop().restart().resume();
        show(screen);
        assertEquals("Mark their mood on waking", text(screen, R.id.instructions));
        assertEquals(progress, progress(screen));
        click(screen, R.id.tracker_next_icon);
        answer(screen, 3);
        click(screen, R.id.tracker_done_icon);

        assertPosted("morningScale", "ms-sleep-quality", "6", "ms-mood", mood, "ms-sleep-onset", "3");
    }

    @Test
    public void anUnansweredCardIsRefused() throws Exception {
        DailyTrackerActivity screen = openMorningScale();
        View next = screen.findViewById(R.id.tracker_next_icon);
        // The next icon stays hidden until a value is chosen, so click, which asserts isShown,
        // can't be used and performClick is called directly.
        assertFalse(next.isShown());

        next.performClick();
        AppDriver.settle(300);
        // The refusal shows a toast asking for a value, stays on the first card and posts nothing.
        assertEquals(screen.getString(R.string.tracker_select_value), ShadowToast.getTextOfLatestToast());
        assertEquals("How well did they sleep?", text(screen, R.id.trackerCardMessage));
        assertFalse(screen.isFinishing());
        assertTrue(server.assessments("2001", "daily").isEmpty());
    }

    @Test
    public void theEveningScaleFromTheDashboardReachesTheServer() throws Exception {
        scaleDownloaded("eveningScale", 2);
        // The evening scale is shown inside MainActivity, under its own toolbar title.
        main.showEveningScale();
        show(main);
        assertEquals(main.getString(R.string.title_daily_tracker_evening), text(main, R.id.toolbar_title));
        assertEquals("How was behaviour today?", text(main, R.id.trackerCardMessage));
        answer(main, 7);
        click(main, R.id.tracker_next_icon);
        String[] mood = touchMoodGrid(main, 0.3f, 0.7f);
        shot(main, "daily-tracker-evening-mood");
        click(main, R.id.tracker_done_icon);

        // Two answers; the dashboard is then current again with its title restored.
        assertPosted("eveningScale", "es-behaviour", "7", "es-mood", mood);
        assertEquals(MainActivity.Screen.DASHBOARD, main.getCurrentScreen());
        assertEquals(main.getString(R.string.screen_dashboard), text(main, R.id.toolbar_title));
    }

    @Test
    public void aQuestionMovedFromTheOtherScaleIsAskedInTheNewOne() throws Exception {
        // The sign-in's poll downloads both scales: let it finish first.
        AppDriver.runUntil(() -> questions("morningScale").size() == 3 && questions("eveningScale").size() == 2);
        AppDriver.settle(300);
        // The device holds ms-mood as an evening question; the server now has it in the morning.
        DailyTracker stored = new DailyTracker();
        stored.id = "ms-mood";
        stored.uid = "2001";
        stored.scaleType = "eveningScale";
        stored.isDefinition = true;
        DatabaseHelper.getInstance(main).getDailyTrackerDao().create(stored);

        // A new morning-scale download must remove ms-mood from the evening scale and keep it once
        // in the morning scale.
        AssessmentManager.startDailyTrackerGet("2001", "morningScale");
        AppDriver.runUntil(() -> !questions("eveningScale").contains("ms-mood"));
        List<String> morning = questions("morningScale");
        // Still three morning questions, so the moved one is not duplicated.
        assertEquals(3, morning.size());
        assertTrue(morning.containsAll(Arrays.asList("ms-sleep-quality", "ms-mood", "ms-sleep-onset")));
    }

    // ---- a person's steps ----

    private DailyTrackerActivity openMorningScale() {
        // The three morning questions are stored before the screen is built.
        scaleDownloaded("morningScale", 3);
        // As the to-do item starts it.
        DailyTrackerActivity screen = Robolectric.buildActivity(DailyTrackerActivity.class,
                new Intent(main, DailyTrackerActivity.class)).setup().get();
        show(screen);
        return screen;
    }

    /** The dashboard asks for the last changes when it shows, and that downloads the scales. */
    private void scaleDownloaded(String scaleType, int questions) {
        // Starts the poll for account 2001 and waits until exactly that many questions of the
        // scale are stored.
        AssessmentManager.startLastReceivedUpdate("2001");
        AppDriver.runUntil(() -> questions(scaleType).size() == questions);
    }

    private static List<String> questions(String scaleType) {
        List<String> ids = new ArrayList<>();
        List<DailyTracker> list = AssessmentManager.getDailyTrackers("2001", scaleType);
        // getDailyTrackers can return null, which counts as no questions.
        if (list != null) {
            for (DailyTracker t : list) ids.add(t.id);
        }
        return ids;
    }

    /** Drags the card to the scale row of that value. */
    private static void answer(Activity screen, int value) {
        View layout = screen.findViewById(R.id.trackerLayout);
        assertNotNull("the scale is not on screen", layout);
        // Centre of the value's row, from its bounds within its parent, sent to trackerLayout as a
        // press and a release at the same point.
        View row = layout.findViewById(ROWS[value]);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(screen, layout, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, layout, MotionEvent.ACTION_UP, x, y);
    }

    /** Touches the mood grid at that fraction of its width and height; returns the x and y that
     *  the grid stands for there (-1..1, up is positive). */
    private static String[] touchMoodGrid(Activity screen, float fx, float fy) {
        View grid = screen.findViewById(R.id.starMapImage);
        // The touch point is cut to whole pixels and the expected values are computed from those
        // pixels, so they match what the grid received. For a 400 by 400 grid, fx 0.75 gives x 300
        // and (600 - 400) / 400 = 0.5, and fy 0.25 gives y 100 and (400 - 200) / 400 = 0.5,
        // positive because up is positive.
        int w = grid.getWidth(), h = grid.getHeight(), x = (int) (w * fx), y = (int) (h * fy);
        touch(screen, grid, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, grid, MotionEvent.ACTION_UP, x, y);
        return new String[]{Double.toString((double) (2 * x - w) / w), Double.toString((double) (h - 2 * y) / h)};
    }

    private static void touch(Activity screen, View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, and meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        // Each event is followed by show, so its handlers and redraws run before the next event.
        show(screen);
    }

    private static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        // Fails with the view's resource name when the view or a parent is not visible, since a
        // person could not tap it.
        assertTrue("not on screen: " + screen.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
        show(screen);
    }

    /** Runs the looper and draws the window, as the device does for each frame. */
    private static void show(Activity screen) {
        // Two passes of idling the main looper and drawing the decor view into an offscreen
        // ARGB_8888 bitmap, then a last idle, so work posted by one draw is run and drawn again.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = screen.getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int progress(Activity screen) {
        return ((ProgressBar) screen.findViewById(R.id.trackerProgressBar)).getProgress();
    }

    /** The server holds exactly these answers of the scale, in this order: question id, then an
     *  8PointScale value or the mood grid's {x, y}. */
    @SuppressWarnings("unchecked")
    private void assertPosted(String scaleType, Object... expected) {
        // expected holds pairs of question id and value, so half its length is the number of
        // posts.
        int count = expected.length / 2;
        // Waits for at least count posts and then settles, so the exact count checked below also
        // catches extra posts.
        AppDriver.runUntil(() -> server.assessments("2001", "daily").size() >= count);
        AppDriver.settle(300);
        List<Map<String, Object>> posted = server.assessments("2001", "daily");
        assertEquals(count, posted.size());
        for (int i = 0; i < count; i++) {
            Map<String, Object> item = posted.get(i);
            Map<String, Object> answers = (Map<String, Object>) item.get("answers");
            assertEquals(expected[2 * i], item.get("questionId"));
            assertEquals(scaleType, item.get("scaleType"));
            // A String is an 8PointScale value; anything else is a String[] holding the mood
            // grid's x and y.
            if (expected[2 * i + 1] instanceof String) {
                assertEquals(expected[2 * i + 1], answers.get("8PointScale"));
            } else {
                String[] xy = (String[]) expected[2 * i + 1];
                assertEquals(xy[0], answers.get("xPercentage"));
                assertEquals(xy[1], answers.get("yPercentage"));
            }
        }
    }

    private static void shot(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/screens if needed; the PNG format ignores the quality of 100.
        new java.io.File("target/screens").mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
