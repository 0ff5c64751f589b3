/*
 * Plays one video full screen. initViews sets the window's fullscreen flag, reads the
 * "video_model" argument and starts the player on a file Uri of its path. onDestroy clears the
 * flag again and shows the activity's navigation, casting the host to MainActivity, so this
 * fragment must run inside it.
 */
package com.fenlenor.studio.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.fenlenor.studio.activity.MainActivity;
import com.fenlenor.studio.model.VideoModel;
import com.fenlenor.studio.util.Logger;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import dev.mixaudio.withVideo.mixer.R;

import java.io.File;

public class VideoPlayerFragment extends BaseFragment{
    private BetterVideoPlayer player;
    private VideoModel video;
    public static VideoPlayerFragment newInstance(Bundle data){
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(data);
        return fragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_video;
    }

    @Override
    public void initViews() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        video = getArguments().getParcelable("video_model");
        // The path is treated as a local file and turned into a file Uri directly.
        Uri uri = Uri.fromFile(new File(video.getPath()));

        Logger.log("xxx uri " + uri.getPath());

        player = findView(R.id.bvp);
        // Playback starts on its own once the source is set, and controls hide while it plays.
        player.setAutoPlay(true);
        player.setSource(uri);
        player.setHideControlsOnPlay(true);
        player.a(getActivity().getWindow());
        // Every callback is left empty, so player events cause no action here.
        player.setCallback(new com.halilibo.bettervideoplayer.a_2() {
            @Override
            public void a(BetterVideoPlayer player) {

            }

            @Override
            public void b(BetterVideoPlayer player) {

            }

            @Override
            public void c(BetterVideoPlayer player) {

            }

            @Override
            public void a(BetterVideoPlayer player, Exception e) {

            }

            @Override
            public void d(BetterVideoPlayer player) {

            }

            @Override
            public void e(BetterVideoPlayer player) {

            }

            @Override
            public void a(int seconds, BetterVideoPlayer player) {

            }

            @Override
            public void a(int percent) {

            }

            @Override
            public void a(BetterVideoPlayer player, boolean isShowing) {

            }

            @Override
            public void a(boolean playWhenReady) {

            }

            @Override
            public void f(BetterVideoPlayer player) {

            }
        });
    }

    /**
     * Shows the navigation again and clears the fullscreen flag set in initViews, so the next
     * screen is not full screen.
     */
    @Override
    public void onDestroy() {
        ((MainActivity)getActivity()).setNavigationVisible(true);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // Leaves the toolbar with no menu items on this screen.
        getToolbar().getMenu().clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        player.p();
    }
}
