// Stand-in for the Pangle SDK's ad manager, which TTAdSdk.getAdManager() gives.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new AdNative(context);
    }
}
