/*
 * Exercises browsing flows end to end against the local server: the video feed's paging, like
 * label and refresh; the find tab's kinds, types, grids and topic banner; hot topics; a single
 * topic and its like; and search with hot words and history. Each test opens the main screen
 * through the base class, drives views by clicks, scrolls or touch events, then waits with waitFor
 * for the counts and texts that the server's data produces. Network faults come from joinNetwork,
 * which wraps the app's shared OkHttp client in an interceptor reading the static switches, and
 * online clears them after every test. Activities the app starts are built by hand from the intent
 * it recorded, and results are passed back with receiveResult.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltano.wallpaper.entity.BannerEntity;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.home.adapter.BannerAdapter;
import com.jaltano.wallpaper.home.widget.HotSpecialActivity;
import com.jaltano.wallpaper.home.widget.SearchActivity;
import com.jaltano.wallpaper.home.widget.SpecialActivity;
import com.jaltano.wallpaper.network.OkHttpClientInstance;
import com.jaltano.wallpaper.view.adpter.MyPhotoListAdapter;
import com.mileren.dczt.vivo.R;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** J03-J08: the video feed, the find tab with its topic banner, hot topics, a topic, search. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTestBase {

    /** Requests whose path ends with this fail as on a lost network; null lets all through. */
    private static volatile String offline;
    /** Replies to requests whose path ends with alteredPath pass through alter; null alters none. */
    private static volatile String alteredPath;
    /**
     * volatile because the interceptor reads these switches on OkHttp's threads while the test
     * thread sets them.
     */
    private static volatile Reply alter;

    /** Changes a reply on its way to the app. */
    private interface Reply {
        /**
         * May read or replace the body; whatever it returns is what the app reads.
         */
        Response answer(Response response) throws IOException;
    }

    @After
    public void online() {
        // Static switches outlive each test, so they are reset; with all three null, the
        // interceptor passes every request through unchanged.
        offline = null;
        alteredPath = null;
        alter = null;
    }

    /** Puts the switches above in front of the app's one OkHttp client (made by openMain). */
    private static void joinNetwork() throws Exception {
        // Reads a private static field, hence setAccessible and get(null); if no client has been
        // made yet, client is null and newBuilder throws.
        Field field = OkHttpClientInstance.class.getDeclaredField("mOkHttpClient");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        // Swaps in a copy of the client with the same settings plus one interceptor, so app code
        // that reads the field afterwards goes through the switches.
        field.set(null, client.newBuilder().addInterceptor(chain -> {
            String path = chain.request().url().encodedPath();
            if (offline != null && path.endsWith(offline)) {
                // Thrown before proceed, so the request never reaches the server and the app meets
                // it as a network failure.
                throw new IOException("offline");
            }
            Response response = chain.proceed(chain.request());
            // Paths match by suffix, so "image/list" matches any request path ending in it.
            return alteredPath != null && path.endsWith(alteredPath) ? alter.answer(response) : response;
        }).build());
    }

    /** From now on, replies to requests whose path ends with path pass through reply. */
    private static void alter(String path, Reply reply) {
        // The reply is set before the path, so an interceptor that sees a non-null path also sees
        // a reply.
        alter = reply;
        alteredPath = path;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        // Null when no view with that id is shown under root.
        TextView view = shown(root, id);
        return view == null ? null : view.getText().toString();
    }

    /** The view of the page a pager of fragments shows. */
    private static View page(View pager) {
        ViewPager fragments = (ViewPager) pager;
        // Takes the fragment at the pager's current index from its adapter; the view is null while
        // that fragment has no view.
        return ((FragmentStatePagerAdapter) fragments.getAdapter()).getItem(fragments.getCurrentItem()).getView();
    }

    /** The grid of the page a pager of lists shows, once it has its first items. */
    private static RecyclerView grid(View pager) {
        // Every step tolerates null, so waitFor can call this before the pager, page or grid
        // exists.
        View page = pager == null ? null : page(pager);
        RecyclerView grid = page == null ? null : page.findViewById(R.id.bn_wallpaper_list_recyclerview);
        return grid == null || grid.getAdapter() == null ? null : grid;
    }

    /** The pager of types of the kind the find tab shows. */
    private static View types(MainActivity main) {
        // The find tab's outer pager shows a kind, and that page holds an inner pager of types.
        View kind = page(main.findViewById(R.id.bn_home_viewpager));
        return kind == null ? null : kind.findViewById(R.id.bn_wallpaper_tag_viewpager);
    }

    /** Opens the find tab and waits for its first grid. */
    private static MainActivity openFind() {
        MainActivity main = openMain();
        tapTab(main, 1);
        // Waits until the first grid holds more than one item.
        waitFor(() -> grid(types(main)) != null && grid(types(main)).getAdapter().getItemCount() > 1);
        return main;
    }

    /**
     * Pulls the list down from its top, as a finger does, and lets go. The spinner's animation
     * then ends on a drawn frame, which starts the refresh; no frames are drawn here, so the
     * spinner is told of that end as the frame would tell it.
     */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        // All events share the down time t; the finger starts 10 px from the top, with the list
        // already at its top.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Twenty MOVE events, y = 30, 50, ... 410, 20 ms apart, drag the spinner 400 px down
        // before the UP at 410.
        for (int y = 30; y <= 410; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x, 410, 0));
        assertTrue(refresh.isRefreshing());
        // 300 ms lets the spinner's animation run out before its end is signalled.
        idle(300);
        // onAnimationEnd is protected on View; getDeclaredMethod finds it there, and invoke still
        // runs any override in the child's class.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            // Every child except the list itself gets the end call.
            if (!(refresh.getChildAt(i) instanceof RecyclerView)) {
                end.invoke(refresh.getChildAt(i));
            }
        }
    }

    private static List<String> tabs(TabLayout tabs) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab with no text into "null" rather than throwing.
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return names;
    }

    private static int heart(ImageView view) {
        // Gives the resource id the drawable was created from, which the tests compare with
        // R.mipmap ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void videoFeedActsOnTheShownPagePagesToTheEndAndRefreshes() throws Exception {
        MainActivity main = openMain();
        RecyclerView pager = main.findViewById(R.id.rv_wallpaper_live_list);
        TextView like = main.findViewById(R.id.tv_wallpaper_like_count);
        TextView footer = main.findViewById(R.id.tv_load_more);
        // The first page of the feed holds 10 entries.
        waitFor(() -> pager.getAdapter().getItemCount() == 10);

        pager.smoothScrollToPosition(3);
        idle(1000);
        // The like applies to the page shown, position 3.
        main.findViewById(R.id.ll_wallpaper_like).performClick();
        // The label changes only once the server's reply has been handled.
        waitFor(() -> like.getText().toString().equals("已收藏"));
        pager.smoothScrollToPosition(0);
        // Back on position 0, the label shows unliked, so it follows the shown page rather than
        // the last tap.
        idle(1000);
        assertEquals("收藏", like.getText().toString());

        pager.smoothScrollToPosition(8);
        // Scrolling near the end fetches the next page: 10 grow to 12.
        waitFor(() -> pager.getAdapter().getItemCount() == 12);
        assertFalse(footer.isShown());
        pager.smoothScrollToPosition(11);
        // 12 is the last page, so at its end the footer shows the end text.
        waitFor(() -> footer.isShown());
        assertEquals("到底了~", footer.getText().toString());

        pager.scrollToPosition(0);
        idle(1000);
        pull(main.findViewById(R.id.bn_wallpaper_fragment_video_swipe_refresh_layout));
        // Refreshing from the top replaces the list with the first page again: back to 10.
        waitFor(() -> pager.getAdapter().getItemCount() == 10);
    }

    @Test
    public void videoFeedLoadFailureShowsARetryFooter() throws Exception {
        MainActivity main = openMain();
        // joinNetwork comes after openMain, once the app has made its client.
        joinNetwork();
        RecyclerView pager = main.findViewById(R.id.rv_wallpaper_live_list);
        TextView footer = main.findViewById(R.id.tv_load_more);
        waitFor(() -> pager.getAdapter().getItemCount() == 10);
        // Only feed page requests fail; every other request still goes through.
        offline = "image/list";
        pager.smoothScrollToPosition(8);
        waitFor(() -> footer.isShown());
        assertEquals("数据加载失败, 点击重试", footer.getText().toString());
        assertEquals("网络异常 , 请求服务器失败", ShadowToast.getTextOfLatestToast());

        offline = null;
        // With the network back, tapping the footer retries: 10 grow to 12 and the footer hides.
        footer.performClick();
        waitFor(() -> pager.getAdapter().getItemCount() == 12);
        assertFalse(footer.isShown());
    }

    @Test
    public void findTabShowsKindsTypesAndGridsWithBadgesThatLoadMore() {
        MainActivity main = openFind();
        // Kinds and types appear as tabs in the order the server gives them.
        assertEquals(Arrays.asList("壁纸", "动态", "头像"), tabs(main.findViewById(R.id.bn_fragment_home_tablayout)));
        assertEquals(Arrays.asList("热门", "最新", "风景", "动漫", "喜欢"), tabs(page(main.findViewById(R.id.bn_home_viewpager))
                .findViewById(R.id.bn_wallpaper_tag_tab_layout)));
        RecyclerView grid = grid(types(main));
        assertEquals(11, grid.getAdapter().getItemCount());
        // The most liked still picture is locked; no still picture has the live badge.
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        // The first cell shows the lock badge and not the live badge.
        assertTrue(first.findViewById(R.id.iv_secret).isShown());
        assertFalse(first.findViewById(R.id.iv_live).isShown());
        grid.smoothScrollToPosition(10);
        // Scrolling to the last cell fetches the next page: 11 grow to 21.
        waitFor(() -> grid.getAdapter().getItemCount() == 21);

        ((TabLayout) main.findViewById(R.id.bn_fragment_home_tablayout)).getTabAt(1).select();
        // The grid must be a different object from the first kind's grid, with more than one child
        // laid out.
        waitFor(() -> grid(types(main)) != grid && grid(types(main)).getChildCount() > 1);
        // The first cell of the second kind shows the live badge.
        assertTrue(grid(types(main)).getChildAt(0).findViewById(R.id.iv_live).isShown());
    }

    @Test
    public void findTabEmptyTypeSaysSo() {
        MainActivity main = openFind();
        ((TabLayout) page(main.findViewById(R.id.bn_home_viewpager)).findViewById(R.id.bn_wallpaper_tag_tab_layout)).getTabAt(4).select();
        // Tab 4 is the fifth type, one with no pictures; the page then shows its prompt.
        waitFor(() -> grid(types(main)) != null && page(types(main)).findViewById(R.id.tv_prompt).isShown());
        assertEquals("暂无相关内容", ((TextView) page(types(main)).findViewById(R.id.tv_prompt)).getText().toString());
    }

    // J04 rule: a type the pager drops and shows again lists its pictures again.
    @Test
    public void findTabTypeShownAgainListsItsPicturesAgain() {
        MainActivity main = openFind();
        // As taps on the type tabs, without the paging animation (no frames are drawn here).
        ViewPager types = (ViewPager) types(main);
        // false jumps without the smooth animation; going to index 3 and back to 0 makes the pager
        // rebuild page 0, and the wait expects its full 11 items again.
        types.setCurrentItem(3, false);
        waitFor(() -> grid(types) != null && grid(types).getAdapter().getItemCount() > 1);
        types.setCurrentItem(0, false);
        waitFor(() -> grid(types(main)) != null && grid(types(main)).getAdapter().getItemCount() == 11);
    }

    @Test
    public void topicBannerShowsTheServersTopicsAndHidesWithoutAny() throws Exception {
        MainActivity main = openFind();
        Banner<?, ?> banner = main.findViewById(R.id.bn_fragment_find_banner);
        List<String> titles = new ArrayList<>();
        // Titles are read from the adapter in the server's order.
        for (BannerEntity topic : ((BannerAdapter) banner.getAdapter()).getList()) {
            titles.add(topic.getTitle());
        }
        assertEquals(Arrays.asList("山海之间", "二次元日常", "炫酷动态", "萌宠头像"), titles);
        // The card on screen may be any of the topics, since the carousel turns.
        assertTrue(titles.contains(text(banner, R.id.tv_banner_title)));
        // Counts show in thousands, such as "1.2k" or "3k".
        assertTrue(text(banner, R.id.tv_view_count).matches("\\d+(\\.\\d+)?k"));

        // Joined only now, after the first main screen has loaded its banner unchanged.
        joinNetwork();
        // The server's reply arrives with its topics list emptied.
        alter("topic/slide", response -> {
            // Reading body().string() consumes the original body, so a new one is built from the
            // edited JSON with the same content type.
            JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
            body.getAsJsonObject("content").add("topics", new JsonArray());
            return response.newBuilder().body(ResponseBody.create(body.toString(), response.body().contentType())).build();
        });
        MainActivity again = openFind();
        // A fresh main screen asks for topics again, gets an empty list and hides the banner.
        assertFalse(again.findViewById(R.id.bn_fragment_find_banner).isShown());
    }

    @Test
    public void hotTopicsPageToTheEndAndRefresh() throws Exception {
        MainActivity main = openFind();
        shown(root(main), R.id.bn_find_banner_go).performClick();
        // The start the main screen recorded is turned into the activity by hand.
        HotSpecialActivity hot = Robolectric.buildActivity(HotSpecialActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("热门专题", ((TextView) hot.findViewById(R.id.tv_wallpaper_my_list_titile_text)).getText().toString());
        RecyclerView list = hot.findViewById(R.id.rv_wallpaper_hot_special_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        assertEquals("山海之间", text(root(hot), R.id.tv_banner_title));

        list.smoothScrollToPosition(10);
        // Scrolling to the end fetches more: 11 grow to 13.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        list.smoothScrollToPosition(12);
        idle(1000);
        // texts walks every attached row, so the end text is found in the footer row.
        assertTrue(texts(list).contains("到底了~"));

        list.scrollToPosition(0);
        idle(1000);
        pull(hot.findViewById(R.id.sl_wallpaper_hot_special_refresh));
        // The pull reloads the first page: back to 11.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
    }

    // J06 rule: a row bound again to another topic shows that topic's pictures.
    @Test
    public void hotTopicRowsScrolledIntoViewShowTheirOwnPictures() throws Exception {
        MainActivity main = openFind();
        shown(root(main), R.id.bn_find_banner_go).performClick();
        HotSpecialActivity hot = Robolectric.buildActivity(HotSpecialActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = hot.findViewById(R.id.rv_wallpaper_hot_special_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        list.smoothScrollToPosition(8);
        idle(1000);
        // Private fields are read by reflection to compare each row's data with what its inner
        // strip was given.
        Field topics = HotSpecialActivity.class.getDeclaredField("mAdapter");
        topics.setAccessible(true);
        List<BannerEntity> rows = ((BannerAdapter) topics.get(hot)).getList();
        Field urls = BannerAdapter.BannerListAdapter.class.getDeclaredField("urls");
        urls.setAccessible(true);
        int checked = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView strip = list.getChildAt(i).findViewById(R.id.rv_banner_container);
            // The adapter position of each attached row indexes the topic list, so a recycled row
            // is checked against the topic it now shows.
            int row = list.getChildAdapterPosition(list.getChildAt(i));
            if (strip != null) {
                assertEquals(rows.get(row).getImage_list_url(), urls.get(strip.getAdapter()));
                checked++;
            }
        }
        // At least one row must be checked, so an empty screen can't pass.
        assertTrue(checked > 0);
    }

    // J06 rule: a topic's result that comes back before the hot topics have loaded is let go.
    @Test
    public void hotTopicsResultBeforeTheListLoadsIsLetGo() {
        MainActivity main = openMain();
        // Only created, not started or resumed, so the list request is still in flight.
        HotSpecialActivity hot = Robolectric.buildActivity(HotSpecialActivity.class, new Intent(main, HotSpecialActivity.class)).create().get();
        Intent topic = new Intent(hot, SpecialActivity.class);
        // receiveResult matches a result to a recorded start for result, so the start is made
        // first with code 1001.
        hot.startActivityForResult(topic, 1001);
        shadowOf(hot).receiveResult(topic, Activity.RESULT_OK, new Intent().putExtra("position", 0).putExtra("liked", true));
        RecyclerView list = hot.findViewById(R.id.rv_wallpaper_hot_special_list);
        // Although the result came first, the list still loads fully to 11.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void topicFromTheBannerLikesAndTheBannerShowsItOnReturn() {
        MainActivity main = openFind();
        Banner<?, ?> banner = main.findViewById(R.id.bn_fragment_find_banner);
        // The title of the card on screen, checked against the topic that opens from it.
        String title = text(banner, R.id.tv_banner_title);
        shown(banner, R.id.btn_enter).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SpecialActivity topic = Robolectric.buildActivity(SpecialActivity.class, started.intent).setup().get();
        assertEquals(title, text(root(topic), R.id.tv_title));
        waitFor(() -> grid(topic.findViewById(R.id.vp_wallpaper_my_pager)) != null
                && grid(topic.findViewById(R.id.vp_wallpaper_my_pager)).getAdapter().getItemCount() > 1);

        // The count shown is an integer, so after the tap it must read exactly one more.
        int likes = Integer.parseInt(text(root(topic), R.id.tv_like_count));
        topic.findViewById(R.id.iv_btn_like).performClick();
        waitFor(() -> text(root(topic), R.id.tv_like_count).equals(String.valueOf(likes + 1)));
        assertEquals(R.mipmap.bn_find_banner_iv_collection_icon, heart(topic.findViewById(R.id.iv_btn_like)));

        topic.finish();
        // finish sets the result; it is passed back by hand, as the system would on return.
        shadowOf(main).receiveResult(started.intent, shadowOf(topic).getResultCode(), shadowOf(topic).getResultIntent());
        // The carousel turns on by itself; the card comes round with the new count.
        waitFor(() -> title.equals(text(banner, R.id.tv_banner_title))
                && String.valueOf(likes + 1).equals(text(banner, R.id.tv_like_count)));
    }

    @Test
    public void topicOpenedByIdFromAWebPageLikesToo() {
        MainActivity main = openMain();
        SpecialActivity topic = Robolectric.buildActivity(SpecialActivity.class,
                new Intent(main, SpecialActivity.class).putExtra("topicid", "3")).setup().get();
        // Opened with only an id, the topic loads its title from the server.
        waitFor(() -> "炫酷动态".equals(text(root(topic), R.id.tv_title)));
        int likes = Integer.parseInt(text(root(topic), R.id.tv_like_count));
        topic.findViewById(R.id.iv_btn_like).performClick();
        waitFor(() -> text(root(topic), R.id.tv_like_count).equals(String.valueOf(likes + 1)));
        assertEquals(R.mipmap.bn_find_banner_iv_collection_icon, heart(topic.findViewById(R.id.iv_btn_like)));
        topic.finish();
        // The result the topic leaves behind carries the liked flag.
        assertTrue(shadowOf(topic).getResultIntent().getBooleanExtra("liked", false));
    }

    @Test
    public void topicLikeTheServerRefusesToasts() {
        MainActivity main = openMain();
        BannerEntity removed = new BannerEntity();
        // Id 99 names a topic the server doesn't have; the title exists only on this side.
        removed.setId(99);
        removed.setTitle("已下线的专题");
        SpecialActivity topic = Robolectric.buildActivity(SpecialActivity.class,
                new Intent(main, SpecialActivity.class).putExtra("banner", removed)).setup().get();
        topic.findViewById(R.id.iv_btn_like).performClick();
        waitFor(() -> "点赞失败, 专题不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the count stays "0" and the heart stays the white icon.
        assertEquals("0", text(root(topic), R.id.tv_like_count));
        assertEquals(R.mipmap.bn_hot_white_heart, heart(topic.findViewById(R.id.iv_btn_like)));
    }

    @Test
    public void searchByHotWordTypedWordAndHistory() {
        MainActivity main = openFind();
        shown(root(main), R.id.rl_search_view).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup chips = search.findViewById(R.id.cg_hot_view);
        // The server's hot words arrive as 8 chips.
        waitFor(() -> chips.getChildCount() == 8);
        assertEquals("风景", ((TextView) chips.getChildAt(0)).getText().toString());

        ((EditText) search.findViewById(R.id.edt_search)).setText("炫酷");
        search.findViewById(R.id.tv_search).performClick();
        View results = search.findViewById(R.id.vp_search_pager);
        // The typed word lists 11 results, under three result tabs.
        waitFor(() -> grid(results) != null && grid(results).getAdapter().getItemCount() == 11);
        assertEquals(Arrays.asList("动态壁纸", "静态壁纸", "精选头像"), tabs(search.findViewById(R.id.tl_tablist)));
        // A second search, from a hot word, lists its own results.
        search.onBackPressed();
        chips.getChildAt(3).performClick(); // 樱花
        waitFor(() -> grid(results) != null && grid(results).getAdapter().getItemCount() == 2);
        // History is stored as a JSON array with the oldest search first.
        assertEquals("[\"炫酷\",\"樱花\"]", history());

        search.onBackPressed();
        idle(100);
        // On screen the history lists the newest first.
        assertEquals(Arrays.asList("樱花", "炫酷"), texts(search.findViewById(R.id.lv_s_history_list)));
        ((ViewGroup) search.findViewById(R.id.lv_s_history_list)).getChildAt(1).performClick();
        // Tapping the second row ("炫酷") searches it again and moves it to the end of the stored
        // array.
        assertEquals("[\"樱花\",\"炫酷\"]", history());
        search.onBackPressed();
        search.findViewById(R.id.btn_clear).performClick();
        // After clearing, the stored value reads "", and the empty history prompt shows.
        assertEquals("", history());
        assertTrue(search.findViewById(R.id.tv_history_prompt).isShown());
    }

    // J08 rule: a result tab the pager drops and shows again lists its pictures again.
    @Test
    public void searchResultTabShownAgainListsItsPicturesAgain() {
        MainActivity main = openMain();
        // Search opened directly, without the main screen's search bar.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(main, SearchActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.edt_search)).setText("炫酷");
        search.findViewById(R.id.tv_search).performClick();
        ViewPager results = search.findViewById(R.id.vp_search_pager);
        waitFor(() -> grid(results) != null && grid(results).getAdapter().getItemCount() == 11);
        results.setCurrentItem(2, false);
        waitFor(() -> grid(results) != null);
        results.setCurrentItem(0, false);
        // After jumping to tab 2 and back, tab 0 must list its 11 pictures again.
        waitFor(() -> grid(results) != null && grid(results).getAdapter().getItemCount() == 11);
    }

    @Test
    public void searchForNothingAsksForAWord() {
        MainActivity main = openMain();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(main, SearchActivity.class)).setup().get();
        search.findViewById(R.id.tv_search).performClick();
        idle(100);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // An empty field only raises the toast; the result area stays hidden.
        assertFalse(search.findViewById(R.id.rl_search_content).isShown());
    }

    @Test
    public void videoFeedPageAnsweredByANonJsonPageShowsARetryFooter() throws Exception {
        // A network's login page answers the next page in place of the server.
        TextView footer = nextFeedPageFooter(response -> {
            // The original body is closed unread before a new one replaces it, releasing its
            // connection.
            response.close();
            return response.newBuilder().body(ResponseBody.create("<html><body>请先登录网络</body></html>",
                    okhttp3.MediaType.get("text/html; charset=utf-8"))).build();
        });
        assertEquals("数据加载失败, 点击重试", footer.getText().toString());
        // HTML can't be parsed as the expected JSON, so the toast names a parse failure.
        assertEquals("数据解析异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoFeedPageCutOffMidwayShowsARetryFooter() throws Exception {
        // The connection drops halfway through the reply to the next page.
        TextView footer = nextFeedPageFooter(response -> {
            // bytes() reads the whole body so that a shorter copy can be served.
            byte[] body = response.body().bytes();
            // Only the first half is buffered: a 1000-byte body delivers 500 bytes.
            okio.Source half = new okio.ForwardingSource(new okio.Buffer().write(body, 0, body.length / 2)) {
                @Override
                public long read(okio.Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // When the buffer runs dry, the read throws instead of returning end of
                    // stream, as a dropped connection would.
                    if (read == -1) {
                        throw new IOException("unexpected end of stream");
                    }
                    return read;
                }
            };
            // The declared length stays the full size, so the reader expects more bytes than
            // arrive.
            return response.newBuilder().body(ResponseBody.create(okio.Okio.buffer(half),
                    response.body().contentType(), body.length)).build();
        });
        assertEquals("数据加载失败, 点击重试", footer.getText().toString());
        // A cut-off reply counts as a network failure, not a parse failure.
        assertEquals("网络异常 , 请求服务器失败", ShadowToast.getTextOfLatestToast());
    }

    /** Scrolls the video feed to its next page, which the server answers through reply, and returns the footer once it shows. */
    private static TextView nextFeedPageFooter(Reply reply) throws Exception {
        MainActivity main = openMain();
        RecyclerView pager = main.findViewById(R.id.rv_wallpaper_live_list);
        TextView footer = main.findViewById(R.id.tv_load_more);
        // The first page loads before the network is joined, so only the next page is altered.
        waitFor(() -> pager.getAdapter().getItemCount() == 10);
        joinNetwork();
        alter("image/list", reply);
        pager.smoothScrollToPosition(8);
        waitFor(() -> footer.isShown());
        return footer;
    }

    // J07 rule: a topic's grid mixes kinds; a cell bound to an avatar (kind 3, 9 units tall) and then
    // reused for a picture takes the picture's 16 units again.
    @Test
    public void aCellReusedFromAnAvatarForAPictureIsAsTallAsAPicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // kind is a string in the JSON: "3" for the avatar, "2" for the picture.
        Imges avatar = new Gson().fromJson("{\"kind\":\"3\",\"url\":\"a.jpg\",\"url_small\":\"a.jpg\"}", Imges.class);
        Imges picture = new Gson().fromJson("{\"kind\":\"2\",\"url\":\"b.jpg\",\"url_small\":\"b.jpg\"}", Imges.class);
        MyPhotoListAdapter adapter = new MyPhotoListAdapter(activity, Arrays.asList(avatar, picture));
        RecyclerView.ViewHolder cell = adapter.onCreateViewHolder(grid, 0);
        // The height given at creation, for view type 0, is the picture height.
        int pictureHeight = cell.itemView.getLayoutParams().height;

        adapter.onBindViewHolder(cell, 0);
        // Integer arithmetic: a picture height of 1600 gives an avatar height of 900.
        assertEquals(pictureHeight * 9 / 16, cell.itemView.getLayoutParams().height);
        adapter.onBindViewHolder(cell, 1);
        // Rebinding to the picture restores the full height on the cell and on its image and
        // loading views.
        assertEquals(pictureHeight, cell.itemView.getLayoutParams().height);
        assertEquals(pictureHeight, cell.itemView.findViewById(R.id.img_active).getLayoutParams().height);
        assertEquals(pictureHeight, cell.itemView.findViewById(R.id.iv_loading).getLayoutParams().height);
    }


    private static String history() {
        // Mode 0 is MODE_PRIVATE; a missing key reads as "".
        return RuntimeEnvironment.getApplication().getSharedPreferences("searchInfo", 0).getString("historyTetx", "");
    }

    /** The texts shown under view, in order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Unlike shown, there is no visible-rect check, so attached rows scrolled off screen still
        // count; children of a hidden group are visited, but their isShown is false.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
