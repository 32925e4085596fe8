/*
 * Gets the shared event bus from AssessmentManager in onCreate and keeps subclasses registered on
 * it only between onResume and onPause. Their subscriber methods therefore receive events only
 * while the activity is in the foreground.
 */
package com.draledor.mobile_and.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.draledor.mobile_and.services.AssessmentManager;
import com.squareup.otto.Bus;

/**
 * A base activity that registers itself with the shared event bus while it is resumed
 */

public abstract class AbstractBusActivity extends AppCompatActivity {

    private Bus bus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.bus = AssessmentManager.getEventBus();

    }

    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Otto throws IllegalArgumentException when asked to unregister an object it does not
        // hold. That case is logged here so it does not crash the pause.
        try {
            bus.unregister(this);
        } catch (IllegalArgumentException e) {
            Log.e(AbstractBusActivity.class.getSimpleName(), "Tried to unregister already unregistered activity: " + this.getClass().getSimpleName());
        }
    }

}
