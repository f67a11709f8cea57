/*
 * Checks that ConfigOperator keeps one setting per SSID, with the latest checkConfig for an SSID
 * replacing the earlier one. It also checks that the stored settings are still there after a fresh
 * initConfigData load.
 */
package com.jalvero.target.target.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.jalvero.target.target.data.ConfigItem;
import com.jalvero.target.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigOperatorTest {

    @Test
    public void eachSsidKeepsItsLatestSetting() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigOperator.initConfigData(context);
        // FileUtils.getConfigItem returns null for an SSID that has no setting yet.
        assertNull(FileUtils.getConfigItem(context, "range"));
        ConfigOperator.checkConfig(context, new ConfigItem("range", "3", "192.168.1.20"));
        ConfigOperator.checkConfig(context, new ConfigItem("club", "9", "10.0.0.9"));
        ConfigOperator.checkConfig(context, new ConfigItem("range", "4", "192.168.1.21"));
        // The lookups below run after a second initConfigData, so the values must survive that
        // reload.
        ConfigOperator.initConfigData(context);

        ConfigItem range = FileUtils.getConfigItem(context, "range");
        assertEquals("4", range.getNumber());
        assertEquals("192.168.1.21", range.getIp());
        // The setting for "club" is left untouched by the second write for "range".
        assertEquals("9", FileUtils.getConfigItem(context, "club").getNumber());
    }
}
