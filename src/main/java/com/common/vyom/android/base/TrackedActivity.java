/*
 * Activity base that gathers string tracking properties and exposes BaseActivity's upload timings.
 * ActivityLifecycleTrackingCallbacks reports both when the activity stops. The property map exists
 * only after onCreate, so putTrackingData called earlier throws NullPointerException.
 */
package com.common.vyom.android.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.common.vyom.android.tracker.TrackedComponent;

import java.util.HashMap;
import java.util.Map;

public abstract class TrackedActivity extends BaseActivity implements TrackedComponent {

    private Map<String, String > trackingData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackingData = new HashMap<>();
    }

    protected void putTrackingData(String key, String val) {
        // A repeated key replaces the earlier value.
        trackingData.put(key, val);
    }

    protected void putTrackingData(Map<String, String> data) {
        trackingData.putAll(data);
    }

    public void clearTrackingData() {
        trackingData.clear();
    }

    @Override
    public Map<String, String> getTrackingData() {
        // Returns the live map; TrackingHelper copies it before adding its own fields.
        return trackingData;
    }

    @Override
    public Map<Integer, Long> getApiDurationData() {
        return apiDuration;
    }

    @Override
    public void clearApiData() {
        apiStartTime.clear();
        apiDuration.clear();
    }

}
