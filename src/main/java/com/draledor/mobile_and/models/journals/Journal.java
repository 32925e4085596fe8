package com.draledor.mobile_and.models.journals;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draledor.mobile_and.models.Assessment;
import com.draledor.mobile_and.models.AssessmentCreationTime;
import com.draledor.mobile_and.models.AssessmentUpdateTime;
import com.draledor.mobile_and.models.AuditTrail;

import java.util.Calendar;

/**
 * Journal entry stored in the "journals" table.
 */
@DatabaseTable(tableName = "journals")
public class Journal extends Assessment {

    public AuditTrail auditTrail;

    @JsonProperty("updated")
    public AuditTrail getAuditTrail() {
        return auditTrail;
    }

    /**
     * auditTrail and auditTrail.person must not be null, or this throws. authorId and authorName
     * are ignored by Jackson, so in JSON they are set only here, and so is the stored update time,
     * since Jackson fills "updated" through this setter.
     */
    @JsonProperty("updated")
    public void setAuditTrail(AuditTrail auditTrail) {
        this.auditTrail = auditTrail;
        this.authorId = auditTrail.person.id;
        this.authorName = auditTrail.person.name;
        this.assessmentUpdateTime = new AssessmentUpdateTime();
        this.assessmentUpdateTime.timestamp = auditTrail.timestamp;
        this.assessmentUpdateTime.person = auditTrail.person;
    }

    @DatabaseField
    public String note;

    @DatabaseField
    @JsonIgnore
    public String authorName;

    @DatabaseField
    @JsonIgnore
    public String authorId;

    @JsonProperty("created")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public AssessmentCreationTime assessmentCreationTime;

    @JsonProperty("updated")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public AssessmentUpdateTime assessmentUpdateTime;

    @DatabaseField
    public String content;

    @DatabaseField
    public String tags;

    /**
     * Not a database column. The parcel read replaces this default with whatever value was
     * written, null included.
     */
    public String type = "journal";

    /**
     * Return whether or not a journal can be edited
     *
     * @return true if the journal can be edited, false otherwise.
     */
    public boolean isEditable() {
        // Editable when there is no creation record, or when it was created within the last two
        // days. For example, an entry created 47 hours ago is editable and one from 49 hours ago
        // is not. A creation record with a null timestamp is not editable.
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_WEEK, -2);

        return this.assessmentCreationTime == null
                || (this.assessmentCreationTime.timestamp != null && this.assessmentCreationTime.timestamp.after(twoDaysAgo.getTime()));

    }
}
