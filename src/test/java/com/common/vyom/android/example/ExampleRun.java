/*
 * Drives the example app under Robolectric against a local MixpanelServer, which must be running
 * before any flush so that the SDK's posts land. Screen events come from the activity controller's
 * pause and stop, while custom events and the user id go straight through the application's
 * TrackingHelper. A final flush and wait on the last event queued makes the printout complete.
 */
package com.common.vyom.android.example;

import com.common.vyom.android.tracker.TrackingEvent;
import com.common.vyom.android.tracker.TrackingHelper;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import mixpanel.MixpanelServer;

/**
 * The example app's run: one visit to ExampleActivity and its ExampleFragment, each with a timed
 * request, then custom events and a user id; prints what the Mixpanel stand-in received.
 * Run it with mvn -B test -Dtest=ExampleRun.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        MixpanelServer server = new MixpanelServer();
        // The cast holds only while Robolectric's application is ExampleApplication, whose
        // onCreate has already made the helper returned below.
        ExampleApplication application = (ExampleApplication) RuntimeEnvironment.getApplication();
        TrackingHelper trackingHelper = application.getTrackingHelper();

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        // Request ids 1 and 2 are timed separately, one per screen, and the 120 ms sleep gives
        // both a measurable duration.
        activity.uploadStarted(1, null, null);
        activity.getFragment().uploadStarted(2, null, null);
        Thread.sleep(120);
        activity.uploadFinished(1, null, true, "ok", null);
        activity.getFragment().uploadFinished(2, null, true, "ok", null);
        // Stopping the activity ends the visit, which sends the activity and fragment screen
        // events carrying their request times.
        controller.pause().stop();

        trackingHelper.trackData("json event", new JSONObject().put("colour", "blue"));
        trackingHelper.trackData("map event", Collections.<String, Object>singletonMap("size", 3));
        trackingHelper.trackData(new TrackingEvent("tracking event", Collections.<String, Object>singletonMap("ok", true)));
        trackingHelper.setUserId("9876543210");
        trackingHelper.trackData("identified event", new JSONObject());
        // The SDK queues events, and flush makes it post them now instead of on its own schedule.
        MixpanelAPI.getInstance(application, application.mixpanelId()).flush();

        // Waits up to 20 seconds for the last event queued; the loop prints whatever had arrived
        // by then.
        server.awaitEvents("identified event", 1);
        for (JSONObject event : server.getEvents()) {
            System.out.println(event.getString("event") + " " + event.getJSONObject("properties"));
        }
        // Frees the fixed port for the next test class.
        server.stop();
    }
}
