// Stand-in for the OneWay SDK's rewarded ad. It loads and shows as the interstitial stand-in does.
package mobi.oneway.export.Ad;

import android.app.Activity;

import mobi.oneway.export.AdListener.OWRewardedAdListener;

public class OWRewardedAd extends OWInterstitialAd {

    public OWRewardedAd(Activity activity, String placementId, OWRewardedAdListener listener) {
        super(activity, placementId, listener);
    }
}
