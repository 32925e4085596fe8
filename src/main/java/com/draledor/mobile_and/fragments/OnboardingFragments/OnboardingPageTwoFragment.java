/*
 * Shows the second and last question set, with the progress bar full and the title set to question
 * 2 of 2, and handles the next button the same way page one does. It differs in onClickNext:
 * before moving on, it copies the first entry of the activity's page-two answer list into the
 * SharedPreferences from AssessmentManager, under the key notificationAlertFreq. The answers and
 * the preference store both live outside this fragment, so a recreated fragment reads back
 * whatever the activity still holds.
 */
package com.draledor.mobile_and.fragments.OnboardingFragments;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.draledor.mobile_and.services.AssessmentManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The fragment containing the second set of questions of the onboarding process.
 * <p>
 * The first selected answer is stored as the notification alert frequency.
 */
public class OnboardingPageTwoFragment extends EventBusFragment {
    Context context;

    @BindView(R.id.questionsListView)
    ListView questionsList;
    @BindView(R.id.onboardingProgressBar)
    ProgressBar onboardingProgressBar;
    @BindView(R.id.next_button)
    Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.onboarding_questions_fragment2, container, false);

        ButterKnife.bind(this, v);
        context = getActivity();
        // 100 marks this as the last of two pages, against 50 on page one.
        onboardingProgressBar.setProgress(100);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        android.support.v7.app.ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.show();
            supportActionBar.setTitle(String.format(getString(R.string.question_number_label), 2, 2));
        }

        String[] questionSet = context.getResources().getStringArray(R.array.onboardingQuestionSet2);
        ArrayList<String> question_list = new ArrayList<>(Arrays.asList(questionSet));
        // The button starts enabled only when the activity already holds page-two answers.
        ArrayList<String> answers = ((OnBoardingActivity) getActivity()).getQuestionTwoAnswers();
        setNextButtonEnabled(!answers.isEmpty());

        // false here, versus true on page one, is the only adapter setting that differs between
        // the two pages.
        OnboardCheckboxAdapter adapter = new OnboardCheckboxAdapter(context, question_list, answers, false);

        questionsList.setAdapter(adapter);

        return v;
    }

    @Subscribe
    public void enableNextButton(SimpleResult simpleResult) {
        String enableTaskType = getString(R.string.onboarding_enable_next_button);
        // Any SimpleResult whose name is not the enable string turns the button off.
        setNextButtonEnabled(simpleResult.name.equals(enableTaskType));
    }

    private void setNextButtonEnabled(boolean isEnabled) {
        nextButton.setEnabled(isEnabled);
    }

    @OnClick(R.id.next_button)
    public void onClickNext(){
        OnBoardingActivity parentActivity = (OnBoardingActivity) getActivity();

        ArrayList<String> selectedAnswers = parentActivity.getQuestionTwoAnswers();

        // With no selection, the stored frequency is left unchanged but the page still advances.
        // For example, answers [X, Y] store X, while an empty list writes nothing.
        if (selectedAnswers != null && !selectedAnswers.isEmpty()) {
            String frequency = selectedAnswers.get(0);
            SharedPreferences.Editor editor = AssessmentManager.getPreferences().edit();
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so nextPage below does not wait for the disk write.
            editor.putString("notificationAlertFreq", frequency).apply();
        }
        parentActivity.nextPage();
    }
}
