/*
 * Event record that is both an ORMLite row in the table events and a Jackson JSON object,
 * extending Assessment. The selected-option and selected-activity arrays each have a text column
 * kept in step through their get and set methods. The x and y percentages go out to JSON as
 * four-decimal strings. The JSON "updated" object fills the audit trail, the author fields and the
 * stored update time together. The state array records whether the event was made during an
 * observation period, and such an event cannot be edited.
 */
package com.draledor.mobile_and.models.events;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draledor.mobile_and.models.Assessment;
import com.draledor.mobile_and.models.AssessmentCreationTime;
import com.draledor.mobile_and.models.AssessmentUpdateTime;
import com.draledor.mobile_and.models.AuditTrail;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@DatabaseTable (tableName="events")
@JsonIgnoreProperties (ignoreUnknown=true)
public class Event extends Assessment
{
    public static final String MOOD_REPORT_TYPE_ID = "MOOD_REPORT";
    public static final String MOOD_REPORT_TITLE = "Mood Report";

    @DatabaseField
    public String eventTypeID;

    @DatabaseField
    public String title;

    @DatabaseField
    public String note;

    @DatabaseField
    public String rating;

    // This field and authorName are kept out of JSON; setAuditTrail fills them from the trail's
    // person.
    @JsonIgnore
    @DatabaseField
    public String authorId;

    @JsonIgnore
    @DatabaseField
    public String authorName;

    // Not a column, so it is null after a database load unless setAuditTrail runs again.
    public AuditTrail auditTrail;

    // With foreignAutoCreate and foreignAutoRefresh, this is saved as its own row along with the
    // event and loaded back with it.
    @DatabaseField (foreign=true, foreignAutoCreate=true, foreignAutoRefresh=true)
    @JsonProperty ("updated")
    public AssessmentUpdateTime assessmentUpdateTime;

    @DatabaseField (foreign=true, foreignAutoCreate=true, foreignAutoRefresh=true)
    @JsonProperty ("created")
    public AssessmentCreationTime assessmentCreationTime;

    // The whole array is stored by Java serialization, and its text form in ormSelectedOptions is
    // stored as well.
    @DatabaseField (dataType=DataType.SERIALIZABLE)
    public String[] selectedOptions;

    @JsonIgnore
    @DatabaseField (useGetSet=true)
    public String ormSelectedOptions;

    // Joins in Arrays.toString form, e.g. {"a", "b"} → "[a, b]"; a null or empty array gives null.
    public String getOrmSelectedOptions ()
    {
        return (selectedOptions == null || selectedOptions.length == 0) ? null : Arrays.toString(selectedOptions);
    }

    public void setOrmSelectedOptions (String selectedOptions)
    {
        if (selectedOptions == null || selectedOptions.isEmpty())
        {
            this.selectedOptions = null;
        }
        else
        {
            // The reverse of the getter: it drops the first and last characters and splits on ",
            // ", e.g. "[a, b]" → {"a", "b"}.
            this.selectedOptions = selectedOptions.substring(1, selectedOptions.length() - 1).split(", ");
        }
    }

    // Not a column itself; only its text form in ormSelectedActivities is stored.
    public String[] selectedActivities;

    @JsonIgnore
    @DatabaseField (useGetSet=true)
    public String ormSelectedActivities;

    public String getOrmSelectedActivities ()
    {
        // Same encoding as getOrmSelectedOptions, e.g. {"walk"} → "[walk]".
        return (selectedActivities == null || selectedActivities.length == 0) ? null : Arrays.toString(selectedActivities);
    }

    public void setOrmSelectedActivities (String selectedActivities)
    {
        if (selectedActivities == null || selectedActivities.isEmpty())
        {
            this.selectedActivities = null;
        }
        else
        {
            // The reverse of the getter: "[walk, run]" → {"walk", "run"}.
            this.selectedActivities = selectedActivities.substring(1, selectedActivities.length() - 1).split(", ");
        }
    }

    @DatabaseField
    @JsonProperty ("xPercentage")
    public Double xPercentage;

    @DatabaseField
    @JsonProperty ("yPercentage")
    public Double yPercentage;

    // A public field with no column annotation, so Jackson writes it as "type": "event" but it is
    // not stored in the database.
    public String type = "event";

    public Event () {}

    // Serialized as text with four decimals and a decimal point in every locale, e.g. 0.5 →
    // "0.5000"; null when unset.
    @JsonProperty ("xPercentage")
    public String getXPercentage ()
    {
        if (xPercentage == null)
        {
            return null;
        }

        // A new formatter is built on each call, e.g. 12.34567 → "12.3457" and 3 → "3.0000", using
        // DecimalFormat's default half-even rounding.
        return new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.US)).format(xPercentage);
    }

    // The setter takes a Double, so JSON numbers are read straight into the field while the getter
    // emits a string.
    @JsonProperty ("xPercentage")
    public void setXPercentage (Double xPercentage)
    {
        this.xPercentage = xPercentage;
    }

    @JsonProperty ("yPercentage")
    public String getYPercentage ()
    {
        if (yPercentage == null)
        {
            return null;
        }

        // Same four-decimal string form as getXPercentage, e.g. 0.25 → "0.2500".
        return new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.US)).format(yPercentage);
    }

    @JsonProperty ("yPercentage")
    public void setYPercentage (Double yPercentage)
    {
        this.yPercentage = yPercentage;
    }

    @DatabaseField
    public String intensity;

    @DatabaseField
    public String duration;

    // Returns whatever setAuditTrail last stored, which is null on a freshly loaded row.
    @JsonProperty ("updated")
    public AuditTrail getAuditTrail ()
    {
        return auditTrail;
    }

    // Expects a non-null trail with a person; copies that person's id and name into the author
    // fields, which are stored but kept out of JSON, and the trail into the stored update time.
    @JsonProperty ("updated")
    public void setAuditTrail (AuditTrail auditTrail)
    {
        this.auditTrail = auditTrail;

        authorId = auditTrail.person.id;
        authorName = auditTrail.person.name;
        // A new update-time object is made on each call, and foreignAutoCreate inserts it as its
        // own row when the event is saved.
        assessmentUpdateTime = new AssessmentUpdateTime();
        assessmentUpdateTime.timestamp = auditTrail.timestamp;
        assessmentUpdateTime.person = auditTrail.person;
    }

    // Holds "observed" or "regular" when set through setDuringObservationPeriod, and is stored by
    // Java serialization.
    @DatabaseField (dataType=DataType.SERIALIZABLE)
    public String[] state;

    @JsonIgnore
    public boolean getDuringObservationPeriod ()
    {
        // True only when state contains "observed"; a null state counts as not observed.
        return state != null && Arrays.asList(state).contains("observed");
    }

    public void setDuringObservationPeriod (boolean duringObservationPeriod)
    {
        // Replaces the whole state array with one value, dropping any other entries.
        if (duringObservationPeriod)
        {
            state = new String[] {"observed"};
        }
        else
        {
            state = new String[] {"regular"};
        }
    }

    // Observed events are never editable. Otherwise an event is editable when it has no creation
    // record, or when the creation timestamp is after now minus two days; a record with a null
    // timestamp is not editable. For example, created 1 day ago → true, 3 days ago → false.
    @JsonIgnore
    public boolean isEditable ()
    {
        if (getDuringObservationPeriod())
        {
            return false;
        }

        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_WEEK, -2);

        return assessmentCreationTime == null || (assessmentCreationTime.timestamp != null && assessmentCreationTime.timestamp.after(twoDaysAgo.getTime()));
    }
}
