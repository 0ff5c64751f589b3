package com.fenlenor.studio.fragment;

import android.os.Bundle;

import dev.mixaudio.withVideo.mixer.R;

/**
 * Opened from the video list with the selected video's bundle. Here it only shows its layout.
 */
public class MergerFragment extends BaseFragment {
    public static MergerFragment newInstance(Bundle data){
        MergerFragment fragment = new MergerFragment();
        fragment.setArguments(data);
        return  fragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_merger;
    }

    @Override
    public void initViews() {
    }
}
