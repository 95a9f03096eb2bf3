/*
 * Robolectric base class. Before each test it starts a ConsentServer on the port of the server_url
 * resource, so the app's DataSource requests reach it, and it stops the server after the test. It
 * also offers helpers to launch MainActivity with or without TAB_FRAGMENT, to drop the network,
 * and to wait while running the main looper.
 */
package com.prisalor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.app_d55695.layout.R;
import com.prisalor.app.MainActivity;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ConsentServer;

/**
 * Runs each test against the stand-in consent server on the app's server-URL setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInServerTest {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected ConsentServer server;

    @Before
    public void startServer() throws IOException {
        // Only the port is taken, so server_url must carry an explicit port, since URI.getPort()
        // gives -1 otherwise.
        server = new ConsentServer(URI.create(context.getString(R.string.server_url)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity launch(String tabFragment) {
        Intent intent = new Intent(context, MainActivity.class);
        if (tabFragment != null) {
            intent.putExtra("TAB_FRAGMENT", tabFragment);
        }
        // setup() runs the lifecycle through resume and makes the window visible. That attaches
        // the window, so the consent popup appears when no extra is given.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected void disconnect() {
        // A null active network makes AppCore.isAnyConnectionAvailable() report offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    // Runs the main looper, its clock going on too, until the condition holds.
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 10-second deadline in real time. Each pass advances the looper by 100ms of virtual
        // time, then sleeps 10ms so worker threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    // Gives background work time to answer.
    protected static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1000;
        // Waits one real second while still running the looper, so posted results get delivered.
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
