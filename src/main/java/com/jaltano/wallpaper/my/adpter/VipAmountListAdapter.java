/*
 * Backs a list or grid of VIP price options, where each row is a map holding "title" and
 * "amountText" strings, and tracks one selected row in selectPosition. getView reuses row views
 * through a ViewHolder stored in the view's tag, binds the two strings and styles the row through
 * setBackground. It also installs a click handler on each row. A click toggles selectPosition,
 * reports the new value to the registered listener, then calls notifyDataSetChanged so every
 * visible row is rebound with the new selection. Row index 2 is selected at start, and it is the
 * only row whose crossed-out original price is switched on.
 */
package com.jaltano.wallpaper.my.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.wallpaper.utils.DensityUtil;
import com.mileren.dczt.vivo.R;

import java.util.HashMap;
import java.util.List;

/***
 * VIP价格明细列表
 */

public class VipAmountListAdapter extends BaseAdapter {


    //上下文
    private final Context context;

    //数据
    private List<HashMap<String, Object>> data;

    //item点击监听
    private VipAmountListAdapter.OnItemClickListener mOnItemClickListener;

    //被选种的item位置
    private int selectPosition = 2;

    /**
     * The list is stored as given. Edits to it show only after notifyDataSetChanged.
     */
    public VipAmountListAdapter(Context context, List<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // The list must not be null, or every count query throws.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row order rather than the item.
        return position;
    }

    public void setOnItemClickListener(VipAmountListAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * item点击监听事件
     */
    public interface OnItemClickListener {
        /**
         * selectPosition is the value after the toggle: the clicked position when it became
         * selected, or -1 when the click cleared the selection.
         */
        void onItemClick(View view, int position,int selectPosition);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VipAmountListAdapter.ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the item root's layout parameters are not
            // resolved against the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.bn_wallpaper_open_vip_amount_gv_item, null);
            holder = new VipAmountListAdapter.ViewHolder();
            //初始化控件
            holder.rlContainer  = convertView.findViewById(R.id.rl_container);
            holder.ivOpenBox  = convertView.findViewById(R.id.iv_wallpaper_open_vip);
            holder.tvTitle  = convertView.findViewById(R.id.tv_vip_title_text);
            holder.tvOAmount  = convertView.findViewById(R.id.tv_vip_o_amount);
            holder.tvOText  = convertView.findViewById(R.id.tv_vip_o_text);
            holder.tvAmount  = convertView.findViewById(R.id.tv_vip_amount);
            // Keeping the holder in the tag lets recycled views skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (VipAmountListAdapter.ViewHolder) convertView.getTag();
        }
        // Both keys must map to non-null values, or toString throws a NullPointerException.
        String title = data.get(position).get("title").toString();
        String amountText = data.get(position).get("amountText").toString();
        holder.tvTitle.setText(title);
        holder.tvAmount.setText(amountText);
        //item 选中状态
        setBackground(selectPosition == position,holder.rlContainer);
        holder.ivOpenBox.setVisibility(selectPosition == position ? View.VISIBLE : View.GONE);
        // The fixed index 2, which is also the initial selection, is the only row that shows the
        // original amount and its label.
        if (position == 2){
            holder.tvOAmount.setVisibility(View.VISIBLE);
            holder.tvOText.setVisibility(View.VISIBLE);
            //设置TextView删除线
            holder.tvOAmount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // 抗锯齿
            holder.tvOAmount.getPaint().setAntiAlias(true);
        }

        // A new listener is set on every bind and captures this bind's position, so a recycled
        // view reports the row it was last bound to.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the selected row sets -1, and no row is then styled as selected.
                // Clicking any other row moves the selection to it.
                if(selectPosition == position){//选中就取消选中
                    selectPosition = -1;
                }else {
                    selectPosition = position;
                }
                //点击监听回调
                if (mOnItemClickListener != null) {
                    // The listener runs before the refresh, so it sees the new selectPosition
                    // while the old styling is still on screen.
                    mOnItemClickListener.onItemClick(v, position,selectPosition);
                }
                //更新状态
                notifyDataSetChanged();

            }
        });
        return convertView;
    }



    /**
     * Builds a new drawable on every bind, with a 1 dp stroke, 14 dp corners (both converted to
     * pixels by DensityUtil) and a white fill. Selected and unselected rows differ only in stroke
     * color.
     */
    private void setBackground(boolean selected, View view) {
        GradientDrawable drawable = new GradientDrawable();
        if(selected){
            drawable.setStroke(DensityUtil.dip2px(context,1), Color.parseColor("#EACDB3"));
            drawable.setCornerRadius(DensityUtil.dip2px(context, 14));
            drawable.setColor(Color.parseColor("#FFFFFF"));
        }else {
            drawable.setStroke(DensityUtil.dip2px(context, 1), Color.parseColor("#EFEFEF"));
            drawable.setCornerRadius(DensityUtil.dip2px(context, 14));
            drawable.setColor(Color.parseColor("#FFFFFF"));
        }
        view.setBackground(drawable);
    }

    /**
     * holder
     */
    private class ViewHolder {
        RelativeLayout rlContainer;
        ImageView ivOpenBox;
        TextView tvTitle;
        /**
         * The original price, drawn with a strike-through on row 2.
         */
        TextView tvOAmount;
        TextView tvOText;
        TextView tvAmount;

    }
}
