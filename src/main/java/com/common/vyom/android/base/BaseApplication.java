/*
 * Application base that lazily builds the shared TrackingHelper from the subclass's token and
 * sample ratio. It also holds the fragment lifecycle tracker that TrackingHelper.init registers
 * back here. Until getTrackingHelper first runs, that field stays null and fragments report
 * nothing.
 */
package com.common.vyom.android.base;

import android.app.Application;
import android.support.annotation.Nullable;

import com.common.vyom.android.tracker.FragmentLifecycleTrackingCallbacks;
import com.common.vyom.android.tracker.TrackingHelper;

public abstract class BaseApplication extends Application {

    @Nullable
    private FragmentLifecycleTrackingCallbacks fragmentLifecycleTrackingCallbacks;

    public TrackingHelper getTrackingHelper() {
        TrackingHelper instance = TrackingHelper.getInstance();
        // init replaces the static instance, so it runs only when no instance exists yet.
        if (instance == null) {
            TrackingHelper.init(this, mixpanelId(), mixpanelSampleRatio());
            instance = TrackingHelper.getInstance();
        }
        return instance;
    }

    public abstract String mixpanelId();

    /**
     * Percentage of events sent, compared against a random value from 0 up to 100; 100 or more
     * sends every event, and 0 or less sends none.
     */
    public abstract double mixpanelSampleRatio();

    public void registerFragmentLifeCycleCallbacks(FragmentLifecycleTrackingCallbacks fragmentLifecycleTrackingCallbacks) {
        this.fragmentLifecycleTrackingCallbacks = fragmentLifecycleTrackingCallbacks;
    }

    @Nullable
    public FragmentLifecycleTrackingCallbacks getFragmentLifecycleTrackingCallbacks() {
        return fragmentLifecycleTrackingCallbacks;
    }

}
