/*
 * Holds the views of one item_gallery row and is shared by both gallery adapters. The static
 * bindVideo fills in the name and one line of size, formatInfo of the path and duration, then has
 * Glide load the thumbnail straight from the path string.
 */
package com.fenlenor.studio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlenor.studio.util.FileUtils;
import com.fenlenor.studio.model.VideoModel;

import dev.mixaudio.withVideo.mixer.R;

public class VideoViewHolder extends RecyclerView.ViewHolder {
    TextView nameText, sizeText, dateText;
    ImageView avatarImage;

    /**
     * These IDs must exist in item_gallery, because each adapter inflates that layout for this
     * holder.
     */
    public VideoViewHolder(View view) {
        super(view);
        nameText = view.findViewById(R.id.name);
        avatarImage = view.findViewById(R.id.avatar);
        sizeText = view.findViewById(R.id.size);
        dateText = view.findViewById(R.id.dateCreate);
    }

    public static void bindVideo(Context context, VideoViewHolder holder, VideoModel video) {
        holder.nameText.setText(video.getName());
        // The duration is parsed as a number of milliseconds, so a non-numeric value throws
        // NumberFormatException while binding.
        holder.sizeText.setText(FileUtils.formatSize(video.getSize()) + "  " +
                FileUtils.formatInfo(video.getPath()) + "  " + FileUtils.formatDuration(Long.parseLong(video.getDuration())));

        // Glide gets the raw path string here, not a Uri built from a File.
        Glide.with(context).load(video.getPath()).into(holder.avatarImage);
    }
}
