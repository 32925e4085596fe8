/*
 * Lets the user pick where a journal entry took place from a fixed list of ContextLocation values
 * and hands the choice back through setResult. Choosing OTHER first opens a dialog that will not
 * close on OK until non-blank text is entered. The result carries the enum ordinal as
 * SELECTED_ITEM, plus OTHER_TEXT for OTHER only.
 */
package com.draledor.mobile_and.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.adapters.ContextLocationAdapter;
import com.draledor.mobile_and.models.journals.ContextLocation;

import java.util.ArrayList;

public class JournalLocationActivity  extends AppCompatActivity {

    private ListView locationListView;
    private ContextLocationAdapter locationAdapter;
    private ArrayList<ContextLocation> locations;
    /**
     * Filled from the dialog, and sent back only when the chosen location is OTHER.
     */
    private String otherText = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_journal_location);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }

        ImageButton cancelButton = (ImageButton)findViewById(R.id.journal_location_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The click position indexes into this list, so list order must match the order the
        // adapter displays.
        locations = new ArrayList<ContextLocation>();
        locations.add(ContextLocation.SCHOOL);
        locations.add(ContextLocation.HOME);
        locations.add(ContextLocation.FAMILY_HOUSE);
        locations.add(ContextLocation.IN_TRANSIT);
        locations.add(ContextLocation.FRIEND_HOUSE);
        locations.add(ContextLocation.PUBLIC_AREA);
        locations.add(ContextLocation.MEDICAL_PROFESSIONAL);
        locations.add(ContextLocation.OTHER);

        locationListView = (ListView)findViewById(R.id.journal_location_listview);

        locationAdapter = new ContextLocationAdapter(this, locations);

        locationListView.setAdapter(locationAdapter);

        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ContextLocation location = locations.get(i);
                if(location == ContextLocation.OTHER) {
                    showOtherDialog();
                } else {
                    finishWithLocation(location);
                }
            }
        });
    }

    private void finishWithLocation(ContextLocation location) {
        // Reuses the launching intent, so any extras the caller sent are returned along with the
        // selection.
        Intent finishIntent = getIntent();
        // The ordinal follows the enum's declaration order, not the order of the list above.
        finishIntent.putExtra("SELECTED_ITEM", location.ordinal());
        if(location == ContextLocation.OTHER) {
            finishIntent.putExtra("OTHER_TEXT", otherText);
        }
        setResult(RESULT_OK, finishIntent);
        finish();
    }

    private void showOtherDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.dialog_no_title);
        alertDialogBuilder.setTitle(R.string.enter_journal_context);

        alertDialogBuilder.setMessage(" ");

        final EditText input = new EditText(this);
        input.setHint(R.string.please_specify);
        alertDialogBuilder.setView(input);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Gives live feedback while typing; the trim makes text made only of spaces count
                // as empty.
                if (!s.toString().trim().isEmpty()) {
                    input.setError(null);
                } else {
                    input.setError(getString(R.string.dont_forget_context));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A listener is needed here to create the button, but the real handler is attached after
        // show.
        alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                       //empty. Override later to stop dialog from closing.
                    }
                });

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        // getButton only returns the button once the dialog is shown. Replacing its listener
        // bypasses the automatic dismiss, so the dialog stays open on blank input.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored untrimmed, even when blank; the blank case never reaches
                // finishWithLocation.
                otherText = input.getText().toString();
                if (otherText.trim().isEmpty()) {
                    input.setError(getString(R.string.dont_forget_context));
                } else {
                    dialog.dismiss();
                    finishWithLocation(ContextLocation.OTHER);
                }
            }
        });
    }
}
