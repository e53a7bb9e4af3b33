package com.zenvovio.afmass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zenvovio.afmass.data.DataManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import eventservice.EventService;

/**
 * Shared set-up for the app's tests: the event-service replacement runs for each test class, and each
 * test starts as a fresh process (new Application, fresh Firebase stand-in state) with the app's
 * remote-config defaults loaded, as MainActivity loads them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHarness {

    /** The log-in answer of the event service for the sample visitor M1001. */
    protected static final String VISITOR = "{\"code\":\"1\",\"registrationid\":\"1001\",\"fullname\":\"Ann Visitor\",\"email\":\"ann@example.com\",\"qrcode\":\"M1001\"}";

    private static EventService service;

    protected Application app;

    @BeforeClass
    public static void startService() throws Exception {
        service = EventService.start();
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Before
    public void setUpProcess() {
        app = RuntimeEnvironment.getApplication();
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
    }

    /** Signs the sample visitor in the way Auth does: anonymous Firebase sign-in, then the local log-in. */
    protected void signIn() throws Exception {
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        new DataManager(app).logIn(new JSONObject(VISITOR));
    }

    protected static Intent intent(Class<? extends Activity> screen, Bundle bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("extra_bundle", bundle == null ? new Bundle() : bundle);
        return intent;
    }

    protected static <T extends Activity> T start(Class<T> screen, Bundle bundle) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent(screen, bundle)).setup();
        idle();
        return controller.get();
    }

    /** Runs the main looper's due work for a moment of simulated time. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds (Volley answers arrive from other threads). */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
    }

    /** The activity the given one started last, or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
