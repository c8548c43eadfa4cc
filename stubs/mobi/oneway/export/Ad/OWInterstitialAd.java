// Stand-in for the OneWay SDK's interstitial ad. It fills from the placement's creative; showing it
// plays it to its end (the click reported when the creative has click=true) and closes it.
package mobi.oneway.export.Ad;

import android.app.Activity;

import java.util.Properties;

import mobi.oneway.export.AdListener.OWInterstitialAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;
import stub.Creatives;

public class OWInterstitialAd {

    private final String placementId;
    private final OWInterstitialAdListener listener;
    private Properties creative;
    private boolean ready;

    public OWInterstitialAd(Activity activity, String placementId, OWInterstitialAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        if (!OnewaySdk.configured) {
            Creatives.post(() -> listener.onSdkError(OnewaySdkError.NOT_CONFIGURED, "OnewaySdk.configure was not called"));
            return;
        }
        creative = Creatives.find(placementId);
        if (creative == null) {
            Creatives.post(() -> listener.onSdkError(OnewaySdkError.NO_FILL, "no ad for " + placementId));
            return;
        }
        Creatives.post(() -> {
            ready = true;
            listener.onAdReady();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity) {
        ready = false;
        Creatives.post(() -> listener.onAdShow(placementId));
        if (Boolean.parseBoolean(creative.getProperty("click"))) {
            Creatives.post(() -> listener.onAdClick(placementId));
        }
        Creatives.post(() -> listener.onAdFinish(placementId, OnewayAdCloseType.COMPLETED, creative.getProperty("sessionId")));
        Creatives.post(() -> listener.onAdClose(placementId, OnewayAdCloseType.COMPLETED));
    }
}
