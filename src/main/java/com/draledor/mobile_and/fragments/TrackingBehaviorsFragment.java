/*
 * Lets the user pick behaviors for the current dependent and enables Next once exactly
 * maxSelections are chosen. onCreate loads suggested symptoms for the dependent's uid and takes
 * the selected list from the host TrackingBehaviorsActivity. That list object is shared by the
 * activity, both adapters and onActivityResult, so every change is made to its contents in place.
 * The base UserFragment registers this fragment on the event bus between onResume and onPause.
 */
package com.draledor.mobile_and.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.TrackingBehaviorsActivity;
import com.draledor.mobile_and.adapters.SelectedBehaviorsAdapter;
import com.draledor.mobile_and.adapters.SuggestedBehaviorsAdapter;
import com.draledor.mobile_and.models.symptoms.SymptomDefinition;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.symptoms.SymptomList;

import java.util.ArrayList;
import java.util.List;

public class TrackingBehaviorsFragment extends UserFragment {
    @BindView(R.id.questionSubHeader) TextView questionSubHeader;
    @BindView(R.id.behaviorsHorizontalList) RecyclerView suggestedBehaviorsList;
    @BindView(R.id.selectedBehaviors) ListView selectedBehaviorsList;
    @BindView(R.id.generic_fragment_next_button) Button nextButton;

    List<SymptomDefinition> symptoms;
    ArrayList<SymptomDefinition> selectedBehaviors;
    SuggestedBehaviorsAdapter suggestedAdapter;
    SelectedBehaviorsAdapter selectedAdapter;
    private Context context;
    private String uid;
    /**
     * The same value caps the selected adapter and is the exact count that enables Next, so with 3
     * the button turns on only at the third pick.
     */
    private int maxSelections = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The session must already hold a dependent here; this call does not use the resolveUid
        // fallback.
        uid = session.getDependent().getUid();
        symptoms = AssessmentManager.getSuggestedSymptoms(uid);

        // Both casts assume the host is a TrackingBehaviorsActivity, which is also an
        // AppCompatActivity; any other host throws ClassCastException.
        android.support.v7.app.ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        selectedBehaviors = ((TrackingBehaviorsActivity)getActivity()).getSelectedBehaviors();

        if (ab != null) {
            ab.show();
            ab.setTitle(getString(R.string.daily_tracker_behaviors));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tracking_behavior_fragment, container, false);
        ButterKnife.bind(this, rootView);
        setupSuggestedBehaviors();
        setupSelectedBehaviors();
        updateNextButton();

        return rootView;
    }

    private void setupSuggestedBehaviors() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        suggestedBehaviorsList.setLayoutManager(layoutManager);
        suggestedBehaviorsList.setHasFixedSize(true);
        // Both adapters get the same selectedBehaviors object, so the suggested row and the
        // selected list show one selection.
        suggestedAdapter = new SuggestedBehaviorsAdapter(this, symptoms, selectedBehaviors);
        suggestedBehaviorsList.setAdapter(suggestedAdapter);
    }

    private void setupSelectedBehaviors() {
        selectedAdapter = new SelectedBehaviorsAdapter(getContext(), selectedBehaviors, maxSelections);
        selectedBehaviorsList.setAdapter(selectedAdapter);
    }

    @OnClick(R.id.generic_fragment_next_button)
    public void onClickNext() {
        ((TrackingBehaviorsActivity)getActivity()).showConfirmDialog();
    }

    /**
     * Any code that changes selectedBehaviors calls this so both lists redraw and the Next state
     * is checked again.
     */
    public void refreshBehaviors() {
        suggestedAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
        updateNextButton();
    }

    private void updateNextButton() {
        // With 2 of 3 chosen the button is disabled; with 3 of 3 it is enabled.
        nextButton.setEnabled(selectedBehaviors.size() == maxSelections);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            SymptomList selected = (SymptomList)bundle.get("SELECTED_BEHAVIORS");
            // Removing the list from itself empties it while keeping the same object, which the
            // activity and both adapters still hold. A result bringing 3 behaviors therefore
            // leaves exactly those 3 and enables Next.
            selectedBehaviors.removeAll(selectedBehaviors);
            selectedBehaviors.addAll(selected.symptoms);
            refreshBehaviors();
        }
    }
}
