package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import com.sun.net.httpserver.HttpServer;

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
        return launch(screen, bundle).get();
    }

    /** Starts the screen as start does; its controller can pause, stop or destroy it. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> screen, Bundle bundle) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent(screen, bundle)).setup();
        idle();
        return controller;
    }

    /** Pulls the screen's refresh layout with the id down, as a swipe does. */
    protected static void pullToRefresh(Activity activity, int id) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(id))).onRefresh();
    }

    /** The live threads of Volley request queues (cache and network dispatchers). */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof CacheDispatcher || t instanceof NetworkDispatcher).count();
    }

    /** Waits until the queues' threads that were stopped have ended; gives the count left. */
    protected static long volleyThreadsAfterStop(long expected) throws InterruptedException {
        return threadsAfterStop(AppHarness::volleyThreads, expected);
    }

    /** Waits until the counted threads that were stopped have ended; gives the count left. */
    protected static long threadsAfterStop(LongSupplier threads, long expected) throws InterruptedException {
        for (int i = 0; i < 100 && threads.getAsLong() > expected; i++) {
            Thread.sleep(20);
        }
        return threads.getAsLong();
    }

    /**
     * Stops the event service and answers every request on its port with the body instead, until
     * the returned server is stopped and startService brings the service back.
     */
    protected static HttpServer replaceService(final String body) throws IOException {
        stopService();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
                URI.create(FirebaseRemoteConfig.getInstance().getString("config_url_base")).getPort()), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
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

    /** Selects the options-menu item as a tap does; gives the activity it started, or null. */
    protected static Intent select(Activity activity, int item) {
        activity.onOptionsItemSelected(new RoboMenuItem(item));
        idle();
        return started(activity);
    }

    /** The text of the text view. */
    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text of the activity's text view with the id. */
    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** The texts of all text views in the view tree, in order, each followed by a line break. */
    protected static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Measures and lays the view out at the size, so that a list makes its row views. */
    protected static <T extends View> T layOut(T view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /** The laid-out row view at the position. */
    protected static View row(RecyclerView rv, int position) {
        return layOut(rv, 1080, 1920).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the row at the position, bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    protected static String rowText(RecyclerView rv, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return texts(holder.itemView);
    }

    /** Starts the list, waits for its rows, taps the row's view (id tap) and returns the bundle it sends. */
    protected static Bundle tapRow(Class<? extends Activity> list, Bundle bundle, int rv, int tap, int row, int minRows) throws Exception {
        Activity activity = start(list, bundle);
        final RecyclerView recycler = activity.findViewById(rv);
        idleUntil(() -> recycler.getAdapter().getItemCount() >= minRows);
        layOut(recycler, 1080, 4000).findViewHolderForAdapterPosition(row).itemView.findViewById(tap).performClick();
        idle();
        Intent intent = started(activity);
        assertNotNull("the row opened no screen", intent);
        return intent.getBundleExtra("extra_bundle");
    }

    /**
     * Runs a share action as the app does on a phone: the storage permission is asked first, and once
     * granted the share starts; the media store that takes the shared picture answers its first
     * insert (Robolectric has no media provider).
     */
    protected static Intent share(Activity activity, Supplier<Intent> action) {
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", action.get().getAction());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowContentResolver media = shadowOf(activity.getContentResolver());
        media.setNextDatabaseIdForInserts(0);
        media.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new ByteArrayOutputStream());
        return action.get();
    }

    /** The database node at the path, as the app would read it once. */
    protected static DataSnapshot read(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        assertNotNull(path, result[0]);
        return result[0];
    }

    /** The remote-config value of the key, which must not be empty. */
    protected static String config(String key) {
        String value = FirebaseRemoteConfig.getInstance().getString(key);
        assertFalse(key, value.isEmpty());
        return value;
    }
}
