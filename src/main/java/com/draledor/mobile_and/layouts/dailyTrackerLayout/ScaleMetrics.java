/*
 * Captures a view's current layout box, its centre, its vertical distance from a target Y and a
 * zoom factor derived from that distance; the constructor measures at once, so the values reflect
 * layout only at construction time.
 */
package com.draledor.mobile_and.layouts.dailyTrackerLayout;

import android.view.View;

/**
 * A scale row's position measured against a Y value (targetY), plus the zoom to draw the row at.
 */
public class ScaleMetrics {
    public ScaleMetrics(View view, int targetY, int maxHeight) {
        this.measure(view, targetY, maxHeight);
    }

    protected float distance;
    protected float centerX;
    protected float centerY;
    protected float scale;
    protected int halfHeight;
    protected int halfWidth;
    protected int left;
    protected int top;

    protected void measure(View view, int targetY, int maxHeight) {
        this.left = view.getLeft();
        this.top = view.getTop();
        // Integer division drops an odd pixel: a view 101 pixels tall gets halfHeight 50.
        this.halfWidth = view.getWidth() / 2;
        this.halfHeight = view.getHeight() / 2;

        this.centerX = this.left + this.halfWidth;
        this.centerY = this.top + this.halfHeight;

        this.distance = Math.abs(this.centerY - targetY);
        // Zoom falls linearly from 2.0 at the target: distance 200 with maxHeight 800 gives 2.0 -
        // 0.25 = 1.75; this is float division, so a zero maxHeight yields an infinite or NaN
        // scale.
        this.scale = 2.0f - this.distance / maxHeight;
    }
}
