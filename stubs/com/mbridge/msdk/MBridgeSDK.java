// Stand-in for the Mintegral SDK's entry point, started once with the app id and app key.
package com.mbridge.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {

    private static volatile boolean started;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    /**
     * Ignores both arguments, unlike the SDK.
     */
    public void init(Map<String, String> configuration, Context context) {
        started = true;
    }

    /** Whether init has run; the handlers refuse to load before it. */
    public static boolean isStarted() {
        return started;
    }
}
