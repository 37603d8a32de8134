/*
 * Adapter for a grid of wallpaper thumbnails with an optional footer row after the items. When the
 * footer is shown it adds one to the item count and takes the last position, and both grid and
 * staggered-grid layouts are made to give it the full row width. Clicks on thumbnails are passed
 * to the registered listener with their adapter position.
 */
package com.jaltano.wallpaper.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.mileren.dczt.vivo.R;

import java.util.List;

/**
 * description（类型壁纸adapter）：
 */

public class MyWallpaperListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Example: 10 items with the footer shown give an item count of 11, and position 10 is the
     * footer.
     */
    private boolean mShowFooter = true;
    private final Context context;

    private OnItemClickListener mOnItemClickListener;
    private List<Imges> data;

    public MyWallpaperListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Imges> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (!mShowFooter) {
            return TYPE_ITEM;
        }
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Only stores the flag; the list has to be refreshed before the count and footer change on
     * screen.
     */
    public void isShowFooter(boolean showFooter) {
        mShowFooter = showFooter;
    }

    public boolean isShowFooter() {
        return mShowFooter;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // For staggered grids the footer is widened when attached; plain grids get this from the
        // span size lookup below.
        if (holder.getItemViewType() != TYPE_ITEM) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only GridLayoutManager uses a span size lookup; other layout managers are left as they
        // are.
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes the full span count; every other position takes 1.
                    return (getItemViewType(position) == TYPE_FOOTER) ?
                            gridManager.getSpanCount() : 1;
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_mywallpaper_type_adapter_item, parent, false);
            return new ItemViewHolder(view);
        } else {
            // Inflated without a parent, so its layout params are set here to fill the row width.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FooterViewHolder(view);
        }
    }

    public Imges getItem(int position){
        // Returns null before setData is called; otherwise an out-of-range position fails in
        // List.get.
        if(data==null) return null;
        return data.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try{
            Imges model = data.get(position);
            if (holder instanceof ItemViewHolder) {
                // Thumbnails always load the small URL.
                ImageLoadUtils.displayImg(context, ((ItemViewHolder) holder).iv, model.getUrl_small(), 0);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        int footerCount = mShowFooter ? 1 : 0;
        if (data == null) {
            return footerCount;
        }
        return footerCount + data.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
        public ImageView iv;

        public ItemViewHolder(View view) {
            super(view);
            iv = view.findViewById(R.id.img_active);
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


}
