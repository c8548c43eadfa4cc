/*
 * Holds one shared object that configures the OneWay SDK once and records, per placement id,
 * whether a load is running. The first initializeSdk call reads the app id from the strategy,
 * configures the SDK with debug mode off, and reports success to the connector; later calls do
 * nothing. setLoading and isLoading share loadingMap, so adapters can refuse a second load of a
 * placement that is still busy.
 */
package com.sigmob.oneway;

import android.content.Context;
import android.text.TextUtils;

import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdConnector;

import java.util.HashMap;
import java.util.Map;

import mobi.oneway.export.Ad.OnewaySdk;

/**
 * 控制单例初始化，并记录各placementId是否正在加载
 */
public class OneWayAdapterProxy {

    private static OneWayAdapterProxy mInstance = null;

    /**
     * Volatile so isInit() sees the value written inside the synchronized initializeSdk without
     * taking the lock.
     */
    private volatile boolean isInit = false;

    private Map<String,Boolean> loadingMap = new HashMap();

    public static synchronized OneWayAdapterProxy getInstance() {
        if (mInstance == null) {
            synchronized (OneWayAdapterProxy.class) {
                mInstance = new OneWayAdapterProxy();
            }
        }
        return mInstance;
    }

    protected synchronized void initializeSdk(Context context, ADStrategy strategy, WindAdConnector connector, WindAdAdapter adapter){
        if (!isInit) {
            String appID = strategy.getAppId();
            OnewaySdk.configure(context, appID);
            OnewaySdk.setDebugMode(false);
            SigmobLog.i(this.getClass().getName() + " initializeSdk:" + appID);
            isInit = true;
            if (connector != null) {
                connector.adapterDidInitSuccess(adapter, strategy);
            }
        }
    }

    public boolean isInit() {
        return isInit;
    }

    public void setLoading(String placementId, Boolean isLoading){
        // placementId 防止传null
        if(!TextUtils.isEmpty(placementId)){
            loadingMap.put(placementId, isLoading);
        }
    }

    // 此处需要判断placementId信号 并且只允许广告拉取时同时只有一个请求
    public boolean isLoading(String placementId){
        // An empty id, or one never passed to setLoading, counts as not loading, so the first load
        // of a placement goes ahead.
        if(!TextUtils.isEmpty(placementId) && loadingMap.containsKey(placementId) ){
            return loadingMap.get(placementId);
        }
        return false;
    }
}
