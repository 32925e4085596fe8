/*
 * Connects a JourneyChartFragment to its inflated layout. The constructor finds each required view
 * by id, stores it in the fragment's fields, and hooks the legend list and the two date arrows to
 * fragment methods. unbind reverses this by nulling the fragment's fields and detaching the three
 * listeners, and it may be called only once per binding.
 */
package com.draledor.mobile_and.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.CombinedChart;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.layouts.NonScrollListView;

public class JourneyChartFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind, so a null value marks a binding that has already
   * been released.
   */
  private JourneyChartFragment target;

  /**
   * The legend list, back arrow and forward arrow are also kept here as plain Views, so unbind can
   * still remove their listeners after the fragment's own fields are nulled.
   */
  private View legendListView;

  private View weekBackView;

  private View weekForwardView;

  public JourneyChartFragment_ViewBinding(final JourneyChartFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the quoted field when the id is not in the source
    // layout, so every view here must exist in that layout.
    target.combinedChart = Utils.findRequiredViewAsType(source, R.id.combinedChart, "field 'combinedChart'", CombinedChart.class);
    target.daysLinearLayout = Utils.findRequiredViewAsType(source, R.id.chart_days_layout, "field 'daysLinearLayout'", LinearLayout.class);
    target.eventBubbleLinearLayout = Utils.findRequiredViewAsType(source, R.id.chart_events_bubbles, "field 'eventBubbleLinearLayout'", LinearLayout.class);
    // The legend list is looked up once, then cast to NonScrollListView for the field and used as
    // an AdapterView for the item listener.
    view = Utils.findRequiredView(source, R.id.legend_list, "field 'legendList' and method 'legendListItemClick'");
    target.legendList = Utils.castView(view, R.id.legend_list, "field 'legendList'", NonScrollListView.class);
    legendListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the clicked position is passed on; the adapter view, row view and row id are
        // dropped.
        target.legendListItemClick(p2);
      }
    });
    target.behaviorDateList = Utils.findRequiredViewAsType(source, R.id.drilldownList, "field 'behaviorDateList'", ExpandableListView.class);
    view = Utils.findRequiredView(source, R.id.journey_date_back_arrow, "field 'weekBackButton' and method 'onBackDateArrowClick'");
    target.weekBackButton = Utils.castView(view, R.id.journey_date_back_arrow, "field 'weekBackButton'", ViewGroup.class);
    weekBackView = view;
    // Butterknife's debouncing listener ignores a click that arrives too soon after another, so
    // rapid taps on an arrow do not each call the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackDateArrowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.journey_date_forward_arrow, "field 'weekForwardButton' and method 'onForwardDateArrowClick'");
    target.weekForwardButton = Utils.castView(view, R.id.journey_date_forward_arrow, "field 'weekForwardButton'", ViewGroup.class);
    weekForwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForwardDateArrowClick();
      }
    });
    target.weekTextView = Utils.findRequiredViewAsType(source, R.id.journey_date_text_view, "field 'weekTextView'", TextView.class);
    target.loadingSpinner = Utils.findRequiredViewAsType(source, R.id.fragment_chart_loading_spinner, "field 'loadingSpinner'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    JourneyChartFragment target = this.target;
    // A second call fails here rather than silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.combinedChart = null;
    target.daysLinearLayout = null;
    target.eventBubbleLinearLayout = null;
    target.legendList = null;
    target.behaviorDateList = null;
    target.weekBackButton = null;
    target.weekForwardButton = null;
    target.weekTextView = null;
    target.loadingSpinner = null;

    ((AdapterView<?>) legendListView).setOnItemClickListener(null);
    legendListView = null;
    weekBackView.setOnClickListener(null);
    weekBackView = null;
    weekForwardView.setOnClickListener(null);
    weekForwardView = null;
  }
}
