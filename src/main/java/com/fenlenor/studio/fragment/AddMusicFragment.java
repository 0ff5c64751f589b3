/*
 * Adds a song's sound to one video. The arguments give the video and whether it is silent. Tapping
 * the music label opens ChooseMusicFragment, which answers through a "choose_music" broadcast
 * carrying an ffmpeg command and the trimmed file's path. That command runs here, and only on
 * success is the path kept and shown. Save then needs that path, asks a name, and gives
 * ConvertService either a command that makes the song the only sound or one that mixes both
 * sounds.
 */
package com.fenlenor.studio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlenor.studio.model.VideoModel;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import dev.mixaudio.withVideo.mixer.R;

import java.io.File;

/**
 * Puts a song under one video. ChooseMusicFragment sends the command that trims the chosen part
 * ("choose_music"); this screen runs it, and save mixes the trimmed song with the video's own
 * sound, or gives it to a silent video, into BVideoEditor/AddMusic.
 */
public class AddMusicFragment extends SaveVideoFragment {
    private VideoModel videoModel;
    private boolean silent;
    private String musicPath;
    private TextView musicView;
    /**
     * Kept in a field so the very instance registered in initViews is the one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            trimMusic(intent.getStringArrayExtra("command"), intent.getStringExtra("path_music"));
        }
    };

    public static AddMusicFragment newInstance(Bundle args) {
        AddMusicFragment fragment = new AddMusicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_music;
    }

    @Override
    public void initViews() {
        // The arguments must hold "video_model"; without it, the getPath call below throws
        // NullPointerException.
        videoModel = getArguments().getParcelable("video_model");
        silent = getArguments().getBoolean("extra_is_silent_video", false);
        getToolbar().setTitle(getString(R.string.add_music));
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(this::onSaveMenuClick);
        setupPlayer(videoModel.getPath());
        musicView = findView(R.id.tv_music);
        musicView.setOnClickListener(this::onChooseMusicClick);
        // Registered here and removed in onDestroy, as the other screens do.
        registerAppReceiver(musicReceiver, new IntentFilter("choose_music"));
    }

    private void onChooseMusicClick(View view) {
        pausePlayer();
        // The preview is paused first so it does not keep playing under the chooser.
        addWithAnimationAndBackStack(ChooseMusicFragment.newInstance(), stopped);
    }

    private void trimMusic(String[] command, String path) {
        try {
            // Runs through the shared ffmpeg instance. If another command is running, the
            // exception is only printed and musicPath keeps its old value.
            FFmpeg.getInstance(getContext()).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String output) {
                    // musicPath is set only after the trim succeeds, so save never uses a trim
                    // that failed.
                    musicPath = path;
                    musicView.setText(new File(path).getName());
                }

                @Override
                public void onFailure(String output) {
                    Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    private boolean onSaveMenuClick(MenuItem item) {
        // Saving without a trimmed song shows a toast and still consumes the click.
        if (musicPath == null) {
            Toast.makeText(getContext(), getString(R.string.you_not_add_music), Toast.LENGTH_SHORT).show();
            return true;
        }
        askName("VA_");
        return true;
    }

    @Override
    public void onSave(String name) {
        String outputPath = outputPath("AddMusic", name, videoModel.getPath());
        // Null means a file with that name already exists; outputPath has already shown the toast.
        if (outputPath == null) return;
        // The duration is milliseconds as text. For example, "83500" gives 83.5 for -t and 83
        // whole seconds for progress.
        long duration = Long.parseLong(videoModel.getDuration());
        String[] command;
        if (silent) {
            // A silent video has no audio stream to mix. The picture is copied, the song becomes
            // the only track, and -t cuts the output to the video's length in case the song is
            // longer.
            command = new String[]{"-i", videoModel.getPath(), "-i", musicPath, "-map", "0:v", "-map", "1:a",
                    "-c:v", "copy", "-t", String.valueOf(duration / 1000f), outputPath};
        } else {
            // amix with duration=first ends the mixed sound with the video's own track. -c:v copy
            // leaves the picture unencoded, so only the sound is rebuilt.
            command = new String[]{"-i", videoModel.getPath(), "-i", musicPath, "-filter_complex",
                    "[0:a][1:a]amix=inputs=2:duration=first[a]", "-map", "0:v", "-map", "[a]", "-c:v", "copy", outputPath};
        }
        // The last argument is the output length in whole seconds, which ConvertService uses to
        // turn ffmpeg's time into percentages.
        startConvert(command, videoModel.getPath(), name, outputPath, duration, (int) (duration / 1000));
    }

    @Override
    public void onDestroy() {
        try {
            // requireContext throws IllegalStateException when the fragment has no context; that
            // case is caught so destruction goes on.
            requireContext().unregisterReceiver(musicReceiver);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
