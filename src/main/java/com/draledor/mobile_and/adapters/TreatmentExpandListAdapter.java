/*
 * Shows treatment appointments in an ExpandableListView, with one group header per
 * TreatmentExpandListGroup and one row per TreatmentAppointment in its items. Every row and header
 * is inflated anew. ButterKnife binds each row's views into this adapter's own fields, which
 * therefore point at the row built most recently. Tapping a row slides its description left to
 * show the edit button, which opens AppointmentActivity, and slides back the row opened before it.
 * Touching the attendance icon on a past appointment stores attended or not attended through
 * AssessmentManager, redraws the list and sends an analytics event.
 */
package com.draledor.mobile_and.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.MobileApplication;
import com.draledor.mobile_and.activities.AppointmentActivity;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.util.ViewUtil;
import com.draledor.mobile_and.models.treatments.TreatmentAppointment;
import com.draledor.mobile_and.models.treatments.TreatmentExpandListGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TreatmentExpandListAdapter extends BaseExpandableListAdapter {

    private final static String TAG = "TreatmentExpandListAdapter";

    private Context context;
    private ArrayList<TreatmentExpandListGroup> groups;
    /**
     * These hold the description and edit button of the row opened last, so the next tap on
     * another row can close it. They are shared across all rows.
     */
    private View previousDescription;
    private View previousEditButton;
    private ExpandableListView expandableListView;

    /**
     * ButterKnife.bind fills these in getChildView, and they are read right after, before the next
     * row is built.
     */
    @BindView(R.id.treatment_therapy_name_textview)
    protected TextView therapyName;
    @BindView(R.id.treatment_provider_name_textview)
    protected TextView provider;
    @BindView(R.id.treatment_appointment_time_textview)
    protected TextView time;
    @BindView(R.id.unsynced_icon)
    protected ImageView unsyncedIcon;
    @BindView(R.id.treatment_button_attendance_unselected)
    protected ImageView attendanceButtons;

    public TreatmentExpandListAdapter(Context context,
                                      ArrayList<TreatmentExpandListGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions within the group.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose items list is null counts as having no children.
        ArrayList<TreatmentAppointment> listItems = groups.get(groupPosition).getItems();
        int count = 0;

        if (listItems != null) {
            count = listItems.size();
        }

        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View view, ViewGroup parent) {
        TreatmentExpandListGroup group = (TreatmentExpandListGroup) getGroup(groupPosition);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                (Activity.LAYOUT_INFLATER_SERVICE);

        // The passed-in view is not reused; a new header is inflated on every call.
        view = layoutInflater.inflate(R.layout.treatment_expandable_list_parent, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.treatment_expandable_list_parent);

        // hide group name if there are no items in that group
        if (group.getItems() != null)
            textView.setText(group.getName());
        else {
            textView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View view, final ViewGroup parent) {
        final TreatmentAppointment item = (TreatmentAppointment) getChild(groupPosition,
                childPosition);

        // Appointment date
        boolean isFuture = item.startDate.getTime() >= System.currentTimeMillis();

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                (Activity.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.treatment_appointment_list_item, parent, false);
        // Rebinds this adapter's fields to the new row's views.
        ButterKnife.bind(this, view);

        // Show unsynced icon if the data is stored offline
        unsyncedIcon.setVisibility(item.offline == 1 ? View.VISIBLE : View.GONE);

        // Set attendance buttons for appointment
        setAttendanceIcon(item.getAppointmentAttended(), attendanceButtons, isFuture);

        final View appointmentEditButton = view.findViewById(R.id.treatment_appointment_edit_button);
        // Each row starts closed, and the child click listener below shows the button.
        appointmentEditButton.setVisibility(View.INVISIBLE);
        therapyName.setText(item.service);

        // The provider line shows only when the provider, its name and the full name text are all
        // present.
        if (item.provider != null && item.provider.name != null
                && !TextUtils.isEmpty(item.provider.name.full)) {
            provider.setText(item.provider.name.full);
            provider.setVisibility(View.VISIBLE);
        } else {
            provider.setVisibility(View.GONE);
        }
        // Only the end time gets the AM/PM marker, because formatTime is called with false and
        // then with true.
        time.setText(formatTime(item.startDate, false) + " - " + formatTime(item.endDate, true));
        // A null or empty color falls back to opaque gray. Any other string goes to
        // Color.parseColor, which throws on text it cannot parse.
        String color = item.color == null || TextUtils.isEmpty(item.color) ? "#FF808080" : item.color;
        view.findViewById(R.id.treatment_appointment_list_description).setBackgroundColor(Color.parseColor(color));

        view.findViewById(R.id.treatment_appointment_edit_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click opens the appointment only while the button is shown, that is,
                        // while the row is slid open.
                        if (appointmentEditButton.getVisibility() == View.VISIBLE)
                            AppointmentActivity.start(context, item);
                    }
                });

        attendanceButtons.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch on the left half of the button marks the appointment as attended
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // This acts on finger lift only. Example: with a measured width of 200, x =
                    // 100 passes true and x = 101 passes false.
                    updateAppointmentAttendance(item, (motionEvent.getX() <= view.getMeasuredWidth()/2));
                }
                // Returning true consumes every touch on the icon, including the down event, so no
                // other handler sees it.
                return true;
            }
        });

        // Both animations are loaded per built row, and the click listener below captures the pair
        // from the row built last.
        final Animation slideToRightAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.treatment_appointment_slide_right);
        final Animation slideToLeftAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.treatment_appointment_slide_left);


        // The list is found by id starting from the parent. Its child click listener is replaced
        // on every row build, so only the latest one is in effect.
        expandableListView = (ExpandableListView)
                parent.findViewById(R.id.treatment_expandable_listview);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View clickedView, int groupPosition, int childPosition, long l) {
                final View rowEditButton = clickedView.findViewById(R.id.treatment_appointment_edit_button);
                final View rowDescription = clickedView.findViewById(R.id.treatment_appointment_list_description);

                // A closed row opens: its description slides left and the edit button becomes
                // visible.
                if (rowEditButton.getVisibility() != View.VISIBLE) {

                    rowDescription.startAnimation(slideToLeftAnimation);
                    rowEditButton.setVisibility(View.VISIBLE);

                    // The listener is set after the start but before the end, so when the slide
                    // ends the fill-after settings keep the description in its slid position.
                    slideToLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            rowDescription.getAnimation().setFillEnabled(true);
                            rowDescription.getAnimation().setFillAfter(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    // Slide the previously opened row back to the right
                    if (previousDescription != null && previousDescription != clickedView) {
                        previousDescription.startAnimation(slideToRightAnimation);
                        previousEditButton.setVisibility(View.INVISIBLE);
                    }

                    previousDescription = rowDescription;
                    previousEditButton = rowEditButton;
                } else {
                    if (rowEditButton.getVisibility() == View.VISIBLE) {
                        slideToRightAnimation.setFillEnabled(true);
                        slideToRightAnimation.setFillAfter(true);
                        rowDescription.startAnimation(slideToRightAnimation);
                        rowEditButton.setVisibility(View.INVISIBLE);
                        previousDescription = null;
                    }
                }
                // Returning false reports the click as not handled by this listener.
                return false;
            }
        });
        return view;
    }

    /**
     * buttonSide is true for the left half of the icon. Example: a past appointment whose attended
     * value is "false" and a left-half touch give "true", which differs, so the new value is
     * stored.
     */
    public void updateAppointmentAttendance(TreatmentAppointment appointment, Boolean buttonSide) {
        boolean isFuture = appointment.startDate.getTime() >= System.currentTimeMillis();
        String appointmentState = buttonSide.toString();

        // Change appointment attendance if it's not a future appointment
        // && attendance state has changed
        if (!isFuture && !TextUtils.equals(appointmentState, appointment.appointmentAttended)) {
            appointment.appointmentAttended = buttonSide.toString();
            AssessmentManager.markAppointmentAttended(appointment);
            // The row is built again from the changed appointment, so its icon shows the choice.
            notifyDataSetChanged();
            sendUpdateAnalytics();
        }

    }

    /**
     * A null attendance shows the empty icon, drawn at half opacity when the appointment is still
     * in the future. True shows a check and false shows a cross.
     */
    public void setAttendanceIcon(Boolean attendance, ImageView attendanceButtons, boolean isFuture) {
        if (attendance == null) {
            ViewUtil.setImageDrawableSafe(context.getResources(), attendanceButtons,
                    R.drawable.treatment_unselected_attendance_asset);
            if (isFuture) {
                attendanceButtons.setAlpha(0.5f);
            }
        } else if (attendance) {
            ViewUtil.setImageDrawableSafe(context.getResources(), attendanceButtons,
                    R.drawable.treatment_selected_check_asset);
        } else if (!attendance) {
            ViewUtil.setImageDrawableSafe(context.getResources(), attendanceButtons,
                    R.drawable.treatment_selected_cross_asset);
        }
    }

    /**
     * The context must be an Activity whose Application is a MobileApplication, because both casts
     * depend on it. The event has a fixed category and action and an empty label.
     */
    private void sendUpdateAnalytics() {
        ((MobileApplication) ((Activity) context).getApplication()).tracker
                .send(new HitBuilders.EventBuilder().setCategory("Treatment").setAction("Updated Appointment Attendance").setLabel("").build());
    }

    /**
     * Minutes are added only when non-zero, and the AM/PM marker only when withAmPm is true.
     * Example in an English locale: 9:00 to 10:30 formats as "9 - 10:30 AM".
     */
    private String formatTime(Date date, boolean withAmPm) {
        // The minute is read from a calendar in the default time zone, and then the pattern is
        // chosen: "h", "h:mm", "h a" or "h:mm a".
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int mins = cal.get(Calendar.MINUTE);
        String minStr = "h" + (mins > 0 ? ":mm" : "") + (withAmPm ? " a" : "");

        return new SimpleDateFormat(minStr, Locale.getDefault()).format(date);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
