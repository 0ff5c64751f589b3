/*
 * Runs one MediaPlayer through prepare, start and pause: setSource resets and prepares
 * asynchronously, onPrepared marks the player ready and starts it when autoPlay is set, and a(),
 * p() and b(int) do nothing until then. While playing, reportProgress reposts itself every 100 ms
 * to move the bar and the progress callback. Pausing, completion, errors and detaching cancel
 * those posts and clear the keep-screen-on flag.
 */
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.IOException;

/**
 * Stand-in for the video player library's view (not served by any registry): plays its source
 * through android.media.MediaPlayer on a SurfaceView, with a thin progress bar at the bottom, and
 * reports to its a_2 callback and progress callback. It draws no controls of its own.
 */
public class BetterVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private a_2 callback;
    private ProgressCallback progressCallback;
    private Window window;
    private boolean autoPlay;
    private boolean prepared;

    public interface ProgressCallback {
        void onProgressUpdate(int position, int duration);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mediaPlayer.setOnPreparedListener(this::onPrepared);
        mediaPlayer.setOnCompletionListener(this::onCompletion);
        mediaPlayer.setOnErrorListener(this::onError);
    }

    public void setSource(Uri source) {
        prepared = false;
        if (callback != null) callback.d(this);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(getContext(), source);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (callback != null) callback.a(this, e);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCallback(a_2 callback) {
        this.callback = callback;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setHideControlPlay(boolean hide) {
        // This stand-in has no play control to hide.
    }

    public void setHideControlsOnPlay(boolean hide) {
        // This stand-in has no controls to hide.
    }

    public void setBottomProgressBarVisibility(boolean visible) {
        progressBar.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The window whose screen is kept on while the video plays.
     */
    public void a(Window window) {
        this.window = window;
    }

    /**
     * Starts or resumes playback once prepared.
     */
    public void a() {
        if (!prepared) return;
        mediaPlayer.start();
        if (window != null) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (callback != null) {
            callback.b(this);
            callback.a(true);
        }
        handler.post(this::reportProgress);
    }

    public void p() {
        if (!prepared || !mediaPlayer.isPlaying()) return;
        mediaPlayer.pause();
        stopped();
        if (callback != null) {
            callback.c(this);
            callback.a(false);
        }
    }

    /**
     * Seeks to a position in milliseconds.
     */
    public void b(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
            reportProgress();
        }
    }

    public boolean m() {
        return prepared;
    }

    public boolean n() {
        return prepared && mediaPlayer.isPlaying();
    }

    private void reportProgress() {
        if (!prepared) return;
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        progressBar.setMax(duration);
        progressBar.setProgress(position);
        if (progressCallback != null) progressCallback.onProgressUpdate(position, duration);
        if (mediaPlayer.isPlaying()) handler.postDelayed(this::reportProgress, 100);
    }

    private void stopped() {
        handler.removeCallbacksAndMessages(null);
        if (window != null) window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void onPrepared(MediaPlayer player) {
        prepared = true;
        if (callback != null) callback.e(this);
        reportProgress();
        if (autoPlay) a();
    }

    private void onCompletion(MediaPlayer player) {
        stopped();
        if (callback != null) callback.f(this);
    }

    private boolean onError(MediaPlayer player, int what, int extra) {
        stopped();
        if (callback != null) callback.a(this, new Exception("MediaPlayer error " + what + ", " + extra));
        // Returning true tells MediaPlayer the error is handled, so it does not go on to call the
        // completion listener as well.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopped();
        mediaPlayer.release();
        prepared = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.setDisplay(null);
    }
}
