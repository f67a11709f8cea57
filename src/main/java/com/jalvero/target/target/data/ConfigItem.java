/*
 * Immutable value holder that FileUtils builds from, and stores into, the JSON settings. Number
 * and IP are kept as the strings entered.
 */
package com.jalvero.target.target.data;

/**
 * The target number and PC judge IP set for one Wi-Fi SSID.
 */
public class ConfigItem {
    private final String ssid;
    private final String number;
    private final String ip;

    public ConfigItem(String ssid, String number, String ip) {
        this.ssid = ssid;
        this.number = number;
        this.ip = ip;
    }

    public String getSsid() {
        return ssid;
    }

    public String getNumber() {
        return number;
    }

    public String getIp() {
        return ip;
    }
}
