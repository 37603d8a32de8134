/*
 * Drives the whole app under Robolectric as one scripted session, starting from its launcher
 * entry. It starts the local server, points both base URLs at it, grants every permission the
 * manifest requests and opens the launcher activity. A hand-kept stack of activity controllers
 * stands in for the system's task. run moves the main looper on in 100 ms steps, and after each
 * step follow pushes activities the top one started, pops finished ones, passes results back and
 * resumes the one below. Each name from the taps property is looked up across the open windows,
 * clicked and followed by more running; the end prints what is on screen and writes a PNG.
 */
package com.jaltano.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.jaltano.wallpaper.network.SdkUrlApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.LocalServer;

/**
 * The start: the local server, then the app launched as Android launches it, the view ids of
 * -Dtaps tapped in order, and at the end the top activity, the texts on screen and
 * target/screen.png. Run with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dtaps="id1,id2"
 * where a name that is no view id taps the view that shows that text (the bottom bar's tabs).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The app's activities, the top one last, each with the start that opened it. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Maps each activity that follow opened to the start request that opened it, so that when it
     * finishes, its result can go back to the activity below; entries are removed as they are
     * used.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> startedBy = new HashMap<>();
    /**
     * Off-screen 1080x1920 canvas that every frame in run draws into; its pixels are never read,
     * since drawing only serves to drive animations.
     */
    private final Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));

    @Test
    public void start() throws Exception {
        LocalServer server = LocalServer.start();
        // Both base URLs are set before open, because the launcher activity may send requests as
        // soon as it is set up.
        SdkUrlApi.BASE_URL = server.baseUrl();
        SdkUrlApi.BASE_TJ_URL = server.baseUrl();
        // Grants exactly what the manifest declares, so no runtime permission prompt stops the
        // flow.
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(requested);

        // Resolves the launcher activity the way a home screen does: ACTION_MAIN with
        // CATEGORY_LAUNCHER, limited to this package; if the manifest has no such activity,
        // launcher is null and the next line throws.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(launch);
        // 6000 ms of looper time is 60 steps of 100 ms, each with a 20 ms real sleep, so splash
        // screens and the first server replies can finish.
        run(6000);

        // With no taps property the split gives one empty string, which is skipped below, as are
        // empty items in a list such as "a,,b".
        for (String name : System.getProperty("taps", "").split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            // getIdentifier returns 0 when the name is no id in that package; find then matches on
            // the exact text shown instead.
            int id = app.getResources().getIdentifier(name.trim(), "id", "com.mileren.dczt.vivo");
            View view = null;
            // The first pass over every window scrolls nothing, so a match that is already visible
            // wins; only if none is found does the second pass scroll matches into view. The
            // ternary keeps the first hit.
            for (View window : windows()) {
                view = view == null ? find(window, id, name.trim(), false) : view;
            }
            for (View window : windows()) {
                view = view == null ? find(window, id, name.trim(), true) : view;
            }
            // A name that is no view id taps what shows that text, such as a tab of the bottom bar.
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                // Climbing stops at the first clickable ancestor or at the decor view, whose
                // parent is not a View; for example, a tab label inside a clickable layout taps
                // that layout.
                view = (View) view.getParent();
            }
            System.out.println("tap " + name.trim() + (view == null ? ": not on screen" : ""));
            if (view != null) {
                view.performClick();
                // 3000 ms after each tap lets the click's requests, activity starts and animations
                // settle before the next name.
                run(3000);
            }
        }

        // An empty stack means every activity has finished.
        System.out.println("top activity: " + (stack.isEmpty() ? "none (the app closed)" : top().getClass().getName()));
        for (View window : windows()) {
            List<String> texts = new ArrayList<>();
            texts(window, texts);
            System.out.println("on screen: " + String.join(" | ", texts));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        }
        screenshot(new File("target/screen.png"));
        server.stop();
    }

    private Activity top() {
        // Callers check that the stack is not empty before calling, since get on an empty list
        // throws.
        return stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The intent must name a class; the app's classes are on the test classpath, so
        // Class.forName can load it, and setup takes it through create to resume.
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** Runs the main looper with the clock moving, following the activities the app starts and ends. */
    private void run(long millis) throws Exception {
        for (long done = 0; done < millis; done += 100) {
            // idleFor moves the clock on and runs the tasks that become due; the real sleep gives
            // OkHttp's threads time to post their replies to the looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // Following after every step means an activity started mid-run is set up before the
            // next step runs.
            follow();
            // A frame: drawing moves on the scroll animations, such as a pager turning to a tab.
            for (View window : windows()) {
                window.draw(frame);
            }
        }
    }

    private void follow() throws Exception {
        // Works on a copy of every entry but the top because the stack changes inside the loop;
        // finished activities below the top are destroyed without passing any result.
        for (ActivityController<? extends Activity> below : new ArrayList<>(stack.subList(0, Math.max(0, stack.size() - 1)))) {
            if (below.get().isFinishing()) {
                stack.remove(below);
                below.destroy();
            }
        }
        // Repeats until the top neither starts nor finishes anything. For example, a splash that
        // starts the main screen and finishes: this call pushes the main screen, and the cleanup
        // above on the next call destroys the splash.
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            // Each call takes one recorded start off the shadow's queue and returns null when none
            // remains; a plain startActivity carries a negative request code, so below no result
            // is sent back for it.
            ShadowActivity.IntentForResult next = shadowOf(top.get()).getNextStartedActivityForResult();
            if (next != null) {
                ResolveInfo target = app.getPackageManager().resolveActivity(next.intent, 0);
                top.pause();
                // No matching activity, or one in another package: the app is treated as sent to
                // the background and brought back.
                if (target == null || !target.activityInfo.packageName.equals(app.getPackageName())) {
                    // Another app opens over this one, and the person comes back.
                    System.out.println("outside the app: " + next.intent);
                    // continue checks the same top again for any further start it made.
                    top.stop().restart().resume();
                    continue;
                }
                open(new Intent(next.intent).setClassName(app, target.activityInfo.name));
                startedBy.put(top(), next);
                // The old top is stopped only after the new one is set up, matching the order a
                // device uses.
                top.stop();
            } else if (top.get().isFinishing()) {
                stack.remove(top);
                top.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    // Looks up the request by the finished activity and, for a start for result,
                    // delivers its result code and data to the new top, keyed by the intent it was
                    // started with.
                    ShadowActivity.IntentForResult by = startedBy.remove(top.get());
                    if (by != null && by.requestCode >= 0) {
                        shadowOf(top()).receiveResult(by.intent, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
                    }
                    stack.get(stack.size() - 1).restart().resume();
                }
            } else {
                return;
            }
        }
    }

    /** The top activity's window, then the app's other open windows (dialogs, popups) in the order they opened. */
    private List<View> windows() {
        // Index 0 is always the top activity's decor view; screenshot relies on that order.
        List<View> windows = new ArrayList<>();
        if (stack.isEmpty()) {
            return windows;
        }
        windows.add(top().getWindow().getDecorView());
        List<View> activityWindows = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            activityWindows.add(c.get().getWindow().getDecorView());
        }
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            // The global root list also holds every activity's decor view; those are excluded so
            // only dialogs and popups are added, and hidden roots are skipped.
            if (root != null && root.getVisibility() == View.VISIBLE && !activityWindows.contains(root)) {
                windows.add(root);
            }
        }
        return windows;
    }

    private static View find(View view, int id, String text, boolean scroll) {
        boolean match = id != 0 ? view.getId() == id : view instanceof TextView && text.equals(((TextView) view).getText().toString());
        // Only the second pass scrolls, and only views whose ancestors are all visible.
        if (match && view.isShown() && scroll) {
            // A person scrolls to a view below the screen before tapping it.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        }
        // getGlobalVisibleRect is false for a view clipped away entirely, so such a match is
        // passed over and the search goes on into its children and siblings.
        if (match && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text, scroll);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, List<String> out) {
        // Prunes the whole subtree of a hidden or fully clipped view.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are flattened so each window's texts stay on one output line.
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The top window, with the dialogs and popups drawn over it where their gravity puts them. */
    private void screenshot(File file) throws Exception {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            return;
        }
        View screen = windows.get(0);
        // Math.max guards against a window with no size yet, since a bitmap can't be 0 wide or
        // high.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White first, so areas no view paints come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        for (View window : windows.subList(1, windows.size())) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // Dims everything drawn so far, as a device does behind a dialog: a dimAmount of
                // 0.6 gives black at alpha 153.
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Rect at = new Rect();
            // Places each window by its gravity and offsets: a 600x400 window with CENTER gravity
            // and x = y = 0 on a 1080x1920 bitmap lands at left 240, top 760.
            Gravity.apply(lp.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), lp.x, lp.y, at);
            // save and restore keep each window's translation from adding onto the next one's.
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
