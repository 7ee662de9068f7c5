/*
 * Lifecycle hooks that BaseFragment calls on its application's tracker, each after the matching
 * super call.
 */
package com.common.vyom.android.base;

import android.support.v4.app.Fragment;

public interface FragmentLifecycleCallbacks {

    void onFragmentCreated(Fragment fragment);

    void onFragmentPaused(Fragment fragment);

    void onFragmentResumed(Fragment fragment);

    void onFragmentStopped(Fragment fragment);

}
