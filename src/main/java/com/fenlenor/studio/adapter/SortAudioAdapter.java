/*
 * Shows a reorderable list of VideoModel items as song, artist and duration rows. Touching a row's
 * handle asks OnStartDragListener to start a drag. As a SelectionGuard, the adapter gets moves and
 * dismissals from the touch helper. Each time, it changes the shared list in place, passes the
 * whole list to VideoListListener and then notifies RecyclerView, in that order.
 */
package com.fenlenor.studio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.studio.callback.SelectionGuard;
import com.fenlenor.studio.callback.VideoListListener;
import com.fenlenor.studio.util.FileUtils;
import com.fenlenor.studio.model.VideoModel;

import dev.mixaudio.withVideo.mixer.R;

import java.util.Collections;
import java.util.List;

public class SortAudioAdapter extends RecyclerView.Adapter implements SelectionGuard {
    /**
     * This is the caller's list, changed in place, so the caller sees every swap and removal.
     */
    private List<VideoModel> items;
    private Context context;
    private OnStartDragListener dragListener;
    /**
     * After each change it receives the updated list, not the positions that changed.
     */
    private VideoListListener sortListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateSortItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This cast holds because inflateSortItem only creates SortViewHolder.
        bindSortItem((SortViewHolder) holder, position);
    }

    public SortAudioAdapter(List<VideoModel> items, Context context, OnStartDragListener dragListener, VideoListListener sortListener) {
        this.items = items;
        this.context = context;
        this.dragListener = dragListener;
        this.sortListener = sortListener;
    }

    @NonNull
    public SortViewHolder inflateSortItem(@NonNull ViewGroup parent, int viewType) {
        return new SortViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_audio, null));
    }

    public void bindSortItem(@NonNull SortViewHolder holder, int position) {
        VideoModel videoModel = items.get(position);
        holder.songNameText.setText(videoModel.getName());
        holder.artistNameText.setText(videoModel.getArtist());
        // The duration is parsed as a number of milliseconds; a non-numeric value throws.
        holder.durationText.setText(FileUtils.formatDuration(Long.parseLong(videoModel.getDuration())));
        // The touch listener is set again on every bind because holders are recycled, and the
        // lambda must capture the current holder.
        holder.handleView.setOnTouchListener((v, event) -> onItemTouched(holder, v, event));
    }

    // Touching the handle starts a drag.
    private boolean onItemTouched(SortViewHolder holder, View v, MotionEvent event) {
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            dragListener.onStartDrag(holder);
        }
        // Returning false leaves the touch unconsumed, so the handle's other touch handling still
        // runs.
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemDismiss(int position) {
        // The position must be in range, or remove throws IndexOutOfBoundsException before
        // anything is reported.
        items.remove(position);
        sortListener.onVideosLoaded(items);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int from, int to) {
        // A swap is enough because ItemTouchHelper reports a long drag as steps between
        // neighbours. For example, dragging A down through [A,B,C] gives move(0,1) → [B,A,C], then
        // move(1,2) → [B,C,A].
        Collections.swap(items, from, to);
        sortListener.onVideosLoaded(items);
        notifyItemMoved(from, to);
        // Always returns true, so every move sent here counts as done.
        return true;
    }

    /**
     * The view IDs below must exist in item_sort_audio.
     */
    public class SortViewHolder extends RecyclerView.ViewHolder {
        private ImageView handleView;
        private TextView songNameText, artistNameText, durationText;

        public SortViewHolder(View itemView) {
            super(itemView);
            handleView = itemView.findViewById(R.id.iv_sort);
            songNameText = itemView.findViewById(R.id.name_song);
            artistNameText = itemView.findViewById(R.id.name_artist);
            durationText = itemView.findViewById(R.id.duration);
        }
    }

    /**
     * Gets the holder whose handle was touched, so it can begin a drag on it.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
