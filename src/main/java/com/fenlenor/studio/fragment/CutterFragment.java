/*
 * Lets the user trim a video to a span chosen on a timeline, preview that span in an embedded
 * player, and hand the cut to a background service. initViews reads the source path and model from
 * the arguments, then builds the timeline and the player. The span in milliseconds is the
 * timeline's left and right progress fractions times its video length, and the play, loop, seek
 * and save steps each recompute it from those values. Saving first checks the span in trySave and
 * opens a name dialog; for the entered name, saveClip builds a stream-copy FFmpeg command and
 * starts ConvertService with it. showControls, scheduleHideControls and hideControls fade the play
 * button in and out, sharing hideHandler and the controlsVisible flag.
 */
package com.fenlenor.studio.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenlenor.studio.activity.MainActivity;
import com.fenlenor.studio.callback.FileNameListener;
import com.fenlenor.studio.dialog.SaveFileDialog2;
import com.fenlenor.studio.model.VideoModel;
import com.fenlenor.studio.service.ConvertService;
import com.fenlenor.studio.util.FileUtils;
import com.fenlenor.studio.util.FormatChecker;
import com.fenlenor.studio.util.Logger;
import com.fenlenor.studio.video.VideoTimelineView;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import dev.mixaudio.withVideo.mixer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CutterFragment extends BaseFragment implements View.OnClickListener, FileNameListener {
    /**
     * Path from the "path_video" argument, used only by the timeline; the player and the cut
     * command use videoModel's path instead.
     */
    private String videoPath = null;
    /**
     * Full destination file of the latest save attempt, set by saveClip and deleted by cancelSave;
     * null until a save is tried.
     */
    private String outputPath = null;
    private FFmpeg converter;
    /**
     * Builds default names of the form VC_ plus yyyyMMdd_HHmmss; Locale.US keeps the digits ASCII
     * whatever the device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private BetterVideoPlayer player;
    private VideoTimelineView timelineView;
    private Handler mainHandler;
    private VideoModel videoModel;
    private Handler hideHandler;
    private SaveFileDialog2 saveDialog;
    private ImageView playButton;
    private boolean isDragging = false;
    private boolean timelineTouched = false;
    /**
     * Set by showControls and cleared by hideControls as its fade starts.
     */
    private boolean controlsVisible = true;
    /**
     * Set in the f callback and cleared in the b callback; while it is true, a tap on the video
     * fades the button back in rather than only rescheduling the hide.
     */
    private boolean playbackCompleted = false;
    private boolean durationWarned = false;
    /**
     * Raised by cancelSave and reset by each saveClip, so runConvert's onSuccess drops a result
     * that arrives after a cancel.
     */
    private boolean saveCancelled = false;

    /**
     * The arguments must carry "video_model" and "path_video"; initViews reads both.
     */
    public static CutterFragment newInstance(Bundle args) {
        CutterFragment fragment = new CutterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        playButton = findView(R.id.iv_play);
        playButton.setOnClickListener(this);
        findView(R.id.view_control).setOnClickListener(this);
        videoModel = getArguments().getParcelable("video_model");
        videoPath = getArguments().getString("path_video");
        // Without a path the fragment pops itself and skips all setup, so converter, timelineView
        // and player stay null.
        if (videoPath == null)
            getFragmentManager().popBackStack();
        else {
            converter = FFmpeg.getInstance(getContext());
            timelineView = findView(R.id.video_timeline);
            // The timeline is set up before the player because the player's progress callback
            // reads the timeline's span.
            setupTimeline();
            setupPlayer();
            getToolbar().setTitle(getString(R.string.cutter));
            getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(this::onSaveMenuClick);
        }
    }

    /**
     * Returns trySave's result, which is always true, so the click counts as handled.
     */
    private boolean onSaveMenuClick(MenuItem item) {
        return trySave();
    }

    /**
     * Autoplay is off, so playback starts from playClip after it checks the span; the callbacks
     * below keep the fragment's button and flags in step with the player.
     */
    private void setupPlayer() {
        Uri uri = Uri.fromFile(new File(videoModel.getPath()));

        player = findView(R.id.bvp);
        player.setAutoPlay(false);
        player.setHideControlPlay(true);
        player.setSource(uri);
        player.setHideControlsOnPlay(true);
        player.setBottomProgressBarVisibility(false);
        player.a(getActivity().getWindow());
        player.setCallback(new com.halilibo.bettervideoplayer.a_2() {
            @Override
            public void a(BetterVideoPlayer player) {
                Logger.log(" Stop video ");
            }

            // Swaps the button icon. While playing, it starts the two-second hide timer; otherwise
            // it cancels that timer and fades the button back in.
            @Override
            public void a(boolean isPlaying) {
                playButton.setImageResource(isPlaying ? R.drawable.ic_pause_video : R.drawable.ic_play_video);
                if (isPlaying) {
                    scheduleHideControls();
                } else {
                    showControls();
                }
            }

            @Override
            public void b(BetterVideoPlayer player) {
                playbackCompleted = false;
            }

            @Override
            public void c(BetterVideoPlayer player) {
                Logger.log("betterVideoplayer Paused");

            }

            @Override
            public void d(BetterVideoPlayer player) {
                Logger.log("Preparing");


            }

            @Override
            public void e(BetterVideoPlayer player) {
                Logger.log("Prepared");

            }

            @Override
            public void a(int seconds, BetterVideoPlayer player) {

            }

            @Override
            public void a(int percent) {
                Logger.log("Buffering " + percent);
            }

            // Any player error shows an unsupported-file toast and pops this screen.
            @Override
            public void a(BetterVideoPlayer player, Exception e) {
                Logger.log("Errorxxx " + e.getMessage());
                Toast.makeText(getContext(), getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
                getFragmentManager().popBackStack();
            }

            @Override
            public void a(BetterVideoPlayer player, boolean isShowing) {

            }

            // Restores the play icon and the button once the f callback fires, and marks playback
            // as completed.
            @Override
            public void f(BetterVideoPlayer player) {
                playbackCompleted = true;
                playButton.setImageResource(R.drawable.ic_play_video);
                showControls();
            }

        });


        player.setProgressCallback((position, duration) -> onPlaybackProgress(position, duration));
    }

    /**
     * Loops the preview inside the span. For example, left 0.25 and right 0.5 of a 60000 ms video
     * give 15000 and 30000. Once position reaches 30000 while player.m() and player.n() both
     * return true, it calls p() and then b(15000).
     */
    private void onPlaybackProgress(int position, int duration) {
        long startPosition = Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength());
        long endPosition = Math.round(timelineView.getRightProgress() * timelineView.getVideoLength());
        if (position >= endPosition && player.m() && player.n()) {
            player.p();
            player.b((int) startPosition);
        }
    }

    /**
     * Cancels any pending hide, then fades the play button in from fully transparent.
     */
    private void showControls() {
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
        controlsVisible = true;
        // Cancelling can run a running fade-out's end listener, which sets the view GONE, so
        // visibility is set back to VISIBLE after this call.
        playButton.animate().cancel();
        playButton.setAlpha(0f);
        playButton.setVisibility(View.VISIBLE);
        // setListener(null) is needed because a view's animator keeps its listener across
        // animations; without it, hideControls' listener would set the button GONE when this
        // fade-in ends.
        playButton.animate()
                .alpha(1f)
                .setListener(null)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Builds the output file in a fixed folder on external storage, refuses a name already taken,
     * rechecks the span and starts ConvertService with the cut command and its metadata.
     */
    private void saveClip(String name) {
        saveCancelled = false;
        outputPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/BVideoEditor/Cutter/";
        if (!new File(outputPath).exists()) {
            new File(outputPath).mkdirs();
        }
        // FileUtils.getExtension returns the extension with its dot. A .3gpp source is written as
        // .3gp; any other source keeps its extension, so the name clip on an .mp4 source gives
        // .../Cutter/clip.mp4.
        if (FileUtils.getExtension(videoModel.getPath()).equals(".3gpp")) {
            outputPath = outputPath + name + ".3gp";
        } else {
            outputPath = outputPath + name + FileUtils.getExtension(videoModel.getPath());
        }
        if (new File(outputPath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        // Span ends are rounded to whole seconds. With a 95000 ms video and fractions 0.1 and 0.5,
        // start is round(9.5)=10 and end is round(47.5)=48, so 38 seconds are cut.
        int startSecond = Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength() / 1000.0F);
        int endSecond = Math.round(timelineView.getRightProgress() * timelineView.getVideoLength() / 1000.0F);
        int cutDuration = endSecond - startSecond;

        // A span that rounds to under one second is rejected before any service is started.
        if (cutDuration < 1) {
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        // -ss before -i seeks the input, -t sets the length in seconds, and -c copy copies the
        // streams without re-encoding.
        String[] complexCommand = {"-ss", "" + startSecond, "-i", videoModel.getPath(), "-t", String.valueOf(cutDuration), "-async", "-1", "-c", "copy", outputPath};
        // getDuration must hold a plain integer, or parseLong throws here after the folder has
        // already been created.
        requireContext().startService(new Intent(getContext(), ConvertService.class)
                .setAction("action_start_convert")
                .putExtra("extra_command_execute", complexCommand)
                .putExtra("extra_video_path", videoModel.getPath())
                .putExtra("extra_video_title", name)
                .putExtra("extra_new_video_path", outputPath)
                .putExtra("extra_video_duration", Long.parseLong(videoModel.getDuration()))
                .putExtra("extra_duration_destination_file", cutDuration));
    }

    /**
     * Applies the same rounded-seconds check as saveClip before opening the name dialog, and
     * pauses playback while the dialog is up. It returns true on both paths.
     */
    private boolean trySave() {
        int startSecond = Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength() / 1000.0F);
        int endSecond = Math.round(timelineView.getRightProgress() * timelineView.getVideoLength() / 1000.0F);
        int cutDuration = endSecond - startSecond;
        if (cutDuration < 1) {
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            return true;
        }
        // Pan mode stops the dialog's keyboard from resizing the layout; onDestroy and
        // runConvert's success path switch back to resize mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        String defaultName = "VC_" + dateFormat.format(System.currentTimeMillis());
        saveDialog = new SaveFileDialog2(getContext(), this, defaultName, getString(R.string.save));
        saveDialog.inflateDialog();
        pausePlayback();
        return true;
    }

    @Override
    public void onDestroy() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onDestroy();
    }

    /**
     * Resets the timeline and loads videoPath into it. A length of zero or less means the video
     * could not be read, so the user is told and the screen backs out.
     */
    private void setupTimeline() {
        timelineView.reset();
        timelineView.setVideoPath(videoPath);
        timelineView.setOnProgressChangeListener((isStart, progress, progressInSecond) -> onTimelineChanged(isStart, progress, progressInSecond));
        if (timelineView.getVideoLength() <= 0) {
            Toast.makeText(getContext(), getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
    }

    /**
     * On each handle move it calls p() if player.n() returns true, warns about short spans, calls
     * player.b with the left edge and fades the button in.
     */
    private void onTimelineChanged(boolean isStart, long progress, long progressInSecond) {
        timelineTouched = true;
        if (player == null) return;

        // Pause if playing when timeline changes
        if (player.n()) {
            player.p();
        }
        Logger.log("xxx right: " + progressInSecond + "___" + progress);
        // Warns when progressInSecond minus progress is under 1000. The flag keeps the toast from
        // repeating until the span is one second or more again.
        if (progressInSecond - progress < 1000 && !durationWarned) {
            durationWarned = true;

            Toast.makeText(requireContext(), getString(R.string.time_video_failed), Toast.LENGTH_SHORT).show();
        } else if (progressInSecond - progress >= 1000) {
            durationWarned = false;
        }
        // Always passes the left edge, even when the right handle moved; for example, left 0.2 of
        // a 50000 ms video passes 10000.
        player.b(Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength()));

        showControls();
    }

    /**
     * Sets the cancel flag first so a late onSuccess is ignored, then kills any running FFmpeg
     * process and deletes the partial output if a path was set.
     */
    private void cancelSave() {
        saveCancelled = true;
        if (converter.isFFmpegCommandRunning()) {
            converter.killRunningProcesses();
        }

        if (outputPath != null) {
            new File(outputPath).delete();
        }
    }

    /**
     * Runs the command on the shared FFmpeg instance. If a command is already running, the
     * exception is only printed and nothing else happens.
     */
    private void runConvert(String[] complexCommand, String fileName, String path) {
        try {
            converter.execute(complexCommand, new FFmpegExecuteResponseHandler() {
                @Override
                public void onFailure(String output) {
                    Logger.log("Successs     " + output);
                    Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(String s) {
                    // After cancelSave the result is dropped: the file is not registered and no
                    // toast is shown.
                    if (saveCancelled) {
                        return;
                    }
                    FormatChecker.registerFile(getContext(), fileName, path);
                    Toast.makeText(getContext(), getString(R.string.create_file) + fileName, Toast.LENGTH_SHORT).show();

                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    // Opens StudioFragment with open_fragment 0, and hides the activity's back
                    // button only while stopped is false.
                    Bundle bundle = new Bundle();
                    bundle.putInt("open_fragment", 0);
                    StudioFragment studioFragment = new StudioFragment();
                    studioFragment.setArguments(bundle);
                    addWithAnimation(studioFragment, stopped);
                    if (!stopped) {
                        ((MainActivity) getActivity()).setBackButtonVisible(false);
                    }
                }

                @Override
                public void onProgress(String output) {
                    Logger.log(output);
                    try {

                        // Progress lines are parsed against the duration in seconds. Any parse
                        // error is printed and ignored, so it cannot stop the conversion.
                        FileUtils.parseProgress(output, Long.parseLong(videoModel.getDuration()) / 1000);
                        Float.parseFloat(videoModel.getDuration());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when a player exists and player.n() returns true. It then calls p() and shows the
     * button; it runs before the save dialog and in onPause.
     */
    private void pausePlayback() {
        if (player != null && player.n()) {
            player.p();
            showControls();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        Logger.log("onpauusssssssssee");
    }

    @Override
    public void onSave(String newName) {
        saveClip(newName);
    }

    @Override
    public void onCancel() {
        // saveDialog stays null until trySave has opened a dialog.
        if (saveDialog == null) return;
        saveDialog.dismiss();
    }

    @Override
    public void onEmptyName() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNameExists() {
        Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
    }

    private boolean isPlaying() {
        return player != null && player.n();
    }

    private boolean isControlsVisible() {
        return controlsVisible;
    }

    /**
     * A tap on the video area while player.n() is false only re-shows a hidden button. Otherwise
     * it restarts the hide timer, first fading the button in if it was hidden or playback had
     * completed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                playClip();
                break;
            case R.id.view_control:
                if (!isPlaying()) {
                    Logger.log("xxx 33333");
                    if (!isControlsVisible()) {
                        showControls();
                    }
                } else {
                    if (isControlsVisible() && !playbackCompleted) {
                        Logger.log("xxx 11111");
                        scheduleHideControls();
                    } else {
                        Logger.log("xxx 22222");
                        showControls();
                        scheduleHideControls();
                    }
                }
                break;
        }

    }

    /**
     * Keeps at most one hide pending. The handler is created on first use on the calling thread's
     * looper, and earlier posts are removed before a new 2000 ms delay is posted.
     */
    private void scheduleHideControls() {
        if (hideHandler == null) hideHandler = new Handler();
        else hideHandler.removeCallbacksAndMessages(null);
        hideHandler.postDelayed(() -> hideControls(), 2000);
    }

    /**
     * Fades the button out from full opacity and sets it GONE at the end, so the hidden button
     * takes no taps.
     */
    private void hideControls() {
        controlsVisible = false;
        playButton.animate().cancel();
        playButton.setAlpha(1f);
        playButton.setVisibility(View.VISIBLE);
        playButton.animate()
                .alpha(0f)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (playButton != null) playButton.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * Checks the span in exact milliseconds, while saving checks rounded seconds. For example,
     * 0.40 to 0.41 of a 60000 ms video is 600 ms and is refused; a longer span calls player.a().
     */
    private void playClip() {
        long startPosition = Math.round(timelineView.getLeftProgress() * timelineView.getVideoLength());
        long endPosition = Math.round(timelineView.getRightProgress() * timelineView.getVideoLength());
        if (endPosition - startPosition < 1000) {
            Toast.makeText(requireContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        if (player != null)
            player.a();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cutter;
    }
}
