/*
 * Thin entry points over FileUtils' settings file. One call creates the file if it is absent, and
 * the other saves or replaces the entry for an item's SSID.
 */
package com.jalvero.target.target.controller;

import android.content.Context;

import com.jalvero.target.target.data.ConfigItem;
import com.jalvero.target.utils.FileUtils;

import org.json.JSONObject;

/**
 * Keeps the stored target settings, one ConfigItem per Wi-Fi SSID.
 */
public class ConfigOperator {

    /**
     * Makes sure the settings file exists.
     */
    public static void initConfigData(Context context) {
        // Writes "{}" only when the file is missing, so existing settings survive each start.
        if (!FileUtils.getConfigFile(context).exists()) {
            FileUtils.writeConfig(context, new JSONObject());
        }
    }

    /**
     * Stores the item for its SSID, in place of an older one.
     */
    public static void checkConfig(Context context, ConfigItem configItem) {
        FileUtils.putConfigItem(context, configItem);
    }
}
