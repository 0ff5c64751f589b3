/*
 * Joins the chosen videos in an order the user sets. initViews hands the argument list to a
 * drag-sortable adapter, and the adapter passes reordered lists back through onVideosLoaded.
 * onSave writes the current order as an ffmpeg concat list in the cache folder and passes the
 * command to startConvert.
 */
package com.fenlenor.studio.fragment;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.studio.adapter.ItemSwipeCallback;
import com.fenlenor.studio.adapter.SortAudioAdapter;
import com.fenlenor.studio.model.VideoModel;

import dev.mixaudio.withVideo.mixer.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Opened from the video selection with the chosen videos ("list_video") and their total length.
 * The user drags them into order by their handles, and save joins them in that order into one file
 * in BVideoEditor/Merger.
 */
public class MergerFragment extends SaveVideoFragment {
    /**
     * Starts as the argument list and is replaced by each list the adapter passes to
     * onVideosLoaded. onSave joins the files in this list's order and takes the output base and
     * the convert source from its first entry, so the list must not be empty at save time.
     */
    private List<VideoModel> videos;
    /**
     * Total length of the chosen videos, read from the arguments; onSave passes it to startConvert
     * both as is and divided by 1000.
     */
    private long duration;
    /**
     * Created in initViews; onStartDrag calls it, so a drag can only begin after initViews has
     * run.
     */
    private ItemTouchHelper touchHelper;

    public static MergerFragment newInstance(Bundle data){
        MergerFragment fragment = new MergerFragment();
        fragment.setArguments(data);
        return  fragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_merger;
    }

    @Override
    public void initViews() {
        videos = getArguments().getParcelableArrayList("list_video");
        duration = getArguments().getLong("duration_video_merger");
        getToolbar().setTitle(getString(R.string.merger));
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(this::onSaveMenuClick);
        // The adapter gets two callbacks: one to start a drag from a row's handle and one to hand
        // back the reordered list.
        SortAudioAdapter adapter = new SortAudioAdapter(videos, getContext(), this::onStartDrag, this::onVideosLoaded);
        RecyclerView recyclerView = findView(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new ItemSwipeCallback(adapter));
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void onStartDrag(RecyclerView.ViewHolder holder) {
        touchHelper.startDrag(holder);
    }

    private void onVideosLoaded(List<VideoModel> ordered) {
        // Keeps the adapter's latest order, which onSave then follows.
        videos = ordered;
    }

    private boolean onSaveMenuClick(MenuItem item) {
        // The name is asked with the "VM_" prefix before anything is written.
        askName("VM_");
        return true;
    }

    /**
     * ffmpeg's concat demuxer joins the files, listed in order, without re-encoding them.
     */
    @Override
    public void onSave(String name) {
        String outputPath = outputPath("Merger", name, videos.get(0).getPath());
        // A null path from outputPath ends the save before the list file is written.
        if (outputPath == null) return;
        // The list has a fixed name in the cache folder, so each save overwrites the previous one.
        File list = new File(requireContext().getCacheDir(), "merge_list.txt");
        try (FileWriter writer = new FileWriter(list)) {
            for (VideoModel video : videos) {
                // Each line names one file in single quotes; a quote inside a path is written as
                // '\'' (close, escaped quote, reopen), so /v/it's.mp4 becomes file
                // '/v/it'\''s.mp4'.
                writer.write("file '" + video.getPath().replace("'", "'\\''") + "'\n");
            }
        } catch (IOException e) {
            // If the list can't be written, a toast is shown and ffmpeg is not started.
            Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
            return;
        }
        // -safe 0 lets the concat demuxer accept the absolute paths written in the list.
        String[] command = {"-f", "concat", "-safe", "0", "-i", list.getAbsolutePath(), "-c", "copy", outputPath};
        startConvert(command, videos.get(0).getPath(), name, outputPath, duration, (int) (duration / 1000));
    }
}
