/*
 * Stored status record for a uid that says whether the status counts as complete and whether the
 * completion should still be shown.
 */
package com.draledor.mobile_and.models.dashboard;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class MedDevHistoryStatus {

    @DatabaseField(generatedId=true)
    public int id;

    @DatabaseField
    public String uid;

    @DatabaseField
    public int status; // 0 = progress, 1 = completed
    @DatabaseField
    int medDevHistoryStatus;

    /**
     * Three days in milliseconds: 3 × 24 × 3600 × 1000 = 259200000.
     */
    private final long threeDays = 259200000;

    public MedDevHistoryStatus()
    {

    }

    @DatabaseField(canBeNull=true)
    public Date medDevInProgress = null;

    @DatabaseField(canBeNull=true)
    public Date medDevComplete = null;

    public boolean isMedDevComplete()
    {
        // Only status 1 gives true; 0, 2 and any other value give false.
        if(status == 0)
        {
            return false;
        }
        else if(status == 1)
        {
            return true;
        }
        else if(status == 2)
        {
            return false;
        }
        return false;
    }

    public boolean shouldMedDevCompleteDisplay()
    {
        // True when no completion date is set or less than three days have passed since it, e.g.
        // completed 2 days ago → true, 4 days ago → false.
        if(medDevComplete == null || System.currentTimeMillis() - medDevComplete.getTime() < threeDays)
        {
            return true;
        }
        return false;
    }
}
