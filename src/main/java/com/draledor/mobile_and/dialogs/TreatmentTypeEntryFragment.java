/*
 * Asks for a free-text treatment type in a non-cancelable dialog and reports the outcome to the
 * host activity. onAttach casts the host to TreatmentEntryListener, and onCreate sets the
 * frameless Holo style. onCreateView builds the form and its shared click handler, and
 * onViewCreated makes the window resize for the soft keyboard. Accept with text sends the typed
 * value and RESULT_OK, Cancel sends RESULT_CANCELED, and both then dismiss. Start, completion and
 * cancel are each sent as analytics events.
 */
package com.draledor.mobile_and.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.MobileApplication;
import com.draledor.mobile_and.util.RequiredFieldWatcher;

public class TreatmentTypeEntryFragment extends DialogFragment {
    private String tag = TreatmentTypeEntryFragment.class.getClass().getSimpleName();
    private TreatmentEntryListener listener;

    public static TreatmentTypeEntryFragment newInstance() {
        return new TreatmentTypeEntryFragment();
    }

    /**
     * Implemented by the host activity; on success the intent also carries the typed text under
     * "treatmentDefinitionSelected".
     */
    public interface TreatmentEntryListener {
        void onResult(Intent i);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Obtain the shared Tracker instance
        final Tracker tracker = ((MobileApplication) getActivity().getApplication()).tracker;

        // Inflated with a null parent; DialogFragment places the returned view in its own dialog.
        View view = inflater.inflate(R.layout.dialog_other_treatment, null, false);

        // Back presses and outside touches cannot close the dialog, so the only exits are the two
        // buttons, and each of them reports a result.
        getDialog().setCancelable(false);

        final Button acceptButton = (Button) view.findViewById(R.id.accept_button);
        final Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
        final EditText treatmentInput = (EditText) view.findViewById(R.id.other_treatment_input);
        final String errorString = "Treatment type must not be empty!";
        treatmentInput.addTextChangedListener(new RequiredFieldWatcher(treatmentInput, errorString));

        // One intent serves either outcome. The "result" extra carries Activity.RESULT_OK or
        // Activity.RESULT_CANCELED.
        final Intent resultIntent = new Intent();

        // One listener serves both buttons and tells them apart by reference.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == acceptButton) {
                    // Empty text keeps the dialog open, with an error and focus on the field, and
                    // nothing is sent to the listener.
                    if (!treatmentInput.getText().toString().isEmpty()) {
                        resultIntent.putExtra("treatmentDefinitionSelected", treatmentInput.getText().toString());
                        resultIntent.putExtra("result", Activity.RESULT_OK);
                        // The result goes to the host before the dialog is dismissed.
                        listener.onResult(resultIntent);
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Treatment")
                                .setAction("Completed treatment other type entry")
                                .setLabel("")
                                .build());
                        dismiss();
                    } else {
                        treatmentInput.setError(errorString);
                        treatmentInput.requestFocus();
                    }
                } else if (v == cancelButton) {
                    resultIntent.putExtra("result", Activity.RESULT_CANCELED);
                    listener.onResult(resultIntent);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Treatment")
                            .setAction("Canceled treatment other type entry")
                            .setLabel("")
                            .build());
                    dismiss();
                }
            }
        };
        acceptButton.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Treatment")
                .setAction("Started treatment other type entry")
                .setLabel("")
                .build());

        // Focus starts in the text field so typing can begin at once.
        treatmentInput.requestFocus();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // Runs before the dialog is built, which is when the style must already be in place.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Resizes the dialog window when the soft keyboard opens, instead of letting the keyboard
        // cover the content.
        super.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Fails at attach time when the host does not implement TreatmentEntryListener, rather than at
     * the first button press.
     */
    @Override
    public void onAttach(Activity activity) {
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as the listener so results can be sent back to it
            listener = (TreatmentEntryListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
        super.onAttach(activity);
    }
}
