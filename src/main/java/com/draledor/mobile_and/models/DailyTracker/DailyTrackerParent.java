/*
 * Wraps a list of trackers that JSON delivers under the "dailyTracker" key.
 */
package com.draledor.mobile_and.models.DailyTracker;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class DailyTrackerParent {

    @JsonProperty("dailyTracker")
    public ArrayList<DailyTracker> dailyTrackers;
}
