package com.draledor.mobile_and;

import android.app.Application;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.util.ApiHolder;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: sets up analytics, the network clients and the AssessmentManager before any
 * screen or service runs.
 */
public class MobileApplication extends Application {

    public Tracker tracker;

    /**
     * When the user signed in (ms since the epoch).
     */
    public long loginTime;

    @Override
    public void onCreate() {
        super.onCreate();
        tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.analytics_tracking_id));
        ApiHolder.init(this);
        AssessmentManager.initialize(this);
    }
}
