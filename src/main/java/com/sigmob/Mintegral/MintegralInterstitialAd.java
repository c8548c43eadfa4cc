package com.sigmob.Mintegral;

import android.app.Activity;

import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;

/**
 * Common type of the Mintegral interstitials (video and image): MintegralInterstitialAdapter
 * loads, checks and shows whichever one the subType chose through these methods, and hears from
 * it through AdListener.
 */
public abstract class MintegralInterstitialAd {

    /**
     * Its outcome arrives through AdListener, not a return value.
     */
    public abstract void loadAd(String unitId, String placementId, ADStrategy adStrategy);

    public abstract void showAd(Activity activity, ADStrategy adStrategy);

    public abstract boolean isReady(ADStrategy adStrategy);

    /**
     * What an interstitial reports back; the strategy is the one it was made with.
     */
    public interface AdListener {

        void onInterstitialAdPreLoadSuccess(ADStrategy adStrategy);

        void onInterstitialAdLoadSuccess(ADStrategy adStrategy);

        void onInterstitialAdClick(ADStrategy adStrategy);

        void onInterstitialAdStartPlaying(ADStrategy adStrategy);

        /**
         * In the tests a video closes with isComplete true and an image with false.
         */
        void onInterstitialAdClose(ADStrategy adStrategy, boolean isComplete);

        void onInterstitialAdFailToLoad(WindAdAdapterError error, ADStrategy adStrategy);

        void onInterstitialAdFailToPlaying(WindAdAdapterError error, ADStrategy adStrategy);
    }
}
