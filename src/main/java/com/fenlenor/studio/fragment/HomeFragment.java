/*
 * Shows the home menu. Each tool icon pushes a new screen onto the back stack and shows the
 * activity's back button. A native ad is built into its frame, and the two ad callbacks toggle a
 * background image: a() hides it and a(int) shows it.
 */
package com.fenlenor.studio.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bsoft.core.c;
import com.bsoft.core.e;
import com.bsoft.core.h;
import com.fenlenor.studio.activity.MainActivity;

import dev.mixaudio.withVideo.mixer.R;

public class HomeFragment extends BaseFragment {

    /**
     * Action codes sent as the "action" argument. Cutter, speed and music pass theirs to
     * VideoListFragment, while merger opens VideoSelectFragment and studio opens StudioFragment
     * with open_fragment 0.
     */
    public static final int CUTTER_TYPE = 0;
    public static final int SPEED_TYPE = 1;
    public static final int MERGER_TYPE = 2;
    public static final int MUSIC_TYPE = 3;
    public static final int STUDIO_TYPE = 4;
    private FrameLayout bannerAd;
    private ImageView bgImage;

    @Override
    public void initViews() {
        setupClicks();
        loadNativeAd();
    }

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the ad from its frame, layout and string id and calls a(). The callback then hides
     * bgImage in a() and shows it again in a(int).
     */
    private void loadNativeAd() {
        e nativeAd = new e.a_2(getContext())
                .a((FrameLayout) findView(R.id.fl_ad_native))
                .a(R.layout.layout_ad_native)
                .a(getString(R.string.admod_native_id))
                .a();
        nativeAd.a();
        nativeAd.a(new e.b() {
            @Override
            public void a() {
                bgImage.setVisibility(View.GONE);
            }

            @Override
            public void a(int i) {
                bgImage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs before loadNativeAd in initViews, so bgImage is set before any ad callback uses it.
     */
    private void setupClicks() {
        bgImage = findView(R.id.iv_bg);
        bannerAd = findView(R.id.fl_ad_banner);
        findView(R.id.iv_cutter).setOnClickListener(this::openCutter);
        findView(R.id.iv_speed).setOnClickListener(this::openSpeed);
        findView(R.id.iv_merger).setOnClickListener(this::openMerger);
        findView(R.id.iv_add_music).setOnClickListener(this::openMusic);
        findView(R.id.iv_studio).setOnClickListener(this::openStudio);
        findView(R.id.iv_more_app).setOnClickListener(this::onMoreAppClick);

    }


    private void openCutter(View view) {
        openActionFragment(CUTTER_TYPE, true);
    }

    private void openSpeed(View view) {
        openActionFragment(SPEED_TYPE, true);
    }

    private void openMerger(View view) {
        openSelectFile();
    }

    private void openMusic(View view) {
        openActionFragment(MUSIC_TYPE, true);
    }

    private void openStudio(View view) {
        openFragment(0, true);
    }

    private void onMoreAppClick(View view) {
        showRateDialog();
    }

    /**
     * Pushes StudioFragment with the given open_fragment value and sets the back button from
     * backVisible.
     */
    private void openFragment(int type, boolean backVisible) {

        Bundle bundle = new Bundle();
        bundle.putInt("open_fragment", type);
        addWithAnimationAndBackStack(StudioFragment.newInstance(bundle), stopped);
        ((MainActivity) getActivity()).setBackButtonVisible(backVisible);
    }

    private void showRateDialog() {
        h.a(getFragmentManager());
        c.a();

    }

    /**
     * Pushes VideoListFragment with the action code and always shows the back button.
     */
    private void openActionFragment(int actionType, boolean backVisible) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", actionType);
        addWithAnimationAndBackStack(VideoListFragment.newInstance(bundle), stopped);
        ((MainActivity) getActivity()).setBackButtonVisible(true);

    }

    private void openSelectFile() {
        addWithAnimationAndBackStack(VideoSelectFragment.newInstance(), stopped);
        ((MainActivity) getActivity()).setBackButtonVisible(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }
}
