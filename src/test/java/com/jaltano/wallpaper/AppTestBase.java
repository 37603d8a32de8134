package com.jaltano.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.jaltano.wallpaper.network.SdkUrlApi;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.LocalServer;

/**
 * Joins the tests to the app as the start does: the local server runs in this JVM, the app's
 * base URLs point at it before their first use, and the permissions a person allows are granted.
 */
public abstract class AppTestBase {
    protected static LocalServer server;

    @Before
    public void joinServer() {
        if (server == null) {
            server = LocalServer.start();
            SdkUrlApi.BASE_URL = server.baseUrl();
            SdkUrlApi.BASE_TJ_URL = server.baseUrl();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opens the main screen as the splash does after consent, and waits until the bottom bar has
     * its tabs (the first image page has arrived from the server).
     */
    protected static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isAgree", true)).setup().get();
        waitFor(() -> main.getNavigationBar() != null && main.getNavigationBar().getTextViewList().size() >= 3);
        return main;
    }

    /** Runs the main looper, with the clock moving, until the condition holds (at most 15 s). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            idle(50);
        }
    }

    /** Moves the main looper's clock on by the given time, letting replies from the server arrive. */
    protected static void idle(long millis) {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
