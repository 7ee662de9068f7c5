/*
 * Fragment base that forwards create, resume, pause and stop to the application's fragment
 * tracker. It also times upload calls per request type for the tracking report. The tracker is
 * looked up on every callback through the hosting activity's application, and each forward runs
 * after the super call. TrackingHelper.trackData reads the collected upload durations through
 * getApiDurationData, and clearApiData resets them.
 */
package com.common.vyom.android.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.common.vyom.android.networking.UploadManagerCallback;
import com.common.vyom.android.tracker.TrackedComponent;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements TrackedComponent, UploadManagerCallback {

    /**
     * On uploadStart of api call, store current time.
     */
    private Map<Integer, Long> apiStartTime = new HashMap<>();

    /**
     * Once api call completes, calculate time taken for full upload
     */
    private Map<Integer, Long> apiDuration = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLifecycleCallbacks() != null) {
            getLifecycleCallbacks().onFragmentCreated(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getLifecycleCallbacks() != null) {
            // Resume stamps the start time that the tracker subtracts on the next pause.
            getLifecycleCallbacks().onFragmentResumed(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getLifecycleCallbacks() != null) {
            // Pause adds the time since the last resume to this fragment's running total.
            getLifecycleCallbacks().onFragmentPaused(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getLifecycleCallbacks() != null) {
            // Stop makes the tracker report the accumulated time together with this fragment's
            // tracking and API data.
            getLifecycleCallbacks().onFragmentStopped(this);
        }
    }

    /**
     * The tracker that TrackingHelper.init registered on the application, or null before it.
     */
    @Nullable
    private FragmentLifecycleCallbacks getLifecycleCallbacks() {
        // Casts the application, so a host application that is not a BaseApplication throws
        // ClassCastException here.
        return ((BaseApplication) getActivity().getApplication()).getFragmentLifecycleTrackingCallbacks();
    }

    @Override
    public void uploadStarted(int requestType, Object result, Object responseObject) {
        apiStartTime.put(requestType, System.currentTimeMillis());
    }

    @Override
    public void uploadFinished(int requestType, Object result, boolean status, String message, Object responseObject) {
        // A finish without a matching start records nothing. A second finish for the same type
        // overwrites the duration with the time elapsed since that one start.
        if (apiStartTime.containsKey(requestType)) {
            apiDuration.put(requestType, System.currentTimeMillis() - apiStartTime.get(requestType));
        }
    }

    @Override
    public Map<Integer, Long> getApiDurationData() {
        // Returns the live map, so later uploads change what a caller holds.
        return apiDuration;
    }

    @Override
    public void clearApiData() {
        // Clearing start times as well means an upload still in flight records nothing when it
        // finishes.
        apiStartTime.clear();
        apiDuration.clear();
    }

}
