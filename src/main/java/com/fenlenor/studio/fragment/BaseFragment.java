/*
 * Base class for fragments that inflate the layout named by getLayoutId, set up an optional
 * toolbar, and then hand off to initViews once the view exists. Subclasses use the navigation
 * helpers to put other BaseFragments into the activity's R.id.view_container. Every helper adds
 * the change to the back stack, so the toolbar's back button, which hides the keyboard and pops,
 * can undo it. Lifecycle callbacks track a stopped flag and keep the context received in onAttach.
 */
package com.fenlenor.studio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenlenor.studio.util.KeyboardUtils;

import dev.mixaudio.withVideo.mixer.R;

public abstract class BaseFragment extends Fragment {

	/**
	 * Set only in onAttach and never cleared, so after the first attach getContext keeps returning
	 * it even once detached.
	 */
	private Context attachedContext = null;
	private Toolbar toolbar = null;
	/**
	 * Starts false, becomes true in onStop and false again in onResume, so it is also false before
	 * the first resume.
	 */
	public boolean stopped = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.attachedContext = context;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onStop() {
		super.onStop();
		stopped = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		stopped = false;
	}

	public boolean isStopped() {
		return stopped;
	}

	@Override
	public Context getContext() {
		if (attachedContext != null) {
			return attachedContext;
		}

		return super.getContext();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The toolbar is set up before initViews so subclasses can use getToolbar inside
		// initViews.
		setupToolbar();
		initViews();
	}

	protected abstract int getLayoutId();
	public abstract void initViews();

	public void replaceFragment(BaseFragment fragment, boolean allowStateLoss) {
		// Adds the fragment on top of whatever is already in view_container, keeping the current
		// fragment in place, and uses the activity's manager rather than this fragment's own.
		FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
		// With commit(), calling after the activity has saved its state throws
		// IllegalStateException, which is not caught here.
		fragmentTransaction.add(R.id.view_container, fragment).addToBackStack(null);
		if (allowStateLoss) {
			fragmentTransaction.commitAllowingStateLoss();
		} else {
			fragmentTransaction.commit();
		}
	}

	public void navigateTo(BaseFragment fragment) {
		try {
			// If the first commit throws anything, the same transaction is rebuilt and committed
			// through commitAllowingStateLoss(). A failure there reaches the caller.
			getFragmentManager().beginTransaction().replace(R.id.view_container, fragment).addToBackStack(null).commit();
		} catch (Exception e) {
			getFragmentManager().beginTransaction().replace(R.id.view_container, fragment).addToBackStack(null).commitAllowingStateLoss();
			e.printStackTrace();
		}
	}

	public void replaceWithAnimation(BaseFragment fragment, boolean allowStateLoss) {
		try {
			FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
			// The four animations are enter, exit, popEnter and popExit, so popping plays the same
			// pair again.
			fragmentTransaction.setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left, R.anim.animation_left_to_right, R.anim.animation_right_to_left).replace(R.id.view_container, fragment).addToBackStack(null);
			if (allowStateLoss)fragmentTransaction.commitAllowingStateLoss();
			else fragmentTransaction.commit();
		} catch (IllegalStateException ile) {
			ile.printStackTrace();
		}
	}

	public void addWithAnimation(BaseFragment fragment, boolean allowStateLoss) {
		try {
			FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,  R.anim.animation_left_to_right, R.anim.animation_right_to_left).add(R.id.view_container, fragment).addToBackStack(null);
			if (allowStateLoss) {
				fragmentTransaction.commitAllowingStateLoss();
			} else {
				fragmentTransaction.commit();
			}
		} catch (IllegalStateException ile) {
			ile.printStackTrace();
		}
	}

	/**
	 * Builds the same transaction as addWithAnimation.
	 */
	public void addWithAnimationAndBackStack(BaseFragment fragment, boolean allowStateLoss) {
		try {
			FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,  R.anim.animation_left_to_right, R.anim.animation_right_to_left).add(R.id.view_container, fragment).addToBackStack(null);
			if (allowStateLoss) fragmentTransaction.commitAllowingStateLoss();
			else fragmentTransaction.commit();
		} catch (IllegalStateException ile) {
			ile.printStackTrace();
		}
	}

	/**
	 * Registers a receiver that only this app's broadcasts reach: not exported from Android 13 on,
	 * and behind the app's signature permission before it.
	 */
	protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// requireContext() throws IllegalStateException if the fragment is not attached.
			requireContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			requireContext().registerReceiver(receiver, filter, requireContext().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	public void setupToolbar() {
		// A layout without R.id.toolbar leaves toolbar null, so getToolbar returns null and no
		// back button or menu is set.
		toolbar = findView(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.ic_back);
			toolbar.setNavigationOnClickListener(this::onNavigationClick);
			toolbar.inflateMenu(R.menu.menu_save);
		}
	}

	private void onNavigationClick(View view) {
		hideKeyboardAndPop();
	}

	private void hideKeyboardAndPop() {
		KeyboardUtils.hideSoftKeyboard(getActivity());
		// Pops whichever transaction one of the helpers last put on the back stack.
		getFragmentManager().popBackStack();
	}

	public Toolbar getToolbar() {
		return toolbar;
	}
	public <T extends View> T findView(@IdRes int id) {
		// Throws NullPointerException before onCreateView or after the view is destroyed, because
		// getView() is then null, and the unchecked cast fails at the caller if T does not match.
		return getView().findViewById(id);
	}
}
