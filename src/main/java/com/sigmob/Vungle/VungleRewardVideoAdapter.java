/*
 * Connects Vungle rewarded video to the WindAd mediation connector: load and play requests go to
 * the static Vungle API with the strategy's placement id, and each Vungle callback becomes the
 * matching connector call. SDK startup is handed to the shared VungleAdapterProxy together with
 * this adapter and its connector. initWithAdConnector must run first, because every result is sent
 * through mWindAdConnector and is only logged while it is null. Load errors, init errors, play
 * errors and the three-argument ad end all call removeInitListener on the proxy for this adapter.
 */
package com.sigmob.Vungle;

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
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleRewardVideoAdapter extends WindAdAdapter {

    /**
     * Receives every load, play, click and close result; each use is null-checked, so nothing is
     * reported until initWithAdConnector sets it.
     */
    private WindAdConnector mWindAdConnector = null;
    /**
     * Kept as a field so the anonymous Vungle callbacks can hand the adapter itself to the
     * connector and proxy, where a bare this would mean the callback object.
     */
    private WindAdAdapter adAdapter = this;
    private Context mContext = null;
    private int adapterVersion = 3100;

    @Override
    public void initWithAdConnector(WindAdBaseConnector connector) {
        // The cast expects a WindAdConnector; any other connector type throws ClassCastException
        // here.
        this.mWindAdConnector = (WindAdConnector) connector;
    }

    @Override
    public void initializeSdk(Context context, ADStrategy adStrategy) {
        // Failures thrown from here are only printed, and this method itself sends no failure to
        // the connector.
        try {
            mContext = context;
            VungleAdapterProxy.getInstance().initializeSdk(context, adStrategy, mWindAdConnector, adAdapter);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Assumes Vungle is already initialized; both callers reach it only after
     * Vungle.isInitialized() was true or the proxy's init listener reported success.
     */
    private void loadVungle(String unitID, final ADStrategy adStrategy) {

        Vungle.loadAd(unitID, new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdLoad()");
                if (mWindAdConnector != null) {
                    mWindAdConnector.adapterDidLoadAdSuccessAd(adAdapter, adStrategy);
                }
            }

            @Override
            public void onError(String id, VungleException throwable) {

                SigmobLog.i(adAdapter.getClass().getSimpleName() + " onError " + id);
                if (mWindAdConnector != null) {
                    // The error code is always 0, and the message is the exception text followed
                    // by " id " and the placement id.
                    mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, new WindAdAdapterError(0, throwable.getLocalizedMessage() + " id " + id));
                }

                // Drops this adapter's init listener from the proxy once the load has failed.
                VungleAdapterProxy.getInstance().removeInitListener(adAdapter);
            }
        });

    }

    @Override
    public void loadAd(Activity activity, ViewGroup view, WindAdRequest request, final ADStrategy adStrategy) {

        // Any throwable, including a null adStrategy failing at getPlacement_id, becomes a load
        // failure instead of reaching the caller.
        try {
            final String unitID = adStrategy.getPlacement_id();
            // A null or empty placement id fails the load at once with the invalid ad slot
            // message.
            if (!TextUtils.isEmpty(unitID)) {

                SigmobLog.i(getClass().getSimpleName() + " loadAd " + unitID + ":" + Vungle.isInitialized() + ":" + VungleAdapterProxy.isInitializing);
                // Load now if ready, otherwise wait for an initialization already in progress
                if (Vungle.isInitialized()) {
                    loadVungle(unitID, adStrategy);
                } else if (VungleAdapterProxy.isInitializing) {
                    // Registers a wait keyed by this adapter; when the proxy fires onSuccess the
                    // load continues with the same unitID and strategy, and onError fails the load
                    // instead.
                    VungleAdapterProxy.getInstance().addInitListener(adAdapter, new VungleAdapterProxy.InitListener() {
                        @Override
                        public void onSuccess() {
                            SigmobLog.i(adAdapter.getClass().getSimpleName() + " addInitListener onSuccess");
                            loadVungle(unitID, adStrategy);
                        }

                        @Override
                        public void onError(String vungleError) {
                            SigmobLog.i(adAdapter.getClass().getSimpleName() + " addInitListener onError " + vungleError);
                            if (mWindAdConnector != null) {
                                mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, new WindAdAdapterError(0, vungleError + " id " + unitID));
                            }

                            VungleAdapterProxy.getInstance().removeInitListener(adAdapter);
                        }
                    });

                } else {

                    // Neither initialized nor initializing: the load fails immediately, and this
                    // method does not start initialization itself.
                    String error = "Vungle is not Initialized and isInitializing is false";
                    SigmobLog.i(getClass().getSimpleName() + " " + error);
                    if (mWindAdConnector != null) {

                        mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, new WindAdAdapterError(0, error + " id " + unitID));
                    }
                }

            } else {
                if (mWindAdConnector != null) {
                    mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, new WindAdAdapterError(0, WindAdError.ERROR_INVALID_ADSLOT_ID.getMessage() + " id " + unitID));
                }
            }

        } catch (Throwable throwable) {
            if (mWindAdConnector != null) {
                // getMessage may be null, so the error text can be null here.
                mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, new WindAdAdapterError(0, throwable.getMessage()));
            }
        }

    }

    @Override
    public boolean isReady(ADStrategy adStrategy) {
        // A null strategy counts as not ready; otherwise Vungle.canPlayAd decides for the
        // placement id.
        return adStrategy != null ? Vungle.canPlayAd(adStrategy.getPlacement_id()) : false;
    }

    @Override
    public void presentVideoAd(Activity activity, final ViewGroup container, final ADStrategy adStrategy) {

        try {

            final String unitID = adStrategy.getPlacement_id();
            if (!TextUtils.isEmpty(unitID)) {

                SigmobLog.i(getClass().getSimpleName() + " presentVideoAd " + unitID);

                // Passes null as the play configuration; all results come back through the
                // callback below.
                Vungle.playAd(unitID, null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String id) {
                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdStart()");
                        if (mWindAdConnector != null) {
                            mWindAdConnector.adapterDidStartPlayingAd(adAdapter, adStrategy);
                        }

                    }

                    @Override
                    public void onAdEnd(String id, boolean completedView, boolean isCTAClicked) {

                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdStart " + completedView);

                        if (mWindAdConnector != null) {
                            // completedView is passed as the close flag; onAdRewarded only logs,
                            // so this flag is the only completion signal sent to the connector.
                            mWindAdConnector.adapterDidCloseAd(adAdapter, adStrategy, completedView);
                        }

                        // Playback is over, so this adapter's init listener is removed from the
                        // proxy.
                        VungleAdapterProxy.getInstance().removeInitListener(adAdapter);
                    }


                    @Override
                    public void onAdEnd(String id) {
                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdEnd()");

                    }

                    @Override
                    public void onAdClick(String id) {
                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdClick()");
                        if (mWindAdConnector != null) {
                            mWindAdConnector.adapterDidAdClick(adAdapter, adStrategy);
                        }

                    }

                    @Override
                    public void onAdRewarded(String id) {
                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdRewarded()");

                    }

                    @Override
                    public void onAdLeftApplication(String id) {
                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdLeftApplication()");
                    }

                    @Override
                    public void onError(String id, VungleException throwable) {
                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onError " + throwable.getMessage());
                        if (mWindAdConnector != null) {

                            // Play failures use code 0 and the exception's localized message,
                            // without the placement id.
                            mWindAdConnector.adapterDidFailToPlayingAd(adAdapter, adStrategy, new WindAdAdapterError(0, throwable.getLocalizedMessage()));

                        }

                        VungleAdapterProxy.getInstance().removeInitListener(adAdapter);

                    }

                    @Override
                    public void onAdViewed(String id) {
                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdViewed()");
                    }
                });
            } else {
                // A missing placement id at play time is reported with the not-ready message, not
                // the invalid ad slot message used when loading.
                if (mWindAdConnector != null) {
                    mWindAdConnector.adapterDidFailToPlayingAd(adAdapter, adStrategy, new WindAdAdapterError(0, WindAdError.ERROR_SIGMOB_NOT_READY.getMessage()));
                }
            }
        } catch (Throwable throwable) {
            if (mWindAdConnector != null) {
                mWindAdConnector.adapterDidFailToPlayingAd(adAdapter, adStrategy, new WindAdAdapterError(0, throwable.getMessage()));
            }
        }

    }


    @Override
    public boolean isInit() {
        // Init state comes from the shared proxy, not from Vungle.isInitialized().
        return VungleAdapterProxy.getInstance().isInit();
    }

    @Override
    public int getAdapterVersion() {
        return adapterVersion;
    }

    /**
     * This and the lifecycle hooks below are empty, so nothing is released or paused per activity.
     */
    @Override
    public void destroy() {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

}
