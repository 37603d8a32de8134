/*
 * Keeps its own copy of the MediaPlayer state, so each public call reaches MediaPlayer only in a
 * state where MediaPlayer accepts it and is skipped otherwise. The normal order is setDataSource,
 * then prepare, then pause, start, stop or reset as needed, and release at the end; setTextureView
 * can come at any time. MediaPlayer callbacks move the state forward and report rendering start
 * and completion to the listener. The TextureView callbacks create and release the Surface the
 * video is drawn on.
 */
package com.jaltano.wallpaper.home.widget;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.jaltano.wallpaper.utils.LogUtil;

/**
 * 视频播放器：MediaPlayer 画到一个 TextureView 上。Create and use it on the main thread.
 * prepare() is asynchronous and playback starts by itself once prepared, unless pause() came in
 * between. No MediaPlayer state error reaches the caller, and after release() every method does
 * nothing.
 */
public class VideoPlayer implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * These mirror MediaPlayer's own states; state is the only thing each method checks before
     * touching the player.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_STOPPED = 7;
    private static final int STATE_ERROR = 8;
    private static final int STATE_RELEASED = 9;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private int state = STATE_IDLE;
    /**
     * Set by pause() while preparing, so playback does not start by itself.
     */
    private boolean pauseOnPrepared;
    /**
     * Owned here: created for each new texture, and released when it is replaced, when the texture
     * is destroyed, or on release().
     */
    private Surface surface;
    private OnStateChangeListener listener;

    public VideoPlayer() {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * The view is moved between pages, and each move brings a new SurfaceTexture, so the listener
     * stays installed and hands every new texture to the player.
     */
    public void setTextureView(TextureView textureView) {
        textureView.setSurfaceTextureListener(this);
        // A texture that already exists fires no further available callback, so it is handed over
        // directly.
        if (textureView.isAvailable()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 本地文件路径或网络地址
     */
    public void setDataSource(String path) {
        if (state == STATE_RELEASED) {
            return;
        }
        try {
            // MediaPlayer accepts a data source only when idle, so any other state, such as
            // playing a previous video, is reset first.
            if (state != STATE_IDLE) {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(path);
            state = STATE_INITIALIZED;
        } catch (Throwable e) {
            LogUtil.catchLog(e);
            state = STATE_ERROR;
        }
    }

    public void prepare() {
        if (state != STATE_INITIALIZED) {
            return;
        }
        try {
            // Cleared so that a pause meant for an earlier source cannot block this one's
            // autostart.
            pauseOnPrepared = false;
            // Set before the call so that onPrepared, which ignores anything but STATE_PREPARING,
            // accepts the result.
            state = STATE_PREPARING;
            mediaPlayer.prepareAsync();
        } catch (Throwable e) {
            LogUtil.catchLog(e);
            state = STATE_ERROR;
        }
    }

    public void start() {
        // Nothing can start yet; cancelling a pending pause lets onPrepared start playback itself.
        if (state == STATE_PREPARING) {
            pauseOnPrepared = false;
            return;
        }
        // Starting from STATE_COMPLETED replays from the beginning; idle, stopped, error and
        // playing states are ignored.
        if (state != STATE_PREPARED && state != STATE_PAUSED && state != STATE_COMPLETED) {
            return;
        }
        try {
            mediaPlayer.start();
            state = STATE_PLAYING;
        } catch (Throwable e) {
            LogUtil.catchLog(e);
        }
    }

    public void pause() {
        if (state == STATE_RELEASED) {
            return;
        }
        // Nothing is playing yet, so the flag makes onPrepared stop at STATE_PREPARED.
        if (state == STATE_PREPARING) {
            pauseOnPrepared = true;
        } else if (state == STATE_PLAYING) {
            try {
                mediaPlayer.pause();
                state = STATE_PAUSED;
            } catch (Throwable e) {
                LogUtil.catchLog(e);
            }
        }
        // Reported even when nothing changed, e.g. a pause while already paused.
        if (listener != null) {
            listener.onPause();
        }
    }

    /**
     * Safe in any state. After it, the player needs a new data source.
     */
    public void stop() {
        if (state == STATE_RELEASED) {
            return;
        }
        try {
            if (state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED) {
                mediaPlayer.stop();
                state = STATE_STOPPED;
            } else if (state != STATE_IDLE && state != STATE_STOPPED) {
                mediaPlayer.reset();
                state = STATE_IDLE;
            }
        } catch (Throwable e) {
            LogUtil.catchLog(e);
        }
        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * Back to idle, ready for a new data source.
     */
    public void reset() {
        if (state == STATE_RELEASED) {
            return;
        }
        try {
            mediaPlayer.reset();
        } catch (Throwable e) {
            LogUtil.catchLog(e);
        }
        // Set outside the try, so even a failed reset leaves the player idle.
        state = STATE_IDLE;
        pauseOnPrepared = false;
        if (listener != null) {
            listener.onReset();
        }
    }

    /**
     * May be called more than once.
     */
    public void release() {
        if (state == STATE_RELEASED) {
            return;
        }
        // The state is marked first and the listener cleared, so no callback reaches the listener
        // after release.
        state = STATE_RELEASED;
        listener = null;
        try {
            mediaPlayer.release();
        } catch (Throwable e) {
            LogUtil.catchLog(e);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a prepare that finished after stop or reset had already moved the state on.
        if (state != STATE_PREPARING) {
            return;
        }
        state = STATE_PREPARED;
        if (!pauseOnPrepared) {
            start();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && listener != null) {
            listener.onRenderingStart();
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only a completion during playback counts.
        if (state != STATE_PLAYING) {
            return;
        }
        state = STATE_COMPLETED;
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Handled here, so that an error does not go on to onCompletion and restart the video.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.e("VideoPlayer error what: " + what + ", extra: " + extra);
        // The listener is not told; the player stays unusable until setDataSource, stop or reset.
        state = STATE_ERROR;
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (state == STATE_RELEASED) {
            return;
        }
        try {
            // Each new texture replaces the old Surface, which is released first.
            if (surface != null) {
                surface.release();
            }
            surface = new Surface(texture);
            mediaPlayer.setSurface(surface);
        } catch (Throwable e) {
            LogUtil.catchLog(e);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is detached before its Surface is released; after release() the player no
        // longer exists to detach.
        if (state != STATE_RELEASED) {
            try {
                mediaPlayer.setSurface(null);
            } catch (Throwable e) {
                LogUtil.catchLog(e);
            }
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    public interface OnStateChangeListener {
        void onReset();

        void onRenderingStart();

        void onProgressUpdate(float progress);

        void onPause();

        void onStop();

        void onComplete();
    }
}
