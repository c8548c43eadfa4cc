/*
 * Keeps one process-wide ToutiaoAdapterProxy that initializes the Toutiao ad SDK once and holds a
 * TTAdNative built from the application context. initializeSdk takes the app id from the strategy,
 * the app label from PackageManager and the personalization setting, and passes them to
 * TTAdSdk.init. It also registers a TTCustomController that allows location, phone state, Wi-Fi
 * state and external storage use only when this app holds the matching Android permission. isInit
 * is set only after init and TTAdNative creation both finish, and isInit() additionally requires
 * the SDK's ad manager to be present.
 */
package com.sigmob.toutiao;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.Constants;
import com.sigmob.sdk.common.models.ADStrategy;

public class ToutiaoAdapterProxy {

    /**
     * volatile so isInit(), which is not synchronized, sees the value written inside the
     * synchronized initializeSdk.
     */
    private volatile boolean isInit = false;

    private static ToutiaoAdapterProxy mInstance;
    private TTAdNative mTTAdNative;


    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public synchronized static ToutiaoAdapterProxy getInstance() {
        if (null == mInstance) {
            synchronized (ToutiaoAdapterProxy.class) {
                mInstance = new ToutiaoAdapterProxy();
            }
        }
        return mInstance;
    }

    public TTAdNative getTTAdNative() {
        return mTTAdNative;
    }


    protected synchronized void initializeSdk(final Context context, final ADStrategy strategy) {
        // Returns early once initialized or when the SDK has no ad manager, so repeated calls from
        // adapters' initializeSdk run the init only once.
        if (isInit || TTAdSdk.getAdManager() == null) {
            return;
        }

        String appId = strategy.getAppId();
        // In mock mode a fixed app id replaces the one from the strategy.
        if (Constants.IS_MOCK) {
            appId = "5001121";
        }
        String appName = "unknown";
        // Any failure while reading the label leaves appName as "unknown", including a
        // ClassCastException when the label is a CharSequence that is not a String.
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
        } catch (Throwable e) {
        }

        // JSON handed to the SDK through data(); personal_ads_type is "0" by default and becomes
        // "1" only when the strategy has personalized advertising on.
        String userInfo = "[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]";

        if (strategy.isPersonalizedAdvertisingOn()) {
            userInfo = "[{\"name\":\"personal_ads_type\",\"value\":\"1\"}]";
        }

        SigmobLog.d("toutiao_UserData: " +userInfo);

        TTAdSdk.init(context,
                new TTAdConfig.Builder()
                        .appId(appId)
                        .appName(appName)
                        .useTextureView(false) //是否使用TextureView控件播放视频
                        .titleBarTheme(1) //落地页主题
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .customController(new TTCustomController() {
                            @Override
                            public boolean isCanUseLocation() {

                                // Each permission-gated method defers to the superclass default
                                // only when the permission is granted, and otherwise returns false
                                // so the SDK does not use that data.
                                if (isUseLocation(context)) {
                                    return super.isCanUseLocation();
                                } else {
                                    return false;
                                }
                            }

                            @Override
                            public LocationProvider getTTLocation() {
                                return super.getTTLocation();
                            }

                            @Override
                            public boolean alist() {
                                return super.alist();
                            }

                            @Override
                            public boolean isCanUsePhoneState() {
                                if (isUsePhoneState(context)) {
                                    return super.isCanUsePhoneState();
                                } else {
                                    return false;
                                }
                            }

                            @Override
                            public String getDevImei() {
                                return super.getDevImei();
                            }

                            @Override
                            public boolean isCanUseWifiState() {
                                if (isUseWifiState(context)) {
                                    return super.isCanUseWifiState();
                                } else {
                                    return false;
                                }
                            }

                            @Override
                            public boolean isCanUseWriteExternal() {
                                if (isUseWriteExternal(context)) {
                                    return super.isCanUseWriteExternal();
                                } else {
                                    return false;
                                }
                            }

                            @Override
                            public String getDevOaid() {
                                return super.getDevOaid();
                            }

                        })
                        .data(userInfo)
                        //允许直接下载的网络类型
                        .directDownloadNetworkType(
                                4,
                                6,
                                5,
                                3,
                                2,
                                1
                        )
                        .build());

        // Kept for getTTAdNative; the splash adapter creates its own instance per Activity
        // instead.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context.getApplicationContext());
        // Set last, so an exception from TTAdSdk.init or createAdNative leaves isInit false and a
        // later call tries again.
        isInit = true;

        SigmobLog.i(getClass().getName() + " initializeSdk:" + appId);
    }


    public boolean isUseLocation(Context context) {
        // Either the coarse or the fine location permission is enough.
        return context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED || context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isUsePhoneState(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
    }


    public boolean isUseWifiState(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED;
    }


    public boolean isUseWriteExternal(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isInit() {
        // The ad manager check makes a missing manager read as not initialized even after isInit
        // has been set.
        return isInit && TTAdSdk.getAdManager() != null;
    }
}
