/*
 * Process-wide wrapper around the Mixpanel client that samples events and builds view reports.
 * init creates the single instance, reads the stored user id, and registers the activity and
 * fragment lifecycle trackers. Those trackers later call trackData(component, msSpend) on stop.
 * That overload merges the component's properties, the user id, the formatted time and the
 * per-request API timings into a JSON object. It sends the object under the view name. Every send
 * goes through sample(), so any report may be dropped.
 */
package com.common.vyom.android.tracker;

import android.content.Context;
import android.support.annotation.Nullable;

import com.common.vyom.android.base.BaseApplication;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class TrackingHelper {

    private static TrackingHelper instance;
    private MixpanelAPI mixpanelAPI;
    /**
     * Percent of events kept, compared against a random value from 0 up to 100.
     */
    private double sampleRatio = 100;
    private Random randomGenerator = new Random();
    private String userId;

    private TrackingHelper() {
    }

    @Nullable
    public static TrackingHelper getInstance() {
        return instance;
    }

    public static void init(BaseApplication application, String token, double sampleRatio) {
        // Calling init again replaces the instance and registers another pair of lifecycle
        // trackers on the application.
        instance = new TrackingHelper();
        instance.mixpanelAPI = MixpanelAPI.getInstance(application, token);
        instance.sampleRatio = sampleRatio;
        // Read once here, 0 when no id is stored; setUserId replaces it.
        instance.userId = application.getSharedPreferences("application_settings",
                Context.MODE_PRIVATE).getInt("userId", 0) + "";
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTrackingCallbacks(instance));
        application.registerFragmentLifeCycleCallbacks(new FragmentLifecycleTrackingCallbacks(instance));
    }

    public void trackData(String id, JSONObject json) {
        if (sample()) {
            mixpanelAPI.track(id, json);
        }
    }

    public void trackData(String id, Map<String, Object> properties) {
        if (sample()) {
            mixpanelAPI.trackMap(id, properties);
        }
    }

    public void trackData(TrackingEvent trackingEvent) {
        if (sample()) {
            mixpanelAPI.trackMap(trackingEvent.getEventName(), trackingEvent.getEventData());
        }
    }

    private boolean sample() {
        // nextDouble is in [0,1), scaled to [0,100); a ratio of 25 sends about one event in four.
        return randomGenerator.nextDouble() * 100 < sampleRatio;
    }

    public void setUserId(String mobile) {
        // Identifies the Mixpanel user and also replaces the id written into later reports.
        mixpanelAPI.identify(mobile);
        userId = mobile;
    }

    public void trackData(TrackedComponent component, long msSpend) {
        Map<String, String> trackingData = new HashMap<>();
        // Copying keeps the added fields out of the component's own map.
        trackingData.putAll(component.getTrackingData());
        trackingData.put("user-id", userId + "");
        // Under a second it shows milliseconds, otherwise whole seconds truncated: 999 gives 999
        // ms and 2500 gives 2 sec.
        trackingData.put("time-spent", msSpend < 1000 ? msSpend + " ms" : (msSpend / 1000) + " sec");
        Map<Integer, Long> apiData = component.getApiDurationData();
        if (apiData != null) {
            for (Map.Entry<Integer, Long> entry : apiData.entrySet()) {
                // Each request type becomes a decimal-string key, so request 3 taking 120 ms adds
                // 3 mapped to 120 ms; a matching existing key is replaced.
                trackingData.put(entry.getKey() + "", entry.getValue() + " ms");
            }
        }
        trackData(component.getViewName(), new JSONObject(trackingData));
    }
}
