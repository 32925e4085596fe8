/*
 * Assessment record persisted with ORMLite and mapped to JSON, holding a location, a timestamp,
 * attached pictures and related items; unknown JSON keys are ignored. The list getters hand out
 * copies, so callers can change a returned list without touching the stored collection, and
 * compareTo orders assessments newest first.
 */
package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Assessment implements Comparable<Assessment> {
    /**
     * Database-generated key, excluded from JSON; the separate id and uid strings are indexed
     * lookup fields.
     */
    @JsonIgnore
    @DatabaseField(generatedId = true, index = true, unique = true)
    public int _id;

    @DatabaseField(index = true)
    public String id;

    @DatabaseField(index = true)
    public String uid;

    /**
     * Serialized as "location"; ORMLite creates the referenced location on insert and loads it
     * when this row is read.
     */
    @JsonProperty("location")
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    public EventLocation eventLocation;

    @DatabaseField()
    public Date timestamp;

    /**
     * Eager foreign collections are loaded together with the assessment row.
     */
    @ForeignCollectionField(eager = true)
    public Collection<PictureAttachment> assets;

    @JsonIgnore
    @DatabaseField()
    public String imageUri;

    @DatabaseField
    public String source;

    @DatabaseField
    public String clientThingId;

    @DatabaseField
    public String version;

    @JsonProperty("related-ids")
    @ForeignCollectionField(eager = true)
    public Collection<RelatedItem> relatedIds;

    @JsonIgnore
    @DatabaseField
    public int offline;

    @JsonIgnore
    @DatabaseField
    public boolean deleted;

    /**
     * Returns an empty list rather than null, and a new copy on each call.
     */
    public List<PictureAttachment> getAssets() {
        return (assets == null) ? new ArrayList<PictureAttachment>() : new ArrayList<PictureAttachment>(assets);
    }

    public void setAssets(List<PictureAttachment> assets) {
        this.assets = assets;
    }

    public List<RelatedItem> getRelatedIds() {
        return (relatedIds == null) ? new ArrayList<RelatedItem>() : new ArrayList<RelatedItem>(relatedIds);
    }

    public void setRelatedIds(List<RelatedItem> relatedIds) {
        this.relatedIds = relatedIds;
    }

    @Override
    public int compareTo(Assessment assessment) {
        // The arguments are reversed for descending order: an assessment with a later timestamp
        // sorts before an earlier one; a null timestamp on either side throws.
        return assessment.timestamp.compareTo(this.timestamp);
    }
}
