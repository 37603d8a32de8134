/*
 * Fills a small grid of app icons for the wallpaper preview. With type "app" it shows eight icons
 * with names taken by index from two parallel arrays, and with any other type it shows four icons
 * and hides the names. One name entry is a placeholder that is replaced at bind time by the
 * running app's own name.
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

import com.jaltano.wallpaper.utils.ApkInfo;
import com.mileren.dczt.vivo.R;

/**
 * description（壁纸预览的 APP adapter）：
 */

public class PerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Same order and length as appName, so the two arrays are read with the same position.
     */
    private int[] apps = {
            R.mipmap.bn_perview_jd_icon,
            R.mipmap.bn_perview_wx_icon,
            R.mipmap.icon,
            R.mipmap.bn_perview_qq_icon,
            R.mipmap.bn_perview_map_icon,
            R.mipmap.bn_perview_qmkg_icon,
            R.mipmap.bn_perview_dy_icon,
            R.mipmap.bn_perview_pdd_icon
    };

    private int[] bApps = {
            R.mipmap.bn_perview_phone_icon,
            R.mipmap.bn_perview_message_icon,
            R.mipmap.bn_perview_browser_icon,
            R.mipmap.bn_perview_camera_icon
    };
    private String[] appName = {"京东", "微信","appName" ,"QQ", "高德地图", "全民K歌", "抖音", "拼多多"};



    private Context context;
    private String type;

    public PerViewAdapter(Context context,String type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_wallpaper_perview_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try{
            if (holder instanceof ItemViewHolder) {
                if(type.equals("app")){
                    ((ItemViewHolder) holder).appIcon.setImageResource(apps[position]);
                    String appNameStr = appName[position];
                    // The "appName" entry is a placeholder; at this position the app's own name
                    // from ApkInfo is shown instead of the literal text.
                    if("appName".equals(appName[position])){
                        appNameStr = ApkInfo.getAppName(context);
                    }
                    ((ItemViewHolder) holder).appName.setText(appNameStr);
                }else{
                    ((ItemViewHolder) holder).appIcon.setImageResource(bApps[position]);
                    ((ItemViewHolder) holder).appName.setVisibility(View.GONE);
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The item count follows the array that onBindViewHolder reads for this type, so positions
        // never pass the end of the chosen array.
        if(type.equals("app")){
            return apps.length;
        }else{
            return bApps.length;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are not reused between positions.
        return position;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView appIcon;
        public TextView appName;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.iv_app_icon);
            appName = itemView.findViewById(R.id.tv_app_name);
        }
    }


}
