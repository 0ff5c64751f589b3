/*
 * Shows the video files of one storage folder, named by the "check_studio" argument, in a
 * RecyclerView and lets the user play, share, open, inspect, rename and delete them. initViews
 * builds the adapter over the videos list and starts LoadVideosTask, which reads the files off the
 * main thread and refills videos and loadedVideos in place. The bulk delete, the single-file
 * delete, a rename and a sort-order broadcast each rerun that task. Selection works in two ways:
 * the adapter's own selection, read by hasSelection, deleteSelected and toggleSelectAll and
 * reported to a SelectionListener, and an ActionMode path that keeps its own selectedVideos and
 * selectedCount. Row clicks and the options bottom sheet store selectedPosition, which the later
 * actions use to pick their video from videos.
 */
package com.fenlenor.studio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.studio.activity.MainActivity;
import com.fenlenor.studio.adapter.VideoAdapter;
import com.fenlenor.studio.adapter.VideoListAdapter;
import com.fenlenor.studio.callback.FileNameListener;
import com.fenlenor.studio.custom.LayoutMangager;
import com.fenlenor.studio.dialog.DetailDialog;
import com.fenlenor.studio.dialog.SaveFileDialog2;
import com.fenlenor.studio.util.FileUtils;
import com.fenlenor.studio.util.FormatChecker;
import com.fenlenor.studio.util.Logger;
import com.fenlenor.studio.utils.PreferenceStore;
import com.fenlenor.studio.model.VideoModel;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import dev.mixaudio.withVideo.mixer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StudioDetailFragment extends BaseFragment implements VideoListAdapter.VideoItemListener,
    VideoAdapter.VideoAdapterListener, FileNameListener {

    /**
     * Scrolls to position 0 first, then passes the query to the adapter, which does the matching.
     */
    public void filterVideos(String query) {
        recyclerView.scrollToPosition(0);
        videoAdapter.filter(query);
    }

    /**
     * Receives the adapter-side selection count from toggleSelectAll and onItemLongClick.
     * toggleSelectAll calls it without a null check, so the host must set it before that method
     * can run.
     */
    public interface SelectionListener {
        void onSelectedCountChanged(int selectedCount);
    }
    private SelectionListener listener;
    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }
    private MainActivity activity;
    private RecyclerView recyclerView;
    private VideoAdapter videoAdapter;
    /**
     * The list given to the adapter constructor and indexed by every position-based action.
     * LoadVideosTask clears and refills this list instead of assigning a new one.
     */
    private List<VideoModel> videos = new ArrayList<>();
    /**
     * Holds the latest load result. LoadVideosTask copies it into videos and passes it to
     * videoAdapter.setData.
     */
    private List<VideoModel> loadedVideos = new ArrayList<>();
    /**
     * Videos checked while the action mode is open. onItemCheckChanged and selectAll keep it in
     * step with selectedCount, and onDestroyActionMode clears it.
     */
    private List<VideoModel> selectedVideos = new ArrayList<>();
    private TextView emptyView;
    /**
     * Relative folder path taken from the arguments. It is passed to FileUtils.loadVideos and is
     * put after the external storage root when a file is renamed. When it is null, initViews stops
     * before creating the adapter or finding the views.
     */
    private String section = null;
    private ActionMode actionMode = null;
    /**
     * Sort code passed to FileUtils.loadVideos. The value 3 is the default both for the stored
     * preference and for a broadcast that has no extra.
     */
    private int sortOrder = 3;
    /**
     * Index into videos of the row last clicked or whose menu was opened. openPlayer, sharing,
     * details, delete and rename read it later.
     */
    private int selectedPosition = 0;
    public int selectedCount = 0;
    public boolean actionModeActive = false;
    public boolean allSelected = false;
    /**
     * Set when onItemCheckChanged brings selectedCount to 0 and cleared by startActionMode. While
     * it is set, selectAll and confirmDelete do nothing.
     */
    private boolean selectionLocked = false;
    private SaveFileDialog2 renameDialog;
    private ProgressBar progressBar;
    private BottomSheetDialog bottomSheet;
    private long lastClickTime = 0L;

    public static StudioDetailFragment newInstance(Bundle bundle) {
        StudioDetailFragment fragment = new StudioDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Drops the adapter's selection and redraws every row. Does nothing before initViews has
     * created the adapter.
     */
    public void refreshAdapter() {
        if (videoAdapter != null) {
            videoAdapter.clearSelection();
            videoAdapter.notifyDataSetChanged();
        }
    }

    public boolean hasSelection() {
        return videoAdapter.getSelectedCount() > 0;
    }

    /**
     * Works on the adapter's selection, not on selectedVideos. For each item it removes the media
     * entry, deletes the file if it exists and removes the row. Afterwards it clears the selection
     * and reloads from disk so the list matches the folder again. An empty selection returns at
     * once, with no reload.
     */
    public void deleteSelected() {
        List<VideoModel> selected = videoAdapter.getSelectedItems();
        if (selected.isEmpty()) return;
        for (VideoModel item : selected) {
            FileUtils.removeMediaEntry(requireContext(), item.getPath());
            File file = new File(item.getPath());
            if (file.exists()) file.delete();
            videoAdapter.removeItem(item);
        }
        updateEmptyView();
        videoAdapter.clearSelection();
        videoAdapter.notifyDataSetChanged();
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void toggleSelectAll() {
        // Only toggles a selection that already exists. With nothing selected, the listener is not
        // called.
        if (videoAdapter.getSelectedCount() == 0) return;
        // Selects all unless everything is already selected. With 10 videos and 4 selected,
        // checkAll is true and the listener gets 10. With 10 of 10 selected, everything is cleared
        // and the listener gets 0.
        boolean checkAll = videoAdapter.getSelectedCount() != videos.size();
        for (VideoModel item : videos) {
            item.setChecked(checkAll);
        }
        videoAdapter.notifyDataSetChanged();
        if (checkAll) {
            videoAdapter.selectAll();
            listener.onSelectedCountChanged(videos.size());
        } else {
            videoAdapter.clearSelection();
            listener.onSelectedCountChanged(0);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to be a MainActivity, and a ClassCastException
        // follows otherwise. startActionMode uses this reference to start the support action mode.
        this.activity = (MainActivity) context;
    }

    /**
     * Opens the contextual action bar for choosing several videos. Creating it unchecks every
     * video and sets the title to "0". Destroying it resets selectedCount, allSelected and
     * selectedVideos and unchecks everything again, so each session starts and ends with nothing
     * selected.
     */
    public void startActionMode() {
        selectionLocked = false;
        activity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionModeActive = true;
                for (VideoModel video : videos) {
                    video.setChecked(false);
                }
                StudioDetailFragment.this.videoAdapter.notifyDataSetChanged();
                actionMode = mode;
                actionMode.setTitle("0");
                activity.getMenuInflater().inflate(R.menu.setting_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu did not change after it was
                // created.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Delete asks for confirmation first. Check-all checks every video shown. Any
                // other item id falls through and is still reported as handled.
                switch (item.getItemId()) {
                    case R.id.item_delete:
                        confirmDelete(mode);
                        break;
                    case R.id.item_check_all:
                        selectAll();
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionModeActive = false;
                allSelected = false;
                selectedCount = 0;
                if (selectedVideos != null) selectedVideos.clear();
                for (VideoModel video : videos) {
                    video.setChecked(false);
                }
                videoAdapter.notifyDataSetChanged();
                actionMode = null;
            }
        });
    }
    /**
     * Checks every video and fills selectedVideos with all of them, so the title becomes the
     * total, e.g. "7" for seven videos. Does nothing when everything is already selected or
     * selection is locked; it never unselects.
     */
    private void selectAll() {
        if (selectionLocked) return;
        if (!allSelected) {
            selectedCount = videos.size();
            allSelected = true;
            for (VideoModel video : videos) {
                video.setChecked(true);
            }
            videoAdapter.notifyDataSetChanged();
            if (actionMode != null) {
                actionMode.setTitle("" + selectedCount);
            }
            selectedVideos.clear();
            selectedVideos.addAll(videos);
        }
    }

    /**
     * selectedCount drops by one per file, so it ends at 0 when it matched selectedVideos. Each
     * deleted file leaves the shown list; selectedVideos itself is cleared later in
     * onDestroyActionMode. The "update_delete_video" broadcast tells other receivers the files are
     * gone.
     */
    private void deleteSelectedFiles() {
        if (selectedVideos.size() == 0) return;
        for (VideoModel video : selectedVideos) {
            selectedCount--;
            new File(video.getPath()).delete();
            FormatChecker.notifyDeleted(requireContext(), video.getPath());
            videoAdapter.removeItem(video);
        }
        // Runs after all rows are gone: shows the empty text if needed, closes any bottom sheet
        // and the keyboard, writes the reduced count into the title and redraws.
        updateEmptyView();
        cleanupAfterAction();
        updateSelectedCount();
        notifyAdapter();
        requireContext().sendBroadcast(new Intent("update_delete_video"));
    }

    private void notifyAdapter() {
        videoAdapter.notifyDataSetChanged();
    }

    private void cleanupAfterAction() {
        dismissBottomSheet();
        FileUtils.hideKeyboard(getActivity());
    }

    /**
     * Shows the "no video" text only while videos is empty.
     */
    private void updateEmptyView() {
        if (videos.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Asks before deleting the action-mode selection. No dialog appears when selection is locked
     * or selectedVideos is empty. Yes runs deleteAndExit with this mode, and No only dismisses.
     */
    private void confirmDelete(ActionMode mode) {
        if (selectionLocked) return;
        if (selectedVideos.size() == 0) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no, (dialog, id) -> dismissDialog(dialog, id));
        builder.setPositiveButton(android.R.string.yes, (dialog, id) -> deleteAndExit(mode, dialog, id));
        builder.create().show();
    }
    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Deletes the files while the mode is still open, so updateSelectedCount still has an
     * actionMode for the title. Only then does it reset the flags and finish the mode, and
     * finishing runs onDestroyActionMode's cleanup.
     */
    private void deleteAndExit(ActionMode mode, DialogInterface dialog, int id) {
        deleteSelectedFiles();
        actionModeActive = false;
        allSelected = false;
        videoAdapter.notifyDataSetChanged();
        mode.finish();
    }

    /**
     * Writes selectedCount into the action mode title, and both branches give the same text, e.g.
     * "3" for three. Needs actionMode to be non-null.
     */
    public void updateSelectedCount() {
        if (selectedCount == 0) {
            actionMode.setTitle("0");
        } else actionMode.setTitle("" + selectedCount);
    }

    /**
     * Gets the row's CheckBox after its state changed. A checked box adds the video and counts it
     * only if it is not already there. An unchecked box removes and uncounts it only if it is
     * there, so repeated events for one row don't make the count drift. Position -1 is ignored.
     */
    public void onItemCheckChanged(View v, int position) {
        if (position == -1) return;
        refreshParentList(false);
        CheckBox checkBox = (CheckBox) v;
        if (checkBox.isChecked()) {
            if (!selectedVideos.contains(videos.get(position))) {
                selectedVideos.add(videos.get(position));
                selectedCount++;
                updateSelectedCount();
            }
        } else {
            if (selectedVideos.contains(videos.get(position))) {
                selectedVideos.remove(videos.get(position));
                selectedCount--;
                updateSelectedCount();
            }
        }
        // allSelected follows whether every shown video is checked: 5 of 5 sets it and 4 of 5
        // clears it. Clearing it lets the check-all item work again after the user unchecks one
        // row by hand.
        if (selectedCount == videos.size()) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        // Nothing left selected: lock selection and close the action mode
        if (selectedCount == 0) {
            selectionLocked = true;
            actionMode.setTitle(selectedCount + " ");
            actionMode.finish();
        }
    }

    /**
     * Finds the fragment in view_container and calls its clearSearch with the flag only if it is a
     * StudioFragment; otherwise it returns quietly. Clicks, long clicks, menu opens and
     * scroll-state changes pass false, while the single-file delete and the rename pass true.
     */
    public void refreshParentList(boolean refreshAdapter) {
        Fragment currentFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.view_container);
        if (!(currentFragment instanceof StudioFragment)) return;
        ((StudioFragment) currentFragment).clearSearch(refreshAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio_detail;
    }

    @Override
    public void initViews() {
        sortOrder = PreferenceStore.getInstance().get("current_sort_order",
            Integer.class, 3);
        // getArguments() is used without a null check, so the fragment has to be created through
        // newInstance with a non-null bundle.
        section = getArguments().getString("check_studio", null);
        Logger.debug("xxx section: "+section);
        if (section == null) return;
        boolean shouldShowIcon = false;
        // Only the Cutter and Merger folders turn on the adapter's last flag, which the adapter
        // uses to show an icon.
        if (section.equals("/BVideoEditor/Cutter") ||
            section.equals("/BVideoEditor/Merger")) {
            shouldShowIcon = true;
        }
        videoAdapter = new VideoAdapter(videos, this, this,
            true, shouldShowIcon);
        progressBar = findView(R.id.progressbar);
        emptyView = findView(R.id.tv_no_video);
        recyclerView = findView(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LayoutMangager(getContext()));
        recyclerView.setAdapter(videoAdapter);
        // Every scroll-state change, including the start of a drag, calls
        // refreshParentList(false).
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                refreshParentList(false);
            }
        });
        registerReceivers();
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Listens for the two actions handled by receiver. The inherited registerAppReceiver does the
     * registering, and onDestroy unregisters through the context.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("clear_action_mode");
        intentFilter.addAction("update_choose_sort_order");
        registerAppReceiver(receiver, intentFilter);
    }
    /**
     * On "clear_action_mode" it finishes an open action mode and ignores the broadcast if none is
     * open. On "update_choose_sort_order" it takes the new sort code, defaulting to 3, and
     * reloads. Intents without an action are dropped.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            switch (intent.getAction()) {
                case "clear_action_mode":
                    if (actionMode == null) return;
                    actionMode.finish();
                    break;
                case "update_choose_sort_order":
                    sortOrder = intent.getIntExtra("current_sort_order", 3);
                    new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }
        }
    };
    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver not registered on that
        // context, e.g. when initViews returned before registerReceivers. The catch prints the
        // stack trace and destruction goes on.
        try {
            requireContext().unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Shows the progress bar before the load and hides it afterwards. The files are read on the
     * thread pool; the lists that the adapter shows are refilled on the main thread, then the empty
     * view and the adapter are refreshed.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, List<VideoModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<VideoModel> doInBackground(Void... voids) {
            // Reads section and sortOrder when the task runs on the thread pool. Several tasks can
            // run at once and finish in any order, and the last onPostExecute decides what is
            // shown.
            return FileUtils.loadVideos(getContext(), section, sortOrder);
        }

        @Override
        protected void onPostExecute(List<VideoModel> result) {
            super.onPostExecute(result);
            // After these steps loadedVideos and videos hold the same items in the same order, and
            // the adapter is given loadedVideos.
            loadedVideos.clear();
            loadedVideos.addAll(result);
            videos.clear();
            videos.addAll(loadedVideos);
            videoAdapter.setData(loadedVideos);
            progressBar.setVisibility(View.GONE);
            updateEmptyView();
            notifyAdapter();
        }
    }

    private void toggleEmptyView() {
        if (videos.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(int position) {
        // Stores the row and opens it in the player. -1 is ignored.
        if (position == -1) return;
        selectedPosition = position;
        refreshParentList(false);
        openPlayer();
    }

    @Override
    public boolean onItemLongClick(int position) {
        Logger.debug("xxx callback longclick "+position);
        if (position == -1) return false;
        refreshParentList(false);
        if (listener != null) {
            Logger.debug("xxx 11111111111111111111");
            listener.onSelectedCountChanged(videoAdapter.getSelectedCount());
        } else {
            Logger.debug("xxx 11111111111111111111 22222222");

        }
        return true;
    }

    @Override
    public void onMoreClick(int position) {
        // Sets selectedPosition before building the sheet so that every action in it targets this
        // row.
        if (position == -1) return;
        refreshParentList(false);
        selectedPosition = position;
        showOptionsDialog(selectedPosition);
    }
    private void showOptionsDialog(int position) {
        // The title is the file name up to its first dot, so "clip.v2.mp4" gives "clip" and ".mp4"
        // gives "". The same text is later put into the rename dialog. The sheet is kept in
        // bottomSheet so each action can dismiss it.
        String filePath = videos.get(position).getPath();
        String fileName = new File(filePath).getName();
        String locationTitle = "";
        String[] array = fileName.split("\\.");
        if (array.length > 0) {
            locationTitle = array[0];
        }
        View bottomSheetLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_option_bottom, null);
        final TextView titleTv = bottomSheetLayout.findViewById(R.id.btn_title);
        titleTv.setText(locationTitle);
        View shareBtn = bottomSheetLayout.findViewById(R.id.btn_share);
        View deleteBtn = bottomSheetLayout.findViewById(R.id.btn_delete);
        View detailBtn = bottomSheetLayout.findViewById(R.id.btn_detail);
        View renameBtn = bottomSheetLayout.findViewById(R.id.btn_rename);
        View fileLocationBtn = bottomSheetLayout.findViewById(R.id.btn_open_file);
        shareBtn.setOnClickListener(v -> shareVideo(v));
        deleteBtn.setOnClickListener(v -> deleteVideo(v));
        detailBtn.setOnClickListener(v -> showDetail(v));
        // Copied into an effectively final local so the lambda can capture it.
        String finalLocationTitle = locationTitle;
        renameBtn.setOnClickListener(v -> renameVideo(finalLocationTitle, v));
        fileLocationBtn.setOnClickListener(v -> openWith(v));
        bottomSheet = new BottomSheetDialog(requireContext());
        bottomSheet.setContentView(bottomSheetLayout);
        bottomSheet.show();
    }
    private void shareVideo(View v) {
        sendVideo();
    }
    private void deleteVideo(View v) {
        confirmDeleteVideo();
    }
    private void showDetail(View v) {
        showDetailDialog();
    }
    private void renameVideo(String title, View v) {
        showRenameDialog(title);
    }
    private void openWith(View v) {
        openWithExternalApp();
    }

    private void openPlayer() {
        // Passes the selected VideoModel as the "video_model" parcelable to a new
        // VideoPlayerFragment, which is added with animation and on the back stack.
        Bundle bundle = new Bundle();
        bundle.putParcelable("video_model", videos.get(selectedPosition));
        addWithAnimationAndBackStack(
            VideoPlayerFragment.newInstance(bundle),
            stopped);
    }

    private void openWithExternalApp() {
        VideoModel video = videos.get(selectedPosition);
        Intent openIntent = new Intent();
        openIntent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(),
                "dev.mixaudio.withVideo.mixer.provider",
                new File(video.getPath()));
        } else {
            uri = Uri.fromFile(new File(video.getPath()));
        }
        openIntent.setDataAndType(uri, "video/*");
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(openIntent);
        dismissBottomSheet();
    }

    private void dismissBottomSheet() {
        if (bottomSheet != null)
            bottomSheet.dismiss();
    }

    /**
     * Fills the dialog with the title shown in the options sheet. This fragment is passed as the
     * listener and receives onSave, onCancel, onEmptyName and onNameExists.
     */
    private void showRenameDialog(String title) {
        renameDialog = new SaveFileDialog2(getContext(), this, title, getString(R.string.rename));
        renameDialog.inflateDialog();
        dismissBottomSheet();
    }

    private void showDetailDialog() {
        // Fills the detail dialog's fields from the selected video. The duration string is parsed
        // with Long.parseLong, so non-numeric text throws NumberFormatException. The date is shown
        // as day/month/year with 24-hour time.
        VideoModel video = videos.get(selectedPosition);
        final DetailDialog detailDialog = new DetailDialog(getContext());
        detailDialog.setOnYesClickListener(view -> dismissDetailDialog(detailDialog, view));
        View root = detailDialog.getView();
        TextView tvSize = root.findViewById(R.id.tvSize);
        TextView tvTitle = root.findViewById(R.id.tvTitle);
        TextView tvFilePath = root.findViewById(R.id.tvFilePath);
        TextView tvDuration = root.findViewById(R.id.tvDuaration);
        TextView tvDateTime = root.findViewById(R.id.tvDateTime);
        tvTitle.setText(getResources().getString(R.string.title_audio) + ": " + video.getTitle());
        tvSize.setText(getString(R.string.size) + ": " + FileUtils.formatSize(video.getSize()));
        tvFilePath.setText(getResources().getString(R.string.path) + ": " + video.getPath());
        tvDuration.setText(getResources().getString(R.string.duration) + ": " +
            FileUtils.formatDuration(Long.parseLong(video.getDuration())));
        tvDateTime.setText(getString(R.string.date_time) + ": " +
            FileUtils.formatDate(String.valueOf(video.getDate()), "dd/MM/yyyy HH:mm:ss"));
        dismissBottomSheet();
    }
    private static void dismissDetailDialog(DetailDialog detailDialog, View view) {
        detailDialog.dismiss();
    }

    private void confirmDeleteVideo() {
        // The video is taken now, so Yes deletes this one even if selectedPosition changes while
        // the dialog is open. The sheet is dismissed right after the dialog is shown.
        final VideoModel video = videos.get(selectedPosition);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no, (dialog, id) -> cancelDialog(dialog, id));
        builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, id) -> deleteVideoFile(video, dialog, id));
        builder.create().show();
        dismissBottomSheet();
    }
    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void deleteVideoFile(VideoModel video, DialogInterface dialog, int id) {
        // The row is not removed directly; the reload from disk drops it. updateEmptyView runs
        // before that reload ends and so sees the old list, and LoadVideosTask updates the empty
        // view again when it finishes.
        new File(video.getPath()).delete();
        FormatChecker.notifyDeleted(getContext(), video.getPath());
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        updateEmptyView();
        refreshParentList(true);
    }

    private void sendVideo() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Uri uri;
        // Builds the Uri the same way as openWithExternalApp and shares it as EXTRA_STREAM through
        // a chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(),
                "dev.mixaudio.withVideo.mixer.provider",
                new File(videos.get(selectedPosition).getPath()));
        } else {
            uri = Uri.fromFile(new File(videos.get(selectedPosition).getPath()));
        }
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.share_file)));
        dismissBottomSheet();
    }

    @Override
    public void onSave(String name) {
        renameFile(name);
    }
    /**
     * The target path is the external storage root, then section, a separator, the new name, and
     * the extension appended directly, e.g. root + "/BVideoEditor/Cutter" + "/" + "clip2" +
     * extension. An existing target, or a move that fails, only shows a toast and leaves the dialog
     * open.
     */
    private void renameFile(String name) {
        VideoModel video = videos.get(selectedPosition);
        File oldFile = new File(video.getPath());
        String destFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + section + File.separator
            + name + FileUtils.getExtension(video.getPath());
        File newFile = new File(destFilePath);
        if (newFile.exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!moveFile(oldFile, newFile)) {
                Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                return;
            }
            // Only runs after a successful move. The same VideoModel gets the new name and path,
            // and the folder is then reloaded as well.
            FormatChecker.notifyRenamed(video.getPath(), destFilePath, name, requireContext());
            video.setName(newFile.getName());
            video.setPath(newFile.getPath());
            videos.set(selectedPosition, video);
            new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            refreshParentList(true);
            dismissRenameDialog();
        }
    }

    private void dismissRenameDialog() {
        if (renameDialog != null) renameDialog.dismiss();
    }

    /**
     * Moves the file with File.renameTo only. Returns false when the file or its folder is missing
     * or the rename fails, and renameFile then shows a toast.
     */
    private boolean moveFile(File inputFile, File outputFile) {
        File sourceDir = inputFile.getParentFile();
        if (sourceDir.exists() && inputFile.exists()) {
            if (inputFile.renameTo(outputFile)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onCancel() {
        dismissRenameDialog();
    }

    @Override
    public void onEmptyName() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNameExists() {
        Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
    }
}
