/*
 * Backs a RecyclerView of saved videos with two lists: data, the full set given by setData, and
 * videos, the shown list passed in by the caller and rebuilt in place by filter. Selection lives
 * in its own set of models, so it survives filtering and is drawn as a row background; setData
 * clears it. Clicks and the more button reach itemListener by adapter position. A long press first
 * toggles selection, then lets itemListener decide whether it consumed the event.
 */
package com.fenlenor.studio.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlenor.studio.model.VideoModel;
import com.fenlenor.studio.util.FileUtils;

import dev.mixaudio.withVideo.mixer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The studio's list of saved videos. It shows the list it is given, filtered from the data that
 * setData hands it; a long press selects or deselects a row.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    /**
     * This is held by reference, not copied. filter and removeItem change the caller's list too,
     * and every position the adapter reports indexes into it.
     */
    private final List<VideoModel> videos;
    private final List<VideoModel> data = new ArrayList<>();
    /**
     * VideoModel does not override equals, so membership is by object identity and a model from a
     * fresh query won't match. LinkedHashSet keeps selection order for getSelectedItems.
     */
    private final Set<VideoModel> selected = new LinkedHashSet<>();
    private final VideoListAdapter.VideoItemListener itemListener;
    private final boolean showMoreButton;
    private final boolean showIcon;

    public interface VideoAdapterListener {
        void onItemCheckChanged(View v, int position);
    }

    /**
     * adapterListener is the studio page; this list selects by long press and reports through
     * itemListener, so it keeps no reference to it.
     */
    public VideoAdapter(List<VideoModel> videos, VideoListAdapter.VideoItemListener itemListener,
                        VideoAdapterListener adapterListener, boolean showMoreButton, boolean showIcon) {
        this.videos = videos;
        this.itemListener = itemListener;
        this.showMoreButton = showMoreButton;
        this.showIcon = showIcon;
    }

    /**
     * Only replaces the source that filter reads. The shown list and the screen stay as they are
     * until filter runs, since no notify is sent here.
     */
    public void setData(List<VideoModel> data) {
        this.data.clear();
        this.data.addAll(data);
        selected.clear();
    }

    /**
     * Refills the shown list in place with the rows whose name holds text.
     */
    public void filter(String text) {
        videos.clear();
        // Example: data holding "Trip.mp4" and "cat.mp4" with text "TR" leaves only "Trip.mp4",
        // since the match ignores case.
        videos.addAll(FileUtils.filterVideos(data, text));
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * Returns a copy in selection order, so a caller can call removeItem for each entry while
     * iterating it.
     */
    public List<VideoModel> getSelectedItems() {
        return new ArrayList<>(selected);
    }

    public void selectAll() {
        // Adds only the rows currently shown; rows hidden by the filter stay unselected.
        selected.addAll(videos);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the model from all three collections, so a later filter can't bring the row back and
     * getSelectedCount stays right.
     */
    public void removeItem(VideoModel video) {
        videos.remove(video);
        data.remove(video);
        selected.remove(video);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoModel video = videos.get(position);
        holder.nameText.setText(video.getName());
        // The duration is text. FileUtils.getVideos always stores a whole number of milliseconds
        // there; any other text makes Long.parseLong throw NumberFormatException.
        holder.timeText.setText(FileUtils.formatSize(video.getSize()) + "     " + FileUtils.formatDuration(Long.parseLong(video.getDuration())));
        holder.moreImage.setVisibility(showMoreButton ? View.VISIBLE : View.GONE);
        holder.thumbImage.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        if (showIcon) {
            Glide.with(holder.itemView.getContext()).load(Uri.fromFile(new File(video.getPath()))).into(holder.thumbImage);
        }
        // Rebinding is what repaints selection: selectAll, clearSelection and the long press all
        // notify, so this line runs again.
        holder.itemView.setBackgroundColor(selected.contains(video) ? 0xFFBBDEFB : 0);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText, timeText;
        private final ImageView thumbImage, moreImage;

        ViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_name);
            timeText = view.findViewById(R.id.tv_time);
            thumbImage = view.findViewById(R.id.iv_thumb);
            moreImage = view.findViewById(R.id.iv_more);
            // The position is read at click time, not bind time, so it follows moves. It can be
            // NO_POSITION (-1) during a layout change, and the listener receives it as is.
            view.setOnClickListener(v -> itemListener.onItemClick(getAdapterPosition()));
            view.setOnLongClickListener(this::onLongClicked);
            moreImage.setOnClickListener(v -> itemListener.onMoreClick(getAdapterPosition()));
        }

        private boolean onLongClicked(View view) {
            int position = getAdapterPosition();
            // NO_POSITION means the row is being removed or rebound; returning false leaves the
            // long press unconsumed.
            if (position == RecyclerView.NO_POSITION) return false;
            VideoModel video = videos.get(position);
            // remove returns false when the row was not selected, so this single line toggles:
            // selected rows are dropped and the others are added.
            if (!selected.remove(video)) selected.add(video);
            notifyItemChanged(position);
            // The row stays toggled even when the listener returns false.
            return itemListener.onItemLongClick(position);
        }
    }
}
