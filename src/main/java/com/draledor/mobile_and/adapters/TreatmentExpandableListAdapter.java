/*
 * Shows upcoming treatment appointments as an expandable list of named groups. Each group holds
 * TreatmentAppointment children, shown as a time range, a service and a provider name. The group
 * named by the today string gets a bold name and today's date, and the next-two-days group gets
 * its appointment count. Other groups show only their name. setGroups swaps in a copy of a new
 * list, and callers must call notifyDataSetChanged afterwards for the list to redraw.
 */
package com.draledor.mobile_and.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.treatments.TreatmentAppointment;
import com.draledor.mobile_and.models.treatments.TreatmentExpandListGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TreatmentExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<TreatmentExpandListGroup> groups;
	private LayoutInflater inflater;

	public TreatmentExpandableListAdapter(Context context,
			ArrayList<TreatmentExpandListGroup> treatmentExpandListGroupsList) {
		this.context = context;
		// The constructor keeps the caller's list itself, while setGroups copies. A null list is
		// allowed and gives zero groups.
		this.groups = treatmentExpandListGroupsList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setGroups(ArrayList<TreatmentExpandListGroup> groups) {
		this.groups = new ArrayList<TreatmentExpandListGroup>(groups);
	}

	/**
	 * Sums children over all groups through getChildrenCount, so a group with null items adds
	 * zero. For example, groups of 2, 0 and 3 appointments give 5.
	 */
	public int getTotalChildrenCount(){
		int count = 0;
		int lengthGroups = getGroupCount();
		
		for (int i=0;i<lengthGroups;i++){
			count += getChildrenCount(i);
		}
		
		return count;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getItems()
				.get(childPosition);
	}

	@Override
	public int getGroupCount() {

		return groups != null ? groups.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose items list is null counts as empty instead of throwing.
		ArrayList<TreatmentAppointment> appnts = groups.get(groupPosition).getItems();
		int count = appnts != null ? appnts.size() : 0;
		return count;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		TreatmentExpandListGroup group = (TreatmentExpandListGroup) getGroup(groupPosition);
		View vi = convertView;

		if (vi == null) {
			// A new header is inflated without a parent, so its root's layout parameters are not
			// applied.
			vi = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.dashboard_upcoming_appointment_list_parent, null);

		}
		TextView parentListName = (TextView) vi
				.findViewById(R.id.treatment_expandable_list_parent);
		TextView parentListDate = (TextView) vi
				.findViewById(R.id.treatment_expandable_list_date);

		if (group.getItems() != null) {

			parentListName.setText(group.getName());
			// A reused header may come from the today group: its date and bold name are cleared.
			parentListDate.setText("");
			parentListName.setTypeface(null, Typeface.NORMAL);
			
			// Groups are recognised by comparing their name with localized string resources, so
			// the name must match the resource text exactly. The today group shows the current
			// date as EEE, MMM d in the default locale, inside parentheses.
			if (group.getName().equals(
					context.getString(R.string.dash_appointment_today))) {
				SimpleDateFormat sdate = new SimpleDateFormat("EEE, MMM d",
						Locale.getDefault());
				String formattedDate = sdate.format(Calendar.getInstance()
						.getTime());
				parentListDate.setText("(" + formattedDate + ")");
				
				parentListName.setTypeface(null, Typeface.BOLD);
				
			} else if (group.getName().equals(
					context.getString(R.string.dash_appointment_next_two_days))) {
				// For example, a group of 3 items shows (3 appointments).
				parentListDate.setText("(" + group.getItems().size() + " appointments)");
			} 
		} else {
			// A group with a null items list hides both header texts.
			parentListName.setVisibility(View.GONE);
			parentListDate.setVisibility(View.GONE);
		}
		
		return vi;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		TreatmentExpandListGroup group = groups.get(groupPosition);
		if (group.getItems().size() == 0) {
			return null;
		}
		TreatmentAppointment treatmentAppnt = (TreatmentAppointment) group
				.getItems().get(childPosition);
		View vi = convertView;

		if (vi == null) {
			// With a null root, inflate ignores the attach flag, so the row is returned
			// unattached.
			vi = inflater.inflate(R.layout.dashboard_appointment_row_layout,
					null, true);
		}
		TextView appointmentListDateView, appointmentListTypeView,appointmentProviderView;
		appointmentListDateView = (TextView) vi
				.findViewById(R.id.appointmentListDateView);
		appointmentListTypeView = (TextView) vi
				.findViewById(R.id.appointmentListTypeTextView);
		appointmentProviderView = (TextView) vi.findViewById(R.id.appointmentProviderTextView);
		
		// The start time omits AM/PM and the end time includes it, so a 9:00 to 9:45 AM slot reads
		// 9:00-9:45 AM. Both formats are rebuilt on each bind in the default locale.
		SimpleDateFormat startDateFormat = new SimpleDateFormat("h:mm",
				Locale.getDefault());
		String startDateFormatted = startDateFormat.format(treatmentAppnt.startDate);
				
		SimpleDateFormat endDateFormat = new SimpleDateFormat("h:mm a",
				Locale.getDefault());
		String endDateFormatted = endDateFormat.format(treatmentAppnt.endDate);
		
		appointmentListDateView.setText(startDateFormatted+"-"+endDateFormatted);
		appointmentListTypeView.setText(treatmentAppnt.service);
		// Without a provider or provider name, the text is hidden but keeps its space in the row;
		// a reused row that hid it shows it again for a provider.
		if(treatmentAppnt.provider != null && treatmentAppnt.provider.name != null){
		appointmentProviderView.setText(treatmentAppnt.provider.name.full);
		appointmentProviderView.setVisibility(TextView.VISIBLE);
		}else{
			appointmentProviderView.setVisibility(TextView.INVISIBLE);
		}

		return vi;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child clicks to its click listener.
		return true;
	}

}
