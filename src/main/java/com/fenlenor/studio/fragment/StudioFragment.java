/*
 * Hosts a four-tab studio screen (cutter, speed, merger, add music) whose pages sit in a ViewPager
 * and are driven from one shared toolbar. Toolbar actions for delete, select-all and search are
 * sent to every added StudioDetailFragment page. Sort choices are saved to PreferenceStore and
 * broadcast. Pages report their selection count back through SelectionListener, and
 * setSelectedCount swaps the toolbar between selection mode and search mode. setupToolbar has to
 * have set menu and toolbar before setSelectedCount runs, and setupTabs has to have set viewPager
 * before any search or menu action.
 */
package com.fenlenor.studio.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenlenor.studio.adapter.EditorPagerAdapter;
import com.fenlenor.studio.util.FileUtils;
import com.fenlenor.studio.util.Logger;
import com.fenlenor.studio.utils.PreferenceStore;
import com.google.android.material.tabs.TabLayout;

import dev.mixaudio.withVideo.mixer.R;

public class StudioFragment extends BaseFragment implements StudioDetailFragment.SelectionListener {

    private SearchView searchView;
    private Toolbar toolbar;
    private Menu menu;
    /**
     * Holds the last added detail page reached by the query-change loop, not necessarily the
     * visible page.
     */
    private StudioDetailFragment currentFragment;
    private MenuItem[] menuItems;

    public static final int TAB_CUTTER = 0;
    public static final int TAB_SPEED = 1;
    public static final int TAB_MERGER = 2;
    public static final int TAB_ADD_MUSIC = 3;

    /**
     * Written nowhere in this class; the toolbar state is driven directly through
     * setSelectedCount.
     */
    private int selectionCount = 0;
    private int openFragment = 0;
    private ViewPager viewPager;
    private EditorPagerAdapter pagerAdapter;

    private void setupTabs() {
        // The caller passes the starting tab under "open_fragment"; with no such key the cutter
        // tab opens.
        openFragment = getArguments().getInt("open_fragment", TAB_CUTTER);
        pagerAdapter = new EditorPagerAdapter(getChildFragmentManager(), this);

        viewPager = findView(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 next to the current page covers all four pages, so every page can stay
        // alive for the broadcast-style loops below.
        viewPager.setOffscreenPageLimit(3);

        TabLayout tabLayout = findView(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // Titles are set after setupWithViewPager because that call rebuilds the tabs from the
        // adapter.
        tabLayout.getTabAt(TAB_CUTTER).setText(getString(R.string.cutter));
        tabLayout.getTabAt(TAB_SPEED).setText(getString(R.string.speed));
        tabLayout.getTabAt(TAB_MERGER).setText(getString(R.string.merger));
        tabLayout.getTabAt(TAB_ADD_MUSIC).setText(getString(R.string.add_music));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs drops any selection: the toolbar goes back to search mode and
                // each added page refreshes its list.
                setSelectedCount(0);
                PagerAdapter adapter = viewPager.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    // Pages that are not attached yet are skipped by the isAdded check, so only
                    // live pages are refreshed.
                    Fragment item = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
                    if (item.isAdded() && item instanceof StudioDetailFragment) {
                        ((StudioDetailFragment) item).refreshAdapter();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        Logger.log(" open nnnnn " + openFragment);

        // Only 0, 1 and 3 are matched directly; any other value falls through to the merger tab,
        // so 2 or an unknown 7 both open TAB_MERGER.
        if (openFragment == TAB_CUTTER) {
            viewPager.setCurrentItem(TAB_CUTTER);
        } else if (openFragment == TAB_SPEED) {
            viewPager.setCurrentItem(TAB_SPEED);
        } else if (openFragment == TAB_ADD_MUSIC) {
            viewPager.setCurrentItem(TAB_ADD_MUSIC);
        } else {
            viewPager.setCurrentItem(TAB_MERGER);
        }

        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void initViews() {
        setupTabs();
    }

    @Override
    public void setupToolbar() {
        toolbar = findView(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.inflateMenu(R.menu.menu_studio);
        // menu is stored before setSelectedCount runs, because that method changes group
        // visibility on it.
        menu = toolbar.getMenu();
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        setSelectedCount(0);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);
        setupSearch();
    }

    private void onBackClicked(View v) {
        FileUtils.hideKeyboard(getActivity());
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Clear the whole back stack before returning home
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        navigateTo(HomeFragment.newInstance());
    }

    private boolean onMenuItemClicked(MenuItem item) {
        // Delete and select-all fall through to return false. The sort item returns false so its
        // submenu can open, and the four sort entries map to orders 0 to 3.
        switch (item.getItemId()) {
            case R.id.action_delete_all:
                showDeleteConfirm();
                break;
            case R.id.action_select_all:
                selectAll();
                break;
            case R.id.action_sort:
                return false;
            case R.id.item_a_z:
                return applySortOrder(0);
            case R.id.item_z_a:
                return applySortOrder(1);
            case R.id.item_date_ascending:
                return applySortOrder(2);
            case R.id.item_date_descending:
                return applySortOrder(3);
        }
        return false;
    }

    private void showDeleteConfirm() {
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.delete_file)
                .setMessage(R.string.delete_this_record)
                .setPositiveButton(android.R.string.ok, this::deleteAllRecords)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Runs only from the dialog's OK button; each added page deletes its own selection, then the
     * toolbar leaves selection mode.
     */
    private void deleteAllRecords(DialogInterface dialog, int which) {
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment item = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
            if (item.isAdded() && item instanceof StudioDetailFragment) {
                ((StudioDetailFragment) item).deleteSelected();
            }
        }
        setSelectedCount(0);
    }

    /**
     * The order is saved first so readers of the preference and receivers of the broadcast see the
     * same value; returning true marks the click as handled.
     */
    private boolean applySortOrder(int sortOrder) {
        PreferenceStore.getInstance().put("current_sort_order", sortOrder);
        getContext().sendBroadcast(new Intent("update_choose_sort_order").putExtra("current_sort_order", sortOrder));
        return true;
    }

    private void setupSearch() {
        searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.item_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true consumes the submit, since filtering already happens on every
                // text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every added page is filtered with the same query, not just the visible tab.
                PagerAdapter adapter = viewPager.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment item = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
                    if (item.isAdded() && item instanceof StudioDetailFragment) {
                        currentFragment = ((StudioDetailFragment) item);
                        if (null != currentFragment) {
                            currentFragment.filterVideos(query);
                        }
                    }
                }
                return true;
            }
        });

        searchView.setOnSearchClickListener(this::onSearchOpened);
        searchView.setOnCloseListener(this::onSearchClosed);
    }

    private void onSearchOpened(View v) {
        // Sorting is hidden while the search field is open and shown again when it closes.
        menu.findItem(R.id.action_sort).setVisible(false);
    }

    private boolean onSearchClosed() {
        menu.findItem(R.id.action_sort).setVisible(true);
        // Returning false lets SearchView carry out its default close handling.
        return false;
    }

    private void selectAll() {
        // Each added page toggles its own selection, so pages decide for themselves whether to
        // select or clear.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment item = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
            if (item.isAdded() && item instanceof StudioDetailFragment) {
                ((StudioDetailFragment) item).toggleSelectAll();
            }
        }
    }

    public void setSelectedCount(int count) {
        // A positive count shows the selection actions and uses the count as the title, so 3 gives
        // "3". Zero or a negative count restores the search group and the studio title.
        if (count > 0) {
            menu.setGroupVisible(R.id.group_select, true);
            menu.setGroupVisible(R.id.group_search, false);
            toolbar.setTitle(String.valueOf(count));
        } else {
            menu.setGroupVisible(R.id.group_select, false);
            menu.setGroupVisible(R.id.group_search, true);
            toolbar.setTitle(R.string.studio);
        }
    }

    public void clearSearch(boolean reopen) {
        if (searchView != null) {
            searchView.clearFocus();
            if (reopen) {
                // Submitting an empty query fires the change listener, so every page is filtered
                // with "" again.
                searchView.setQuery("", true);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio;
    }

    /**
     * The bundle is expected to carry "open_fragment" with one of the TAB_ constants.
     */
    public static StudioFragment newInstance(Bundle bundle) {
        StudioFragment fragment = new StudioFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSelectedCountChanged(int count) {
        if (searchView != null) {
            searchView.clearFocus();
        }
        setSelectedCount(count);
    }
}
