package com.draledor.mobile_and.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.listeners.OnTodoClickListener;

/**
 * This is the tasks/todo list for the consumer
 * dashboard
 */

public class ConsumerDashboardTodoListFragment extends UserFragment {


    /**
     * These fields must not be private, because the _ViewBinding class assigns them directly.
     */
    @BindView(R.id.dashboard_section_list_row1) protected View row1;
    @BindView(R.id.dashboard_section_list_row2) protected View row2;
    @BindView(R.id.dashboard_section_list_row3) protected View row3;
    @BindView(R.id.dashboard_section_list_row4) protected View row4;

    // Host activity that receives the row click callbacks
    private OnTodoClickListener listener;

    public static final String TAG = "ConsumerDashboardTodoListFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.dashboard_section_fragment_todolist_consumer, container, false);

        // Binding must come before the row lookups below, since row1 to row4 are null until then.
        ButterKnife.bind(this, layout);

        // Every row layout must contain the same three ids; a missing one makes findViewById
        // return null and the next call throw.
        TextView title = (TextView) row1.findViewById(R.id.eventListTextview);
        title.setText(getString(R.string.dash_task_row1_consumer));
        ImageView icon = (ImageView) row1.findViewById(R.id.eventListImageView);
        icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.todo_list_log_daily_tracker));
        // Each row shows only a title and an icon; the description line is hidden.
        row1.findViewById(R.id.eventDescriptionTextview).setVisibility(View.GONE);

        title = (TextView) row2.findViewById(R.id.eventListTextview);
        title.setText(getString(R.string.dash_task_row2_consumer));
        icon = (ImageView) row2.findViewById(R.id.eventListImageView);
        icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dashboard_journal_icon));
        row2.findViewById(R.id.eventDescriptionTextview).setVisibility(View.GONE);

        title = (TextView) row3.findViewById(R.id.eventListTextview);
        title.setText(getString(R.string.dash_task_row3_consumer));
        icon = (ImageView) row3.findViewById(R.id.eventListImageView);
        icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.todo_list_log_your_asd_events));
        row3.findViewById(R.id.eventDescriptionTextview).setVisibility(View.GONE);


        // Row 4 differs from the others: upper-case title, its own text color, 13sp size and a
        // grey background.
        title = (TextView) row4.findViewById(R.id.eventListTextview);
        title.setText(getString(R.string.dash_task_row4_consumer).toUpperCase());//make caps via code
        title.setTextColor(getResources().getColor(R.color.consumer_journey_text_color));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);//set to 13 SP size
        icon = (ImageView) row4.findViewById(R.id.eventListImageView);
        icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.journey));
        row4.findViewById(R.id.eventDescriptionTextview).setVisibility(View.GONE);
        row4.setBackgroundResource(R.drawable.consumer_dashboard_journey_grey_background);

        return layout;
    }

    /**
     * Handles clicks on the daily tracker row
     */
    @OnClick(R.id.dashboard_section_list_row1)
    public void row1Click() {
        // listener is set in onCreate; a click before that throws NullPointerException.
        listener.onDailyTrackerClick();
    }

    /**
     * Handles clicks on the journal row
     */
    @OnClick(R.id.dashboard_section_list_row2)
    public void row2Click() {
        listener.onJournalClick();
    }

    /**
     * Handles clicks on the log events row
     */
    @OnClick(R.id.dashboard_section_list_row3)
    public void row3Click() {
        listener.onLogEventsClick();
    }

    /**
     * Handles clicks on the disease journey row
     */
    @OnClick(R.id.dashboard_section_list_row4)
    public void row4Click() {
        listener.onJourneyClick();
    }


    /**
     *  Override here so we can attach the activity as a listener for our events
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //attach activity as a listener so that we can receive click events
        // Make sure that container activity implement the callback interface
        try {
            // Only a MainActivity or a subclass passes this cast; any other host fails with a
            // ClassCastException whose message carries the host's toString().
            listener = (MainActivity)getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnTodoClickListener");
        }
    }
}
