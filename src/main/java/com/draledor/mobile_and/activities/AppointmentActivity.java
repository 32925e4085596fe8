/*
 * Lets the user create or edit a treatment appointment for the session's current dependent and
 * post it through AssessmentManager. onCreate picks the mode from the intent extra, loads
 * treatment names and providers for that dependent from the local database into adapters, and
 * fills the date, time, type and provider labels. Pickers and list dialogs then change shared
 * fields: startCalendar, endCalendar, treatmentType, otherSelected and appointment.provider. When
 * Done is pressed, fillAppointment copies those fields into the appointment. Methods marked
 * @Subscribe receive list results that refresh the provider and treatment lists for the same
 * dependent, and a pull to refresh in the type dialog asks for such an update.
 */
package com.draledor.mobile_and.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.MobileApplication;
import com.draledor.mobile_and.dialogs.TreatmentTypeEntryFragment;
import com.draledor.mobile_and.adapters.TreatmentTypeAdapter;
import com.draledor.mobile_and.results.ListResult;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.CalendarSync;
import com.draledor.mobile_and.util.DateUtils;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.mobile_and.models.Dependent;
import com.draledor.mobile_and.models.TreatmentDefinition;
import com.draledor.mobile_and.models.treatments.Provider;
import com.draledor.mobile_and.models.treatments.TreatmentAppointment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

/**
 * Implements the entry fragment's listener so that a typed custom treatment name comes back
 * through onResult.
 */
public class AppointmentActivity extends AbstractBusActivity implements TreatmentTypeEntryFragment.TreatmentEntryListener
{
    private static final String TAG = AppointmentActivity.class.getSimpleName();
    /**
     * Static, so every instance shares it. A pull to refresh sets it, and onRefreshComplete reads
     * it to time the refresh in milliseconds.
     */
    private static long lastRefreshTime = 0;
    private DatabaseHelper databaseHelper;
    private TreatmentAppointment appointment;
    private String dependentUid;
    private String treatmentType;
    private Calendar startCalendar, endCalendar;
    private String providerName;

    /**
     * True when started with an APPOINTMENT extra. It chooses the title, the analytics labels and
     * the delete section, and it decides whether deleteAppointment acts.
     */
    private boolean editing = false;
    /**
     * True after a custom type was typed in through the entry fragment. It makes
     * setAppointmentColor look up the 'Other' definition's color instead of the typed name's.
     */
    private boolean otherSelected = false;
    /**
     * Set only by a ProvidersOffline result. When non-null, it is posted back for this dependent
     * if the user cancels.
     */
    private List<Provider> offlineProviders;

    //Views
    private Dialog treatmentDialog, providerDialog;
    private SwipeRefreshLayout refreshLayout;
    private ListView providerListView;

    /**
     * Backing list for the provider dialog. Item clicks index into it by position, so its order
     * must match the adapter's contents.
     */
    private List<Provider> providers = new ArrayList<Provider>();
    /**
     * Names shown in the type dialog, which item clicks index by position. The database fills it
     * first, and TreatmentDefinition results append to it later.
     */
    private ArrayList<String> treatmentNames = new ArrayList<String>();

    /**
     * Ties onActivityResult to the add-provider screen launched from the provider dialog.
     */
    private final int providerRequestCode = 2;
    private ArrayAdapter<Provider> providerAdapter;
    private TreatmentTypeAdapter treatmentAdapter;

    //Bound views
    @BindView(R.id.add_appointment_dependent_name)
    protected TextView dependentName;

    @BindView(R.id.treatment_appointment_date)
    protected TextView appointmentDate;

    @BindView(R.id.treatment_appointment_starttime)
    protected TextView appointmentStartTime;

    @BindView(R.id.treatment_appointment_endtime)
    protected TextView appointmentEndTimeText;

    @BindView(R.id.treatment_select_type_TV)
    protected TextView treatmentSelectedTextView;

    @BindView(R.id.treatment_select_provider_textView)
    protected TextView providerSelectedTextView;

    @BindView(R.id.appointment_title_label)
    protected TextView titleLabel;

    /**
     * Opens the screen in edit mode by passing the appointment as a Parceler-wrapped extra under
     * the key onCreate checks. Without the extra, the screen creates a new appointment.
     */
    public static void start(Context context, TreatmentAppointment appointment)
    {
        Intent intent = new Intent(context, AppointmentActivity.class);
        intent.putExtra("APPOINTMENT", Parcels.wrap(appointment));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("APPOINTMENT"))
        {
            // Edit mode works on this unwrapped appointment, and fillAppointment writes the edits
            // into it before posting.
            appointment = Parcels.unwrap(getIntent().getExtras().getParcelable("APPOINTMENT"));
            editing = true;
        }

        // The helper and dependentUid must be set before the adapters are built, because both
        // queries filter on the dependent's uid.
        databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        Dependent dependent = SessionManager.getInstance().getDependent();
        dependentUid = dependent.getUid();

        treatmentAdapter = createTreatmentAdapter();
        providerAdapter = createProviderAdapter();

        if (getActionBar() != null)
        {
            getActionBar().hide();
        }

        setContentView(R.layout.activity_appointment_new);

        ButterKnife.bind(this);

        dependentName.setText(dependent.getFirstName());

        // Edit mode seeds the calendars and labels from the stored appointment. Because
        // treatmentType is preset, Done passes its null check even without a new choice.
        if (editing)
        {
            titleLabel.setText(getString(R.string.edit_appointment_title));

            startCalendar = DateUtils.toCalendar(appointment.startDate);
            endCalendar = DateUtils.toCalendar(appointment.endDate);

            // A stored appointment may have no provider or no provider name, and the label then
            // keeps its layout default.
            if (appointment.provider != null && appointment.provider.name != null)
            {
                providerSelectedTextView.setText(appointment.provider.name.full);
                providerSelectedTextView.setTextColor(Color.BLACK);
            }
            treatmentType = appointment.service;
            treatmentSelectedTextView.setText(treatmentType);
            treatmentSelectedTextView.setTextColor(Color.BLACK);
        }
        else
        {
            titleLabel.setText(getString(R.string.add_appointment_title));

            appointment = new TreatmentAppointment();

            startCalendar = Calendar.getInstance();
            endCalendar = Calendar.getInstance();
            // Copying the millis makes the end exactly the start plus one hour, e.g. 14:20 gives
            // 15:20. A start after 23:00 rolls the end into the next day.
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
            endCalendar.add(Calendar.HOUR_OF_DAY, 1);
        }

        // The labels are written once here, and the picker listeners below refresh them after each
        // pick.
        appointmentDate.setText(DateFormat.format("EEE, MMM dd, yyyy", startCalendar));
        appointmentStartTime.setText(DateFormat.format("h:mm a", startCalendar));
        appointmentEndTimeText.setText(DateFormat.format("h:mm a", endCalendar));

        if (editing)
        {
            // The delete section is in the layout for both modes but is shown only when editing.
            RelativeLayout deleteLayout = (RelativeLayout) findViewById(R.id.treatment_delete_appointment_button);
            findViewById(R.id.edit_container).setVisibility(View.VISIBLE);

            deleteLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Log.d(TAG, "Delete appointment button was clicked");
                    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The device calendar event is removed first, and only when
                                    // the appointment was synced with a positive native id. The
                                    // backend delete follows in either case.
                                    if (appointment.calendarSync != null && appointment.calendarSync.nativeCalendarID > 0)
                                    {
                                        CalendarSync.deleteAppointmentEvent(getApplicationContext(), appointment);
                                    }
                                    deleteAppointment();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }

                        }
                    };
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppointmentActivity.this);
                    dialogBuilder.setMessage("Are you sure you want to cancel this appointment?").setPositiveButton("Yes", dialogListener)
                        .setNegativeButton("No", dialogListener)
                        .show();
                }
            });
        }

        MobileApplication application = (MobileApplication) getApplication();
        Tracker tracker = application.tracker;

        // Each user step sends a 'Treatment' category event, and the action text tells creating
        // and editing apart.
        tracker.send(new HitBuilders.EventBuilder().setCategory("Treatment").setAction((editing ? "Editing Treatment Appointment" : "Creating Treatment Appointment")).setLabel("").build());
    }

    @OnClick(R.id.treatment_add_appointment_cancel_button)
    public void addTreatmentCancelButtonClick(View view)
    {

        // Offline providers received earlier are handed back to AssessmentManager only on this
        // cancel path. The Done and delete paths do not post them.
        if (offlineProviders != null)
        {
            AssessmentManager.postProviders(offlineProviders, dependentUid);
        }

        MobileApplication application = (MobileApplication) getApplication();
        Tracker tracker = application.tracker;

        tracker.send(new HitBuilders.EventBuilder().setCategory("Treatment")
            .setAction(editing ? "Cancelled Editing Treatment Appointment" : "Cancelled Creating Treatment Appointment").setLabel("")
            .build());

        finish();
    }

    private void deleteAppointment()
    {
        // The guard makes this do nothing for a new appointment.
        if (editing)
        {
            AssessmentManager.deleteAppointment(appointment);

            MobileApplication application = (MobileApplication) getApplication();
            Tracker tracker = application.tracker;

            tracker.send(new HitBuilders.EventBuilder().setCategory("Treatment").setAction("Delete Treatment Appointment").setLabel("").build());

            finish();
        }
    }

    /**
     * Runs from onCreate before the layout is set, so it only reads the database. treatmentNames
     * is the list handed to the adapter, and later results append to that same list. On a SQL
     * error, the error is logged and the adapter is built over whatever names are there, possibly
     * none.
     */
    protected TreatmentTypeAdapter createTreatmentAdapter()
    {
        try
        {
            Dao<TreatmentDefinition, Integer> treatmentDefinitionDao = databaseHelper.getTreatmentDefinitionDao();

            // Only the current dependent's types: other dependents' are stored beside them.
            QueryBuilder<TreatmentDefinition, Integer> queryBuilder = treatmentDefinitionDao.queryBuilder();
            queryBuilder.where().eq("uid", new SelectArg(dependentUid));
            List<TreatmentDefinition> treatmentDefinitions = treatmentDefinitionDao.query(queryBuilder.prepare());

            if (treatmentDefinitions != null && treatmentDefinitions.size() > 0)
            {
                for (TreatmentDefinition treatmentDefinition : treatmentDefinitions)
                {
                    treatmentNames.add(treatmentDefinition.getServiceName());
                }
            }

        }
        catch (SQLException sqlEx)
        {
            Log.e(TAG, "Failed loading treatment definition dao.");
        }

        return new TreatmentTypeAdapter(getApplicationContext(), treatmentNames);
    }

    /**
     * Loads this dependent's stored providers and sorts them by last name. The adapter is built
     * over the providers field itself, so the click handler and the adapter start with the same
     * order. On a SQL error, the error is logged and the adapter is still built over the list as
     * it stands.
     */
    protected ArrayAdapter<Provider> createProviderAdapter()
    {
        try
        {
            Dao<Provider, Integer> providerDao = databaseHelper.getProviderDao();

            QueryBuilder<Provider, Integer> queryBuilder = providerDao.queryBuilder();

            queryBuilder.where().eq("uid", dependentUid);

            PreparedQuery<Provider> preparedQuery = queryBuilder.prepare();

            List<Provider> providerList = providerDao.query(preparedQuery);

            if (providerList != null && providerList.size() > 0)
            {
                for (Provider provider : providerList)
                {
                    providers.add(provider);
                }
            }

            Collections.sort(providers, Provider.ProviderLastNameComparator);
        }
        catch (SQLException sqlEx)
        {
            Log.e(TAG, "Failed loading providers dao");
        }

        return new ArrayAdapter<Provider>(this, android.R.layout.simple_list_item_1, providers);

    }

    /**
     * Copies the screen's fields into the appointment; the provider was already set on it directly
     * by the provider dialog or onActivityResult. The color lookup relies on treatmentType and
     * otherSelected as they stand at this point.
     */
    private void fillAppointment(TreatmentAppointment appointment)
    {
        appointment.uid = dependentUid;
        appointment.service = treatmentType;
        appointment.startDate = startCalendar.getTime();
        appointment.endDate = endCalendar.getTime();

        setAppointmentColor(appointment);

        MobileApplication application = (MobileApplication) getApplication();
        Tracker tracker = application.tracker;

        tracker.send(new HitBuilders.EventBuilder().setCategory("Treatment")
            .setAction((editing ? "Posted edited treatment Appointment" : "Posted new treatment Appointment")).setLabel("").build());
    }

    /**
     * Handles Done. A treatment type is required. With one chosen, the appointment is filled and
     * posted, and closing the confirmation dialog finishes the screen.
     */
    @OnClick(R.id.treatment_add_appointment_done_button)
    public void sendAppointmentBackend()
    {

        // If treatment type isn't chosen show toast, and don't post
        if (treatmentType == null)
        {
            Toast.makeText(getApplicationContext(), "Please select a treatment type", Toast.LENGTH_SHORT).show();
        }
        else
        {
            fillAppointment(appointment);

            AssessmentManager.postAppointment(appointment);

            showConfirmationDialog();
        }
    }

    /**
     * Takes the color of the first definition that matches both this dependent and the service
     * name. With no match, the appointment keeps whatever color it had. For a typed type such as
     * 'Speech', the lookup uses 'Other' instead.
     */
    protected void setAppointmentColor(TreatmentAppointment appointment)
    {
        try
        {
            DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
            Dao<TreatmentDefinition, Integer> definitionDao = helper.getTreatmentDefinitionDao();

            QueryBuilder<TreatmentDefinition, Integer> definitionQueryBuilder = definitionDao.queryBuilder();

            definitionQueryBuilder.where().eq("serviceName", (otherSelected ? "Other" : treatmentType))
                .and().eq("uid", new SelectArg(dependentUid));

            PreparedQuery<TreatmentDefinition> preparedQuery = definitionQueryBuilder.prepare();

            List<TreatmentDefinition> definitions = definitionDao.query(preparedQuery);

            if (definitions != null && definitions.size() > 0)
            {
                appointment.color = definitions.get(0).getColorString();
            }
        }
        catch (SQLException sqlEx)
        {
            Log.e(TAG, "Failed to set the color on the appointment");
        }
    }

    /**
     * Shown after posting. It can't be cancelled, so its button is the only way out, and that
     * button also finishes the activity.
     */
    private void showConfirmationDialog()
    {
        // custom dialog

        View dialogView = getLayoutInflater().inflate(R.layout.treatment_appointment_added_toast, null);
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        Button btSubmit = (Button) dialog.findViewById(R.id.treatment_thanks_toast_button);

        btSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                finish();
            }
        });

        // Use the chosen provider's name in the message
        if (appointment.provider != null && appointment.provider.name != null)
        {
            // providerName is overwritten only when a named provider is set. Otherwise it keeps
            // its earlier value, which is null on a fresh screen, and the message without a
            // provider is used.
            providerName = appointment.provider.name.full;
        }

        TextView message = (TextView) dialogView.findViewById(R.id.calendar_added_message);
        if (providerName != null && !providerName.isEmpty())
        {
            message.setText(getString(R.string.treatment_popup_all_set_with_provider, treatmentType, providerName, SessionManager
                .getInstance().getDependent().getFirstName()));
        }
        else
        {
            message.setText(getString(R.string.treatment_popup_all_set_without_provider, treatmentType, SessionManager.getInstance().getDependent().getFirstName()));
        }

        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Accepts only results whose value is this dependent's uid. A 'Providers' result replaces the
     * list, but only for users whose printed roles array contains the primary caregiver role. A
     * 'ProvidersOffline' result is just kept for the cancel path.
     */
    @com.squareup.otto.Subscribe
    public void onProviderAvailable(final ListResult<Provider> providerListResult)
    {
        if (providerListResult.name.equals("Providers") && providerListResult.value.equals(dependentUid))
        {
            if (Arrays.toString(SessionManager.getInstance().getMentisUser().getRoles()).contains("ROLE_PRIMARY_CAREGIVER"))
            {
                Log.d(TAG, "Providers received");
                // The adapter is cleared and refilled from this list after sorting, so adapter
                // positions keep matching providers for the click handler.
                providers = providerListResult.items;

                Collections.sort(providers, Provider.ProviderLastNameComparator);

                providerAdapter.clear();
                providerAdapter.addAll(providers);
                providerAdapter.notifyDataSetChanged();
            }
        }
        else if (providerListResult.name.equals("ProvidersOffline") && providerListResult.value.equals(dependentUid))
        {
            offlineProviders = new ArrayList<>(providerListResult.items);
        }
    }

    /**
     * Accepts definitions for this dependent only, and only for primary caregivers. Each service
     * name is appended to treatmentNames, which the type dialog's clicks index by position.
     */
    @com.squareup.otto.Subscribe
    public void onTreatmentDefinitionAvailable(final ListResult<TreatmentDefinition> treatmentDefinitionsResult)
    {
        if (treatmentDefinitionsResult.name.equals("TreatmentDefinition") && treatmentDefinitionsResult.value.equals(dependentUid))
        {
            if (Arrays.toString(SessionManager.getInstance().getMentisUser().getRoles()).contains("ROLE_PRIMARY_CAREGIVER"))
            {
                Log.d(TAG, "Treatment Definitions received");

                if (treatmentDefinitionsResult.items != null && treatmentDefinitionsResult.items != null
                    && treatmentDefinitionsResult.items.size() > 0)
                {

                    treatmentAdapter.clear();

                    for (TreatmentDefinition treatmentDefinition : treatmentDefinitionsResult.items)
                    {
                        treatmentNames.add(treatmentDefinition.getServiceName());
                    }
                }

                // Reached for every accepted result, empty or not, so a pending pull to refresh
                // always ends here.
                treatmentAdapter.notifyDataSetChanged();
                onRefreshComplete();
            }
        }
    }

    /**
     * Compares the hour of day, then the minute; date, seconds and milliseconds are ignored. With
     * a 10:30 start, an end of 10:30 gives false and 10:31 gives true. An end of 00:30 after a
     * 23:30 start gives false because 0 < 23.
     */
    protected boolean isValidEndTime(Calendar startTime, Calendar endTime)
    {
        if (endTime.get(Calendar.HOUR_OF_DAY) < startTime.get(Calendar.HOUR_OF_DAY))
        {
            return false;
        }
        else if (endTime.get(Calendar.HOUR_OF_DAY) == startTime.get(Calendar.HOUR_OF_DAY)
            && endTime.get(Calendar.MINUTE) <= startTime.get(Calendar.MINUTE))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        MobileApplication application = (MobileApplication) getApplication();
        Tracker tracker = application.tracker;
        // A screen view is sent on every resume, including returns from the pickers' host screens
        // and the add-provider screen.
        tracker.setScreenName("Treatment");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Called by TreatmentTypeEntryFragment with a result code under 'result'. RESULT_OK carries
     * the typed name under 'treatmentDefinitionSelected'. treatmentDialog was created when the
     * type dialog opened, which is the only place that launches the fragment.
     */
    @Override
    public void onResult(Intent resultIntent)
    {
        int returnValue = resultIntent.getExtras().getInt("result");

        if (returnValue == Activity.RESULT_OK)
        {
            treatmentType = resultIntent.getExtras().getString("treatmentDefinitionSelected");
            treatmentSelectedTextView.setText(treatmentType);
            treatmentSelectedTextView.setTextColor(Color.BLACK);

            treatmentDialog.dismiss();

            // This marks the type as custom text so setAppointmentColor looks up "Other" instead.
            // A plain list pick resets this flag.
            otherSelected = true;
        }
        else if (returnValue == Activity.RESULT_CANCELED)
        {
            // Cancel clears the flag but leaves any earlier treatmentType in place.
            otherSelected = false;
        }
    }

    /**
     * Date picker callback. Both calendars move to the picked day and keep their own times of day.
     */
    protected class StartDateListener implements DatePickerDialog.OnDateSetListener
    {

        @SuppressWarnings("deprecation")
        @Override
        public void onDateSet(DatePicker view, int year, final int monthOfYear, final int dayOfMonth)
        {
            // Set Start to be the value that the user clicked
            startCalendar.set(year, monthOfYear, dayOfMonth);

            // Set end date same as start date
            endCalendar.set(year, monthOfYear, dayOfMonth);

            TextView startDate = (TextView) findViewById(R.id.treatment_appointment_date);
            // The day number is spliced into the pattern unpadded, so day 5 shows as 5 rather than
            // 05. Only the date label changes, because the times stay the same.
            startDate.setText(DateFormat.format("EEE, MMM " + dayOfMonth + ", yyyy", startCalendar));

            Log.v(TAG, "Appointment Start Date Selected: " + startCalendar.toString());
        }

    }

    /**
     * Start time callback. If the end no longer falls after the start on the same day, the end is
     * reset to one hour after the start.
     */
    protected class StartTimeListener implements TimePickerDialog.OnTimeSetListener
    {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            // Set my time in Start Calendar

            startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startCalendar.set(Calendar.MINUTE, minute);

            Log.d(TAG, "Appointment start time: " + startCalendar.getTime().toString());

            appointmentStartTime.setText(DateFormat.format("h:mm a", startCalendar));

            // As in EndTimeListener, the end takes the start's date first, so an end rolled past
            // midnight by an earlier start does not keep that next day.
            endCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));

            // When the end is still valid, its time of day is unchanged, so its label is left as
            // is.
            if (!isValidEndTime(startCalendar, endCalendar))
            {
                Toast.makeText(getApplicationContext(), getString(R.string.invalid_end_time), Toast.LENGTH_SHORT).show();

                // Reset end time to end at startTime + 1 hr

                endCalendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
                endCalendar.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));

                // The add rolls over past midnight, so a 23:30 start gives an end of 00:30 on the
                // next day.
                endCalendar.add(Calendar.HOUR_OF_DAY, 1);

                appointmentEndTimeText.setText(DateFormat.format("h:mm a", endCalendar));
            }
        }

    }

    /**
     * End time callback. The end is always placed on the start's date with the picked time. An end
     * that is not after the start is reset to start plus one hour, e.g. a 14:00 start with 13:00
     * picked gives 15:00.
     */
    protected class EndTimeListener implements TimePickerDialog.OnTimeSetListener
    {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            endCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH),
                hourOfDay, minute);

            if (!isValidEndTime(startCalendar, endCalendar))
            {
                Toast.makeText(getApplicationContext(), getString(R.string.invalid_end_time), Toast.LENGTH_SHORT).show();

                // Reset end time to end at startTime + 1 hr

                endCalendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
                endCalendar.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));

                endCalendar.add(Calendar.HOUR_OF_DAY, 1);

            }

            // Set the "to" date-time label for the appointment.
            appointmentEndTimeText.setText(DateFormat.format("h:mm a", endCalendar));

            Log.d(TAG, "Appointment end time: " + endCalendar.getTime().toString());
        }

    }

    /**
     * Cancelable date picker seeded from the start. The end has no date picker of its own and
     * follows the start's date.
     */
    @OnClick(R.id.treatment_appointment_date)
    public void appointmentDatePress(View view)
    {
        DatePickerDialog startDateDlg = new DatePickerDialog(view.getContext(), new StartDateListener(), startCalendar.get(Calendar.YEAR),
            startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));

        startDateDlg.setTitle("Select start date");
        startDateDlg.setCancelable(true);
        startDateDlg.show();
    }

    @OnClick(R.id.treatment_appointment_starttime)
    public void appointmentStartTimePress(View view)
    {
        // Both time pickers use a 12-hour clock because of the false flag. They can't be cancelled
        // with back or an outside tap, so a time is always set.
        TimePickerDialog timeDialog = new TimePickerDialog(view.getContext(), new StartTimeListener(), startCalendar.get(Calendar.HOUR_OF_DAY),
            startCalendar.get(Calendar.MINUTE), false);

        timeDialog.setTitle("Start time");
        timeDialog.setCancelable(false);
        timeDialog.show();
    }

    @OnClick(R.id.treatment_appointment_endtime_button)
    public void appointmentEndTimeButtonPress(View view)
    {
        // Seeded from the current end, not from the start.
        TimePickerDialog endTimeDialog = new TimePickerDialog(view.getContext(), new EndTimeListener(), endCalendar.get(Calendar.HOUR_OF_DAY),
            endCalendar.get(Calendar.MINUTE), false);

        endTimeDialog.setTitle("End time");
        endTimeDialog.setCancelable(false);
        endTimeDialog.show();
    }

    /**
     * Builds a new full-screen dialog on each press over the shared providerAdapter. A pick sets
     * appointment.provider directly. 'Add new' opens AddNewProviderActivity, and its result
     * arrives in onActivityResult.
     */
    @OnClick(R.id.treatment_select_treatment_provider_button)
    public void providerButtonOnClick(View view)
    {
        providerDialog = new Dialog(this, R.style.Base_Theme_AppCompat_Light);

        providerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        providerDialog.setContentView(R.layout.treatment_provider_layout);

        providerListView = (ListView) providerDialog.findViewById(R.id.treatment_provider_listView);
        providerListView.setAdapter(providerAdapter);

        providerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowID)
            {
                // position indexes providers, which matches the adapter because both hold the same
                // sorted items.
                appointment.provider = providers.get(position);

                providerSelectedTextView.setText(appointment.provider.name.full);
                providerSelectedTextView.setTextColor(Color.BLACK);

                providerDialog.dismiss();
            }
        });

        LinearLayout backButton = (LinearLayout) providerDialog.findViewById(R.id.treatment_provider_back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                providerDialog.dismiss();
            }
        });

        LinearLayout newProviderButton = (LinearLayout) providerDialog.findViewById(R.id.treatment_add_new_provider_button);
        newProviderButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent newProviderIntent = new Intent(getApplicationContext(), AddNewProviderActivity.class);
                startActivityForResult(newProviderIntent, providerRequestCode);
            }
        });

        providerDialog.show();
    }

    /**
     * Any returned data with this request code is used. The first provider in 'provider_arr'
     * becomes the appointment's provider, and the open provider dialog is closed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == providerRequestCode && data != null)
        {
            List<Provider> providerList = Parcels.unwrap(data.getExtras().getParcelable("provider_arr"));

            if (providerList != null && providerList.size() > 0)
            {
                Provider newProvider = providerList.get(0);
                appointment.provider = newProvider;
                providerSelectedTextView.setText(newProvider.name.full);

                providerSelectedTextView.setTextColor(Color.BLACK);

                if (providerDialog != null)
                {
                    providerDialog.dismiss();
                }
            }
        }
    }

    /**
     * Builds a new type dialog on each press over the shared treatmentAdapter, with pull to
     * refresh wired to RefreshListener. refreshLayout is reassigned here, so onRefreshComplete
     * stops the current dialog's spinner.
     */
    @OnClick(R.id.treatment_select_treatment_type_button)
    public void treatmentTypeButtonClick(View view)
    {
        // Show some sort of treatmentType selection view

        treatmentDialog = new Dialog(this, R.style.Base_Theme_AppCompat_Light);

        treatmentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        treatmentDialog.setContentView(R.layout.treatment_type_layout);

        ListView typeListView = (ListView) treatmentDialog.findViewById(R.id.treatments_type_listview);

        refreshLayout = (SwipeRefreshLayout) treatmentDialog.findViewById(R.id.appointments_pull_to_refresh);

        refreshLayout.setColorSchemeResources(R.color.event_color_blue, R.color.mentis_nav_background,
            R.color.mentis_background_orange, android.R.color.holo_green_dark);

        refreshLayout.setOnRefreshListener(new RefreshListener());

        typeListView.setAdapter(treatmentAdapter);

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowID)
            {
                // An "other" entry, in any letter case, opens free-text entry instead of
                // selecting. The text comes back through onResult.
                if (!treatmentNames.get(position).equalsIgnoreCase("other"))
                {
                    treatmentType = treatmentNames.get(position);
                    otherSelected = false;

                    treatmentSelectedTextView.setText(treatmentType);
                    treatmentSelectedTextView.setTextColor(Color.BLACK);

                    treatmentDialog.dismiss();
                }
                else
                {
                    // Let the user enter a custom treatment type
                    TreatmentTypeEntryFragment.newInstance().show(getFragmentManager().beginTransaction(),
                        "TreatmentTypeEntryFragment");
                }
            }
        });

        treatmentDialog.show();
    }

    /**
     * Records the start time for the timing event and asks AssessmentManager to update the
     * definitions. The answer arrives as a TreatmentDefinition result in
     * onTreatmentDefinitionAvailable.
     */
    protected class RefreshListener implements SwipeRefreshLayout.OnRefreshListener
    {
        @Override
        public void onRefresh()
        {
            MobileApplication application = (MobileApplication) getApplication();
            Tracker tracker = application.tracker;

            tracker.send(new HitBuilders.EventBuilder().setCategory("Treatment").setAction("Pulled to refresh").setLabel("").build());
            lastRefreshTime = new Date().getTime();

            AssessmentManager.startTreatmentDefinitionUpdate(dependentUid);
        }
    }

    /**
     * Stops the spinner and reports elapsed time only while a refresh is showing. refreshLayout is
     * null until the type dialog first opens. A refresh started at 1000 ms and finished at 1800 ms
     * reports 800.
     */
    private void onRefreshComplete()
    {
        if (refreshLayout != null && refreshLayout.isRefreshing())
        {
            refreshLayout.setRefreshing(false);

            long diff = new Date().getTime() - lastRefreshTime;

            MobileApplication application = (MobileApplication) getApplication();
            Tracker tracker = application.tracker;

            tracker.send(new HitBuilders.TimingBuilder().setCategory("Treatment").setValue(diff).setVariable("Refreshed treatment type data").setLabel("")
                .build());
        }
    }
}
