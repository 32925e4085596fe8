package com.draledor.mobile_and.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.squareup.otto.Bus;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.models.MentisUser;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;

/**
 * Keeps the bus in a field set in onCreate, so onResume and onPause rely on onCreate having run first.
 */
public abstract class EventBusFragment extends Fragment {
    protected SessionManager session;
    protected MentisUser user;
    protected Bus eventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getInstance();
        user = session.getMentisUser();
        eventBus = AssessmentManager.getEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        eventBus.register(this);

        // Only a MainActivity host gets the showCurrentDependent() call. Any other host, or none, is skipped.
        FragmentActivity host = getActivity();
        if (host instanceof MainActivity) {
            ((MainActivity)host).showCurrentDependent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            eventBus.unregister(this);
        } catch (IllegalArgumentException e) {
            Log.e(this.getClass().getSimpleName(), "Tried to unregister already unregistered fragment: " + this.getClass().getSimpleName());
        }
    }
}
