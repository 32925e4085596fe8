/*
 * Fills the fragment's location text and image fields from the inflated view by id, and clears
 * them on unbind. findRequiredViewAsType fails if either view is missing or has the wrong type.
 */
package com.draledor.mobile_and.fragments.eventEntryFragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class EventLocationEntryFragment_ViewBinding implements Unbinder {
  private EventLocationEntryFragment target;

  public EventLocationEntryFragment_ViewBinding(EventLocationEntryFragment target, View source) {
    this.target = target;

    target.locationTextView = Utils.findRequiredViewAsType(source, R.id.event_entry_location_picker_text, "field 'locationTextView'", TextView.class);
    target.locationImageView = Utils.findRequiredViewAsType(source, R.id.event_entry_location_imageview, "field 'locationImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    EventLocationEntryFragment target = this.target;
    // Unbind works once per binding. target is nulled afterwards, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationTextView = null;
    target.locationImageView = null;
  }
}
