/*
 * Runs the search screen: hot-word chips fetched through SearchManager, a local history list, and
 * a three-tab results pager. Every way to search (a chip, a history row, the search button, the
 * keyboard search action) ends in startSearch, which rejects empty text, records the term through
 * SearchManager, swaps the history view for the results view and builds a new pager. historyList
 * is refilled in place, keeping the same list object handed to the adapter's constructor, and
 * upDataHistoryView switches between the empty prompt and the list. The adapter can also call
 * upDataHistoryView through OnUpDataHistoryView. Back first returns from results to history, and
 * only then leaves the screen.
 */
package com.jaltano.wallpaper.home.widget;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.tabs.TabLayout;
import com.jaltano.wallpaper.home.adapter.SearchHistoryItemAdapter;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.find.SearchManager;
import com.jaltano.wallpaper.my.widget.MyPhotoListFragment;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.InputUtils;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.adpter.MyImagePagerAdapter;
import com.mileren.dczt.vivo.R;

import java.util.List;

import org.json.JSONArray;

public class SearchActivity extends FragmentActivity implements SearchHistoryItemAdapter.OnUpDataHistoryView {
    /**
     * Holds this activity so the anonymous callbacks and listeners can pass it as a Context.
     */
    private Activity mActivity;
    /**
     * Last term passed to startSearch; each result tab is created with it.
     */
    private String searchText;//搜索内容
    private SearchHistoryItemAdapter adapter;//历史搜索记录适配器
    private List<String> historyList;//历史搜索集合

    private LinearLayout llBack;
    private LinearLayout llHotContainer;
    private LinearLayout llHistoryContainer;
    private ScrollView svHistoryInfo;
    private ChipGroup cgHotView;
    private EditText edtSearch;
    private TextView tvSearch;
    private Button btnClose;
    private Button btnClear;
    private TextView tvHistoryPrompt;
    private ListView lvHistoryList;
    private RelativeLayout rlSearchContent;
    private TabLayout tlTypeList;
    private ViewPager vpSearchPager;
    //搜索结果
    private MyImagePagerAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_fragment_find_search);
        mActivity = this;
        initView();
        initData();
        onClick();
    }

    public void initView() {
        llBack = findViewById(R.id.ll_back);
        llHotContainer = findViewById(R.id.ll_s_hot_container);
        llHistoryContainer = findViewById(R.id.ll_s_history_container);
        svHistoryInfo = findViewById(R.id.sv_history_info);
        cgHotView = findViewById(R.id.cg_hot_view);
        edtSearch = findViewById(R.id.edt_search);
        tvSearch = findViewById(R.id.tv_search);
        btnClose = findViewById(R.id.btn_close);
        btnClear = findViewById(R.id.btn_clear);
        tvHistoryPrompt = findViewById(R.id.tv_history_prompt);
        lvHistoryList = findViewById(R.id.lv_s_history_list);
        rlSearchContent = findViewById(R.id.rl_search_content);
        tlTypeList = findViewById(R.id.tl_tablist);
        vpSearchPager = findViewById(R.id.vp_search_pager);
        // Hot words stay hidden until the request succeeds, so a failed or empty response leaves
        // no empty section.
        llHotContainer.setVisibility(View.GONE);

        ImmersionUtils.show(this, "#FFFFFF");
    }

    public void initData() {
        SearchManager.getInstance().getHotWords(new CallbackData() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array returns before the container is shown.
                    if (jsonArray.length() <= 0) {
                        return;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String word = jsonArray.optString(i);
                        // Empty entries are skipped, so no blank chips are added.
                        if (!TextUtils.isEmpty(word)) {
                            final Chip chip = new Chip(mActivity);
                            chip.setShapeAppearanceModel(
                                    new ShapeAppearanceModel()
                                            .withCornerSize(DensityUtil.dip2px(mActivity, 20))
                            );
                            // The two state sets are pressed-and-enabled and
                            // not-pressed-and-not-enabled; both map to the same colors, so the
                            // chip keeps one background and ripple.
                            int[][] states = new int[][]{
                                    new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, // pressed
                                    new int[]{-android.R.attr.state_pressed, -android.R.attr.state_enabled} // not pressed
                            };
                            int[] colors = new int[]{
                                    Color.parseColor("#E4F6FF"), Color.parseColor("#E4F6FF")
                            };
                            int[] rippleColors = new int[]{
                                    Color.parseColor("#CCCCCC"), Color.parseColor("#CCCCCC")
                            };
                            chip.setChipBackgroundColor(new ColorStateList(states, colors));//设置背景色
                            chip.setRippleColor((new ColorStateList(states, rippleColors)));//设置点击时的效果色
                            chip.setText(word);
                            chip.setTextEndPadding(0);
                            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            chip.setTextColor(Color.parseColor("#55B4E4"));
                            chip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A chip tap reports the "cli_word" event with the chip's
                                    // text, then searches for that text.
                                    HttpProtobuf.getInstance().uploadTaskEvent("cli_word", chip.getText().toString());
                                    startSearch(chip.getText().toString());
                                }
                            });
                            cgHotView.addView(chip);
                        }
                    }
                    // Shown after the loop even if every word was skipped, as long as the array
                    // was not empty.
                    llHotContainer.setVisibility(View.VISIBLE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String info) {
            }
        });

        //数据源
        historyList = SearchManager.getInstance().getHistoryList(mActivity);
        //设置适配器
        adapter = new SearchHistoryItemAdapter(mActivity, historyList);
        adapter.setUpDataHistoryView(this);
        lvHistoryList.setAdapter(adapter);

        // Shows either the history list or the empty prompt for the loaded history.
        upDataHistoryView();
    }

    public void onClick() {
        adapter.setOnItemClickListener(new SearchHistoryItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, String item) {
                // The history list is replaced with the updated history SearchManager returns for
                // the tapped item before the search runs.
                historyList.clear();
                historyList.addAll(SearchManager.getInstance().upDataHistoryInfo(mActivity, item));
                adapter.notifyDataSetChanged();

                startSearch(item);
            }
        });

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(edtSearch.getText().toString());
            }
        });

        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    HttpProtobuf.getInstance().uploadTaskEvent("search");
                }
            }
        });

        edtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpProtobuf.getInstance().uploadTaskEvent("search");
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // The search action starts a search and returns false, so the event is not
                // reported as consumed; any other action returns true and is consumed without
                // searching.
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch(edtSearch.getText().toString());
                    return false;
                }
                return true;
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored history first, then the in-memory list, then switches to the
                // empty prompt.
                SearchManager.getInstance().clearHistory(mActivity);
                historyList.clear();
                adapter.notifyDataSetChanged();
                upDataHistoryView();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empties the input; the results view and history are left as they are.
                edtSearch.setText("");
            }
        });

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    //开始搜索并更新历史记录
    public void startSearch(String content) {
        // Null or empty text shows a prompt toast and changes nothing.
        if (TextUtils.isEmpty(content)) {
            MyCommon.showText(mActivity, "请输入搜索内容");
            return;
        }
        searchText = content;
        historyList.clear();
        // The term is recorded first, so the history list is already updated when the user returns
        // from results.
        historyList.addAll(SearchManager.getInstance().upDataHistoryInfo(mActivity, content));
        adapter.notifyDataSetChanged();
        upDataHistoryView();
        svHistoryInfo.setVisibility(View.GONE);
        rlSearchContent.setVisibility(View.VISIBLE);
        // Puts the term into the input box, so a search from a chip or history row shows what was
        // searched.
        edtSearch.setText(content);

        //隐藏键盘
        InputUtils.hideSoftInput(mActivity, edtSearch);
        //搜索结果页面
        searchAdapter = new MyImagePagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The three tabs pass types "1", "2" and "3" to MyPhotoListFragment with the same term,
        // titled dynamic wallpaper, static wallpaper and featured avatar.
        searchAdapter.addFragment(MyPhotoListFragment.newInstance("search", "1", searchText), "动态壁纸");
        searchAdapter.addFragment(MyPhotoListFragment.newInstance("search", "2", searchText), "静态壁纸");
        searchAdapter.addFragment(MyPhotoListFragment.newInstance("search", "3", searchText), "精选头像");
        vpSearchPager.setAdapter(searchAdapter);
        // Builds the tabs from the pager's page titles, so tab order follows the addFragment
        // calls.
        tlTypeList.setupWithViewPager(vpSearchPager);
    }

    /* 更新历史记录 头布局view显示隐藏*/
    @Override
    public void upDataHistoryView() {
        // A null list, as before initData has set it, is treated like an empty one and shows the
        // prompt.
        if (historyList != null && historyList.size() > 0) {
            tvHistoryPrompt.setVisibility(View.GONE);
            llHistoryContainer.setVisibility(View.VISIBLE);
        } else {
            tvHistoryPrompt.setVisibility(View.VISIBLE);
            llHistoryContainer.setVisibility(View.GONE);
        }
    }

    //按返回
    @Override
    public void onBackPressed() {
        // While results are visible, back returns to the history view and keeps the screen open.
        if (rlSearchContent.getVisibility() == View.VISIBLE) {
            svHistoryInfo.setVisibility(View.VISIBLE);
            rlSearchContent.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionUtils.destroy(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default close animation with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
