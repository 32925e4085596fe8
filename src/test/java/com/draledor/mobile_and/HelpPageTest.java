/*
 * Robolectric tests that drive the help screen of MainActivity and check where its buttons lead.
 * Each test starts fresh, signs in and selects the help screen. It then clicks a button and takes
 * the intent that MainActivity started from Robolectric's shadow. It builds the target activity
 * from that intent and inspects its views. The video test reads the VideoView's private URI and
 * header map by reflection. It then repeats the same HTTP request itself and compares the body
 * byte for byte with the file the stub server serves.
 */
package com.draledor.mobile_and;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.activities.TutorialActivity;
import com.draledor.mobile_and.activities.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The help screen of the main screen: the tutorials it opens and the video it plays from the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpPageTest {

    /**
     * Set anew by setUp before each test; every helper and test clicks on this one activity.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // The order matters: fresh start, then sign-in, then the help screen, then a short settle
        // so its buttons are laid out before a test clicks them.
        AppDriver.freshStart();
        main = AppDriver.signIn();
        main.selectScreen(MainActivity.Screen.HELP.ordinal());
        AppDriver.settle(100);
    }

    /**
     * Robolectric keeps started activities in a queue and getNextStartedActivity takes the oldest
     * one out, so each press returns only the intent its own click started. It returns null when
     * the click started nothing, and the test then fails on the first call made on the intent.
     */
    private Intent press(int button) {
        OnboardingTest.click(main.findViewById(button));
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * getDeclaredField looks only at fields declared on VideoView itself and throws
     * NoSuchFieldException when the platform's VideoView has no field of that name.
     */
    private static Object field(VideoView view, String name) throws Exception {
        Field f = VideoView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view);
    }

    @Test
    public void theHelpPageOpensTheTutorialAndTheOverlays() {
        Intent tutorial = press(R.id.help_page_tutorial_button);
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        TutorialActivity whole = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        // Opened without a TUTORIAL_TYPE extra, the tutorial shows its full pager of seven pages.
        assertEquals(7, ((ViewPager) whole.findViewById(R.id.pager)).getAdapter().getCount());

        // getIntExtra falls back to 0 when the extra is absent, so a 2 here or a 1 below can only
        // come from the button's intent.
        assertEquals(2, press(R.id.mood_report_tutorial_button).getIntExtra("TUTORIAL_TYPE", 0));
        Intent dailyTracker = press(R.id.daily_tracker_tutorial_button);
        assertEquals(1, dailyTracker.getIntExtra("TUTORIAL_TYPE", 0));
        TutorialActivity overlay = Robolectric.buildActivity(TutorialActivity.class, dailyTracker).setup().get();
        // Type 1 gives a one-page overlay: it has no page indicator and no skip button, and its
        // single button reads "Got it" and finishes the activity.
        assertEquals(1, ((ViewPager) overlay.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.GONE, overlay.findViewById(R.id.circle_indicator).getVisibility());
        assertEquals(View.GONE, overlay.findViewById(R.id.skip_button).getVisibility());
        assertEquals("Got it", ((TextView) overlay.findViewById(R.id.continue_button_label)).getText().toString());
        OnboardingTest.click(overlay.findViewById(R.id.continue_button));
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void theVideoIsAskedForFromTheServerWithTheAuthorizationHeader() throws Exception {
        Intent intent = press(R.id.video_button);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView view = (VideoView) video.findViewById(R.id.activity_video_video_view);
        // The expected address is the default_server string resource with the asset path appended.
        // The stub server has to answer at that same address.
        String url = video.getString(R.string.default_server) + "/bundles/mentisbase/assets/Jake.mp4";
        assertEquals(Uri.parse(url), field(view, "mUri"));
        @SuppressWarnings("unchecked")
        Map<String, String> headers = (Map<String, String>) field(view, "mHeaders");
        assertEquals(video.getString(R.string.api_basicauth), headers.get("Authorization"));

        // what the player gets for that request
        HttpURLConnection request = (HttpURLConnection) new URL(url).openConnection();
        // The header value is copied from the VideoView's own map, so the request matches what the
        // player sends. getResponseCode is what actually opens the connection.
        request.setRequestProperty("Authorization", headers.get("Authorization"));
        assertEquals(200, request.getResponseCode());
        assertEquals("video/mp4", request.getContentType());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = request.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; with a 4096-byte buffer a
            // blocking read never returns 0 before then.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        // The path is relative to the working directory, so the test must run from the module root
        // for stubs/server/Jake.mp4 to be found.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/Jake.mp4").toPath()), body.toByteArray());
    }

    @Test
    public void theVideoUpArrowLeaves() {
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, press(R.id.video_button)).setup().get();
        // upArrow is given the video screen's toolbar; clicking its navigation view must finish
        // the activity.
        OnboardingTest.click(OnboardingTest.upArrow((Toolbar) video.findViewById(R.id.activity_video_toolbar)));
        assertTrue(video.isFinishing());
    }
}
