/*
 * Small stateless helpers for byte decoding, the current Wi-Fi SSID, and IPv4 text checks.
 */
package com.jalvero.target.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.nio.charset.StandardCharsets;

public class CommonUtils {

    public static String asciiToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    /**
     * The connected Wi-Fi's SSID, without the quotes that WifiInfo puts around it.
     */
    public static String getWifiSsid(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = manager.getConnectionInfo().getSSID();
        // The length check stops a lone quote character from being treated as an opening and
        // closing pair. For example, "\"Lab\"" becomes Lab.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * True for a dotted IPv4 address of four numbers 0 to 255.
     */
    public static boolean isIP(String ip) {
        // The -1 limit keeps trailing empty fields, so "1.2.3." splits into four parts and fails
        // on the empty last part instead of passing as three.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
