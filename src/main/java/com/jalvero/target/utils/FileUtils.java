/*
 * Reads and writes the settings JSON as a whole file. Every update reads the whole object, changes
 * one SSID entry and writes it all back. A missing or unreadable file reads as an empty object, so
 * callers never see an I/O or parse error when reading.
 */
package com.jalvero.target.utils;

import android.content.Context;

import com.jalvero.target.target.data.ConfigItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The target settings live in one JSON file in the app's files folder: an object keyed by SSID,
 * each value holding a number and an IP.
 */
public class FileUtils {
    private static final String CONFIG_FILE = "config.json";
    private static final String KEY_NUMBER = "number";
    private static final String KEY_IP = "ip";

    public static File getConfigFile(Context context) {
        return new File(context.getFilesDir(), CONFIG_FILE);
    }

    /**
     * The item stored for that SSID, or null.
     */
    public static ConfigItem getConfigItem(Context context, String ssid) {
        // optJSONObject gives null both when the SSID is absent and when its value is not an
        // object.
        JSONObject item = readConfig(context).optJSONObject(ssid);
        if (item == null) {
            return null;
        }
        // optString gives "" for a missing key, so a partial entry yields empty fields, not null.
        return new ConfigItem(ssid, item.optString(KEY_NUMBER), item.optString(KEY_IP));
    }

    /**
     * The stored settings; empty when the file is missing or unreadable.
     */
    public static JSONObject readConfig(Context context) {
        File file = getConfigFile(context);
        // A missing file has length 0, and opening it then throws FileNotFoundException, which
        // lands in the empty-object branch.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // readFully fills the buffer to the length measured above, or throws if the file ends
            // sooner.
            in.readFully(data);
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Stores the item for its SSID, in place of an older one.
     */
    public static void putConfigItem(Context context, ConfigItem configItem) {
        // Read, change, write: other SSIDs' entries are kept, and this SSID's entry is replaced
        // whole.
        JSONObject config = readConfig(context);
        try {
            config.put(configItem.getSsid(), new JSONObject()
                    .put(KEY_NUMBER, configItem.getNumber())
                    .put(KEY_IP, configItem.getIp()));
        } catch (JSONException e) {
            // Rethrown unchecked, so callers need not handle JSONException.
            throw new IllegalArgumentException(e);
        }
        writeConfig(context, config);
    }

    public static void writeConfig(Context context, JSONObject config) {
        // Opening without append truncates the file, so each write replaces all settings. A
        // failure is only printed, not rethrown.
        try (FileOutputStream out = new FileOutputStream(getConfigFile(context))) {
            out.write(config.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
