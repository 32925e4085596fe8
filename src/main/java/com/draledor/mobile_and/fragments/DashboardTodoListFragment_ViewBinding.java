/*
 * Links the fragment's seven @BindView fields to views found by id in the inflated layout, and
 * clears them on unbind. ButterKnife.bind in onCreateView builds this binding, and each id must be
 * present with the expected type. Otherwise Utils.findRequiredViewAsType throws, naming the field
 * in its message.
 */
package com.draledor.mobile_and.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class DashboardTodoListFragment_ViewBinding implements Unbinder {
  /**
   * Set to null on unbind, which is how a second unbind is detected.
   */
  private DashboardTodoListFragment target;

  public DashboardTodoListFragment_ViewBinding(DashboardTodoListFragment target, View source) {
    this.target = target;

    // Each lookup passes the field's name so a failure message says which binding broke.
    target.messageContainerLayout = Utils.findRequiredViewAsType(source, R.id.dashboard_message_container, "field 'messageContainerLayout'", LinearLayout.class);
    target.dashboardTitleLayout = Utils.findRequiredViewAsType(source, R.id.dashboard_title_layout, "field 'dashboardTitleLayout'", LinearLayout.class);
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.dashboardButtonEventsText, "field 'itemTitle'", TextView.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.dashboard_message_container_textview, "field 'messageTextView'", TextView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.dashboardListEvents, "field 'listview'", ListView.class);
    target.finishedToDoListView = Utils.findRequiredViewAsType(source, R.id.finished_to_do_listview, "field 'finishedToDoListView'", ListView.class);
    target.completedTextView = Utils.findRequiredViewAsType(source, R.id.eventListTextview, "field 'completedTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    DashboardTodoListFragment target = this.target;
    // Only the first unbind goes through; any later call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding views after unbind.
    target.messageContainerLayout = null;
    target.dashboardTitleLayout = null;
    target.itemTitle = null;
    target.messageTextView = null;
    target.listview = null;
    target.finishedToDoListView = null;
    target.completedTextView = null;
  }
}
