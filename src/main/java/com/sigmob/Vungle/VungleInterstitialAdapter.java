/*
 * Adapts Vungle interstitial ads to the WindAd adapter contract, reporting each load, play and
 * error event to the WindAdConnector set in initWithAdConnector. Initialization goes through the
 * shared VungleAdapterProxy, so all adapters share one Vungle.init. loadAd takes one of three
 * paths: it loads at once when the SDK is initialized, waits on a proxy InitListener when an init
 * is in flight, or fails right away. After a successful load, isReady and presentVideoAd use the
 * same placement id to check playability and play the ad.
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

public class VungleInterstitialAdapter extends WindAdAdapter {

    /**
     * Set by initWithAdConnector; every callback checks it for null, so events raised before that
     * call are dropped silently.
     */
    private WindAdConnector mWindAdConnector;
    private Context mContext;
    /**
     * Lets the anonymous Vungle callbacks pass this adapter to the connector and the proxy, since
     * this inside them refers to the callback object.
     */
    private WindAdAdapter adAdapter = this;
    /**
     * Returned unchanged by getAdapterVersion.
     */
    private int adapterVersion = 3100;
    @Override
    public void initWithAdConnector(WindAdBaseConnector windAdBaseConnector) {
        this.mWindAdConnector = (WindAdConnector) windAdBaseConnector;
    }

    @Override
    public void initializeSdk(Context context, ADStrategy adStrategy) {
        try {
            this.mContext = context;
            // Passes this adapter's connector and identity so the init result is reported for it;
            // if the proxy is already initialized or pending, the call returns without any report.
            VungleAdapterProxy.getInstance().initializeSdk(context,adStrategy,mWindAdConnector,adAdapter);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the placement through Vungle and reports a success as a loaded ad. An error is
     * reported as a load failure that carries the message and placement id, and the adapter's
     * listener entry is then dropped from the proxy.
     */
    private void loadVungle(final String unitId, final ADStrategy adStrategy){

        Vungle.loadAd(unitId,new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdLoad()");
                if (mWindAdConnector != null) {
                    mWindAdConnector.adapterDidLoadAdSuccessAd(adAdapter,adStrategy);
                }
            }

            @Override
            public void onError(String id, VungleException exception) {
                SigmobLog.i(adAdapter.getClass().getSimpleName() + " onError " + id);
                if (mWindAdConnector != null) {
                    WindAdAdapterError error = new WindAdAdapterError(0, exception.getLocalizedMessage() +" id "+id);
                    mWindAdConnector.adapterDidFailToLoadAd(adAdapter,adStrategy, error);
                }
                VungleAdapterProxy.getInstance().removeInitListener(adAdapter);
            }
        });
    }

    @Override
    public void loadAd(Activity activity, ViewGroup viewGroup, WindAdRequest windAdRequest, final ADStrategy adStrategy) {
        try {
            final String unitId = adStrategy.getPlacement_id();
            // A null or empty placement id skips Vungle entirely and is reported with the invalid
            // ad slot message.
            if(!TextUtils.isEmpty(unitId)) {

                SigmobLog.i(getClass().getSimpleName() + " loadAd " + unitId+":"+Vungle.isInitialized()+":"+VungleAdapterProxy.isInitializing);

                // Vungle.isInitialized is checked here instead of the proxy's isInit flag, because
                // that flag turns true before the init callback runs.
                if (Vungle.isInitialized()) {
                    loadVungle(unitId, adStrategy);
                } else{
                    // Example: two adapters that load while an init is pending each register a
                    // listener; on success both call loadVungle, and on failure both report a load
                    // error.
                    if (VungleAdapterProxy.isInitializing){
                        VungleAdapterProxy.getInstance().addInitListener(adAdapter,new VungleAdapterProxy.InitListener() {
                            @Override
                            public void onSuccess() {
                                SigmobLog.i(adAdapter.getClass().getSimpleName() + " addInitListener onSuccess");
                                loadVungle(unitId, adStrategy);
                            }

                            @Override
                            public void onError(String message) {
                                SigmobLog.i(adAdapter.getClass().getSimpleName() + " addInitListener onError "+message);
                                if (mWindAdConnector != null) {
                                    WindAdAdapterError error = new WindAdAdapterError(0, message +" id "+unitId);
                                    mWindAdConnector.adapterDidFailToLoadAd(adAdapter,adStrategy, error);
                                }
                                // This removal happens while the proxy iterates over a copy of the
                                // map, so it does not disturb that loop.
                                VungleAdapterProxy.getInstance().removeInitListener(adAdapter);
                            }
                        });
                    }else {
                        // Neither is the SDK ready nor is an init running, such as after a failed
                        // init, so the load fails at once instead of waiting.
                        SigmobLog.i(getClass().getSimpleName() + " "+ "Vungle is not Initialized and isInitializing is false");
                        if (mWindAdConnector != null) {
                            WindAdAdapterError error = new WindAdAdapterError(0, "Vungle is not Initialized and isInitializing is false" +" id "+unitId);
                            mWindAdConnector.adapterDidFailToLoadAd(adAdapter,adStrategy, error);
                        }
                    }
                }

            }else if (mWindAdConnector != null) {
                WindAdAdapterError error = new WindAdAdapterError(0, WindAdError.ERROR_INVALID_ADSLOT_ID.getMessage() +" id "+unitId);
                mWindAdConnector.adapterDidFailToLoadAd(adAdapter,adStrategy, error);

            }
        }catch (Throwable e){
            if (mWindAdConnector != null) {
                WindAdAdapterError error = new WindAdAdapterError(0, e.getMessage());
                mWindAdConnector.adapterDidFailToLoadAd(adAdapter,adStrategy, error);
            }
        }
    }

    @Override
    public boolean isReady(ADStrategy adStrategy) {
        // A null strategy counts as not ready; otherwise readiness is Vungle's own check for the
        // placement id.
        if(adStrategy != null) {
            return Vungle.canPlayAd(adStrategy.getPlacement_id());
        }else{
            return  false;
        }
    }

    @Override
    public void presentVideoAd(Activity context, final ViewGroup container, final ADStrategy adStrategy) {
        try {
            String unitId = adStrategy.getPlacement_id();
            if(!TextUtils.isEmpty(unitId)) {

                SigmobLog.i(getClass().getSimpleName() + " presentVideoAd " + unitId);
                Vungle.playAd(unitId, null, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String id) {
                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdStart()");
                        if (mWindAdConnector != null) {
                            mWindAdConnector.adapterDidStartPlayingAd(adAdapter,adStrategy);
                        }
                    }

                    @Override
                    public void onAdEnd(String id, boolean completedView, boolean isCTAClicked) {
                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdStart " + completedView);

                        if (mWindAdConnector != null) {
                            mWindAdConnector.adapterDidCloseAd(adAdapter,adStrategy, false);
                        }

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
                            mWindAdConnector.adapterDidAdClick(adAdapter,adStrategy);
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
                    public void onError(String id, VungleException exception) {
                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onError " + exception.getMessage());
                        if (mWindAdConnector != null) {
                            WindAdAdapterError error = new WindAdAdapterError(0, exception.getLocalizedMessage());
                            mWindAdConnector.adapterDidFailToPlayingAd(adAdapter,adStrategy, error);
                        }
                        VungleAdapterProxy.getInstance().removeInitListener(adAdapter);
                    }

                    @Override
                    public void onAdViewed(String id) {
                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdViewed()");
                    }
                });
            } else{

                // A null or empty placement id at play time is reported with the not-ready message
                // rather than the invalid ad slot message.
                if (mWindAdConnector != null) {
                    WindAdAdapterError error = new WindAdAdapterError(0, WindAdError.ERROR_SIGMOB_NOT_READY.getMessage());
                    mWindAdConnector.adapterDidFailToPlayingAd(adAdapter,adStrategy, error);
                }
            }
        }catch (Throwable e){
            if (mWindAdConnector != null) {
                WindAdAdapterError error = new WindAdAdapterError(0, e.getMessage());
                mWindAdConnector.adapterDidFailToPlayingAd(adAdapter,adStrategy, error);
            }
        }
    }

    /**
     * Reads the shared proxy flag, so it is already true while the first init is still pending.
     */
    @Override
    public boolean isInit() {
        return VungleAdapterProxy.getInstance().isInit();
    }

    /**
     * All activity lifecycle hooks and destroy are empty, so the adapter does not react to
     * activity changes.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public int getAdapterVersion() {
        return adapterVersion;
    }
}
