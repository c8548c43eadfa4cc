// Stand-in for the Pangle SDK's entry point TTAdSdk: init, then the ad manager makes loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {

    static boolean initialized;

    private static final TTAdManager MANAGER = new TTAdManager();

    /** Starts the SDK; it asks the app's controller once what it may use, and logs what it was given. */
    public static void init(Context context, TTAdConfig config) {
        TTCustomController c = config.customController;
        Log.i("TTAdSdk", "init appId=" + config.appId + " appName=" + config.appName + " data=" + config.data
                + " location=" + c.isCanUseLocation() + " phoneState=" + c.isCanUsePhoneState()
                + " wifiState=" + c.isCanUseWifiState() + " writeExternal=" + c.isCanUseWriteExternal());
        initialized = true;
    }

    /** The manager answers before init too; its loaders refuse to load until init. */
    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
