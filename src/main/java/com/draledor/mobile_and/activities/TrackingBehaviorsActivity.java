package com.draledor.mobile_and.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.fragments.OnboardingFragments.OnboardingGenericFragment;
import com.draledor.mobile_and.fragments.TrackingBehaviorsFragment;
import com.draledor.mobile_and.models.symptoms.SymptomDefinition;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.services.TrackedSymptomsSync;

import java.util.ArrayList;

/**
 * Four pages: two info pages, the behavior picker on page 2, and a closing page. Any finish()
 * opens TutorialActivity.
 */
public class TrackingBehaviorsActivity extends GenericFragmentPagingActivity {

    //total number of pages for the question set
    private final int pageCount = 4;
    /**
     * The same list object is handed out by getSelectedBehaviors, so callers fill this list
     * directly.
     */
    private ArrayList<SymptomDefinition> selectedBehaviors;

    public TrackingBehaviorsActivity()
    {
        super();
        selectedBehaviors = new ArrayList<>();
    }

    /**
     * This goes through the finish() override, so cancelling still opens the tutorial.
     */
    protected void exitQuestionnaire()
    {
        this.finish();
    }

    /**
     * Displays a dialog before proceeding to the next page.
     * This allows the user to view and edit their symptoms,
     * or to proceed if the symptoms are the correct ones to track.
     */
    public void showConfirmDialog()
    {
        //use the builder design pattern to configure items before creating the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.tracking_behaviors_dialog_message))
                .setTitle(getString(R.string.tracking_behaviors_dialog_title))
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The save runs before paging, because nextPage on the last page finishes
                        // the activity.
                        saveSelectedBehaviors();
                        nextPage();
                    }
                })
                .setNegativeButton("Change", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only closes the dialog; the user stays on the current page to change the
                        // selection.
                        dialog.cancel();
                    }
                });

        //create and show the dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void saveSelectedBehaviors()
    {
        // A new sync object is made on each save. The ids are saved offline for the current
        // dependent first, then synced.
        TrackedSymptomsSync trackedSymptomsSync = new TrackedSymptomsSync(this);

        //attempt to save selected behaviors locally
        String[] symptomIDArray = new String[selectedBehaviors.size()];
        // The ids keep the list order. An empty selection saves an empty array.
        for(int i = 0; i < symptomIDArray.length; i++){
            symptomIDArray[i] = selectedBehaviors.get(i).id;
        }
        trackedSymptomsSync.saveOfflineSymptoms(symptomIDArray, SessionManager.getInstance().getDependent().getUid());
        trackedSymptomsSync.syncOfflineSymptoms();

    }

    /**
     * Show a dialog that warns the user that this operation
     * will exit the questionnaire.
     */
    public void showCancelWarning()
    {
        new AlertDialog.Builder(this)
                .setMessage(R.string.cancel_questionnaire_warning)
                .setPositiveButton(getString(R.string.continue_text), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        exitQuestionnaire();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    @Override
    public void onBackPressed()
    {
        //get current position to exit the activity
        int position = getCurrentPage();
        // Only the first page (0) asks before exiting. Every other page defers to the parent's back
        // handling, which shows the page before.
        if(position == 0) //exit questionnaire
        {
            showCancelWarning();
        }
        else //go to previous pages
        {
            super.onBackPressed();
        }
    }

    @Override
    public Fragment createFragment(int position) {

        // Positions must be 0 to 3, matching pageCount. Any other position leaves fragment null,
        // and fragment.setArguments(args) then throws.
        Fragment fragment = null;
        Bundle args = new Bundle();
        switch (position)
        {
            case 0:
                args.putInt(OnboardingGenericFragment.LAYOUT_ID_KEY, R.layout.tracking_behaviors_pg1);
                fragment = new OnboardingGenericFragment();
                break;

            case 1:
                args.putInt(OnboardingGenericFragment.LAYOUT_ID_KEY, R.layout.tracking_behaviors_pg2);
                fragment = new OnboardingGenericFragment();
                break;

            case 2:
                // This page gets an empty Bundle with no layout id.
                fragment = new TrackingBehaviorsFragment();
                break;

            case 3:
                args.putInt(OnboardingGenericFragment.LAYOUT_ID_KEY, R.layout.tracking_behaviors_pg4);
                fragment = new OnboardingGenericFragment();
                break;

        }

        //assign arguments for the fragment here in the Bundle object passed.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void nextPage() {
        // On page 3 (3 + 1 == 4), finish() opens the tutorial instead of paging.
        if(getCurrentPage() + 1 == pageCount){

            //go to the tutorial
            finish();

        }else{
            super.nextPage();
        }
    }

    public ArrayList<SymptomDefinition> getSelectedBehaviors()
    {
        return selectedBehaviors;
    }

    /**
     * TUTORIAL_TYPE is not set here, so TutorialActivity falls back to type 0, the seven-image
     * tutorial.
     */
    @Override
    public void finish()
    {
        Intent toTuto = new Intent(this, TutorialActivity.class);
        this.startActivity(toTuto);
        super.finish();
    }

}
