/*
 * A gallery adapter built on a multiselection base class that is set up for VideoModel. Each row
 * is bound by VideoViewHolder.bindVideo with the result of i(position), cast to VideoModel. A tap
 * shows the pressed state for 200 ms and then sends the holder's adapter position to
 * GalleryFileSelectListener.
 */
package com.fenlenor.studio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.studio.callback.GalleryFileSelectListener;
import com.fenlenor.studio.model.VideoModel;

import dev.mixaudio.withVideo.mixer.R;

public class VideoGalleryAdapter extends com.yalantis.multiselection.lib.a.b {

    private Context context;
    private GalleryFileSelectListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateVideoItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This cast holds because inflateVideoItem only creates VideoViewHolder.
        bindVideoItem((VideoViewHolder) holder, position);
    }

    public VideoGalleryAdapter(Context context, GalleryFileSelectListener listener) {
        // The model class is passed to the base class constructor.
        super(VideoModel.class);
        this.context = context;
        this.listener = listener;
    }

    public VideoViewHolder inflateVideoItem(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        return new VideoViewHolder(view);
    }

    public void bindVideoItem(@NonNull VideoViewHolder holder, int position) {
        // The base class binds first, and bindVideo then sets the row's own text and image.
        super.onBindViewHolder(holder, position);
        VideoViewHolder.bindVideo(context, holder, (VideoModel) i(position));
        // Each bind sets a new click listener that captures this holder.
        holder.itemView.setOnClickListener(v -> onItemPressed(holder, v));
    }

    // Shows the pressed state briefly before reporting the selection.
    private void onItemPressed(VideoViewHolder holder, View v) {
        v.setPressed(true);
        // The position is read when the delayed action runs, not at the press. A list change
        // within the 200 ms changes the index that is reported.
        v.postDelayed(() -> onItemClicked(v, holder), 200);
    }

    private void onItemClicked(View v, VideoViewHolder holder) {
        v.setPressed(false);
        // The listener field is read at this moment, so a listener set during the delay gets the
        // pending click.
        listener.onGalleryFileSelectListener(holder.getAdapterPosition());
    }

    public void setListener(GalleryFileSelectListener listener) {
        this.listener = listener;
    }
}
