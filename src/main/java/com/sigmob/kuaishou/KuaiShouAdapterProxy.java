/*
 * Initializes the KsAdSDK once per process and reports success to the Wind ad connector. Adapters
 * reach one shared instance through getInstance and call initializeSdk, which is synchronized so
 * concurrent callers run it one at a time and only the first one sets up the SDK. The SDK gets a
 * custom controller whose location, phone-state, network-state and storage hooks fall back to the
 * SDK defaults only when the host app holds the matching Android permission, as tested by the
 * isUse* helpers.
 */
package com.sigmob.kuaishou;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.SdkConfig;
import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.Constants;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdConnector;

public class KuaiShouAdapterProxy {


    /**
     * Created lazily in getInstance. That method is static synchronized, so only one instance is
     * ever built.
     */
    private static KuaiShouAdapterProxy mInstance;
    /**
     * Volatile so isInit() can read it without taking the lock. It becomes true only after
     * KsAdSDK.init returns without throwing.
     */
    private volatile boolean isInit = false;

    public static synchronized KuaiShouAdapterProxy getInstance() {
        if (mInstance == null) {
            synchronized (KuaiShouAdapterProxy.class) {
                mInstance = new KuaiShouAdapterProxy();
            }
        }

        return mInstance;
    }

    /**
     * Once isInit is true, later calls do nothing, and no second adapterDidInitSuccess is sent. If
     * init throws, the exception reaches the caller and isInit stays false, so the next call tries
     * again.
     */
    protected synchronized void initializeSdk(Context context, ADStrategy strategy, WindAdConnector windAdConnector, WindAdAdapter windAdAdapter) {

        if (!isInit) {

            String appId = strategy.getAppId();
            String appKey = strategy.getAppKey();
            // In mock mode, fixed strings replace the strategy's id and key before they reach the
            // SDK config.
            if (Constants.IS_MOCK) {
                appId = "YOUR_APP_ID";
                appKey = "YOUR_APP_KEY";
            }

            String appName = "unknown";

            // The name comes from the non-empty "appName" option if there is one, otherwise from
            // the package's application label. Any failure here, such as a non-String option or a
            // package lookup error, leaves the name as "unknown".
            try {
                final Object name = strategy.getOptions().get("appName");
                if (name != null && !TextUtils.isEmpty((CharSequence) name)) {
                    appName = (String) name;
                } else {
                    final PackageManager packageManager = context.getPackageManager();
                    final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                    appName = (String) packageManager.getApplicationLabel(applicationInfo);
                }
            } catch (final Exception ignored) {

            } catch (Throwable throwable) {

            }

            // The personalized-recommendation switch follows the strategy flag and is applied
            // before KsAdSDK.init is called.
            KsAdSDK.setPersonalRecommend(strategy.isPersonalizedAdvertisingOn());

            SigmobLog.d("KsAdSDK setPersonalRecommend: " + strategy.isPersonalizedAdvertisingOn());
            KsAdSDK.init(context,
                    new SdkConfig.Builder()
                            .appId(appId)
                            .appName(appName)
                            .appKey(appKey)
                            .showNotification(true)
                            .customController(new KsCustomController() {

                                // Each can* hook returns false when the permission check fails and
                                // otherwise returns the KsCustomController default. The SDK
                                // therefore never gets true for a permission the app lacks.
                                public boolean canReadLocation() {
                                    if (isUseLocation(context)) {
                                        return super.canReadLocation();
                                    } else {
                                        return false;
                                    }
                                }

                                public Location getLocation() {
                                    return super.getLocation();
                                }

                                public boolean canUsePhoneState() {
                                    if (isUsePhoneState(context)) {
                                        return super.canUsePhoneState();
                                    } else {
                                        return false;
                                    }
                                }

                                public String getImei() {
                                    return super.getImei();
                                }

                                // Always returns two empty strings rather than the superclass
                                // value.
                                public String[] getImeis() {
                                    return new String[]{"", ""};
                                }

                                public boolean canUseNetworkState() {
                                    if (isUseNetworkState(context)) {
                                        return super.canUseNetworkState();
                                    } else {
                                        return false;
                                    }
                                }

                                public boolean canUseStoragePermission() {
                                    if (isUseWriteExternal(context)) {
                                        return super.canUseStoragePermission();
                                    } else {
                                        return false;
                                    }
                                }
                            })
                            .build()
            );
            SigmobLog.i(getClass().getSimpleName() + " initializeSdk:" + appId);
            // The flag is set only after init succeeded and before the connector is notified.
            isInit = true;

            // With a null connector no success callback is sent, but the SDK still counts as
            // initialized.
            if (windAdConnector != null) {
                windAdConnector.adapterDidInitSuccess(windAdAdapter, strategy);
            }
        }


    }

    /**
     * 开发者声明，是否允许读取位置信息
     */
    public boolean isUseLocation(Context context) {
        // Either coarse or fine location is enough to allow location reads.
        return (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 开发者声明，是否允许读取设备Imei
     */
    public boolean isUsePhoneState(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 开发者声明，是否允许读取网络状态
     */
    public boolean isUseNetworkState(Context context) {
        return (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 开发者声明，是否允许使用写存储权限
     */
    public boolean isUseWriteExternal(Context context) {
        return (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Lets adapters check the shared init state without locking.
     */
    public boolean isInit() {
        return isInit;
    }
}
