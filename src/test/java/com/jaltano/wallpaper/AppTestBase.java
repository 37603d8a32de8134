package com.jaltano.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jaltano.wallpaper.network.SdkUrlApi;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        return startMain().get();
    }

    /** As openMain, for a test that moves the main screen through its lifecycle. */
    protected static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isAgree", true)).setup();
        MainActivity main = controller.get();
        waitFor(() -> main.getNavigationBar() != null && main.getNavigationBar().getTextViewList().size() >= 3);
        return controller;
    }

    /** Taps the tab of the bottom bar at this position (0 视频, 1 潮流看点, 2 壁纸福利, 3 我的). */
    protected static void tapTab(MainActivity main, int position) {
        ((View) main.getNavigationBar().getTextViewList().get(position).getParent()).performClick();
    }

    /** The first view with this id that is on screen under root, or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T shown(View root, int id) {
        if (root.getId() == id && root.isShown() && root.getGlobalVisibleRect(new Rect())) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of this type under view, or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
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
