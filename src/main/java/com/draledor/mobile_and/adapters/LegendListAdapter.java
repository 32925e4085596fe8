package com.draledor.mobile_and.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.charting.ChartLegendItem;

import java.util.ArrayList;

/**
 * The journey chart's legend: one row per behaviour with its icon, its line colour and its label.
 */
public class LegendListAdapter extends ArrayAdapter<ChartLegendItem> {

    public LegendListAdapter(Context context, ArrayList<ChartLegendItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.legend_list_item, parent, false);
        }
        ChartLegendItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.legend_item_icon)).setImageResource(item.iconLocal);
        // A legend item without a colour has a white line.
        convertView.findViewById(R.id.legend_item_color)
                .setBackgroundColor(item.color != null ? Color.parseColor(item.color) : Color.WHITE);
        ((TextView) convertView.findViewById(R.id.legend_item_label)).setText(item.label);
        return convertView;
    }
}
