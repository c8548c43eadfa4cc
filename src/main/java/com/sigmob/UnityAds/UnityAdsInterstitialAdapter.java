/*
 * Connects Unity Ads interstitial placements to the WindAd mediation connector.
 * initWithAdConnector stores the connector, and initializeSdk registers a Unity listener and hands
 * start-up to the shared UnityAdsAdapterProxy, so the connector must be stored first for the init
 * result to be reported. loadAd and presentVideoAd query and drive Unity by the strategy's
 * placement id, while the listener turns Unity's click, ready, start and finish events into
 * connector calls. mADStrategy is shared state: each initializeSdk, loadAd and presentVideoAd call
 * replaces it. destroy unregisters the listener.
 */
package com.sigmob.UnityAds;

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
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityAdsInterstitialAdapter extends WindAdAdapter {

    /**
     * Passed as the adapter argument of every connector call, including those made from inside the
     * anonymous listener.
     */
    private WindAdAdapter adAdapter = this;
    private WindAdConnector mWindAdConnector;
    private int adapterVersion = 3100;
    /**
     * The listener compares this strategy's placement id with each event's id, so only events for
     * the most recently loaded or presented placement are forwarded.
     */
    private ADStrategy mADStrategy;
    private IUnityAdsListener unityAdsListener;

    @Override
    public void initWithAdConnector(WindAdBaseConnector connector) {
        this.mWindAdConnector = (WindAdConnector) connector;
        adAdapter = this;
    }

    @Override
    public void initializeSdk(Context context, final ADStrategy adStrategy) {

        this.mADStrategy = adStrategy;

        // Each callback receives a placement id, and Unity delivers events for every placement to
        // each registered listener, hence the id check before forwarding.
        unityAdsListener = new IUnityAdsExtendedListener() {
            @Override
            public void onUnityAdsClick(String placementId) {
                SigmobLog.i(adAdapter.getClass().getSimpleName() + " onUnityAdsClick:" + placementId);
                if (mWindAdConnector != null) {
                    if (mADStrategy.getPlacement_id().equals(placementId)) {
                        mWindAdConnector.adapterDidAdClick(adAdapter, mADStrategy);
                    }
                }
            }

            @Override
            public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
                SigmobLog.i(adAdapter.getClass().getSimpleName() + " onUnityAdsPlacementStateChanged()");
            }

            @Override
            public void onUnityAdsReady(String placementId) {
                SigmobLog.i(adAdapter.getClass().getSimpleName() + " onUnityAdsReady:" + placementId);

                // Wrapped so an exception while forwarding, such as a null mADStrategy, is only
                // logged and does not propagate back to Unity.
                try {
                    if (mWindAdConnector != null) {
                        if (mADStrategy.getPlacement_id().equals(placementId)) {
                            mWindAdConnector.adapterDidLoadAdSuccessAd(adAdapter, mADStrategy);
                        }
                    }

                } catch (Exception e) {

                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onUnityAdsReady:" + e.getMessage());
                }
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                SigmobLog.i(adAdapter.getClass().getSimpleName() + " onUnityAdsStart:" + placementId);
                if (mWindAdConnector != null) {
                    if (mADStrategy.getPlacement_id().equals(placementId)) {
                        mWindAdConnector.adapterDidStartPlayingAd(adAdapter, mADStrategy);
                    }
                }
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
                SigmobLog.i(adAdapter.getClass().getSimpleName() + " onUnityAdsFinish:" + placementId);

                if (mWindAdConnector != null) {
                    if (mADStrategy.getPlacement_id().equals(placementId)) {
                        // The finish state is not examined, so the close is reported with false
                        // whatever the outcome of playback.
                        mWindAdConnector.adapterDidCloseAd(adAdapter, mADStrategy, false);
                    }
                }
            }

            // Errors are only logged; a load that fails this way produces no connector failure
            // callback.
            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                SigmobLog.i(adAdapter.getClass().getSimpleName() + " onUnityAdsError " + error.toString() + ":" + message);
            }
        };

        // Registered before the proxy initializes Unity, so events raised right after start-up
        // already reach this adapter.
        UnityAds.addListener(unityAdsListener);

        // Passes the connector as it is now; if initWithAdConnector has not run, the proxy reports
        // neither success nor failure.
        UnityAdsAdapterProxy.getInstance().initializeSdk(context, adStrategy, mWindAdConnector, adAdapter);

    }

    @Override
    public boolean isInit() {
        // Reads the shared proxy flag, so it becomes true for this adapter once any adapter's
        // proxy call has initialized Unity.
        return UnityAdsAdapterProxy.getInstance().isInit();
    }

    @Override
    public int getAdapterVersion() {
        return this.adapterVersion;
    }

    @Override
    public void loadAd(Activity activity, ViewGroup viewGroup, WindAdRequest windAdRequest, final ADStrategy adStrategy) {
        try {
            this.mADStrategy = adStrategy;


            // A null adStrategy throws here and is reported by the catch below with a null
            // strategy.
            String placementId = adStrategy.getPlacement_id();
            if (!TextUtils.isEmpty(placementId)) {

                SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId);

                // READY reports success at once, DISABLED fails with the slot-closed error, and
                // any other state starts a Unity load whose success arrives later through
                // onUnityAdsReady.
                if (UnityAds.getPlacementState(placementId) == UnityAds.PlacementState.READY) {
                    mWindAdConnector.adapterDidLoadAdSuccessAd(adAdapter, adStrategy);
                } else if (UnityAds.getPlacementState(placementId) == UnityAds.PlacementState.DISABLED) {
                    WindAdAdapterError windAdError = new WindAdAdapterError(0, WindAdError.REQUEST_AD_SLOT_IS_CLOSED.getMessage());
                    mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, windAdError);

                } else {
                    UnityAds.load(placementId);
                }

            } else {

                // A null or empty placement id fails immediately without calling Unity.
                if (mWindAdConnector != null) {
                    WindAdAdapterError windAdError = new WindAdAdapterError(0, WindAdError.ERROR_INVALID_ADSLOT_ID.getMessage());
                    mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, windAdError);
                }

            }
        } catch (Throwable throwable) {
            if (mWindAdConnector != null) {
                WindAdAdapterError windAdError = new WindAdAdapterError(0, throwable.getMessage());
                mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, windAdError);
            }
        }
    }

    @Override
    public boolean isReady(ADStrategy adStrategy) throws IllegalArgumentException {

        // A null strategy or empty placement id counts as not ready rather than being passed to
        // Unity.
        String placementId = adStrategy != null ? adStrategy.getPlacement_id() : null;
        if (adStrategy == null || TextUtils.isEmpty(placementId)) {
            return false;
        } else {
            return UnityAds.isReady(placementId);
        }
    }

    @Override
    public void presentVideoAd(final Activity activity, ViewGroup viewGroup, final ADStrategy adStrategy) {


        try {
            if (adStrategy != null) {

                this.mADStrategy = adStrategy;
                String placementId = adStrategy.getPlacement_id();
                SigmobLog.i(getClass().getSimpleName() + " presentVideoAd " +  placementId);
                // Readiness is checked again at show time; a placement that is not ready becomes a
                // play failure instead of a show call.
                if (UnityAds.isReady(placementId)) {
                    UnityAds.show(activity, placementId);
                } else {

                    if (mWindAdConnector != null) {
                        WindAdAdapterError windAdError = new WindAdAdapterError(0, WindAdError.ERROR_SIGMOB_NOT_READY.getMessage());
                        mWindAdConnector.adapterDidFailToPlayingAd(adAdapter, adStrategy, windAdError);
                    }
                }
            } else {
                // Without a strategy there is no placement to show, so the failure carries a null
                // strategy.
                if (mWindAdConnector != null) {
                    WindAdAdapterError windAdError = new WindAdAdapterError(0, WindAdError.ERROR_SIGMOB_NOT_READY.getMessage());
                    mWindAdConnector.adapterDidFailToPlayingAd(adAdapter, null, windAdError);
                }

            }
        } catch (Throwable throwable) {
            // Reports the failure with the strategy it was given.
            if (mWindAdConnector != null) {
                WindAdAdapterError windAdError = new WindAdAdapterError(0, throwable.getMessage());
                mWindAdConnector.adapterDidFailToPlayingAd(adAdapter, adStrategy, windAdError);
            }
        }


    }

    /**
     * No state here is tied to the Activity lifecycle, so these hooks do nothing; cleanup happens
     * only in destroy.
     */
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
    public void onCreate(Activity activity) {

    }

    @Override
    public void destroy() {

        SigmobLog.i(getClass().getSimpleName() + " destroy");
        // Null if initializeSdk never ran, since the listener is created there.
        if (unityAdsListener != null) {
            UnityAds.removeListener(unityAdsListener);
        }

    }

    @Override
    public void onDestroy(Activity activity) {

    }


}
