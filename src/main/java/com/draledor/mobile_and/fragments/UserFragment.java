package com.draledor.mobile_and.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.draledor.mobile_and.models.MentisUser;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;

/**
 * Base for screens that need the session and its user. They are set in onCreate and used by
 * resolveUid, so they are null until onCreate has run.
 */
public abstract class UserFragment extends Fragment {
    protected SessionManager session;
    protected MentisUser user;

    // Current dependent's uid, falling back to the user's first or last dependent, else "-"
    protected String resolveUid() {
        // The session's current dependent wins over anything stored on the user. The user may be
        // null, so each fallback checks it first.
        if (session.getDependent() != null) {
            return session.getDependent().getUid();
        } else if (user != null && user.getDependents() != null && !user.getDependents().isEmpty()) {
            return user.getDependents().get(0).getUid();
        } else if (user != null && user.getLastDependent() != null) {
            return user.getLastDependent();
        } else {
            return "-";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getInstance();
        user = session.getMentisUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        AssessmentManager.getEventBus().register(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only IllegalArgumentException is caught. The log reads it as this fragment not being
        // registered at this point, and the superclass call above has already run.
        try {
            AssessmentManager.getEventBus().unregister(this);
        } catch (IllegalArgumentException e) {
            Log.e(this.getClass().getSimpleName(), "Tried to unregister already unregistered fragment: " + this.getClass().getSimpleName());
        }
    }
}
