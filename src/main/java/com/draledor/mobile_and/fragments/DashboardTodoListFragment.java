/*
 * Shows the current dependent's to-do items for today as an open list and a collapsible list of
 * completed items. onCreateView binds the views, attaches the adapter and click routing for open
 * items, and starts in a loading state. onResume loads the icon map and then asks
 * AssessmentManager for items. Results arrive through Otto @Subscribe handlers: onToDoItemsChange
 * applies only results whose name equals the current uid, and setToDoItems splits them, attaches
 * icon locations, updates both adapters and resizes the lists. setToDoItems reads imageLocations,
 * so it relies on onResume having loaded that map first.
 */
package com.draledor.mobile_and.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.DailyTrackerActivity;
import com.draledor.mobile_and.activities.EventPopupActivity;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.activities.MoodReportActivity;
import com.draledor.mobile_and.adapters.ToDoListAdapter;
import com.draledor.mobile_and.adapters.OpenToDoListAdapter;
import com.draledor.mobile_and.results.DependentResult;
import com.draledor.mobile_and.results.ListResult;
import com.draledor.mobile_and.results.ToDoListResult;
import com.draledor.mobile_and.util.IconMapLoader;
import com.draledor.mobile_and.models.ToDoListItem;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;

import java.util.ArrayList;
import java.util.Map;

public class DashboardTodoListFragment extends UserFragment {
    private final String simpleName = getClass().getSimpleName();
    private View rootView;
    private ArrayList<ToDoListItem> todoItems = new ArrayList<>();
    private ArrayList<ToDoListItem> completedItems = new ArrayList<>();
    private OpenToDoListAdapter todoAdapter;
    private ToDoListAdapter finishedAdapter;
    @BindView(R.id.dashboard_message_container)
    protected LinearLayout messageContainerLayout;
    @BindView(R.id.dashboard_title_layout)
    protected LinearLayout dashboardTitleLayout;
    @BindView(R.id.dashboardButtonEventsText)
    protected TextView itemTitle;
    @BindView(R.id.dashboard_message_container_textview)
    protected TextView messageTextView;
    @BindView(R.id.dashboardListEvents)
    protected ListView listview;
    @BindView(R.id.finished_to_do_listview)
    protected ListView finishedToDoListView;
    @BindView(R.id.eventListTextview)
    protected TextView completedTextView;
    private Context context;
    /**
     * Icon locations keyed by lower-cased item id, with a "default" key used for ids the map
     * lacks; reloaded on every onResume.
     */
    private Map<String, String> imageLocations;
    /**
     * Dependent whose items are shown; onToDoItemsChange drops any result whose name differs from
     * it.
     */
    private String uid;

    // Builds the view and wires the to-do list
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.dashboard_section_fragment_todolist, container, false);
        ButterKnife.bind(this, rootView);
        // Starts from the session's dependent; onDependentChange replaces it later.
        uid = session.getDependent().getUid();
        todoAdapter = new OpenToDoListAdapter(context, todoItems);
        listview.setAdapter(todoAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items with scale type "8PointScale" open the evening scale when their id is
                // "eveningscale" and the daily tracker otherwise; every other item is routed by
                // its lower-cased id.
                ToDoListItem itemAtPosition = todoAdapter.itemAt(position);
                if ("8PointScale".equalsIgnoreCase(itemAtPosition.scaleType)) {
                    if ("eveningscale".equalsIgnoreCase(itemAtPosition.id)){
                        // The host activity must be a MainActivity here, or the cast throws
                        // ClassCastException.
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.showEveningScale();
                    } else {
                        Intent intent = new Intent(getActivity(), DailyTrackerActivity.class);
                        startActivity(intent);
                    }
                } else {
                    if (itemAtPosition.id.toLowerCase().equals("mood-report")){
                        Intent intent = new Intent(getActivity(), MoodReportActivity.class);
                        startActivity(intent);
                    }
                    else if (itemAtPosition.id.toLowerCase().equals("journal")){
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.showScreen(MainActivity.Screen.JOURNAL.ordinal());
                    }
                    else if (itemAtPosition.id.toLowerCase().equals("event") || itemAtPosition.id.toLowerCase().equals("observation") || itemAtPosition.id.toLowerCase().equals("logevents")){
                        Intent intent = new Intent(context, EventPopupActivity.class);
                        context.startActivity(intent);
                    }
                    else {
                        // Any other id, for example "survey", ends in a reminder dialog instead of
                        // a screen.
                        showPortalReminder();
                    }
                }
            }
        });
        // The list stays hidden behind the loading message until setToDoItems shows it.
        showLoadingState();
        return rootView;
    }

    //Sets this list view's height to fit all of its items.
    public void adjustListViewHeight(ListView listview) {
        ListAdapter listAdapter = listview.getAdapter();
        if (listAdapter == null) return;

        // Sums each row's measured height and adds dividers; for example, 3 rows of 120px with a
        // 2px divider give 360 + 2 * 2 = 364px.
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listview);
            Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int screenWidth = point.x;
            // 15dp converted to pixels for the screen density; at density 2.0 this is 30px, so
            // rows are measured at the screen width minus 60px.
            int sideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
            // A height spec of 0 is UNSPECIFIED, so each row reports its natural height for the
            // capped width.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(screenWidth - 2 * sideMargin, View.MeasureSpec.AT_MOST), 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        // Dividers sit only between rows, so n rows add n - 1 dividers.
        params.height = totalHeight + (listview.getDividerHeight() * (listAdapter.getCount() - 1));
        listview.setLayoutParams(params);
        listview.requestLayout();
    }

    public void refreshEvents() {
        AssessmentManager.loadToDoItems(uid);
    }

    /**
     * Both lists are cleared first, so each result replaces the previous split instead of adding
     * to it.
     */
    private void setToDoItems(ArrayList<ToDoListItem> items) {
        todoItems.clear();
        completedItems.clear();
        for (ToDoListItem item : items) {
            // Lookup uses the lower-cased id; for example, "Journal" reads key "journal", and an
            // id missing from the map takes the "default" entry.
            if (imageLocations.containsKey(item.id.toLowerCase())) {
                item.imageLocation = imageLocations.get(item.id.toLowerCase());
            } else {
                item.imageLocation = imageLocations.get("default");
            }
            if (item.completed){
                completedItems.add(item);
            } else{
                todoItems.add(item);
            }
        }
        // Undoes the loading state that showLoadingState set.
        messageContainerLayout.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        // With nothing left to do, the title switches to the all-logged text and the lightning
        // icon shows; with items to do, both are set back.
        if(todoItems.isEmpty()){
            itemTitle.setText(R.string.dash_events_logged_required);
            rootView.findViewById(R.id.event_lightning_icon).setVisibility(View.VISIBLE);
        } else {
            itemTitle.setText(R.string.things_to_do_today);
            rootView.findViewById(R.id.event_lightning_icon).setVisibility(View.GONE);
        }
        adjustListViewHeight(listview);

        //Set the completed items list view
        ((View)completedTextView.getParent()).setVisibility(completedItems == null || completedItems.size() == 0 ? View.GONE : View.VISIBLE);
        // One completed item uses the singular string; more get the count as a prefix, so 3 gives
        // "3 " followed by the plural string. With none, the text is left as is and the header is
        // hidden.
        if (completedItems.size() == 1){
            completedTextView.setText(getActivity().getString(R.string.dash_todo_one_completed_task));
        }
        else if (completedItems.size() > 1){
            completedTextView.setText(completedItems.size() + " " + getActivity().getString(R.string.dash_todo_completed_tasks));        }
        ((View)completedTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the completed header shows or hides the completed list; the listener is
                // set again on every update.
                if (finishedToDoListView.getVisibility() == View.GONE){
                    finishedToDoListView.setVisibility(View.VISIBLE);
                }
                else {
                    finishedToDoListView.setVisibility(View.GONE);
                }
            }
        });
        // A new adapter is built for each update and the list is sized to fit its rows.
        finishedAdapter = new ToDoListAdapter(getActivity(), completedItems);
        finishedToDoListView.setAdapter(finishedAdapter);
        finishedAdapter.fitListViewToContent(finishedToDoListView);
        finishedAdapter.notifyDataSetChanged();

        // The open adapter is cleared and given the rebuilt list; the list is then measured again
        // so its height matches the new rows.
        todoAdapter.clear();
        todoAdapter.setItems(todoItems);
        todoAdapter.notifyDataSetChanged();
        adjustListViewHeight(listview);

    }

    // Reloads the icon map and the to-do items
    @Override
    public void onResume() {
        super.onResume();
        // The map is reloaded before the request so it is ready when results are applied.
        imageLocations = IconMapLoader.loadMap(context, R.xml.todo_list_urls_maps);
        refreshEvents();
        // showLoadingState hides the list, so on the first resume after onCreateView this usually
        // fires. It triggers whatever click listener the title layout has.
        if (listview.getVisibility() == View.GONE){
            dashboardTitleLayout.performClick();
        }
    }

    /**
     * Cancelable dialog; the OK button has no listener and just closes it.
     */
    private void showPortalReminder(){
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setMessage(R.string.dash_use_portal_reminder_message)
                .setNeutralButton(R.string.ok, null)
                .create();
        alertDialog.show();
    }

    /**
     * Resets the title, shows the loading message and hides both lists and the completed header
     * until the next result is applied.
     */
    protected void showLoadingState() {
        SessionManager.getInstance().getDependent().getStudyStartDate();
        itemTitle.setText(R.string.things_to_do_today);
        messageContainerLayout.setVisibility(View.VISIBLE);
        messageTextView.setText(R.string.dash_data_currently_loading);
        listview.setVisibility(View.GONE);
        finishedToDoListView.setVisibility(View.GONE);
        ((View)completedTextView.getParent()).setVisibility(View.GONE);
    }

    @Subscribe
    public void onEventsAvailable(ListResult<Event> eventsResult) {
        // Reloads only for "Event" results about the session's current dependent, compared with
        // the session's uid rather than the uid field.
        if (eventsResult.name.equals("Event") && eventsResult.value.equals(session.getDependent().getUid())) {
            refreshEvents();
        }
    }

    @Subscribe
    public void onDependentChange(DependentResult dependentResult) {
        // The new uid is set before reloading, so later results still named with the old uid are
        // dropped by onToDoItemsChange.
        uid = dependentResult.value;
        if (listview.getVisibility() == View.GONE){
            dashboardTitleLayout.performClick();
        }
        showLoadingState();
        refreshEvents();
    }

    @Subscribe
    public void onToDoItemsChange(ToDoListResult todoItems) {
        // A null result or one for another dependent is ignored; the items are copied into a new
        // ArrayList before they are applied.
        if (todoItems != null && uid.equals(todoItems.name)) {
            setToDoItems(new ArrayList<ToDoListItem>(todoItems.items));
        }
    }

}
