/*
 * Runs a start/stop stopwatch for the current dependent's observation periods and stores each
 * period as ObservationTimer records through ObservationTimerSync. Tapping the button starts a
 * period: it saves a current record, then ticks once a second, adding 1000 ms and saving the
 * record on each tick. Tapping again stops the period: it marks that record no longer current,
 * saves a separate end record with the elapsed time, and requests a sync. onCreateView and onStart
 * must run before onResume, which uses the dependent uid, the bus and the sync service they set.
 * Pausing cancels ticking and saves the elapsed time with a timestamp, so onResume can reload the
 * current record and continue from it.
 */
package com.draledor.mobile_and.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.results.CountResult;
import com.draledor.mobile_and.results.DependentResult;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.ObservationTimerSync;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.ClientIdGenerator;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.mobile_and.util.ViewUtil;
import com.draledor.mobile_and.models.ObservationTimer;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ObservationTimerFragment extends Fragment {

    /**
     * Static, so all instances share it. It is reassigned on every call to onStart().
     */
    private static com.squareup.otto.Bus bus;

    @BindView(R.id.observationTimerContainer)
    protected RelativeLayout observationTimerContainer;

    @BindView(R.id.hourTickContainer)
    protected RelativeLayout hourTickContainer;

    @BindView(R.id.startStopImage)
    protected ImageView startStopIcon;

    @BindView(R.id.startStopLabel)
    protected TextView startStopLabel;

    @BindView(R.id.hourTick)
    protected TextView hourTick;

    @BindView(R.id.minuteTick)
    protected TextView minuteTick;

    @BindView(R.id.secondTick)
    protected TextView secondTick;

    private Context context;
    private Timer tickTimer;
    /**
     * Set on the first start so the width-locking listeners are added only once.
     */
    private boolean timerRunning;
    private String logTag;
    private DatabaseHelper dataStore;
    /**
     * Non-null while a period is open. The click handler tests it to choose stop or start, and
     * each tick tests it to skip late ticks.
     */
    private ObservationTimer currentTimer;
    private ObservationTimerSync timerService;
    private String userUid;
    /**
     * Milliseconds shown on the clock; recordEvent resets it to 0 after using it.
     */
    private Long elapsedMillis;

    @OnClick (R.id.timerButtonContainer)
    public void timerOnClick(){
       if (currentTimer != null) {
            stopTimer();
        } else {
            startTimer(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.observation_timer_layout, container, false);
        ButterKnife.bind(this, rootView);
        this.context = getActivity();
        dataStore = DatabaseHelper.getInstance(context);
        // The uid is taken once here from the session's dependent; onDependentChange can replace
        // it later.
        userUid = SessionManager.getInstance().getDependent().getUid();
        tintStartStopIcon();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        bus = AssessmentManager.getEventBus();
        timerService = new ObservationTimerSync(this.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is undone in onPause, keeping register and unregister paired.
        bus.register(this);
        // When a saved current timer exists, ticking resumes from its stored elapsed time and the
        // time since it was stored.
        currentTimer = timerService.findCurrentTimer(this.userUid, true);

        if (currentTimer != null) {
            startTimer(currentTimer);
            Log.d(logTag, " ObservationTimerFragment  onResume");


        } else {
            // With no saved current record, the clock container is hidden.
            observationTimerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        if (currentTimer != null) {
                // Future ticks are cancelled before the elapsed time is saved.
                tickTimer.cancel();
                tickTimer.purge();
                // This timestamp and the elapsed time are what startTimer adds together when the
                // period resumes.
                currentTimer.appBackgroundTimestamp = new Date(System.currentTimeMillis());
                currentTimer.elaspedTime = elapsedMillis;
                timerService.saveTimer(currentTimer);
        }
        bus.unregister(this);
        super.onPause();
    }

    private void tintStartStopIcon() {
        this.startStopIcon.setColorFilter(context.getResources().getColor(R.color.observation_label_blue));
    }

    /**
     * After the view's first layout, fixes its width at the measured width so the digits changing
     * each second do not resize it. The listener removes itself, so this runs once per call.
     */
    private void keepWidthOnLayout(final TextView view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        view.setWidth(view.getWidth());
                        view.setMinimumWidth(view.getWidth());
                    }
                }
        );
    }

    private  void startTimer(ObservationTimer resumedTimer){
        // A new period starts at 0 ms; a resumed one starts at its saved elapsed time plus the
        // time since it was saved.
        long elapsed = resumedTimer==null ? 0 : resumedTimer.elaspedTime
                + System.currentTimeMillis() - resumedTimer.appBackgroundTimestamp.getTime();

        observationTimerContainer.setVisibility(View.VISIBLE);
        ViewUtil.setImageDrawableSafe(context.getResources(), startStopIcon, R.drawable.observation_stop_watch_stop);
        tintStartStopIcon();
        startStopLabel.setText(R.string.observation_period_stop);

        if (!timerRunning){
            timerRunning = true;
            keepWidthOnLayout(minuteTick);
            keepWidthOnLayout(secondTick);
        }

        // For example, a saved elapsed time of 5,000 ms stored 10,000 ms ago gives 15,000 ms,
        // shown as 00:15.
        updateTickViews(elapsed);
        elapsedMillis = elapsed;
        // Only a new period creates and saves a record; a resumed one keeps the record that
        // onResume loaded.
        if (resumedTimer==null) {
            recordEvent("OBSERVATION_STARTED");
        }

        // A new Timer is created on each start. The previous one is cancelled in stopTimer() or
        // onPause().
        tickTimer = new Timer("Observation Timer");

        // The first tick comes after 1 s, then one every 1 s, each adding 1000 ms and saving.
        // Ticks run on the Timer's own thread, so view updates are posted to the UI thread. A tick
        // and stopTimer exclude each other, and a tick after the stop does nothing.
        tickTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // Uses the fragment's monitor, which updateTickViews also takes, so the nested
                // call re-enters it without blocking.
                synchronized (ObservationTimerFragment.this) {
                    if (currentTimer == null) {
                        return;
                    }
                    elapsedMillis = elapsedMillis + 1000;
                    currentTimer.appBackgroundTimestamp = new Date(System.currentTimeMillis());
                    currentTimer.elaspedTime = elapsedMillis;
                    timerService.saveTimer(currentTimer);
                    updateTickViews(elapsedMillis);
                }
            }

        },1000, 1000);
        // A start posts a CountResult with 0 and stopTimer posts one with 1, both naming
        // ObservationTimer and this uid.
        bus.post(new CountResult(0, "ObservationTimer", userUid));
    }

    private synchronized void stopTimer(){
        // Cancelling drops future ticks, and purging clears cancelled tasks from the timer's
        // queue.
        tickTimer.cancel();
        tickTimer.purge();

        observationTimerContainer.setVisibility(View.GONE);
        ViewUtil.setImageDrawableSafe(context.getResources(), startStopIcon, R.drawable.observation_stop_watch_start);
        tintStartStopIcon();
        startStopLabel.setText(R.string.observation_period_start);
        // recordEvent reads currentTimer and elapsedMillis, so it must run before currentTimer is
        // cleared below.
        recordEvent("OBSERVATION_ENDED");
        // Clearing it makes any tick still queued return early and makes the next click start a
        // new period.
        currentTimer = null;
        bus.post(new CountResult(1, "ObservationTimer", userUid));
    }

    private synchronized void updateTickViews(final Long millis){

        // Skipped when the fragment is not attached, since the update is posted through
        // getActivity() and a tick can arrive after detaching.
        if (this.isAdded()) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // For example, 3,725,000 ms gives 3,725 s, shown as seconds 05, minutes 02 and
                    // hours 01, which also makes the hour row visible.
                    Long seconds = millis/1000;
                    secondTick.setText(String.format("%02d", (seconds % 60)));
                    Long minutes = seconds/60;
                    minuteTick.setText(String.format("%02d", (minutes % 60)));

                    // Hours wrap at 24, so a 25-hour period shows 01.
                    Long hours = (minutes/60)%24;
                    // At 0 hours the hour text is left as it was, but its container is hidden
                    // below.
                    if (hours > 0){
                        hourTick.setText(String.format("%02d", hours));
                    }

                    if ((hours > 0) && hourTickContainer.getVisibility() != View.VISIBLE){
                        hourTickContainer.setVisibility(View.VISIBLE);
                    } else if ((hours <= 0) && hourTickContainer.getVisibility() != View.GONE){
                        hourTickContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void recordEvent(String eventTypeID) {
        // A start opens a new current record with 0 elapsed time and saves it. Any other id closes
        // the open record and saves a separate record holding the elapsed time; if no record is
        // open, it saves nothing.
        if (eventTypeID.equals("OBSERVATION_STARTED")){
            this.currentTimer = new ObservationTimer();
            this.currentTimer.timestamp = new Date(System.currentTimeMillis());
            this.currentTimer.eventTypeID = eventTypeID;
            this.currentTimer.isCurrent = true;
            this.currentTimer.uid = userUid;
            this.currentTimer.elaspedTime = 0L;
            // The client id is generated after the fields above are set, because the record itself
            // is passed to the generator.
            this.currentTimer.clientThingId = ClientIdGenerator.generate(this.getActivity(), this.currentTimer);
            this.currentTimer.offline = true;
            timerService.saveTimer(this.currentTimer);
        } else {
            if (currentTimer!=null) {
                this.currentTimer.isCurrent = false;
                timerService.saveTimer(this.currentTimer);

                ObservationTimer newTimer = new ObservationTimer();
                newTimer.timestamp = new Date(System.currentTimeMillis());
                newTimer.eventTypeID = eventTypeID;
                newTimer.uid = this.userUid;
                newTimer.elaspedTime = elapsedMillis;
                newTimer.clientThingId = ClientIdGenerator.generate(this.getActivity(), newTimer);
                newTimer.offline = true;
                timerService.saveTimer(newTimer);

            }
        }
        // Both branches end by asking the service to sync offline records and then resetting the
        // elapsed count.
        timerService.syncOfflineTimers();
        elapsedMillis = 0L;
    }

    @com.squareup.otto.Subscribe
    public void onDependentChange(DependentResult changeDependent){
        // The uid is taken from the event's value field and is used for records created after this
        // point.
        this.userUid = changeDependent.value;
    }

}
