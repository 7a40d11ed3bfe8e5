/*
 * Turns the system's close-system-dialogs broadcasts into listener calls, chosen by the
 * broadcast's "reason" extra: "homekey" calls onHomePressed, "recentapps" calls onHomeLongPressed,
 * and any other reason is ignored. setOnHomePressedListener must come first, because it is what
 * creates the receiver; until then startWatch and stopWatch do nothing. startWatch registers the
 * current receiver with the stored context, and stopWatch unregisters that receiver.
 */
package com.dalrito.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the Home key is pressed (or long pressed), from the system's
 * close-system-dialogs broadcast. Watches between startWatch and stopWatch.
 */
public class HomeWatcher {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    /**
     * The reason that onReceive reports as a long press of Home.
     */
    private static final String SYSTEM_DIALOG_REASON_LONG_PRESS = "recentapps";

    public interface OnHomePressedListener {
        void onHomePressed();
        void onHomeLongPressed();
    }

    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        // Each call builds a new receiver, and startWatch and stopWatch act on whichever one is
        // current.
        mReceiver = new InnerReceiver();
    }

    public void startWatch() {
        if (mReceiver != null) {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    public void stopWatch() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // A broadcast with no reason extra, or one that arrives while the listener is null, is
            // dropped before the comparisons below.
            if (reason == null || mListener == null) return;
            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                mListener.onHomePressed();
            } else if (reason.equals(SYSTEM_DIALOG_REASON_LONG_PRESS)) {
                mListener.onHomeLongPressed();
            }
        }
    }
}
