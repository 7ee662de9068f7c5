/*
 * Example fragment hosted by ExampleActivity; it supplies a one-entry tracking map and the name
 * under which its screen events are sent.
 */
package com.common.vyom.android.example;

import com.common.vyom.android.base.BaseFragment;

import java.util.Collections;
import java.util.Map;

public class ExampleFragment extends BaseFragment {

    @Override
    public Map<String, String> getTrackingData() {
        // The "part" entry comes back as a property of the fragment's screen event, as
        // TrackingTest checks.
        return Collections.singletonMap("part", "fragment");
    }

    @Override
    public String getViewName() {
        return "ExampleFragment";
    }

    // The library's lifecycle trackers time the screen, so the example keeps no timer of its own.
    @Override
    public long getMSSpend() {
        return 0;
    }

    @Override
    public void resetTimer() {
    }

    @Override
    public void startTimer() {
    }

    @Override
    public void endTimer() {
    }
}
