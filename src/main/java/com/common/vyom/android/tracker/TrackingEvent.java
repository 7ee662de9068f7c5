/*
 * Holds an event's name and its property map in final fields, read back through two getters; the
 * map reference is stored as passed, so the caller's later changes to it show through.
 */
package com.common.vyom.android.tracker;

import java.util.Map;

/**
 * One custom event that an app hands to TrackingHelper.trackData(TrackingEvent).
 */
public class TrackingEvent {

    private final String eventName;
    private final Map<String, Object> eventData;

    public TrackingEvent(String eventName, Map<String, Object> eventData) {
        this.eventName = eventName;
        this.eventData = eventData;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, Object> getEventData() {
        return eventData;
    }
}
