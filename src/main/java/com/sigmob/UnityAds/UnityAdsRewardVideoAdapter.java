/*
 * Connects Unity Ads rewarded-video placements to the WindAd mediation connector.
 * initWithAdConnector stores the connector, then initializeSdk registers a Unity listener and
 * passes start-up to the shared UnityAdsAdapterProxy, which reports the result to that connector.
 * loadAd asks Unity for the placement's state and either answers at once or starts a load,
 * presentVideoAd shows a ready placement, and the listener converts click, ready, start and finish
 * events into connector calls, the finish telling whether the video completed. mADStrategy is
 * replaced by each init, load and present and decides which placement's events are forwarded.
 * destroy removes the listener from Unity.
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

public class UnityAdsRewardVideoAdapter extends WindAdAdapter {
    /**
     * The adapter argument for every connector call; the field initializer already sets it to this
     * object.
     */
    private WindAdAdapter adAdapter = this;
    private WindAdConnector mWindAdConnector;
    private int adapterVersion = 3100;
    /**
     * Holds the latest strategy from initializeSdk, loadAd or presentVideoAd; listener callbacks
     * read it when an event arrives, not when the listener was created.
     */
    private ADStrategy mADStrategy;
    private IUnityAdsListener unityAdsListener;

    @Override
    public void initWithAdConnector(WindAdBaseConnector connector) {
        // Only the connector is stored; adAdapter was already set by its field initializer.
        this.mWindAdConnector = (WindAdConnector) connector;
    }

    @Override
    public void initializeSdk(Context context, final ADStrategy adStrategy) {

        this.mADStrategy = adStrategy;

        // Unity hands every placement's events to each registered listener, so each callback first
        // matches the event's placement id against mADStrategy.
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

                // Exceptions while forwarding the ready event, for instance from a null
                // mADStrategy, are logged instead of propagating back into Unity.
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
                        // Only COMPLETED closes with true; SKIPPED, ERROR or any other finish
                        // state closes with false, so the flag carries whether Unity reported the
                        // video as completed.
                        switch (state) {
                            case COMPLETED:
                                mWindAdConnector.adapterDidCloseAd(adAdapter, mADStrategy, true);
                                break;
                            default:
                                mWindAdConnector.adapterDidCloseAd(adAdapter, mADStrategy, false);
                                break;
                        }
                    }
                }
            }

            // Only logged; a failed load reaches the connector solely through the synchronous
            // checks in loadAd.
            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                SigmobLog.i(adAdapter.getClass().getSimpleName() + " onUnityAdsError " + error.toString() + ":" + message);
            }
        };

        // Added before initialization is requested, so events raised right after the SDK starts
        // are already received.
        UnityAds.addListener(unityAdsListener);

        // The connector value is captured now; if initWithAdConnector has not run, no init success
        // or failure is reported.
        UnityAdsAdapterProxy.getInstance().initializeSdk(context, adStrategy, mWindAdConnector, adAdapter);
    }

    @Override
    public boolean isInit() {
        // Same flag for every adapter, since it lives on the single proxy instance.
        return UnityAdsAdapterProxy.getInstance().isInit();
    }

    @Override
    public int getAdapterVersion() {
        return adapterVersion;
    }

    @Override
    public void loadAd(Activity activity, ViewGroup viewGroup, WindAdRequest windAdRequest, final ADStrategy adStrategy) {

        try {
            this.mADStrategy = adStrategy;


            // A null adStrategy throws here; the catch then reports the failure with a null
            // strategy.
            String placementId = adStrategy.getPlacement_id();
            if (!TextUtils.isEmpty(placementId)) {

                SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId);

                // A ready placement is reported loaded immediately, a disabled one fails as a
                // closed slot, and otherwise Unity.load starts and success comes later from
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

                // An empty or null placement id fails at once, without a Unity request.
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
    public boolean isReady(ADStrategy adStrategy) {
        // Guards against a null strategy or empty id so Unity is only asked about a real placement
        // id.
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
                // Checked right before showing because a loaded placement may no longer be ready;
                // if not ready, a play failure is sent instead.
                if (UnityAds.isReady(placementId)) {
                    UnityAds.show(activity, placementId);
                } else {

                    if (mWindAdConnector != null) {
                        WindAdAdapterError windAdError = new WindAdAdapterError(0, WindAdError.ERROR_SIGMOB_NOT_READY.getMessage());
                        mWindAdConnector.adapterDidFailToPlayingAd(adAdapter, adStrategy, windAdError);
                    }
                }
            } else {
                // No strategy means no placement to show, so the play failure is reported with a
                // null strategy.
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
     * Nothing is kept per Activity, so the lifecycle hooks are empty; the listener is released in
     * destroy.
     */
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

    @Override
    public void destroy() {

        SigmobLog.i(getClass().getSimpleName() + " destroy");
        // The listener exists only after initializeSdk has run, so it is null-checked before
        // removal.
        if (unityAdsListener != null) {
            UnityAds.removeListener(unityAdsListener);
        }
    }
}
