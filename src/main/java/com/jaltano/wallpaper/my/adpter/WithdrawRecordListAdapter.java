/*
 * RecyclerView adapter that lists withdrawal records from RecordInfo items. Each row shows the
 * creation time, the amount with "元" appended, and a state string. onCreateViewHolder inflates one
 * row layout into an ItemViewHolder, which looks up its three text views once and registers itself
 * as the row's click handler. A click forwards the holder's current adapter position to the
 * optional OnItemClickListener.
 */
package com.jaltano.wallpaper.my.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.my.RecordInfo;
import com.mileren.dczt.vivo.R;

import java.util.List;

/**
 * 提现记录 列表
 */
public class WithdrawRecordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * item点击监听
     */
    private OnItemClickListener mOnItemClickListener;

    private List<RecordInfo> data;



    public WithdrawRecordListAdapter(Context context, List<RecordInfo> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the row's layout parameters without
        // adding the view, which RecyclerView does itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_wallpaper_withdraw_record_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * item点击监听
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * item点击监听事件
     */
    public interface OnItemClickListener {
        /**
         * 点击
         *
         * @param v        控件
         * @param position 被点击的item位置
         */
        void onItemClick(View v, int position);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception during binding, such as an index outside the list, is printed and dropped.
        // The row then keeps whatever text it held before.
        try {
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).tvTime.setText(data.get(position).getCrtime());
                ((ItemViewHolder) holder).tvMoney.setText(data.get(position).getMoney() + "元");
                ((ItemViewHolder) holder).tvState.setText(data.get(position).getState());

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, and it is read live, so changes need a notify call to show.
        return data.size();
    }

    /**
     * ItemViewHolder
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //控件
        public TextView tvTime;
        public TextView tvMoney;
        public TextView tvState;

        /**
         * 构造方法
         *
         * @param view 视图
         */
        public ItemViewHolder(View view) {
            super(view);
            tvTime = view.findViewById(R.id.tv_time);
            tvMoney = view.findViewById(R.id.tv_money);
            tvState = view.findViewById(R.id.tv_state);
            // The holder is the click handler, set once when the holder is created rather than on
            // every bind.
            view.setOnClickListener(this); // 为ItemView添加点击事件
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The position is read at click time, so it follows moves. During layout changes
                // it can be RecyclerView.NO_POSITION (-1), which is passed on unchanged.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
