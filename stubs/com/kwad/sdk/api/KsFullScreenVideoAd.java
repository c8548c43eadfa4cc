// Stand-in for the Kuaishou SDK's full-screen video ad. From its creative: "expireSeconds" (how
// long after loading it stays enabled; without it, it does not expire), "click=true" (the user
// clicks it while it plays) and "playError=<code>,<extra>" (the video fails to play). Shown in the
// given activity, landscape when the play config asks, and watched to its end unless it fails.
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;

import java.util.Properties;

import stub.Creatives;

public class KsFullScreenVideoAd {

    private final Properties creative;
    private final long expiresAt;
    private FullScreenVideoAdInteractionListener listener;

    KsFullScreenVideoAd(Properties creative) {
        this.creative = creative;
        expiresAt = creative.getProperty("expireSeconds") == null ? Long.MAX_VALUE
                : SystemClock.elapsedRealtime() + Long.parseLong(creative.getProperty("expireSeconds")) * 1000;
    }

    public boolean isAdEnable() {
        return SystemClock.elapsedRealtime() < expiresAt;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        int orientation = activity.getRequestedOrientation();
        if (config != null && config.showLandscape) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        String playError = creative.getProperty("playError");
        Creatives.post(() -> {
            if (playError != null) {
                String[] codes = playError.split(",");
                listener.onVideoPlayError(Integer.parseInt(codes[0].trim()), Integer.parseInt(codes[1].trim()));
            } else {
                listener.onVideoPlayStart();
                if (Boolean.parseBoolean(creative.getProperty("click"))) {
                    listener.onAdClicked();
                }
                listener.onVideoPlayEnd();
            }
            activity.setRequestedOrientation(orientation);
            listener.onPageDismiss();
        });
    }

    public interface FullScreenVideoAdInteractionListener {

        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }
}
