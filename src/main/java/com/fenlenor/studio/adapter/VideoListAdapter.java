/*
 * Shows VideoModel rows with the file name, size, duration, a Glide thumbnail and an optional more
 * button. Positions where position % 7 == 1 use an ad layout whose holder extends the video
 * holder. Those rows fill in a native ad from the list taken from o.a().b() when the adapter is
 * built, and still bind the video at the same index. Taps, long presses and more-button taps send
 * the holder's adapter position to VideoItemListener.
 */
package com.fenlenor.studio.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.o;
import com.bumptech.glide.Glide;
import com.fenlenor.studio.util.FileUtils;
import com.fenlenor.studio.model.VideoModel;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import dev.mixaudio.withVideo.mixer.R;

import java.io.File;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter {
    private List<VideoModel> videos;
    private VideoItemListener listener;
    private Context context;
    /**
     * This flag is applied on every bind, to ad rows as well as video rows.
     */
    private boolean showMoreButton;

    private static final int VIEW_TYPE_VIDEO = 0;
    private static final int VIEW_TYPE_AD = 1;

    /**
     * Filled once in the constructor and never refreshed here. An empty list leaves ad rows
     * without ad content.
     */
    private List<com.google.android.gms.ads.formats.i> nativeAds;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateVideoItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindVideoItem((VideoItemViewHolder) holder, position);
    }

    public VideoListAdapter(List<VideoModel> videos, VideoItemListener listener, Context context, boolean showMoreButton) {
        this.videos = videos;
        this.listener = listener;
        this.context = context;
        this.showMoreButton = showMoreButton;
        nativeAds = o.a().b();
    }

    // Every seventh row, starting at position 1, uses the ad layout.
    @Override
    public int getItemViewType(int position) {
        // Ad rows do not add to the item count. For example, position 8 shows an ad and also
        // videos.get(8).
        return position % 7 == 1 ? VIEW_TYPE_AD : VIEW_TYPE_VIDEO;
    }

    public void updateVideos(List<VideoModel> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @NonNull
    public VideoItemViewHolder inflateVideoItem(@NonNull ViewGroup parent, int viewType) {
        // AdViewHolder extends VideoItemViewHolder, so the cast in onBindViewHolder holds for both
        // layouts.
        if (viewType == VIEW_TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_ad, parent, false);
            return new AdViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new VideoItemViewHolder(view);
    }

    public void bindVideoItem(@NonNull VideoItemViewHolder holder, int position) {

        if (getItemViewType(position) == VIEW_TYPE_AD) {
            if (!nativeAds.isEmpty()) {
                // The ad is picked by position modulo the number of ads. With 3 ads, position 1
                // gets ad 1, position 8 gets ad 2 and position 15 gets ad 0.
                com.google.android.gms.ads.formats.i ad = nativeAds.get(position % nativeAds.size());
                populateAdView(ad, ((AdViewHolder) holder).adView);
            }
        }

        // This runs for ad rows too. The ad layout must therefore hold the video row's views,
        // because the holder constructor looks them up and sets a listener on iv_more.
        VideoModel videoFile = videos.get(position);

        holder.nameText.setText(new File(videoFile.getPath()).getName());
        // Size and duration are joined by five spaces. The duration is parsed as milliseconds, so
        // a non-numeric value throws NumberFormatException while binding.
        holder.timeText.setText(FileUtils.formatSize(videoFile.getSize()) + "     " + FileUtils.formatDuration(Long.parseLong(videoFile.getDuration())));

        Glide.with(context).load(Uri.fromFile(new File(videoFile.getPath()))).into(holder.thumbImage);
        // Both branches set visibility because a recycled holder keeps the last value set.
        if (showMoreButton) {
            holder.moreImage.setVisibility(View.VISIBLE);
        } else {
            holder.moreImage.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // Only videos are counted; ads replace nothing and add nothing.
        return videos.size();
    }

    public interface VideoItemListener {
        void onItemClick(int position);

        void onMoreClick(int position);

        /**
         * The returned value is passed back to the view, which decides whether the long press is
         * used up.
         */
        boolean onItemLongClick(int position);
    }

    public class VideoItemViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText, timeText;
        private ImageView thumbImage, moreImage;
        private CheckBox checkBox;

        public VideoItemViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_name);
            timeText = view.findViewById(R.id.tv_time);
            thumbImage = view.findViewById(R.id.iv_thumb);
            moreImage = view.findViewById(R.id.iv_more);
            // Listeners are set once per holder. The position is read at click time, so recycled
            // holders report their current row.
            view.setOnClickListener(this::onItemClicked);
            view.setOnLongClickListener(this::onItemLongClicked);
            moreImage.setOnClickListener(this::onMoreClicked);
        }

        private void onItemClicked(View view) {
            listener.onItemClick(getAdapterPosition());
        }

        private boolean onItemLongClicked(View view) {
            return listener.onItemLongClick(getAdapterPosition());
        }

        private void onMoreClicked(View view) {
            listener.onMoreClick(getAdapterPosition());
        }

    }

    class AdViewHolder extends VideoItemViewHolder {
        /**
         * The IDs for the ad's own views are looked up inside this view by populateAdView.
         */
        UnifiedNativeAdView adView;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
        }
    }

    /**
     * Headline and call to action are always set; optional assets are cleared or hidden when null,
     * so a reused ad view does not keep the previous ad's icon, rating or advertiser.
     */
    private void populateAdView(com.google.android.gms.ads.formats.i nativeAd, UnifiedNativeAdView adView) {
        // Each asset view is registered with the ad view before any text is set and before
        // setNativeAd is called last.
        adView.setVisibility(View.VISIBLE);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.a());
        ((Button) adView.getCallToActionView()).setText(nativeAd.e());
        // When an icon exists it is shown. Otherwise only its image is cleared, and its visibility
        // is left as it was.
        com.google.android.gms.ads.formats.a_2.b icon = nativeAd.d();
        if (icon != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.a());
            adView.getIconView().setVisibility(View.VISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageBitmap(null);
        }
        // The star rating and the advertiser are never shown together. With no rating, the
        // advertiser is shown if present, and otherwise it is INVISIBLE, which keeps its space in
        // the layout.
        if (nativeAd.g() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.f() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.f());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.g().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }
        // The ad is attached only after all of its views are filled.
        adView.setNativeAd(nativeAd);
    }
}
