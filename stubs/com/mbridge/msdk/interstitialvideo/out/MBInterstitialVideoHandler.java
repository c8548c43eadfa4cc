// Stand-in for the Mintegral SDK's video interstitial. The creative is named by the unit id; its
// key video gives the ad's video (without one the video fails to load after the ad itself has
// loaded), and click=true makes the user click the ad while it plays.
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;
import android.util.Log;

import com.mbridge.msdk.MBridgeSDK;

import java.util.Properties;

import stub.Creatives;

public class MBInterstitialVideoHandler {

    private final String unitId;
    private final String placementId;
    private InterstitialVideoListener listener;
    private int mute;
    private Properties creative;

    public MBInterstitialVideoHandler(Context context, String unitId, String placementId) {
        this.unitId = unitId;
        this.placementId = placementId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    /** 1 plays the video muted. */
    public void playVideoMute(int mute) {
        this.mute = mute;
    }

    public void load() {
        Creatives.post(() -> {
            if (!MBridgeSDK.isStarted()) {
                listener.onVideoLoadFail("MBridge SDK not initialized");
                return;
            }
            Properties found = Creatives.find(unitId);
            if (found == null) {
                listener.onVideoLoadFail("no fill for unit " + unitId);
                return;
            }
            listener.onLoadSuccess(placementId, unitId);
            Creatives.post(() -> {
                if (found.getProperty("video", "").isEmpty()) {
                    listener.onVideoLoadFail("no video for unit " + unitId);
                    return;
                }
                creative = found;
                listener.onVideoLoadSuccess(placementId, unitId);
            });
        });
    }

    public boolean isReady() {
        return creative != null;
    }

    public void show() {
        final Properties shown = creative;
        creative = null;
        Creatives.post(() -> {
            if (shown == null) {
                listener.onShowFail("no ad to show for unit " + unitId);
                return;
            }
            Log.i("MBridge", "playing " + shown.getProperty("video") + (mute == 1 ? " muted" : " with sound"));
            listener.onAdShow();
            if (Boolean.parseBoolean(shown.getProperty("click"))) {
                listener.onVideoAdClicked(placementId, unitId);
            }
            listener.onVideoComplete(placementId, unitId);
            listener.onEndcardShow(placementId, unitId);
            listener.onAdClose(true);
        });
    }
}
