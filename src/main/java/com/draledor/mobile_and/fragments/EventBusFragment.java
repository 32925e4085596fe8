package com.draledor.mobile_and.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.h;
import android.util.Log;

import com.e.b.b_2;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.models.MentisUser;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;

/**
 * Keeps the bus in a field set in a(Bundle), so u() and v() rely on a(Bundle) having run first.
 */
public abstract class EventBusFragment extends h {
    protected SessionManager session;
    protected MentisUser user;
    protected b_2 eventBus;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        session = SessionManager.getInstance();
        user = session.getMentisUser();
        eventBus = AssessmentManager.getEventBus();
    }

    @Override
    public void u() {
        super.u();
        eventBus.a(this);

        // Only a MainActivity host gets the m() call. Any other host, or none, is skipped.
        FragmentActivity host = n();
        if (host instanceof MainActivity) {
            ((MainActivity)host).m();
        }
    }

    @Override
    public void v() {
        super.v();
        try {
            eventBus.b(this);
        } catch (IllegalArgumentException e) {
            Log.e(this.getClass().getSimpleName(), "Tried to unregister already unregistered fragment: " + this.getClass().getSimpleName());
        }
    }
}
