package com.draledor.mobile_and.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.ToDoListItem;
import com.draledor.mobile_and.util.ImageLoader;
import com.draledor.mobile_and.util.ViewUtil;

import java.util.ArrayList;

public class OpenToDoListAdapter extends BaseAdapter {
    private final String logTag = getClass().getSimpleName();

    private final Context context;
    /**
     * Holds the adapter's own copy of the caller's list, so later changes to the caller's list do
     * not change the rows.
     */
    private ArrayList<ToDoListItem> items;
    private Resources resources;

    public OpenToDoListAdapter(Context context, ArrayList<ToDoListItem> items) {
        this.context = context;
        this.items = new ArrayList<ToDoListItem>(items);
        // Cached here so loadIcon can resolve drawable names without calling getResources on each
        // bind.
        resources = context.getResources();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ToDoListItem itemAt(int i) {
        return items.get(i);
    }

    /**
     * Clears only the internal copy and leaves the caller's original list untouched.
     */
    public void clear() {
        items.clear();
    }

    /**
     * Copies the list again, so the adapter never shares a list with the caller.
     */
    public void setItems(ArrayList<ToDoListItem> items) { this.items = new ArrayList<>(items); }

    @Override
    public Object getItem(int i) {
        return itemAt(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // inflate view
        if(view == null){
            LayoutInflater inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.event_row_layout, viewGroup, false);
        }
        // set text on textview
        TextView eventName =(TextView)view.findViewById(R.id.eventListTextview);
        ImageView eventIcon = (ImageView)view.findViewById(R.id.eventListImageView);
        eventName.setTextColor(context.getResources().getColor(R.color.things_to_do_text_color));
        TextView eventDesc =(TextView)view.findViewById(R.id.eventDescriptionTextview);
        ImageView arrowIcon = (ImageView)view.findViewById(R.id.arrowIcon);

        ToDoListItem item = items.get(i);

        // Both branches set alpha, focus and arrow visibility, because a recycled row keeps
        // whatever the item it showed before left there.
        if (item.due_now == false){
            view.setFocusable(true);
            view.setAlpha(.5f);
            arrowIcon.setVisibility(View.GONE);
        }
        else{
            arrowIcon.setVisibility(View.VISIBLE);
            view.setFocusable(false);
            view.setAlpha(1f);
        }
        // These two ids always hide the arrow and set the row focusable, whatever due_now says,
        // but keep the alpha chosen above.
        if (item.id.equals("studyMeds") || item.id.equals("abi-s")){
            arrowIcon.setVisibility(View.GONE);
            view.setFocusable(true);

        }

        // A null or empty subtitle hides the description line, so rows without one collapse to the
        // title alone.
        if (item.subtitle == null || item.subtitle.isEmpty()){
            eventDesc.setVisibility(View.GONE);
        }
        else{
            eventDesc.setText(item.subtitle);
            eventDesc.setTextColor(context.getResources().getColor(R.color.things_to_do_text_color));
            eventDesc.setVisibility(View.VISIBLE);
        }
        eventName.setText(item.title);

        //Load image
        loadIcon(eventIcon, item);
        return view;
    }

    /**
     * Chooses the image source from imageLocation: a value containing "bundle" is appended to the
     * default_server string and loaded through ImageLoader, and any other value is looked up as a
     * drawable name in this app's package.
     */
    private void loadIcon(ImageView iconView, ToDoListItem item) {
        if (item.imageLocation.contains("bundle")) {
            ImageLoader.getImageLoader(context).displayImage(context.getString(R.string.default_server) + item.imageLocation, iconView);
        } else {
            ViewUtil.setImageDrawableSafe(resources, iconView, resources.getIdentifier(
                    item.imageLocation, "drawable", context.getPackageName()));
        }
        // The tint is set on every bind, so a reused ImageView never keeps the previous item's
        // color.
        if (item.due_now == true){
            iconView.setColorFilter(context.getResources().getColor(R.color.gray_things_to_do_icon_color));
        }
        else{
            iconView.setColorFilter(context.getResources().getColor(R.color.completed_things_to_do_icon_color));
        }

    }



}
