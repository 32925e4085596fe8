/*
 * Builds the dialog from the journal-entry layout, fills it from assessment when set, and shows
 * the picture from the "imageUri" argument. Save trims and checks the fields, then either updates
 * the given journal or builds a new one, posts it as a one-item list and closes. assessment must
 * be set before the dialog is created, since it is read only here. An edited journal keeps its
 * timestamp, uid and imageUri; only note and content are replaced.
 */
package com.draledor.mobile_and.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.journals.Journal;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Writes a journal entry for the current dependent, or edits the journal set in assessment. The
 * argument "imageUri" attaches a picture to a new entry. An entry with no title, no text and no
 * picture is refused. Save hands the journal to AssessmentManager.postJournals, whose "Journal"
 * result the journal screen shows.
 */
public class AssessmentDialogFragment extends DialogFragment {

    /**
     * The journal to edit; null writes a new one.
     */
    public Journal assessment;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the AlertDialog supplies the container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_journal_entry, null);
        builder.setView(view);

        final EditText title = (EditText) view.findViewById(R.id.journal_entry_title);
        final EditText content = (EditText) view.findViewById(R.id.journal_entry_content);
        // Arguments may be absent altogether, which counts the same as no picture.
        final String imageUri = getArguments() == null ? null : getArguments().getString("imageUri");

        if (assessment != null) {
            title.setText(assessment.note);
            content.setText(assessment.content);
        }
        if (imageUri != null) {
            // The picture view stays in its layout state unless a URI was given.
            ImageView picture = (ImageView) view.findViewById(R.id.journal_entry_picture);
            picture.setVisibility(View.VISIBLE);
            ImageLoader.getImageLoader(getActivity()).displayImage(imageUri, picture);
        }

        view.findViewById(R.id.journal_entry_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without posting anything.
                dismiss();
            }
        });

        view.findViewById(R.id.journal_entry_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so text of only spaces counts as empty.
                String note = title.getText().toString().trim();
                String text = content.getText().toString().trim();
                // The check passes if any one of title, text or picture is present; on failure the
                // error shows on the content field and the dialog stays open.
                if (note.isEmpty() && text.isEmpty() && imageUri == null) {
                    content.setError(getString(R.string.journal_entry_empty));
                    return;
                }

                // The caller's journal object itself is changed, so the caller sees the new note
                // and content even before the post finishes.
                Journal journal = assessment;
                if (journal == null) {
                    journal = new Journal();
                    journal.timestamp = new Date();
                    // Reads the current dependent from the session, so a new entry needs a
                    // dependent to be selected.
                    journal.uid = SessionManager.getInstance().getDependent().getUid();
                    journal.imageUri = imageUri;
                }
                journal.note = note;
                journal.content = text;

                List<Journal> journals = new ArrayList<Journal>();
                journals.add(journal);
                // Posted under the journal's own uid, so an edited entry stays with the dependent
                // it was written for.
                AssessmentManager.postJournals(journals, journal.uid);
                dismiss();
            }
        });

        return builder.create();
    }
}
