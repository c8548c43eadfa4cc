// Stand-in for the GDT SDK's rewarded video. It fills from the placement's creative, which expires
// expireAfterMs after the load (elapsedRealtime clock); shown, it plays to its end and rewards,
// unless rewarded=false has the user close it before its end; click=true makes the user click it
// during the show, which for an app ad (isAppAd=true) asks the download-confirm listener with the
// creative's scenes and appInfoUrl.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Properties;

import stub.Creatives;

public class RewardVideoAD {

    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private Properties creative;
    private DownloadConfirmListener downloadConfirmListener;
    private long expireTimestamp;
    private boolean shown;

    /**
     * volumeOn is ignored in this stub; the GDT SDK plays the rewarded video with sound when it is
     * true.
     */
    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        this.downloadConfirmListener = listener;
    }

    public void loadAD() {
        final Properties found = Creatives.find(posId);
        final AdError error = GDTAdSdk.loadError(posId, found);
        Creatives.post(() -> {
            if (error != null) {
                listener.onError(error);
                return;
            }
            creative = found;
            expireTimestamp = SystemClock.elapsedRealtime() + Long.parseLong(found.getProperty("expireAfterMs", "0"));
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD() {
        shown = true;
        Creatives.post(listener::onADShow);
        Creatives.post(listener::onADExpose);
        if (Boolean.parseBoolean(creative.getProperty("click"))) {
            Creatives.post(() -> {
                listener.onADClick();
                GDTAdSdk.confirmDownload(context instanceof Activity ? (Activity) context : null, creative, downloadConfirmListener);
            });
        }
        if (Boolean.parseBoolean(creative.getProperty("rewarded", "true"))) {
            Creatives.post(() -> listener.onReward(new HashMap<>()));
            Creatives.post(listener::onVideoComplete);
        }
        Creatives.post(listener::onADClose);
    }
}
