/*
 * Shows one topic: a header with the cover image, title, description, and view and like counts,
 * above a pager that holds a single photo list fragment for that topic. onCreate binds the views.
 * initData then either fetches the topic through getTopicInfo, using a "topicid" extra, or takes a
 * serialized BannerEntity from the intent. Both routes end in startShowView, which stores the
 * shown banner. The like button toggles that banner and the liked field only after the server
 * confirms. finish hands the final liked state, like count and the caller's position back as the
 * activity result.
 */
package com.jaltano.wallpaper.home.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltano.wallpaper.entity.BannerEntity;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.my.widget.MyPhotoListFragment;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.adpter.MyImagePagerAdapter;
import com.mileren.dczt.vivo.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialActivity extends FragmentActivity {

    private ImageView titleImgView;
    private Button btnBack;
    private MyImagePagerAdapter adapter;
    private ViewPager mViewPager;
    private String topicid;
    private TextView tvTitle, tvDesc, tvViewCount, tvLikeCount;
    private ProgressBar pbLoading;
    private View loadingFail;
    private Button btnRetry;
    private BannerEntity banner;
    private ImageView ivBtnLike;
    /**
     * Value passed to likeTopic: 1 while the topic is not liked and 2 once it is. startShowView
     * and clickLike keep it in step with banner.isLiked().
     */
    private int liked = 1;
    private RelativeLayout rlTopContainer;
    /**
     * Position supplied by the caller, returned unchanged in the result so the caller can tell
     * which of its items the like state belongs to.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bn_wallpaper_activity_special);

        // initView must run first, because initData may reach startShowView, which writes into the
        // bound views, and onClick attaches listeners to them.
        initView();
        initData();
        onClick();
    }

    public void initView() {
        titleImgView = findViewById(R.id.iv_wallpaper_special_img);
        ivBtnLike = findViewById(R.id.iv_btn_like);
        rlTopContainer = findViewById(R.id.rl_top_container);
        btnBack = findViewById(R.id.btn_wallpaper_special_back);
        tvTitle = findViewById(R.id.tv_title);
        tvDesc = findViewById(R.id.tv_desc);
        pbLoading = findViewById(R.id.pb_loading);
        loadingFail = findViewById(R.id.bn_loading_fail);
        btnRetry = loadingFail.findViewById(R.id.btn_retry);
        tvViewCount = findViewById(R.id.tv_view_count);
        tvLikeCount = findViewById(R.id.tv_like_count);

        ImmersionUtils.setView(this, "", 0, false, rlTopContainer);
    }

    public void initData() {
        topicid = getIntent().getStringExtra("topicid");

        // A non-empty topicid takes priority; the "banner" extra is read only when no topic id was
        // passed.
        if (!TextUtils.isEmpty(topicid)) {
            loadData();
        } else {
            banner = (BannerEntity) getIntent().getSerializableExtra("banner");
            startShowView(banner);
        }
    }

    private void startShowView(BannerEntity banner) {
        // Kept here, not in initData, so both the direct and the fetched path set them: the like
        // and the result read the topic shown.
        this.banner = banner;
        position = getIntent().getIntExtra("position", 0);

        // The header is filled only for a non-null banner; otherwise it keeps the layout's
        // defaults.
        if (banner != null) {
            pbLoading.setVisibility(View.GONE);
            tvTitle.setText(banner.getTitle());
            tvDesc.setText(banner.getWords());
            tvViewCount.setText(ChangeUtils.numKeepDecimal(
                    banner.getView_count(), "k"));
            tvLikeCount.setText(ChangeUtils.numKeepDecimal(
                    banner.getLike_count(), "k"));
            ImageLoadUtils.displayImg(this, titleImgView,
                    banner.getImg_url(), 0);

            // Only the liked case is applied here. For an unliked topic, the layout's icon and the
            // initial liked value of 1 already match.
            if (banner.isLiked()) {
                liked = 2;
                ivBtnLike.setImageResource(R.mipmap.bn_find_banner_iv_collection_icon);
            }
        }

        mViewPager = findViewById(R.id.vp_wallpaper_my_pager);
        // With this behavior, only the visible fragment reaches the resumed state. The pager here
        // holds a single fragment, built from the "topic" type and the banner id as a string.
        adapter = new MyImagePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        adapter.addFragment(MyPhotoListFragment.newInstance("topic",
                "" + banner.getId()), "静态壁纸");

        mViewPager.setAdapter(adapter);
    }

    private void loadData() {
        pbLoading.setVisibility(View.VISIBLE);

        RequestApiManager.getInstance().getTopicInfo(topicid, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object responseData) {
                try {
                    // The spinner is hidden before parsing so it disappears even when parsing
                    // fails.
                    pbLoading.setVisibility(View.GONE);
                    JSONObject json = new JSONObject(responseData.toString());

                    // Anything but ret == 1 shows the failure view. A missing "content" object
                    // throws inside the try, and the catch shows the failure view as well.
                    if (json.optInt("ret") == 1) {
                        JSONObject info = json.optJSONObject("content").optJSONObject("info");

                        if (info != null) {
                            BannerEntity entity = new BannerEntity();
                            entity.setId(info.optInt("id"));
                            entity.setImg_url(info.optString("img_url"));

                            JSONArray array = info.optJSONArray("image_list_url");
                            List<String> imgs = new ArrayList<String>();

                            // An absent image_list_url leaves an empty list rather than null.
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    imgs.add(array.getString(i));
                                }
                            }

                            entity.setImage_list_url(imgs);
                            entity.setBackground_url(info.optString("background_url"));
                            entity.setAngle_url(info.optString("angle_url"));
                            entity.setVideo_url(info.optString("video_url"));
                            entity.setTitle(info.optString("title"));
                            entity.setWords(info.optString("words"));
                            entity.setView_count(info.optInt("view_count"));
                            entity.setLike_count(info.optInt("like_count"));
                            // Missing fields fall back to the opt defaults: empty strings, 0
                            // counts and false for liked.
                            entity.setLiked(info.optBoolean("liked"));

                            startShowView(entity);
                        } else {
                            loadingFail.setVisibility(View.VISIBLE);
                        }
                    } else {
                        loadingFail.setVisibility(View.VISIBLE);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    loadingFail.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int code, Call call, String msg) {
                pbLoading.setVisibility(View.GONE);
                loadingFail.setVisibility(View.VISIBLE);
            }
        });
    }

    public void onClick() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivBtnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a banner is shown, banner is null and taps are ignored.
                if (banner != null) {
                    clickLike();
                }
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure view is hidden here; loadData shows the spinner again for the new
                // attempt.
                loadingFail.setVisibility(View.GONE);
                loadData();
            }
        });
    }

    private void clickLike() {
        // The current liked value is sent, but on success the direction of the toggle comes from
        // banner.isLiked(). Example: an unliked topic with 12 likes sends 1; after ret == 1 it
        // becomes liked with 13 likes and liked becomes 2. A second tap sends 2 and returns it to
        // 12.
        RequestApiManager.getInstance().likeTopic("" + banner.getId(), liked, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object responseData) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(responseData));
                    int ret = json.optInt("ret");
                    String msg = json.optString("msg");

                    if (ret == 1) {
                        if (!banner.isLiked()) {
                            banner.setLiked(true);
                            liked = 2;
                            banner.setLike_count(banner.getLike_count() + 1);
                            ivBtnLike.setImageResource(R.mipmap.bn_find_banner_iv_collection_icon);
                            tvLikeCount.setText(ChangeUtils.numKeepDecimal(
                                    banner.getLike_count(), "k"));
                        } else {
                            banner.setLiked(false);
                            liked = 1;
                            banner.setLike_count(banner.getLike_count() - 1);
                            ivBtnLike.setImageResource(R.mipmap.bn_hot_white_heart);
                            tvLikeCount.setText(ChangeUtils.numKeepDecimal(
                                    banner.getLike_count(), "k"));
                        }
                    } else {
                        // The server's msg is appended to the failure toast. Neither the banner
                        // nor the icon changes.
                        MyCommon.showText(SpecialActivity.this, "点赞失败, " + msg);
                    }
                } catch (Throwable t) {
                    // A reply that cannot be parsed is only printed, and the like state stays as
                    // it was.
                    t.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, Call call, String msg) {
                MyCommon.showText(SpecialActivity.this, "点赞失败, " + msg);
            }
        });
    }

    @Override
    public void finish() {
        try {
            // Every call to finish, including the back button's, tries to set RESULT_OK with the
            // current like state.
            Intent data = new Intent();

            data.putExtra("liked", banner.isLiked());
            data.putExtra("likeCount", banner.getLike_count());
            data.putExtra("position", position);
            setResult(RESULT_OK, data);
        } catch (Throwable t) {
            // If banner is null, for example after a failed fetch, the getters throw. The error is
            // logged, no result is set, and super.finish still runs.
            LogUtil.catchLog(t);
        }

        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The ImmersionBar instance tied to this activity is released before the superclass tears
        // the activity down.
        ImmersionBar.with(this).destroy();
        super.onDestroy();
    }
}
