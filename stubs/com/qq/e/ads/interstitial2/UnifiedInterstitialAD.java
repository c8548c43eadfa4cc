// Stand-in for the GDT SDK's interstitial ad, normal or full-screen video. It fills from the
// placement's creative; fullScreenVideo=true marks a full-screen video placement, which only
// loadFullScreenAD fills (and loadAD only the others), and not when its videoDuration (seconds)
// lies outside the min and max video duration set. Shown, it is watched and closed (a full-screen
// video logs how it plays); click=true makes the user click it, which for an app ad
// (isAppAd=true) asks the download-confirm listener with the creative's scenes and appInfoUrl.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.Map;
import java.util.Properties;

import stub.Creatives;

public class UnifiedInterstitialAD {

    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private Properties creative;
    private DownloadConfirmListener downloadConfirmListener;
    private VideoOption videoOption;
    private int minVideoDuration;
    private int maxVideoDuration;
    private int videoPlayPolicy;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener, Map<String, String> tags) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        this.downloadConfirmListener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    public void setMinVideoDuration(int minVideoDuration) {
        this.minVideoDuration = minVideoDuration;
    }

    public void setMaxVideoDuration(int maxVideoDuration) {
        this.maxVideoDuration = maxVideoDuration;
    }

    public void setVideoPlayPolicy(int videoPlayPolicy) {
        this.videoPlayPolicy = videoPlayPolicy;
    }

    public void loadAD() {
        load(false);
    }

    public void loadFullScreenAD() {
        load(true);
    }

    private void load(final boolean fullScreen) {
        final Properties found = Creatives.find(posId);
        AdError sdkError = GDTAdSdk.loadError(posId, found);
        if (sdkError == null && Boolean.parseBoolean(found.getProperty("fullScreenVideo")) != fullScreen) {
            sdkError = new AdError(4011, posId + (fullScreen ? " is not" : " is") + " a full-screen video placement");
        }
        String duration = sdkError == null && fullScreen ? found.getProperty("videoDuration") : null;
        if (duration != null && (minVideoDuration > 0 && Integer.parseInt(duration) < minVideoDuration
                || maxVideoDuration > 0 && Integer.parseInt(duration) > maxVideoDuration)) {
            sdkError = new AdError(5004, "no ad for " + posId + " of " + minVideoDuration + " to " + maxVideoDuration + " s");
        }
        final AdError error = sdkError;
        Creatives.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            creative = found;
            listener.onADReceive();
            if (fullScreen) {
                listener.onVideoCached();
            }
            listener.onRenderSuccess();
        });
    }

    public void show(Activity activity) {
        showAD(activity);
    }

    public void showFullScreenAD(Activity activity) {
        Log.i("GDT", "playing the video, autoplay " + new String[]{"WIFI", "ALWAYS", "NEVER"}[videoOption.getAutoPlayPolicy()]
                + (videoOption.getAutoPlayMuted() ? " muted" : " with sound"));
        showAD(activity);
    }

    private void showAD(final Activity activity) {
        Creatives.post(listener::onADOpened);
        Creatives.post(listener::onADExposure);
        if (Boolean.parseBoolean(creative.getProperty("click"))) {
            Creatives.post(() -> {
                listener.onADClicked();
                GDTAdSdk.confirmDownload(activity, creative, downloadConfirmListener);
            });
        }
        Creatives.post(listener::onADClosed);
    }

    /**
     * Empty in this stub, so a shown ad stays until its own close callback; the GDT SDK's close()
     * dismisses the interstitial on screen.
     */
    public void close() {
    }

    public void destroy() {
    }
}
