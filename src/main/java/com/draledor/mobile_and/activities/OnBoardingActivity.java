/*
 * Runs a four-page onboarding pager, keeps the answers to two questions in lists that the page
 * fragments reach through the getters, and posts them once the user moves past the last page.
 * nextPage() is the exit point: on the last page it starts the background upload and then calls
 * finish(), whose override opens TrackingBehaviorsActivity before closing this one. createFragment
 * supplies the pages by position, using a generic fragment with a layout id for the first and last
 * pages. The two answer lists live as long as the activity and are turned into JSON only at
 * submission.
 */
package com.draledor.mobile_and.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.fragments.OnboardingFragments.OnboardingGenericFragment;
import com.draledor.mobile_and.fragments.OnboardingFragments.OnboardingPageOneFragment;
import com.draledor.mobile_and.fragments.OnboardingFragments.OnboardingPageTwoFragment;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.ViewUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnBoardingActivity extends GenericFragmentPagingActivity {

    private static final String LOG_TAG = OnBoardingActivity.class.getSimpleName();

    /*
            ----Storage---
    */
    ArrayList<String> questionOneAnswers;
    /**
     * Answer lists for questions ONB_1 and ONB_2. The getters return these same list objects, not
     * copies, so changes made through them are exactly what submitOnboardingAnswers serializes.
     */
    ArrayList<String> questionTwoAnswers;

    public OnBoardingActivity() {
        super();

        // The lists are created here, before any page exists, so the getters never return null.
        questionOneAnswers = new ArrayList<>();
        questionTwoAnswers = new ArrayList<>();
    }

    //total number of pages for the question set
    private final int pageCount = 4;

    @Override
    public void nextPage() {
        // Pages count from 0, so the last one is pageCount - 1: with pageCount 4, being on page 3
        // gives 3 + 1 == 4 and ends onboarding instead of paging forward.
        if(getCurrentPage() + 1 == pageCount){


            // This only starts the upload. The lists are read later on a background thread, so the
            // call returns at once and finish() follows straight away.
            submitOnboardingAnswers();

            //go to the next activity
            finish();

        }else{
            super.nextPage();
        }
    }



    @Override
    public Fragment createFragment(int position) {

        Bundle args = new Bundle();
        Fragment fragment = null;
        // Positions must be 0 to 3. Any other position leaves fragment null, and setArguments
        // below then throws.
        switch (position)
        {
            case 0:
                // Generic pages learn which layout to inflate through LAYOUT_ID_KEY. Pages 1 and 2
                // use their own fragment classes and get an empty Bundle.
                args.putInt(OnboardingGenericFragment.LAYOUT_ID_KEY, R.layout.onboarding_pg1);
                fragment = new OnboardingGenericFragment();
                break;

            case 1:
                fragment = new OnboardingPageOneFragment();
                break;

            case 2:
                fragment = new OnboardingPageTwoFragment();
                break;

            case 3:
                args.putInt(OnboardingGenericFragment.LAYOUT_ID_KEY, R.layout.onboarding_pg4);
                fragment = new OnboardingGenericFragment();
                break;
        }
        // Every position gets a Bundle, even an empty one. The first-use tutorial check that
        // follows runs each time a page fragment is built, not only for position 0.
        fragment.setArguments(args);

        //show tutorial if this is first use
        ViewUtil.showTutorialIfFirstUse(this, 0);

        return fragment;
    }

    /*    ----------------
    -----Data API-----
    -------------------            */
    public ArrayList<String>  getQuestionOneAnswers(){
        return questionOneAnswers;
    }
    public ArrayList<String>  getQuestionTwoAnswers(){
        return questionTwoAnswers;
    }


    private void openTrackingBehaviors()
    {
        Intent openTrackingBehaviors = new Intent(this, TrackingBehaviorsActivity.class);
        this.startActivity(openTrackingBehaviors);
    }

    private void submitOnboardingAnswers()
    {
        // The JSON building and the resource lookups happen off the UI thread. No String params
        // are used, so execute() is called with none.
        new AsyncTask<String,Void,Void>()
        {
            @Override
            protected Void doInBackground(String... params) {
                // The same future serves as both the response listener and the error listener of
                // the request below.
                RequestFuture resp_listener = RequestFuture.newFuture();
                JSONArray body = new JSONArray();
                // This is read when the task runs, so it is the session's dependent at that
                // moment.
                final String uid = SessionManager.getInstance().getDependent().getUid();

                RequestQueue requestQueue = ApiHolder.getApiClient();
                // The endpoint becomes server + "/user/" + uid + "/onboarding-answers". For a uid
                // of 42 the path ends in /user/42/onboarding-answers.
                String server = (getString(R.string.default_server));

                // Build the onboarding answers body
                try
                {
                    // Each question becomes one object, and the body is a two-element array in the
                    // order ONB_1, ONB_2. new JSONArray(list) turns each stored answer into an
                    // element, and an empty list gives [].
                    JSONObject question_1 = new JSONObject();
                    question_1.put("questionID", "ONB_1");
                    question_1.put("answers", new JSONArray(questionOneAnswers));
                    question_1.put("type", "Onboarding");
                    question_1.put("title", getString(R.string.onboarding_question_one));

                    JSONObject question_2 = new JSONObject();
                    question_2.put("questionID", "ONB_2");
                    question_2.put("answers", new JSONArray(questionTwoAnswers));
                    question_2.put("type", "Onboarding");
                    question_2.put("title", getString(R.string.onboarding_question_two));

                    body.put(question_1);
                    body.put(question_2);
                }
                catch (Exception e)
                {
                    // Any failure while building the body is logged and the POST is skipped
                    // entirely, so a partial body is never sent.
                    Log.e(LOG_TAG, "Invalid JSON", e);
                    return null;
                }

                //POST the onboarding answers
                com.android.volley.toolbox.JsonArrayRequest req = new com.android.volley.toolbox.JsonArrayRequest(Request.Method.POST, server+"/user/"+uid+"/onboarding-answers", body, resp_listener, resp_listener)
                {
                };
                // Queuing is the last step of the task. Volley sends the request on its own
                // threads, and the task ends right away.
                requestQueue.add(req);
                return null;
            }
        }.execute();

    }

    /**
     * Every finish() call on this activity also starts TrackingBehaviorsActivity.
     */
    @Override
    public void finish()
    {
        openTrackingBehaviors();
        super.finish();
    }

}
