/*
 * Lists topic entities as rows with a title, read and like counts and a cover image, and opens a
 * detail screen when the image is tapped. Each bind reads the entity at its position, fills the
 * row and captures the entity for the click listener. Any error during a bind is printed, and the
 * row stays as far as it got.
 */
package com.jaltano.wallpaper.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaltano.wallpaper.entity.BannerEntity;
import com.jaltano.wallpaper.home.widget.SpecialActivity;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.mileren.dczt.vivo.R;

import java.util.List;

public class HotSpecialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BannerEntity> list;
    private Context mContext;

    public HotSpecialAdapter(Context context, List<BannerEntity> list) {
        this.mContext = context;
        this.list = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_find_banner_list_item, parent, false);
        return new ItemViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            // Captured as final so that the click listener opens the entity bound at this point;
            // each rebind installs a new listener.
            final BannerEntity banner = list.get(position);
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).title.setText(banner.getTitle());
                ((ItemViewHolder) holder).readCount.setText("阅读:"+banner.getView_count()+"   点赞："+banner.getLike_count());
                Glide.with(mContext).load(banner.getImg_url()).into(((ItemViewHolder) holder).img);
                ImageLoadUtils.displayImg(mContext, ((ItemViewHolder) holder).img, banner.getImg_url(), 15);
                ((ItemViewHolder) holder).img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses plain startActivity, so unlike the banner cards no result comes
                        // back; the entity travels under "banner".
                        Intent intent = new Intent(mContext, SpecialActivity.class);
                        intent.putExtra("banner", banner);
                        mContext.startActivity(intent);
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; this runs outside any try block.
        return list.size();
    }

    /**
     * Looks up its three views once per holder.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView readCount;

        public ItemViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.iv_hot_special_adapter_img);
            title = itemView.findViewById(R.id.tv_hot_special_adapter_title_text);
            readCount = itemView.findViewById(R.id.tv_hot_special_adapter_read_count_text);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so row holders are never reused across positions.
        return position;
    }
}
