/*
 * A multiselection adapter for VideoModel rows on a second base class. Each row is bound by
 * VideoViewHolder.bindVideo with the result of g(position), cast to VideoModel. A tap shows the
 * pressed state for 200 ms, logs the adapter position and then sends it to
 * GalleryFileSelectListener.
 */
package com.fenlenor.studio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.studio.callback.GalleryFileSelectListener;
import com.fenlenor.studio.model.VideoModel;

import dev.mixaudio.withVideo.mixer.R;

import org.jetbrains.annotations.NotNull;

public class VideoSelectAdapter extends com.yalantis.multiselection.lib.a.c {

    private Context context;
    private GalleryFileSelectListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateVideoItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // This cast holds because inflateVideoItem only creates VideoViewHolder.
        bindVideoItem((VideoViewHolder) holder, position);
    }

    /**
     * No superclass constructor is called explicitly, so the base class's no-argument constructor
     * runs.
     */
    public VideoSelectAdapter(Context context, GalleryFileSelectListener listener) {
        this.context = context;
        this.listener = listener;

    }

    public VideoViewHolder inflateVideoItem(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        return new VideoViewHolder(view);
    }

    public void bindVideoItem(@NotNull final VideoViewHolder holder, int position) {
        // The base class binds first, and bindVideo then sets the row's text and image.
        super.onBindViewHolder(holder, position);
        VideoViewHolder.bindVideo(context, holder, (VideoModel) g(position));
        holder.itemView.setOnClickListener(v -> onItemPressed(holder, v));
    }

    // Shows the pressed state briefly before reporting the selection.
    private void onItemPressed(VideoViewHolder holder, View v) {
        v.setPressed(true);
        // The delayed action reads the position and the listener when it runs, 200 ms after the
        // tap.
        v.postDelayed(() -> onItemClicked(v, holder), 200);
    }

    private void onItemClicked(View v, VideoViewHolder holder) {
        v.setPressed(false);
        // The position is logged at error level under the tag "xxx" before it is reported. Both
        // reads happen on the same pass, so they match.
        Log.e("xxx", " index  " + holder.getAdapterPosition());
        listener.onGalleryFileSelectListener(holder.getAdapterPosition());
    }

    /**
     * A listener set here also gets clicks that are already waiting out the delay.
     */
    public void setListener(GalleryFileSelectListener listener) {
        this.listener = listener;
    }
}
