/*
 * Lets the user pick one audio track from the device library, preview it, choose a time range and
 * hand off a trim command for that range. LoadMusicTask fills allMusic, the full list, and
 * musicList, the shown list that the search box narrows. Row taps, the play button and
 * next/previous all go through playAt, which pauses, resumes or loads a new MediaPlayer depending
 * on playState, while a one-second poller pauses playback at the range end. The done menu item
 * checks for a selection, builds an output path and broadcasts the command with that path before
 * popping the fragment.
 */
package com.fenlenor.studio.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.studio.adapter.MusicAdapter;
import com.fenlenor.studio.model.MusicModel;
import com.fenlenor.studio.storage.StorageHelper;
import com.fenlenor.studio.util.FileUtils;
import com.fenlenor.studio.util.Logger;
import com.fenlenor.studio.view.RangeSeekBar;

import dev.mixaudio.withVideo.mixer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own clicks for the play, next and previous buttons, and receives row selections from
 * MusicAdapter.
 */
public class ChooseMusicFragment extends BaseFragment implements View.OnClickListener, MusicAdapter.OnMusicSelectListener {

    private MusicAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Rows currently shown. After a search this is the filtered list, so indexes such as
     * currentIndex refer to it rather than to allMusic.
     */
    private List<MusicModel> musicList = new ArrayList<>();
    private MediaPlayer mediaPlayer = null;
    /**
     * Index into musicList of the loaded track. Next and previous rebuild it from selectedPath
     * before stepping.
     */
    private int currentIndex = 0;
    private TextView songNameView;
    private String outputPath = null;
    /**
     * Every loaded track, kept so that each search filters from the full set.
     */
    private List<MusicModel> allMusic = new ArrayList<>();
    private TextView emptyView;
    private SearchView searchView;
    /**
     * Set by the poller when playback reaches the selected end, so the next resume jumps back to
     * the selected start.
     */
    private boolean resumeFromStart = false;
    private boolean playError = false;
    private ProgressBar progressBar;
    /**
     * Path of the chosen track. It stays null until a row is tapped, and confirmSelection checks
     * it before exporting.
     */
    private String selectedPath;
    /**
     * Length in whole seconds of the last exported range.
     */
    int trimLength;
    boolean showAddMusicHint = false;
    private int STATE_STOPPED = 0;
    private int STATE_PLAYING = 1;
    private int STATE_PAUSED = 2;
    /**
     * Drives playAt: STATE_STOPPED loads a track, STATE_PLAYING pauses and STATE_PAUSED resumes.
     */
    private int playState = STATE_STOPPED;

    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView playButton;
    private Handler handler;
    private MusicModel currentModel;
    private View controlsView;
    private RangeSeekBar rangeSeekBar;
    /**
     * Set when the range is dragged, so the next resume seeks to the new start instead of
     * continuing from the current position.
     */
    private boolean seekOnPlay = false;


    /**
     * Passes an empty arguments bundle; the fragment reads nothing from it.
     */
    public static ChooseMusicFragment newInstance() {
        Bundle bundle = new Bundle();
        ChooseMusicFragment chooseMusicFragment = new ChooseMusicFragment();
        chooseMusicFragment.setArguments(bundle);
        return chooseMusicFragment;
    }

    /**
     * Items are compared by reference, so only that exact MenuItem instance keeps its visibility.
     */
    private void setMenuItemsVisible(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != exception) {
                item.setVisible(visible);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_music;
    }

    @Override
    public void initViews() {
        progressBar = findView(R.id.progressbar);
        adapter = new MusicAdapter(getContext(), musicList, this);
        recyclerView = findView(R.id.rvMusicList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        emptyView = findView(R.id.tv_no_audio);
        nextButton = findView(R.id.iv_next);
        previousButton = findView(R.id.iv_previous);
        playButton = findView(R.id.iv_play);
        songNameView = findView(R.id.tv_name_song);
        rangeSeekBar = findView(R.id.rangeSeekbar);
        controlsView = findView(R.id.lnView);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        // Loading starts after the adapter is attached, so the async result can notify it.
        loadMusicList();
    }

    private void loadMusicList() {
        new LoadMusicTask().execute();
    }


    /**
     * An empty list shows the no-audio message, and a non-empty one hides it.
     */
    private void updateEmptyView() {
        if (musicList == null) {
            return;
        }
        if (musicList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // Clearing first keeps a repeated setup from inflating the search menu twice.
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_search_song);
        getToolbar().getMenu().findItem(R.id.item_done)
                .setOnMenuItemClickListener(this::onDoneMenuClick);
        setupSearchView(getToolbar());
    }

    private boolean onDoneMenuClick(MenuItem item) {
        return confirmSelection();
    }

    private void setupSearchView(Toolbar toolbar) {
        // The search item's action view must be the AndroidX SearchView for this cast to succeed.
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra because each keystroke already filters.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterSongs(newText);
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);
    }

    /**
     * The player controls are hidden while the search box has focus. When focus is lost, they come
     * back only if a player exists.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        Logger.log("xxx hasFocus: " + hasFocus);
        if (hasFocus) {
            if (controlsView.getVisibility() == View.VISIBLE) {
                controlsView.setVisibility(View.GONE);
            }
        } else {
            controlsView.setVisibility(mediaPlayer != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * musicList is replaced by the filtered list rather than edited, and the adapter receives the
     * new reference.
     */
    private void filterSongs(String keyword) {
        musicList = FileUtils.filterMusic(allMusic, keyword);
        adapter.updateMusicList(musicList);
    }


    /**
     * Always returns true, so the menu click is consumed. With an empty library it just goes back,
     * and with no row tapped it shows a hint instead of exporting.
     */
    private boolean confirmSelection() {
        FileUtils.hideKeyboard(getActivity());
        if (allMusic == null || allMusic.size() == 0) {
            getFragmentManager().popBackStack();
            return true;
        }
        if (selectedPath == null) {
            Toast.makeText(getContext(), getString(R.string.you_not_add_music), Toast.LENGTH_SHORT).show();
            return true;
        }

        trimSelectionToTemp();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Preview audio stops when the fragment leaves the foreground; the player itself is kept
        // so playback can resume.
        pausePlayback();
    }

    /**
     * Callers that want a new track set playState to STATE_STOPPED first. Otherwise this call only
     * toggles pause and resume on the current player.
     */
    public void playAt(final int index) {

        if (playState == STATE_PLAYING) {
            pausePlayback();
        } else if (playState == STATE_PAUSED) {
            startPlayback();
        } else if (musicList.size() > 0) {
            currentIndex = index;
            // An index at or past the end maps to the last item; with no track shown there is
            // nothing to load.
            if (currentIndex >= musicList.size() - 1) {
                currentIndex = musicList.size() - 1;
            }
            currentModel = musicList.get(currentIndex);
            songNameView.setText(currentModel.getName());
            // The duration's text must parse as an int. The range spans 0 to the full duration in
            // the millisecond units MediaPlayer.seekTo takes, and both thumbs are reset to the
            // ends.
            rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(currentModel.getDuration())));
            rangeSeekBar.setSelectedMinValue(0);
            rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(currentModel.getDuration())));
            rangeSeekBar.setOnRangeSeekBarChangeListener(this::onRangeChanged);

            // The previous track's player is torn down before a new one is built for currentModel.
            releasePlayer();
            preparePlayer();
        }

    }

    /**
     * Any drag pauses playback and sets seekOnPlay, so resuming starts from the new range start. A
     * zero-width range only shows a warning here.
     */
    private void onRangeChanged(RangeSeekBar bar, Number min, Number max) {
        seekOnPlay = true;
        pausePlayback();
        if (max.longValue() - min.longValue() == 0) {
            Toast.makeText(requireContext(), R.string.time_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void pausePlayback() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        playState = STATE_PAUSED;
    }

    private void startPlayback() {
        if (mediaPlayer == null) return;
        if (seekOnPlay) {
            // Both ends are cut to whole seconds before subtracting. For example, 3400 and 4200
            // give 3 and 4, a span of one second, which is allowed. By contrast, 3100 and 3900
            // both give 3, a span of zero, which is refused.
            int intervalStart = Integer.parseInt(rangeSeekBar.getSelectedMinValue() + "") / 1000;
            int intervalStop = Integer.parseInt(rangeSeekBar.getSelectedMaxValue() + "") / 1000;
            int selectedSeconds = intervalStop - intervalStart;
            if (selectedSeconds < 1) {
                Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                return;
            }
            mediaPlayer.start();
            // The cast assumes the seek bar holds Integer values.
            mediaPlayer.seekTo((Integer) rangeSeekBar.getSelectedMinValue());
            seekOnPlay = false;
        } else {
            mediaPlayer.start();
        }
        // After the poller has paused at the range end, playback restarts at the range start
        // instead of running on past the end.
        if (resumeFromStart) {
            resumeFromStart = false;
            mediaPlayer.seekTo((Integer) rangeSeekBar.getSelectedMinValue());
        }
        playButton.setImageResource(R.drawable.ic_pause_black_24dp);
        playState = STATE_PLAYING;
    }

    /**
     * Marks the state as playing, then builds a player for currentModel only if the range spans at
     * least one whole second. prepare() runs synchronously, so an unreadable file shows up here as
     * an IOException, which sets playError and shows a toast.
     */
    private void preparePlayer() {
        playState = STATE_PLAYING;
        int intervalStart = Integer.parseInt(rangeSeekBar.getSelectedMinValue() + "") / 1000;
        int intervalStop = Integer.parseInt(rangeSeekBar.getSelectedMaxValue() + "") / 1000;
        int selectedSeconds = intervalStop - intervalStart;
        if (selectedSeconds > 0) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(currentModel.getPath());
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(this::onPrepared);
                mediaPlayer.setOnCompletionListener(this::onCompletion);
                mediaPlayer.setOnErrorListener(this::onError);
                playButton.setImageResource(R.drawable.ic_pause_black_24dp);
            } catch (IOException e) {
                Logger.log(" onIOExeption");
                playError = true;
                Toast.makeText(getContext(), getString(R.string.can_not_play_this_file), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
        }

        // One Handler, bound to the calling thread's looper, is reused across tracks.
        if (handler == null) {
            handler = new Handler();
        }
        // Polls once a second and always reposts itself. When the position reaches the selected
        // end, it pauses and sets resumeFromStart. Polling stops only when onDestroy clears the
        // handler.
        handler.postDelayed(new Runnable() { // execute task in every second
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    try {
                        if (mediaPlayer.getCurrentPosition() >= (Integer) rangeSeekBar.getSelectedMaxValue()) {
                            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                            resumeFromStart = true;
                            mediaPlayer.pause();
                            playState = STATE_PAUSED;
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Starts the prepared player and jumps to the selected range start.
     */
    private void onPrepared(MediaPlayer mp) {
        playError = false;
        Logger.log("xxx onPrepare: 111");
        mp.start();
        mp.seekTo((Integer) rangeSeekBar.getSelectedMinValue());
    }

    /**
     * Setting STATE_STOPPED makes the next play tap reload the track through playAt instead of
     * resuming.
     */
    private void onCompletion(MediaPlayer mp) {
        Logger.log(" onComplelteeeeeeeeee");
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        playState = STATE_STOPPED;
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, which makes it call the
     * completion listener next.
     */
    private boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.log("xxx onError: 111");
        playError = true;
        Toast.makeText(getContext(), getString(R.string.can_not_play_this_file), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * The state and icon are reset even when there is no player, so playAt can always call this
     * before building a new one.
     */
    private void releasePlayer() {
        playState = STATE_STOPPED;
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        if (mediaPlayer == null) return;
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * playState is forced to STATE_STOPPED so that playAt loads the tapped track rather than
     * toggling the current one. The controls appear the first time a row is tapped.
     */
    @Override
    public void onItemSelected(int position) {
        currentIndex = position;
        selectedPath = musicList.get(position).getPath();
        playState = STATE_STOPPED;
        playAt(position);
        if (controlsView.getVisibility() == View.GONE) {
            controlsView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasMusic() {
        return musicList != null && musicList.size() > 0;
    }

    /**
     * Pauses a running preview before export. The output name is always built from "temp".
     */
    private void trimSelectionToTemp() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
        String fileName = "temp";
        exportTrimmedClip(fileName);
    }

    /**
     * Creates the output directory if needed and deletes any file already at the target, so each
     * export writes to a fresh path. For example, name "temp1" with ".mp3" gives
     * outputDir/temp1.mp3.
     */
    private String buildOutputPath(final CharSequence name, String extension) {
        String dir = StorageHelper.outputDir.getAbsolutePath();
        StorageHelper.outputDir.mkdirs();
        File outputFile = new File(dir, name + extension);
        if (outputFile.exists()) {
            StorageHelper.deleteFile(outputFile);
        }
        return outputFile.getAbsolutePath();
    }

    /**
     * Returns the text after the last dot with a leading dot, or ".mp3" when there is no dot. For
     * example, "a/b.FLAC" gives ".FLAC" and "track" gives ".mp3". Case is kept, so callers
     * lowercase it.
     */
    public static String getExtension(String path) {
        String extension = ".mp3";
        try {
            int i = path.lastIndexOf(".");
            if (i != -1) {
                extension = "." + path.substring(i + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return extension;
    }

    /**
     * The range is cut to whole seconds. For example, 12500 to 47900 gives start 12 and trimLength
     * 35.
     */
    private void exportTrimmedClip(final String name) {
        outputPath = buildOutputPath(name + "1", getExtension(selectedPath).toLowerCase());
        int intervalStart = Integer.parseInt(rangeSeekBar.getSelectedMinValue() + "");
        int intervalStop = Integer.parseInt(rangeSeekBar.getSelectedMaxValue() + "");
        intervalStart /= 1000;
        intervalStop /= 1000;
        trimLength = intervalStop - intervalStart;
        if (trimLength > 0) {
            String[] command;
            // The extension test matches the substring anywhere in the path and is case-sensitive.
            // These four formats get a plain cut, while all others keep only the audio stream and
            // copy it without re-encoding.
            if (selectedPath.contains(".aac") || selectedPath.contains(".wav") ||
                    selectedPath.contains(".m4a") || selectedPath.contains(".flac")) {
                // The arguments follow FFmpeg's form: input, start offset in seconds, duration in
                // seconds, then the output path.
                command = new String[]{"-i", selectedPath, "-ss", "" + intervalStart, "-t", String.valueOf(trimLength), outputPath};
            } else {
                command = new String[]{"-i", selectedPath, "-ss", "" + intervalStart, "-t", String.valueOf(trimLength), "-map", "0:a", "-c",
                        "copy", outputPath};
            }
            Logger.log("xxx out path: " + outputPath);
            // The command and output path go out as a broadcast with action choose_music; this
            // fragment does not run the command itself.
            getContext().sendBroadcast(new Intent("choose_music")
                    .putExtra("command", command).putExtra("path_music", outputPath));

            // Leaves the screen right after broadcasting, without waiting for the trim to finish.
            getFragmentManager().popBackStack();

        } else {
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("xxx", " onResume  ");
        // The add-music hint is shown on every resume while the flag is set.
        if (showAddMusicHint) {
            Toast.makeText(getContext(), getString(R.string.add_music), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player and drops every pending poller, so none runs against the released
        // player.
        Logger.log("dessssssssssssssss troy");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                // Depending on the current state, this pauses, resumes, or loads the track at
                // currentIndex.
                playAt(currentIndex);
                break;
            case R.id.iv_next:
                if (musicList.size() > 0) {

                    // Finds the selected track again in the shown list, since a search may have
                    // moved it. If a path appears twice, the last match wins.
                    for (int i = 0; i < musicList.size(); i++) {
                        if (selectedPath.equals(musicList.get(i).getPath())) {
                            currentIndex = i;
                        }
                    }
                    playState = STATE_STOPPED;
                    // Wraps to the first track after the last one. For example, with 3 tracks,
                    // index 2 becomes 0.
                    if (currentIndex < musicList.size() - 1) {
                        currentIndex += 1;
                    } else {
                        currentIndex = 0;
                    }
                    // selectedPath follows the new track, so a confirm exports it.
                    selectedPath = musicList.get(currentIndex).getPath();
                    playAt(currentIndex);
                }
                break;
            case R.id.iv_previous:
                if (musicList.size() > 0) {
                    for (int i = 0; i < musicList.size(); i++) {
                        if (selectedPath.equals(musicList.get(i).getPath())) {
                            currentIndex = i;
                        }
                    }
                    playState = STATE_STOPPED;
                    // Unlike next, previous does not wrap: at index 0 it stays on the first track.
                    if (currentIndex > musicList.size() - 1) {
                        currentIndex = 0;
                    } else if (currentIndex > 0) {
                        currentIndex -= 1;
                    }
                    selectedPath = musicList.get(currentIndex).getPath();
                    playAt(currentIndex);
                }
                break;
        }

    }

    /**
     * The tracks are read on the thread pool. Both lists are cleared before refilling, on the main
     * thread, so a reload does not duplicate tracks; the adapter is notified afterwards.
     */
    private class LoadMusicTask extends AsyncTask<Void, Void, List<MusicModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The null check covers a task that runs before initViews has found the progress bar.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<MusicModel> doInBackground(Void... voids) {
            // requireContext throws if the fragment is detached when the worker runs.
            return FileUtils.loadAllMusic(requireContext());
        }

        @Override
        protected void onPostExecute(List<MusicModel> result) {
            super.onPostExecute(result);
            allMusic.clear();
            allMusic.addAll(result);
            musicList.clear();
            musicList.addAll(allMusic);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
            // After refilling, the no-audio message reflects the new count.
            updateEmptyView();


        }
    }
}
