/*
 * Binds a list of Imges into fixed-height grid cells whose heights are multiples of sizeUnit,
 * which the constructor works out once from the screen width. onCreateViewHolder inflates each
 * cell and builds an ItemViewHolder, which styles the loading view and gives the cell a default
 * height of 16 units. onBindViewHolder then picks 9 or 16 units from the item's kind, starts the
 * loading animation and the small-image load, and shows or hides the secret and live badges. As an
 * inner class, the holder reads the adapter's context, sizeUnit and click listener.
 */
package com.jaltano.wallpaper.view.adpter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.mileren.dczt.vivo.R;

import java.util.List;

public class MyPhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Imges> data;

    private final Context context;
    private OnItemClickListener mOnItemClickListener;

    private int sizeUnit;

    public MyPhotoListAdapter(Context context, List<Imges> data) {
        this.context = context;
        this.data = data;
        // Integer arithmetic: half the screen width minus 10dp, split into 9 units. If
        // getScreenWidth gave 1080 and dip2px(10) gave 30, the result is (540 - 30) / 9 = 56, so
        // cells are 504 or 896 pixels tall.
        this.sizeUnit = (DensityUtil.getScreenWidth(context) / 2 - DensityUtil.dip2px(context, 10)) / 9;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching gives the root view layout params, which the
        // holder constructor needs when it writes heights into them.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_mywallpaper_type_adapter_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Any throwable while binding, such as a null URL reaching endsWith, is only printed, and
        // the holder keeps what it showed before.
        try {
            Imges item = this.data.get(position);
            if (viewHolder instanceof ItemViewHolder) {
                // Kind "3" cells are 9 units tall, about square. Every other kind is set back to
                // 16 units, since a recycled holder may still carry a kind "3" height.
                if ("3".equals(this.data.get(position).getKind())) {
                    ((ItemViewHolder) viewHolder).iv.getLayoutParams().height = sizeUnit * 9;
                    ((ItemViewHolder) viewHolder).ivLoading.getLayoutParams().height = sizeUnit * 9;
                    ((ItemViewHolder) viewHolder).itemView.getLayoutParams().height = sizeUnit * 9;
                } else {
                    ((ItemViewHolder) viewHolder).iv.getLayoutParams().height = sizeUnit * 16;
                    ((ItemViewHolder) viewHolder).ivLoading.getLayoutParams().height = sizeUnit * 16;
                    ((ItemViewHolder) viewHolder).itemView.getLayoutParams().height = sizeUnit * 16;
                }
                ImageLoadUtils.displayGif(context, ((ItemViewHolder) viewHolder).ivLoading, "", R.mipmap.bn_image_loading, null);
                ImageLoadUtils.displayImg(context, ((ItemViewHolder) viewHolder).iv, item.getUrl_small(), 0, ((ItemViewHolder) viewHolder).ivLoading);
                // Both badges are set to VISIBLE or GONE on every bind, so a recycled holder never
                // keeps a badge from its previous item.
                if (item.getSecret() == 1) {
                    ((ItemViewHolder) viewHolder).ivSecret.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) viewHolder).ivSecret.setVisibility(View.GONE);
                }
                // The live badge checks the full URL, not the small one that is loaded into the
                // image.
                if ("1".equals(item.getKind()) || item.getUrl().endsWith(".mp4")) {
                    ((ItemViewHolder) viewHolder).ivLive.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) viewHolder).ivLive.setVisibility(View.GONE);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // data is read on every call, so the list passed to the constructor must not be null.
        return data.size();
    }

    /**
     * Non-static so it can use the adapter's context, sizeUnit and click listener.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout rlLine;
        public ImageView iv;
        public ImageView ivLoading;
        public ImageView ivSecret;
        public ImageView ivLive;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.iv = itemView.findViewById(R.id.img_active);
            this.ivLoading = itemView.findViewById(R.id.iv_loading);
            this.ivSecret = itemView.findViewById(R.id.iv_secret);
            this.ivLive = itemView.findViewById(R.id.iv_live);
            // 加载动画样式
            GradientDrawable gradientDrawable = new GradientDrawable();
            // The loading view gets a 1dp grey border, white fill, 5dp corners and 2dp side
            // padding, set once per holder rather than on each bind.
            gradientDrawable.setStroke(DensityUtil.dip2px(context, 1), Color.parseColor("#A1A1A1"));
            gradientDrawable.setColor(Color.WHITE);
            gradientDrawable.setCornerRadius(DensityUtil.dip2px(context, 5));
            int padding = DensityUtil.dip2px(context, 2);
            this.ivLoading.setBackground(gradientDrawable);
            this.ivLoading.setPadding(padding, 0, padding, 0);
            this.ivLoading.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemView.setOnClickListener(this);

            // Default height before the first bind; onBindViewHolder overwrites it for each item.
            int height = sizeUnit * 16;
            this.iv.getLayoutParams().height = height;
            this.ivLoading.getLayoutParams().height = height;
            itemView.getLayoutParams().height = height;
        }

        @Override
        public void onClick(View view) {
            // With no listener set, clicks do nothing. getAdapterPosition can be
            // RecyclerView.NO_POSITION if the item was removed before the next layout.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
