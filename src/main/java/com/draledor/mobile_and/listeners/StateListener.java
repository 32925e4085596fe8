package com.draledor.mobile_and.listeners;

/**
 * Receives the clicks on the consumer dashboard's four rows: daily tracker (onPaused), journal
 * (onStopped), log events (onStarted) and disease journey (onResumed).
 */
public interface StateListener {

    void onPaused();

    void onStopped();

    void onStarted();

    void onResumed();
}
