/*
 * Shows a week of behavior data as one combined chart: a line per legend behavior across the days,
 * invisible full-height bars, and rows of day labels and event-count bubbles. requestChartData
 * hides the lists, shows the spinner and asks AssessmentManager for data ending at currentDate.
 * The answer arrives through an Otto subscription in loadLineData, which rebuilds the per-date and
 * per-behavior maps and redraws every part. Arrow clicks and horizontal flings move currentDate in
 * 7-day steps, and no step lands at or after the present moment. Tapping a legend item dims the
 * other lines and swaps the legend for a per-date drill-down list, whose header click restores the
 * legend.
 */
package com.draledor.mobile_and.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.rollbar.android.Rollbar;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.adapters.BehaviorDateListAdapter;
import com.draledor.mobile_and.adapters.LegendListAdapter;
import com.draledor.mobile_and.adapters.journey.JourneyEventCountAdapter;
import com.draledor.mobile_and.results.DependentResult;
import com.draledor.mobile_and.results.ListResult;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.util.DateUtils;
import com.draledor.mobile_and.util.Toasts;
import com.draledor.mobile_and.util.ViewUtil;
import com.draledor.mobile_and.layouts.NonScrollListView;
import com.draledor.mobile_and.models.charting.ChartBehavior;
import com.draledor.mobile_and.models.charting.ChartData;
import com.draledor.mobile_and.models.charting.ChartEvent;
import com.draledor.mobile_and.models.charting.ChartJournal;
import com.draledor.mobile_and.models.charting.ChartLegendItem;
import com.draledor.mobile_and.models.charting.ChartParent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * resolveUid, inherited from UserFragment, chooses whose data is requested and which posted
 * results are accepted.
 */
public class JourneyChartFragment extends UserFragment {

    @BindView(R.id.combinedChart)
    CombinedChart combinedChart;

    @BindView(R.id.legend_list)
    NonScrollListView legendList;

    @BindView(R.id.chart_days_layout)
    LinearLayout daysLinearLayout;

    @BindView(R.id.chart_events_bubbles)
    LinearLayout eventBubbleLinearLayout;

    @BindView(R.id.fragment_chart_loading_spinner)
    FrameLayout loadingSpinner;

    @BindView(R.id.journey_date_text_view)
    TextView weekTextView;

    @BindView(R.id.journey_date_back_arrow)
    ViewGroup weekBackButton;

    @BindView(R.id.journey_date_forward_arrow)
    ViewGroup weekForwardButton;

    @BindView(R.id.drilldownList)
    ExpandableListView behaviorDateList;

    protected Context context;

    protected Resources resources;

    protected Date currentDate;

    protected View headerLayout;

    protected BehaviorListHeaderView headerView;

    /**
     * dayCount is both the height of every invisible bar and the basis of the left axis top
     * (dayCount + 0.5). With 7, the axis runs 0 to 7.5 and the bars reach 7.
     */
    private float dayCount = 7, axisMinimum = 0;

    /**
     * Bubble sizes are in dp. maxEventCount restarts at 1 on each load so bubble scaling never
     * divides by zero. forwardDays and backDays are the week-shift steps.
     */
    private int maxEventCount = 1, maxBubbleSize = 40, minBubbleSize = 15,
            forwardDays = 7, backDays = -7;

    /**
     * Null means no accepted data for the current week. onResume checks it, and requestChartData
     * clears it before each request.
     */
    private ChartParent chartParent;

    /**
     * Maps a legend id to a color string for Color.parseColor. Ids without an entry are drawn
     * white.
     */
    private HashMap<String, String> legendColors = new HashMap<>();

    /**
     * Maps a behavior id to a list aligned with dates, holding that day's value or null where the
     * behavior has no record.
     */
    private HashMap<String, ArrayList<Integer>> behaviorValues = new HashMap<>();

    private ArrayList<ChartLegendItem> legendItems = new ArrayList<>();

    /**
     * Keyed by the exact timestamp Date of each ChartData, the same objects stored in dates, so
     * lookups by those dates find their entries.
     */
    private HashMap<Date, List<ChartJournal>> journalsByDate = new HashMap<>();

    private HashMap<Date, List<ChartEvent>> eventsByDate = new HashMap<>();

    private HashMap<Date, List<ChartBehavior>> behaviorsByDate = new HashMap<>();

    /**
     * All timestamps of the loaded week, sorted ascending. Index i is the chart x position and
     * also the i-th day cell and bubble child view.
     */
    private ArrayList<Date> dates = new ArrayList<>();

    private ArrayList<String> dayLabels = new ArrayList<>();

    /**
     * Maps a legend id to a map of date to that day's behavior. Only legend ids get a map, so
     * behaviors missing from the legend are skipped.
     */
    private HashMap<String, HashMap<Date, ChartBehavior>> behaviorsById = new HashMap<>();

    /**
     * Legend id of the line opened in the drill-down. Null or empty means nothing is selected.
     */
    private String selectedItemId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart, container, false);
        // Binding must happen before any @BindView field below is touched.
        ButterKnife.bind(this, view);

        // onAttach sets context too. resources is read once here and reused for chart colors.
        context = getActivity();
        resources = context.getResources();

        ViewUtil.showTutorialIfFirstUse(context, 3);

        // This View is never shown itself. It serves only as the binding target for the header
        // layout's child views, while headerLayout is what the list displays.
        headerView = new BehaviorListHeaderView(context);
        behaviorDateList.setGroupIndicator(null);
        behaviorDateList.setDivider(null);

        headerLayout = inflater.inflate(R.layout.behavior_list_header_layout, null);
        ButterKnife.bind(headerView, headerLayout);

        // The header is added before any adapter is set, so it sits above the drill-down rows.
        behaviorDateList.addHeaderView(headerLayout);

        // Starts at the present moment. No later week is reachable, so the forward arrow begins
        // hidden.
        currentDate = Calendar.getInstance().getTime();

        weekForwardButton.setVisibility(View.INVISIBLE);
        updateWeekLabel(currentDate);

        combinedChart.setDragEnabled(true);
        combinedChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartLongPressed(MotionEvent motionEvent) {

            }

            @Override
            public void onChartFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
                float diffX = motionEvent1.getX() - motionEvent.getX();
                float diffY = motionEvent1.getY() - motionEvent.getY();
                int swipeThreshold = 100;
                int swipeVelocityThreshold = 100;

                // A fling moves the week only if it is mostly horizontal and passes 100 in both x
                // distance and x velocity. For example, dx=-150, dy=40, vx=-300 shifts forward.
                if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > swipeThreshold && Math.abs(velocityX) > swipeVelocityThreshold) {

                    if (diffX > 0) { // swipe right goes back a week
                        shiftWeek(backDays);
                    } else { // swipe left goes forward a week
                        shiftWeek(forwardDays);
                    }
                }

            }

            @Override
            public void onChartDoubleTapped(MotionEvent motionEvent) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent motionEvent) {

            }

            @Override
            public void onChartScale(MotionEvent motionEvent, float velocityX, float velocityY) {

            }

            @Override
            public void onChartTranslate(MotionEvent motionEvent, float velocityX, float velocityY) {

            }
        });

        return view;
    }

    @OnClick(R.id.journey_date_back_arrow)
    void onBackDateArrowClick() {
        shiftWeek(backDays);
    }

    @OnClick(R.id.journey_date_forward_arrow)
    void onForwardDateArrowClick() {
        shiftWeek(forwardDays);
    }

    /**
     * Reloads only when tryShiftDate accepted the move, so a rejected forward step leaves the
     * label and chart as they are.
     */
    protected void shiftWeek(int num) {
        if (!tryShiftDate(num)) {
            updateWeekLabel(currentDate);
            requestChartData();
        }
    }

    /* Returns false if valid shift was requested, true otherwise */
    protected boolean tryShiftDate(int num) {

        // The shifted date must fall strictly before the moment of the check. From currentDate =
        // now, +7 is rejected and the forward arrow hidden. A -7 step is accepted, and the forward
        // arrow is shown because one step forward is then possible again.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.DATE, num);
        if (calendar.before(Calendar.getInstance())) {
            currentDate = calendar.getTime();
            weekForwardButton.setVisibility(View.VISIBLE);
            return false;
        }
        weekForwardButton.setVisibility(View.INVISIBLE);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A loaded week survives returning to the fragment. A week whose request is still pending
        // also leaves chartParent null, so it is requested again.
        if (chartParent == null) {
            requestChartData();
        }
    }

    /**
     * Each line dataset's label is its behavior id (set in createLineDataSets), which is how this
     * loop matches lines to the tapped legend item.
     */
    @OnItemClick(R.id.legend_list)
    void legendListItemClick(int pos) {
        ChartLegendItem item = (ChartLegendItem) legendList.getAdapter().getItem(pos);
        selectedItemId = item.id;

        LineData lineData = combinedChart.getLineData();
        for (LineDataSet dataSet : lineData.getDataSets()) {
            String dataSetId = dataSet.getLabel();
            int newColor = dataSet.getColor();
            int newHighlight = dataSet.getCircleHoleColor();
            if (!item.id.equals(dataSetId)) {
                // Other lines keep their hue at 20% alpha, so round(255 * 0.2) = 51.
                newColor = withAlpha(newColor, .2f);
                newHighlight = withAlpha(newHighlight, .2f);

            } else {
                // The selected line turns opaque white.
                newColor = withAlpha(Color.WHITE, 1);
                // The hole keeps its color but becomes fully opaque.
                newHighlight = withAlpha(newHighlight, 1);
            }
            dataSet.setColor(newColor);
            dataSet.setCircleColor(newColor);
            dataSet.setCircleColorHole(newHighlight);
        }

        // Redraw the chart, then replace the legend with the drill-down list headed by the item's
        // label and domain.
        combinedChart.invalidate();
        legendList.setVisibility(View.GONE);
        headerView.setHeaderTitle(item.label);
        headerView.setHeaderBehaviorType(item.domain);
        behaviorDateList.setVisibility(View.VISIBLE);


        // The adapter gets the per-date maps and this behavior's date map. If the list is still
        // shown when new data arrives, loadLineData pushes fresh values into it.
        BehaviorDateListAdapter behaviorAdapter = new BehaviorDateListAdapter(context, journalsByDate, eventsByDate);
        behaviorAdapter.setBehaviors(behaviorsById.get(item.id));

        behaviorDateList.setAdapter(behaviorAdapter);

    }

    /**
     * Replaces only the alpha channel and keeps the RGB values. Alpha 0 to 1 maps to 0 to 255, so
     * 1 gives 255 and 0.2 gives 51.
     */
    private int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(255 * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onCreateView, which sets context again from getActivity.
        context = activity;
    }

    /**
     * Clearing chartParent marks data as pending. The spinner stays until loadLineData handles a
     * matching result or a noDataAvailable answer.
     */
    private void requestChartData() {
        chartParent = null;
        behaviorDateList.setVisibility(View.GONE);
        legendList.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.VISIBLE);
        // currentDate is the last day of the week shown, which is why updateWeekLabel ends its
        // range on it and loadLineData checks the final entry against it.
        AssessmentManager.updateChartData(resolveUid(), currentDate);
    }

    @com.squareup.otto.Subscribe
    public void onDependentChange(DependentResult result) {
        // Reloads the current week when a DependentChanged result is posted.
        if (result.name.equals("DependentChanged")) {
            requestChartData();
        }
    }

    /**
     * Receives every posted ListResult of ChartParent. result.value carries the uid the data
     * belongs to, and result.name says what kind of answer it is.
     */
    @com.squareup.otto.Subscribe
    public void loadLineData(ListResult<ChartParent> result) {
        try {
            // Drops results for any uid other than the one now shown.
            if (!result.value.equals(resolveUid())) {
                return;
            }
            // With no data, the user is told and the spinner hidden. The lists stay hidden and
            // chartParent stays null.
            if (result.name.equals("noDataAvailable")) {
                Toasts.showForgotDataToast(context, context.getString(R.string.chart_unavailable));
                loadingSpinner.setVisibility(View.GONE);
                return;
            }

            if (!result.name.equals("journeyChartParent")) {
                return;
            }

            //Gets chart data from the result
            loadingSpinner.setVisibility(View.GONE);
            // The spinner is already hidden here, so a failure further down still leaves it gone
            // and the legend showing.
            legendList.setVisibility(View.VISIBLE);
            eventBubbleLinearLayout.setVisibility(View.VISIBLE);

            List<ChartData> allChartData = result.data.getChartData();
            Calendar today = Calendar.getInstance();
            today.setTime(currentDate);

            Calendar lastChartDataEntry = Calendar.getInstance();
            // The final ChartData entry is taken as the week's last day. An empty list throws
            // here, and the catch below reports it.
            lastChartDataEntry.setTime(allChartData.get(allChartData.size() - 1).timestamp);

            Calendar wkFwdDate = Calendar.getInstance();
            wkFwdDate.setTime(currentDate);
            wkFwdDate.add(Calendar.DATE, forwardDays);

            // The forward arrow shows only if a full step forward would still be in the past.
            if (wkFwdDate.before(Calendar.getInstance())) {
                weekForwardButton.setVisibility(View.VISIBLE);
            } else {
                weekForwardButton.setVisibility(View.INVISIBLE);
            }

            // Ignore data whose last entry is not on the currently selected day
            if ((today.get(Calendar.YEAR) != lastChartDataEntry.get(Calendar.YEAR)) ||
                    (today.get(Calendar.DAY_OF_YEAR) != lastChartDataEntry.get(Calendar.DAY_OF_YEAR))) {
                // This discards a late response for a week the user has already moved away from,
                // and chartParent stays null.
                return;
            }

            // From here the week counts as loaded.
            chartParent = result.data;

            //Clears all values which need to be repopulated
            legendColors.clear();
            behaviorValues.clear();
            legendItems.clear();
            journalsByDate.clear();
            eventsByDate.clear();
            behaviorsByDate.clear();
            behaviorsById.clear();
            dates.clear();
            // Reset to 1 rather than 0 so the bubble scaling below divides by at least 1.
            maxEventCount = 1;

            for (ChartLegendItem legendItem : chartParent.getChartLegendItems()) {
                // Every legend item gets the same local icon.
                legendItem.iconLocal = R.drawable.social_communication;
                legendItems.add(legendItem);
                legendColors.put(legendItem.id, legendItem.color);
                // Creates one empty date map per legend id. Behavior records whose id has no map
                // here are skipped in the loop below.
                behaviorsById.put(legendItem.id, new HashMap<>());
            }

            for (ChartData dailyData : allChartData) {
                dates.add(dailyData.timestamp);
                behaviorsByDate.put(dailyData.timestamp, dailyData.getBehaviors());
                eventsByDate.put(dailyData.timestamp, dailyData.getEvents());
                journalsByDate.put(dailyData.timestamp, dailyData.getJournals());

                for (ChartBehavior behavior : dailyData.getBehaviors()) {
                    HashMap<Date, ChartBehavior> hashMap = behaviorsById.get(behavior.id);
                    if (hashMap != null) {
                        hashMap.put(dailyData.timestamp, behavior);
                    }
                }

                // Ends as the busiest day's event count, never below 1.
                maxEventCount = Math.max(maxEventCount, dailyData.getEvents().size());
            }

            // Sorting keeps chart x index, day label and bubble position in step, whatever order
            // the days arrived in.
            Collections.sort(dates);

            // If the drill-down is open, it is refreshed with the new week's data for the same
            // selected behavior instead of being closed.
            if (behaviorDateList.isShown() && behaviorDateList.getExpandableListAdapter() != null) {
                BehaviorDateListAdapter adapter = (BehaviorDateListAdapter) behaviorDateList.getExpandableListAdapter();
                adapter.setJournalsAndEvents(journalsByDate, eventsByDate);
                adapter.setBehaviors(behaviorsById.get(selectedItemId));
                adapter.notifyDataSetChanged();
                behaviorDateList.invalidate();
            }

            // Builds one slot per sorted date for each behavior. For example, records on days 0
            // and 2 of 3 give [v0, null, v2].
            for (String behaviorId : behaviorsById.keySet()) {
                ArrayList<Integer> values = new ArrayList<>();
                HashMap<Date, ChartBehavior> map = behaviorsById.get(behaviorId);

                for (Date date : dates) {
                    if (map.containsKey(date)) {
                        values.add(map.get(date).value);
                    } else {
                        values.add(null);
                    }
                }
                behaviorValues.put(behaviorId, values);
            }

            //Adds legend items to the list
            LegendListAdapter legendListViewAdapter = new LegendListAdapter(context, legendItems);
            legendList.setAdapter(legendListViewAdapter);

            //Updates the day labels and renders the chart
            updateDayLabels(dates);
            // Order matters. Labels are built first because renderChart uses them as x values.
            // applyLegendColors then sets every line to its opaque legend color, replacing the
            // selection dimming chosen in createLineDataSets.
            renderChart(dayLabels, journalsByDate, eventsByDate);
            applyLegendColors();
            combinedChart.invalidate();

        } catch (Exception ex) {
            // Any failure is reported to Rollbar and logged rather than thrown. The views keep
            // whatever state they had reached.
            Rollbar.reportException(ex);
            Log.e(JourneyChartFragment.class.getSimpleName(), "Problem updating chart data.", ex);
        }
    }

    /**
     * Builds x labels in the "EEE d" pattern and fills the fixed day cells of daysLinearLayout by
     * position. This needs at least as many child cells as dates, since getChildAt returns null
     * past the end.
     */
    private void updateDayLabels(ArrayList<Date> dates) {
        dayLabels.clear();

        for (Date date : dates) {
            dayLabels.add(DateUtils.formatWithPattern("EEE d", date));
            // The index dayLabels.size() - 1 is the position of the date just added.
            TextView daysOfWeek = (TextView) daysLinearLayout.getChildAt(dayLabels.size() - 1).findViewById(R.id.chart_date_day_of_week);
            daysOfWeek.setText(DateUtils.formatWithPattern("EEE", date));
            TextView daysOfMonth = (TextView) daysLinearLayout.getChildAt(dayLabels.size() - 1).findViewById(R.id.chart_date_day_of_month);
            daysOfMonth.setText(DateUtils.formatWithPattern("d", date));
        }
    }

    /**
     * Builds the chart from the sorted dates field: a line set per behavior plus one invisible bar
     * set. It also refreshes the event bubbles along the way.
     */
    private void renderChart(ArrayList<String> dayLabels, HashMap<Date, List<ChartJournal>> journalsByDate, HashMap<Date, List<ChartEvent>> eventsByDate) {
        CombinedData combinedData = new CombinedData(dayLabels);

        /** Adds the behavior line graphs to the combined data */
        LineData data = new LineData(dayLabels, createLineDataSets(dates));
        BarData barData = new BarData(dayLabels, createBarData(dates));

        updateEventBubbles(dates, journalsByDate, eventsByDate);

        combinedData.setData(data);
        combinedData.setData(barData);
        combinedChart.setData(combinedData);

        combinedChart.setNoDataTextDescription(context.getString(R.string.empty_chart));
        combinedChart.setDescription("");
        combinedChart.getLegend().setEnabled(false);

        combinedChart.setScaleXEnabled(false);
        combinedChart.setScaleYEnabled(false);
        combinedChart.setDoubleTapToZoomEnabled(false);

        combinedChart.setDrawGridBackground(false);
        // Bars are drawn first, so the lines sit on top of the transparent bars.
        combinedChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
        });

        combinedChart.getXAxis().setEnabled(false);

        YAxis axisRight = combinedChart.getAxisRight();
        axisRight.setEnabled(false);

        YAxis axisLeft = combinedChart.getAxisLeft();
        axisLeft.setDrawAxisLine(false);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawLabels(true);
        axisLeft.setGridLineWidth(1f);
        axisLeft.enableGridDashedLine(20f, 15f, 0f);
        axisLeft.setGridColor(resources.getColor(R.color.line_chart_grid_color));
        // With dayCount 7, the left axis spans 0 to 7.5 with up to 7 labels, and every bar reaches
        // 7.
        axisLeft.setAxisMaxValue(dayCount + .5f);
        axisLeft.setAxisMinValue(axisMinimum);
        axisLeft.setLabelCount((int) dayCount, false);

        combinedChart.setHighlightEnabled(false);

    }

    /**
     * Makes one line per legend id, in HashMap key order, labelled with that id. Entries use the
     * index in the sorted dates as x, and days without a record are left out. Records on days 0
     * and 2 therefore give entries at x=0 and x=2 only.
     */
    private List<LineDataSet> createLineDataSets(List<Date> dates) {
        List<LineDataSet> lineDataSets = new ArrayList<>();

        for (String key : behaviorsById.keySet()) {
            ArrayList<Entry> values = new ArrayList<>();
            int color;

            // Iterates this.dates, the same list the caller passes in.
            for (int i = 0; i < this.dates.size(); i++) {
                if (behaviorsById.get(key).get(this.dates.get(i)) != null) {
                    values.add(new Entry(behaviorsById.get(key).get(this.dates.get(i)).value, i));
                }
            }

            // Legend ids without a color fall back to white.
            if (legendColors.get(key) != null) {
                color = Color.parseColor(legendColors.get(key));
            } else {
                color = Color.WHITE;
            }

            LineDataSet dataSet = new LineDataSet(values, key);
            // With nothing selected, the legend color is kept. With a selection, other lines fade
            // to 20% alpha and the selected one turns opaque white, matching legendListItemClick.
            if (selectedItemId == null || selectedItemId.isEmpty()) {
                //Do nothing
            } else if (!selectedItemId.equals(key)) {
                color = withAlpha(color, 0.2f);
            } else {
                color = withAlpha(Color.WHITE, 1);
            }
            dataSet.setColor(color);
            dataSet.setCircleColor(color);
            dataSet.setCircleColorHole(resources.getColor(R.color.journey_blue));
            dataSet.setDrawValues(false);
            dataSet.setLineWidth(3f);
            dataSet.setCircleSize(6f);
            lineDataSets.add(dataSet);
        }

        return new ArrayList<>(lineDataSets);
    }

    /*
        Creates transparent bar data for the chart, one bar per date,
        which is not seen by the user
     */
    private BarDataSet createBarData(List<Date> dates) {
        ArrayList<BarEntry> entries = new ArrayList<>();

        for (int i = 0; i < dates.size(); i++) {
            // Each bar sits at x = i with height dayCount, so together they span every day column
            // up to the axis top.
            entries.add(new BarEntry(dayCount, i));
        }

        BarDataSet dataSet = new BarDataSet(entries, "");

        // This setColors overload treats the values as color resource ids and resolves them
        // through context.
        dataSet.setColors(new int[]{android.R.color.transparent}, context);
        dataSet.setDrawValues(false);
        // Zero spacing makes adjacent bars touch.
        dataSet.setBarSpacePercent(0f);
        dataSet.setBarShadowColor(resources.getColor(android.R.color.transparent));

        return dataSet;
    }

    /*
        Updates the event bubbles to reflect the number of events per day
    */
    private void updateEventBubbles(List<Date> dates, final HashMap<Date, List<ChartJournal>> journalsByDate, final HashMap<Date, List<ChartEvent>> eventsByDate) {
        // Bubble i is the i-th child of eventBubbleLinearLayout, matching index i in dates.
        for (int i = 0; i < dates.size(); i++) {
            RelativeLayout bubbleLayout = (RelativeLayout) eventBubbleLinearLayout.getChildAt(i);
            final Date date = dates.get(i);
            // loadLineData put an eventsByDate entry for every timestamp it added to dates.
            int eventSize = eventsByDate.get(date).size();

            if (!eventsByDate.isEmpty()) {
                // On tap, the dialog lists that day's events and journals, read from the maps
                // passed in at that moment.
                bubbleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = new Dialog(context, R.style.dialog_no_title);
                        dialog.setContentView(R.layout.dialog_journey_event_counts);
                        ListView listView = (ListView) dialog.findViewById(R.id.dialog_event_count_list);
                        listView.setAdapter(new JourneyEventCountAdapter(context, date, eventsByDate.get(date), journalsByDate.get(date)));
                        // A transparent window background leaves only the dialog layout's own
                        // shape visible.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.show();
                    }
                });
            }

            TextView eventCount = (TextView) bubbleLayout.findViewById(R.id.bubble_event_count_textview);

            if (eventSize > 0) {
                eventCount.setVisibility(View.VISIBLE);

                // Size scales linearly with the busiest day. With maxEventCount 8 and
                // maxBubbleSize 40, 3 events give (int)(3/8*40) = 15 dp and 1 event gives 5 dp.
                int bubbleSize = (int) (((eventSize / (float) maxEventCount) * maxBubbleSize));

                double measureDiagonal = Math.sqrt((eventCount.getMeasuredHeight() ^ 2) * (eventCount.getMeasuredWidth() ^ 2));

                // Below minBubbleSize, the bubble is raised to 15 dp and the count text is hidden,
                // as in the 5 dp case above.
                if (bubbleSize < minBubbleSize) {
                    eventCount.setText("");
                    bubbleSize = Math.max(bubbleSize, minBubbleSize);
                } else if ((measureDiagonal - 5) <= dpToPx(bubbleSize)) {
                    eventCount.setText(eventSize + "");
                } else {
                    eventCount.setText("");
                }

                // The dp size is converted once and used for the params, height and width, so the
                // bubble stays square.
                int pixelSize = dpToPx(bubbleSize);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pixelSize, pixelSize);

                eventCount.setLayoutParams(params);
                eventCount.setHeight(pixelSize);
                eventCount.setWidth(pixelSize);
            } else {
                // With no events the count view is hidden, but the cell keeps the click listener
                // set above.
                eventCount.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rounds to the nearest pixel: 15 dp at density 2.75 gives (int)(41.25 + 0.5) = 41.
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Labels the seven days ending on date. Within one month it reads "MMMM d - d yyyy". Across
     * months both ends use "MMM d", and across years the start year is inserted after the start
     * day.
     */
    private void updateWeekLabel(Date date) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(date);
        int endYear = startCal.get(Calendar.YEAR);
        int endMonth = startCal.get(Calendar.MONTH);

        //get date 6 days in the past
        startCal.add(Calendar.DAY_OF_MONTH, -6);
        Date startDate = startCal.getTime();

        int startYear = startCal.get(Calendar.YEAR);
        int startMonth = startCal.get(Calendar.MONTH);

        StringBuilder builder = new StringBuilder();

        // Month and year are compared between the two range ends to pick the shorter or fuller
        // form.
        if (endMonth != startMonth) {
            builder.append(DateUtils.formatWithPattern("MMM d", startDate));
        } else {
            builder.append(DateUtils.formatWithPattern("MMMM d", startDate));
        }
        builder.append(" ");
        if (endYear != startYear) {
            builder.append(DateUtils.formatWithPattern("yyyy", startDate))
                    .append(" ");
        }
        builder.append("- ");
        if (endMonth != startMonth) {
            builder.append(DateUtils.formatWithPattern("MMM d", date));
        } else {
            builder.append(DateUtils.formatWithPattern("d", date));
        }
        builder.append(" ")
                .append(DateUtils.formatWithPattern("yyyy", date));

        weekTextView.setText(builder.toString());
    }

    /**
     * Sets every line to its opaque legend color (white if none), clearing any selection dimming,
     * and turns off cubic smoothing. The circle hole color is left as it was.
     */
    public void applyLegendColors() {
        LineData lineData = combinedChart.getLineData();
        for (LineDataSet data : lineData.getDataSets()) {
            String legendColor = legendColors.get(data.getLabel());
            int color = withAlpha(legendColor != null ? Color.parseColor(legendColor) : Color.WHITE, 1);
            data.setColor(color);
            data.setCircleColor(color);
            data.setDrawCubic(false);
        }

    }

    /**
     * Inner class, so its click handler can reach the fragment's list views, selection and chart.
     */
    protected class BehaviorListHeaderView extends View {

        @BindView(R.id.behavior_header_back_button)
        ImageView headerBackButton;

        @BindView(R.id.behavior_header_title)
        TextView headerTitle;

        @BindView(R.id.behavior_header_behavior_type)
        TextView headerBehaviorType;

        public BehaviorListHeaderView(Context context) {
            super(context);
        }

        @OnClick(R.id.behavior_header_relative_layout)
        void onHeaderBackButtonClick() {
            // Goes back from the drill-down. It shows the legend again and sets the selection to
            // empty, which createLineDataSets treats as nothing selected.
            behaviorDateList.setVisibility(View.GONE);
            legendList.setVisibility(View.VISIBLE);
            selectedItemId = "";
            applyLegendColors();
            combinedChart.invalidate();
        }

        public void setHeaderTitle(String headerTitle) {
            this.headerTitle.setText(headerTitle);
        }

        public void setHeaderBehaviorType(String headerBehaviorType) {
            this.headerBehaviorType.setText(headerBehaviorType);
        }
    }
}
