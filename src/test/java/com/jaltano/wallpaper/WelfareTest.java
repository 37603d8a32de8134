/*
 * Robolectric tests that drive the welfare tab of MainActivity by tapping views and polling with
 * waitFor until the screen matches, while the inherited server fixture holds the account state
 * (coins, sign-in days, tasks) and can move its clock on with passDays. The private helpers read
 * text by view id, returning "" for a view not yet bound so that polls keep waiting instead of
 * throwing. Web pages are reached through the dialog fragment tagged "fsWebView". Following a link
 * is simulated by handing the URL to that web view's WebViewClient, and the started intents,
 * clipboard and evaluated JavaScript are then checked.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.home.widget.SpecialActivity;
import com.jaltano.wallpaper.my.widget.OpenVipActivity;
import com.jaltano.wallpaper.my.widget.WithdrawRecordActivity;
import com.mileren.dczt.vivo.R;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The welfare tab (sign-in, watch rows, tasks), its web pages with their app links, and the tab pop-ups. */
@RunWith(RobolectricTestRunner.class)
public class WelfareTest extends AppTestBase {

    /**
     * The account starts at a zero streak and a zero balance, so the final balance of 100 ties the
     * pop-up's reward to the coins actually credited.
     */
    @Test
    public void signingInTodayPaysTheCoinsAndMarksTheDay() {
        MainActivity main = openWelfare();
        assertEquals("已连续签到 0 天", text(main, R.id.tv_signin_info));
        RecyclerView days = main.findViewById(R.id.rv_signin_list);
        assertEquals(7, days.getChildCount());

        main.findViewById(R.id.btn_signin).performClick();
        // Waiting for the server's toast first keeps the following checks after the reply; the
        // cell label is polled separately since it may change later than the toast.
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("+ 100 金币", popupText());
        waitFor(() -> "已签".equals(cellText(days, 0)));
        assertEquals("已连续签到 1 天", text(main, R.id.tv_signin_info));
        assertEquals("看视频再领200特权金币", text(main, R.id.btn_signin));
        assertEquals("100", text(main, R.id.tv_gold_num));
    }

    /**
     * Three days are missed but only two make-up taps succeed; the third is refused and cell 2
     * keeps "补签", which fixes the allowance here at two.
     */
    @Test
    public void missedDaysAreMadeUpUntilNoMakeUpSignsAreLeft() {
        MainActivity main = openWelfare();
        // Three days go by unsigned; coming back to the tab reloads it.
        server.passDays(3);
        // The streak text is already present from the first load, so tab() returns at once; the
        // reload is confirmed by the wait on cell 0 below.
        tab(main, 3);
        tab(main, 2);
        RecyclerView days = main.findViewById(R.id.rv_signin_list);
        waitFor(() -> "补签".equals(cellText(days, 0)));

        days.getChildAt(0).performClick();
        waitFor(() -> "补签成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("+ 100 金币", popupText());
        waitFor(() -> "已签".equals(cellText(days, 0)));

        days.getChildAt(1).performClick();
        waitFor(() -> "已签".equals(cellText(days, 1)));
        days.getChildAt(2).performClick();
        // A refusal brings no state to wait for, so a fixed idle runs before the latest toast is
        // read.
        idle(100);
        assertEquals("当前已无补签次数", ShadowToast.getTextOfLatestToast());
        assertEquals("补签", cellText(days, 2));
    }

    /**
     * After paying, the row's label turns into a countdown. "0[12]:\d\d" accepts 01:00 to 02:59
     * left, and the row is dimmed to alpha 0.6 while the countdown runs.
     */
    @Test
    public void aWatchRowPaysThenCountsDownAndRefusesAnEarlyTap() {
        MainActivity main = openWelfare();
        RecyclerView ads = main.findViewById(R.id.rv_ad_gold_list);
        assertEquals("看视频领金币", cellText(ads, 0));

        ads.getChildAt(0).performClick();
        waitFor(() -> "+ 300 金币".equals(popupText()));
        waitFor(() -> cellText(ads, 0).matches("0[12]:\\d\\d"));
        assertEquals(0.6f, ads.getChildAt(0).findViewById(R.id.ll_container).getAlpha(), 0.01f);
        assertEquals("300", text(main, R.id.tv_gold_num));

        ads.getChildAt(0).performClick();
        idle(100);
        assertEquals("还未到时间, 不能重复观看", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The task button passes through "领取任务", "去完成", "领取奖励" and "已领取" in that order, each label
     * awaited before the next tap.
     */
    @Test
    public void aTaskIsTakenDoneByALikeAndClaimed() {
        MainActivity main = openWelfare();
        RecyclerView first = main.findViewById(R.id.rv_ftask_list);
        // Row 1 is the novice task "首次收藏" (like a wallpaper once).
        assertEquals("首次收藏", taskText(first, 1, R.id.tv_task_title));
        assertEquals("领取任务", taskText(first, 1, R.id.btn_task));

        taskButton(first, 1).performClick();
        waitFor(() -> "去完成".equals(taskText(first, 1, R.id.btn_task)));
        assertEquals("任务领取成功", ShadowToast.getTextOfLatestToast());

        // "去完成" goes to the video tab, where a like counts towards the task.
        taskButton(first, 1).performClick();
        idle(500);
        // Page 0 of the bottom bar's pager is where "去完成" lands, and the like below is made there.
        assertEquals(0, main.getNavigationBar().getViewPager().getCurrentItem());
        main.findViewById(R.id.ll_wallpaper_like).performClick();
        waitFor(() -> "已收藏".equals(text(main, R.id.tv_wallpaper_like_count)));

        tab(main, 2);
        // The list is looked up again after the tab switch, and the last wait looks it up on every
        // poll, so a rebuilt list is still read.
        RecyclerView reloaded = main.findViewById(R.id.rv_ftask_list);
        waitFor(() -> "领取奖励".equals(taskText(reloaded, 1, R.id.btn_task)));
        taskButton(reloaded, 1).performClick();
        waitFor(() -> "+ 200 金币".equals(popupText()));
        waitFor(() -> "已领取".equals(taskText(main.findViewById(R.id.rv_ftask_list), 1, R.id.btn_task)));
        assertEquals("200", text(main, R.id.tv_gold_num));
    }

    @Test
    public void aWelfarePageOpensAndItsAppLinksDoWhatTheyName() throws Exception {
        MainActivity main = openWelfare();
        main.findViewById(R.id.iv_welfre_activity1).performClick();
        WebView web = webPage(main);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page address must carry the appid query; the assertion message shows the whole URL
        // when it does not.
        assertTrue(url, url.startsWith(server.baseUrl() + "/page/luck?appid="));

        // The copy link carries percent-encoded text; the clipboard must hold it decoded.
        link(web, "f23ed13e://copy/%E9%82%80%E8%AF%B7%E7%A0%81");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        link(web, "f23ed13e://view/tixian");
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity launched by its own link.
        assertEquals(WithdrawRecordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        link(web, "f23ed13e://view/vip");
        assertEquals(OpenVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        link(web, "f23ed13e://view/topic/3");
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(SpecialActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("3", topic.getStringExtra("topicid"));

        // The page's own links: its draw, whose decoded result goes back to the page's script, then its close.
        List<String> links = pageLinks(url);
        // Index 0 relies on pageLinks keeping page order: the draw link comes first, the close
        // link second.
        link(web, links.get(0));
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:onDraw(\"") && js.endsWith("\")"));
        // "javascript:onDraw(" is 18 characters, so the substring keeps the quoted argument
        // without the closing parenthesis. JSONTokener reads that as a JSON string, and the string
        // is parsed again as the reply object.
        JSONObject reply = new JSONObject((String) new JSONTokener(js.substring(18, js.length() - 1)).nextValue());
        assertEquals(1, reply.getInt("ret"));
        assertEquals("luck", reply.getJSONObject("content").getString("act"));
        assertEquals(4, reply.getJSONObject("content").getInt("left"));

        link(web, links.get(1));
        // The close link must dismiss the dialog, and the wait ends once the tag no longer
        // resolves.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fsWebView") == null);
    }

    @Test
    public void eachTabPopupOpensItsConfiguredPageAndCloses() {
        MainActivity main = openMain();
        // Index 2 is null and skipped, so pages[i] lines up with tab position i; the welfare tab
        // has no pop-up of its own.
        String[] pages = {"hot", "find", null, "my"};
        for (int i : new int[]{0, 1, 3}) {
            tab(main, i);
            // Several pages stay alive in the pager, so the visible fragment that owns a pop-up
            // container is picked out instead of any fragment.
            View page = main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getView() != null && f.isVisible() && f.getUserVisibleHint()
                            && f.getView().findViewById(R.id.rl_popup_container) != null)
                    .findFirst().get().getView();
            View popup = page.findViewById(R.id.rl_popup_container);
            assertTrue(popup.isShown());
            assertNotNull(((ImageView) page.findViewById(R.id.iv_popup_view)).getDrawable());

            page.findViewById(R.id.iv_popup_view).performClick();
            String url = shadowOf(webPage(main)).getLastLoadedUrl();
            assertTrue(url, url.startsWith(server.baseUrl() + "/page/" + pages[i] + "?appid="));
            ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fsWebView")).dismiss();
            idle(100);

            // The close button must hide the pop-up, and the loop then moves on to the next tab.
            page.findViewById(R.id.btn_popup_close).performClick();
            assertFalse(popup.isShown());
        }
    }

    // J28 rules: a page's go link opens its address in the page's own web view, the one on screen;
    // a link to a file goes to the browser.
    @Test
    public void aGoLinkOpensItsPageInTheShownWebViewAndAFileLinkTheBrowser() throws Exception {
        MainActivity main = openWelfare();
        main.findViewById(R.id.iv_welfre_activity1).performClick();
        WebView web = webPage(main);
        String next = server.baseUrl() + "/page/hot";
        // The go link carries a URL-encoded address, and the web view must load it decoded in
        // place, staying on screen.
        link(web, "f23ed13e://go/" + URLEncoder.encode(next, "utf-8"));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.isShown());

        String file = server.baseUrl() + "/files/wallpaper.apk";
        // A plain address of a file must leave the web view at the last page and start a view
        // intent for the same address instead.
        link(web, file);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(file, browser.getDataString());
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
    }

    private static MainActivity openWelfare() {
        MainActivity main = openMain();
        tab(main, 2);
        return main;
    }

    /** Taps a tab of the bottom bar; on the welfare tab, waits until its data is bound. */
    private static void tab(MainActivity main, int position) {
        // tapTab comes from the base class; the wait below applies only to the welfare tab at
        // position 2.
        tapTab(main, position);
        if (position == 2) {
            waitFor(() -> text(main, R.id.tv_signin_info).startsWith("已连续签到"));
        }
        // Every switch then idles 300 ms so the page's pending work has run before the test reads
        // views.
        idle(300);
    }

    private static String text(MainActivity main, int id) {
        TextView view = main.findViewById(id);
        // A view not found yields "" rather than an exception, so waitFor predicates can poll
        // before the tab has bound its data.
        return view == null ? "" : view.getText().toString();
    }

    private static String cellText(RecyclerView list, int position) {
        View cell = list.getChildAt(position);
        // A missing cell also yields "", which lets waits start before the list has laid out its
        // rows.
        return cell == null ? "" : ((TextView) cell.findViewById(R.id.tv_signin_text)).getText().toString();
    }

    private static View taskButton(RecyclerView list, int position) {
        // Unlike the text helpers, this expects the row to exist and fails with an exception when
        // it does not.
        return list.getChildAt(position).findViewById(R.id.btn_task);
    }

    private static String taskText(RecyclerView list, int position, int id) {
        View row = list.getChildAt(position);
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of the coin pop-up on screen, "+ N 金币", or "" while none shows. */
    private static String popupText() {
        // Every window root is searched, so a pop-up in its own window is found as well as one in
        // the activity's tree.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View gold = windows.getRootView(name).findViewById(R.id.rl_container);
            TextView num = gold == null ? null : gold.findViewById(R.id.tv_gold_num);
            // Only a tv_gold_num under a shown rl_container counts, which keeps the pop-up apart
            // from the balance view with the same id that text() finds.
            if (num != null && gold.isShown()) {
                return num.getText().toString();
            }
        }
        return "";
    }

    /** The web view of the web page dialog, once it is shown. */
    private static WebView webPage(MainActivity main) {
        // The poll needs both the fragment and a WebView in its view before returning, since the
        // dialog's view is created after it is added.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fsWebView") != null
                && find(main.getSupportFragmentManager().findFragmentByTag("fsWebView").getView(), WebView.class) != null);
        return find(main.getSupportFragmentManager().findFragmentByTag("fsWebView").getView(), WebView.class);
    }

    /** What a page does when it follows a link: the WebView asks its client first. */
    private static void link(WebView web, String url) {
        // True means the client took the link itself instead of letting the WebView load it; the
        // idle then lets posted work run.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        idle(100);
    }

    /** The app links of the page at url, in page order. */
    private static List<String> pageLinks(String url) throws Exception {
        String html;
        // The page is fetched again from the server, so its links are read from the same HTML the
        // web view was given.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> links = new ArrayList<>();
        // Only double-quoted hrefs using the app's link scheme match, and they are collected in
        // the order they appear.
        Matcher m = Pattern.compile("href=\"(f23ed13e://[^\"]+)\"").matcher(html);
        while (m.find()) {
            links.add(m.group(1));
        }
        return links;
    }
}
