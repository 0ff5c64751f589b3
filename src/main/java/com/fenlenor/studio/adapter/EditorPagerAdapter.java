/*
 * Builds the four pages of an editor pager, one for each folder path: Cutter, Speed, Merger and
 * AddMusic. The page count comes from the length of tabTitles. getItem makes a new
 * StudioDetailFragment for a known position. It puts the matching path under "check_studio" in the
 * fragment's arguments and hands it the listener given to the constructor.
 */
package com.fenlenor.studio.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenlenor.studio.fragment.StudioDetailFragment;

public class EditorPagerAdapter extends FragmentPagerAdapter {
    /**
     * Only the length of tabTitles is read in this class, so these four names fix the page count.
     */
    private static final String TAB_CUTTER = "Cutter", TAB_SPEED = "Speed", TAB_MERGER = "Merger", TAB_ADD_MUSIC = "AddMusic";

    private String[] tabTitles = new String[]{TAB_CUTTER, TAB_SPEED, TAB_MERGER, TAB_ADD_MUSIC};
    private StudioDetailFragment.SelectionListener listener;

    /**
     * These indexes must follow the order of tabTitles, because getCount and getItem together
     * cover positions 0 to 3.
     */
    private static final int INDEX_CUTTER = 0, INDEX_SPEED = 1, INDEX_MERGER = 2, INDEX_ADD_MUSIC = 3;

    /**
     * The listener is kept and passed to every fragment that getItem creates.
     */
    public EditorPagerAdapter(FragmentManager fm, StudioDetailFragment.SelectionListener listener) {
        super(fm);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        Bundle bundle;
        // Each case builds a new Bundle, so no two pages share one argument object.
        switch (position) {
            case INDEX_CUTTER:
                bundle = new Bundle();
                bundle.putString("check_studio", "/BVideoEditor/Cutter");
                fragment = StudioDetailFragment.newInstance(bundle);
                ((StudioDetailFragment) fragment).setSelectionListener(listener);
                break;
            case INDEX_SPEED:
                bundle = new Bundle();
                bundle.putString("check_studio", "/BVideoEditor/Speed");
                fragment = StudioDetailFragment.newInstance(bundle);
                ((StudioDetailFragment) fragment).setSelectionListener(listener);
                break;
            case INDEX_MERGER:
                bundle = new Bundle();
                bundle.putString("check_studio", "/BVideoEditor/Merger");
                fragment = StudioDetailFragment.newInstance(bundle);
                ((StudioDetailFragment) fragment).setSelectionListener(listener);
                break;
            case INDEX_ADD_MUSIC:
                bundle = new Bundle();
                bundle.putString("check_studio", "/BVideoEditor/AddMusic");
                fragment = StudioDetailFragment.newInstance(bundle);
                ((StudioDetailFragment) fragment).setSelectionListener(listener);
                break;
            // Positions outside 0–3 get no fragment; getCount keeps the pager within that range.
            default:
                return null;
        }
        return fragment;
    }
}
