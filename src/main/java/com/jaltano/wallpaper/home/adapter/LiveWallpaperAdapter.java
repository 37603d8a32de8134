/*
 * Drives a paged feed of wallpapers, where the host pager reports the selected page through
 * onPageSelected, which records the current position and holder and decides whether that page is a
 * video or an image. Videos are downloaded first and then played through one shared TextureView
 * and VideoPlayer, which move into whichever page is current. The like, preview, download and
 * set-wallpaper handlers called by the host all act on the item at mCurrentPosition. Setting a
 * live wallpaper needs filePath from a finished video download, so it fails until playback of that
 * page has been prepared.
 */
package com.jaltano.wallpaper.home.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.home.widget.VideoPlayer;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.DialogManager;
import com.jaltano.wallpaper.manager.EventManager;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.manager.welfare.WelfareManager;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.DevicesInfoUtil;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.WallpaperUtils;
import com.lmx.library.media.VideoPlayAdapter;
import com.mileren.dczt.vivo.R;

import java.util.List;

public class LiveWallpaperAdapter extends VideoPlayAdapter {
    private List<Imges> list;
    private FragmentActivity activity;
    private VideoPlayer videoPlayer;
    /**
     * Index of the page the user is on, set by onPageSelected and upDataLikeView; every click
     * handler and dialog callback reads the list item through it.
     */
    private int mCurrentPosition;
    /**
     * Wraps the selected page's view, so playVideo and the set-wallpaper path can reach that
     * page's video frame and cover image.
     */
    private LiveWallpaperHolder mCurrentHolder;
    /**
     * One surface shared by all pages; playVideo reparents it into the current page rather than
     * creating one per page.
     */
    private TextureView textureView;
    private OnItemClickListener mOnItemClickListener;
    private String imgKindId;
    private String tagType;

    /**
     * Starts as the constructor argument, then onPageSelected overwrites it with "live" or "img"
     * for each selected page.
     */
    private String type = ""; //img: 图片 live: 视频
    private String pageType = ""; //类型 find: 发现页
    /**
     * Local path of the current page's downloaded video; cleared on each video page change and set
     * in playVideo, and required non-empty by setWallpaper for live wallpapers.
     */
    private String filePath = "";

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }



    public LiveWallpaperAdapter(FragmentActivity activity, List<Imges> list, String kindId, String type, String ctype) {
        this.activity = activity;
        this.list = list;
        // The player renders into the shared TextureView from the start, so attaching that view to
        // a page is enough to show video there.
        videoPlayer = new VideoPlayer();
        textureView = new TextureView(activity);
        videoPlayer.setTextureView(textureView);
        this.imgKindId = kindId;
        this.type = type;
        pageType = ctype;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.bn_wallpaper_live_item, parent, false);
        return new LiveWallpaperHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try{
            if (holder instanceof LiveWallpaperHolder) {
                Imges imges = list.get(position);
                // Replaces the kind id given to the constructor with the kind of the item being
                // bound; events sent afterwards use this value.
                imgKindId = list.get(position).getKind();
                String coverPath = imges.getUrl_small();
                // Items of kind "1" show the small URL as cover; any other kind shows the full
                // URL. Kind "3" additionally fits the whole image instead of cropping it.
                if(!"1".equals(imges.getKind())){
                    coverPath = imges.getUrl();
                }
                if("3".equals(list.get(position).getKind())){
                    ((LiveWallpaperHolder) holder).ivCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }else{
                    ((LiveWallpaperHolder) holder).ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                ImageLoadUtils.displayImg(activity, ((LiveWallpaperHolder) holder).ivCover, coverPath, 1);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    /**
     * Also moves mCurrentPosition, so a later onClickLike toggles the item whose state was just
     * drawn here.
     */
    public void upDataLikeView(int position, ImageView ivLike, TextView tvLikeCount) {
        mCurrentPosition = position;
        if (list.get(position).isLiked()) {
            ivLike.setImageResource(R.mipmap.bn_hot_red_heart);
            tvLikeCount.setTextColor(Color.parseColor("#FA3E5C"));
            tvLikeCount.setText("已收藏");
        } else {
            ivLike.setImageResource(R.mipmap.bn_hot_white_heart);
            tvLikeCount.setTextColor(Color.WHITE);
            tvLikeCount.setText("收藏");
        }
    }


    public void onClickLike(ImageView ivLike, TextView tvLikeCount) {
        Imges imges = list.get(mCurrentPosition);
        // Sends "2" to remove the like when the item is already liked and "1" to add it; the icons
        // and text change only once the server call succeeds.
        addlike(imges, imges.isLiked() ? "2" : "1", ivLike, tvLikeCount);
    }

    public void onClickPerview(RelativeLayout previewContainer, LinearLayout funContainer) {
        funContainer.setVisibility(View.GONE);
        previewContainer.setVisibility(View.VISIBLE);

        // Hides the function bar and shows the preview overlay, then reports a "view" event for
        // the current item.
        HttpProtobuf.getInstance().uploadTaskEvent("view", null, imgKindId, tagType, list.get(mCurrentPosition).getId());
    }


    // 下载事件
    public void onClickDownload() {

        // Items already marked as downloaded are ignored, so no unlock dialog or download starts
        // again.
        if (list.get(mCurrentPosition).isDownload()) return;

        // Stamps the item with the current "live" or "img" type before it is handed to the
        // download code.
        list.get(mCurrentPosition).setImg_type(type);

        // Items with secret equal to 1 go through the secret dialog, all others through the unlock
        // dialog; both call downloadImg only on success, with whatever position is current when
        // the callback fires.
        if(list.get(mCurrentPosition).getSecret() ==1 ){
            DialogManager.getInstance().showSecret(activity, "1",imgKindId, tagType, list.get(mCurrentPosition).getId(), new CallbackData() {
                @Override
                public void onSuccess() {
                    downloadImg(mCurrentPosition);
                }
            });
        }else{
            DialogManager.getInstance().showUnLock(activity, "1",imgKindId, tagType, list.get(mCurrentPosition).getId(), new CallbackData() {
                @Override
                public void onSuccess() {
                    downloadImg(mCurrentPosition);
                }
            });

        }

    }


    // 设置事件
    public void onClickSetting() {
        // The "set" event is sent before any dialog, so it is counted even when unlocking fails;
        // the "2" argument separates this flow from the download flow's "1".
        HttpProtobuf.getInstance().uploadTaskEvent("set", null, imgKindId, tagType, list.get(mCurrentPosition).getId());

        if(list.get(mCurrentPosition).getSecret() ==1 ){
            DialogManager.getInstance().showSecret(activity, "2", imgKindId, tagType, list.get(mCurrentPosition).getId(), new CallbackData() {
                @Override
                public void onSuccess() {
                    setWallpaper(mCurrentPosition, mCurrentHolder.ivCover);
                }
            });
        }else{
            DialogManager.getInstance().showUnLock(activity, "2", imgKindId, tagType, list.get(mCurrentPosition).getId(), new CallbackData() {
                @Override
                public void onSuccess() {
                    setWallpaper(mCurrentPosition, mCurrentHolder.ivCover);
                }
            });

        }
    }


    /**
     * 下载图片
     */
    public void downloadImg(int position) {
        ImageLoadUtils.downloadImg(activity, list.get(position), false, new CallbackData() {
            @Override
            public void onVideoFile(String filePath) {
                // Download and welfare events are sent only when a non-empty file path comes back.
                if(!TextUtils.isEmpty(filePath)){
                    WelfareManager.getInstance().welfareEvent("downd", list.get(position).getId());
                    HttpProtobuf.getInstance().uploadTaskEvent("down", imgKindId, tagType, list.get(position).getId());
                }
            }
        });
    }

    /**
     * 设置图片
     */
    public void setWallpaper(int position, ImageView ivCover) {
        // For live wallpapers the dialog answer "0" or "1" becomes the false or true flag of
        // setLiveWallpaper; any other answer does nothing.
        if ("live".equals(type)) {
            if (TextUtils.isEmpty(filePath)) {
                MyCommon.showText(activity, "壁纸还未加载完成, 请稍候再试");
                return;
            }
            DialogManager.getInstance().showWallpaperSetting(activity, type, new CallbackData() {
                @Override
                public void onSuccess(String type) {
                    switch (type) {
                        case "0":
                            WallpaperUtils.getInstance().setLiveWallpaper(activity, pageType, filePath, false);
                            break;
                        case "1":
                            WallpaperUtils.getInstance().setLiveWallpaper(activity, pageType, filePath, true);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else if ("img".equals(type)) {
            // Reports "set_fin" with the dialog's answer; it is passed only where the wallpaper is
            // set from the cover image view.
            CallbackData callbackData = new CallbackData() {
                @Override
                public void onSuccess(String type) {
                    HttpProtobuf.getInstance().uploadTaskEvent("set_fin", type, imgKindId, tagType, list.get(position).getId());
                }
            };


            DialogManager.getInstance().showWallpaperSetting(activity, type, new CallbackData() {
                @Override
                public void onSuccess(String type) {
                    // On MIUI, answer "0" sets the wallpaper from the cover view, while other
                    // answers first download the full image and set it from the file path; on
                    // other systems the cover view is always used.
                    if (DevicesInfoUtil.isMIUI()) {
                        if (type.equals("0")) {
                            WallpaperUtils.getInstance().setWallpaper(activity, ivCover, Integer.parseInt(type), callbackData);
                        } else {
                            ImageLoadUtils.downloadImg(activity, list.get(position), true, new CallbackData() {
                                @Override
                                public void onVideoFile(String filePath) {
                                    WallpaperUtils.getInstance().setWallpaper(activity, filePath, Integer.parseInt(type));
                                }
                            });

                        }
                    } else {
                        WallpaperUtils.getInstance().setWallpaper(activity, ivCover, Integer.parseInt(type), callbackData);
                    }
                }
            });
        }
    }


    /**
     * Like count example: liking an item with count 5 gives 6; unliking gives 4, and unliking at 0
     * stays 0 instead of going negative.
     */
    private void addlike(Imges img, String islike, ImageView ivLike, TextView tvlike) {
        // "1" 为收藏
        // "2" 为取消
        WallpaperAppManager.getInstance().likeImage(imgKindId, img.getId(), islike, new CallbackData() {
            @Override
            public void onSuccess() {
                if (islike.equals("1")) {
                    ivLike.setImageResource(R.mipmap.bn_hot_red_heart);
                    img.setLiked(true);
                    img.setLike_count(img.getLike_count() + 1);
                    tvlike.setTextColor(Color.RED);
                    tvlike.setText("已收藏");
                    WelfareManager.getInstance().welfareEvent("collectd", img.getId());
                } else {
                    ivLike.setImageResource(R.mipmap.bn_hot_white_heart);
                    img.setLiked(false);
                    img.setLike_count(img.getLike_count() != 0 ? img.getLike_count() - 1 : 0);
                    tvlike.setTextColor(Color.WHITE);
                    tvlike.setText("收藏");
                }


            }

            @Override
            public void onFail(String msg) {
                MyCommon.showText(activity, msg);
            }
        });
    }


    private class LiveWallpaperHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FrameLayout flVideo;
        private ImageView ivCover;

        public LiveWallpaperHolder(@NonNull View itemView) {
            super(itemView);
            flVideo = itemView.findViewById(R.id.flVideo);
            ivCover = itemView.findViewById(R.id.ivCover);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // Reports clicks by adapter position; with no listener set the click is ignored.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView never reuses a page's holder for
        // another position.
        return position;
    }

    @Override
    public int getItemCount() {
        if (list == null) return 0;
        return list.size();
    }

    @Override
    public void onPageSelected(int position, @NonNull View view) {
        mCurrentPosition = position;
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onPageSelected(view, position);
        }
        // Wrapping the page view again also re-registers this adapter's click listener on it.
        mCurrentHolder = new LiveWallpaperHolder(view);
        // Stops whatever played on the previous page; the reset listener then shows that page's
        // cover again.
        videoPlayer.reset();

        EventManager.getInstance().uploadSlide(pageType, imgKindId, tagType, list.get(position).getId());
        if("find".equals(pageType)){
            EventManager.getInstance().uploadFindSlide(activity, imgKindId, tagType, list.get(position).getId());

        }

        // A page counts as video when its kind is "1" or its URL ends in ".mp4"; everything else
        // is handled as an image with no download.
        if ("1".equals(list.get(position).getKind())  || list.get(position).getUrl().endsWith(".mp4")) {
            type = "live";
            LogUtil.e("滑动到了下一个, 视频(" + pageType + ")");
            // Cleared so setWallpaper refuses a live wallpaper until this page's video has
            // arrived, instead of using the previous page's file.
            filePath = "";
            ImageLoadUtils.downloadImg(activity, list.get(position), true, new CallbackData() {
                @Override
                public void onVideoFile(String filePath) {
                    WelfareManager.getInstance().welfareEvent("viewd",  list.get(position).getId());
                    // A file that arrives after the user has moved on is not played on the new page.
                    if (position == mCurrentPosition) {
                        playVideo(position, filePath);
                    }

                }
            });
        }
        else{
            type = "img";
            WelfareManager.getInstance().welfareEvent("viewd",  list.get(position).getId());
            LogUtil.e("滑动到了下一个, 图片(" + pageType + ")");
        }
    }






    private void playVideo(final int position, String filePath) {
        try {
            LogUtil.e("start play video");
            // Stored first so that setWallpaper can use the file even if preparing playback later
            // throws.
            this.filePath = filePath;
            Imges item = list.get(position);
            videoPlayer.reset();
            // Registered on each playback: the cover stays visible until the first frame renders
            // and reappears on stop or reset, and completion restarts the player so the video
            // loops.
            videoPlayer.setOnStateChangeListener(new VideoPlayer.OnStateChangeListener() {
                @Override
                public void onStop() {
                    mCurrentHolder.ivCover.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPause() {
                }

                @Override
                public void onReset() {
                    mCurrentHolder.ivCover.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgressUpdate(float progress) {
                }

                @Override
                public void onRenderingStart() {
                    mCurrentHolder.ivCover.setVisibility(View.GONE);
                }

                @Override
                public void onComplete() {
                    videoPlayer.start();
                }
            });
            // A view can have only one parent, so the shared TextureView is detached from the
            // previous page's frame before being added to the current one; it is left in place
            // when already there.
            if (textureView.getParent() != mCurrentHolder.flVideo) {
                if (textureView.getParent() != null) {
                    ((FrameLayout) textureView.getParent()).removeView(textureView);
                }
                mCurrentHolder.flVideo.addView(textureView);
            }
            // Plays the local download when a path exists, otherwise streams the item's URL.
            if (!TextUtils.isEmpty(filePath)) {
                videoPlayer.setDataSource(filePath);
            } else {
                videoPlayer.setDataSource(item.getUrl());
            }
            videoPlayer.prepare();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void playStop() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    public void playStart() {
        if (videoPlayer != null) {
            videoPlayer.start();
        }
    }

    public void playPause() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    public void release() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    public abstract static class OnItemClickListener {
        protected abstract void onItemClick(View view, int position);

        protected abstract void onPageSelected(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public int getPosition() {
        return mCurrentPosition;
    }


}
