/*
 * Wraps a java.util.Timer that fires a single listener repeatedly. startTimer creates the timer
 * and its task, the task reads the current listener on each tick, and exit cancels it. The
 * listener can be set or replaced before or after starting.
 */
package com.jalvero.target.network;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls its listener after a delay and then once per period, on a background thread, until exit().
 */
public class HeartbeatTimer {
    private Timer mTimer;
    private OnScheduleListener mListener;

    public interface OnScheduleListener {
        void onSchedule();
    }

    public void setOnScheduleListener(OnScheduleListener listener) {
        mListener = listener;
    }

    public void startTimer(long delay, long period) {
        // The daemon flag keeps the timer thread from holding the process open. The thread is
        // named after the class.
        mTimer = new Timer(HeartbeatTimer.class.getName(), true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Read on the timer thread on every tick; with no listener set, the tick does
                // nothing.
                if (mListener != null) {
                    mListener.onSchedule();
                }
            }
        }, delay, period);
    }

    public void exit() {
        if (mTimer != null) {
            mTimer.cancel();
            // Clearing the field makes a second exit() a no-op.
            mTimer = null;
        }
    }
}
