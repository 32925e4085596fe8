/*
 * Shows a note screen with an optional text box and an optional camera button, each switched on by
 * arguments, and can prefill an earlier note. A camera result is cropped with UCrop to a square of
 * at most 1024 pixels, written over the captured file. The crop result's URI is kept for
 * getImageUri. Callers read getNoteText and getImageUri once the view exists.
 */
package com.draledor.mobile_and.fragments.eventEntryFragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.util.CameraIntentHelper;
import com.yalantis.ucrop.UCrop;

public class NoteFragment extends Fragment {

    View rootView;
    EditText noteEditText;
    ImageView cameraImageView;
    Uri imageUri = null;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflator.inflate(R.layout.event_entry_note, null);

        Bundle bundle = getArguments();
        // Both flags default to false, so with no arguments set neither the camera button nor the
        // text box is shown.
        boolean camera = bundle.getBoolean("camera", false);
        boolean note = bundle.getBoolean("note", false);
        String noteHint = bundle.getString("noteHint", null);
        String editNoteText = bundle.getString("editNote", null);

        cameraImageView = rootView.findViewById(R.id.event_entry_note_camera);
        noteEditText = rootView.findViewById(R.id.event_entry_note_text);

        if (!TextUtils.isEmpty(noteHint)) {
            noteEditText.setHint(noteHint);
        }

        if (camera == false) {
            cameraImageView.setVisibility(View.GONE);
        } else {
            cameraImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CameraIntentHelper cameraIntentHelper = new CameraIntentHelper(getActivity());
                    cameraIntentHelper.startFromFragment(NoteFragment.this);
                }
            });
        }

        if(editNoteText != null){
            noteEditText.setText(editNoteText);
        }

        // A hidden text box still holds any prefilled note, so getNoteText returns that text
        // anyway.
        if (note == false) {
            noteEditText.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // crop result
            case UCrop.REQUEST_CROP:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                cameraImageView.setImageResource(R.drawable.image_attached_icon);
                CameraIntentHelper cropResultHelper = new CameraIntentHelper(getActivity());
                imageUri = cropResultHelper.handleResult(requestCode, resultCode, data);
                break;
            // camera result
            case CameraIntentHelper.REQUEST_IMAGE:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                } else {
                    CameraIntentHelper cameraIntentHelper = new CameraIntentHelper(getActivity());
                    Uri imageUri = cameraIntentHelper.handleResult(requestCode, resultCode, data);
                    // No crop starts when handleResult gives no URI. The fragment's imageUri then
                    // keeps its old value.
                    if (imageUri != null) {
                        // Source and destination are the same URI, so the square 1:1 crop
                        // overwrites the captured photo. The crop result returns to this fragment
                        // under UCrop.REQUEST_CROP.
                        UCrop.of(imageUri, imageUri)
                                .withAspectRatio(1f, 1f)
                                .withMaxResultSize(1024, 1024)
                                .start(getContext(), NoteFragment.this);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Needs the fragment to be attached to an activity and the view to be created, since it uses
     * both the activity and noteEditText.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
    }

    public String getNoteText() {
        // The text is trimmed, so a note of only whitespace comes back as an empty string.
        return noteEditText.getText().toString().trim();
    }

    /**
     * Null until a crop has succeeded, including when the camera is never used.
     */
    public Uri getImageUri() {
        return imageUri;
    }
}
