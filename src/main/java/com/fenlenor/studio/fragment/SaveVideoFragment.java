/*
 * Shared base of the tool screens. A subclass calls setupPlayer with its video's path in initViews
 * and calls askName from its save menu. When SaveFileDialog2 returns a name through the
 * FileNameListener callback onSave, the subclass builds an ffmpeg command, gets a free path from
 * outputPath and passes both to startConvert. The preview is paused when the screen pauses and
 * when the dialog opens, and the play button icon follows it.
 */
package com.fenlenor.studio.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenlenor.studio.callback.FileNameListener;
import com.fenlenor.studio.dialog.SaveFileDialog2;
import com.fenlenor.studio.service.ConvertService;
import com.fenlenor.studio.util.FileUtils;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import dev.mixaudio.withVideo.mixer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A tool screen that previews its video with a play button, asks a name, then saves a new video
 * under BVideoEditor through ConvertService, as CutterFragment.saveClip does.
 */
public abstract class SaveVideoFragment extends BaseFragment implements FileNameListener {
    /**
     * Fixes the default name's digits to Locale.US whatever the device language, after the tool's
     * prefix.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private SaveFileDialog2 saveDialog;
    private BetterVideoPlayer player;
    private ImageView playButton;

    protected void setupPlayer(String path) {
        player = findView(R.id.bvp);
        // Autoplay is off, so playback starts only from the play button.
        player.setAutoPlay(false);
        player.setSource(Uri.fromFile(new File(path)));
        playButton = findView(R.id.iv_play);
        playButton.setOnClickListener(this::onPlayClick);
    }

    private void onPlayClick(View view) {
        // When n() is true the tap goes to pausePlayer; otherwise a() is called and the button
        // switches to the pause icon.
        if (player.n()) {
            pausePlayer();
        } else {
            player.a();
            playButton.setImageResource(R.drawable.ic_pause_video);
        }
    }

    protected void pausePlayer() {
        // player is null until setupPlayer runs, so onPause can call this before any preview
        // exists.
        if (player != null && player.n()) {
            player.p();
            playButton.setImageResource(R.drawable.ic_play_video);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
    }

    protected void askName(String prefix) {
        pausePlayer();
        // Each call builds a new dialog, and the field keeps only the latest one, which is the one
        // onCancel dismisses.
        saveDialog = new SaveFileDialog2(getContext(), this, prefix + dateFormat.format(System.currentTimeMillis()), getString(R.string.save));
        saveDialog.inflateDialog();
    }

    /**
     * BVideoEditor/folder/name with the source's extension (".3gpp" written as ".3gp"), or null
     * after a toast when that file exists.
     */
    protected String outputPath(String folder, String name, String sourcePath) {
        File dir = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/" + folder);
        // Creates BVideoEditor and the tool folder on first use; an existing folder is left as is.
        dir.mkdirs();
        String extension = FileUtils.getExtension(sourcePath);
        // Example: name "VS_x" and source "/m/clip.3gpp" give ".../BVideoEditor/Speed/VS_x.3gp". A
        // source without an extension gives a file without one.
        File output = new File(dir, name + (extension.equals(".3gpp") ? ".3gp" : extension));
        if (output.exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return null;
        }
        return output.getAbsolutePath();
    }

    protected void startConvert(String[] command, String sourcePath, String name, String outputPath, long durationMillis, int seconds) {
        // ConvertService reads these extras by key, and it reads the seconds with getIntExtra, so
        // that value must stay an int here.
        requireContext().startService(new Intent(getContext(), ConvertService.class)
                .setAction("action_start_convert")
                .putExtra("extra_command_execute", command)
                .putExtra("extra_video_path", sourcePath)
                .putExtra("extra_video_title", name)
                .putExtra("extra_new_video_path", outputPath)
                .putExtra("extra_video_duration", durationMillis)
                .putExtra("extra_duration_destination_file", seconds));
    }

    @Override
    public void onCancel() {
        // saveDialog is null if cancel comes before any askName.
        if (saveDialog != null) saveDialog.dismiss();
    }

    @Override
    public void onEmptyName() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNameExists() {
        Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
    }
}
