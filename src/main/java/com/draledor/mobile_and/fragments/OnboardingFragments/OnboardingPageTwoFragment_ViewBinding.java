/*
 * Attaches OnboardingPageTwoFragment's list, progress bar and next button from the inflated view,
 * and sends debounced next-button clicks to onClickNext. unbind later nulls those fields and
 * removes the listener.
 */
package com.draledor.mobile_and.fragments.OnboardingFragments;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class OnboardingPageTwoFragment_ViewBinding implements Unbinder {
    private OnboardingPageTwoFragment target;

    private View nextButtonView;

    public OnboardingPageTwoFragment_ViewBinding(final OnboardingPageTwoFragment target, View source) {
        this.target = target;

        View view;
        // All three views are required, so binding throws with the quoted field name if the
        // page-two layout lacks any of them or gives one the wrong type.
        target.questionsList = Utils.findRequiredViewAsType(source, R.id.questionsListView, "field 'questionsList'", ListView.class);
        target.onboardingProgressBar = Utils.findRequiredViewAsType(source, R.id.onboardingProgressBar, "field 'onboardingProgressBar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'onClickNext'");
        target.nextButton = Utils.castView(view, R.id.next_button, "field 'nextButton'", Button.class);
        // A separate reference to the button lets unbind remove the listener even after the
        // fragment's nextButton field is cleared.
        nextButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickNext();
            }
        });
    }

    @Override
    public void unbind() {
        OnboardingPageTwoFragment target = this.target;
        // A second unbind call throws, because the first call has already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.questionsList = null;
        target.onboardingProgressBar = null;
        target.nextButton = null;

        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
