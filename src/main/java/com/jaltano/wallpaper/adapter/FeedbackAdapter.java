/*
 * Shows a fixed array of strings as a single-choice list of tappable rows, with one row
 * highlighted at a time. The selected index is held by the adapter. A row's click handler updates
 * that index, forces every row to rebind, and then tells an optional listener which position is
 * selected. Binding draws each row as selected or not by comparing its position to the index, and
 * one private helper owns both looks.
 */
package com.jaltano.wallpaper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.utils.DensityUtil;
import com.mileren.dczt.vivo.R;

public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String[] list;
    /**
     * Starts at 0, so the first row shows as selected before any tap; an empty array simply leaves
     * it unused.
     */
    private int selectPosition = 0;//默认第一个
    private Context mContext;


    public FeedbackAdapter(Context context, String[] list) {
        this.mContext = context;
        this.list = list;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_wallpaper_feed_back_item, parent, false);
        return new ItemViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).text.setText(list[position]);
                // The look is chosen from the stored index rather than from the holder, because
                // every row is rebound after a click.
                if (selectPosition == position) {
                    setBackground(true, ((ItemViewHolder) holder).text);
                } else {
                    setBackground(false, ((ItemViewHolder) holder).text);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Reads the array directly, so it must be non-null.
        return list.length;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView text;

        public ItemViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_text);
            // Gives each new row the unselected look; the bind that follows repaints it if its
            // position matches the index.
            setBackground(false, text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place in the list. Tapping the row that
            // already holds the index only repaints it unselected; tapping another row moves the
            // index there.
            if (selectPosition == getAdapterPosition()) {
                setBackground(false, text);
            } else {
                selectPosition = getAdapterPosition();
                setBackground(true, text);
            }
            // Rebinding every row is what clears the previously selected row's highlight, since
            // only the tapped row is repainted directly above.
            notifyDataSetChanged();
            if (mOnItemClickListener != null) {
                // The listener receives the stored index after the update, which equals the tapped
                // position in both branches.
                mOnItemClickListener.onItemClick(v, selectPosition);
            }
        }
    }

    /**
     * 设置背景
     *
     * @param select true 为选中状态，false为取消选中状态
     */
    private void setBackground(boolean select, TextView text) {
        GradientDrawable drawable = new GradientDrawable();
        // Selected rows take the image background with white text; unselected rows get a freshly
        // built grey shape with 2dp corners, converted to pixels for this screen, and dark grey
        // text.
        if (select) {
            text.setBackgroundResource(R.mipmap.bn_btn_feedback_item_bg);
            text.setTextColor(Color.WHITE);
        } else {
            drawable.setCornerRadius(DensityUtil.dip2px(mContext, 2));
            drawable.setColor(Color.parseColor("#DADADA"));
            text.setBackground(drawable);
            text.setTextColor(Color.parseColor("#4D4D4D"));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView never reuses
        // one row's holder for another position.
        return position;
    }
}
