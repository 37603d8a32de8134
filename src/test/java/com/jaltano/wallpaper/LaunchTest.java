/*
 * Robolectric tests that drive the app's launch path: splash screen, consent dialog, permission
 * wait, main screen with its tabs, usage reports sent to a test server, the start-up window and
 * the update prompt. Each test builds an activity, moves the main looper on with idle or waitFor,
 * and checks views, started intents and what SpUtil stored. State carries across steps through
 * SpUtil preferences and through static holders such as InitInfo, InitConfigInfo and
 * WallpaperAppManager. Report tests first note server.reports().size() and then read only later
 * messages through events, starts and reportsSince, so reports left by earlier activity are not
 * counted.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.protobuf.MessageLite;
import com.jaltano.wallpaper.entity.InitConfigInfo;
import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.my.widget.MyPageFragment;
import com.jaltano.wallpaper.statistics.WallpaperReportData.FlowEvent;
import com.jaltano.wallpaper.statistics.WallpaperReportData.FlowStart;
import com.jaltano.wallpaper.utils.SpUtil;
import com.jaltano.wallpaper.view.fragment.StartProtocolFragment;
import com.jaltano.wallpaper.view.widget.BaseDialog;
import com.mileren.dczt.vivo.R;
import com.next.easynavigation.view.EasyNavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    /**
     * The same Application is the context for every SpUtil read and the target of the shadowOf
     * permission and popup queries, so these tests and the app work on one preference store.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherShowsTheSplashOfTheManifestsApplication() {
        // The runner builds the Application declared in the manifest, so this check proves the
        // manifest names WallpaperApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof WallpaperApplication);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        android.view.ViewGroup content = splash.findViewById(android.R.id.content);
        // The name is found by position: the second child of the first view group under
        // android.R.id.content, so changing the splash layout's child order breaks this cast or
        // lookup.
        TextView name = (TextView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(1);
        assertEquals("多彩主题壁纸", name.getText().toString());
    }

    // J01: the consent dialog after 2 s; agreeing saves it and opens the main screen.
    @Test
    public void firstRunAgreeingToTheConsentOpensTheMainScreen() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Without moving the clock on 2000 ms, findFragmentByTag returns null and the next line
        // throws a NullPointerException instead of failing an assertion.
        idle(2000);
        DialogFragment consent = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("start_protocol");
        assertTrue(consent.getDialog().isShowing());
        TextView text = consent.getDialog().findViewById(R.id.bn_tv_contact);
        assertTrue(text.getText().toString().contains("隐私政策"));

        // The right button agrees; the left one, clicked in the next test, refuses, and the two
        // tests tell them apart by what gets saved.
        consent.getDialog().findViewById(R.id.bn_btn_right).performClick();
        idle(100);
        // The IS_SHOW flag in the NAME preference file records consent;
        // secondRunWaitsForThePermissionsBeforeTheMainScreen presets it to skip the dialog.
        assertTrue(SpUtil.getInstance().getBoolean(app, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    // J01 mistakes: Back while the dialog shows is ignored; refusing closes the app.
    @Test
    public void consentDialogIgnoresBackAndRefusingClosesTheApp() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle(2000);
        DialogFragment consent = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("start_protocol");
        // A whole Back press is sent, down and then up, and the dialog still showing 100 ms later
        // shows that neither half dismissed it.
        consent.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        consent.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
        assertTrue(consent.getDialog().isShowing());

        consent.getDialog().findViewById(R.id.bn_btn_left).performClick();
        idle(100);
        assertTrue(splash.isFinishing());
        // Refusing starts no activity and leaves the consent flag false, so the next launch asks
        // again.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(SpUtil.getInstance().getBoolean(app, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW));
    }

    // J01 rule: a second run skips the dialog; PermissionManager answers only once all are granted.
    @Test
    public void secondRunWaitsForThePermissionsBeforeTheMainScreen() {
        // Storing consent beforehand turns this into a second run, so no dialog is expected.
        SpUtil.getInstance().saveSp(app, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW, true);
        // READ_PHONE_STATE is denied so that the splash has to request it instead of moving
        // straight on.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idle(2000);
        assertNull(splash.get().getSupportFragmentManager().findFragmentByTag("start_protocol"));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Requesting a permission starts an intent without a component, so the only started intent
        // here is the request itself and MainActivity has not been opened.
        assertNull(shadowOf(splash.get()).getNextStartedActivity().getComponent());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // After the grant, a pause and resume cycle plays the return from the permission screen,
        // and only then does MainActivity start.
        splash.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    // J01 rule: leaving the splash within its 2 s holds the consent until the splash is back.
    @Test
    public void splashLeftEarlyAsksForConsentOnlyOnceBack() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idle(1000);
        // At 1000 ms the splash goes to the background; the 3000 ms that follow carry the clock
        // past the 2 s mark while it is stopped.
        splash.pause().stop();
        idle(3000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertNull(splash.get().getSupportFragmentManager().findFragmentByTag("start_protocol"));

        splash.restart().resume();
        // A full 2000 ms is waited after the return before the dialog is looked for.
        idle(2000);
        DialogFragment consent = (DialogFragment) splash.get().getSupportFragmentManager().findFragmentByTag("start_protocol");
        assertTrue(consent.getDialog().isShowing());
    }

    // J02 rule: a result that reaches the main screen before its tabs exist is let go.
    @Test
    public void resultBeforeTheTabsExistIsLetGo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isAgree", true)).setup().get();
        // Request code 1001 with position 0 arrives straight after setup; the test passes when
        // this throws nothing and the bar still builds at least three tabs.
        main.onActivityResult(1001, android.app.Activity.RESULT_OK, new Intent().putExtra("position", 0));
        waitFor(() -> main.getNavigationBar() != null && main.getNavigationBar().getTextViewList().size() >= 3);
    }

    // J02: init and config from the server, the bottom bar's tabs switching fragments, Back twice exits.
    @Test
    public void mainScreenGetsAnAccountAndShowsItsTabs() {
        MainActivity main = openMain();
        // The uid from the init reply is kept in three places that must agree: InitInfo, the "uid"
        // preference file and key, and WallpaperAppManager.
        String uid = InitInfo.getInitData().getContent().getUid();
        assertFalse(uid.isEmpty());
        assertEquals(uid, SpUtil.getInstance().getSpData(app, "uid", "uid"));
        assertEquals(uid, WallpaperAppManager.getInstance().getUid());
        // These are fixed values served by the test server, so this checks that the init and
        // config replies were parsed field by field.
        assertEquals("wx3f8a2c61d0b7e594", InitInfo.getInitData().getContent().getWx_appid());
        assertEquals("1800", InitInfo.getInitData().getContent().getProducts().getMonth());
        assertEquals(3, InitConfigInfo.getInitConfigInfo().getKinds().size());
        // The raw config JSON is stored under init_config/cdata as well as parsed into
        // InitConfigInfo.
        assertTrue(SpUtil.getInstance().getSpData(app, "init_config", "cdata").contains("\"welfare_tab\":\"1\""));

        EasyNavigationBar bar = main.getNavigationBar();
        List<String> tabs = new ArrayList<>();
        for (TextView tab : bar.getTextViewList()) {
            tabs.add(tab.getText().toString());
        }
        // Labels are read in bar order, so this also pins the tab order: indexes 0 to 3.
        assertEquals(List.of("视频", "潮流看点", "壁纸福利", "我的"), tabs);
        idle(500);
        // Half a second after opening, the label at index 2 shows the colour #E24E3C.
        assertEquals(Color.parseColor("#E24E3C"), bar.getTextViewList().get(2).getCurrentTextColor());

        tapTab(main, 3);
        idle(100);
        assertEquals(3, bar.getViewPager().getCurrentItem());
        // Dialogs are fragments too and are skipped; of the remaining pages, only MyPageFragment,
        // shown at index 3, may report a visible hint.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (!(page instanceof DialogFragment)) {
                assertEquals(page instanceof MyPageFragment, page.getUserVisibleHint());
            }
        }

        // The first Back only shows the toast and keeps the screen; after a 1000 ms gap a second
        // Back finishes it.
        main.onBackPressed();
        idle(100);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        idle(1000);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // J29: the first launch's reports reach the server and parse back to what HttpProtobuf set.
    @Test
    public void firstLaunchReportsReachTheServer() {
        // Reports already held by the server are skipped by this index, so only this launch's
        // reports count.
        int before = server.reports().size();
        MainActivity main = openMain();
        // Both first-run flags in first_data must be stored before a tab is tapped.
        waitFor(() -> SpUtil.getInstance().getBoolean(app, "first_data", "f_launch")
                && SpUtil.getInstance().getBoolean(app, "first_data", "f_show_home"));
        tapTab(main, 1);
        // Tapping tab index 1 reports tab_a "2", while the opening main screen reported "main:1",
        // so the reported number is the index plus one.
        waitFor(() -> events(before).contains("main:2"));

        List<String> events = events(before);
        // Events with no tab_a entry appear as "name:", for example "login:"; the message lists
        // all events if one is missing.
        assertTrue(events.toString(), events.containsAll(List.of("login:", "privacy:", "first_launch:", "launch:", "first_main:", "main:1")));
        FlowStart start = starts(before).get(0);
        // Start type 1 marks a first launch; the next test checks 2 for a later launch and 3 for a
        // return from the background.
        assertEquals(1, start.getF());
        assertEquals(WallpaperAppManager.getInstance().getAppId(), start.getAppid());
        assertEquals(WallpaperAppManager.getInstance().getDid(), start.getDi().getDid());
        assertEquals("1.0.0", start.getDi().getAppv());
        FlowEvent launch = (FlowEvent) server.reports().stream()
                .filter(r -> r instanceof FlowEvent && ((FlowEvent) r).getEvent().equals("launch")).reduce((a, b) -> b).get();
        assertEquals(WallpaperAppManager.getInstance().getUid(), launch.getUid());
        assertEquals("2", launch.getAbcid());
        assertEquals("5", launch.getAbrid());
    }

    // J29 rule: a later launch sends start type 2 without the first-run events; a return from the background 3.
    @Test
    public void laterLaunchAndReturnFromBackgroundSendTheirStartTypes() {
        // With both first-run flags already saved, the app treats this launch as a later one.
        SpUtil.getInstance().saveSp(app, "first_data", "f_launch", true);
        SpUtil.getInstance().saveSp(app, "first_data", "f_show_home", true);
        int before = server.reports().size();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> starts(before).size() == 1 && events(before).contains("main:1"));
        assertEquals(2, starts(before).get(0).getF());
        assertFalse(events(before).contains("first_launch:"));
        assertFalse(events(before).contains("first_main:"));

        // Stopping and restarting the same activity is the trip to the background and back, which
        // must add exactly one more start report.
        main.pause().stop();
        main.restart().resume();
        waitFor(() -> starts(before).size() == 2);
        assertEquals(3, starts(before).get(1).getF());
    }

    // J31: the server's start-up window shows its picture, the close button after 2 s, and a tap opens its page.
    @Test
    public void startUpWindowShowsThePictureAndOpensItsPage() {
        MainActivity main = openMain();
        // The window comes from a server reply, so its arrival is awaited rather than timed.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("windows_ad") != null);
        DialogFragment window = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("windows_ad");
        assertTrue(window.getDialog().isShowing());
        ImageView picture = window.getDialog().findViewById(R.id.iv_ad_view);
        View close = window.getDialog().findViewById(R.id.btn_wallpaper_dialog_dismiss);
        // The close button takes up its space but stays hidden until 2000 ms have passed.
        assertEquals(View.INVISIBLE, close.getVisibility());
        idle(2000);
        assertEquals(View.VISIBLE, close.getVisibility());
        // the server's 540x720 picture fitted to the 280dp view (the error mark is 32dp)
        waitFor(() -> picture.getDrawable() != null);
        assertEquals(280, picture.getDrawable().getIntrinsicWidth());

        picture.performClick();
        idle(100);
        // Tapping the picture dismisses the window and opens the fsWebView dialog, whose url is
        // the server's /page/luck path followed by a query.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("windows_ad"));
        BaseDialog page = (BaseDialog) main.getSupportFragmentManager().findFragmentByTag("fsWebView");
        assertTrue(page.getBundleInfo().getString("url").startsWith(server.baseUrl() + "/page/luck?"));
    }

    // J32: the new version of the init reply shows at the top; its button opens the url.
    @Test
    public void updatePromptOffersTheNewVersion() {
        MainActivity main = openMain();
        // The newest popup window is taken to be the update banner at the top of the screen.
        PopupWindow banner = shadowOf(app).getLatestPopupWindow();
        assertTrue(banner.isShowing());
        TextView title = banner.getContentView().findViewById(R.id.tv_title);
        assertEquals("发现新版本 v1.1.0", title.getText().toString());

        banner.getContentView().findViewById(R.id.btn_update).performClick();
        // The update button opens the url with ACTION_VIEW, so the intent's data string is the
        // server's /page/update address.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.baseUrl() + "/page/update", browser.getDataString());
        // 5000 ms later the banner has closed by itself.
        idle(5000);
        assertFalse(banner.isShowing());
    }

    // J32 mistake: an app as new as the server's version gets a new_version without url, so no prompt.
    @Test
    public void upToDateAppGetsNoUpdatePrompt() {
        // The installed version is set to 1.1.0 before the main screen opens, so it matches the
        // version the server offers.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
        openMain();
        assertNull(InitInfo.getInitData().getContent().getNew_version().getUrl());
        // Without a url there is no popup at all, so the latest popup window stays null.
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    /** The events the server received after the first `before` reports, as "event:tab_a". */
    private static List<String> events(int before) {
        // getDataOrDefault turns a missing tab_a into "", so every event yields exactly one
        // string.
        List<String> events = new ArrayList<>();
        for (MessageLite report : reportsSince(before)) {
            if (report instanceof FlowEvent) {
                events.add(((FlowEvent) report).getEvent() + ":" + ((FlowEvent) report).getDataOrDefault("tab_a", ""));
            }
        }
        return events;
    }

    /**
     * The FlowStart messages after the index, in arrival order, so index 0 is the first start of
     * the launch under test.
     */
    private static List<FlowStart> starts(int before) {
        List<FlowStart> starts = new ArrayList<>();
        for (MessageLite report : reportsSince(before)) {
            if (report instanceof FlowStart) {
                starts.add((FlowStart) report);
            }
        }
        return starts;
    }

    private static List<MessageLite> reportsSince(int before) {
        List<MessageLite> all = server.reports();
        // before must lie between 0 and the current size, or subList throws
        // IndexOutOfBoundsException; with no new reports the list is empty.
        return all.subList(before, all.size());
    }
}
