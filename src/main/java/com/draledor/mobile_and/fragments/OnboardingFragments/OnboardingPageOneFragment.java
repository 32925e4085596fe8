/*
 * Shows the first question set as a checkbox list, with the progress bar at the halfway mark and
 * the action bar titled as question 1 of 2. The adapter receives the activity's own answer list,
 * and the fragment reads that list only to decide whether the next button starts enabled. After
 * that, SimpleResult events delivered through Otto switch the button on or off. A click asks the
 * OnBoardingActivity to move to the next page.
 */
package com.draledor.mobile_and.fragments.OnboardingFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.OnBoardingActivity;
import com.draledor.mobile_and.adapters.OnboardCheckboxAdapter;
import com.draledor.mobile_and.fragments.EventBusFragment;
import com.draledor.mobile_and.results.SimpleResult;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The fragment containing the first set of questions of the onboarding process.
 */
public class OnboardingPageOneFragment extends EventBusFragment {
    Context context;

    @BindView(R.id.questionsListView)
    ListView questionsList;
    @BindView(R.id.onboardingProgressBar)
    ProgressBar onboardingProgressBar;
    @BindView(R.id.next_button)
    Button nextButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.onboarding_questions_fragment1, container, false);
        ButterKnife.bind(this, v);
        context = getActivity();

        // 50 here, against 100 on page two, marks this as the first of two pages.
        onboardingProgressBar.setProgress(50);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        android.support.v7.app.ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.show();
            // Fills the label's two integer placeholders with page 1 and a total of 2.
            supportActionBar.setTitle(String.format(getString(R.string.question_number_label), 1, 2));
        }

        String[] questionSet = context.getResources().getStringArray(R.array.onboardingQuestionSet1);
        ArrayList<String> question_list = new ArrayList<>(Arrays.asList(questionSet));
        ArrayList<String> answers = ((OnBoardingActivity) getActivity()).getQuestionOneAnswers();
        // Returning to this page with saved answers enables the button at once; with an empty list
        // it stays disabled until an event arrives.
        setNextButtonEnabled(!answers.isEmpty());

        // The final true is the only argument that differs from page two's adapter, which passes
        // false.
        OnboardCheckboxAdapter adapter = new OnboardCheckboxAdapter(context, question_list, answers, true);

        questionsList.setAdapter(adapter);

        return v;
    }

    @Subscribe
    public void enableNextButton(SimpleResult simpleResult) {
        String enableTaskType = getString(R.string.onboarding_enable_next_button);
        // Any SimpleResult whose name differs from the enable string disables the button, so
        // events with other names act as a disable signal.
        setNextButtonEnabled(simpleResult.name.equals(enableTaskType));
    }

    private void setNextButtonEnabled(boolean isEnabled) {
        nextButton.setEnabled(isEnabled);
    }

    @OnClick(R.id.next_button)
    public void onClickNext() {
        OnBoardingActivity parentActivity = (OnBoardingActivity) getActivity();
        // The host must be an OnBoardingActivity for this cast to succeed.
        parentActivity.nextPage();
    }
}
