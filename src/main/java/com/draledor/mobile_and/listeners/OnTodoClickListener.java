package com.draledor.mobile_and.listeners;

/**
 * Receives the clicks on the consumer dashboard's four rows: daily tracker, journal, log events
 * and disease journey.
 */
public interface OnTodoClickListener {

    void onDailyTrackerClick();

    void onJournalClick();

    void onLogEventsClick();

    void onJourneyClick();
}
