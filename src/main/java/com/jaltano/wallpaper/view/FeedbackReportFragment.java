/*
 * Shows a report dialog where the user picks one of five reasons from a three-column grid, types a
 * description, and sends both with the image id through HomeManager. The view is built once in
 * onCreateView. That step wires the grid adapter, whose taps update selectPosition, and both
 * buttons. The OK handler checks the text, maps the chosen position to a type string and closes
 * the dialog only when sending succeeds. imgId is read when OK is tapped, so setImgId can be
 * called at any time before then.
 */
package com.jaltano.wallpaper.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltano.wallpaper.adapter.FeedbackAdapter;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.find.HomeManager;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.widget.BaseDialog;
import com.mileren.dczt.vivo.R;

public class FeedbackReportFragment extends BaseDialog {
    private View rootView;

    private RecyclerView rvContainer;
    private EditText edtText;
    private Button btnCancel;
    private Button btnOk;
    /**
     * Index into list of the chosen reason. It stays 0, the first reason, if the user never taps
     * an item.
     */
    private int selectPosition = 0;
    private String[] list = {
            "版权抄袭",
            "违法反动",
            "低俗色情",
            "侮辱谩骂",
            "引人不适"
    };

    private FeedbackAdapter mAdapter;
    /**
     * Sent as it is with the feedback, so it stays empty when setImgId is never called.
     */
    private String imgId = "";

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bn_wallpaper_dialog_feedback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached with a null parent. A repeated onCreateView returns the same
        // view and does not build the views or listeners again.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), null);
            initView();
            initData();
            onClick();
        }
        return rootView;
    }

    private void initView() {
        rvContainer = rootView.findViewById(R.id.rv_container);
        edtText = rootView.findViewById(R.id.edt_text);
        btnCancel = rootView.findViewById(R.id.btn_cancel);
        btnOk = rootView.findViewById(R.id.btn_ok);

        GradientDrawable drawable = new GradientDrawable();
        // Pill outline: a 1dp grey stroke and a 25dp corner radius, both converted to pixels for
        // the screen's density.
        drawable.setStroke(DensityUtil.dip2px(getContext(), 1), Color.parseColor("#B5B5B5"));
        drawable.setCornerRadius(DensityUtil.dip2px(getContext(), 25));
        btnCancel.setBackground(drawable);

        GradientDrawable edtDrawable = new GradientDrawable();
        edtDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), Color.parseColor("#BFBFBF"));
        edtText.setBackground(edtDrawable);

        // Five reasons in three columns make two rows, the first with three items and the second
        // with two.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        rvContainer.setLayoutManager(manager);
        mAdapter = new FeedbackAdapter(getContext(), list);
        rvContainer.setAdapter(mAdapter);

        ImmersionUtils.hide(this);
    }

    private void onClick() {
        mAdapter.setOnItemClickListener(new FeedbackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                selectPosition = position;
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = edtText.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    MyCommon.showText(getContext(), "请输入您要反馈的内容");
                    return;
                }
                // Length counts UTF-16 chars, so text of 5 to 200 chars passes. For example, 4
                // chars is rejected here and 201 chars by the next check.
                if (content.length() < 5) {
                    MyCommon.showText(getContext(), "反馈内容必须要超过5个文字");
                    return;
                }
                if (content.length() > 200) {
                    MyCommon.showText(getContext(), "反馈内容不能超过200个文字");
                    return;
                }
                // The addition runs before the string concatenation, so position 2 gives 3 and
                // then "3". Types range from "1" to "5".
                String type = selectPosition + 1 + "";
                HomeManager.getInstance().sendFeedBack(type, content, imgId, new CallbackData() {
                    @Override
                    public void onSuccess() {
                        MyCommon.showText(getContext(), "我们已接收到您的反馈, 将尽快处理");
                        // Only success closes the dialog. On failure it stays open with the text
                        // kept, so the user can retry.
                        dismiss();
                    }

                    @Override
                    public void onFail(String error) {
                        MyCommon.showText(getContext(), error);
                    }
                });
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ImmersionBar state tied to this fragment when its view is destroyed.
        ImmersionBar.with(this).destroy();
    }

    private void initData() {

    }

}
