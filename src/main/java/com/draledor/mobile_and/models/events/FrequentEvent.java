/*
 * Persisted record of an event type id, a uid and an integer rank, ordered by rank.
 */
package com.draledor.mobile_and.models.events;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "frequentEvents")
public class FrequentEvent implements Comparable<FrequentEvent> {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String uid;

    @DatabaseField
    public String eventTypeId;

    @DatabaseField
    public int rank;

    /**
     * The no-argument constructor lets ORMLite build instances when reading rows.
     */
    public FrequentEvent() {
    }

    public FrequentEvent(String uid, String eventTypeId, int rank) {
        this.uid = uid;
        this.eventTypeId = eventTypeId;
        this.rank = rank;
    }

    @Override
    public int compareTo(FrequentEvent comparedFrequentEvent) {
        // Sorts ascending by rank: rank 2 against rank 5 gives -3, so rank 2 sorts first.
        return rank - comparedFrequentEvent.rank;
    }
}
