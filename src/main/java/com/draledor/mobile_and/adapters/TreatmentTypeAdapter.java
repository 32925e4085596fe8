/*
 * Shows a list of plain strings as rows of the treatment_type_list_item layout, reusing recycled
 * rows when the list passes them in.
 */
package com.draledor.mobile_and.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;

import java.util.List;

public class TreatmentTypeAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept by reference, not copied, so clear() empties the caller's own list.
     */
    private final List<String> items;

    public TreatmentTypeAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.treatment_type_list_item, viewGroup, false);
        }
        TextView itemName = (TextView) (view).findViewById(R.id.treatment_type_item_list_TV);
        // A null list leaves a reused row's text as it was.
        if(items!=null){
            itemName.setText(items.get(i));
        }
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the string, so callers needing the text must read the
        // list directly.
        return i;
    }

    public synchronized void clear() {
        if(items!=null) {
            items.clear();
        }
    }
    @Override
    public long getItemId(int i) {
        return i;
    }

}
