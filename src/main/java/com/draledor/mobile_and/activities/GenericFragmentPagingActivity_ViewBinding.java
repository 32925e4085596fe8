/*
 * Connects GenericFragmentPagingActivity's toolbar field to its view and makes a click on the
 * toolbar call onBackPressed through a debouncing listener. unbind must run at most once: it
 * clears the field and the listener, and a second call throws IllegalStateException.
 */
package com.draledor.mobile_and.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class GenericFragmentPagingActivity_ViewBinding implements Unbinder {
  private GenericFragmentPagingActivity target;

  private View toolbarView;

  public GenericFragmentPagingActivity_ViewBinding(final GenericFragmentPagingActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id; the string names the field and method
    // in that error.
    view = Utils.findRequiredView(source, R.id.generic_fragment_paging_activity_toolbar, "field 'toolbar' and method 'onBackPressed'");
    target.toolbar = Utils.castView(view, R.id.generic_fragment_paging_activity_toolbar, "field 'toolbar'", Toolbar.class);
    toolbarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
  }

  @Override
  public void unbind() {
    GenericFragmentPagingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;

    // Removing the listener drops its reference to the target activity.
    toolbarView.setOnClickListener(null);
    toolbarView = null;
  }
}
