/*
 * ButterKnife view binding for SelectBehaviorsActivity: the constructor looks up the recycler and
 * the toolbar by id in source and stores them in the activity's fields, and unbind() clears them
 * again.
 */
package com.draledor.mobile_and.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class SelectBehaviorsActivity_ViewBinding implements Unbinder
{
    private SelectBehaviorsActivity target;

    public SelectBehaviorsActivity_ViewBinding(SelectBehaviorsActivity target, View source)
    {
        this.target = target;

        // This throws if the id is missing or the view has another type. The quoted text names the
        // field in that error.
        target.behaviorsRecycler = Utils.findRequiredViewAsType(source, R.id.activity_select_behaviors_recycler, "field 'behaviorsRecycler'", RecyclerView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_select_behaviors_toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind()
    {
        SelectBehaviorsActivity target = this.target;
        // A second unbind() throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.behaviorsRecycler = null;
        target.toolbar = null;
    }
}
