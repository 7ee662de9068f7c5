/*
 * Robolectric tests that run the tracking library against the local MixpanelServer and check the
 * JSON it receives. setUp starts a fresh server for each test, and tearDown stops it and clears
 * TrackingHelper's static instance, so each test's new application builds its own helper. Each
 * test drives screens through ActivityController lifecycle steps or calls the helper directly,
 * then flushAndAwait forces the SDK to post and waits for an exact count of events by name. Time
 * checks parse the "time-spent" text, which is "N ms" under a second and whole "N sec" from one
 * second up.
 */
package com.common.vyom.android.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.common.vyom.android.tracker.ActivityLifecycleTrackingCallbacks;
import com.common.vyom.android.tracker.TrackingEvent;
import com.common.vyom.android.tracker.TrackingHelper;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import mixpanel.MixpanelServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private MixpanelServer server;
    private ExampleApplication application;

    @Before
    public void setUp() throws Exception {
        server = new MixpanelServer();
        application = (ExampleApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Releases the fixed port so that the next test's server can bind it.
        server.stop();
        // Each test's application makes its own TrackingHelper.
        ReflectionHelpers.setStaticField(TrackingHelper.class, "instance", null);
    }

    /**
     * Flushes the SDK queue and waits for events of this name, failing with the name as message
     * unless exactly count arrived within the server's 20-second wait; getting more than count
     * also fails.
     */
    private List<JSONObject> flushAndAwait(String name, int count) throws InterruptedException {
        MixpanelAPI.getInstance(application, application.mixpanelId()).flush();
        List<JSONObject> events = server.awaitEvents(name, count);
        assertEquals(name, count, events.size());
        return events;
    }

    private static JSONObject properties(JSONObject event) throws JSONException {
        return event.getJSONObject("properties");
    }

    /** The "time-spent" figure in ms, whole seconds read as their lower bound. */
    private static long timeSpent(JSONObject event) throws JSONException {
        // "2 sec" splits into "2" and "sec" and gives 2000, while "999 ms" gives 999; any unit
        // other than sec counts as ms.
        String[] timeSpent = properties(event).getString("time-spent").split(" ");
        return Long.parseLong(timeSpent[0]) * (timeSpent[1].equals("sec") ? 1000 : 1);
    }

    @Test
    public void trackingSetUpMakesOneHelperAndRegistersTheFragmentTracker() {
        TrackingHelper trackingHelper = application.getTrackingHelper();
        assertNotNull(trackingHelper);
        // The same object comes back on a second call, so the helper is made once and kept.
        assertSame(trackingHelper, application.getTrackingHelper());
        assertNotNull(application.getFragmentLifecycleTrackingCallbacks());
    }

    @Test
    public void activityVisitSendsItsScreenTimeWithTrackingDataAndTheStoredUserId() throws Exception {
        // commit writes synchronously, so the id is already stored when the helper is rebuilt
        // below.
        application.getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit()
                .putInt("userId", 42).commit();
        // onCreate made the helper before the id was stored: drop it and its activity tracker.
        List<?> callbacks = ReflectionHelpers.getField(application, "mActivityLifecycleCallbacks");
        // Leaving the old tracker registered would let it report the visit too, and the exact
        // count of 1 below would fail.
        callbacks.removeIf(callback -> callback instanceof ActivityLifecycleTrackingCallbacks);
        ReflectionHelpers.setStaticField(TrackingHelper.class, "instance", null);
        // The new helper is built after the id is stored, so it picks up 42.
        application.getTrackingHelper();

        // setup runs create, start and resume; pause and stop then end the visit and send its
        // event.
        Robolectric.buildActivity(ExampleActivity.class).setup().pause().stop();

        JSONObject properties = properties(flushAndAwait("ExampleActivity", 1).get(0));
        assertEquals("example", properties.getString("screen"));
        // The stored int arrives as the string "42".
        assertEquals("42", properties.getString("user-id"));
        assertTrue(properties.getString("time-spent").matches("\\d+ (ms|sec)"));
    }

    @Test
    public void fragmentVisitSendsItsScreenTime() throws Exception {
        Robolectric.buildActivity(ExampleActivity.class).setup().pause().stop();

        JSONObject properties = properties(flushAndAwait("ExampleFragment", 1).get(0));
        assertEquals("fragment", properties.getString("part"));
        // With no stored id, the event carries "0".
        assertEquals("0", properties.getString("user-id"));
        assertTrue(properties.getString("time-spent").matches("\\d+ (ms|sec)"));
    }

    @Test
    public void timeSpentReadsMsUnderASecondAndWholeSecondsFromOne() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Calls the helper's duration form directly with fixed milliseconds to check the
        // formatting around the one-second boundary.
        application.getTrackingHelper().trackData(activity, 999);
        application.getTrackingHelper().trackData(activity, 1000);
        application.getTrackingHelper().trackData(activity, 2750);

        List<JSONObject> events = flushAndAwait("ExampleActivity", 3);
        assertEquals("999 ms", properties(events.get(0)).getString("time-spent"));
        assertEquals("1 sec", properties(events.get(1)).getString("time-spent"));
        // 2750 ms is cut down to 2 sec, not rounded up to 3.
        assertEquals("2 sec", properties(events.get(2)).getString("time-spent"));
    }

    @Test
    public void spansAddUpUntilAStopAndTheNextVisitCountsFromZero() throws Exception {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Two resumed spans of about 300 ms each with a pause between; a pause does not end the
        // visit, so the first event adds them to at least 600 ms.
        Thread.sleep(300);
        controller.pause().resume();
        Thread.sleep(300);
        // The first stop ends the first visit; restart begins a second visit whose resume-to-pause
        // span is near zero, so its event must show under 300 ms.
        controller.pause().stop().restart().resume().pause().stop();

        // The fragment follows its activity's lifecycle, so it gets the same two events.
        for (String name : new String[]{"ExampleActivity", "ExampleFragment"}) {
            List<JSONObject> events = flushAndAwait(name, 2);
            assertTrue(name, timeSpent(events.get(0)) >= 600);
            assertTrue(name, timeSpent(events.get(1)) < 300);
        }
    }

    @Test
    public void requestsAreTimedPerScreenAndReportedWithItsEvent() throws Exception {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        // Id 3 is timed on the activity and id 5 on the fragment; each screen's event carries only
        // its own ids.
        activity.uploadStarted(3, null, null);
        activity.getFragment().uploadStarted(5, null, null);
        Thread.sleep(300);
        // A second start replaces the first.
        activity.getFragment().uploadStarted(5, null, null);
        activity.uploadFinished(3, null, true, "ok", null);
        activity.getFragment().uploadFinished(5, null, true, "ok", null);
        // A finish for id 4, which was never started, records nothing.
        activity.uploadFinished(4, null, true, "no start", null);
        controller.pause().stop();

        JSONObject activityProperties = properties(flushAndAwait("ExampleActivity", 1).get(0));
        // Durations are sent under the request id as "N ms"; id 3 spans the 300 ms sleep.
        assertTrue(Long.parseLong(activityProperties.getString("3").replace(" ms", "")) >= 300);
        assertFalse(activityProperties.has("4"));
        assertFalse(activityProperties.has("5"));
        JSONObject fragmentProperties = properties(flushAndAwait("ExampleFragment", 1).get(0));
        // Since the second start replaced the first, id 5 measures only the few milliseconds after
        // it.
        assertTrue(Long.parseLong(fragmentProperties.getString("5").replace(" ms", "")) < 300);
        assertFalse(fragmentProperties.has("3"));

        activity.clearApiData();
        assertTrue(activity.getApiDurationData().isEmpty());
    }

    @Test
    public void customEventsArriveInEachForm() throws Exception {
        TrackingHelper trackingHelper = application.getTrackingHelper();
        // The three trackData forms (JSONObject, Map and TrackingEvent) each send their entries as
        // properties of an event under the given name.
        trackingHelper.trackData("json event", new JSONObject().put("colour", "blue"));
        trackingHelper.trackData("map event", Collections.<String, Object>singletonMap("size", 3));
        trackingHelper.trackData(new TrackingEvent("tracking event", Collections.<String, Object>singletonMap("ok", true)));

        assertEquals("blue", properties(flushAndAwait("json event", 1).get(0)).getString("colour"));
        assertEquals(3, properties(flushAndAwait("map event", 1).get(0)).getInt("size"));
        assertTrue(properties(flushAndAwait("tracking event", 1).get(0)).getBoolean("ok"));
    }

    @Test
    public void sampleRatioZeroSendsNoneAndHundredSendsAll() throws Exception {
        // With ratio 0 none of these 20 events is sent; the later init with 100 takes over
        // getInstance and sends all 20 that follow.
        TrackingHelper.init(application, application.mixpanelId(), 0);
        for (int i = 0; i < 20; i++) {
            TrackingHelper.getInstance().trackData("unsampled", new JSONObject());
        }
        TrackingHelper.init(application, application.mixpanelId(), 100);
        for (int i = 0; i < 20; i++) {
            TrackingHelper.getInstance().trackData("sampled", new JSONObject());
        }

        // Both batches are flushed together, so once the sampled events are in, any unsampled one
        // would have arrived too, and the empty check shows that none was sent.
        flushAndAwait("sampled", 20);
        assertTrue(server.getEvents("unsampled").isEmpty());
    }

    @Test
    public void eventsAfterSetUserIdCarryItAsDistinctId() throws Exception {
        // After setUserId, later events carry the id as Mixpanel's distinct_id property.
        application.getTrackingHelper().setUserId("9876543210");
        application.getTrackingHelper().trackData("identified", new JSONObject());

        assertEquals("9876543210", properties(flushAndAwait("identified", 1).get(0)).getString("distinct_id"));
    }
}
