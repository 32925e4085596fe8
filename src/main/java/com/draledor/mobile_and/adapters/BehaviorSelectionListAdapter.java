/*
 * Feeds a RecyclerView a flat list of header rows and checkable symptom rows, built from a map of
 * group names to symptoms, and keeps the user's picks in a list the caller passes in. The
 * constructor lays out two parallel lists, items and viewTypes, and every later lookup indexes
 * them by position. Binding a symptom row installs a click listener that adds or removes that
 * symptom under the maximum-selection rule and reports the new count to the hosting
 * SelectBehaviorsActivity.
 */
package com.draledor.mobile_and.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.SelectBehaviorsActivity;
import com.draledor.mobile_and.models.symptoms.SymptomDefinition;
import com.draledor.mobile_and.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BehaviorSelectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the view type for each position, 0 for a header and 1 for a symptom, and is always the
     * same length as items.
     */
    private ArrayList<Integer> viewTypes = new ArrayList<>();
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * The constructor replaces this with the caller's list, so picks made here change that list in
     * place.
     */
    private ArrayList<SymptomDefinition> selectedSymptoms = new ArrayList<>();
    private ArrayList<SymptomDefinition> lockedSymptoms = new ArrayList<>();
    private int maxSelections = 0;
    private Context context;

    public BehaviorSelectionListAdapter(Context context, Map<String, List<SymptomDefinition>> symptomGroups, ArrayList<SymptomDefinition> selectedSymptoms, ArrayList<SymptomDefinition> lockedSymptoms, int maxSelections) {
        this.context = context;
        this.maxSelections = maxSelections;
        this.selectedSymptoms = selectedSymptoms;
        this.lockedSymptoms = lockedSymptoms;

        // Groups appear in the map's key order, each header followed by its symptoms. Example: {A:
        // [s1, s2], B: [s3]} gives items [A, s1, s2, B, s3] and viewTypes [0, 1, 1, 0, 1].
        for(String group : symptomGroups.keySet()) {
            items.add(group);
            viewTypes.add(0);

            // An array of 1s as long as the group is appended so that viewTypes keeps pace with
            // items.
            Integer[] placeholders = new Integer[symptomGroups.get(group).size()];
            Arrays.fill(placeholders, 1);

            items.addAll(symptomGroups.get(group));
            viewTypes.addAll(Arrays.asList(placeholders));
        }
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (viewType) {
            case 0:
                holder = new HeaderViewHolder(inflater.inflate(R.layout.behavior_selection_header_list_item, viewGroup, false));
                break;
            case 1:
                holder = new ItemViewHolder(inflater.inflate(R.layout.behavior_selection_symptom_list_item, viewGroup, false));
                break;
        }

        // The holder stays null for any view type other than 0 or 1, and the constructor produces
        // only those two.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                String title = (String) getItem(position);
                ((HeaderViewHolder) viewHolder).setHeaderText(title);
                break;
            case 1:
                final SymptomDefinition symptom = (SymptomDefinition) getItem(position);
                // True for the last symptom of a group, when the next row is a header or there is
                // none. The || stops before position + 1 can run past the end. With [A, s1, s2, B,
                // s3], s2 and s3 lose their bottom border.
                boolean isLastItem = position == items.size() - 1 || getItemViewType(position + 1) == 0;
                final ItemViewHolder holder = (ItemViewHolder) viewHolder;

                holder.setSymptomTitle(symptom.medium);
                holder.setBottomBorderVisible(!isLastItem);
                holder.behaviorSymptomTextView.setChecked(selectedSymptoms.contains(symptom));
                // In single-pick mode a locked symptom shows as checked and disabled. A tap on it
                // takes the checked branch and changes no selection. Any other row is enabled,
                // also in a holder that showed a locked symptom before.
                holder.behaviorSymptomTextView.setEnabled(true);
                if(maxSelections == 1 && lockedSymptoms.contains(symptom)){
                    holder.behaviorSymptomTextView.setChecked(true);
                    holder.behaviorSymptomTextView.setEnabled(false);
                }
                // A new listener replaces the holder's old one on each bind, so a tap always acts
                // on the symptom bound now.
                holder.setClickListener(new ItemViewHolder.RowClickListener() {
                    @Override
                    public void onRowClick(View v) {
                        if(!holder.behaviorSymptomTextView.isChecked()){
                            // In single-pick mode the tapped symptom becomes the only pick and the
                            // activity's back handling runs, which skips the subtitle update
                            // below. The context must be a SelectBehaviorsActivity for this cast.
                            if(maxSelections == 1){
                                selectedSymptoms.clear();
                                selectedSymptoms.add(symptom);
                                ((SelectBehaviorsActivity) context).onBackPressed();
                                return;
                            }

                            // Example: with maxSelections 3 and three picks, a fourth tap shows a
                            // toast naming the limit and changes nothing. With maxSelections 0 or
                            // less, every tap on an unchecked row lands here.
                            if (selectedSymptoms.size() >= maxSelections) {
                                Toasts.showForgotDataToast(context, String.format(context.getString(R.string.max_behavior_limit_reached), maxSelections));
                                return;
                            }
                            selectedSymptoms.add(symptom);
                            holder.behaviorSymptomTextView.setChecked(true);
                        }
                        else {
                            // Unchecking works only when more than one pick is allowed. In
                            // single-pick mode a checked row stays checked and only the subtitle
                            // is refreshed.
                            if(maxSelections > 1){
                                selectedSymptoms.remove(symptom);
                                holder.behaviorSymptomTextView.setChecked(false);
                            }
                        }
                        ((SelectBehaviorsActivity) context).updateSubtitle(selectedSymptoms.size());
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ArrayList<SymptomDefinition> getSelectedSymptoms() {
        return selectedSymptoms;
    }

    /**
     * The whole row is the click target. The click goes to the listener that onBindViewHolder set,
     * so that bind must happen before the first tap.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.behavior_selection_symptom_title)
        public CheckedTextView behaviorSymptomTextView;
        @BindView(R.id.bottom_border)
        View bottomBorder;

        RowClickListener clickListener;

        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        public void setClickListener(RowClickListener listener) {
            this.clickListener = listener;
        }

        public void setSymptomTitle(String title) {
            behaviorSymptomTextView.setText(title);
        }

        public void setBottomBorderVisible(boolean visible) {
            if (visible)
                bottomBorder.setVisibility(View.VISIBLE);
            else
                bottomBorder.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            this.clickListener.onRowClick(v);
        }

        public interface RowClickListener {
            void onRowClick(View v);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.behavior_header_text_view)
        TextView behaviorHeaderTextView;

        public HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void setHeaderText(String header) {
            behaviorHeaderTextView.setText(header);
        }
    }
}
