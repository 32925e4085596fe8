/*
 * Holds direct references to the sub-views of one journal child row, so a recycled row can be
 * rebound without repeating findViewById lookups. JournalExpandableListAdapter.initViewHolder
 * fills every field once and stores the holder on the row's tag. The fields are public, written
 * there and then read while rows are bound.
 */
package com.draledor.mobile_and.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class JournalViewHolder {
	public TextView title;
	public ImageView icon;
    public ImageView observationIcon;
    public ImageView flaggedIcon;
    public ImageView exclamationIcon;
    public TextView body;
    public LinearLayout pictureLink;
    public LinearLayout ratingLayout;
    public TextView ratingName;
    public TextView ratingValue;
    public LinearLayout durationLayout;
    public TextView durationName;
    public TextView durationValue;
    public LinearLayout optionsLayout;
    public TextView optionsValues;
    public LinearLayout activitiesLayout;
    public TextView activitiesValues;

	public TextView timestamp;
    public TextView dotSeparator;
	public ImageView contextIconSmall;
    public ImageView unsyncedIcon;
    public View buttonsContainer;
    public View contextContainer;
    public ImageView contextIcon;
    public TextView contextText;

	public ToggleButton flagToggle;
    public ImageView editButton;
    public ImageView deleteIcon;
}
