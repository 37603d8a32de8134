/*
 * Binds wallpaper images into a RecyclerView, one card per entry with the picture loaded by Glide,
 * a heart icon and a like counter. setData swaps the list and redraws; until it is called the
 * adapter reports zero items. A heart tap sends a like or unlike through WallpaperAppManager for
 * the kind id given at construction, and only a successful reply flips the icon, the entity's
 * liked flag and its count; a failure shows the error text. A tap on the whole card reports its
 * adapter position to the OnItemClickListener.
 */
package com.jaltano.wallpaper.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.utils.MyCommon;
import com.mileren.dczt.vivo.R;

import java.util.List;

public class WallpaperDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Imges> imgs;
    private Context context;
    private String imgKindId;

    public WallpaperDetailAdapter(Context context, String imgKindId) {
        this.context = context;
        this.imgKindId = imgKindId;
    }

    /**
     * Replaces the list reference without copying and redraws every item; passing null makes the
     * count zero.
     */
    public void setData(List<Imges> data) {
        this.imgs = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_wallpaper_detail_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
       try{
           // Exceptions thrown while binding, such as an index past the list, are printed and the
           // card is left as it was.
           Imges img = imgs.get(position);

           if (holder instanceof ItemViewHolder) {
               Glide.with(context).load(img.getUrl()).into(((ItemViewHolder) holder).iv_wallpaper);

               //喜欢
               if (img.isLiked()) {
                   ((ItemViewHolder) holder).ivLike.setImageResource(R.mipmap.bn_hot_red_heart);
               } else {
                   ((ItemViewHolder) holder).ivLike.setImageResource(R.mipmap.bn_hot_white_heart);
               }
               ((ItemViewHolder) holder).tvLikeCount.setText(img.getLike_count() + "");
               ((ItemViewHolder) holder).ivLike.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // Chosen from the state at tap time: a liked image sends "2" to take the
                       // like back, any other sends "1".
                       String islike = img.isLiked() ? "2" : "1";
                       addlike(img, islike, holder);
                   }
               });
               //预览
               ((ItemViewHolder) holder).ivPerview.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                   }
               });
               //下载
               ((ItemViewHolder) holder).ivDownload.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                   }
               });


           }
       }
       catch (Throwable e){e.printStackTrace();}
    }

    /**
     * 喜欢
     */
    private void addlike(Imges img, String islike, RecyclerView.ViewHolder holder) {
        WallpaperAppManager.getInstance().likeImage(imgKindId, img.getId(), islike, new CallbackData() {
            @Override
            public void onSuccess() {
                // Success updates the model and the held views together; e.g. an image liked with
                // 5 likes sends "2", and on success shows the white heart and 4. The failure
                // branch changes nothing on screen.
                if (islike.equals("1")) {
                    ((ItemViewHolder) holder).ivLike.setImageResource(R.mipmap.bn_hot_red_heart);
                    img.setLiked(true);
                    img.setLike_count(img.getLike_count() + 1);
                } else {
                    ((ItemViewHolder) holder).ivLike.setImageResource(R.mipmap.bn_hot_white_heart);
                    img.setLiked(false);
                    // Clamped so an unlike on a count of 0 stays at 0 rather than going negative.
                    img.setLike_count(img.getLike_count() == 0 ? 0 : img.getLike_count() - 1);
                }
                ((ItemViewHolder) holder).tvLikeCount.setText(img.getLike_count() + "");
            }

            @Override
            public void onFail(String errMsg) {
                MyCommon.showText(context,errMsg);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imgs != null ? imgs.size() : 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iv_wallpaper;
        public ImageView ivLike;
        public TextView tvLikeCount;
        public ImageView ivPerview;
        public ImageView ivDownload;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iv_wallpaper = itemView.findViewById(R.id.bn_iv_wallpaper_detail);
            ivLike = itemView.findViewById(R.id.iv_wallpaper_like);
            tvLikeCount = itemView.findViewById(R.id.tv_wallpaper_like_count);
            ivPerview = itemView.findViewById(R.id.iv_wallpaper_perview);
            ivDownload = itemView.findViewById(R.id.iv_wallpaper_download);
            itemView.setOnClickListener(this);
        }

        /**
         * getAdapterPosition can be NO_POSITION (-1) if the item was removed before the tap was
         * handled; the listener receives it as is.
         */
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }


    interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    /**
     * Set through setOnItemClickListener; while null, card taps do nothing.
     */
    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Every position gets its own view type, so the recycler only reuses a holder for the same
     * position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
