/*
 * Robolectric tests for the first-use flow after sign-in: the onboarding questions, the pick of
 * behaviours to track and the tutorial. Robolectric records started activities instead of
 * launching them. So each test takes the intents the sign-in or a screen started and builds the
 * next activity from them itself. Results go back through receiveResult. A fresh stub server per
 * test supplies the seeded users and stores the answers, and the tests poll it until asynchronous
 * sends arrive.
 */
package com.draledor.mobile_and;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.LoginActivity;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.activities.OnBoardingActivity;
import com.draledor.mobile_and.activities.SelectBehaviorsActivity;
import com.draledor.mobile_and.activities.TrackingBehaviorsActivity;
import com.draledor.mobile_and.activities.TutorialActivity;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user who has not been onboarded signs in: the onboarding questions, the behaviours to track
 * and the tutorial, over the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /** The seeded user with no onboarding answers on the server (dependent 2003). */
    static final String NEW_CODE = "222222";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.freshStart();
    }

    /**
     * Idling the main looper runs the work the click posted to the main thread, so assertions see
     * its outcome.
     */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The toolbar's navigation button is found as its first ImageButton child; a toolbar without
     * one fails the test.
     */
    static ImageButton upArrow(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return (ImageButton) toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }

    /** The intent as another activity receives it: its extras copied through a Parcel. */
    static Intent delivered(Intent intent) {
        // The position is reset to 0 before reading so the copy is read from the start; recycling
        // returns the parcel to the pool.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Signs in with the new user's code; returns the screens the sign-in started, in order. */
    private static List<Intent> signInNewUser() {
        // setup() takes the activity through create, start and resume, so its views can be used at
        // once.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_code)).setText(NEW_CODE);
        login.findViewById(R.id.login_button).performClick();
        AppDriver.runUntil(login::isFinishing);
        List<Intent> started = new ArrayList<>();
        // handed out latest first
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) started.add(0, next);
        return started;
    }

    private static OnBoardingActivity startOnboarding() {
        List<Intent> started = signInNewUser();
        return Robolectric.buildActivity(OnBoardingActivity.class, started.get(1)).setup().get();
    }

    private static void tick(OnBoardingActivity onboarding, int row) {
        ListView answers = (ListView) onboarding.findViewById(R.id.questionsListView);
        // The row is a visible child index, which is the adapter position only while the list is
        // not scrolled.
        click(answers.getChildAt(row));
    }

    /** Answers both questions and leaves the onboarding; returns the screen it opens. */
    private static Intent answerTheQuestions(OnBoardingActivity onboarding) {
        // The first next leaves the intro page. Rows 0 and 2 answer question one, and row 1
        // answers question two. The last next leaves the final page and starts the tracking
        // screen.
        click(onboarding.findViewById(R.id.generic_fragment_next_button));
        tick(onboarding, 0);
        tick(onboarding, 2);
        click(onboarding.findViewById(R.id.next_button));
        tick(onboarding, 1);
        click(onboarding.findViewById(R.id.next_button));
        click(onboarding.findViewById(R.id.generic_fragment_next_button));
        return shadowOf(onboarding).getNextStartedActivity();
    }

    @Test
    public void aNewUserAnswersTheOnboardingQuestionsOverTheMainScreen() {
        List<Intent> started = signInNewUser();
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(OnBoardingActivity.class.getName(), started.get(1).getComponent().getClassName());
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class, started.get(1)).setup().get();

        click(onboarding.findViewById(R.id.generic_fragment_next_button));
        assertEquals("Question 1 of 2", onboarding.getSupportActionBar().getTitle().toString());
        // Next stays disabled until question one has an answer ticked.
        assertFalse(onboarding.findViewById(R.id.next_button).isEnabled());
        tick(onboarding, 0);
        tick(onboarding, 2);
        assertTrue(onboarding.findViewById(R.id.next_button).isEnabled());
        click(onboarding.findViewById(R.id.next_button));
        tick(onboarding, 0);
        // Ticking rows 0 then 1 stores only "Twice a day", so the second question keeps a single
        // answer.
        tick(onboarding, 1);
        click(onboarding.findViewById(R.id.next_button));
        click(onboarding.findViewById(R.id.generic_fragment_next_button));

        assertEquals(TrackingBehaviorsActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        // Answers reach the server asynchronously, so the test waits until both are stored before
        // reading them in order.
        AppDriver.runUntil(() -> server.assessments("2003", "onboarding-answers").size() == 2);
        List<Map<String, Object>> stored = server.assessments("2003", "onboarding-answers");
        assertEquals("ONB_1", stored.get(0).get("questionID"));
        assertEquals(Arrays.asList("Following behaviours", "Mood"), stored.get(0).get("answers"));
        assertEquals("ONB_2", stored.get(1).get("questionID"));
        assertEquals(Arrays.asList("Twice a day"), stored.get(1).get("answers"));
        assertEquals("Twice a day", AssessmentManager.getPreferences().getString("notificationAlertFreq", null));
    }

    @Test
    public void aNewUserPicksThreeBehavioursAndTheyAreTrackedOnTheServer() {
        Intent next = answerTheQuestions(startOnboarding());
        TrackingBehaviorsActivity tracking = Robolectric.buildActivity(TrackingBehaviorsActivity.class, next).setup().get();
        // After the first next, the test waits until the four suggested definitions have loaded,
        // then moves on to the tile list.
        click(tracking.findViewById(R.id.generic_fragment_next_button));
        // the definitions that the sign-in asked for while the questions were answered
        AppDriver.runUntil(() -> AssessmentManager.getSuggestedSymptoms("2003").size() == 4);
        click(tracking.findViewById(R.id.generic_fragment_next_button));

        RecyclerView tiles = (RecyclerView) tracking.findViewById(R.id.behaviorsHorizontalList);
        // Four suggested tiles plus a fifth at position 4, which opens the full list.
        assertEquals(5, tiles.getAdapter().getItemCount());
        click(tiles.findViewHolderForAdapterPosition(0).itemView);
        click(tiles.findViewHolderForAdapterPosition(1).itemView);
        View confirm = tracking.findViewById(R.id.generic_fragment_next_button);
        // With two of three picks made, confirm stays disabled.
        assertFalse(confirm.isEnabled());

        // The list is scrolled and idled first because findViewHolderForAdapterPosition only finds
        // positions that have been laid out.
        tiles.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        click(tiles.findViewHolderForAdapterPosition(4).itemView);
        Intent viewAll = shadowOf(tracking).getNextStartedActivity();
        // The intent goes through a parcel, so the new activity reads its extras as it would after
        // a real delivery.
        SelectBehaviorsActivity all = Robolectric.buildActivity(SelectBehaviorsActivity.class, delivered(viewAll)).setup().get();
        RecyclerView rows = (RecyclerView) all.findViewById(R.id.activity_select_behaviors_recycler);
        assertEquals(10, rows.getAdapter().getItemCount());
        click(rows.findViewHolderForAdapterPosition(3).itemView);
        assertEquals("3 of 3 selected", ((Toolbar) all.findViewById(R.id.activity_select_behaviors_toolbar)).getSubtitle().toString());
        click(upArrow((Toolbar) all.findViewById(R.id.activity_select_behaviors_toolbar)));
        // The result is fed back as the tracking screen would receive it on return, with the
        // result intent also parcelled.
        shadowOf(tracking).receiveResult(viewAll, shadowOf(all).getResultCode(), delivered(shadowOf(all).getResultIntent()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirm.isEnabled());

        click(tiles.findViewHolderForAdapterPosition(2).itemView);
        // A fourth pick is refused with a toast, and the selection stays at three.
        assertEquals("You can pick up to 3 behaviours.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, tracking.getSelectedBehaviors().size());

        click(confirm);
        // Confirming opens a dialog; only its positive button sends the three ids, in pick order,
        // to the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.runUntil(() -> !server.assessments("2003", "trackedSymptoms").isEmpty());
        assertEquals(Arrays.asList("sym-irritability", "sym-anxiety", "sym-focus"),
                server.assessments("2003", "trackedSymptoms").get(0).get("dailyTrackerIds"));

        // The next next starts the tutorial and finishes the tracking screen.
        click(tracking.findViewById(R.id.generic_fragment_next_button));
        assertEquals(TutorialActivity.class.getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tracking.isFinishing());
    }

    @Test
    public void theTutorialShowsOnFirstUseOnceAndEndsOnItsLastPage() {
        OnBoardingActivity onboarding = startOnboarding();
        // Onboarding starts the type-0 tutorial on first show; after a page change nothing further
        // is started, so it is shown once.
        Intent first = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(0, first.getIntExtra("TUTORIAL_TYPE", -1));
        click(onboarding.findViewById(R.id.generic_fragment_next_button));
        assertNull(shadowOf(onboarding).getNextStartedActivity());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, first).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.circle_indicator).getVisibility());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.skip_button).getVisibility());
        assertEquals(View.GONE, tutorial.findViewById(R.id.continue_button).getVisibility());
        // Pages are stepped one at a time up to the last, index 6, where skip is hidden and
        // continue is shown.
        for (int page = 1; page < 7; page++) pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tutorial.findViewById(R.id.skip_button).getVisibility());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.continue_button).getVisibility());
        click(tutorial.findViewById(R.id.continue_button));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void anOnboardedUserGoesStraightToTheMainScreen() {
        AppDriver.signIn();
        // An onboarded user gets time to settle, and then no activity has been started on the
        // application.
        AppDriver.settle(300);
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void theUpArrowGoesBackOnePage() {
        OnBoardingActivity onboarding = startOnboarding();
        click(onboarding.findViewById(R.id.generic_fragment_next_button));
        // Next moves from page 0 to page 1; the up arrow returns to page 0 without finishing the
        // activity.
        assertEquals(1, onboarding.getCurrentPage());
        click(upArrow((Toolbar) onboarding.findViewById(R.id.generic_fragment_paging_activity_toolbar)));
        assertEquals(0, onboarding.getCurrentPage());
        assertFalse(onboarding.isFinishing());
    }
}
