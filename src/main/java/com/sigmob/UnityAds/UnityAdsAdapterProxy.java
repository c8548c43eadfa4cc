/*
 * Initializes the Unity Ads SDK for every adapter that asks, through one shared instance.
 * initializeSdk first writes GDPR consent metadata from the WindAds personal-information setting
 * and commits it, then calls UnityAds.initialize with the strategy's app id, reports success to
 * the connector and sets isInit. A throwable is reported as an init failure instead. Once isInit
 * is set or Unity already reports itself initialized, later calls return with no connector
 * callback at all.
 */
package com.sigmob.UnityAds;

import android.content.Context;

import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdConnector;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityAdsAdapterProxy {

    private static UnityAdsAdapterProxy mInstance;
    /**
     * Read by the adapters' isInit without locking; volatile so a value set inside the
     * synchronized initializeSdk is visible to other threads.
     */
    private volatile boolean isInit = false;

    public static synchronized UnityAdsAdapterProxy getInstance() {

        if (mInstance == null) {
            synchronized (UnityAdsAdapterProxy.class) {
                mInstance = new UnityAdsAdapterProxy();

            }

        }

        return mInstance;
    }


    protected synchronized void initializeSdk(Context context, final ADStrategy adStrategy, WindAdConnector windAdConnector, WindAdAdapter windAdAdapter) {


        try {

            if (!isInit && !UnityAds.isInitialized()) {
                String appId = adStrategy.getAppId();
                MetaData gdprMetaData = new MetaData(context);
                if (WindAds.sharedAds().canCollectPersonalInformation()) {
                    gdprMetaData.set("gdpr.consent", true);
                } else {
                    gdprMetaData.set("gdpr.consent", false);
                }
                gdprMetaData.commit();


                UnityAds.initialize(context, appId);
                if (windAdConnector != null) {
                    windAdConnector.adapterDidInitSuccess(windAdAdapter, adStrategy);
                }

                isInit = true;
            }

        } catch (Throwable throwable) {

            if (windAdConnector != null) {
                windAdConnector.adapterDidInitFail(windAdAdapter, adStrategy, new WindAdAdapterError(0, throwable.getMessage()));
            }

        }

    }

    public boolean isInit() {
        return isInit;
    }


}
