/*
 * Shows a journal filter with three options, edits a JournalFilterState in place, and passes it to
 * a listener on Apply. The "entries by me" and "entries by everyone" rows work as a pair of radio
 * choices: tapping one turns it on and turns the other off, while tapping the active one changes
 * nothing. The flagged-only row toggles on each tap. Every tap changes both the row's look (blue
 * text with a check mark or selected flag, or black text) and the shared state object.
 */
package com.draledor.mobile_and.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.util.ViewUtil;

public class JournalFilterDialog extends DialogFragment{

    /**
     * Must be set through setFilterState before the dialog is created, because onCreateDialog
     * reads its flags without a null check.
     */
    private JournalFilterState filterState = null;
    private OnFilterAppliedListener listener = null;

    public void setFilterState(JournalFilterState filterState)  {
        this.filterState = filterState;
    }
    /**
     * Optional. With no listener, Apply only runs dismiss().
     */
    public void setListener(OnFilterAppliedListener listener) {
        this.listener = listener;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
       // Blue marks an active option and black an inactive one.
       int blueColor = getResources().getColor(R.color.event_color_blue);

       int blackColor = getResources().getColor(R.color.black);

        // Use the Builder class for convenient dialog construction

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View view = inflater.inflate(R.layout.journal_filter_dialog,null);

        builder.setView(view);

        final LinearLayout entriesByMeButton = (LinearLayout) view.findViewById(R.id.entries_by_me_button);

        final LinearLayout entriesByEveryoneButton = (LinearLayout) view.findViewById(R.id.entries_by_everyone_button);

        LinearLayout flaggedOnlyButton = (LinearLayout) view.findViewById(R.id.flagged_entries_only_button);

        final ImageView entriesByMeCheckMark = (ImageView) view.findViewById(R.id.check_mark_icon1);
        final ImageView entriesByEveryoneCheckMark = (ImageView) view.findViewById(R.id.check_mark_icon2);
        final ImageView flagIcon = (ImageView) view.findViewById(R.id.flag_icon);

        final TextView entriesByMeTv = (TextView) view.findViewById(R.id.entries_created_by_me_tv);

        final TextView entriesByEveryoneTv = (TextView) view.findViewById(R.id.entries_created_by_everyone_tv);

        final TextView flaggedOnlyTv = (TextView) view.findViewById(R.id.flagged_entries_only_tv);

        // Add action buttons

        Button cancelButton = (Button) view.findViewById(R.id.journal_filter_cancel_button);

        // Cancel and Apply are buttons in the layout, not AlertDialog buttons, so each handler
        // dismisses the dialog itself.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                JournalFilterDialog.this.dismiss();

            }

        });

        Button applyButton = (Button) view.findViewById(R.id.journal_filter_apply_button);

        applyButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // The listener gets the same object that was given to setFilterState, already
                // holding every change made in the dialog.
                JournalFilterDialog.this.dismiss();

                if(listener!=null)  {

                    listener.onFilterApplied(filterState);

                }

            }

        });

        // The initial look follows the incoming state; options that are off keep whatever the
        // layout defines.
        if(filterState.entriesByMe) {
            entriesByMeCheckMark.setVisibility(View.VISIBLE);

            entriesByMeTv.setTextColor(getResources().getColor(R.color.event_color_blue));
        }

        entriesByMeButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // After a tap on either row, exactly one of entriesByMe and entriesByEveryone is
                // true, and tapping the active row again leaves it on.
                if(!filterState.entriesByMe) {

                    entriesByMeCheckMark.setVisibility(View.VISIBLE);

                    entriesByMeTv.setTextColor(getResources().getColor(R.color.event_color_blue));

                    filterState.entriesByMe = true;
                }

                if(filterState.entriesByEveryone) {
                    entriesByEveryoneTv.setTextColor(getResources().getColor(R.color.black));
                    entriesByEveryoneCheckMark.setVisibility(View.INVISIBLE);
                    filterState.entriesByEveryone = false;
                }
            }

        });
        if(filterState.entriesByEveryone) {
            entriesByEveryoneCheckMark.setVisibility(View.VISIBLE);
            entriesByEveryoneTv.setTextColor(getResources().getColor(R.color.event_color_blue));
        }
        entriesByEveryoneButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Mirrors the "me" handler with the two flags swapped.
                if(!filterState.entriesByEveryone) {
                    entriesByEveryoneCheckMark.setVisibility(View.VISIBLE);
                    entriesByEveryoneTv.setTextColor(blueColor);
                    filterState.entriesByEveryone = true;
                }

                if(filterState.entriesByMe) {
                    entriesByMeTv.setTextColor(blackColor);
                    entriesByMeCheckMark.setVisibility(View.INVISIBLE);
                    filterState.entriesByMe = false;
                }
            }

        });
        if(filterState.flaggedOnly) {
            flaggedOnlyTv.setTextColor(blueColor);
            ViewUtil.setImageDrawableSafe(getResources(), flagIcon, R.drawable.journal_flag_selected);
        }

        flaggedOnlyButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Unlike the pair above, this row toggles: each tap flips flaggedOnly and swaps
                // the flag icon between its plain and selected drawables.
                if(!filterState.flaggedOnly) {
                    flaggedOnlyTv.setTextColor(blueColor);
                    ViewUtil.setImageDrawableSafe(getResources(), flagIcon, R.drawable.journal_flag_selected);
                    filterState.flaggedOnly = true;

                }
                else {
                    flaggedOnlyTv.setTextColor(blackColor);
                    ViewUtil.setImageDrawableSafe(getResources(), flagIcon, R.drawable.journal_flag);
                    filterState.flaggedOnly = false;

                }

            }

        });
        return builder.create();
    }
    /**
     * Called after the dialog is dismissed, with the edited state.
     */
    public interface OnFilterAppliedListener {
        public void onFilterApplied(JournalFilterState filterState);
    }
}
