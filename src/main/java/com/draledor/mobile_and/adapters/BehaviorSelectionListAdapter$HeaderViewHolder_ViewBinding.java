/*
 * Copies the header row's text view, found by id in the source view, into a
 * BehaviorSelectionListAdapter.HeaderViewHolder and keeps the holder so that unbind can null that
 * field again. Unbind clears the stored target before it clears the field.
 */
package com.draledor.mobile_and.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class BehaviorSelectionListAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
    private BehaviorSelectionListAdapter.HeaderViewHolder target;

    public BehaviorSelectionListAdapter$HeaderViewHolder_ViewBinding(BehaviorSelectionListAdapter.HeaderViewHolder target, View source) {
        this.target = target;

        target.behaviorHeaderTextView = Utils.findRequiredViewAsType(source, R.id.behavior_header_text_view, "field 'behaviorHeaderTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        BehaviorSelectionListAdapter.HeaderViewHolder target = this.target;
        // A second unbind finds the target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.behaviorHeaderTextView = null;
    }
}
