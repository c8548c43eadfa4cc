// Stand-in for the GDT SDK's splash ad. fetchAdOnly fills from the placement's creative, which
// expires expireAfterMs after the load (elapsedRealtime clock); showAd puts the creative's image
// (imgUrl) into the container, counts down durationMs and is dismissed; click=true makes the user
// click it, which for an app ad (isAppAd=true) asks the download-confirm listener. Without a
// loaded ad, showAd answers through onNoAD.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.Properties;

import stub.Creatives;

public class SplashAD {

    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private Properties creative;
    private DownloadConfirmListener downloadConfirmListener;

    /**
     * fetchDelay is ignored in this stub, which never times out; the GDT SDK gives up a fetch that
     * takes longer than it.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        this.downloadConfirmListener = listener;
    }

    public void fetchAdOnly() {
        final Properties found = Creatives.find(posId);
        final AdError error = GDTAdSdk.loadError(posId, found);
        Creatives.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            creative = found;
            listener.onADLoaded(SystemClock.elapsedRealtime() + Long.parseLong(found.getProperty("expireAfterMs", "0")));
        });
    }

    public void showAd(ViewGroup container) {
        if (creative == null) {
            Creatives.post(() -> listener.onNoAD(new AdError(4014, "no ad loaded to show for " + posId)));
            return;
        }
        ImageView image = new ImageView(container.getContext());
        image.setImageBitmap(Creatives.image(creative.getProperty("imgUrl")));
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Creatives.post(listener::onADPresent);
        Creatives.post(listener::onADExposure);
        Creatives.post(() -> listener.onADTick(Long.parseLong(creative.getProperty("durationMs", "0"))));
        if (Boolean.parseBoolean(creative.getProperty("click"))) {
            Creatives.post(() -> {
                listener.onADClicked();
                GDTAdSdk.confirmDownload(activity, creative, downloadConfirmListener);
            });
        }
        Creatives.post(listener::onADDismissed);
    }
}
