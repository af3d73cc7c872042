/*
 * Gives tests one shared backend server, started when this class is first initialised and never
 * stopped here, together with helpers that read the app's preferences, fake network state and poll
 * until a condition holds. Starting the server also sets the app's URL system properties, so those
 * properties point at it only after this class has been initialised.
 */
package com.selsavel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The backend stand-in on 127.0.0.1, with the app's URL settings pointed at it, and waiting helpers. */
final class TestBackend {
    /**
     * Built during class initialisation, so a failure to start shows up as an
     * ExceptionInInitializerError on the first use of this class.
     */
    static final BackendServer SERVER = start();

    private static BackendServer start() {
        try {
            // A relative path, so it resolves against the JVM's working directory.
            BackendServer server = new BackendServer(new File("stubs/slides"));
            server.pointAppHere();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online gives a connected Wi-Fi network; offline sets the active network info to null,
        // meaning no connection at all.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The slider JSON as the server gives it. */
    static String sliderJson() throws IOException {
        try (InputStream in = new URL(SERVER.baseUrl() + "?action=get_slider_images_mobile").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper, its clock going on, and the garbage collector while other threads work, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 15000 ms deadline is wall-clock time, not the looper clock that idleFor moves ahead
        // 100 ms on each pass.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            System.gc();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
