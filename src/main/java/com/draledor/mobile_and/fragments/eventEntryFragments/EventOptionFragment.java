/*
 * Builds one selectable option cell of an event entry form from its arguments: the edited event,
 * the EventOption, single or multi mode, and the option text. A tap toggles the cell between
 * pressed and unpressed, and the root view's tag string holds that state. Pressing asks the
 * EventOptionGroupsFragment tagged "event_option_group_container" to clear the other cells. Cells
 * with a sub event type expand to offer note, camera and intensity controls, and getSelectedValue
 * then returns an Event built from them; other cells return a String. A camera shot passes through
 * a crop before imageUri is set.
 */
package com.draledor.mobile_and.fragments.eventEntryFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.util.CameraIntentHelper;
import com.draledor.mobile_and.util.ViewUtil;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.models.events.EventDefinition;
import com.draledor.mobile_and.models.events.EventOption;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;
import com.soundcloud.android.crop.Crop;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.parceler.Parcels;

public class EventOptionFragment extends Fragment {

    private final String logTag = getClass().getSimpleName();
    View rootView;
    EventOption eventOption;
    ImageView paramImage;
    ImageView checkImage;
    SegmentedGroup intensityGroup;
    String subEventTypeId;
    RelativeLayout backgroundLayout;
    TextView cellText;
    TextView intensityText;
    ImageView noteIcon;
    ImageView cameraIcon;
    LinearLayout expandedContainer;
    EditText manualInput;
    InputMethodManager inputMethodManager;
    /**
     * Never null after onCreateView: it starts empty or as the edited event's note.
     * getSelectedValue calls isEmpty on it.
     */
    String note;
    String optionText;
    Uri imageUri = null;
    /**
     * The event being edited, or null. When present, getSelectedValue writes the selection into
     * this same object.
     */
    Event event;
    /**
     * -1 means no intensity. Otherwise it is the 1-based number of the segment to check, parsed
     * from the edited event.
     */
    int intensity = -1;
    boolean hasSubEventType;
    boolean multi;
    boolean other;
    boolean titleSelected;
    /**
     * Holds the text of an "other" cell while it is unpressed. A later tap that presses the cell
     * puts the text back.
     */
    private String savedManualText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        note = "";
        Bundle bundle = getArguments();
        event = Parcels.unwrap(bundle.getParcelable("editEvent"));
        eventOption = Parcels.unwrap(bundle.getParcelable("eventOption"));
        multi = bundle.getBoolean("multi");
        optionText = bundle.getString("option");
        titleSelected = bundle.getBoolean("titleSelected", false);
        subEventTypeId = eventOption.subEventTypeID;
        other = eventOption.other;


        // Whether to show the "or" label on this option
        boolean showOr = bundle.getBoolean("showOr", false);
        if (event != null) {
            // A non-numeric stored intensity is only logged and leaves intensity at -1, so no
            // segment gets checked.
            try {
                if (!TextUtils.isEmpty(event.intensity)) {
                    intensity = Integer.parseInt(event.intensity);
                }
            } catch (NumberFormatException exception) {
                Log.v(logTag, exception.getMessage());
            }
            if (event.note != null) {
                note = event.note;
            }
        }

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Only the multi layout has a check image. In single mode checkImage stays null, so every
        // use of it is guarded by multi.
        if (multi) {
            rootView = inflater.inflate(R.layout.event_optiongroup_cell_multi, null);
            checkImage = rootView.findViewById(R.id.event_option_cell_check_image);
        } else {
            rootView = inflater.inflate(R.layout.event_optiongroup_cell_single, null);
        }

        paramImage = rootView.findViewById(R.id.event_option_cell_param_image);
        expandedContainer = rootView.findViewById(R.id.event_cell_expanded_container);
        cellText = rootView.findViewById(R.id.options_group_cell_text);
        manualInput = rootView.findViewById(R.id.options_group_cell_manual_input);
        backgroundLayout = rootView.findViewById(R.id.event_option_cell_background);
        // The tag strings "PRESSED" and "UNPRESSED" are the selection state. The background click
        // handler compares against them, so they must stay exactly these values.
        rootView.setTag("UNPRESSED");
        noteIcon = rootView.findViewById(R.id.event_cell_expanded_note_icon);
        cameraIcon = rootView.findViewById(R.id.event_cell_expanded_camera_icon);
        intensityText = rootView.findViewById(R.id.event_option_cell_intensity_top);

        // This flag decides whether the cell can expand and whether getSelectedValue returns an
        // Event or a String.
        hasSubEventType = subEventTypeId != null && !subEventTypeId.isEmpty();

        // Get corresponding EventDefinition for current selectedEvent
        EventDefinition eventDefinition = AssessmentManager.getEventDefinition(bundle.getString("eventID", ""), SessionManager.getInstance().getDependent().getUid());

        if (titleSelected) {
            setPressed();
        }

        if (!hasSubEventType) {
            paramImage.setVisibility(View.GONE);
        } else {
            if (bundle.getBoolean("camera", true) == false) {
                cameraIcon.setVisibility(View.GONE);
            } else {
                cameraIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CameraIntentHelper cameraIntentHelper = new CameraIntentHelper(getActivity());
                        cameraIntentHelper.startFromFragment(EventOptionFragment.this);
                    }
                });
            }

            if (bundle.getBoolean("note", true) == false) {
                noteIcon.setVisibility(View.GONE);
            } else {
                noteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNoteDialog();
                    }
                });
            }

            if (TextUtils.isEmpty(note)) {
                ViewUtil.setImageDrawableSafe(getResources(), noteIcon, R.drawable.event_option_cell_note_icon);
            } else {
                ViewUtil.setImageDrawableSafe(getResources(), noteIcon, R.drawable.event_option_cell_note_attached_icon);
            }

            // The intensity row needs both the "intensity" argument and an intensity on the
            // definition. eventDefinition is only dereferenced when the argument is true.
            if (!bundle.getBoolean("intensity", false) || eventDefinition.intensity == null) {
                LinearLayout intensityContainer = rootView.findViewById(R.id.event_cell_expanded_intensity_container);
                intensityContainer.setVisibility(View.GONE);
            } else {
                TextView intensityTitle = rootView.findViewById(R.id.event_cell_drop_down_intensity_text);
                intensityTitle.setText(eventDefinition.intensity.text);

                intensityGroup = rootView.findViewById(R.id.event_cell_expanded_segmented_container);
                intensityGroup.setTintColor(getResources().getColor(R.color.event_color_blue));

                // Segments are numbered from 1 to match the stored intensity. For example, a
                // stored "2" checks the second button, and -1 matches none.
                int segmentNumber = 1;
                for (String textOption : eventDefinition.intensity.options) {
                    RadioButton segmentView = (RadioButton) inflater.inflate(R.layout.segment_radio_button_template, null);
                    segmentView.setText(textOption);
                    segmentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    segmentView.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

                    intensityGroup.addView(segmentView);

                    if (segmentNumber == intensity) {
                        intensityGroup.check(segmentView.getId());
                    }
                    segmentNumber++;
                }
                intensityGroup.updateBackground();
                intensityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        // Copies the chosen segment's text into the cell header, where
                        // setUnpressed clears it again.
                        RadioButton checkedButton = rootView.findViewById(checkedId);
                        intensityText.setText(checkedButton.getText());
                    }
                });
            }
        }

        if (showOr) {
            TextView orText = rootView.findViewById(R.id.event_option_group_cell_or);
            orText.setVisibility(View.VISIBLE);
        }

        if (!other) {
            cellText.setText(optionText);
        } else {
            cellText.setVisibility(View.GONE);
            manualInput.setVisibility(View.VISIBLE);
            if (titleSelected) {
                manualInput.setText(optionText);
            }
            String manualString = "";

            // The hint prefers the option's altText and otherwise keeps the layout's own hint.
            // Html.fromHtml renders the wrapping <i> tags as italic.
            if (!TextUtils.isEmpty(eventOption.altText)) {
                manualString = eventOption.altText;
            } else if (!TextUtils.isEmpty(manualInput.getHint())) {
                manualString += manualInput.getHint();
            }

            manualInput.setHint(Html.fromHtml("<i>" + manualString + "</i>"));

            // Gaining focus selects the cell as a tap on it does (clearing the other selections)
            // and shows the keyboard. Losing focus hides the keyboard.
            manualInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus == true) {
                        setPressed();
                        EventOptionGroupsFragment eventOptionGroupsFragment = (EventOptionGroupsFragment) getFragmentManager().findFragmentByTag("event_option_group_container");
                        eventOptionGroupsFragment.clearOtherSelections(EventOptionFragment.this, !multi);
                        manualInput.requestFocus();
                    } else {
                        view.clearFocus();
                    }
                    setKeyboardVisible(hasFocus, view);
                }
            });
        }

        // Single-mode "other" cells get no background click handler. They are selected only when
        // their text field gains focus.
        if (multi || !other) {
            backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first tap presses the cell and clears the others; a second tap unpresses
                    // it. Only this path unpresses; the focus listener only presses.
                    if (rootView.getTag().equals("UNPRESSED")) {
                        setPressed();
                        EventOptionGroupsFragment eventOptionGroupsFragment = (EventOptionGroupsFragment) getFragmentManager().findFragmentByTag("event_option_group_container");
                        eventOptionGroupsFragment.clearOtherSelections(EventOptionFragment.this, !multi);

                        // Restores the text that setUnpressed saved and cleared when this "other"
                        // cell was last deselected.
                        if (!TextUtils.isEmpty(savedManualText) && other) {
                            manualInput.setText(savedManualText);
                        }
                        manualInput.requestFocus();
                    } else {
                        setUnpressed();

                        manualInput.setHintTextColor(getResources().getColorStateList(R.color.transparent_focused_grey_unfocused_selector));
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Only changes this cell's look and tag. Callers must clear the other cells themselves through
     * EventOptionGroupsFragment. Cells with a sub event type also show the expanded container.
     */
    public void setPressed() {
        rootView.setTag("PRESSED");
        cellText.setTextColor(getActivity().getResources().getColor(R.color.white));

        if (multi) {
            checkImage.setImageResource(R.drawable.checked_circle);
        }

        if (subEventTypeId != null && !subEventTypeId.isEmpty()) {
            backgroundLayout.setBackgroundResource(R.drawable.event_option_background_pressed_expanded);
            paramImage.setImageResource(R.drawable.params_expanded);
            expandedContainer.setVisibility(View.VISIBLE);
        } else {
            backgroundLayout.setBackgroundResource(R.drawable.event_option_background_pressed);
        }
        manualInput.setHintTextColor(getResources().getColorStateList(R.color.transparent_focused_white_unfocused));

    }

    /**
     * Resets this cell so a later getSelectedValue reports no intensity. An "other" cell stashes
     * its text in savedManualText and empties the field.
     */
    public void setUnpressed() {
        rootView.setTag("UNPRESSED");
        if (intensityGroup != null) {
            // When nothing is checked the lookup yields no button, hence the null check.
            RadioButton checkedIntensityButton = (RadioButton) rootView.findViewById(intensityGroup.getCheckedRadioButtonId());
            if (checkedIntensityButton != null) {
                checkedIntensityButton.setChecked(false);
            }
        }

        if (other) {
            manualInput.clearFocus();
            savedManualText = manualInput.getText().toString();
            manualInput.setText(null);
        }

        backgroundLayout.setBackgroundResource(R.drawable.event_option_background_unpressed);
        cellText.setTextColor(getActivity().getResources().getColor(R.color.eventDeselectedTextGrey));
        intensityText.setText("");
        if (multi) {
            checkImage.setImageResource(R.drawable.unchecked_circle);
        }
        if (subEventTypeId != null && !subEventTypeId.isEmpty()) {
            paramImage.setImageResource(R.drawable.params_not_selected);
            expandedContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an Event for cells with a sub event type and a String otherwise. For a String cell
     * marked "other", typed "  walk " gives "walk". Blank text with an empty optionText gives "My
     * Target", and blank text with an optionText gives optionText.
     */
    public Object getSelectedValue() {
        if (hasSubEventType) {
            Event singleEvent;
            if (null == event) {
                singleEvent = new Event();
            } else {
                singleEvent = event;
            }
            singleEvent.eventTypeID = subEventTypeId;

            if (!other) {
                singleEvent.title = optionText;
            } else {
                singleEvent.title = manualInput.getText().toString();
            }
            // An empty note leaves any note already on the edited event unchanged.
            if (!note.isEmpty()) {
                singleEvent.note = note;
            }
            if (imageUri != null) {
                singleEvent.imageUri = imageUri.toString();
            }
            singleEvent.selectedOptions = new String[singleEvent.title.length()];
            // Each line of the title becomes one selected option, splitting on \n or \r\n. For
            // example, "a\nb" gives ["a", "b"].
            singleEvent.selectedOptions = singleEvent.title.split("\\r?\\n");
            singleEvent.intensity = "-1";
            // The intensity is the 1-based position of the checked child. For example, a checked
            // third segment gives "3", and it stays "-1" when none is checked.
            if (intensityGroup != null) {
                RadioButton checkedButton = (RadioButton) rootView.findViewById(intensityGroup.getCheckedRadioButtonId());
                for (int i = 0; i < intensityGroup.getChildCount(); i++) {
                    if (intensityGroup.getChildAt(i).equals(checkedButton) && checkedButton.isChecked()) {
                        singleEvent.intensity = Integer.toString(i + 1);

                    }
                }
            }
            return singleEvent;
        } else {
            if (other) {
                String text = manualInput.getText().toString();
                if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                    return text.trim();
                } else if (TextUtils.isEmpty(optionText)) {
                    return "My Target";
                }
            }
            return optionText;
        }
    }

    /**
     * Runs in two steps. The camera result is cropped into a new image file of at most 1024 by
     * 1024, and the crop result then sets imageUri and swaps the camera icon. Results that are not
     * RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1019: camera result, 6709: crop result
        if (resultCode == Activity.RESULT_OK && requestCode == CameraIntentHelper.REQUEST_IMAGE) {
            CameraIntentHelper cameraIntentHelper = new CameraIntentHelper(getActivity());
            Uri imageUri = cameraIntentHelper.handleResult(requestCode, resultCode, data);
            Crop.of(imageUri, Uri.fromFile(CameraIntentHelper.createImageFile(getContext())))
                    .withMaxSize(1024, 1024)
                    .start(getContext(), EventOptionFragment.this);
        } else if (resultCode == Activity.RESULT_OK && requestCode == Crop.REQUEST_CROP) {

            imageUri = Crop.getOutput(data);
            cameraIcon.setImageResource(R.drawable.image_attached_icon);

        }
    }

    /**
     * The dialog cannot be dismissed by back or by tapping outside. Ok stores the text, even when
     * empty, and updates the note icon; Cancel leaves note unchanged.
     */
    public void showNoteDialog() {
        final EditText input = new EditText(getActivity());
        input.setText(note);
        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Enter note: ");
        alert.setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        note = input.getText().toString(); //note icon flag

                        if (TextUtils.isEmpty(note)) {
                            ViewUtil.setImageDrawableSafe(getResources(), noteIcon, R.drawable.event_option_cell_note_icon);
                        } else {
                            ViewUtil.setImageDrawableSafe(getResources(), noteIcon, R.drawable.event_option_cell_note_attached_icon);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alert.create();
        alertDialog.setView(input);
        alertDialog.show();
    }

    /**
     * Showing uses SHOW_IMPLICIT for the given view. Hiding uses that view's window token.
     */
    public void setKeyboardVisible(boolean visible, View view) {
        if (visible) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


}
