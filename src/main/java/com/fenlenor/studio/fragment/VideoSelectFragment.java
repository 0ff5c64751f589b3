/*
 * Lets the user pick several device videos for merging. initViews loads every device video into a
 * gallery adapter, builds a multi-selection selector from the library builder with that adapter
 * and a selected-items adapter, and registers a receiver for "update_choose_video". The receiver
 * finds a video by its path and moves it from the gallery adapter to the selected adapter. The
 * toolbar's select action needs at least two picks and hands them, with their summed duration, to
 * MergerFragment. The search action opens VideoPickerFragment with the videos that are not yet
 * selected.
 */
package com.fenlenor.studio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlenor.studio.adapter.VideoGalleryAdapter;
import com.fenlenor.studio.adapter.VideoSelectAdapter;
import com.fenlenor.studio.model.VideoModel;
import com.fenlenor.studio.util.FileUtils;
import com.yalantis.multiselection.lib.a_2;
import com.yalantis.multiselection.lib.b_2;

import dev.mixaudio.withVideo.mixer.R;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectFragment extends BaseFragment {
    private a_2<VideoModel> selector;
    private VideoGalleryAdapter videoAdapter;
    private VideoSelectAdapter selectedAdapter;
    private List<VideoModel> selectedVideos = new ArrayList<>();
    private List<VideoModel> allVideos = new ArrayList<>();
    private TextView emptyText;
    private View folderView;
    /**
     * Compares each gallery item's path with the broadcast "model" string; on a match it calls
     * videoAdapter.i and h with that index and passes the returned model to selectedAdapter.a with
     * false.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "update_choose_video":
                        String modelChoose = intent.getStringExtra("model");

                        for (int i = 0; i < videoAdapter.f().a(); i++) {
                            VideoModel videoModel = videoAdapter.f().c(i);
                            if (videoModel.getPath().equals(modelChoose)) {
                                VideoModel model = videoAdapter.i(i);
                                videoAdapter.h(i);
                                selectedAdapter.a(model, false);
                            }
                        }

                        break;
                }
            }
        }
    };

    public static VideoSelectFragment newInstance() {
        Bundle args = new Bundle();
        VideoSelectFragment fragment = new VideoSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().setTitle(getString(R.string.select_file));
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_details_gallery_folder);
        getToolbar().setOnMenuItemClickListener(this::onMenuItemClick);
    }

    private boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // syncSelection runs first, so the count and the durations below use the selector's
            // current picks.
            case R.id.action_select_file:
                syncSelection();
                if (selectedVideos.size() < 2) {
                    Toast.makeText(getContext(), getString(R.string.you_need_to_have), Toast.LENGTH_SHORT).show();
                } else {
                    long duration = 0;
                    // Durations are summed as longs; for example, 12000 and 30500 give 42500. Each
                    // duration must parse as an integer.
                    for (VideoModel videoModel : selectedVideos) duration += Long.parseLong(videoModel.getDuration());

                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("list_video", (ArrayList<? extends Parcelable>) selectedVideos);
                    bundle.putLong("duration_video_merger", duration);
                    replaceFragment(MergerFragment.newInstance(bundle), stopped);
                }
                break;
            case R.id.item_search:

                // Starts from a fresh video list and removes each selected video by path. The
                // break after the first removal keeps the inner loop from iterating on over a list
                // it has just changed.
                List<VideoModel> videoModels = FileUtils.getVideos(getContext(), 0, null, true, true);

                if (selector.getSelectedItems().size() > 0) {
                    selectedVideos = selector.getSelectedItems();
                    for (VideoModel videoModel : selectedVideos) {
                        for (VideoModel candidate : videoModels) {
                            if (videoModel.getPath().equals(candidate.getPath())) {
                                videoModels.remove(candidate);
                                break;
                            }
                        }
                    }

                }

                Bundle pickerBundle = new Bundle();
                pickerBundle.putParcelableArrayList("list_video", (ArrayList<? extends Parcelable>) videoModels);
                addWithAnimation(VideoPickerFragment.newInstance(pickerBundle), stopped);
                break;
        }
        return true;
    }

    /**
     * Always returns false; only the refresh of selectedVideos matters.
     */
    public boolean syncSelection() {
        selectedVideos = selector.getSelectedItems();
        return false;
    }

    /**
     * Attaches both adapters to the builder, which must happen before initViews builds the
     * selector from it. An empty device list shows the empty text and hides the selection view.
     */
    private void setupAdapters(b_2<VideoModel> builder) {
        allVideos = FileUtils.getVideos(getContext(), 0, null, true, true);
        //create and setup callback for item click
        videoAdapter = new VideoGalleryAdapter(getContext(),
                this::onItemSelected);
        selectedAdapter = new VideoSelectAdapter(getContext(),
                this::onItemDeselected);
        //setup data

        videoAdapter.a(allVideos);


        //setup adapters for item select
        builder.a(videoAdapter)
                .a(selectedAdapter);

        if (allVideos.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            folderView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            folderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter click callbacks forward the index to the selector; this works only because clicks
     * arrive after initViews has built it.
     */
    private void onItemSelected(int i) {
        selector.a(i);
    }

    private void onItemDeselected(int i) {
        selector.b(i);
    }

    @Override
    public void initViews() {
        emptyText = findView(R.id.tv_no_audio);
        folderView = findView(R.id.viewDetailsSelectFolder);
        //create builder for select items
        b_2<VideoModel> builder = new b_2<>(VideoModel.class)
                .a(getActivity())
                .a((ViewGroup) findView(R.id.viewDetailsSelectFolder))
                .a(62.0F);

        setupAdapters(builder);
        //build itemSelector
        selector = builder.a();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_choose_video");
        registerAppReceiver(updateReceiver, intentFilter);
    }

    /**
     * requireContext throws IllegalStateException once the fragment is detached; that case is
     * printed so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            requireContext().unregisterReceiver(updateReceiver);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_details_select_folder;
    }
}
