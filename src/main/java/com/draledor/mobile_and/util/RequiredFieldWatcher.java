/*
 * Attached to an EditText as a TextWatcher, it puts the given error on the field after each edit
 * that leaves it empty and clears it otherwise.
 */
package com.draledor.mobile_and.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows the given error on a required field while it is empty.
 */
public class RequiredFieldWatcher implements TextWatcher {

    private final EditText field;
    private final String errorMessage;

    public RequiredFieldWatcher(EditText field, String errorMessage) {
        this.field = field;
        this.errorMessage = errorMessage;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // setError(null) removes the message and icon. Typing "a" gives length 1 and clears the
        // error; deleting it gives length 0 and shows it. A field that starts empty shows nothing
        // until it is edited.
        field.setError(s.length() == 0 ? errorMessage : null);
    }
}
