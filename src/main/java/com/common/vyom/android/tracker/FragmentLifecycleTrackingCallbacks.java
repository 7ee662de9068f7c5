/*
 * Does the same foreground timing as the activity tracker, but for BaseFragment instances. It is
 * driven by BaseFragment's own lifecycle forwards rather than by the platform. Resume stamps a
 * start time, pause adds the elapsed time to a per-name total, and stop reports that total through
 * TrackingHelper.trackData and removes it. Entries are keyed by the simple class name, so two
 * instances of one fragment class sharing a screen mix their timings.
 */
package com.common.vyom.android.tracker;

import android.support.v4.app.Fragment;

import com.common.vyom.android.base.BaseFragment;
import com.common.vyom.android.base.FragmentLifecycleCallbacks;

import java.util.HashMap;
import java.util.Map;

public class FragmentLifecycleTrackingCallbacks implements FragmentLifecycleCallbacks {

    private final TrackingHelper trackingHelper;
    private Map<String, Long> fragmentOpenDurations;
    private Map<String, Long> startTimes;

    public FragmentLifecycleTrackingCallbacks(TrackingHelper instance) {
        this.trackingHelper = instance;
        fragmentOpenDurations = new HashMap<>();
        startTimes = new HashMap<>();
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {

    }

    @Override
    public void onFragmentPaused(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            String fragmentName = getFragmentName(fragment);
            if (!fragmentOpenDurations.containsKey(fragmentName)) {
                fragmentOpenDurations.put(fragmentName, 0L);
            }

            // Example: resumed at 500, paused at 1700, with no prior total, stores 1200.
            fragmentOpenDurations.put(fragmentName, fragmentOpenDurations.get(fragmentName) + System.currentTimeMillis() - startTimes.get(fragmentName));
        }
    }

    @Override
    public void onFragmentResumed(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            startTimes.put(getFragmentName(fragment), System.currentTimeMillis());
        }
    }

    @Override
    public void onFragmentStopped(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            String fragmentName = getFragmentName(fragment);
            BaseFragment baseFragment = (BaseFragment) fragment;
            // The reported time sums every resume and pause cycle since the last stop.
            trackingHelper.trackData(baseFragment, fragmentOpenDurations.get(fragmentName));
            fragmentOpenDurations.remove(fragmentName);
        }
    }

    private String getFragmentName(Fragment fragment) {
        String classname = fragment.getClass().getSimpleName();
        // getSimpleName never contains a dot, so the substring keeps the whole name.
        return classname.substring(classname.lastIndexOf('.') + 1);
    }
}
