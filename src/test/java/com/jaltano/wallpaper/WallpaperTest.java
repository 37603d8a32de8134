/*
 * Robolectric tests that drive the wallpaper detail pager end to end. They open the find tab's
 * grid, tap a tile to get the pager dialog fragment, press its like, download, set and report
 * buttons, and check the outcome on screen, in toasts, on disk, in the WallpaperManager shadow or
 * through the server object inherited from AppTestBase. The helpers are meant to be used in a
 * fixed order: grid, then page, then action, then assertion. Shared state lives in app singletons
 * (UserInfo, SpUtil, WallpaperUtils) and in static Robolectric shadows (ShadowToast,
 * ShadowMediaPlayer), so several tests reset or configure those before acting. To make a load fail
 * or stall, a test replaces an item in the pager's list with a copy that has another url.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.home.widget.LiveWallpaperFragment;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.my.widget.MyListActivity;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.service.BnVideoWallpaper;
import com.jaltano.wallpaper.utils.SpUtil;
import com.jaltano.wallpaper.utils.WallpaperUtils;
import com.jaltano.wallpaper.view.LiveWallPreference;
import com.mileren.dczt.vivo.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Response;

/** J09–J16: the wallpaper detail pager and what it offers: like, lists, download, set, unlock, report. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest extends AppTestBase {

    /**
     * The Robolectric application, used for storage paths, WallpaperManager and the SpUtil and
     * WallpaperUtils lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static String text(View root, int id) {
        // The cast makes an id that is not a TextView fail with ClassCastException, and an id that
        // is absent fail with NullPointerException, instead of reading as empty text.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The find tab's grid of the kind tab (0 壁纸, 1 动态), once it shows tiles. */
    private static RecyclerView openGrid(MainActivity main, int kindTab) {
        // Tab 1 is the find tab, and the idle lets its posted setup run before its pager is
        // touched.
        tapTab(main, 1);
        idle(300);
        // As a tap on the kind tab, without the paging animation (no frames are drawn here).
        ((ViewPager) main.findViewById(R.id.bn_home_viewpager)).setCurrentItem(kindTab, false);
        View root = main.getWindow().getDecorView();
        // Needs more than three laid-out children, so that view holders exist for the low
        // positions the tests tap (0, 1, 2) and for the early tiles tile() scans.
        waitFor(() -> shown(root, R.id.bn_wallpaper_list_recyclerview) != null
                && ((RecyclerView) shown(root, R.id.bn_wallpaper_list_recyclerview)).getChildCount() > 3);
        return (RecyclerView) shown(root, R.id.bn_wallpaper_list_recyclerview);
    }

    /** The position of the first tile whose lock badge is shown (secret) or not. */
    private static int tile(RecyclerView grid, boolean secret) {
        // There is no end condition. The loop relies on a matching tile being laid out; once i
        // passes the laid-out positions, the null holder throws NullPointerException and the test
        // fails.
        for (int i = 0; ; i++) {
            View badge = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_secret);
            // Compares visibility with the flag. For example, with secret false, the first tile
            // whose badge is not VISIBLE wins.
            if ((badge.getVisibility() == View.VISIBLE) == secret) {
                return i;
            }
        }
    }

    /** Taps the tile and waits for the detail pager to show its first page. */
    private static LiveWallpaperFragment openPage(MainActivity main, RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The pager is a dialog fragment under the tag "wallpaper_page". The wait lasts until its
        // inner list has a laid-out page, so that page.getView() and current() work as soon as
        // this returns.
        waitFor(() -> dialog(main, "wallpaper_page") != null
                && ((RecyclerView) dialog(main, "wallpaper_page").findViewById(R.id.rv_wallpaper_live_list)).getChildCount() > 0);
        return (LiveWallpaperFragment) main.getSupportFragmentManager().findFragmentByTag("wallpaper_page");
    }

    /** The view of the dialog fragment shown under this tag, or null. */
    private static View dialog(MainActivity main, String tag) {
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is still attached but has no view, or whose view is not shown, counts as
        // absent. The assertNull(dialog(...)) checks after a dismissal rely on this.
        return fragment == null || fragment.getView() == null || !fragment.getView().isShown() ? null : fragment.getView();
    }

    private static int current(LiveWallpaperFragment page) {
        RecyclerView pager = page.getView().findViewById(R.id.rv_wallpaper_live_list);
        // This returns RecyclerView.NO_POSITION (-1) when no page is fully visible, as in the
        // middle of a scroll, which is why callers also wait for SCROLL_STATE_IDLE.
        return ((LinearLayoutManager) pager.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    /** The list the pager pages through, as the grid handed it over. */
    @SuppressWarnings("unchecked")
    private static List<Imges> data(LiveWallpaperFragment page) {
        // The tests change this list in place (goneFromServer and the held-video test) and expect
        // later page loads to use the changed entries.
        return (List<Imges>) page.getBundleInfo().getSerializable("data");
    }

    private static Imges item(LiveWallpaperFragment page, int position) {
        // Positions outside the list throw IndexOutOfBoundsException.
        return data(page).get(position);
    }

    /** Presses a button of the shown page and, when an unlock prompt comes, unlocks. */
    private static void pressUnlocked(MainActivity main, LiveWallpaperFragment page, int button) {
        page.getView().findViewById(button).performClick();
        // Gives the unlock prompt time to appear before looking for it.
        idle(300);
        // The ordinary items ask under "unlock" and the secret items under "secret_prompt". If
        // neither is shown, for example once three unlocks have made downloads free, the press
        // alone stands.
        View prompt = dialog(main, "unlock") != null ? dialog(main, "unlock") : dialog(main, "secret_prompt");
        if (prompt != null) {
            prompt.findViewById(R.id.btn_unlock).performClick();
            idle(300);
        }
    }

    /** Makes the listed item at this position one whose file is gone from the server. */
    private static void goneFromServer(LiveWallpaperFragment page, int position, String file) {
        // The round trip through a Gson tree copies every serialized field of the item and
        // replaces only "url". The new url points at a file under the server's /files path.
        JsonObject json = new Gson().toJsonTree(item(page, position)).getAsJsonObject();
        json.addProperty("url", server.baseUrl() + "/files/" + file);
        // Replacing the entry changes only what the pager loads for this position, not the tile in
        // the grid.
        data(page).set(position, new Gson().fromJson(json, Imges.class));
    }

    /** Runs the service's engine as the system does, up to showing it; players gets each player it makes. */
    private static WallpaperService.Engine showEngine(List<MediaPlayer> players) {
        // The listener is registered before the engine is built, so every MediaPlayer the engine
        // constructs is added to players in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The service is created through Robolectric and its engine is asked for directly, since
        // nothing binds it here.
        WallpaperService.Engine engine = Robolectric.buildService(BnVideoWallpaper.class).create().get().onCreateEngine();
        // The same order the system uses: engine created, surface created, then made visible,
        // which is where playback is expected to start.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** The latest toast, once the posted ones have shown. */
    private static String toast() {
        // Flushes toasts that are still posted. It returns null if none has shown since the last
        // ShadowToast.reset().
        idle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitForToast(String start) {
        // Matches by prefix, because the success and failure toasts go on with a path or a reason.
        // The null check covers the time just after a reset.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(start));
    }

    /** The ids the server lists as the user's likes of this kind. */
    private static List<String> likedIds(String kind) {
        List<String> ids = new ArrayList<>();
        // A one-element array, so the anonymous callback can set a flag that the waitFor lambda
        // reads. A plain local would have to be effectively final.
        boolean[] done = {false};
        RequestApiManager.getInstance().getUserLikeImageList(kind, "0", 10, new OkHttpInterface.CallBack() {
            @Override
            public void onFailure(int code, Call call, String errorMessage) {
                // A failed request fails the test with the server's message.
                throw new AssertionError(errorMessage);
            }

            @Override
            public void onSuccess(int code, Call call, Response resp, Object data) {
                try {
                    // Reads content.images[].id from the response body's string form. Any missing
                    // key throws and is rethrown as AssertionError.
                    JSONArray images = new JSONObject(String.valueOf(data)).getJSONObject("content").getJSONArray("images");
                    for (int i = 0; i < images.length(); i++) {
                        ids.add(images.getJSONObject(i).getString("id"));
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                // Set only after every id has been added, so the list returned below is complete.
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return ids;
    }

    @Test
    public void detailPagerShowsTheTappedItemWithInfoPreviewAndPages() {
        MainActivity main = openMain();
        // Tapping grid tile 1 must open the pager at page 1 of the same list, not at page 0.
        LiveWallpaperFragment page = openPage(main, openGrid(main, 0), 1);
        View v = page.getView();
        assertEquals(1, current(page));

        v.findViewById(R.id.bn_btn_info).performClick();
        // The size text comes from the image the server serves, and the uploader name must be item
        // 1's.
        assertEquals("图片信息：960*540", text(v, R.id.bn_tv_img_info));
        assertEquals("来源：用户 \"" + item(page, 1).getUname() + "\" 上传", text(v, R.id.bn_tv_user_info));
        assertEquals("图片反馈", text(v, R.id.tv_fb_text));

        // The preview toggle hides the function bar and shows the preview with a non-empty row of
        // app icons.
        v.findViewById(R.id.ll_wallpaper_perview).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.ll_fun_container).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_perview_container).getVisibility());
        assertTrue(((RecyclerView) v.findViewById(R.id.rv_app_container)).getAdapter().getItemCount() > 0);

        RecyclerView pager = v.findViewById(R.id.rv_wallpaper_live_list);
        // Tapping the page itself leaves the preview and brings the function bar back.
        pager.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_fun_container).getVisibility());
        // Each page fills the pager, so scrolling by one pager height moves exactly one page, from
        // 1 to 2.
        pager.smoothScrollBy(0, pager.getHeight());
        waitFor(() -> current(page) == 2 && pager.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        // The info panel must follow the current page, so the uploader shown is now item 2's.
        v.findViewById(R.id.bn_btn_info).performClick();
        assertEquals("来源：用户 \"" + item(page, 2).getUname() + "\" 上传", text(v, R.id.bn_tv_user_info));
    }

    @Test
    public void likeIsKeptByTheServerAndASecondTapTakesItBack() {
        MainActivity main = openMain();
        LiveWallpaperFragment page = openPage(main, openGrid(main, 0), 0);
        View v = page.getView();
        Imges shown = item(page, 0);
        // A fresh account starts with the unliked label.
        assertEquals("收藏", text(v, R.id.tv_wallpaper_like_count));

        v.findViewById(R.id.ll_wallpaper_like).performClick();
        waitFor(() -> "已收藏".equals(text(v, R.id.tv_wallpaper_like_count)));
        // The label change is not enough: the server's like list for this kind must hold exactly
        // this id.
        assertEquals(List.of(shown.getId()), likedIds(shown.getKind()));

        v.findViewById(R.id.ll_wallpaper_like).performClick();
        waitFor(() -> "收藏".equals(text(v, R.id.tv_wallpaper_like_count)));
        // The second tap must remove the like on the server as well, leaving the list empty.
        assertTrue(likedIds(shown.getKind()).isEmpty());
    }

    @Test
    public void refusedLikeToastsTheReason() {
        MainActivity main = openMain();
        LiveWallpaperFragment page = openPage(main, openGrid(main, 0), 0);
        // The server no longer knows the session.
        String token = UserInfo.getUserInfo().getToken();
        // A token the server does not know, so the like request is refused.
        UserInfo.getUserInfo().setToken("expired");
        // The finally block puts the real token back whatever happens, so the singleton is not
        // left holding the bad one.
        try {
            page.getView().findViewById(R.id.ll_wallpaper_like).performClick();
            waitForToast("收藏失败, ");
            // After a refusal the label stays unliked.
            assertEquals("收藏", text(page.getView(), R.id.tv_wallpaper_like_count));
        } finally {
            UserInfo.getUserInfo().setToken(token);
        }
    }

    @Test
    public void myFavouritesListTheLikedAndMyDownloadsTheFilesNewestFirst() {
        MainActivity main = openMain();
        LiveWallpaperFragment page = openPage(main, openGrid(main, 0), 0);
        View v = page.getView();
        v.findViewById(R.id.ll_wallpaper_like).performClick();
        waitFor(() -> "已收藏".equals(text(v, R.id.tv_wallpaper_like_count)));
        // Like and download page 0, then download page 1. This gives one favourite and two
        // downloads in a known order.
        pressUnlocked(main, page, R.id.ll_wallpaper_download);
        waitForToast("壁纸下载成功");
        RecyclerView pager = v.findViewById(R.id.rv_wallpaper_live_list);
        pager.smoothScrollBy(0, pager.getHeight());
        waitFor(() -> current(page) == 1 && pager.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        // Cleared so that the next waitForToast cannot match the first download's success toast.
        ShadowToast.reset();
        pressUnlocked(main, page, R.id.ll_wallpaper_download);
        waitForToast("壁纸下载成功");
        // Closes the pager so that the main activity's own views can be clicked.
        v.findViewById(R.id.re_my_list_back).performClick();

        tapTab(main, 3);
        idle(300);
        main.findViewById(R.id.re_wallpaper_my_page_collection).performClick();
        // Robolectric only records the started intent, so the list activity is built from that
        // intent by hand.
        MyListActivity likes = Robolectric.buildActivity(MyListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("我的收藏", text(likes.getWindow().getDecorView(), R.id.tv_wallpaper_my_list_titile_text));
        View likesRoot = likes.getWindow().getDecorView();
        // The tab shown on opening lists nothing yet.
        waitFor(() -> shown(likesRoot, R.id.tv_prompt) != null);
        assertEquals("暂无相关内容", text(shown(likesRoot, R.id.tv_prompt), R.id.tv_prompt));
        // Tab 1 holds exactly one item, the liked page 0.
        assertEquals(List.of(item(page, 0).getId()), listed(likes, 1, 1));

        main.findViewById(R.id.re_wallpaper_my_page_download).performClick();
        MyListActivity downloads = Robolectric.buildActivity(MyListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("我的下载", text(downloads.getWindow().getDecorView(), R.id.tv_wallpaper_my_list_titile_text));
        // The downloads are listed newest first: page 1, then page 0.
        assertEquals(List.of(item(page, 1).getId(), item(page, 0).getId()), listed(downloads, 1, 2));
    }

    /** The ids of the items the tab (0 动态, 1 静态, 2 头像) of my list shows, read from the pager its first tile opens. */
    private static List<String> listed(MyListActivity list, int tab, int count) {
        // Reads the ids from the pager opened by the first tile, so the result is the whole list
        // handed over, not just the tiles laid out.
        listOf(list, tab, count).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Only waits for the fragment to exist, since its bundle is all that is read.
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("wallpaper_page") != null);
        List<String> ids = new ArrayList<>();
        for (Imges img : data((LiveWallpaperFragment) list.getSupportFragmentManager().findFragmentByTag("wallpaper_page"))) {
            ids.add(img.getId());
        }
        return ids;
    }

    /** The list of the tab (0 动态, 1 静态, 2 头像) of my list, once it shows this many items. */
    private static RecyclerView listOf(MyListActivity list, int tab, int count) {
        ((ViewPager) list.findViewById(R.id.vp_wallpaper_my_pager)).setCurrentItem(tab, false);
        View root = list.getWindow().getDecorView();
        // The list's adapter adds its footer row.
        waitFor(() -> shown(root, R.id.bn_wallpaper_list_recyclerview) != null
                && ((RecyclerView) shown(root, R.id.bn_wallpaper_list_recyclerview)).getChildCount() == count + 1);
        return (RecyclerView) shown(root, R.id.bn_wallpaper_list_recyclerview);
    }

    @Test
    public void downloadSavesTheFileInTheDownloadFolderAndItsInfoFile() throws Exception {
        MainActivity main = openMain();
        LiveWallpaperFragment page = openPage(main, openGrid(main, 0), 0);
        pressUnlocked(main, page, R.id.ll_wallpaper_download);
        waitForToast("壁纸下载成功, 已保存至: ");
        // The download root is the package name followed by wallpaper/download, under external
        // storage.
        File folder = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/wallpaper/download");
        // The saved path is the toast text after its fixed prefix.
        File file = new File(ShadowToast.getTextOfLatestToast().substring("壁纸下载成功, 已保存至: ".length()));
        // Canonical paths let the parent folder compare equal whatever relative segments the saved
        // path holds.
        assertEquals(new File(folder, "img").getCanonicalPath(), file.getParentFile().getCanonicalPath());
        assertTrue(file.length() > 0);
        String info = new String(Files.readAllBytes(new File(folder, "imgInfo").toPath()), "UTF-8");
        // imgInfo is a JSON object keyed by image id, and it must gain the downloaded item's id.
        assertTrue(new JSONObject(info).has(item(page, 0).getId()));
    }

    @Test
    public void failedDownloadToastsTheReason() {
        MainActivity main = openMain();
        LiveWallpaperFragment page = openPage(main, openGrid(main, 0), 0);
        // Page 0's url now points at a missing file, so the download must fail and give the reason
        // in a toast.
        goneFromServer(page, 0, "gone.png");
        pressUnlocked(main, page, R.id.ll_wallpaper_download);
        waitForToast("壁纸下载失败, ");
    }

    @Test
    public void setStaticWallpaperOnHomeLockOrBoth() throws Exception {
        MainActivity main = openMain();
        RecyclerView grid = openGrid(main, 0);
        // A tile without the lock badge, so at most the ordinary unlock prompt comes up.
        LiveWallpaperFragment page = openPage(main, grid, tile(grid, false));
        ImageView cover = page.getView().findViewById(R.id.rv_wallpaper_live_list).findViewById(R.id.ivCover);
        // The set action is expected to use the very bitmap the cover shows (assertSame below), so
        // the test waits until that bitmap is loaded.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        WallpaperManager wm = WallpaperManager.getInstance(app);

        // options and flags pair up by index: desktop gives FLAG_SYSTEM, lock gives FLAG_LOCK, and
        // both gives both flags.
        int[] options = {R.id.iv_desktop, R.id.iv_lock, R.id.iv_lock_and_desktop};
        int[][] flags = {{WallpaperManager.FLAG_SYSTEM}, {WallpaperManager.FLAG_LOCK}, {WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK}};
        for (int i = 0; i < options.length; i++) {
            // Clears both slots before each round, so a bitmap left from the previous round cannot
            // satisfy this one.
            wm.setBitmap(null, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
            ShadowToast.reset();
            pressUnlocked(main, page, R.id.ll_wallpaper_setting);
            View setting = dialog(main, "wallpaper_setting");
            // A static item opens the setting dialog with its image choices shown.
            assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_img_container).getVisibility());
            setting.findViewById(options[i]).performClick();
            assertEquals("壁纸设置成功", toast());
            for (int flag : flags[i]) {
                assertSame(((BitmapDrawable) cover.getDrawable()).getBitmap(), shadowOf(wm).getBitmap(flag));
            }
            if (flags[i].length == 1) {
                // For a one-target round the other slot must still be empty. For example, round 0
                // sets FLAG_SYSTEM, so FLAG_LOCK must be null.
                int other = flags[i][0] == WallpaperManager.FLAG_SYSTEM ? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_SYSTEM;
                assertNull(shadowOf(wm).getBitmap(other));
            }
        }
    }

    @Test
    public void unlockPromptCountsUnlocksUntilFreeAndSecretItemsAskEachTime() {
        MainActivity main = openMain();
        RecyclerView grid = openGrid(main, 0);
        LiveWallpaperFragment page = openPage(main, grid, tile(grid, false));
        // Pressed directly instead of through pressUnlocked, so the prompt can be inspected.
        page.getView().findViewById(R.id.ll_wallpaper_download).performClick();
        idle(300);
        View prompt = dialog(main, "unlock");
        assertEquals("解锁3张壁纸后即可永久免广告设置", text(prompt, R.id.tv_prompt));
        assertEquals("当前进度：0/3", text(prompt, R.id.tv_progress));
        // A tourist asking for VIP gets the login dialog; the prompt stays.
        prompt.findViewById(R.id.btn_my_open_vip).performClick();
        // With no login, asking for VIP opens an AlertDialog holding the login layout.
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertNotNull(login.findViewById(R.id.ll_wallpaper_dialog_wx_login_layout));
        login.dismiss();
        // Dismissing the login leaves the unlock prompt in place.
        assertNotNull(dialog(main, "unlock"));
        prompt.findViewById(R.id.btn_unlock).performClick();
        waitForToast("壁纸下载成功");
        // The count is stored through SpUtil under the store "unlock" and the key "num", one per
        // unlock.
        assertEquals(1, SpUtil.getInstance().getInt(app, "unlock", "num"));

        // Two more unlocked downloads bring the count to 3.
        for (int n = 1; n < 3; n++) {
            ShadowToast.reset();
            pressUnlocked(main, page, R.id.ll_wallpaper_download);
            waitForToast("壁纸下载成功");
        }
        assertEquals(3, SpUtil.getInstance().getInt(app, "unlock", "num"));
        ShadowToast.reset();
        // The fourth download must go through with no prompt.
        page.getView().findViewById(R.id.ll_wallpaper_download).performClick();
        waitForToast("壁纸下载成功");
        assertNull(dialog(main, "unlock"));
        // The free downloads come from the count reaching three, not from VIP status.
        assertFalse("1".equals(UserInfo.getUserInfo().getVipStatus()));

        page.getView().findViewById(R.id.re_my_list_back).performClick();
        idle(300);
        // Back in the grid, a tile with the lock badge opens a secret item.
        LiveWallpaperFragment locked = openPage(main, grid, tile(grid, true));
        ShadowToast.reset();
        locked.getView().findViewById(R.id.ll_wallpaper_download).performClick();
        idle(300);
        View secret = dialog(main, "secret_prompt");
        assertEquals("终身会员现在只需98元", text(secret, R.id.tv_prompt));
        secret.findViewById(R.id.btn_unlock).performClick();
        waitForToast("壁纸下载成功");
        // Unlocking a secret item asks every time and leaves the count at 3.
        assertEquals(3, SpUtil.getInstance().getInt(app, "unlock", "num"));
    }

    @Test
    public void setLiveWallpaperOpensThePickerAndTheServicePlaysTheVideo() {
        // The controller is kept so that the activity can be taken through a pause-and-return
        // cycle after the picker.
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        // Kind tab 1 lists video items.
        LiveWallpaperFragment page = openPage(main, openGrid(main, 1), 0);
        ViewGroup video = page.getView().findViewById(R.id.rv_wallpaper_live_list).findViewById(R.id.flVideo);
        // The page adds its player view once the video has loaded. Setting it before then is
        // refused, as the next-video tests show.
        waitFor(() -> video.getChildCount() > 0);

        pressUnlocked(main, page, R.id.ll_wallpaper_setting);
        View setting = dialog(main, "wallpaper_setting");
        // A video item opens the setting dialog with its live choices.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_live_container).getVisibility());
        // The sound choice must launch the system live-wallpaper picker, aimed at
        // BnVideoWallpaper.
        setting.findViewById(R.id.iv_sound).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
        assertEquals(new ComponentName(app, BnVideoWallpaper.class),
                picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
        // The chosen video must be saved as a non-empty local file, with sound on.
        String path = WallpaperUtils.getInstance().getLiveWallpaperUrl(app);
        assertTrue(new File(path).length() > 0);
        assertTrue(WallpaperUtils.getInstance().isVolume(app));
        // Returning from the picker is what gives the success toast.
        controller.pause().stop().restart().start().resume();
        assertEquals("设置壁纸成功", toast());

        // The system runs the service's engine on the saved file.
        List<MediaPlayer> players = new ArrayList<>();
        // Registers a 3000 ms clip with no preparation delay for the saved file, so that the
        // shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(path))), new ShadowMediaPlayer.MediaInfo(3000, 0));
        WallpaperService.Engine engine = showEngine(players);
        // The last player created is the one playing the saved file.
        MediaPlayer first = players.get(players.size() - 1);
        assertTrue(first.isPlaying());
        assertTrue(first.isLooping());
        // A video saved with sound plays at full volume.
        assertEquals(1f, shadowOf(first).getLeftVolume(), 0f);

        // Another video set silent while the wallpaper was hidden is loaded when it shows again.
        engine.onVisibilityChanged(false);
        // Hiding the wallpaper pauses the player.
        assertFalse(first.isPlaying());
        // The file need not exist, because the shadow player plays it from the registered media
        // info.
        File other = new File(app.getFilesDir(), "other.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(other)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Saved silent while the wallpaper is hidden.
        WallpaperUtils.getInstance().save(app, other.getPath(), false);
        engine.onVisibilityChanged(true);
        // Showing it again must create a new player for the new path, playing and looping at zero
        // volume.
        MediaPlayer second = players.get(players.size() - 1);
        assertTrue(second != first && second.isPlaying() && second.isLooping());
        assertEquals(0f, shadowOf(second).getLeftVolume(), 0f);

        Activity preference = Robolectric.buildActivity(LiveWallPreference.class).setup().get();
        // The preference activity's window must show the wallpaper behind it.
        assertTrue((preference.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0);
    }

    @Test
    public void setLiveWallpaperBeforeTheVideoArrivedAsksToWait() {
        MainActivity main = openMain();
        LiveWallpaperFragment page = openPage(main, openGrid(main, 1), 0);
        // The next video never arrives: its file is gone from the server.
        goneFromServer(page, 1, "gone.mp4");
        RecyclerView pager = page.getView().findViewById(R.id.rv_wallpaper_live_list);
        pager.smoothScrollBy(0, pager.getHeight());
        waitFor(() -> current(page) == 1 && pager.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        // Gives the failed load time to finish before trying to set.
        idle(1000);
        pressUnlocked(main, page, R.id.ll_wallpaper_setting);
        // With no video loaded, setting is refused with a toast and no dialog opens.
        assertEquals("壁纸还未加载完成, 请稍候再试", toast());
        assertNull(dialog(main, "wallpaper_setting"));
    }

    // J15 rule: a video that arrives after the person swiped on is not taken for the next page.
    @Test
    public void videoArrivingAfterASwipeIsNotSetForTheNextPage() throws Exception {
        MainActivity main = openMain();
        LiveWallpaperFragment page = openPage(main, openGrid(main, 1), 0);
        // Page 1's video is held back until page 2 shows; page 2's is gone from the server.
        byte[] bytes;
        // Page 1's real video bytes are fetched first, so the slow server can serve them later.
        try (InputStream in = new URL(item(page, 1).getUrl()).openStream()) {
            bytes = in.readAllBytes();
        }
        CountDownLatch release = new CountDownLatch(1);
        // A loopback server on a free port whose handler holds each response until the latch is
        // released.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // A cached pool, so that a held request does not block others.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        try {
            JsonObject json = new Gson().toJsonTree(item(page, 1)).getAsJsonObject();
            // Page 1 now loads from the slow server, so its video arrives late.
            json.addProperty("url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/held.mp4");
            data(page).set(1, new Gson().fromJson(json, Imges.class));
            goneFromServer(page, 2, "gone.mp4");
            RecyclerView pager = page.getView().findViewById(R.id.rv_wallpaper_live_list);
            for (int next = 1; next <= 2; next++) {
                // A per-iteration copy, since the lambda needs an effectively final value.
                int shown = next;
                pager.smoothScrollBy(0, pager.getHeight());
                waitFor(() -> current(page) == shown && pager.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
            }
            // Page 1's video arrives only now, while page 2, whose video is missing, is shown.
            release.countDown();
            idle(1000);
            pressUnlocked(main, page, R.id.ll_wallpaper_setting);
            // Setting must be refused for page 2 rather than using page 1's late video.
            assertEquals("壁纸还未加载完成, 请稍候再试", toast());
            assertNull(dialog(main, "wallpaper_setting"));
        } finally {
            // A delay of 0 stops the server at once, even if the test failed.
            slow.stop(0);
        }
    }

    /** Opens the report dialog from the info panel of the first page. */
    private static View openReport(MainActivity main, LiveWallpaperFragment page) {
        page.getView().findViewById(R.id.bn_btn_info).performClick();
        // The feedback row of the info panel opens the report dialog under the tag "report".
        page.getView().findViewById(R.id.ll_fb_container).performClick();
        idle(300);
        return dialog(main, "report");
    }

    @Test
    public void reportReachesTheServerWithTheImageId() {
        MainActivity main = openMain();
        LiveWallpaperFragment page = openPage(main, openGrid(main, 0), 0);
        View report = openReport(main, page);
        ((RecyclerView) report.findViewById(R.id.rv_container)).findViewHolderForAdapterPosition(2).itemView.performClick();
        ((EditText) report.findViewById(R.id.edt_text)).setText("这张图片内容低俗");
        report.findViewById(R.id.btn_ok).performClick();
        waitForToast("我们已接收到您的反馈, 将尽快处理");
        // The newest feedback row must carry the image id, the type and the text as typed.
        Map<String, String> row = server.feedback().get(server.feedback().size() - 1);
        assertEquals(item(page, 0).getId(), row.get("imgid"));
        assertEquals("3", row.get("type"));
        assertEquals("这张图片内容低俗", row.get("ctn"));
        // A sent report closes the dialog.
        assertNull(dialog(main, "report"));
    }

    @Test
    public void reportRefusesEmptyOrShortText() {
        MainActivity main = openMain();
        View report = openReport(main, openPage(main, openGrid(main, 0), 0));
        // The feedback count is read first, so the check below can show that nothing was sent.
        int sent = server.feedback().size();
        report.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入您要反馈的内容", toast());
        ((EditText) report.findViewById(R.id.edt_text)).setText("太差");
        report.findViewById(R.id.btn_ok).performClick();
        assertEquals("反馈内容必须要超过5个文字", toast());
        idle(300);
        // The idle lets any stray request arrive before the count is compared.
        assertEquals(sent, server.feedback().size());
        assertNotNull(dialog(main, "report"));
    }

    @Test
    public void liveWallpaperWhoseVideoIsGoneStartsWithoutPlaying() {
        // The saved video was deleted before the system runs the service's engine.
        WallpaperUtils.getInstance().save(app, new File(app.getFilesDir(), "deleted.mp4").getPath(), true);
        List<MediaPlayer> players = new ArrayList<>();
        WallpaperService.Engine engine = showEngine(players);
        engine.onVisibilityChanged(false);
        // One player is made, and it never reaches STARTED.
        assertEquals(1, players.size());
        assertFalse(shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void liveWallpaperSwitchedToAVideoThatIsGoneStopsWithoutCrashing() {
        File first = new File(app.getFilesDir(), "first.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(first)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        WallpaperUtils.getInstance().save(app, first.getPath(), true);
        List<MediaPlayer> players = new ArrayList<>();
        WallpaperService.Engine engine = showEngine(players);
        // The first registered video plays once the wallpaper is shown.
        assertTrue(players.get(0).isPlaying());

        // Another video is chosen while the wallpaper is hidden, and its file is gone when it shows.
        engine.onVisibilityChanged(false);
        // The new path has no media info registered.
        WallpaperUtils.getInstance().save(app, new File(app.getFilesDir(), "deleted.mp4").getPath(), true);
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(false);
        // The first player is released when the engine switches videos, and exactly one more
        // player is created for the missing file.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(2, players.size());
    }
}
