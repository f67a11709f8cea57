/*
 * Two independent helpers: a one-time first-run flag kept in private SharedPreferences, and a
 * runtime request for the location permissions that are not yet granted.
 */
package com.jalvero.target.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {
    private static final String PREFERENCES = "app";
    private static final String KEY_FIRST_RUN = "first_run";
    private static final int REQUEST_CODE = 1;
    /**
     * The manifest's dangerous permissions: reading the Wi-Fi SSID needs location.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * True on the first run only; the answer is remembered in the app's preferences.
     */
    public static boolean isAppFirstRun(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A missing key reads as true, so a fresh install counts as the first run.
        boolean firstRun = preferences.getBoolean(KEY_FIRST_RUN, true);
        if (firstRun) {
            // The flag is cleared on the first call itself, so every later call, even in the same
            // run, returns false. apply() saves in the background.
            preferences.edit().putBoolean(KEY_FIRST_RUN, false).apply();
        }
        return firstRun;
    }

    public static void checkAndRequestPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Only permissions not yet granted are collected, so granted ones are never asked
                // for again.
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // The result comes back to the activity's onRequestPermissionsResult with request code
            // 1. Nothing is requested when all are granted.
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
