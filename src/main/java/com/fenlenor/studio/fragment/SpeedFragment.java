/*
 * Changes one video's playback speed. initViews reads the video and its silent flag from the
 * arguments, sets the seek bar to 0.5x..2x in 0.25 steps starting at 1x, and starts the preview.
 * Save asks a name, then onSave reads the bar's value and sends ConvertService a command built for
 * it.
 */
package com.fenlenor.studio.fragment;

import android.os.Bundle;
import android.view.MenuItem;

import com.fenlenor.studio.custom.BubbleSeekBar;
import com.fenlenor.studio.model.VideoModel;

import dev.mixaudio.withVideo.mixer.R;

/**
 * Plays one video faster or slower: the speed is picked on the BubbleSeekBar, and save hands
 * ConvertService an ffmpeg command that retimes the video, and its sound unless it is silent.
 */
public class SpeedFragment extends SaveVideoFragment {
    private VideoModel videoModel;
    private boolean silent;
    private BubbleSeekBar speedBar;

    public static SpeedFragment newInstance(Bundle args) {
        SpeedFragment fragment = new SpeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_speed;
    }

    @Override
    public void initViews() {
        videoModel = getArguments().getParcelable("video_model");
        silent = getArguments().getBoolean("extra_is_silent_video", false);
        getToolbar().setTitle(getString(R.string.speed));
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(this::onSaveMenuClick);

        speedBar = findView(R.id.speed_seekbar);
        // Six sections over 0.5..2.0 make 0.25 steps, and auto adjust snaps touches to them, so a
        // touched speed lands on one of 0.5, 0.75, …, 2.0.
        speedBar.getConfigBuilder()
                .setMinValue(0.5f)
                .setMaxValue(2.0f)
                .setProgressValue(1.0f)
                .setSectionCount(6)
                .setShowSectionMark()
                .setShowSectionText()
                .setAutoAdjustSectionMark()
                .apply();

        setupPlayer(videoModel.getPath());
    }

    private boolean onSaveMenuClick(MenuItem item) {
        askName("VS_");
        return true;
    }

    /**
     * setpts retimes the video and atempo the sound; a silent video drops its (absent) audio.
     */
    @Override
    public void onSave(String name) {
        String outputPath = outputPath("Speed", name, videoModel.getPath());
        if (outputPath == null) return;
        float speed = speedBar.getProgressFloat();
        String[] command;
        if (silent) {
            // setpts=PTS/speed divides each frame's time, so at 2.0 a frame at 4 s moves to 2 s.
            // -an writes no audio. The float prints as Java text, so 1.0 becomes "1.0".
            command = new String[]{"-i", videoModel.getPath(), "-filter:v", "setpts=PTS/" + speed, "-an", outputPath};
        } else {
            // atempo takes the same factor as setpts, so sound and picture keep step; each
            // filtered stream is then mapped by its label.
            command = new String[]{"-i", videoModel.getPath(), "-filter_complex",
                    "[0:v]setpts=PTS/" + speed + "[v];[0:a]atempo=" + speed + "[a]", "-map", "[v]", "-map", "[a]", outputPath};
        }
        long duration = Long.parseLong(videoModel.getDuration());
        // The output lasts the source length divided by the speed: 60000 ms at 1.5 gives
        // round(40.0) = 40 seconds for progress.
        startConvert(command, videoModel.getPath(), name, outputPath, duration, Math.round(duration / 1000f / speed));
    }
}
