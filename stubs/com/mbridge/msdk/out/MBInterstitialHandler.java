// Stand-in for the Mintegral SDK's image interstitial. The creative is named by the unit id; a
// creative key click=true makes the user click the ad while it shows.
package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;

import java.util.Map;
import java.util.Properties;

import stub.Creatives;

public class MBInterstitialHandler {

    private final String unitId;
    private InterstitialListener listener;
    private Properties creative;

    public MBInterstitialHandler(Context context, Map<String, Object> params) {
        this.unitId = (String) params.get("unit_id");
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        Creatives.post(() -> {
            if (!MBridgeSDK.isStarted()) {
                listener.onInterstitialLoadFail("MBridge SDK not initialized");
                return;
            }
            creative = Creatives.find(unitId);
            if (creative == null) {
                listener.onInterstitialLoadFail("no fill for unit " + unitId);
            } else {
                listener.onInterstitialLoadSuccess();
            }
        });
    }

    public void show() {
        final Properties shown = creative;
        creative = null;
        Creatives.post(() -> {
            if (shown == null) {
                listener.onInterstitialShowFail("no ad to show for unit " + unitId);
                return;
            }
            // Nothing is put on screen in this stub: the show, any click and the close are all
            // reported at once, unlike the Mintegral SDK, which reports the close only after the
            // user dismisses its full-screen ad.
            listener.onInterstitialShowSuccess();
            if (Boolean.parseBoolean(shown.getProperty("click"))) {
                listener.onInterstitialAdClick();
            }
            listener.onInterstitialClosed();
        });
    }
}
