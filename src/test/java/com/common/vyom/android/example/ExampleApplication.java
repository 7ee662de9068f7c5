/*
 * Example application that makes the tracking helper at startup, with a fixed Mixpanel token and
 * sample ratio 100, under which every event is sent.
 */
package com.common.vyom.android.example;

import com.common.vyom.android.base.BaseApplication;

public class ExampleApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        getTrackingHelper();
    }

    @Override
    public String mixpanelId() {
        return "example-token";
    }

    @Override
    public double mixpanelSampleRatio() {
        return 100;
    }
}
