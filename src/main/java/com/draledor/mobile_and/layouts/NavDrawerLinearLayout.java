/*
 * A navigation drawer row that implements Checkable so a list can mark it: checked rows show
 * orange text and an orange icon filter, unchecked rows white text and a transparent filter.
 */
package com.draledor.mobile_and.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;

public class NavDrawerLinearLayout extends LinearLayout implements Checkable {
    private TextView titleView;
    private ImageView iconView;
    private boolean checked = false;

    public NavDrawerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookup starts from the topmost ancestor at inflate time, not from this row, and
        // keeps the first view found for each id.
        View view = this.getRootView();
        titleView = (TextView) view.findViewById(R.id.nav_bar_item_text);
        iconView = (ImageView) view.findViewById(R.id.nav_bar_item_image);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Both views must have been found in onFinishInflate; calling this earlier fails on null.
        this.checked = checked;
        if (checked) {
            titleView.setTextColor(getResources().getColor(R.color.mentis_background_orange));
            iconView.setColorFilter(getResources().getColor(R.color.mentis_background_orange));
        } else {
            titleView.setTextColor(getResources().getColor(R.color.white));
            iconView.setColorFilter(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Left empty, so the checked state changes only through setChecked.
     */
    @Override
    public void toggle() {

    }
}
