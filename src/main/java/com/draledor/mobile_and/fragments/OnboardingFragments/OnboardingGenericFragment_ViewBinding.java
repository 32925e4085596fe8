/*
 * Connects an OnboardingGenericFragment to its inflated view. The constructor gives each next or
 * cancel button found in the layout a debouncing click listener that calls the fragment's matching
 * handler, and unbind detaches those listeners later. Buttons the layout lacks are skipped, so a
 * page may carry either button, both or neither.
 */
package com.draledor.mobile_and.fragments.OnboardingFragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.draledor.jake.trial.aut2001.R;

public class OnboardingGenericFragment_ViewBinding implements Unbinder {
    private OnboardingGenericFragment target;

    private View nextButtonView;

    private View cancelButtonView;

    public OnboardingGenericFragment_ViewBinding(final OnboardingGenericFragment target, View source) {
        this.target = target;

        View view;
        view = source.findViewById(R.id.generic_fragment_next_button);
        // If the lookup returns null, nextButtonView stays null, and unbind checks for that before
        // clearing.
        if (view != null) {
            nextButtonView = view;
            // ButterKnife's debouncing listener drops a repeated click that arrives before the
            // current one has been handled, so a double tap does not page twice.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.nextButtonPress();
                }
            });
        }
        view = source.findViewById(R.id.generic_fragment_cancel_button);
        if (view != null) {
            cancelButtonView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.cancelButtonPress();
                }
            });
        }
    }

    @Override
    public void unbind() {
        // unbind may run only once, since the first call clears target and any later call throws.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        if (nextButtonView != null) {
            nextButtonView.setOnClickListener(null);
            nextButtonView = null;
        }
        if (cancelButtonView != null) {
            cancelButtonView.setOnClickListener(null);
            cancelButtonView = null;
        }
    }
}
