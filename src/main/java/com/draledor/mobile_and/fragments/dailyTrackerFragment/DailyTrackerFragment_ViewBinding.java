/*
 * Connects the fragment's annotated fields and click handlers to views in its inflated layout. The
 * constructor looks up the three icons, the card layout and the progress bar in the source view,
 * stores them in the fragment's fields, and sends icon clicks to trackerDoneClick,
 * trackerBackClick and trackerNextClick. The icons are kept here so unbind can remove their
 * listeners. unbind clears every field it filled and can run only once.
 */
package com.draledor.mobile_and.fragments.dailyTrackerFragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.layouts.dailyTrackerLayout.TrackerLayout;

public class DailyTrackerFragment_ViewBinding implements Unbinder {
    private DailyTrackerFragment target;

    private View doneIconView;
    private View backIconView;
    private View nextIconView;

    public DailyTrackerFragment_ViewBinding(final DailyTrackerFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an error carrying this description when the id is missing
        // from the layout.
        view = Utils.findRequiredView(source, R.id.tracker_done_icon, "field 'doneButton' and method 'trackerDoneClick'");
        target.doneButton = Utils.castView(view, R.id.tracker_done_icon, "field 'doneButton'", ImageView.class);
        doneIconView = view;
        // ButterKnife's debouncing listener can ignore a rapid repeat tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.trackerDoneClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tracker_back_icon, "field 'backButton' and method 'trackerBackClick'");
        target.backButton = Utils.castView(view, R.id.tracker_back_icon, "field 'backButton'", ImageView.class);
        backIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.trackerBackClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tracker_next_icon, "field 'nextButton' and method 'trackerNextClick'");
        target.nextButton = Utils.castView(view, R.id.tracker_next_icon, "field 'nextButton'", ImageView.class);
        nextIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.trackerNextClick();
            }
        });
        // These two only need binding, as they have no click handlers.
        target.trackerLayout = Utils.findRequiredViewAsType(source, R.id.trackerLayout, "field 'trackerLayout'", TrackerLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.trackerProgressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        DailyTrackerFragment target = this.target;
        // A second unbind throws, since the target has already been dropped.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.doneButton = null;
        target.backButton = null;
        target.nextButton = null;
        target.trackerLayout = null;
        target.progressBar = null;

        // Removing the listeners stops the views from holding references into the fragment.
        doneIconView.setOnClickListener(null);
        doneIconView = null;
        backIconView.setOnClickListener(null);
        backIconView = null;
        nextIconView.setOnClickListener(null);
        nextIconView = null;
    }
}
