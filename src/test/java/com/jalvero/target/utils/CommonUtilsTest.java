/*
 * Checks CommonUtils.isIP against valid dotted IPv4 addresses at the range bounds and a set of
 * malformed strings.
 */
package com.jalvero.target.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonUtilsTest {

    @Test
    public void isIpTakesFourNumbersFromZeroTo255() {
        assertTrue(CommonUtils.isIP("192.168.1.20"));
        assertTrue(CommonUtils.isIP("0.0.0.0"));
        assertTrue(CommonUtils.isIP("255.255.255.255"));
        // Rejected: a part above 255, three or five parts, empty parts, letters, a trailing space,
        // a minus sign and four digits.
        for (String ip : new String[]{"300.1.1.1", "1.1.1.256", "1.2.3", "1.2.3.4.5", "1.2.3.", ".1.2.3",
                "1..2.3", "a.b.c.d", "1.2.3.4 ", "-1.2.3.4", "1234.1.1.1"}) {
            assertFalse(ip, CommonUtils.isIP(ip));
        }
    }
}
