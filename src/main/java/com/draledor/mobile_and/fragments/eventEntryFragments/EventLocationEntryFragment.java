/*
 * Lets the user choose where an event happened. A tap anywhere on the view opens
 * JournalLocationActivity. Its result is an index into ContextLocation plus optional free text,
 * and it is shown in the label and icon. getEventLocation turns a pick made here into a new
 * EventLocation. With no pick, it falls back to the location of the event passed in for editing,
 * which can be null.
 */
package com.draledor.mobile_and.fragments.eventEntryFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.JournalLocationActivity;
import com.draledor.mobile_and.util.ViewUtil;
import com.draledor.mobile_and.models.EventLocation;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.models.journals.ContextLocation;

import org.parceler.Parcels;

public class EventLocationEntryFragment extends Fragment {

    View rootView;

    @BindView(R.id.event_entry_location_imageview)
    protected ImageView locationImageView;
    @BindView(R.id.event_entry_location_picker_text)
    protected TextView locationTextView;
    /**
     * Stays null until a location result arrives. getEventLocation uses this to choose between a
     * fresh pick and the edited event's location.
     */
    ContextLocation contextLocation = null;
    String otherText = null;
    EventLocation eventLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.event_entry_location_picker, null);
        ButterKnife.bind(this, rootView);
        Bundle bundle = getArguments();
        // The edited event can be null here. The check below then leaves eventLocation null and
        // the label at its layout default.
        Event event = Parcels.unwrap(bundle.getParcelable("editEvent"));

        if (event != null && event.eventLocation != null) {
            eventLocation = event.eventLocation;
            locationTextView.setText(eventLocation.title);
        }

        // The whole root view acts as the picker button. The result comes back through
        // onActivityResult under the same request code.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getBaseContext(), JournalLocationActivity.class);
                startActivityForResult(intent, 9543);
            }
        });
        return rootView;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9543) {
            if (Activity.RESULT_OK == resultCode) {
                // SELECTED_ITEM is read as an ordinal of ContextLocation, and a missing extra
                // selects the first constant. An index outside the enum range throws here.
                contextLocation = ContextLocation.values()[data.getIntExtra("SELECTED_ITEM", 0)];
                otherText = data.getStringExtra("OTHER_TEXT");
                locationTextView.setText(contextLocation.getLocationDescription());
                ViewUtil.setImageDrawableSafe(getResources(), locationImageView, contextLocation.getLocationIconGrey());
                // For the location described as "Other", the user's own text replaces the
                // description in the label. The icon set above is kept.
                if (contextLocation.getLocationDescription().equals("Other")) {
                    locationTextView.setText(otherText);
                }
            }
        }
    }

    /**
     * The stored typeId is the enum ordinal, so reordering ContextLocation changes what saved
     * locations mean. The OTHER constant takes its title from otherText, which is null if the
     * activity sent no OTHER_TEXT.
     */
    public EventLocation getEventLocation() {
        EventLocation eventLocation = new EventLocation();
        if (contextLocation != null) {
            eventLocation.typeId = contextLocation.ordinal();
            if (contextLocation == ContextLocation.OTHER) {
                eventLocation.title = otherText;
            } else {
                eventLocation.title = contextLocation.getLocationDescription();
            }
            return eventLocation;
        } else {
            // Returns the location taken from the edited event, or null when there was none.
            return this.eventLocation;
        }
    }
}
