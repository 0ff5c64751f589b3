/*
 * Shows a list of MusicModel rows with the title, the formatted duration and a Glide thumbnail
 * loaded from the file path. A tap on a row sends the holder's adapter position to
 * OnMusicSelectListener. updateMusicList swaps in a new list and redraws every row.
 */
package com.fenlenor.studio.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlenor.studio.util.FileUtils;
import com.fenlenor.studio.model.MusicModel;

import dev.mixaudio.withVideo.mixer.R;

import java.io.File;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter {

    /**
     * Glide uses this context, which ties each thumbnail load to it.
     */
    private Context context;
    private List<MusicModel> musicList;
    private OnMusicSelectListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is one view type, so viewType is not used.
        return inflateMusicItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This cast holds because inflateMusicItem only creates MusicViewHolder.
        bindMusicItem((MusicViewHolder) holder, position);
    }

    public MusicAdapter(Context context, List<MusicModel> list, OnMusicSelectListener listener) {
        this.context = context;
        this.musicList = list;
        this.listener = listener;
    }

    /**
     * The given list itself is kept; a null list makes getItemCount throw.
     */
    public void updateMusicList(List<MusicModel> musicList) {
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    @NonNull
    public MusicViewHolder inflateMusicItem(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated against the parent for layout params but not attached, because
        // RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
        return new MusicViewHolder(view);
    }

    public void bindMusicItem(@NonNull MusicViewHolder holder, int position) {
        MusicModel music = musicList.get(position);

        holder.nameText.setText(music.getTitle());
        holder.timeText.setText(FileUtils.formatDuration(music.getDuration()));

        // The path is turned into a file Uri, so it must be a local file path.
        Glide.with(context).load(Uri.fromFile(new File(music.getPath()))).into(holder.thumbImage);
    }

    @Override
    public int getItemCount() {
        // The row count follows the list currently held, so it changes right after
        // updateMusicList.
        return musicList.size();
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText, timeText;
        private ImageView thumbImage;

        public MusicViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_name);
            timeText = view.findViewById(R.id.tv_time);
            thumbImage = view.findViewById(R.id.iv_thumb);
            view.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View view) {
            // The adapter position is read when the tap happens. It can be
            // RecyclerView.NO_POSITION (−1) while a change is pending layout, and the listener
            // gets it unchanged.
            listener.onItemSelected(getAdapterPosition());
        }
    }

    public interface OnMusicSelectListener {
        void onItemSelected(int position);
    }

}
