package com.draledor.mobile_and;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.LoginActivity;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.AssessmentUpdateService;
import com.draledor.mobile_and.services.DefinitionUpdateService;
import com.draledor.mobile_and.services.DependentService;
import com.draledor.mobile_and.services.MentisUserService;
import com.draledor.mobile_and.services.appupdate.AppUpdateService;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.mobile_and.util.MainThreadBus;
import com.draledor.stubserver.StubServer;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement server: starts the server, lets the main
 * looper and the started IntentServices run until a condition holds, and signs in as a user does.
 */
public final class AppDriver {

    public static final String CODE = "123456";

    /**
     * Every service intent the app started and the driver ran, in order.
     */
    public static final List<Intent> ranServices = new ArrayList<>();

    /** The request queue of the test before: its answers would land in the next test. */
    private static RequestQueue earlierQueue;

    private AppDriver() {
    }

    /**
     * The replacement server, started once and reseeded for each test, and the app's
     * process-wide singletons cleared as a new process would have them.
     */
    public static StubServer freshStart() {
        // What an earlier test left running lands in this one: its requests' answers (a refusal
        // from the reset server signs this test's user out), and its background tasks, which
        // start services in this test's app. They are cancelled, let finish and dropped.
        if (earlierQueue != null) earlierQueue.cancelAll(request -> true);
        earlierQueue = ApiHolder.getApiClient();
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        try {
            drained.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(app()).clearStartedServices();
        StubServer server = StubServer.start(Uri.parse(app().getString(R.string.default_server)).getPort());
        server.reset();
        SessionManager.reset();
        ranServices.clear();
        clearStatic(DatabaseHelper.class, "instance");
        clearStatic(MentisUserService.class, "instance");
        clearLocks(AssessmentUpdateService.class, "lockedKeys");
        clearLocks(DefinitionUpdateService.class, "lockedTypes");
        clearLocks(AppUpdateService.class, "lockedKeys");
        clearLocks(DependentService.class, "lockedRequests");
        clearLocks(FileProvider.class, "sCache");
        try {
            // A click's debounce from an earlier test is never lifted by that test's looper.
            Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
            debounce.setAccessible(true);
            debounce.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        try {
            // Screens left registered by an earlier test stay on the old bus.
            Field bus = AssessmentManager.class.getDeclaredField("eventBus");
            bus.setAccessible(true);
            bus.set(null, new MainThreadBus());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    private static void clearLocks(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void clearStatic(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper and every service the app starts until the condition holds.
     */
    public static void runUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not reached in time");
                }
                shadowOf(Looper.getMainLooper()).idle();
                runStartedServices();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the looper and services run for a while, for checks that something does not happen.
     */
    public static void settle(long millis) {
        final long end = System.currentTimeMillis() + millis;
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        ShadowApplication shadowApp = shadowOf(app());
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            ranServices.add(intent);
            Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(service, intent).create().get().onStartCommand(intent, 0, 1);
        }
    }

    /**
     * Enters the sign-in code on the launcher screen and waits until the main screen is started.
     * Returns the main screen, created from the intent the sign-in started.
     */
    public static MainActivity signIn() {
        return signInController().get();
    }

    /**
     * As signIn, giving the main screen's controller, for tests that pause and resume it.
     */
    public static ActivityController<MainActivity> signInController() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.login_code)).setText(CODE);
        login.findViewById(R.id.login_button).performClick();
        final Intent[] next = new Intent[1];
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(login).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // The sign-in screen finished itself: the platform takes it down.
        controller.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    /**
     * Whether the app has started the service with this action (and, when given, this uid).
     */
    public static boolean ran(Class<?> service, String action, String uid) {
        for (Intent intent : ranServices) {
            if (intent.getComponent().getClassName().equals(service.getName()) && action.equals(intent.getAction())
                    && (uid == null || uid.equals(intent.getStringExtra("uid")))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the activity's window into target/screens/NAME.png.
     */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
