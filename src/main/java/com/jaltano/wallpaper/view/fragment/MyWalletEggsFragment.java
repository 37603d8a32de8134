/*
 * Shows a dialog with a three-column staggered grid from MyWalletEggsListAdapter and a line with
 * today's free count. The count first comes from the bundle's "eggNum" string. Each item click
 * reported by the adapter refreshes the count from WalletInfo, hides the progress bar and calls
 * the callback's onFinish. The adapter's onAnimationEnd shows the progress bar, and the close
 * button only dismisses.
 */
package com.jaltano.wallpaper.view.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltano.wallpaper.entity.my.WalletInfo;
import com.jaltano.wallpaper.my.adpter.MyWalletEggsListAdapter;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.view.widget.BaseDialog;
import com.jaltano.wallpaper.view.widget.SpaceItemDecoration;
import com.mileren.dczt.vivo.R;

public class MyWalletEggsFragment extends BaseDialog {
    private View rootView;
    private TextView tvEggsNum;
    private Button btnClose;
    private MyWalletEggsListAdapter mAdapter;
    private ProgressBar pbLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per fragment and reused on later calls. initView must run first,
        // since initData and onClick use the views and adapter it assigns.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), null);
            initView();
            initData();
            onClick();
        }
        return rootView;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bn_wallet_eggs_dialog;
    }

    private void initView() {
        ImmersionUtils.setView(this, "", 0, false, rootView.findViewById(R.id.rl_container));
        tvEggsNum = rootView.findViewById(R.id.tv_eggs_num);
        btnClose = rootView.findViewById(R.id.bn_btn_close);
        RecyclerView rv = rootView.findViewById(R.id.gv_wallet_eggs_list);
        pbLoading = rootView.findViewById(R.id.pb_loading);

        // 加载动画样式
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Rounded background for the progress bar, set once when the view is built.
        gradientDrawable.setCornerRadius(DensityUtil.dip2px(getContext(), 5));
        gradientDrawable.setColor(Color.parseColor("#AAFDF4D7"));
        pbLoading.setBackground(gradientDrawable);

        // 设置recyclerview布局
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                3, StaggeredGridLayoutManager.VERTICAL);
        // recyclerview 布局间距
        rv.addItemDecoration(new SpaceItemDecoration(0, DensityUtil.dip2px(getContext(), 10)));
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new MyWalletEggsListAdapter(getContext(), rootView, 6);
        rv.setAdapter(mAdapter);
    }

    private void initData() {
        Bundle bundle = getBundleInfo();
        // A missing key gives null, which string concatenation prints as "null" in the counter.
        String eggNum = bundle.getString("eggNum");
        tvEggsNum.setText("今天免费: " + eggNum + "次");
    }

    private void onClick() {
        mAdapter.setOnItemClickListener(new MyWalletEggsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // After a click the count comes from WalletInfo, not the bundle, so the bundle
                // value is used only for the first display.
                String eggNum = WalletInfo.getWalletInfo().getEggs_left_num();
                tvEggsNum.setText("今天免费: " + eggNum + "次");
                pbLoading.setVisibility(View.GONE);
                // The dialog stays open here; only the callback is told.
                getCallbackData().onFinish();
            }

            @Override
            public void onAnimationEnd() {
                pbLoading.setVisibility(View.VISIBLE);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ImmersionBar state tied to this fragment when its view goes away.
        ImmersionBar.with(this).destroy();
    }
}
