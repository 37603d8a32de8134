/*
 * Provides a live wallpaper that plays a local video file in a loop on the wallpaper surface. The
 * engine reads the video path and the sound setting from WallpaperUtils when it is created, then
 * attaches the player to the surface once that exists. When hidden, it pauses and remembers the
 * position. When shown again, it either resumes at that position or, if the configured path has
 * changed, replaces the player with one for the new file, and it releases the player when
 * destroyed.
 */
package com.jaltano.wallpaper.service;

import android.app.WallpaperColors;
import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.WallpaperUtils;

import java.io.File;

/**
 * @Description: 动态视频壁纸
 */
public class BnVideoWallpaper extends WallpaperService {
    private String TAG = "[BnVideoWallpaper]:";
    @Override
    public Engine onCreateEngine() {
        LogUtil.d(TAG + "onCreateEngine");
        return new BnVideoEngine();
    }

    /**
     * progress holds the playback position in milliseconds saved at the last hide. path is the
     * file the current player was made from, and it is compared with the configured path each time
     * the wallpaper is shown.
     */
    class BnVideoEngine extends Engine{

        private String TAG = "[BnVideoEngine]:";
        private MediaPlayer mediaPlayer;
        private int progress = 0;
        private String path = "";

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            LogUtil.d(TAG + "onCreate");
            setTouchEventsEnabled(true);
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                return;
            }
            path = WallpaperUtils.getInstance().getLiveWallpaperUrl(getApplicationContext());
            File file = new File(path);
            mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(file));
            // create returns null when the video can't be opened; the engine then has no player.
            if(mediaPlayer == null){return;}
            mediaPlayer.setLooping(true);
            // isVolume false mutes both channels. Playback does not start here; it starts on the
            // first change to visible.
            if (!WallpaperUtils.getInstance().isVolume(getApplicationContext())) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1, 1);
            }
        }


        /**
         * 当创建一个新的Surface时，会调用此方法。
         */
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            LogUtil.d(TAG + "onSurfaceCreated");
            // onCreate has already created the player, or left it null when the video can't be
            // opened.
            if(mediaPlayer == null){return;}
            mediaPlayer.setSurface(holder.getSurface());
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            super.onSurfaceRedrawNeeded(holder);
        }

        @Override
        public WallpaperColors onComputeColors() {
            return super.onComputeColors();
        }

        /**
         * 当动态壁纸可见状态发生变化时，会调用此方法
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if(mediaPlayer == null){return;}
            if(!visible){
                mediaPlayer.pause();
                // The position is read after pausing, so a resume continues from where the
                // wallpaper was hidden.
                progress = mediaPlayer.getCurrentPosition();
                return;
            }
            if(!mediaPlayer.isPlaying()){
                //视频未变化时继续播放，否则重新加载
                if(mediaPlayer != null && path.equals(WallpaperUtils.getInstance().getLiveWallpaperUrl(getApplicationContext()))){
                    // The sound setting is read again on every show, so a change made while hidden
                    // takes effect on resume.
                    if (!WallpaperUtils.getInstance().isVolume(getApplicationContext())) {
                        mediaPlayer.setVolume(0, 0);
                    } else {
                        mediaPlayer.setVolume(1, 1);
                    }
                    mediaPlayer.seekTo(progress);
                    mediaPlayer.start();
                }else{
                    path = WallpaperUtils.getInstance().getLiveWallpaperUrl(getApplicationContext());
                    // The old player is released before a new one is made for the new file. The
                    // new player is given the current surface here because it has never been
                    // attached to it. It plays from the start, and if the file can't be opened the
                    // field stays null and later visibility changes do nothing.
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(new File(path)));
                    if(mediaPlayer == null){return;}
                    mediaPlayer.setSurface(getSurfaceHolder().getSurface());
                    mediaPlayer.setLooping(true);
                    if (!WallpaperUtils.getInstance().isVolume(getApplicationContext())) {
                        mediaPlayer.setVolume(0, 0);
                    } else {
                        mediaPlayer.setVolume(1, 1);
                    }
                    mediaPlayer.start();
                }
            }
        }

        /**
         * 当动态壁纸销毁时调用此方法，释放播放器
         */
        @Override
        public void onDestroy() {
            LogUtil.d(TAG + "onDestroy");
            destroy();
            super.onDestroy();
        }

        /**
         * Stops and releases the player if one exists; onDestroy calls it before the base class
         * finishes tearing down the engine.
         */
        public void destroy(){
            if(mediaPlayer != null){
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG + "onDestroy");
    }
}
