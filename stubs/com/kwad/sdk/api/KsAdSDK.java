// Stand-in for the Kuaishou SDK's entry point: start-up, the personal recommendation switch and the loader.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {

    private static SdkConfig config;
    private static boolean personalRecommend;

    public static void init(Context context, SdkConfig sdkConfig) {
        config = sdkConfig;
    }

    public static void setPersonalRecommend(boolean on) {
        personalRecommend = on;
    }

    public static KsLoadManager getLoadManager() {
        return new KsLoadManager();
    }

    static boolean isStarted() {
        return config != null;
    }
}
