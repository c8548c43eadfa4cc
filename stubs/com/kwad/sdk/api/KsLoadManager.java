// Stand-in for the Kuaishou SDK's ad loader. The creative of the placement takes the ad server's
// place: "count" ads of it are answered (1 if the key is missing); no creative is no fill.
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import stub.Creatives;

public class KsLoadManager {

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        if (!KsAdSDK.isStarted()) {
            Creatives.post(() -> listener.onError(-1, "KsAdSDK not initialised"));
            return;
        }
        Properties creative = Creatives.find(String.valueOf(scene.posId));
        Creatives.post(() -> {
            if (creative == null) {
                listener.onError(-2, "no ad");
                return;
            }
            List<KsFullScreenVideoAd> adList = new ArrayList<>();
            for (int i = Integer.parseInt(creative.getProperty("count", "1")); i > 0; i--) {
                adList.add(new KsFullScreenVideoAd(creative));
            }
            listener.onRequestResult(adList.size());
            listener.onFullScreenVideoAdLoad(adList);
        });
    }

    public interface FullScreenVideoAdListener {

        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList);
    }
}
