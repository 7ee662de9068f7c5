package com.common.vyom.android.tracker;

import java.util.Map;

/**
 * A screen whose tracking data, time spent and request durations TrackingHelper reports.
 */
public interface TrackedComponent {

    Map<String, String> getTrackingData();

    String getViewName();

    long getMSSpend();

    void resetTimer();

    /**
     * Map containing request type and time taken for upload
     */
    Map<Integer, Long> getApiDurationData();

    void clearApiData();

    void startTimer();

    void endTimer();
}
