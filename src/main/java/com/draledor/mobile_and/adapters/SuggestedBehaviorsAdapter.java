/*
 * Shows suggested behaviors as a grid of tappable cards in a RecyclerView, with one extra card at
 * the end that opens the full behavior list. The constructor appends that card to the given list,
 * so the last position is always the "more" card, and getItemViewType, createBehaviorViewHolder
 * and bindViewHolder all rely on that. Selection state lives in the selectedBehaviors list, which
 * is shared with the parent fragment. Each view holder's click handler changes that list and then
 * asks the fragment to refresh.
 */
package com.draledor.mobile_and.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.SelectBehaviorsActivity;
import com.draledor.mobile_and.fragments.TrackingBehaviorsFragment;
import com.draledor.mobile_and.models.symptoms.SymptomDefinition;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.symptoms.SymptomList;
import com.draledor.mobile_and.util.IconMapLoader;
import com.draledor.mobile_and.util.MainThreadBus;
import com.draledor.mobile_and.util.Toasts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SuggestedBehaviorsAdapter extends RecyclerView.Adapter {

    /**
     * Static and public, so one value holds for every instance of the adapter, and it is also
     * passed into the limit message.
     */
    public static int maxSelections = 3;
    private List<SymptomDefinition> behaviors;
    /**
     * The same list object the fragment passed in, so adding or removing here changes the
     * fragment's selection directly.
     */
    private ArrayList<SymptomDefinition> selectedBehaviors = null;
    private MainThreadBus eventBus;
    private Map<String, String> iconResourceMap;
    private TrackingBehaviorsFragment fragment;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBehaviorViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BehaviorViewHolder) holder, position);
    }

    public SuggestedBehaviorsAdapter(TrackingBehaviorsFragment parentFragment, List<SymptomDefinition> symptoms, ArrayList<SymptomDefinition> selectedSymptoms) {
        // Trailing entry that opens the full behavior list
        SymptomDefinition showMoreBehaviors = new SymptomDefinition();
        showMoreBehaviors.medium = parentFragment.getString(R.string.view_all_behaviors);
        showMoreBehaviors.id = "MNT_MORE";
        showMoreBehaviors.uid = "-1";
        // This adds the sentinel to the caller's list itself, so the caller sees one more element
        // after construction.
        symptoms.add(showMoreBehaviors);
        // Maps lower-cased behavior ids or domains to drawable names, and bindViewHolder uses it
        // to pick each card's icon.
        iconResourceMap = IconMapLoader.loadMap(parentFragment.getContext(),R.xml.mood_report_icon_map);
        this.fragment = parentFragment;
        this.behaviors = symptoms;
        this.selectedBehaviors = selectedSymptoms;
        eventBus = (MainThreadBus) AssessmentManager.getEventBus();
    }

    @Override
    public int getItemCount() {
        return behaviors.size();
    }

    public BehaviorViewHolder createBehaviorViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        if (viewType == ViewType.STANDARD.ordinal()) {
            itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.suggested_tracking_behaviors_items, parent, false);
        } else {
            itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.suggested_tracking_behaviors_more_behaviors, parent, false);
        }
        return new BehaviorViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position gets the "more" layout: with 4 entries, positions 0 to 2 are
        // STANDARD and position 3 is MORE_BEHAVIORS.
        if (position + 1 < behaviors.size()) {
            return ViewType.STANDARD.ordinal();
        } else {
            return ViewType.MORE_BEHAVIORS.ordinal();
        }
    }

    public void bindViewHolder(BehaviorViewHolder holder, int position) {
        SymptomDefinition behavior = behaviors.get(position);
        // Set before the early return so the click handler knows which entry this holder shows,
        // the "more" card included.
        holder.symptom = behavior;

        // The "more" card's layout is fixed, so nothing else is bound for the last position.
        if (position + 1 == behaviors.size()) {
            return;
        }

        holder.description.setText(behavior.medium);
        holder.selectedOverlay.setVisibility(selectedBehaviors.contains(behavior) ? View.VISIBLE : View.GONE);

        String id = behavior.id != null ? behavior.id.toLowerCase() : "";
        String domain = behavior.domain != null ? behavior.domain.toLowerCase() : "";

        if (!"MNT_MORE".equalsIgnoreCase(id)) {
            holder.icon.setPadding(0,0,0,0);

            String iconCode = "";
            // Icon lookup falls back from the id to the domain and then to the "default" key, all
            // compared lower-cased.
            if ( iconResourceMap.containsKey(id)) {
                iconCode = iconResourceMap.get(id);
            } else if ( iconResourceMap.containsKey(domain)) {
                iconCode = iconResourceMap.get(domain);
            } else {
                iconCode = iconResourceMap.get("default");
            }

            // Turns the mapped drawable name into a resource id within this app's package.
            int resId = fragment.getResources().getIdentifier(iconCode, "drawable", fragment.getContext().getPackageName());

            holder.icon.setImageResource(resId);
            holder.setSelected(selectedBehaviors.contains(behavior));
        }
    }

    enum ViewType {STANDARD, MORE_BEHAVIORS}


    public class BehaviorViewHolder extends RecyclerView.ViewHolder {
        protected ImageView icon;
        protected TextView description;
        protected SymptomDefinition symptom;
        protected FrameLayout selectedOverlay;

        public BehaviorViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.behavior_icon);
            this.description = (TextView) itemView.findViewById(R.id.behavior_description);
            this.selectedOverlay = (FrameLayout) itemView.findViewById(R.id.selected_overlay);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Deselecting is checked first, so a selected card can always be cleared, even
                    // when the limit is already reached.
                    if (selectedBehaviors.contains(symptom)) {
                        selectedBehaviors.remove(symptom);
                        setSelected(false);
                    } else if ("MNT_MORE".equals(symptom.id)) {
                        Intent viewBehaviorsIntent = new Intent(fragment.getContext(), SelectBehaviorsActivity.class);
                        viewBehaviorsIntent.putExtra("SELECTED_BEHAVIORS", new SymptomList(selectedBehaviors));
                        // Sends a snapshot of the current selection to the full list screen, and
                        // the fragment gets the result under request code 1134. It returns at once
                        // because the selection has not changed yet.
                        fragment.startActivityForResult(viewBehaviorsIntent, 1134);
                        return;
                    } else {

                        // With maxSelections at 3 and three already chosen, a fourth tap shows the
                        // limit toast and leaves the selection as it is.
                        if (selectedBehaviors.size() >= maxSelections) {
                            Toasts.showMessage(fragment.getContext(), String.format(fragment.getString(R.string.max_behavior_limit_reached), maxSelections));
                            return;
                        }

                        if ( !selectedBehaviors.contains(symptom)) {
                            selectedBehaviors.add(symptom);
                            setSelected(true);
                        }

                    }

                    // Runs after any add or remove, so the fragment can redraw from the shared
                    // selection list.
                    fragment.refreshBehaviors();

                }
            });
        }


        /**
         * Only toggles the overlay. The selection list itself is changed by the click handler.
         */
        public void setSelected(boolean selected) {
            if (selected) {
                selectedOverlay.setVisibility(View.VISIBLE);
            } else {
                selectedOverlay.setVisibility(View.GONE);
            }
        }

    }

}
