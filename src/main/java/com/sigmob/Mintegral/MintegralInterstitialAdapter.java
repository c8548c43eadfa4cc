/*
 * Bridges the Sigmob WindAd adapter interface to a Mintegral interstitial. initializeSdk hands
 * setup to the shared MintegralVideoProxy singleton. loadAd picks a video or image implementation
 * from the strategy's "subType" option and starts its load, and presentVideoAd shows the ad only
 * once isReady agrees. The chosen implementation reports back through the AdListener methods at
 * the bottom, which forward each event to the WindAdConnector stored by initWithAdConnector. Calls
 * share that connector, the context stored by initializeSdk and the current ad in
 * mInterstitialAdapter, so both setup calls come before loadAd.
 */
package com.sigmob.Mintegral;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdBaseConnector;
import com.sigmob.windad.base.WindAdConnector;

public class MintegralInterstitialAdapter extends WindAdAdapter implements
        MintegralInterstitialAd.AdListener {

    private Context mContext;
    private WindAdConnector mWindAdConnector;
    /**
     * Passed to the connector and proxy as this adapter's identity in every callback.
     */
    private WindAdAdapter adAdapter = this;
    private int adapterVersion = 3100;
    /**
     * Holds the ad built by the latest loadAd. It is replaced on each load and cleared by destroy;
     * while null, isReady answers false and presentVideoAd reports a play failure.
     */
    private MintegralInterstitialAd mInterstitialAdapter;

    @Override
    public void initWithAdConnector(WindAdBaseConnector adConnector) {
        // The cast expects a WindAdConnector; any other connector type throws ClassCastException
        // here.
        this.mWindAdConnector = (WindAdConnector) adConnector;
    }

    private WindAdConnector getWindVideoAdConnector() {
        return this.mWindAdConnector;
    }

    @Override
    public void initializeSdk(Context context, ADStrategy adStrategy) {
        // Failures here are only logged, and no callback reaches the connector.
        try {
            this.mContext = context;
            MintegralVideoProxy.getInstance().initializeSdk(context, adStrategy, mWindAdConnector, adAdapter);
        } catch (Throwable tr) {
            SigmobLog.e("init mtg fail : " + tr.getMessage());
        }
    }

    @Override
    public void loadAd(Activity activity, ViewGroup viewGroup, WindAdRequest adRequest, ADStrategy adStrategy) {

        try {

            String sigmobPlacementID = adStrategy.getPlacement_id();

            // Both IDs are required. The unitId option is cast to String, so a non-string value
            // throws and ends in the catch below as a load failure, as does a null options map.
            String unitID = (String) adStrategy.getOptions().get("unitId");
            if (TextUtils.isEmpty(sigmobPlacementID) || TextUtils.isEmpty(unitID)) {
                if (mWindAdConnector != null) {
                    WindAdAdapterError error = new WindAdAdapterError(0,
                            WindAdError.ERROR_SIGMOB_PLACEMENTID_EMPTY.getMessage());
                    mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, error);
                }
                return;
            }

            // subType is read as an Object and cast to CharSequence for the emptiness check. A
            // missing value fails the load with its own message, and a non-text value throws into
            // the catch.
            Object adType = adStrategy.getOptions().get("subType");

            SigmobLog.i(getClass().getSimpleName() + " loadAd " + sigmobPlacementID + ":" + unitID + ":" + adType);

            if (TextUtils.isEmpty((CharSequence) adType)) {
                if (mWindAdConnector != null) {
                    WindAdAdapterError error = new WindAdAdapterError(0,
                            "can not get mtg adType");
                    getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, error);
                }
                return;
            }


            // Only the exact string "1" selects the video implementation; any other non-empty
            // subType, such as "2", gets the image one. Each load builds a new instance and drops
            // the previous one.
            if (adType.equals("1")) {
                mInterstitialAdapter = new MintegralInterstitialVideoAdapter(mContext, adStrategy, this);
            } else {
                mInterstitialAdapter = new MintegralInterstitialImageAdapter(mContext, adStrategy, this);
            }

            // The result arrives later through this class's AdListener methods, not as a return
            // value.
            mInterstitialAdapter.loadAd(unitID, sigmobPlacementID, adStrategy);

        } catch (Throwable tr) {
            if (mWindAdConnector != null) {
                WindAdAdapterError error = new WindAdAdapterError(0,
                        "catch mtg loadAd error " + tr.getMessage());
                getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, error);
            }
        }
    }

    @Override
    public boolean isReady(ADStrategy adStrategy) throws IllegalArgumentException {
        try {
            // Readiness is delegated to the current instance; with none, or if it throws, the
            // answer is false.
            if (mInterstitialAdapter != null) {
                return mInterstitialAdapter.isReady(adStrategy);
            }
        } catch (Throwable tr) {
            SigmobLog.e("MTG isReady catch error", tr);
        }
        return false;
    }

    @Override
    public void presentVideoAd(Activity activity, ViewGroup container, ADStrategy adStrategy) throws IllegalArgumentException {
        try {
            SigmobLog.i(getClass().getSimpleName() + " presentVideoAd " + adStrategy.getPlacement_id());
            // isReady is checked again here, so a present call made before a load completes
            // becomes a play failure instead of a show call.
            if (mInterstitialAdapter != null && mInterstitialAdapter.isReady(adStrategy)) {
                mInterstitialAdapter.showAd(activity, adStrategy);
            } else if (getWindVideoAdConnector() != null) {
                WindAdAdapterError error = new WindAdAdapterError(0,
                        "成功加载广告后再进行广告展示！");
                getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, error);
            }

        } catch (Throwable tr) {
            // An exception while showing becomes a play failure carrying the exception's message.
            if (getWindVideoAdConnector() != null) {
                WindAdAdapterError error = new WindAdAdapterError(0, tr.getMessage());
                getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, error);
            }
        }
    }

    @Override
    public void destroy() {
        // Only drops the reference. Afterwards a late load success is not forwarded, because
        // onInterstitialAdLoadSuccess requires a current instance.
        if (mInterstitialAdapter != null) {
            mInterstitialAdapter = null;
        }
    }

    @Override
    public boolean isInit() {
        // Reflects the shared singleton proxy rather than any state of this instance.
        return MintegralVideoProxy.getInstance().isInit();
    }

    @Override
    public int getAdapterVersion() {
        return adapterVersion;
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    /**
     * Pre-load is not forwarded; the connector hears only the full load success below.
     */
    @Override
    public void onInterstitialAdPreLoadSuccess(ADStrategy adStrategy) {

    }
    @Override
    public void onInterstitialAdLoadSuccess(ADStrategy adStrategy) {

        // Forwarding needs a current instance, so a success arriving after destroy is dropped.
        if (mInterstitialAdapter != null && getWindVideoAdConnector() != null) {
            getWindVideoAdConnector().adapterDidLoadAdSuccessAd(adAdapter, adStrategy);
        }
    }

    @Override
    public void onInterstitialAdClick(ADStrategy adStrategy) {

        if (getWindVideoAdConnector() != null) {
            getWindVideoAdConnector().adapterDidAdClick(adAdapter, adStrategy);
        }
    }

    @Override
    public void onInterstitialAdStartPlaying(ADStrategy adStrategy) {

        if (getWindVideoAdConnector() != null) {
            getWindVideoAdConnector().adapterDidStartPlayingAd(adAdapter, adStrategy);
        }
    }

    @Override
    public void onInterstitialAdClose(ADStrategy adStrategy, boolean isComplete) {
        // isComplete comes from the implementation: always false for images, and the SDK's
        // watched-to-end flag for video.
        if (getWindVideoAdConnector() != null) {
            getWindVideoAdConnector().adapterDidCloseAd(adAdapter, adStrategy, isComplete);
        }
    }

    @Override
    public void onInterstitialAdFailToLoad(WindAdAdapterError error, ADStrategy adStrategy) {
        // Load and play failures from the implementations go to the connector unchanged.
        if (getWindVideoAdConnector() != null) {
            getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, error);
        }
    }

    @Override
    public void onInterstitialAdFailToPlaying(WindAdAdapterError error, ADStrategy adStrategy) {
        if (getWindVideoAdConnector() != null) {
            getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, error);
        }
    }

    
}
