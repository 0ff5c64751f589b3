/*
 * Lets the user pick one video from the list passed in the arguments. The list appears with its
 * search field already expanded, and typing narrows it through FileUtils.filterVideos. A tap
 * broadcasts the chosen file's path as "update_choose_video" with the "model" extra, then pops
 * this fragment off the back stack.
 */
package com.fenlenor.studio.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.studio.adapter.VideoListAdapter;
import com.fenlenor.studio.model.VideoModel;
import com.fenlenor.studio.util.FileUtils;

import dev.mixaudio.withVideo.mixer.R;

import java.util.ArrayList;
import java.util.List;

public class VideoPickerFragment extends BaseFragment implements VideoListAdapter.VideoItemListener {
    private RecyclerView recyclerView;

    private VideoListAdapter adapter;

    /**
     * Empty until the first search; while it is empty, onItemClick indexes allVideos instead.
     */
    private List<VideoModel> filteredVideos = new ArrayList<>();
    private List<VideoModel> allVideos = new ArrayList<>();

    private SearchView searchView;

    public static VideoPickerFragment newInstance(Bundle data) {
        VideoPickerFragment fragment = new VideoPickerFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void initViews() {
        allVideos.clear();
        // The argument list is copied into this fragment's own list, which the adapter shows until
        // a search replaces it.
        allVideos.addAll(getArguments().getParcelableArrayList("list_video"));
        adapter = new VideoListAdapter(allVideos, this, getContext(), false);

        recyclerView = findView(R.id.rv_audio);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        Toolbar toolbar = findView(R.id.toolbar);

        toolbar.setTitle(R.string.select_file);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_search);
        setupSearch(toolbar);
    }

    /**
     * Drops search focus before popping, as onItemClick does.
     */
    private void hideKeyboardAndPop() {
        if (searchView != null) {
            searchView.clearFocus();
        }
        getFragmentManager().popBackStack();
    }

    private void setupSearch(Toolbar toolbar) {
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Opens the search field expanded as soon as the screen appears.
        searchView.onActionViewExpanded();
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

    private void filterVideos(String text) {
        filteredVideos = FileUtils.filterVideos(allVideos, text);
        adapter.updateVideos(filteredVideos);

    }

    @Override
    public void onItemClick(int position) {
        if (position == -1) return;
        // Before any search, filteredVideos is empty, so a tap at position 2 takes
        // allVideos.get(2), the row shown. After a search, the same position reads the filtered
        // list.
        VideoModel model = filteredVideos.size() == 0 ? allVideos.get(position) : filteredVideos.get(position);

        if (searchView != null) {
            searchView.clearFocus();
        }
        // Only the path is sent, not the model itself.
        getContext().sendBroadcast(new Intent("update_choose_video").putExtra("model", model.getPath()));
        // Pops right after the broadcast, so the pick also closes the picker.
        getFragmentManager().popBackStack();
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    @Override
    public void onMoreClick(int position) {

    }

    @Override
    public void onDestroy() {
        // Takes focus off the search field before the fragment goes away.
        if (searchView != null) {
            searchView.clearFocus();
        }
        super.onDestroy();
    }
}
