/*
 * Tells subclasses whether a network is connected for as long as the activity is started. A
 * connectivity broadcast receiver is registered in onStart and removed in onStop. Both that
 * receiver and onStart itself call checkConnection, which reads the active network and calls
 * exactly one of the two abstract callbacks.
 */
package com.jalvero.target.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentActivity;

/**
 * Watches connectivity from start to stop: when the activity starts, and on each change, it calls
 * onConnectionEstablished() while a network is connected and onConnectionLost() while none is.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Runs on the main thread on every connectivity broadcast, so subclasses may get the same
     * callback several times in a row.
     */
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkConnection();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to onStart and must stay paired with the unregister in onStop, or
        // the receiver outlives the visible activity.
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Checks once at once, so a subclass learns the current state without waiting for the next
        // change.
        checkConnection();
    }

    @Override
    protected void onStop() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on onStart having run first.
        unregisterReceiver(mConnectivityReceiver);
        super.onStop();
    }

    private void checkConnection() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that case falls
        // through to onConnectionLost.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            onConnectionEstablished();
        } else {
            onConnectionLost();
        }
    }

    protected abstract void onConnectionEstablished();

    protected abstract void onConnectionLost();
}
