/*
 * Measures how long each TrackedActivity stays in the foreground and reports it on stop. Resume
 * stamps a start time and pause adds the elapsed time to a running total. Stop hands that total to
 * TrackingHelper.trackData and drops it, so several resume and pause cycles before one stop are
 * summed. Both maps are keyed by the simple class name, so two live instances of one activity
 * class share an entry. Activities that are not TrackedActivity are ignored by every callback.
 */
package com.common.vyom.android.tracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.common.vyom.android.base.TrackedActivity;

import java.util.HashMap;
import java.util.Map;

public class ActivityLifecycleTrackingCallbacks implements Application.ActivityLifecycleCallbacks {

    private final TrackingHelper trackingHelper;
    private Map<String, Long> activityOpenDurations;
    private Map<String, Long> startTimes;

    public ActivityLifecycleTrackingCallbacks(TrackingHelper instance) {
        this.trackingHelper = instance;
        activityOpenDurations = new HashMap<>();
        startTimes = new HashMap<>();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof TrackedActivity) {
            // A later resume overwrites the stamp, so only the most recent resume counts toward
            // the next pause.
            startTimes.put(getActivityName(activity), System.currentTimeMillis());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof TrackedActivity) {
            String activityName = getActivityName(activity);
            // The first pause since the last stop starts the total at zero.
            if (!activityOpenDurations.containsKey(activityName)) {
                activityOpenDurations.put(activityName, 0L);
            }

            // Example: resumed at 1000, paused at 4000, with a prior total of 2000, gives 5000.
            activityOpenDurations.put(activityName, activityOpenDurations.get(activityName) + System.currentTimeMillis() - startTimes.get(activityName));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof TrackedActivity) {
            TrackedActivity vyomActivity = (TrackedActivity) activity;
            String activityName = getActivityName(activity);
            // The total covers every resume and pause cycle since the previous stop; removing it
            // makes the next visit start from zero.
            trackingHelper.trackData(vyomActivity, activityOpenDurations.get(activityName));
            activityOpenDurations.remove(activityName);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private String getActivityName(Activity activity) {
        String classname = activity.getLocalClassName();
        // Keeps the text after the last dot, so a.b.MainActivity becomes MainActivity; a name
        // without a dot is kept whole because lastIndexOf returns -1.
        return classname.substring(classname.lastIndexOf('.') + 1);
    }
}
