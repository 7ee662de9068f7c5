/*
 * Times upload calls per request type. uploadStarted stamps the wall-clock start and
 * uploadFinished stores the elapsed milliseconds for subclasses to read. Both maps are keyed by
 * request type, so a repeated type overwrites the earlier timing.
 */
package com.common.vyom.android.base;

import android.support.v7.app.AppCompatActivity;

import com.common.vyom.android.networking.UploadManagerCallback;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity implements UploadManagerCallback {

    protected Map<Integer, Long> apiStartTime = new HashMap<>();
    protected Map<Integer, Long> apiDuration = new HashMap<>();

    @Override
    public void uploadStarted(int requestType, Object result, Object responseObject) {
        apiStartTime.put(requestType, System.currentTimeMillis());
    }

    @Override
    public void uploadFinished(int requestType, Object result, boolean status, String message, Object responseObject) {
        // A finish with no recorded start is ignored and leaves no duration.
        if (apiStartTime.containsKey(requestType)) {
            apiDuration.put(requestType, System.currentTimeMillis() - apiStartTime.get(requestType));
        }
    }
}
