/*
 * Shows the sign-in days as cells, each with its coin amount and a label chosen by its state, and
 * lets a tap on a make-up day spend one make-up use. A tap on such a day checks the remaining
 * make-up count held in WelfareInfo before calling signin. On success, signin marks the day
 * signed, lowers that count and rebinds. Taps on days in any other state start no request and only
 * rebind the cells.
 */
package com.jaltano.wallpaper.welfare.adpter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.WelfareInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.welfare.WelfareManager;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.widget.GoldPromptPopupWindow;
import com.mileren.dczt.vivo.R;

import java.util.List;

public class WelfareSigninAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Day entries in display order; the cells at positions 1 and 6 get a distinct background,
     * width and text style.
     */
    private List<WelfareInfo.SignInfo.Lists> lists;

    public WelfareSigninAdapter(Context context, List<WelfareInfo.SignInfo.Lists> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_wallpaper_welfare_home_signin_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        try {
            String state = lists.get(position).getState();
            String label = lists.get(position).getLabel();
            String signCoin = lists.get(position).getSign_coin();
            String rewardCoin = lists.get(position).getReward_coin();

            ((ItemViewHolder) holder).tvGoldNum.setText(signCoin);
            ((ItemViewHolder) holder).tvSigninText.setText(label);

            // The label from the data stays unless state is "1", "2" or "3", each of which
            // replaces it with fixed text.
            if ("1".equals(state)) {  //1已经签到的按钮
                ((ItemViewHolder) holder).tvSigninText.setText("已签");
            } else if ("2".equals(state)) {              //2未签到状态的按钮
                ((ItemViewHolder) holder).tvSigninText.setText("签到");
            } else if ("3".equals(state)) {              //3补签状态的按钮
                ((ItemViewHolder) holder).tvSigninText.setText("补签");
            }

            // This styling is set but never reset for other positions. That holds because
            // getItemViewType gives every position its own holders, so a cell styled here is never
            // rebound at another position. The 28dp width is converted to pixels.
            if (position == 1 || position == 6) {
                ((ItemViewHolder) holder).llContainer.setGravity(Gravity.BOTTOM);
                ((ItemViewHolder) holder).llContainer.setBackgroundResource(R.mipmap.bn_welfare_iv_env_icon);
                ((ItemViewHolder) holder).llContainer.getLayoutParams().width = DensityUtil.dip2px(context, 28);
                ((ItemViewHolder) holder).tvGoldNum.setTextColor(Color.parseColor("#FFFFFF"));
                ((ItemViewHolder) holder).tvGoldNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, which the position-specific styling in onBindViewHolder
        // relies on.
        return position;
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout llContainer;
        public TextView tvGoldNum;
        public TextView tvSigninText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            llContainer = itemView.findViewById(R.id.ll_container);
            tvGoldNum = itemView.findViewById(R.id.tv_gold_num);
            tvSigninText = itemView.findViewById(R.id.tv_signin_text);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // No position while a rebind is pending; the tap is dropped.
            if (getAdapterPosition() < 0) return;
            // 3补签
            if ("3".equals(lists.get(getAdapterPosition()).getState())) {
                try {
                    String day = lists.get(getAdapterPosition()).getDay();
                    // The count is a string in the shared WelfareInfo; a missing or non-numeric
                    // value throws and is only logged, so the tap then has no effect.
                    int left_repair_num = Integer.parseInt(WelfareInfo.getWelfareInfo().getSign_info().getLeft_repair_num());
                    if (left_repair_num > 0) {
                        // 调用补签接口
                        signin(getAdapterPosition(), day);
                    } else {
                        MyCommon.showText(context, "当前已无补签次数");
                    }
                } catch (Throwable throwable) {
                    LogUtil.catchLog(throwable);
                }

            } else {
                // Days not in state "3" start no request; the tap just rebinds every cell.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * position is taken at tap time. On success the stored count drops by one, so 2 left becomes
     * "1", also when two taps are answered after each other.
     */
    public void signin(final int position, String day) {
        // The day string comes from the tapped entry; the updates in onSuccess run only when the
        // manager reports success.
        WelfareManager.getInstance().signin(day, false, new CallbackData() {
            @Override
            public void onSuccess(String msg) {
                // 补签成功
                MyCommon.showText(context, "补签成功");
                // 弹金币提示窗口
                GoldPromptPopupWindow.getInstance().showGold((FragmentActivity) context, msg);

                // 刷新 当前条目状态
                WelfareInfo.getWelfareInfo().getSign_info().getLists().get(position).setState("1");
                // The state and count are written to WelfareInfo's sign info, not to this
                // adapter's lists field, so the rebind below shows the new state only when both
                // refer to the same list.
                WelfareInfo.getWelfareInfo().getSign_info().setLeft_repair_num((Integer.parseInt(WelfareInfo.getWelfareInfo().getSign_info().getLeft_repair_num()) - 1) + "");
                notifyDataSetChanged();
            }

            @Override
            public void onFail(String msg) {
                // On failure neither the day state nor the make-up count changes; the manager's
                // message is shown as it is.
                MyCommon.showText(context, msg);
            }
        });
    }

}
