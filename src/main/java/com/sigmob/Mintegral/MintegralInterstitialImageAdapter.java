/*
 * Loads and shows a Mintegral image interstitial through MBInterstitialHandler for the wrapper
 * adapter that created it. loadAd builds a handler from the unit and placement IDs and attaches a
 * listener. That listener turns each SDK event into an AdListener call carrying the strategy given
 * to the constructor, and loadAd then starts a preload. isLoadSuccess, set on load success and
 * cleared on show, together with a non-null handler decides isReady; showAd itself does not check
 * it.
 */
package com.sigmob.Mintegral;

import android.app.Activity;
import android.content.Context;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;

import java.util.HashMap;
import java.util.Map;

public class MintegralInterstitialImageAdapter extends MintegralInterstitialAd {
    private Context mContext;
    private MBInterstitialHandler mInterstitialHandler;
    private ADStrategy mADStrategy;
    private MintegralInterstitialAd.AdListener mInterstitialAdListener;
    /**
     * Set by the load-success callback and cleared once the ad is shown, so a shown ad is not
     * ready again until it is loaded again.
     */
    private boolean isLoadSuccess;

    public MintegralInterstitialImageAdapter(Context context, ADStrategy adStrategy, MintegralInterstitialAd.AdListener interstitialAdListener) {
        this.mContext = context;
        this.mADStrategy = adStrategy;
        this.mInterstitialAdListener = interstitialAdListener;
    }

    @Override
    public void loadAd(String unitId, String placementId, ADStrategy adStrategy) {
        try {
            Map<String, Object> params = new HashMap<>();
            // The SDK takes its IDs as a map: the unit ID goes under the literal key "unit_id" and
            // the placement ID under the SDK's constant.
            params.put("unit_id", unitId);
            params.put(MBridgeConstans.PLACEMENT_ID, placementId);

            // Each load replaces any earlier handler, so readiness and show apply to the newest
            // one.
            mInterstitialHandler = new MBInterstitialHandler(mContext, params);

            // The listener is attached before preload so that no result arrives unheard. Callbacks
            // report mADStrategy from the constructor, while the catch below reports the
            // adStrategy argument.
            mInterstitialHandler.setInterstitialListener(new InterstitialListener() {

                @Override
                public void onInterstitialShowSuccess() {
                    isLoadSuccess = false;
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdStartPlaying(mADStrategy);
                    }
                }

                @Override
                public void onInterstitialShowFail(final String message) {
                    failToOutWhenShow(new WindAdAdapterError(0, message), mADStrategy);
                }

                @Override
                public void onInterstitialLoadSuccess() {
                    // The flag is set before the listener runs, so an isReady query made from
                    // within onInterstitialAdLoadSuccess already returns true. Pre-load and load
                    // success are sent back to back, since this listener has a single load event.
                    isLoadSuccess = true;
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdPreLoadSuccess(mADStrategy);
                        mInterstitialAdListener.onInterstitialAdLoadSuccess(mADStrategy);
                    }
                }

                @Override
                public void onInterstitialLoadFail(final String message) {
                    failToOutWhenLoad(new WindAdAdapterError(0, message), mADStrategy);
                }

                @Override
                public void onInterstitialClosed() {
                    if (mInterstitialAdListener != null) {
                        // The close is always reported as not completed.
                        mInterstitialAdListener.onInterstitialAdClose(mADStrategy, false);
                    }
                }

                @Override
                public void onInterstitialAdClick() {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdClick(mADStrategy);
                    }
                }
            });

            if (mInterstitialHandler != null) {
                mInterstitialHandler.preload();
            }
        } catch (Throwable tr) {
            // Any exception while building the handler or preloading ends as a load failure.
            failToOutWhenLoad(new WindAdAdapterError(0, "mtg catch error load " + tr.getMessage()), adStrategy);
        }
    }


    @Override
    public void showAd(Activity activity, ADStrategy adStrategy) {
        try {
            // Only a null handler is checked here; the wrapper's isReady check before calling is
            // what keeps an unloaded ad from being shown.
            if (mInterstitialHandler != null) {
                mInterstitialHandler.show();
            } else {
                failToOutWhenShow(new WindAdAdapterError(0, "mInterstitialHandler is null when show"), adStrategy);
            }
        } catch (Throwable tr) {
            failToOutWhenShow(new WindAdAdapterError(0, "mtg catch error when show " + tr.getMessage()), adStrategy);
        }
    }


    @Override
    public boolean isReady(ADStrategy adStrategy) {
        // Ready needs a handler and a load success not yet followed by a show. After
        // onInterstitialShowSuccess it stays false until another load succeeds.
        if (mInterstitialHandler != null && isLoadSuccess) {
            return true;
        }
        return false;
    }

    private void failToOutWhenLoad(WindAdAdapterError error, ADStrategy adStrategy) {
        // Both helpers drop the error silently when no listener was given.
        if (mInterstitialAdListener != null) {
            mInterstitialAdListener.onInterstitialAdFailToLoad(error, adStrategy);
        }
    }

    private void failToOutWhenShow(WindAdAdapterError error, ADStrategy adStrategy) {
        if (mInterstitialAdListener != null) {
            mInterstitialAdListener.onInterstitialAdFailToPlaying(error, adStrategy);
        }
    }

}
