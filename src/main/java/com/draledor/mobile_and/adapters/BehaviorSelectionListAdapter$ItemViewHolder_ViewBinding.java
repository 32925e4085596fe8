/*
 * Fills a BehaviorSelectionListAdapter.ItemViewHolder with the views it needs from a row, each
 * looked up by id in the source view, and nulls them again on unbind. The holder is stored so that
 * unbind can reach it, and unbind can run only once.
 */
package com.draledor.mobile_and.adapters;

import android.view.View;
import android.widget.CheckedTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class BehaviorSelectionListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private BehaviorSelectionListAdapter.ItemViewHolder target;

    public BehaviorSelectionListAdapter$ItemViewHolder_ViewBinding(BehaviorSelectionListAdapter.ItemViewHolder target, View source) {
        this.target = target;

        target.behaviorSymptomTextView = Utils.findRequiredViewAsType(source, R.id.behavior_selection_symptom_title, "field 'behaviorSymptomTextView'", CheckedTextView.class);
        // The border is looked up as a plain View, so no type check is made.
        target.bottomBorder = Utils.findRequiredView(source, R.id.bottom_border, "field 'bottomBorder'");
    }

    @Override
    public void unbind() {
        BehaviorSelectionListAdapter.ItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.behaviorSymptomTextView = null;
        target.bottomBorder = null;
    }
}
