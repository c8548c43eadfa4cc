/*
 * Holds one process-wide instance whose isInit flag records that the Mintegral SDK has been
 * started, so adapters sharing it start the SDK once. The flag belongs to the instance, so
 * replacing the instance, as the Mintegral test does by reflection, allows another start and
 * another success callback.
 */
package com.sigmob.Mintegral;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdConnector;

import java.util.Map;

/**
 * 控制Mintegral SDK单例初始化
 */
public class MintegralVideoProxy {

    /**
     * Made lazily by getInstance; tests reset it to null by reflection.
     */
    private static MintegralVideoProxy mInstance = null;

    /**
     * volatile lets isInit() see, without the lock, a write made under it.
     */
    private volatile boolean isInit = false;

    /**
     * The first call makes the instance; every later call returns that same one.
     */
    public static synchronized MintegralVideoProxy getInstance() {
        if (mInstance == null) {
            synchronized (MintegralVideoProxy.class) {
                mInstance = new MintegralVideoProxy();
            }
        }
        return mInstance;
    }

    /**
     * Starts the Mintegral SDK once per process with the strategy's app id and app key. Later
     * calls do nothing, and do not repeat the init-success callback to their connector.
     */
    protected synchronized void initializeSdk(Context context, ADStrategy strategy, WindAdConnector connector, WindAdAdapter adapter) {
        if (!isInit) {
            String appID = strategy.getAppId();
            String appKey = strategy.getAppKey();
            MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
            Map<String, String> map = sdk.getMBConfigurationMap(appID, appKey);
            sdk.init(map, context);
            SigmobLog.i(this.getClass().getName() + " initializeSdk:" + appID);
            // Set only after sdk.init returns, so if init throws, the flag stays false and a later
            // call tries again.
            isInit = true;
            // A null connector still starts the SDK, just without a callback.
            if (connector != null) {
                connector.adapterDidInitSuccess(adapter, strategy);
            }
        }
    }

    public boolean isInit() {
        return isInit;
    }
}
