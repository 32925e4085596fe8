/*
 * Builds list rows for to-do items. Each row has a title, an optional subtitle and an icon
 * resolved from the item's image location, all drawn in the completed text and icon colours. The
 * constructor copies the given list, so later changes to the caller's list do not reach the
 * adapter. fitListViewToContent measures every row through getView and gives a list view a fixed
 * height that fits all rows.
 */
package com.draledor.mobile_and.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.ToDoListItem;
import com.draledor.mobile_and.util.ImageLoader;
import com.draledor.mobile_and.util.ViewUtil;

import java.util.ArrayList;

public class ToDoListAdapter extends BaseAdapter {

	private final String tag = getClass().getSimpleName();

	ArrayList<ToDoListItem> items;
	private Context context;
	private Resources resources;

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

    public ToDoListAdapter(Context context, ArrayList<ToDoListItem> items) {
		this.context = context;
		// A null items argument throws here, because the copy constructor needs a collection.
		this.items = new ArrayList<>(items);
		resources = context.getResources();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	public ToDoListItem getItemAt(int position){
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ToDoListItem item = items.get(position);
        View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated without a parent, so layout parameters on the row's root are not
			// applied.
			view = inflater.inflate(R.layout.to_do_expandable_list_item, null);
		}

		ImageView eventIcon = (ImageView) view.findViewById(R.id.eventIcon);
		
		loadIcon(eventIcon, item);
		TextView todoListTitle = (TextView) view.findViewById(R.id.todoItemTextview);
		TextView todoListParentDescr = (TextView) view.findViewById(R.id.eventDescriptionTextview);

				// Every item's title uses the completed text colour, whatever the item's state.
				todoListTitle.setTextColor(context.getResources().getColor(
						R.color.completed_things_to_do_text_color));
		
		todoListTitle.setText(item.title);
		
		// A null or empty subtitle removes the line with GONE. Otherwise the line is shown again,
		// which a recycled row that was hidden needs.
		if (item.subtitle != null && !item.subtitle.isEmpty()) {
			todoListParentDescr.setText(item.subtitle);
			todoListParentDescr.setTextColor(context.getResources().getColor(R.color.completed_things_to_do_text_color));
			todoListParentDescr.setVisibility(View.VISIBLE);
		} else {
			todoListParentDescr.setVisibility(View.GONE);
		}
		
		return view;
	}

	// Sizes the list view to the summed height of all rows plus dividers.
	public void fitListViewToContent(ListView lvEvents) {
		int totalHeight = 0;
		for (int i = 0; i < getCount(); i++) {
			// Each row is built fresh with a null convertView and given MATCH_PARENT by
			// WRAP_CONTENT parameters. Measuring with UNSPECIFIED then reports each row's natural
			// height.
			View v = getView(i, null, lvEvents);
			v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			totalHeight += v.getMeasuredHeight();
		}

		LayoutParams params = lvEvents.getLayoutParams();
		// Dividers sit only between rows, hence count minus one, floored at zero for an empty
		// list. For example, three rows of 40px with 2px dividers give 120 + 2*2 = 124.
		params.height = totalHeight
				+ (lvEvents.getDividerHeight() * Math.max(getCount() - 1, 0));
		lvEvents.setLayoutParams(params);
		lvEvents.requestLayout();
	}
	
	private void loadIcon(ImageView eventIcon, ToDoListItem item) {
        int imageResourceId;

        // Icons resolve in order. A location containing bundle is fetched from the default server
        // by ImageLoader. Otherwise the location is looked up as a drawable name in this package,
        // where getIdentifier returns 0 if none exists. A missing drawable falls back to
        // new_symptoms_icon. A null imageLocation throws here.
        if (item.imageLocation.contains("bundle")) {
            ImageLoader il = ImageLoader.getImageLoader(context);
            // The server string and the location are joined with no separator added between them.
            String url = context.getString(R.string.default_server) + item.imageLocation;
            il.displayImage(url, eventIcon);
        } else if ((imageResourceId = resources.getIdentifier(item.imageLocation,
                "drawable", context.getPackageName())) != 0) {
            ViewUtil.setImageDrawableSafe(resources, eventIcon, imageResourceId);
        }
		else {
			imageResourceId = resources.getIdentifier(
                    "new_symptoms_icon",
                    "drawable", context.getPackageName());
			ViewUtil.setImageDrawableSafe(resources, eventIcon, imageResourceId);
		}
		
		// The tint is applied to every icon, including ones loaded from the server.
		eventIcon.setColorFilter(context.getResources().getColor(
				R.color.completed_things_to_do_icon_color));
	}

}
