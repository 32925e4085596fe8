/*
 * Lets the user pick behaviors from the cached symptom definitions, starting from a selection
 * passed in the launching Intent, and hands the result back to the caller. onCreate reads the
 * limit and the prior selection from the Intent, sets up the toolbar and builds the list adapter,
 * which owns the selection from then on. Leaving by back or by the toolbar's up arrow goes through
 * onBackPressed, which returns the adapter's current selection as a SymptomList with RESULT_OK.
 */
package com.draledor.mobile_and.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.adapters.BehaviorSelectionListAdapter;
import com.draledor.mobile_and.models.symptoms.SymptomDefinition;
import com.draledor.mobile_and.symptoms.SymptomList;
import com.draledor.mobile_and.util.SymptomCache;

import java.util.ArrayList;
import java.util.List;

public class SelectBehaviorsActivity extends AbstractBusActivity
{
    public static final String TAG = SelectBehaviorsActivity.class.getSimpleName();

    @BindView(R.id.activity_select_behaviors_recycler)
    protected RecyclerView behaviorsRecycler;

    @BindView(R.id.activity_select_behaviors_toolbar)
    protected Toolbar toolbar;
    /**
     * This is the prior selection from the Intent. Its symptoms list is handed to the adapter as
     * the selected list.
     */
    SymptomList selectedBehaviors;
    List<SymptomDefinition> symptomDefinitions;
    /**
     * Upper bound on how many behaviors can be chosen. A value of 1 switches setupBehaviorsList to
     * single-choice handling.
     */
    private int maxBehaviors = 0;
    BehaviorSelectionListAdapter behaviorsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_behaviors);
        ButterKnife.bind(this);

        // Defaults to 3 when the caller sets no limit.
        maxBehaviors = getIntent().getIntExtra("MAX_BEHAVIORS", 3);

        toolbar.setTitle(getString(R.string.behaviors));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // SRC_ATOP tints the up arrow's opaque pixels with the cancel color and keeps its shape.
        // The icon exists because up was enabled on the line before.
        toolbar.getNavigationIcon().setColorFilter(
                getResources().getColor(R.color.onboarding_toolbar_cancel),
                PorterDuff.Mode.SRC_ATOP
        );

        //get previously selected behaviors from the intent
        selectedBehaviors = (SymptomList)getIntent().getSerializableExtra("SELECTED_BEHAVIORS");

        //get list of symptom definitions
        symptomDefinitions = SymptomCache.getSymptoms();

        //if there are previously selected behaviors
        if(selectedBehaviors != null && selectedBehaviors.symptoms != null) {
            // The subtitle starts from the count passed in, for example 2 of 3.
            updateSubtitle(selectedBehaviors.symptoms.size());
        }else if(selectedBehaviors != null){
            // A null list is swapped for an empty one, so the adapter always receives a list.
            selectedBehaviors.symptoms = new ArrayList<>();
            updateSubtitle(0);
        }

        // This runs even when SELECTED_BEHAVIORS was missing, and setupBehaviorsList reads
        // selectedBehaviors.symptoms without a null check. Callers must therefore always send that
        // extra.
        setupBehaviorsList();

        // Routing up through onBackPressed makes both exits return the selection the same way.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

    }
    private void setupBehaviorsList()
    {
        //setup linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        behaviorsRecycler.setLayoutManager(llm);
        behaviorsRecycler.setHasFixedSize(false);

        // Stays empty unless maxBehaviors is 1. In that case a prior choice of [A] becomes
        // selected [] and unselected [A], so the list opens with nothing selected and the old
        // choice passed separately. The clear() empties the list that came in the Intent extra.
        ArrayList<SymptomDefinition> unselectedBehaviors = new ArrayList<>();

        //for when doing a max selection of 1, a new list of unselected behaviors need to be separated.
        if(maxBehaviors == 1)
        {
            //move the previously selected behaviors into unselectedBehaviors
            unselectedBehaviors.addAll(selectedBehaviors.symptoms);
            //clear the selectedBehaviors array
            selectedBehaviors.symptoms.clear();
        }

        // The adapter receives selectedBehaviors.symptoms itself, not a copy. The result is later
        // read back through getSelectedSymptoms, not from that field.
        behaviorsAdapter = new BehaviorSelectionListAdapter(
                this,
                SymptomCache.getSymptomsByDomain(),
                selectedBehaviors.symptoms,
                unselectedBehaviors,
                maxBehaviors
        );
        behaviorsRecycler.setAdapter(behaviorsAdapter);

    }

    public void updateSubtitle(int selected)
    {
        // Single-choice mode shows no count. With a limit of 3 and 2 selected, the format string
        // gets the arguments (2, 3).
        if(maxBehaviors > 1) {
            toolbar.setSubtitle(String.format(getString(R.string.tracking_behaviors_selected_text), selected, maxBehaviors));
        }
    }

    private ArrayList<SymptomDefinition> getSelectedBehaviors()
    {
        return behaviorsAdapter.getSelectedSymptoms();
    }

    @Override
    public void onBackPressed()
    {
        Intent returnIntent = new Intent();
        // Wraps the adapter's selection in a new SymptomList under the same key the caller used
        // for the input.
        returnIntent.putExtra("SELECTED_BEHAVIORS", new SymptomList(getSelectedBehaviors()));
        // The result is always RESULT_OK. No path here returns RESULT_CANCELED.
        setResult(Activity.RESULT_OK, returnIntent);

        finish();
    }



}
