/*
 * Base class for the app's Robolectric tests. Before each test it clears cached singletons and a
 * static help flag through reflection. After each test it closes any probe server and removes the
 * HTTP proxy properties. goOnline and goOffline steer the app's connectivity probe by pointing the
 * standard proxy properties at a local server or at a port with none. The remaining helpers drain
 * the main looper, start MainActivity, look up fragments and click views, idling where needed so
 * that posted work has run before assertions.
 */
package com.ralrolia.period;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralrolia.period.fragments.calendar.CalendarFragment;
import com.ralrolia.period.services.LocaleManager;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared set-up: the app's singletons start fresh for every test, as in a new process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private ServerSocket probeServer;
    /**
     * Set by startMain so that tests can drive later lifecycle steps of the same activity.
     */
    protected ActivityController<MainActivity> mainController;

    @Before
    public void resetSingletons() throws Exception {
        // Clearing these statics keeps state from one test out of the next. This relies on each
        // class holding a static field with exactly this name, because getDeclaredField throws
        // NoSuchFieldException otherwise.
        setStatic(SettingsStore.class, "instance", null);
        setStatic(LocaleManager.class, "instance", null);
        setStatic(AnalyticsTracker.class, "instance", null);
        setStatic(GoogleAnalytics.class, "instance", null);
        setStatic(CalendarFragment.class, "helpShown", false);
    }

    @After
    public void stopProbeServer() throws Exception {
        if (probeServer != null) {
            probeServer.close();
        }
        // Removing both properties after each test stops one test's goOnline or goOffline from
        // routing the next test's probe.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * InternetChecker probes a fixed address; the JVM's standard proxy setting points it at a
     * server on this machine that answers 200, so the app sees itself online.
     */
    protected void goOnline() throws Exception {
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        probeServer = server;
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    // A single read consumes the request, up to 4096 bytes, without parsing it, so
                    // every request gets the same empty 200 response.
                    socket.getInputStream().read(new byte[4096]);
                    OutputStream out = socket.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("US-ASCII"));
                    out.flush();
                } catch (Exception closed) {
                }
            }
        });
        // As a daemon, the thread does not keep the JVM alive if a test never closes the server.
        thread.setDaemon(true);
        thread.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
    }

    /** Without a proxy server, the probe cannot connect and the app sees itself offline. */
    protected void goOffline() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    /** Runs the main looper until the condition holds, while background tasks (the probe) finish. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of idle plus a 10 ms sleep, about 3 seconds in all, give background
        // threads time to post their results. The loop stops early once the condition holds. The
        // final idle runs either way, and a false condition raises no error here, so callers must
        // still assert it.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected SettingsStore store() {
        return SettingsStore.getInstance(app());
    }

    /** Starts MainActivity as the app does and lets posted work run. */
    protected MainActivity startMain() {
        // Robolectric's setup runs create, start, postCreate, resume and visible in that order
        // before the looper is drained.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return mainController.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    protected static Fragment fragmentIn(FragmentActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    protected static void click(View root, int id) {
        // performClick runs the listener synchronously, and the following idle lets anything the
        // listener posted to the main looper run.
        root.findViewById(id).performClick();
        idle();
    }
}
