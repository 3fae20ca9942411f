/*
 * Wraps fragment transactions for activities: each helper checks its arguments for null and builds
 * one transaction on the given manager. It then adds, replaces or removes the fragment and commits
 * with commitAllowingStateLoss, so the commit is allowed after the activity's state is saved. One
 * add overload goes through the app's CustomFragmentManager, whose back stack is given the
 * fragment itself.
 */
package com.pelsavio.directpass.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelsavio.directpass.fragment.CustomFragmentManager;

import static com.google.gson.internal.$Gson$Preconditions.checkNotNull;

/**
 * This provides methods to help Activities initialize their UI.
 */
public class ActivityUtils {

	/**
	 * Adds the fragment and always records it on the custom back stack.
	 */
	public static void addFragmentToActivity(@NonNull CustomFragmentManager fragmentManager,
										 int frameId, @NonNull Fragment fragment) {
		addFragmentToActivity(fragmentManager, frameId, fragment, true);
	}

	public static void removeFragmentToActivity (
			@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
		checkNotNull(fragmentManager);
		checkNotNull(fragment);

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		transaction.remove(fragment);
		transaction.commitAllowingStateLoss();

	}
	/**
	 * Always pushes an unnamed back stack entry, so Back restores what the frame showed before.
	 */
	public static void replaceFragmentToActivity(
			@NonNull FragmentManager fragmentManager, int frameId, @NonNull Fragment fragment, String tag) {
		checkNotNull(fragmentManager);
		checkNotNull(fragment);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(frameId, fragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}
	public static void addFragmentToActivity(
			@NonNull CustomFragmentManager fragmentManager, int frameId, @NonNull Fragment fragment, boolean addBackStack) {
		checkNotNull(fragmentManager);
		checkNotNull(fragment);

		CustomFragmentManager.CustomFragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(frameId, fragment);

		if (addBackStack) {
			transaction.addToBackStack(fragment);
		}

		transaction.commitAllowingStateLoss();
	}

	/**
	 * Defaults to adding a back stack entry.
	 */
	public static void addFragmentToActivity(
			@NonNull FragmentManager fragmentManager, int frameId, @NonNull Fragment fragment, String fragmentTag) {
		addFragmentToActivity (fragmentManager, frameId, fragment, fragmentTag, true);
	}

	public static void addFragmentToActivity(
			@NonNull FragmentManager fragmentManager, int frameId, @NonNull Fragment fragment, String fragmentTag, boolean addBackStack) {
		checkNotNull(fragmentManager);
		checkNotNull(fragment);

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// A null or empty tag adds the fragment untagged, with an unnamed back stack entry.
		// Otherwise the tag names both the fragment and its back stack entry, e.g. "settings" can
		// later be found with findFragmentByTag or popped by that name.
		if (TextUtils.isEmpty(fragmentTag)) {
			transaction.add(frameId, fragment);

			if (addBackStack) {
				transaction.addToBackStack(null);
			}
		} else {
			transaction.add(frameId, fragment, fragmentTag);

			if (addBackStack) {
				transaction.addToBackStack(fragmentTag);
			}
		}

		transaction.commitAllowingStateLoss();
	}
}
