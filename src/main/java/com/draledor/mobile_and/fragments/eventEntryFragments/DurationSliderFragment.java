/*
 * Shows a titled slider for picking a duration in whole steps of a fixed interval. The title, unit
 * label, step size and an earlier value all come from the fragment arguments. Each slider move
 * redraws the label. getSelectedDuration applies the same rounding, so callers read the value the
 * label shows once the view exists.
 */
package com.draledor.mobile_and.fragments.eventEntryFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;

public class DurationSliderFragment extends Fragment {

    View rootView;
    int interval;
    SeekBar seekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.event_entry_duration_slider, null);
        Bundle bundle = getArguments();
        // The interval must not be zero, because both the label rounding and getSelectedDuration
        // divide by it; it defaults to 1.
        interval = bundle.getInt("interval", 1);
        String title = bundle.getString("title", "How long?");
        final String measurement = bundle.getString("measurement", "min");
        final int seekProgress = bundle.getInt("seekProgress", 0);

        TextView titleTextView = rootView.findViewById(R.id.event_entry_duration_title);
        titleTextView.setText(title);

        seekBar = rootView.findViewById(R.id.event_entry_duration_seekbar);
        // The stored value is shifted back by one interval. For example, a stored 15 with interval
        // 5 sets progress 10, and getSelectedDuration then gives (10/5*5)+5 = 15 again.
        seekBar.setProgress(seekProgress > 0 ? seekProgress - interval : 0);
        final TextView durationText = rootView.findViewById(R.id.event_entry_duration_number);
        // A stored progress of 0 shows the smallest value, one interval; any other shows the
        // value getSelectedDuration returns for it.
        if (seekProgress > 0) {
            durationText.setText(getSelectedDuration() + " " + measurement);
        } else {
            durationText.setText(interval +  " " + measurement);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress rounds down to a whole step and then adds one step, so the label never
                // shows 0. For example, progress 7 with interval 5 gives 7/5 = 1, then 5 + 5 = 10.
                int newProgress = (progress / interval * interval) + interval;

                durationText.setText(newProgress + " " + measurement);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return rootView;
    }

    /**
     * Only valid after onCreateView has assigned seekBar. It uses the same formula as the
     * listener, so a progress of 0 returns one interval.
     */
    public int getSelectedDuration() {
        return ((seekBar.getProgress() / interval) * interval) + interval;
    }
}
