/*
 * Shows the device's videos for one editing action, lets the user search and sort them, and sends
 * a tap to the editor for that action. setupToolbar reads the action and the stored sort order and
 * builds the search and sort menus. loadVideos fills allVideos off the main thread; a search
 * narrows videos, which is what the adapter shows and what taps index. Cutter and merger open at
 * once. Speed and add music first run ffmpeg on the file and decide from its stream report in
 * onFailure.
 */
package com.fenlenor.studio.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.studio.activity.MainActivity;
import com.fenlenor.studio.adapter.VideoListAdapter;
import com.fenlenor.studio.model.VideoModel;
import com.fenlenor.studio.util.FileUtils;
import com.fenlenor.studio.util.FormatChecker;
import com.fenlenor.studio.util.Logger;
import com.fenlenor.studio.utils.PreferenceStore;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import dev.mixaudio.withVideo.mixer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists stored videos for one editing action, picked by the "action" argument, and opens the
 * matching editor when a row is tapped.
 */
public class VideoListFragment extends BaseFragment implements VideoListAdapter.VideoItemListener {
    private TextView emptyView;

    private RecyclerView recyclerView;

    private VideoListAdapter adapter;

    /**
     * The list on screen: a copy of allVideos after each load, or the search result after
     * filterVideos. onItemClick, openEditor and runFFmpeg index into it by adapter position.
     */
    private List<VideoModel> videos = new ArrayList<>();
    /**
     * Every video from the last load; searches filter this list.
     */
    private List<VideoModel> allVideos = new ArrayList<>();
    /**
     * Index of the editing action: 0 cutter, 1 speed, 2 merger, 3 add music. This matches the
     * titles array and the openEditor switch.
     */
    private int action = 0;
    private boolean allowAvi = true;
    private String[] titles;
    private MenuItem[] sortItems;
    private boolean loading = false;
    /**
     * Sort code passed to FileUtils.getVideos: 0 A to Z, 1 Z to A, 2 date ascending, 3 date
     * descending, which is the default.
     */
    private int sortOrder = 3;
    private ProgressBar progressBar;
    private SearchView searchView;
    /**
     * Shared ffmpeg runner taken in initViews and used by runFFmpeg.
     */
    private FFmpeg ffmpeg;

    public static VideoListFragment newInstance(Bundle data) {
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_video;
    }

    @Override
    public void initViews() {
        ffmpeg = FFmpeg.getInstance(getContext());
        videos = new ArrayList<>();
        adapter = new VideoListAdapter(videos , this, getContext(), false);
        progressBar = findView(R.id.progressbar);
        emptyView = findView(R.id.tv_no_video);
        recyclerView = findView(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Scrolling takes focus off the search field; searchView stays null until setupSearch has
        // run.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(searchView != null){
                    searchView.clearFocus();
                }
            }
        });
        loadVideos();
    }

    private void setupSearch(Toolbar toolbar) {
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterVideos(newText);
                return true;
            }
        });
    }

    /**
     * Replaces videos with a new filtered list and hands it to the adapter. If filtering throws,
     * the trace is printed and the current list stays on screen.
     */
    private void filterVideos(String text){
        try {
            videos = FileUtils.filterVideos(allVideos, text);
            adapter.updateVideos(videos);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // Falls back to 3, date descending, when no order has been stored yet.
        sortOrder = PreferenceStore.getInstance().get("choose_sort_order", Integer.class, 3);
        // A missing argument falls back to 0, the cutter.
        action = getArguments().getInt("action", 0);

        if(action == 1){
            allowAvi = false;
        }

        titles = new String[]{
                getString(R.string.cutter),
                getString(R.string.speed),
                getString(R.string.merger),
                getString(R.string.add_music)
        };


        // titles is indexed by action, so the argument must be 0 to 3.
        getToolbar().setTitle(titles[action]);
        // The menu is cleared before inflating so items from an earlier screen don't remain.
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_search1);
        setupSearch(getToolbar());
        setupSortMenu();
    }

    private void setupSortMenu() {
        int currentOrder = PreferenceStore.getInstance().get("choose_sort_order", Integer.class, 3);
        // Makes group 0 exclusive-checkable, so checking one sort item unchecks the others in it.
        getToolbar().getMenu().setGroupCheckable(0, true, true);
        MenuItem itemAtoZ = getToolbar().getMenu().findItem(R.id.item_a_z);
        MenuItem itemDateAsc = getToolbar().getMenu().findItem(R.id.item_date_ascending);
        MenuItem itemDateDesc = getToolbar().getMenu().findItem(R.id.item_date_descending);
        MenuItem itemZtoA = getToolbar().getMenu().findItem(R.id.item_z_a);
        // Indexed by the stored sort order
        sortItems = new MenuItem[]{itemAtoZ, itemZtoA, itemDateAsc, itemDateDesc};

        // The stored code picks the item to check, so it must be 0 to 3.
        sortItems[currentOrder].setChecked(true);
        itemAtoZ.setOnMenuItemClickListener(item -> onAzSelected(item));
        itemZtoA.setOnMenuItemClickListener(item -> onZaSelected(item));
        itemDateAsc.setOnMenuItemClickListener(item -> onDateAscSelected(item));
        itemDateDesc.setOnMenuItemClickListener(item -> onDateDescSelected(item));
    }


    private boolean onAzSelected(MenuItem item){
        return applySort(0, item);
    }

    private boolean onZaSelected(MenuItem item){
        return applySort(1, item);
    }

    private boolean onDateAscSelected(MenuItem item){
        return applySort(2, item);
    }

    private boolean onDateDescSelected(MenuItem item){
        return applySort(3, item);
    }

    /**
     * Sets the order before loadVideos so the background read uses the new code. It then checks
     * the chosen item and stores the code, which setupToolbar and setupSortMenu read back later.
     * Returning true marks the click as handled.
     */
    private boolean applySort(int sortCode, @NonNull MenuItem item) {
        sortOrder = sortCode;
        progressBar.setVisibility(View.VISIBLE);
        loadVideos();
        item.setChecked(true);
        PreferenceStore.getInstance().put("choose_sort_order", sortCode);
        return true;
    }

    private void updateEmptyView(){
        // The empty text shows only when the list on screen has no rows.
        if(videos.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The videos are read on the thread pool; the lists are refilled in onPostExecute, on the main
     * thread, and the adapter is notified after the progress bar is hidden.
     */
    private void loadVideos() {
        progressBar.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, List<VideoModel>>(){
            @Override
            protected List<VideoModel> doInBackground(Void... voids) {
                // Lists every video on the device with the current sortOrder, whatever the action.
                return FileUtils.getVideos(getContext(), sortOrder, null, true, false);
            }

            @Override
            protected void onPostExecute(List<VideoModel> result) {
                super.onPostExecute(result);
                // Both lists are refilled in place, so an active search filter is dropped and the
                // full list shows after every load.
                allVideos.clear();
                allVideos.addAll(result);
                videos.clear();
                videos.addAll(allVideos);
                progressBar.setVisibility(View.GONE);
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onItemClick(int position) {
        // A position of -1 is ignored.
        if(position == -1) return;
        FileUtils.hideKeyboard(getActivity());

        if(searchView != null){
            searchView.clearFocus();
        }
        // Speed refuses any path that contains ".avi" anywhere as a plain substring, before ffmpeg
        // is run.
        if(action == 1 &&
                videos.get(position).getPath().contains(".avi")){
            Toast.makeText(getContext(), getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
            return;
        }
        openEditor(action, position);
        // Navigation is hidden for every action except speed, whose screen is added on top of this
        // one instead of replacing it. For add music it is hidden before ffmpeg has answered.
        if (action != 1) {
            ((MainActivity) getActivity()).setNavigationVisible(false);
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Returning false leaves long presses unhandled.
        return false;
    }

    @Override
    public void onMoreClick(int position) {

    }

    /**
     * Builds a bundle with the action, path and model of the tapped row. Only cases 0 and 2 use
     * it; for 1 and 3, runFFmpeg builds the editor's bundle.
     */
    private void openEditor(int action, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        bundle.putString("path_video", videos.get(position).getPath());
        bundle.putParcelable("video_model", videos.get(position));
        // Actions follow the titles: cutter, speed, merger, add music
        switch (action) {
            case 0:
                replaceWithAnimation(CutterFragment.newInstance(bundle), stopped);
                break;
            case 1:
                // With only an input and no output, ffmpeg reports the file's streams and ends
                // with an error, so the editor is opened from onFailure.
                runFFmpeg(new String[]{"-i", videos.get(position).getPath()}, action, position);
                break;
            case 2:
                replaceWithAnimation(MergerFragment.newInstance(bundle), stopped);
                break;
            case 3:
                runFFmpeg(new String[]{"-i", videos.get(position).getPath()}, action, position);
                break;
        }
    }

    // Reads the file's stream info with ffmpeg before opening the editor
    private void runFFmpeg(String[] commands, int action, int position){
        // If another ffmpeg command is still running, execute throws, the trace is printed and no
        // editor opens.
        try {
            ffmpeg.execute(commands, new FFmpegExecuteResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(String output) {
                    Bundle bundle = new Bundle();
                    // The report is read three ways: container format, audio codec and video
                    // codec.
                    String format = FormatChecker.getFormat(output);
                    // A video with no audio codec in the report counts as silent; both editors
                    // receive this as extra_is_silent_video.
                    boolean isSilent = FileUtils.getAudioCodec(output).isEmpty();
                    boolean isH263 =  FileUtils.getVideoCodec(output).contains("h263");

                    // An empty format means FormatChecker found none in the report, so the file is
                    // refused and nothing opens.
                    if(format.length() == 0){
                        Toast.makeText(getContext(),getString(R.string.not_support_this_file), Toast.LENGTH_SHORT ).show();
                        return;
                    }

                    Logger.log("xxx issilent video: " + isSilent);
                    switch (action){
                        case 1:
                            // Speed also refuses h263 video.
                            if( isH263){
                                Toast.makeText(getContext(),getString(R.string.not_support_this_file), Toast.LENGTH_SHORT ).show();
                                return;
                            }
                            bundle.putBoolean("extra_is_silent_video", isSilent);
                            // position and videos are read when ffmpeg answers, so they must still
                            // refer to the tapped row.
                            bundle.putString("path_video", videos.get(position).getPath());
                            bundle.putParcelable("video_model", videos.get(position));
                            SpeedFragment fragment = SpeedFragment.newInstance(bundle);
                            // Speed is added on top of this list, while add music below replaces
                            // it.
                            addWithAnimationAndBackStack(fragment, stopped);
                            break;
                        case 3:
                            bundle.putInt("action", action);
                            bundle.putString("path_video", videos.get(position).getPath());
                            bundle.putParcelable("video_model", videos.get(position));
                            bundle.putBoolean("extra_is_silent_video", isSilent);
                            replaceWithAnimation(AddMusicFragment.newInstance(bundle), stopped);
                            break;
                    }
                }

                @Override
                public void onSuccess(String output) {

                }

                @Override
                public void onFinish() {
                    Logger.log("aaaaaaaaaa");
                }

                @Override
                public void onProgress(String s) {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

}
