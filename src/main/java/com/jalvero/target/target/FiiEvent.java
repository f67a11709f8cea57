/*
 * Defines string constants built on one shared prefix, pairing each of two event names, a parsed
 * packet and a signal-strength update, with its extra key.
 */
package com.jalvero.target.target;

public class FiiEvent {

    private static final String PACK = "com.jalvero.target";
    /**
     * 解析后数据包的广播
     */
    public static final String FII_EVENT_PARSE_PACK = PACK + ".FII_EVENT_PARSE_PACK";
    public static final String EXTRA_DATA_FII_EVENT_PARSE_PACK = PACK + ".EXTRA_DATA_FII_EVENT_PARSE_PACK";
    /**
     * 更新信号强度的广播
     */
    public final static String FII_EVENT_UPDATE_SIGNAL = PACK + ".FII_EVENT_UPDATE_SIGNAL";
    public final static String EXTRA_DATA_FII_EVENT_UPDATE_SIGNAL = PACK + ".EXTRA_DATA_FII_EVENT_UPDATE_SIGNAL";
}
