/*
 * Wraps Glide for the screens: plain or rounded images, GIFs that play once and report when they
 * end, video frames, circular avatars with a fallback, and downloads that pass the cached file to
 * FileUtils.saveDownloadFile. Each display method returns at once, and results arrive later
 * through a RequestListener that forwards them to an optional CallbackData or, for avatars,
 * retries with the default image. Every listener returns false, so Glide still sets the resource
 * or error drawable on the target itself. Exceptions thrown while a request is being built are
 * caught and logged.
 */
package com.jaltano.wallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.view.GlideCircleWithBorder;
import com.mileren.dczt.vivo.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ImageLoadUtils {

    private static final String TAG="[ImageLoadUtils]";

    /**
     * Does no setup; Glide initialises itself the first time Glide.with is called.
     */
    public static void init(Context cxt) {
    }

    /**
     * 传入imageView显示聚焦图
     *
     * @param imageView 显示聚焦图的imageView
     * @param imgUrl    聚焦图的地址
     * @param radius    圆角半径，为0时不做圆角
     */
    public static void displayImg(Context context, ImageView imageView, String imgUrl, int radius) {
        displayImg(context, imageView, imgUrl, radius, null, null);
    }

    public static void displayImg(Context context, ImageView imageView, String imgUrl, int radius, View loadingView) {
        displayImg(context, imageView, imgUrl, radius, loadingView, null);
    }

    public static void displayImg(Context context, ImageView imageView, String imgUrl, int radius, CallbackData cb) {
        displayImg(context, imageView, imgUrl, radius, null, cb);
    }

    /**
     * The three shorter overloads delegate here, passing null for the absent loadingView or cb.
     * loadingView is hidden only on success, so on failure it stays visible next to the error
     * drawable. DiskCacheStrategy.DATA caches the fetched source bytes rather than the transformed
     * result, so a different radius reuses the cached download.
     */
    public static void displayImg(Context context, ImageView imageView, String imgUrl, int radius, View loadingView, CallbackData cb) {
        if(imageView == null){
            LogUtil.d(TAG+"displayRoundImg imageView is null");
            return;
        }
        try {
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.bn_img_load_error)
                    .diskCacheStrategy(DiskCacheStrategy.DATA);
            // With radius 0 no rounding is added. optionalTransform applies RoundedCorners only to
            // resource types it can transform and does not fail for the others.
            if (radius != 0) {
                options = options.optionalTransform(new RoundedCorners(radius));
            }
            Glide.with(context)
                    .load(imgUrl)
                    .apply(options)
                    .thumbnail((RequestBuilder<Drawable>) null)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if(cb != null) {
                                cb.onFail("图片加载失败");
                            }
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if(loadingView != null ) {
                                loadingView.setVisibility(View.GONE);
                            }
                            if(cb != null) {
                                cb.onSuccess();
                            }
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG+"displayRoundImg 异常，msg:" + e.getMessage());
        }
    }

    /**
     * 传入imageView显示gif动态图，控制循环次数
     */
    public static void displayGif(Context cxt, ImageView imageView, String imgUrl, int errorImg, CallbackData cb) {
        if(imageView == null){
            LogUtil.d(TAG+"displayRoundImg imageView is null");
            return;
        }
        try{
            // skipMemoryCache bypasses Glide's memory cache, so each call decodes its own
            // GifDrawable instead of sharing a cached one.
            RequestOptions options = new RequestOptions().error(R.mipmap.bn_img_load_error).skipMemoryCache(true);
            Glide.with(cxt).asGif()
                    .load(TextUtils.isEmpty(imgUrl)?errorImg:imgUrl)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Without a callback, setLoopCount is never reached and the GIF keeps
                            // its default looping.
                            if(cb == null) {
                                return false;
                            }
                            //计算动画时长
                            try {
                                // Reaches the frame decoder through Glide's private members state,
                                // frameLoader and gifDecoder by reflection. If any of them cannot
                                // be found, the catch below skips both the single-loop setting and
                                // onFinish.
                                Field field = GifDrawable.class.getDeclaredField("state");
                                field.setAccessible(true);
                                Class gifStateClass = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState");
                                Field gifFrameLoaderField = gifStateClass.getDeclaredField("frameLoader");
                                gifFrameLoaderField.setAccessible(true);
                                Class gifFrameLoaderClass = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader");
                                Field gifDecoderField = gifFrameLoaderClass.getDeclaredField("gifDecoder");
                                gifDecoderField.setAccessible(true);
                                Class gifDecoderClass = Class.forName("com.bumptech.glide.gifdecoder.GifDecoder");
                                Object gifDecoder = gifDecoderField.get(gifFrameLoaderField.get(field.get(resource)));
                                Method getDelayMethod = gifDecoderClass.getDeclaredMethod("getDelay", int.class);
                                getDelayMethod.setAccessible(true);
                                //设置动画只播放一次
                                resource.setLoopCount(1);
                                //获得总帧数
                                int count = resource.getFrameCount();
                                int delay = 0;
                                // Total play time is the sum of the per-frame delays in
                                // milliseconds; for example, 10 frames of 100 ms each give 1000
                                // ms.
                                for (int i = 0; i < count; i++) {
                                    //计算每一帧所需要的时间进行叠加
                                    delay += (int) getDelayMethod.invoke(gifDecoder, i);
                                }
                                // The delay is counted from the moment the resource is ready, and
                                // onFinish runs through the ImageView's message queue.
                                imageView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //播放结束后回调
                                        cb.onFinish();
                                    }
                                }, delay);
                            }catch (Throwable e){
                                e.printStackTrace();
                            }
                            return false;
                        }
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            // A failed load never calls cb, so onFinish is not delivered for a GIF
                            // that fails.
                            return false;
                        }
                    })
                    .apply(options).into(imageView);
        }catch (Throwable e){
            e.printStackTrace();
            LogUtil.d(TAG+"displayRoundImg 异常，msg:" + e.getMessage());
        }
    }

    /**
     * 下载文件
     */
    public static void downloadImg(Context cxt, Imges imges) {
        downloadImg(cxt, imges, false, null);
    }

    /**
     * downloadOnly fetches the original bytes into Glide's disk cache and returns the cached File
     * without decoding it. With isLoadVideo false the file is copied into the download folder and
     * failures are shown as a toast. With true the caller only receives the path through
     * onVideoFile, and a failure passes an empty path.
     */
    public static void downloadImg(Context cxt, Imges imges, boolean isLoadVideo, CallbackData callback) {
        LogUtil.d("start download img, url: " + imges.getUrl());
        Glide.with(cxt).downloadOnly().load(imges.getUrl())
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        String errorInfo = "";
                        if(e != null) {
                            errorInfo = ", msg: " + e.getMessage();
                        }
                        LogUtil.d("download img fail" + errorInfo);
                        if(!isLoadVideo){
                            MyCommon.showText(cxt,"壁纸下载失败" + errorInfo);
                        }
                        if(callback != null){
                            callback.onVideoFile("");
                        }
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtil.d("download img success" + ", file: " + resource.getAbsolutePath());
                        if(!isLoadVideo){
                            FileUtils.saveDownloadFile(cxt, resource, imges);
                        }
                        if(callback != null){
                            callback.onVideoFile(resource.getAbsolutePath());
                        }
                        return false;
                    }
                }).preload();
    }

    /**
     * 传入imageView显示video指定时间的帧图片
     * @param radius 圆角半径
     * @param frameTimeMicros 需要获取的帧所在时间（微秒）
     */
    public static void displayVideoFrame(Context cxt, ImageView imageView, String videoUrl, int radius, int frameTimeMicros){
        if(imageView == null){
            LogUtil.d(TAG+" displayImg imageView is null");
            return;
        }
        try{
            RoundedCorners corners = new RoundedCorners(radius);
            RequestOptions options = new RequestOptions()
                    .frame(frameTimeMicros).centerCrop()
                    .transforms(new CenterCrop(),corners);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(cxt).load(videoUrl).apply(options).into(imageView);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG+"displayVideoFirstFrame 异常，msg:" + e.getMessage());
        }
    }

    /**
     * 圆形头像，带白色边框；加载失败时改用默认图
     */
    public static void displayRoundImg(Context context, ImageView imageView, String url, int defaultImg) {
        try{
            // An empty url loads defaultImg directly, so the retry below, which passes "", ends up
            // loading the default resource.
            Glide.with(context).asBitmap().load(TextUtils.isEmpty(url)?defaultImg:url)
                    .apply(RequestOptions.bitmapTransform(new GlideCircleWithBorder(context, 1, Color.WHITE))
                            .diskCacheStrategy(DiskCacheStrategy.DATA))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            String errMsg="";
                            if(e != null) {
                                errMsg = ", msg: " + e.getMessage();
                            }
                            LogUtil.d("头像加载失败"+errMsg);
                            // The retry is posted instead of being called inline, so the new
                            // request starts after this listener has returned. new Handler() binds
                            // to the Looper of the thread that runs the listener.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    displayRoundImg(context,imageView,"",defaultImg);
                                }
                            });
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            LogUtil.d("头像加载成功");
                            return false;
                        }
                    })
                    .into(imageView);
        }catch (Throwable e){
            e.printStackTrace();
            LogUtil.d(TAG+"displayRoundImg 异常，msg:" + e.getMessage());
        }
    }

    /**
     * 测试方法，获取glide图片路径并打印
     */
    public static void getImgPath(final Context context, final String url){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // get() blocks until Glide delivers the file, which is why this runs on its
                    // own thread and not on the main thread.
                    FutureTarget<File> target = Glide.with(context).asFile().load(url).submit();
                    File img = target.get();
                    LogUtil.d("头像路径: "+img.getAbsolutePath());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
