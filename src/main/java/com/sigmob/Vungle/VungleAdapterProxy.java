/*
 * Runs one Vungle SDK initialization that every adapter in the package shares, and passes its
 * outcome to the adapters waiting on it. initializeSdk sets the consent status from WindAds and
 * starts Vungle.init. It marks the proxy as initialized as soon as that call returns. The init
 * callback then clears isInitializing and reports success or failure to the connector that started
 * it and to each InitListener in initListeners. Adapters whose loadAd runs while isInitializing is
 * true register a listener keyed by themselves, and this callback resumes them.
 */
package com.sigmob.Vungle;

import android.content.Context;

import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdConnector;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.HashMap;
import java.util.Map;

public class VungleAdapterProxy {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static VungleAdapterProxy mInstance = null;
    /**
     * Becomes true once Vungle.init returns without throwing, so repeat calls do nothing while the
     * init is pending or after it succeeds; the error callback and the catch block reset it so a
     * later call retries.
     */
    private volatile boolean isInit = false;
    /**
     * Static and read directly by adapters; true from the start of initializeSdk until the init
     * callback runs or an exception is caught.
     */
    public static boolean isInitializing = false;
    /**
     * Holds one listener per adapter, because a second put for the same adapter replaces the
     * first.
     */
    public static Map<WindAdAdapter, InitListener> initListeners  = new HashMap<>();

    public static synchronized VungleAdapterProxy getInstance() {
        if (mInstance == null) {
            synchronized (VungleAdapterProxy.class) {
                mInstance = new VungleAdapterProxy();
            }
        }
        return mInstance;
    }

    protected synchronized void initializeSdk(final Context context, final ADStrategy adStrategy, final WindAdConnector windAdConnector, final WindAdAdapter adAdapter) {

        if (!isInit) {

            try {
                isInitializing = true;
                // Consent defaults to opted in and switches to opted out only when WindAds reports
                // that personal information may not be collected.
                Vungle.Consent status = Vungle.Consent.OPTED_IN;

                if(!WindAds.sharedAds().canCollectPersonalInformation()){
                    status = Vungle.Consent.OPTED_OUT;
                }

                // Set before Vungle.init so the SDK starts with the current consent choice.
                Vungle.updateConsentStatus(status, null);

                final String appId = adStrategy.getAppId();

                Vungle.init(appId, context, new InitCallback() {

                    @Override
                    public void onSuccess() {
                        SigmobLog.i(getClass().getSimpleName() + " init onSuccess " + appId);
                        isInitializing = false;
                        if (windAdConnector != null) {
                            windAdConnector.adapterDidInitSuccess(adAdapter, adStrategy);
                        }
                        // This callback leaves the listeners in the map; adapters remove their own
                        // entries from their load and play callbacks.
                        if (initListeners != null & initListeners.size() > 0) {
                            for (InitListener listener : initListeners.values()
                            ) {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(VungleException e) {
                        SigmobLog.i(getClass().getSimpleName() + " init onError " + e.getLocalizedMessage());
                        isInit = false;
                        isInitializing = false;
                        if (windAdConnector != null) {
                            WindAdAdapterError error = new WindAdAdapterError(0, e.getLocalizedMessage());
                            windAdConnector.adapterDidInitFail(adAdapter, adStrategy, error);
                        }

                        if (initListeners != null & initListeners.size() > 0) {
                            // Each listener removes itself, so the loop runs over a copy.
                            for (InitListener listener : new HashMap<>(initListeners).values()
                            ) {
                                if (listener != null) {
                                    listener.onError(e.getLocalizedMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String placementId) {

                    }
                });

                isInit = true;
            } catch (Exception e) {
                // An init that throws is not pending either, so the next call retries it.
                isInit = false;
                isInitializing = false;
                e.printStackTrace();
            }
        }
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * Contract for adapters waiting on a pending init; onError receives the localized message of
     * the SDK exception.
     */
    interface InitListener {
        void onSuccess();

        void onError(String message);
    }


    /**
     * Keyed by adapter, so repeated loads from the same adapter keep only the newest listener.
     */
    public  void addInitListener(WindAdAdapter adAdapter, InitListener listener){
        if (initListeners != null){
            initListeners.put(adAdapter,listener);
        }
    }

    public  void removeInitListener(WindAdAdapter adAdapter){
        if (initListeners != null && initListeners.containsKey(adAdapter)){
            initListeners.remove(adAdapter);
        }
    }
}
