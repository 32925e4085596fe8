/*
 * Supplies rows for a list of ContextLocation entries. Each row shows the entry's blue icon, a
 * black description and an optional grey example line. The constructor keeps the caller's list
 * reference, so getCount and getView read that list live, and a change to it shows once the owning
 * list redraws.
 */
package com.draledor.mobile_and.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.journals.ContextLocation;
import com.draledor.mobile_and.util.ViewUtil;

import java.util.ArrayList;

public class ContextLocationAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ContextLocation> locations;

    public ContextLocationAdapter(Context context, ArrayList<ContextLocation> locations) {
        this.context = context;
        this.locations = locations;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. Only a null convertView inflates a fresh row, which uses
        // parent for its layout parameters but is not attached to it.
        View theView = convertView;
        if (theView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            theView = inflater.inflate(R.layout.journal_location_list_item, parent, false);
        }
        ImageView locationIcon = (ImageView) theView
        		.findViewById(R.id.journal_location_icon);
        TextView locationDescription = (TextView)theView
        		.findViewById(R.id.journal_location_description);
        TextView locationExample = (TextView) theView
        		.findViewById(R.id.journal_location_example);
        
        // The position is used to index the list directly, so it must be below getCount.
        ViewUtil.setImageDrawableSafe(context.getResources(), locationIcon, locations.get(position).getLocationIconBlue());
        // The colours are applied on every bind, not only when a row is first inflated.
        locationExample.setTextColor(Color.GRAY);
        locationDescription.setTextColor(Color.BLACK);
        
        locationDescription.setText(locations.get(position).getLocationDescription());
        
        String example = locations.get(position).getLocationExample();
        
        // A null or empty example removes the line with GONE, so no space is kept for it. The else
        // branch has to set VISIBLE again because a recycled row may have been hidden by an
        // earlier bind.
        if(TextUtils.isEmpty(example)){
        	locationExample.setVisibility(View.GONE);
        }else{
	        locationExample.setText(example);
	        locationExample.setVisibility(View.VISIBLE);
        }

        return theView;
    }


    @Override
    public int getCount() {
        return locations.size();
    }


    @Override
    public Object getItem(int position) {
        return position;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

}
