/*
 * Callback pair for an upload keyed by an integer request type; the base classes use both calls to
 * time each request.
 */
package com.common.vyom.android.networking;

public interface UploadManagerCallback {

    public void uploadStarted(int requestType, Object result,
                              Object responseObject);

    public void uploadFinished(int requestType, Object result, boolean status,
                               String message, Object responseObject);

}
