/*
 * Robolectric tests that drive the profile screen of a signed-in app against the stub server.
 * setUp makes a fresh server and a signed-in MainActivity, opens the profile through the drawer
 * item at Screen.PROFILE's position, and waits for its name view. The tests then read views, move
 * the dependent spinner or tap the picture. The picture flow is replayed by hand: installCamera
 * makes the capture intent resolvable, writePng supplies the image files that pictureColor later
 * reads, and the chooser and crop results are fed back through the activity's shadow.
 */
package com.draledor.mobile_and;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.results.DependentResult;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.DependentService;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.stubserver.StubServer;
import com.soundcloud.android.crop.CropImageActivity;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile screen: the current dependent, switching dependents in the toolbar, and replacing
 * the picture (take or pick, crop, upload).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = AppDriver.freshStart();
        main = AppDriver.signIn();
        ((ListView) main.findViewById(R.id.main_drawer_list)).performItemClick(null, MainActivity.Screen.PROFILE.ordinal(), 0);
        // The profile views may not exist yet right after the click, and text() and pictureColor()
        // would then fail on a null view.
        AppDriver.runUntil(() -> main.findViewById(R.id.profile_name_text_view) != null);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The colour of the picture's first pixel, or 0 while the placeholder shows. */
    private int pictureColor() {
        Drawable d = ((ImageView) main.findViewById(R.id.fragment_profile_relative_layout)).getDrawable();
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // Only an 8-pixel-wide bitmap counts, which is the size writePng makes; any other bitmap
        // reads as 0, and so does a fully transparent first pixel.
        return b == null || b.getWidth() != 8 ? 0 : b.getPixel(0, 0);
    }

    /** A camera app on the device, with the permission to use it. */
    private void installCamera() throws Exception {
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        packages.addActivityIfNotPresent(camera);
        // Implicit activity intents match only filters with CATEGORY_DEFAULT, so without it the
        // capture intent would not resolve to this activity.
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, filter);
        // Without this grant the tap asks for the permission instead, as the last test shows.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Taps the picture, as a user does, and lets ButterKnife take the next tap. */
    private void tapPicture() {
        main.findViewById(R.id.fragment_profile_relative_layout).performClick();
        AppDriver.settle(50);
    }

    private static void writePng(Uri uri, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(uri.getPath()))) {
            // PNG is lossless, so the quality argument is ignored; the file goes to the URI's
            // path, so the URI has to name a local file.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void theProfileShowsTheFirstDependent() {
        AppDriver.runUntil(() -> pictureColor() != 0);
        // Expected values for the first dependent and the signed-in user, as the fresh server
        // supplies them.
        assertEquals("Alex Giver", text(R.id.profile_name_text_view));
        assertEquals("April 3, 2012", text(R.id.profile_birthday_text_view));
        assertEquals("Carol Giver", text(R.id.profile_currently_logged_in_user));
    }

    /**
     * Records each DependentResult posted on the bus, in order, so a test can count and inspect
     * them.
     */
    public static class Listener {
        final List<DependentResult> results = new ArrayList<>();

        @Subscribe
        public void on(DependentResult result) {
            results.add(result);
        }
    }

    @Test
    public void switchingTheDependentInTheToolbarShowsTheSecondOne() {
        Listener listener = new Listener();
        // Registered before the selection changes, or the DependentChanged post would be missed.
        AssessmentManager.getEventBus().register(listener);
        ((Spinner) main.findViewById(R.id.dependent_spinner)).setSelection(1);
        // Spinner position 1 is the second dependent; the wait ends when the profile shows that
        // dependent's name.
        AppDriver.runUntil(() -> text(R.id.profile_name_text_view).equals("Billie Giver"));

        assertEquals("2002", SessionManager.getInstance().getDependent().getUid());
        assertEquals("2002", AssessmentManager.getCurrentDependentUid());
        // One result: the switch posts a single DependentResult, named DependentChanged, with the
        // new uid as its value.
        assertEquals(1, listener.results.size());
        assertEquals("DependentChanged", listener.results.get(0).name);
        assertEquals("2002", listener.results.get(0).value);
        assertEquals("November 20, 2014", text(R.id.profile_birthday_text_view));
        assertEquals("Billie Giver", text(R.id.current_dependant_dropdown_text));

        // A later download of the dependents (the poll's related-accounts update) keeps the choice.
        AppDriver.ranServices.clear();
        // The record of run services was cleared just above, so the wait below matches only this
        // download.
        AssessmentManager.startDependentDownload("1001");
        AppDriver.runUntil(() -> AppDriver.ran(DependentService.class, "downloadNewDependents", "1001"));
        // Gives the downloaded list time to be applied after the service has run; checking at once
        // could pass before any change of dependent.
        AppDriver.settle(500);
        assertEquals("2002", SessionManager.getInstance().getDependent().getUid());
    }

    @Test
    public void aNewPictureIsCroppedUploadedAndShown() throws Exception {
        AppDriver.runUntil(() -> pictureColor() != 0);
        String oldPath = (String) server.profile("2001").get("picture");
        installCamera();

        tapPicture();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser lists the camera capture intent first among its initial intents.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes the photo where the picker's intent says, and returns no data.
        writePng((Uri) ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT), Color.RED);
        // Null data, as from a camera that only writes to EXTRA_OUTPUT, so the app has to use the
        // URI it chose.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        AppDriver.settle(100);

        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop activity writes the cropped picture to its output and returns that URI.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // Forcing full alpha makes the check ignore transparency: a pixel of 0x80FF0000 becomes
        // 0xFFFF0000, which is Color.RED.
        AppDriver.runUntil(() -> (pictureColor() | 0xFF000000) == Color.RED);

        assertNotEquals(oldPath, server.profile("2001").get("picture"));
    }

    @Test
    public void offlineThePhotoButtonSaysSoAndOpensNothing() throws Exception {
        shadowOf((ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The camera and its permission are present, so only being offline explains why nothing
        // starts.
        installCamera();

        tapPicture();

        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.offline_image_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void beforeTheCameraIsAllowedTheTapAsksForItAndOpensNothing() {
        tapPicture();

        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with this action; the
        // next read being null shows that no chooser or camera was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
