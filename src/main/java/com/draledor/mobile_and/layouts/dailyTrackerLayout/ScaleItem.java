/*
 * Pairs a scale row's view with the ScaleMetrics last measured for it so rows can be sorted by
 * distance from the card; metrics must be set before any comparison.
 */
package com.draledor.mobile_and.layouts.dailyTrackerLayout;

import android.view.View;

public class ScaleItem implements Comparable {
    View view;
    ScaleMetrics metrics;

    @Override
    public int compareTo(Object another) {
        return this.compareDistance((ScaleItem) another);
    }

    /**
     * ScaleMetrics stores an absolute distance, so the first branch is the one taken and nearer
     * rows sort first.
     */
    public int compareDistance(ScaleItem scaleItem) {
        return this.metrics.distance >= 0 ?
                Float.compare(this.metrics.distance, scaleItem.metrics.distance) :
                Float.compare(scaleItem.metrics.distance, this.metrics.distance);
    }
}
