/*
 * Hosts the app's bottom-tab screen, which is built only after two asynchronous steps succeed: app
 * info is fetched through WallpaperAppManager, then a first page of images is requested. The
 * parsed images go through addImage into initViews, which creates the tab fragments in the order
 * video, home, optional welfare, my, and into handleIcon, which fills the icon and title arrays in
 * that same order. initData then hands fragments and arrays to the EasyNavigationBar.
 * InitConfigInfo's welfare_tab value decides whether the welfare tab exists, and every tab index
 * check repeats that test. Tab taps restyle the bar and report a "main" event, and a second back
 * press within 2.5 s ends the process.
 */
package com.jaltano.wallpaper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.entity.InitConfigInfo;
import com.jaltano.wallpaper.home.widget.HomePageFragment;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.manager.DialogManager;
import com.jaltano.wallpaper.manager.PermissionManager;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.my.widget.MyPageFragment;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.SpUtil;
import com.jaltano.wallpaper.video.widget.VideoPageFragment;
import com.jaltano.wallpaper.view.widget.UpdatePromptPopupWindow;
import com.jaltano.wallpaper.welfare.widget.WallpaperWelfareFragment;
import com.next.easynavigation.view.EasyNavigationBar;
import com.mileren.dczt.vivo.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Tab fragments in bar order. Its size must match the icon and title arrays built by
     * handleIcon, because the bar pairs them by index.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    private EasyNavigationBar contentBar;
    //定义底部标签未被选中车时图片
    private int[] normalIcons;

    /**
     * Unselected icons used when a tab other than the first is selected, so they sit on the white
     * bar; normalIcons are used on the dark translucent bar of tab 0.
     */
    private int[] normalIcons2;
    //定义底部标签被选中时的图片
    private int[] selectIcons;
    //定义底部标签显示的文字
    private String[] barText;
    private MainActivity context;
    /**
     * Images fetched so far. The list is created on the first addImage call and is passed to the
     * video tab.
     */
    private List<Imges> images;
    private String TAG = "[MainActivity]";
    /**
     * Sent with the image request. It is "1" only for the first request; loadData then sets it to
     * "0".
     */
    private String isFirst = "1";
    /**
     * Offset taken from the image response and passed to the video tab with the images; it stays
     * "0" until a response arrives.
     */
    private String pageIndex = "0";
    /**
     * Kept so that activity results can be forwarded to the home tab.
     */
    private HomePageFragment homePageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;

        ImmersionUtils.hide(this);

        SpUtil.getInstance().test(context);
        boolean isAgree = false;
        if (getIntent() != null) {
            // Set by SplashScreenActivity. It is true only when the user accepted the start
            // protocol during this launch; a missing intent or extra counts as false.
            isAgree = getIntent().getBooleanExtra("isAgree", false);
        }
        init(isAgree);
    }

    private void startPermission(boolean isAgree) {
        PermissionManager.getInstance().onRequestRunPermission(this, null, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject content) {
                if (code == 1) {
                    init(isAgree);
                }
            }
        });
    }

    /**
     * Once app info is ready, events are reported in this order: "privacy" (only when the user
     * just agreed on the splash), "first_launch" with start type 1 or start type 2 on later
     * launches, "launch", "first_main", and then the image list is requested and the init data's
     * start-up window and update prompt are shown. This method only reads the two first-run flags
     * and never sets them.
     */
    private void init(boolean isAgree) {
        WallpaperAppManager.getInstance().initInfo(context, false, new CallbackData() {
            @Override
            public void onSuccess() {
                if (isAgree) {
                    HttpProtobuf.getInstance().uploadTaskEvent("privacy");
                }
                if (!SpUtil.getInstance().getBoolean(context, "first_data", "f_launch")) {
                    HttpProtobuf.getInstance().uploadTaskEvent("first_launch");
                    HttpProtobuf.getInstance().uploadStart(1);
                } else {
                    HttpProtobuf.getInstance().uploadStart(2);
                }

                HttpProtobuf.getInstance().uploadTaskEvent("launch");

                if (!SpUtil.getInstance().getBoolean(context, "first_data", "f_show_home")) {
                    HttpProtobuf.getInstance().uploadTaskEvent("first_main");
                }

                // The tab bar is not built here. It is built later, when the image response
                // arrives and reaches addImage.
                loadData();
                DialogManager.getInstance().showWindows(context, null);
                UpdatePromptPopupWindow.getInstance().showUpdata(context);
            }

            @Override
            public void onFail(String msg) {
                // On failure only the message is shown. loadData never runs, so no tabs are built.
                MyCommon.showText(context, msg);
            }
        });
    }


    private void initData() {
        // Builds the bar from the arrays prepared by handleIcon. The background set here, together
        // with the line and padding adjustments below, matches what selectTab(0) applies, because
        // the video tab is shown first.
        contentBar.defaultSetting()
                .titleItems(barText)
                .normalIconItems(normalIcons)
                .selectIconItems(selectIcons)
                .fragmentList(fragmentList)
                .navigationBackground(Color.parseColor("#33141414"))
                .lineColor(Color.parseColor("#E3E3E3"))
                .normalTextColor(Color.parseColor("#868686"))
                .selectTextColor(Color.parseColor("#15BCE7"))
                .navigationHeight(60)
                .iconSize(24)
                .hintPointSize(10)
                .fragmentManager(getSupportFragmentManager())
                .canScroll(false)
                .mode(0)
                .setOnTabClickListener(new EasyNavigationBar.OnTabClickListener() {
                    @Override
                    public boolean onTabSelectEvent(View view, int position) {
                        // The bar is switched explicitly, and then selectTab restyles it and
                        // reports the event.
                        contentBar.selectTab(position, contentBar.isSmoothScroll());
                        selectTab(position);

                        // selectTab has just painted every unselected label grey, so the welfare
                        // label at index 2 is turned red again. The size check keeps get(2) in
                        // range, and the flag check stops the My tab, which takes index 2 when
                        // welfare is hidden, from being coloured.
                        if (contentBar.getTextViewList().size() >= 3) {
                            if (!"0".equals(InitConfigInfo.getInitConfigInfo().getWelfare_tab())) {
                                contentBar.getTextViewList().get(2).setTextColor(Color.parseColor("#E24E3C"));
                            }
                        }

                        return true;
                    }

                    @Override
                    public boolean onTabReSelectEvent(View view, int position) {
                        return false;
                    }
                })
                .setOnTabLoadListener(new EasyNavigationBar.OnTabLoadListener() {

                    @Override
                    public void onTabLoadCompleteEvent() {
                    }
                })
                .build();
        // Same line and padding styling as selectTab(0). The pager gets no bottom padding, so the
        // first tab's content runs under the translucent bar.
        contentBar.getLineView().setVisibility(View.VISIBLE);
        contentBar.getLineView().setBackgroundColor(Color.parseColor("#52909090"));
        contentBar.getViewPager().setPadding(0, 0, 0, 0);


        // Repeats the welfare label recolouring half a second after the build, with the same
        // guards as the tab listener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contentBar.getTextViewList().size() >= 3) {
                    if (!"0".equals(InitConfigInfo.getInitConfigInfo().getWelfare_tab())) {
                        contentBar.getTextViewList().get(2).setTextColor(Color.parseColor("#E24E3C"));
                    }
                }
            }
        }, 500);

        // Reports the initial tab as "main" index "1", which is the same value selectTab reports
        // for position 0.
        HttpProtobuf.getInstance().uploadTaskEvent("main", "1");
    }

    public EasyNavigationBar getNavigationBar() {
        return contentBar;
    }

    /**
     * 选中标签
     *
     * @param position
     */

    public void selectTab(int position) {

        // Tab 0 gets a translucent dark bar and an unpadded pager so its content shows under the
        // bar. Other tabs get a white bar and a pager padded by the bar height plus the line
        // height, so their content ends above the bar.
        if (0 == position) {
            contentBar.getLineView().setVisibility(View.VISIBLE);
            contentBar.getLineView().setBackgroundColor(Color.parseColor("#52909090"));
            contentBar.getViewPager().setPadding(0, 0, 0, 0);
            contentBar.getNavigationLayout().setBackgroundColor(Color.parseColor("#33141414"));
        } else {
            contentBar.getLineView().setVisibility(View.VISIBLE);
            contentBar.getLineView().setBackgroundColor(Color.parseColor("#E3E3E3"));
            contentBar.getViewPager().setPadding(0, 0, 0, (int) (contentBar.getNavigationHeight() + contentBar.getLineHeight()));
            contentBar.getNavigationLayout().setBackgroundColor(Color.WHITE);
        }
        //先全部恢复普通图片
        List<ImageView> imageViewList = contentBar.getImageViewList();
        List<TextView> textViewList = contentBar.getTextViewList();
        //再定义选中的图片
        for (int i = 0; i < imageViewList.size(); i++) {
            // The selected tab gets its selected icon, and its text colour is not set here.
            // Unselected tabs take the icon set and grey shade that suit the bar background chosen
            // above.
            if (position == i) {
                imageViewList.get(i).setImageResource(selectIcons[i]);
            } else {
                if (0 == position) {
                    imageViewList.get(i).setImageResource(normalIcons[i]);
                    textViewList.get(i).setTextColor(Color.parseColor("#868686"));
                } else {
                    imageViewList.get(i).setImageResource(normalIcons2[i]);
                    textViewList.get(i).setTextColor(Color.parseColor("#4D4D4D"));
                }
            }
        }
        // The reported index is 1-based and fixed per tab. With welfare hidden, the My tab at
        // position 2 becomes 3 and is then bumped to 4, which is the same value it reports at
        // position 3 when welfare is shown.
        position += 1;
        String index = String.valueOf(position);
        if ("0".equals(InitConfigInfo.getInitConfigInfo().getWelfare_tab()) && position == 3) {
            index = String.valueOf(position + 1);
        }
        HttpProtobuf.getInstance().uploadTaskEvent("main", index);
    }

    private void initViews() {
        // Fragment order must match handleIcon's arrays. handleIcon appends the welfare fragment,
        // so it has to run after the home tab is added and before the My tab.
        contentBar = findViewById(R.id.bn_main_content);
        homePageFragment = new HomePageFragment();
        // The video tab receives the images and the offset accumulated so far.
        fragmentList.add(VideoPageFragment.newInstance(images, pageIndex));
        fragmentList.add(homePageFragment);
        handleIcon();
        fragmentList.add(new MyPageFragment());
    }

    private boolean isQuiteGame = false;

    private void loadData() {
        // Requests 10 "hot" images. isFirst goes out as "1" only on the first call.
        String type = "hot";
        int limit = 10;
        RequestApiManager.getInstance().getImageList(this, "1", type, "0", limit, isFirst, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object json) {
                try {
                    JSONObject object = new JSONObject(String.valueOf(json));
                    // A missing ret counts as "0", so only an explicit "1" is treated as success;
                    // any other value toasts msg.
                    String ret = object.optString("ret", "0");
                    String msg = object.optString("msg", "");
                    if (ret.equals("1")) {
                        JSONObject contentObject = object.optJSONObject("content");
                        // If content or images is absent, nothing further happens and no tabs are
                        // built. An empty images array still calls addImage and builds the tabs.
                        if (null != contentObject) {
                            String offset = contentObject.optString("offset", "0");
                            JSONArray imgeArray = contentObject.optJSONArray("images");
                            if (null != imgeArray) {
                                Gson gson = new Gson();
                                List<Imges> data = new ArrayList<>();
                                for (int i = 0; i < imgeArray.length(); i++) {
                                    // Each array element is turned back into a JSON string and
                                    // mapped by Gson onto Imges.
                                    Imges imges = gson.fromJson(imgeArray.optJSONObject(i).toString(), Imges.class);
                                    data.add(imges);
                                }
                                addImage(data, offset);
                            }
                        }
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable e) {
                    // Any error while parsing or building is only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, Call call, String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
        // Reset as soon as the request is issued, not when it completes, so every later call sends
        // "0".
        isFirst = "0";
    }

    public void addImage(List<Imges> data, String offset) {
        // Created lazily, so repeated calls append to one list.
        if (null == images) {
            images = new ArrayList<>();
        }
        this.pageIndex = offset;
        images.addAll(data);
        // The views and the bar are built here, after the data is in place.
        initViews();
        initData();
    }

    @Override
    public void onBackPressed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second press while the flag is still set finishes the activity and kills the
                // process.
                if (isQuiteGame) {
                    finish();
                    int pid = android.os.Process.myPid();
                    if (pid != 0) {
                        android.os.Process.killProcess(pid);
                    }
                } else {
                    //弹出提示可再按一次退出程序
                    isQuiteGame = true;
                    MyCommon.showText(MainActivity.this, "再按一次退出程序");
                    // The flag clears after 2500 ms, so the second press must come within that
                    // window.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isQuiteGame = false;
                        }
                    }, 2500);
                }
            }
        });
    }

    public void handleIcon() {
        // Four tabs by default. With welfare_tab "0" the welfare tab is dropped and no welfare
        // fragment is added.
        int length = 4;
        if ("0".equals(InitConfigInfo.getInitConfigInfo().getWelfare_tab())) {
            length = 3;
        } else {
            fragmentList.add(new WallpaperWelfareFragment());
        }
        normalIcons = new int[length];
        normalIcons2 = new int[length];
        selectIcons = new int[length];
        barText = new String[length];

        List<Integer> normal = new ArrayList<>();
        List<Integer> normal2 = new ArrayList<>();
        List<Integer> select = new ArrayList<>();
        List<String> title = new ArrayList<>();

        //定义底部标签未被选中车时图片
        normal.add(R.mipmap.bn_hot_false);
        normal.add(R.mipmap.bn_find_false);
        // The welfare tab uses the same image in all three sets, so its icon does not change with
        // selection.
        normal.add(R.mipmap.bn_welfare_true);
        normal.add(R.mipmap.bn_my_false);
        normal2.add(R.mipmap.bn_hot_false);
        normal2.add(R.mipmap.bn_find_false2);
        normal2.add(R.mipmap.bn_welfare_true);
        normal2.add(R.mipmap.bn_my_false2);
        //定义底部标签被选中时的图片
        select.add(R.mipmap.bn_hot_true);
        select.add(R.mipmap.bn_find_true);
        select.add(R.mipmap.bn_welfare_true);
        select.add(R.mipmap.bn_my_true);
        //定义底部标签显示的文字
        title.add(getString(R.string.main_video_page));//视频
        title.add(getString(R.string.main_home_page));//潮流看点
        title.add(getString(R.string.main_welfare_page));//壁纸福利
        title.add(getString(R.string.main_my_page));//我的
        // Without the welfare tab, the following tabs move up one slot
        int index = 0;
        // The skip and the array length use the same flag test, so index ends equal to length. For
        // example, with welfare hidden, i = 2 is skipped and the length-3 arrays are filled
        // exactly.
        for (int i = 0; i < 4; i++) {
            if ("0".equals(InitConfigInfo.getInitConfigInfo().getWelfare_tab()) && (i == 2)) {
                continue;
            }
            normalIcons[index] = normal.get(i);
            normalIcons2[index] = normal2.get(i);
            selectIcons[index] = select.get(i);
            barText[index] = title.get(i);
            index++;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume events and permission results are passed on to PermissionManager.
        PermissionManager.getInstance().onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Before the tabs are built this field is null, and results are not forwarded.
        if (homePageFragment != null) {
            homePageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionUtils.destroy(this);
    }
}
