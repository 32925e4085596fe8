/*
 * A GridView that, after setExpanded(true), measures itself tall enough for all of its items
 * rather than a fixed or parent-limited height, and stores that height in its layout params.
 */
package com.draledor.mobile_and.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class CustomGridView extends GridView {

    boolean expanded = false;

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // MEASURED_SIZE_MASK is the largest size a MeasureSpec can carry, so AT_MOST with it
            // lets the grid take the full height of its rows.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Layout params must already exist here, so the grid has to sit in a parent when it is
            // measured expanded.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Only stores the flag; it takes effect on the next measure pass, which this setter does not
     * request.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
