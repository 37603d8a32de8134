/*
 * Robolectric tests that drive the account screens as a person would. They cover the "我的" tab,
 * WeChat sign-in and logout, cache clearing, buying VIP through WeChat or the Alipay web page, the
 * wallet's withdrawals, records and eggs, legal links, a failed page load and the about page. The
 * helpers find views by id, click them and then idle so posted work runs. next() starts whatever
 * activity the app asked for, in the order it asked. Each test runs against its own Application.
 * Glide's singleton is torn down after each test so it does not keep that app's cache folder.
 */
package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.login.model.WeChatManager;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.manager.login.LoginManager;
import com.jaltano.wallpaper.my.widget.MyAboutAcitivity;
import com.jaltano.wallpaper.my.widget.MyWalletActivity;
import com.jaltano.wallpaper.my.widget.OpenVipActivity;
import com.jaltano.wallpaper.my.widget.PaymentActivity;
import com.jaltano.wallpaper.my.widget.WithdrawRecordActivity;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.network.SdkUrlApi;
import com.jaltano.wallpaper.utils.TimeUtils;
import com.mileren.dczt.vivo.R;
import com.mileren.dczt.vivo.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * shadowOf(app) records every activity start made through this application. next() and the
     * tests read those starts from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Glide keeps the cache folder of the app it was made for; each test has its own app. */
    @After
    public void dropGlide() {
        // Without this, clearCacheEmptiesGlidesFolder could measure and clear the folder of an
        // earlier test's app.
        Glide.tearDown();
    }

    /** Opens the main screen on the "我的" tab, with the user info of that tab's visit read. */
    private static MainActivity openMy() {
        MainActivity main = openMain();
        showTab(main, "我的");
        return main;
    }

    private static void showTab(MainActivity main, String name) {
        // Tabs are matched by their visible label, and the click goes to the label's parent view.
        // When no label matches, nothing is clicked and the call only idles.
        for (TextView tab : main.getNavigationBar().getTextViewList()) {
            if (tab.getText().toString().equals(name)) {
                ((View) tab.getParent()).performClick();
            }
        }
        // Gives the newly shown tab 1000 ms to load before its views are read.
        idle(1000);
    }

    private static void tap(View view) {
        // performClick runs the listener at once. The 200 ms idle lets anything it posted run
        // before the caller checks the result.
        view.performClick();
        idle(200);
    }

    /**
     * Fails the test with an exception if the id is missing or is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the shown views of every window: activities, dialogs and popups. */
    private static List<String> screen() {
        List<String> out = new ArrayList<>();
        // WindowManagerGlobal holds the root view of every window added, so dialogs and popups are
        // searched as well as the activity's own content.
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            texts(global.getRootView(name), out);
        }
        return out;
    }

    private static void texts(View view, List<String> out) {
        // isShown is false when the view or any ancestor is hidden, so a GONE subtree adds no
        // text.
        if (view == null || !view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        // The instanceof test sits in the loop condition, so a plain view runs no rounds.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Starts the activity the app asked for last, as Android would. */
    private <T extends Activity> ActivityController<T> next(Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue. A second call returns
        // the following start, or null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the app's own intent so its extras reach the activity. setup() runs it
        // through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(300);
        return controller;
    }

    /** Signs in through the login dialog the entry opens; WeChat's answer reaches WXEntryActivity. */
    private void signIn(View entry) {
        tap(entry);
        Dialog login = ShadowDialog.getLatestDialog();
        // Tapping the WeChat row makes the app start WXEntryActivity, which next() then launches
        // to deliver the answer.
        tap(login.findViewById(R.id.ll_wallpaper_dialog_wx_login_layout));
        next(WXEntryActivity.class);
        // The login dialog closing is the sign that the sign-in finished.
        waitFor(() -> !login.isShowing());
    }

    /** The web dialog's page, closed again. */
    private static String webPage(FragmentActivity activity) {
        idle(300);
        // "fsWebView" is the tag the web dialog is found under. The URL is read from the shadow's
        // record of the WebView's last load.
        DialogFragment page = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fsWebView");
        String url = shadowOf(find(page.getDialog().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // Dismissed so the next link opened in the same activity is found as a new dialog rather
        // than this one.
        page.dismiss();
        idle(200);
        return url;
    }

    /**
     * Claims the 1000 coins of the welfare task "微信登录" with the request of its button on the
     * welfare tab; the app's stored balance is left as it was.
     */
    private static void claimSignInReward() {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but still needs to set the flag.
        boolean[] claimed = {false};
        // onFailure leaves the flag false, so waitFor does not return on a failed claim.
        RequestApiManager.getInstance().welfareTaskGold("wxf", new OkHttpInterface.CallBack() {
            @Override
            public void onFailure(int code, Call call, String errorMessage) {
            }

            @Override
            public void onSuccess(int code, Call call, Response resp, Object data) {
                claimed[0] = true;
            }
        });
        waitFor(() -> claimed[0]);
    }

    /** Taps the n-th link of a text. */
    private static void link(TextView text, int n) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[n].onClick(text);
    }

    @Test
    public void weChatSignInShowsTheUserOnTheMyPage() {
        MainActivity main = openMy();
        signIn(main.findViewById(R.id.rl_user_info));
        // The toast is read before any other step can show one of its own.
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(LoginManager.getInstance().isLogin());
        assertTrue(text(main, R.id.tv_wallpaper_my_user_name).startsWith("微信用户"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bn_btn_wallpaper_my_logout).getVisibility());
    }

    @Test
    public void signInNeedsTheAgreementTicked() {
        MainActivity main = openMy();
        tap(main.findViewById(R.id.rl_user_info));
        Dialog login = ShadowDialog.getLatestDialog();
        ((CheckBox) login.findViewById(R.id.cb_wallpaper_agreement_check)).setChecked(false);
        // With the box unticked, the tap is refused: a toast is shown, no activity is started and
        // the dialog stays open.
        tap(login.findViewById(R.id.ll_wallpaper_dialog_wx_login_layout));
        assertEquals("必须勾选同意后才能进行登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(login.isShowing());
    }

    // J17 mistake: a sign-in the server refuses reaches the sign-in's caller as a failure.
    @Test
    public void signInTheServerRefusesReachesTheCaller() {
        MainActivity main = openMy();
        List<String> results = new ArrayList<>();
        // Calls the sign-in directly, with the app id from the init data. Each result becomes
        // "code msg" in the list.
        WeChatManager.getInstance().login(main, InitInfo.getInitData().getContent().getWx_appid(),
                (code, data) -> results.add(code + " " + data.optString("msg")));
        // WeChat hands back no code.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity().putExtra("wx_resp_code", "")).setup();
        // Launching WXEntryActivity with an empty "wx_resp_code" extra delivers WeChat's empty
        // answer to the sign-in.
        waitFor(() -> !results.isEmpty());
        // Code 0 with that message, and no user is signed in afterwards.
        assertEquals("0 微信授权失败", results.get(0));
        assertFalse(LoginManager.getInstance().isLogin());
    }

    @Test
    public void myPageShowsTheAccountAndLogsOut() {
        MainActivity main = openMy();
        assertEquals("请登录", text(main, R.id.tv_wallpaper_my_user_name));
        assertEquals("开通会员", text(main, R.id.btn_my_open_vip));
        // A guest starts with 0 coins.
        assertEquals("金币 0 >", text(main, R.id.tv_gold_num));
        signIn(main.findViewById(R.id.rl_user_info));
        claimSignInReward();
        // The claimed coins reach the tab only when it reloads, so the test leaves the tab and
        // comes back.
        showTab(main, "视频");
        showTab(main, "我的");
        // Polls because the reload answers asynchronously. The expected text shows 0 + 1000 coins.
        waitFor(() -> text(main, R.id.tv_gold_num).equals("金币 1000 >"));
        assertTrue(text(main, R.id.tv_wallpaper_my_user_name).startsWith("微信用户"));
        // Saved so the account after logout can be told apart from the signed-in one.
        String uid = UserInfo.getUserInfo().getUid();
        main.findViewById(R.id.bn_btn_wallpaper_my_logout).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress text is searched across every window, since it lives in the dialog rather
        // than in the activity's views.
        assertTrue(screen().contains("账号退出中, 请稍候..."));
        waitFor(() -> !progress.isShowing());
        idle(200);
        assertEquals("账号退出成功", ShadowToast.getTextOfLatestToast());
        // After logout, UserInfo holds a different uid from the signed-in account.
        assertNotEquals(uid, UserInfo.getUserInfo().getUid());
        assertEquals("请登录", text(main, R.id.tv_wallpaper_my_user_name));
        assertEquals(View.GONE, main.findViewById(R.id.bn_btn_wallpaper_my_logout).getVisibility());
    }

    @Test
    public void clearCacheEmptiesGlidesFolder() {
        MainActivity main = openMy();
        // The external cache's "glide" folder, where GlideModule places Glide's disk cache.
        File glide = new File(main.getExternalCacheDir(), "glide");
        // Waits for more than one entry, so the folder holds cached images and not only a single
        // file.
        waitFor(() -> glide.list() != null && glide.list().length > 1);
        tap(main.findViewById(R.id.re_wallpaper_my_page_clear));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(screen().contains("是否需要清理缓存"));
        // Here the positive button declines. The asserts that follow check that the dialog closed
        // and the files are still there.
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE)); // "否"
        assertFalse(ask.isShowing());
        assertTrue(glide.list().length > 1);
        // Kept to prove that the size shown before clearing was not "0B".
        String before = text(main, R.id.tv_wallpaper_my_cache_text);

        tap(main.findViewById(R.id.re_wallpaper_my_page_clear));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)); // "是"
        // Polls because GlideCacheUtil clears on a worker thread and reports back from there. "0B"
        // is what getFormatSize prints for an empty total.
        waitFor(() -> text(main, R.id.tv_wallpaper_my_cache_text).equals("0B"));
        assertNotEquals("0B", before);
        // The folder must still exist and be empty; a deleted folder would make list() null and
        // throw here.
        assertEquals(0, glide.list().length);
    }

    /** Opens the cashier for the lifetime plan, preselected on the VIP page. */
    private ActivityController<PaymentActivity> openPayment() {
        MainActivity main = openMy();
        signIn(main.findViewById(R.id.rl_user_info));
        tap(main.findViewById(R.id.btn_my_open_vip));
        OpenVipActivity vip = next(OpenVipActivity.class).get();
        List<String> plans = new ArrayList<>();
        texts(vip.findViewById(R.id.gv_wallpaper_open_vip_amount_list), plans);
        // The texts of all three plans, each with its price, are shown in the grid.
        assertTrue(plans.containsAll(List.of("包月套餐", "￥18/月", "年度套餐", "￥68/年", "终身会员", "￥98元")));
        tap(vip.findViewById(R.id.btn_wallpaper_open_vip_charge));
        ActivityController<PaymentActivity> pay = next(PaymentActivity.class);
        // The cashier shows the price of the lifetime plan.
        assertEquals("￥98元", text(pay.get(), R.id.tv_paytment_amount));
        return pay;
    }

    /** Pays the plan of openPayment by Alipay and waits for its payment page. */
    private ActivityController<PaymentActivity> openAlipayPage() {
        ActivityController<PaymentActivity> pay = openPayment();
        tap(pay.get().findViewById(R.id.btn_wallpaper_payment_alipay));
        // The "buyView" page is added only after the order request answers. The 300 ms idle after
        // it lets its WebView start loading.
        waitFor(() -> pay.get().getSupportFragmentManager().findFragmentByTag("buyView") != null);
        idle(300);
        return pay;
    }

    @Test
    public void buyingVipInWeChatStaysUnpaid() {
        ActivityController<PaymentActivity> pay = openPayment();
        // Clicked without idling, so the progress text checked on the next line is still on
        // screen.
        pay.get().findViewById(R.id.btn_wallpaper_payment_wx).performClick();
        assertTrue(screen().contains("正在启动支付, 请稍等..."));
        // peek does not consume the start, so the following line can still take it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent payApp = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, payApp.getAction());
        // The pay page is handed to another app as an ACTION_VIEW of its URL.
        assertTrue(payApp.getDataString().startsWith(SdkUrlApi.BASE_URL + "/page/pay?sn="));
        // The person comes back from the pay app without paying.
        pay.pause().stop().restart().resume();
        // The order is checked once the activity resumes, and that answer arrives asynchronously.
        waitFor(() -> "取消付款, 订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals("1", UserInfo.getUserInfo().getVipStatus());
        // The cashier stays open after the unpaid return.
        assertFalse(pay.get().isFinishing());
    }

    @Test
    public void buyingVipByAlipayOpensThePaymentPage() {
        ActivityController<PaymentActivity> pay = openAlipayPage();
        DialogFragment page = (DialogFragment) pay.get().getSupportFragmentManager().findFragmentByTag("buyView");
        WebView web = find(page.getDialog().getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(SdkUrlApi.BASE_URL + "/page/pay?sn="));
        // The page says the order is unpaid; the person taps its close link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "f23ed13e://pclose");
        // After the close link, the app reports the purchase as cancelled and the VIP status stays
        // unset.
        idle(300);
        assertEquals("取消购买", ShadowToast.getTextOfLatestToast());
        assertNotEquals("1", UserInfo.getUserInfo().getVipStatus());
    }

    // J20 rules: coming back to the payment page keeps its one page; a page that does not load in
    // time is tried three times, then the purchase fails.
    @Test
    public void paymentPageKeepsOnePageAndGivesUpOnOneThatDoesNotLoad() {
        ActivityController<PaymentActivity> pay = openAlipayPage();
        // The pause, stop, restart and resume round trip must not add a second WebView to the
        // page.
        pay.pause().stop().restart().resume();
        idle(300);
        DialogFragment page = (DialogFragment) pay.get().getSupportFragmentManager().findFragmentByTag("buyView");
        ViewGroup frame = page.getDialog().findViewById(R.id.bn_frameLayout);
        // Exactly one child, the WebView, confirms that nothing was re-added on resume.
        assertEquals(1, frame.getChildCount());
        WebView web = (WebView) frame.getChildAt(0);
        for (int i = 0; i < 3; i++) {
            // Each round reports a page start with no finish. The 2500 ms idle then lets the app's
            // load timer run out.
            shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
            idle(2500);
        }
        assertEquals("页面加载失败", ShadowToast.getTextOfLatestToast());
        // After the third attempt the page is removed, so its tag no longer resolves.
        assertNull(pay.get().getSupportFragmentManager().findFragmentByTag("buyView"));
    }

    @Test
    public void buyingVipNeedsAPlan() {
        openMain();
        OpenVipActivity vip = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        idle(300);
        // Tapping the third cell clears the selection, so the charge below is refused with a toast
        // and no activity is started.
        tap(((GridView) vip.findViewById(R.id.gv_wallpaper_open_vip_amount_list)).getChildAt(2));
        tap(vip.findViewById(R.id.btn_wallpaper_open_vip_charge));
        assertEquals("请选择一种套餐", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Opens the wallet from the my page's coin row, with wallet/init answered. */
    private MyWalletActivity openWallet(MainActivity main) {
        tap(main.findViewById(R.id.ll_gold_info));
        MyWalletActivity wallet = next(MyWalletActivity.class).get();
        // The amount cells appear only once the wallet's data has been answered.
        waitFor(() -> ((GridView) wallet.findViewById(R.id.gv_wallet_amount_list)).getChildCount() > 0);
        return wallet;
    }

    @Test
    public void withdrawLowersTheBalanceAndIsListedInTheRecords() {
        MainActivity main = openMy();
        signIn(main.findViewById(R.id.rl_user_info));
        claimSignInReward();
        MyWalletActivity wallet = openWallet(main);
        // The 1000 coins come from claimSignInReward.
        assertEquals("1000", text(wallet, R.id.tv_wallpaper_my_wallet_current_coin));
        List<String> options = new ArrayList<>();
        texts(wallet.findViewById(R.id.gv_wallet_amount_list), options);
        assertTrue(options.containsAll(List.of("0.3元", "需1000金币", "剩1次")));
        // No amount is tapped first; the test relies on the first option being selected when the
        // wallet opens.
        tap(wallet.findViewById(R.id.btn_wallpaper_get_cash));
        waitFor(() -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));
        // 1000 - 1000 = 0 coins after the 0.3 yuan withdrawal.
        assertEquals("0", text(wallet, R.id.tv_wallpaper_my_wallet_current_coin));

        tap(wallet.findViewById(R.id.tv_record));
        WithdrawRecordActivity records = next(WithdrawRecordActivity.class).get();
        RecyclerView list = records.findViewById(R.id.bn_wallpaper_list_recyclerview);
        waitFor(() -> list.getChildCount() > 0);
        List<String> row = new ArrayList<>();
        texts(list.getChildAt(0), row);
        assertTrue(row.containsAll(List.of("0.3元", "审核中")));
        // The record's time starts with today's date as TimeUtils.getDate() formats it.
        assertTrue(row.stream().anyMatch(t -> t.startsWith(TimeUtils.getDate())));
    }

    @Test
    public void withdrawNeedsAnAmountASignInAndEnoughCoins() {
        MainActivity main = openMy();
        MyWalletActivity wallet = openWallet(main);
        tap(wallet.findViewById(R.id.btn_wallpaper_get_cash));
        // The sign-in is checked before the amount, so this toast comes first.
        assertEquals("请先绑定微信账号", ShadowToast.getTextOfLatestToast());
        GridView amounts = wallet.findViewById(R.id.gv_wallet_amount_list);
        // Tapping the selected first option clears it, which makes the amount check the one that
        // fails next.
        tap(amounts.getChildAt(0));
        tap(wallet.findViewById(R.id.btn_wallpaper_get_cash));
        assertEquals("请选择提现的金额", ShadowToast.getTextOfLatestToast());

        signIn(wallet.findViewById(R.id.rl_wallpaper_my_wallet_bind_wx_layout));
        // Selects the option again. The freshly signed-in user has 0 coins, fewer than the 1000
        // needed.
        tap(amounts.getChildAt(0));
        tap(wallet.findViewById(R.id.btn_wallpaper_get_cash));
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smashingAnEggPaysAfterItsGif() {
        MainActivity main = openMy();
        MyWalletActivity wallet = openWallet(main);
        tap(wallet.findViewById(R.id.iv_my_wallet_egg));
        assertTrue(screen().contains("今天免费: 6次"));
        DialogFragment eggs = (DialogFragment) wallet.getSupportFragmentManager().findFragmentByTag("eggs");
        RecyclerView list = eggs.getDialog().findViewById(R.id.gv_wallet_eggs_list);
        // All 6 eggs must be laid out before one is tapped.
        waitFor(() -> list.getChildCount() == 6);
        tap(list.getChildAt(0));
        // The reward text appears only after the egg's animation, so the test polls for "+ n 金币".
        waitFor(() -> screen().stream().anyMatch(t -> t.matches("\\+ \\d+ 金币")));
        assertTrue(screen().contains("今天免费: 5次"));
        // The "walletEggs" preferences keep, under today's date, a JSON array of the egg positions
        // already smashed. Here that is position 0.
        assertEquals("[0]", app.getSharedPreferences("walletEggs", 0).getString(TimeUtils.getDate(), ""));

        tap(list.getChildAt(0));
        // An idle longer than the first smash needed, so any reward would have shown. The count
        // and the stored list stay unchanged.
        idle(3000);
        assertTrue(screen().contains("今天免费: 5次"));
        assertEquals("[0]", app.getSharedPreferences("walletEggs", 0).getString(TimeUtils.getDate(), ""));
    }

    @Test
    public void withdrawRecordsOfANewUserAreEmpty() {
        MyWalletActivity wallet = openWallet(openMy());
        tap(wallet.findViewById(R.id.tv_record));
        WithdrawRecordActivity records = next(WithdrawRecordActivity.class).get();
        waitFor(() -> records.findViewById(R.id.tv_prompt).isShown());
        assertEquals("提现记录", text(records, R.id.tv_wallpaper_my_list_titile_text));
        // A new user has no records, so the empty prompt is shown in the list's place.
        assertEquals("暂无相关内容", text(records, R.id.tv_prompt));
    }

    @Test
    public void legalLinksOpenTheWebDialogOnTheirUrl() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Gives the splash screen time to show its consent dialog.
        idle(2500);
        // Every legal page checked below ends with this app id.
        String appId = WallpaperAppManager.getInstance().getAppId();
        DialogFragment consent = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("start_protocol");
        // Link 0 is the first link in the consent text. Each check compares the loaded URL with
        // the expected one.
        link(consent.getDialog().findViewById(R.id.bn_tv_contact), 0);
        assertEquals("https://api-flow.wallpaper.example/index/privacy/user/" + appId, webPage(splash));

        MainActivity main = openMy();
        tap(main.findViewById(R.id.rl_user_info));
        Dialog login = ShadowDialog.getLatestDialog();
        // Link 1 is the second link in the login dialog's agreement text.
        link(login.findViewById(R.id.tv_privacy), 1);
        assertEquals("https://service.example/index/privacy/index/" + appId, webPage(main));
        // Closed before the next row is tapped, so the following web dialog is the only one open.
        login.dismiss();
        tap(main.findViewById(R.id.re_wallpaper_my_page_user_privacy));
        assertEquals("https://api-flow.example/index/privacy/user/" + appId, webPage(main));

        tap(main.findViewById(R.id.re_wallpaper_my_page_about));
        MyAboutAcitivity about = next(MyAboutAcitivity.class).get();
        tap(about.findViewById(R.id.tv_privacy));
        assertEquals("https://api.wallpaper-host.example/index/privacy/index/" + appId, webPage(about));

        // Built directly rather than through the "我的" tab; only its second privacy link is
        // checked.
        OpenVipActivity vip = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        tap(vip.findViewById(R.id.tv_privacy2));
        assertEquals("https://privacy.example/index/privacy/monthly/" + appId, webPage(vip));
    }

    @Test
    public void aPageThatFailsToLoadSaysSo() {
        MainActivity main = openMy();
        tap(main.findViewById(R.id.re_wallpaper_my_page_privacy));
        DialogFragment page = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fsWebView");
        WebView web = find(page.getDialog().getWindow().getDecorView(), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // isForMainFrame returns true, so the error concerns the page itself rather than one of
        // its resources.
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        }, new WebResourceError() {
            public int getErrorCode() {
                // A host lookup failure, as when a name cannot be resolved.
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        idle(200);
        // The failed load is reported to the person as a toast.
        assertEquals("页面加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheAppIconAndVersion() {
        MainActivity main = openMy();
        tap(main.findViewById(R.id.re_wallpaper_my_page_about));
        MyAboutAcitivity about = next(MyAboutAcitivity.class).get();
        assertEquals("关于我们", text(about, R.id.tv_wallpaper_my_list_titile_text));
        // The version text shows the app's version name.
        assertEquals("版本号: v1.0.0", text(about, R.id.tv_version));
        ImageView icon = about.findViewById(R.id.iv_app_icon);
        // The shadow records which resource the drawable was created from, so this checks the icon
        // without comparing pixels.
        assertEquals(R.mipmap.icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
