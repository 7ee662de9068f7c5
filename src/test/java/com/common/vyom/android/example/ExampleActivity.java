/*
 * Example screen for the tests: a TrackedActivity that adds one tracking entry, hosts an
 * ExampleFragment in its content view, and names the events its visits send.
 */
package com.common.vyom.android.example;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.common.vyom.android.base.TrackedActivity;

public class ExampleActivity extends TrackedActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        putTrackingData("screen", "example");
        // Only on first creation, because a restored state already brings the fragment back and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // commitNow adds the fragment synchronously, so getFragment finds it as soon as
            // Robolectric's setup returns.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ExampleFragment()).commitNow();
        }
    }

    public ExampleFragment getFragment() {
        return (ExampleFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Override
    public String getViewName() {
        return "ExampleActivity";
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
