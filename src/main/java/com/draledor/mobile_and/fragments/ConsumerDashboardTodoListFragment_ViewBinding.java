package com.draledor.mobile_and.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class ConsumerDashboardTodoListFragment_ViewBinding implements Unbinder {
  private ConsumerDashboardTodoListFragment target;

  private View row1View;

  private View row2View;

  private View row3View;

  private View row4View;

  public ConsumerDashboardTodoListFragment_ViewBinding(
      final ConsumerDashboardTodoListFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent and names the field and method from the
    // description string, so a layout missing any row fails at bind time rather than on first
    // click.
    view = Utils.findRequiredView(source, R.id.dashboard_section_list_row1, "field 'row1' and method 'row1Click'");
    target.row1 = view;
    row1View = view;
    // The debouncing listener drops further clicks until it re-enables, so a quick double tap on a
    // row calls row1Click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.row1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.dashboard_section_list_row2, "field 'row2' and method 'row2Click'");
    target.row2 = view;
    row2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.row2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.dashboard_section_list_row3, "field 'row3' and method 'row3Click'");
    target.row3 = view;
    row3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.row3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.dashboard_section_list_row4, "field 'row4' and method 'row4Click'");
    target.row4 = view;
    row4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.row4Click();
      }
    });
  }

  @Override
  public void unbind() {
    ConsumerDashboardTodoListFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.row1 = null;
    target.row2 = null;
    target.row3 = null;
    target.row4 = null;

    row1View.setOnClickListener(null);
    row1View = null;
    row2View.setOnClickListener(null);
    row2View = null;
    row3View.setOnClickListener(null);
    row3View = null;
    row4View.setOnClickListener(null);
    row4View = null;
  }
}
