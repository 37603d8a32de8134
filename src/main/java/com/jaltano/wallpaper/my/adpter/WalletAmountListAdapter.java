/*
 * Backs a list or grid of withdrawal amount options built from WalletInfo.WithdrawInfo items,
 * keeping one selected row in selectPosition, starting with the first. getView reuses row views
 * through a ViewHolder tag. It formats the money through ChangeUtils.amountKeepDecimal, shows the
 * coin cost, and shows the remaining count unless that count is "-1". setBackground draws the
 * selection by swapping both the background and the text colors. A click toggles the selection,
 * passes the new value to the listener and calls notifyDataSetChanged so all rows are restyled.
 */
package com.jaltano.wallpaper.my.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.wallpaper.entity.my.WalletInfo;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.mileren.dczt.vivo.R;

import java.util.List;

/***
 * 钱包提现明细列表
 */

public class WalletAmountListAdapter extends BaseAdapter {

    //上下文
    private final Context context;

    //数据
    private List<WalletInfo.WithdrawInfo> data;

    //item点击监听
    private OnItemClickListener mOnItemClickListener;

    //被选种的item位置
    private int selectPosition = 0;

    /**
     * The list is stored as given and must not be null, because getCount reads its size.
     */
    public WalletAmountListAdapter(Context context, List<WalletInfo.WithdrawInfo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * item点击监听事件
     */
    public interface OnItemClickListener {
        /**
         * selectPosition is the clicked position after a new selection, or -1 after the selected
         * row was clicked again.
         */
        void onItemClick(View view, int position, int selectPosition);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bn_wallpaper_wallet_amount_gv_item, null);
            holder = new ViewHolder();
            //初始化控件
            holder.llContainer = convertView.findViewById(R.id.ll_container);
            holder.tvAmount = convertView.findViewById(R.id.tv_cash_amount_text);
            holder.tvGold = convertView.findViewById(R.id.tv_cash_gold_text);
            holder.tvNum = convertView.findViewById(R.id.tv_withdraw_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The displayed amount is whatever amountKeepDecimal returns for getMoney, with "元"
        // appended.
        String amount = ChangeUtils.amountKeepDecimal(data.get(position).getMoney());
        String remainNum = data.get(position).getUser_left();
        String gold = data.get(position).getCoin();
        holder.tvAmount.setText(amount + "元");
        holder.tvGold.setText("需" + gold + "金币");
        // A remaining count of "-1" hides the counter. For example, "3" shows "剩3次". getUser_left
        // must not return null, or equals throws.
        holder.tvNum.setVisibility(remainNum.equals("-1") ? View.GONE : View.VISIBLE);
        holder.tvNum.setText("剩" + remainNum + "次");
        //item 选中状态
        setBackground(selectPosition == position, holder.llContainer, holder.tvAmount, holder.tvGold);

        // The listener captures this bind's position and is replaced on each rebind of a recycled
        // view.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second click on the selected row clears it to -1, and no row is then
                // highlighted.
                if (selectPosition == position) {//选中就取消选中
                    selectPosition = -1;
                } else {
                    selectPosition = position;
                }
                //点击监听回调
                if (mOnItemClickListener != null) {
                    // The callback runs before notifyDataSetChanged, so the new value is reported
                    // before the rows are redrawn.
                    mOnItemClickListener.onItemClick(v, position, selectPosition);
                }
                //更新状态
                notifyDataSetChanged();

            }
        });
        return convertView;
    }

    private void setBackground(boolean selected, View view, TextView tvAmount, TextView tvCoin) {
        // Both branches set the text color, because a recycled row would otherwise keep the colors
        // of its last state. Selected rows get a mipmap image with white text. Unselected rows get
        // a white drawable with a grey 1 dp stroke and 5 dp corners, and black text.
        if (selected) {
            tvAmount.setTextColor(Color.WHITE);
            tvCoin.setTextColor(Color.WHITE);
            view.setBackgroundResource(R.mipmap.bn_wallet_select_cash);
        } else {
            tvAmount.setTextColor(Color.BLACK);
            tvCoin.setTextColor(Color.BLACK);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(DensityUtil.dip2px(context, 1), Color.parseColor("#EFEFEF"));
            drawable.setCornerRadius(DensityUtil.dip2px(context, 5));
            drawable.setColor(Color.parseColor("#FFFFFF"));
            view.setBackground(drawable);
        }
    }

    /**
     * holder
     */
    private class ViewHolder {
        LinearLayout llContainer;
        TextView tvAmount;
        TextView tvGold;
        TextView tvNum;
    }
}
