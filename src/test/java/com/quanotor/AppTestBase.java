/*
 * Gives every test the same start: a new StubServer, shared static configuration and settings
 * fields reset, a fixed ANDROID_ID, the network online and Picasso's provider registered. After
 * each test the stub stops and Picasso's process-wide singleton is cleared, so the next test
 * builds a fresh one. The static helpers let tests wait on asynchronous work by pumping the main
 * looper and follow the activity hand-offs the app makes.
 */
package com.quanotor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.quanotor.stubs.StubServer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test against a fresh in-process stub server, on a device with an ANDROID_ID and
 * Picasso's provider created, as Android does at start.
 */
public abstract class AppTestBase {
    protected StubServer stub;

    @Before
    public void startStub() throws Exception {
        stub = StubServer.start(0, Paths.get("stubs", "server"));
        // Both urls point at the running stub, so the app's merchant requests and its directions
        // lookups all reach it.
        UniversalVariable.api_base_url = stub.baseUrl();
        UniversalVariable.directions_url = stub.baseUrl() + "/maps/api/directions/json";
        UniversalVariable.company_id = "1";
        // Statics live on between tests in one JVM, so values left by an earlier test, such as a
        // loaded theme colour, are wiped here.
        UniversalVariable.android_device_id = null;
        MainActivity.theme_color = MainActivity.member_status = MainActivity.com_name = MainActivity.share_url = null;
        // MainActivity sends this value as device_id, and saveMemberDetails posts the same id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-under-test");
        setOnline(true);
        // Must happen before any Picasso.get(), which depends on the context this provider
        // records.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.quanotor.com.squareup.picasso");
    }

    @After
    public void stopStub() throws Exception {
        stub.stop();
        // Picasso keeps a private static singleton. Reflection sets it to null so the next test's
        // Picasso.get() builds a new one, and the old instance is shut down to stop its threads.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso picasso = (Picasso) singleton.get(null);
        singleton.set(null, null);
        if (picasso != null) picasso.shutdown();
    }

    /** Saves member details for the device under test, as a member would have done before. */
    public void saveMemberDetails() throws Exception {
        // Posts straight to the stub, bypassing the app, with fixed test values for the form
        // fields that the member-update endpoint takes.
        HttpURLConnection conn = (HttpURLConnection) new URL(stub.baseUrl()
                + "/customer/native_api/v2/merchant/1/shake_campaign/member/update").openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write("payload=p&device_id=device-under-test&name=Ann+Lee&email=ann%40example.com&handphone=0123"
                .getBytes(StandardCharsets.UTF_8));
        // Any answer that does not begin with status 1 fails the test at once.
        if (!new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("{\"status\":\"1\""))
            throw new AssertionError("details not saved");
    }

    /** Takes the device's network away, or gives it back. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first call keeps Robolectric's default NetworkInfo, so going back online restores
        // that same object.
        if (network == null) network = cm.getActiveNetworkInfo();
        // A null active network is what CheckNetworkStatus reads as offline.
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    private static NetworkInfo network;

    /** Lets background tasks finish and the main looper run until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each advancing 50 ms of looper time and sleeping 10 ms of real time,
        // about 5 seconds of wall time before giving up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives AsyncTask and Picasso threads time to finish; idling the looper
            // alone only runs work already posted to the main thread.
            Thread.sleep(10);
        }
        // Checked once more, so a condition met in the last round still passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out waiting");
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The toast that the action leads to, once its background work is done. */
    public static String toastAfter(Runnable action) throws InterruptedException {
        // Cleared first, so an older toast cannot satisfy the wait.
        ShadowToast.reset();
        action.run();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the activity that the given one asked for, as the device would. */
    public static <T extends Activity> T launchNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity also removes that intent, so each started activity can be claimed
        // only once.
        if (next == null || !next.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        // The app's own intent is passed on, so its extras reach the new activity.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The app's start: MainActivity loads the settings and hands on to the campaign list. */
    public static Activity startApp() throws InterruptedException {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity finishes itself only after handing on to the list, on the online path or
        // the offline one, so finishing marks that hand-off.
        idleUntil(() -> main.isFinishing());
        return launchNext(main, com.quanotor.RedirectActivities.IntentFragActivity.class);
    }
}
