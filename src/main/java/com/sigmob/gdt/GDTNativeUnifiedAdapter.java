/*
 * Adapts GDT unified native ads to the Sigmob native ad flow. initializeSdk has to run first
 * because it stores the context that loadAd hands to the GDT loader, and initWithAdConnector
 * supplies the connector that receives every load result. loadAd starts an asynchronous request.
 * On success each returned GDT ad gets the shared download confirm listener, is wrapped in a
 * GDTNativeAdData and is passed on as a list, while empty results, GDT errors and thrown
 * exceptions are each reported as load failures. The latest list is kept so onResume can forward
 * resume to each ad.
 */
package com.sigmob.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdBaseConnector;
import com.sigmob.windad.base.WindAdNativeConnector;
import com.sigmob.windad.natives.NativeADData;

import java.util.ArrayList;
import java.util.List;

public class GDTNativeUnifiedAdapter extends WindAdAdapter {

    /**
     * Kept so the anonymous GDT listener can pass this adapter to the connector without an outer
     * this reference.
     */
    private WindAdAdapter adAdapter = this;
    private int adapterVersion = 3500;
    private NativeUnifiedAD mAdManager;
    /**
     * Cleared when a load starts and set only when a batch of at least one ad arrives.
     */
    private boolean isReady = false;
    private WindAdNativeConnector mWindAdConnector;
    private Context mContext;
    private List<NativeADData> nativeADDataList = new ArrayList<>();

    @Override
    public void initWithAdConnector(WindAdBaseConnector windAdBaseConnector) {
        // The cast requires a native connector; any other connector type throws ClassCastException
        // here.
        mWindAdConnector = (WindAdNativeConnector) windAdBaseConnector;
    }

    @Override
    public void presentVideoAd(Activity activity, ViewGroup viewGroup, ADStrategy adStrategy) {
    }

    @Override
    public void loadAd(final Activity activity, final ViewGroup viewGroup, WindAdRequest request, final ADStrategy adStrategy) {
        try {
            isReady = false;
            // The strategy's placement id is the GDT unit id used for the request and quoted in
            // the empty-list error.
            final String unit_id = adStrategy.getPlacement_id();
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + unit_id);
            // mContext is whatever initializeSdk stored, so it is null if that call has not
            // happened yet.
            mAdManager = new NativeUnifiedAD(mContext, unit_id, new NativeADUnifiedListener() {

                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onADLoad()");
                    // A null or empty batch is reported as a failure with code 0 rather than as a
                    // success with no ads.
                    if (list == null || list.isEmpty()) {
                        if (mWindAdConnector != null) {
                            WindAdAdapterError windAdAdapterError = new WindAdAdapterError(0, "list is null or size be 0 " + unit_id);
                            mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, windAdAdapterError);
                        }
                    } else {
                        isReady = true;
                        // Each successful load replaces the earlier list with a new one, so onResume
                        // only reaches ads from the latest batch and a list handed on stays as it is.
                        nativeADDataList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            NativeUnifiedADData nativeUnifiedADData = list.get(i);
                            // Every ad shares the proxy's download confirm listener, so downloads
                            // started from any of them go through the same confirmation.
                            nativeUnifiedADData.setDownloadConfirmListener(GDTAdapterProxy.DOWNLOAD_CONFIRM_LISTENER);
                            GDTNativeAdData nativeAdData = new GDTNativeAdData(nativeUnifiedADData, adAdapter, adStrategy, mWindAdConnector);
                            nativeADDataList.add(nativeAdData);
                        }
                        if (mWindAdConnector != null) {
                            mWindAdConnector.adapterDidLoadNativeAdSuccessAd(adAdapter, adStrategy, nativeADDataList);
                        }
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onNoAD " + adError.getErrorCode() + ":" + adError.getErrorMsg());
                    if (mWindAdConnector != null) {
                        WindAdAdapterError windAdAdapterError = new WindAdAdapterError(adError.getErrorCode(), adError.getErrorMsg());
                        mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, windAdAdapterError);
                    }
                }
            });
            // Asks for as many ads as the request specifies; the result arrives later through one
            // of the two callbacks above.
            mAdManager.loadData(request.getAdCount());
        } catch (Throwable throwable) {
            // Any throwable while building or starting the request, such as a null strategy or
            // request, becomes a load failure with code 0 and the throwable's message.
            SigmobLog.i(getClass().getSimpleName() + " catch throwable " + throwable);
            if (mWindAdConnector != null) {
                WindAdAdapterError windAdAdapterError = new WindAdAdapterError(0, throwable.getMessage());
                mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, windAdAdapterError);
            }
        }
    }

    @Override
    public boolean isReady(ADStrategy adStrategy) {
        // The strategy argument is not consulted; readiness reflects only the most recent load.
        return isReady;
    }

    @Override
    public void destroy() {
        // Only drops the loader reference; the wrapped ads in the list are not touched here.
        if (mAdManager != null) {
            mAdManager = null;
        }
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void initializeSdk(Context context, ADStrategy adStrategy) {
        mContext = context;
        GDTAdapterProxy.getInstance().initializeSdk(context, adStrategy);
    }

    @Override
    public boolean isInit() {
        // Initialization state is read from the shared GDTAdapterProxy instance rather than kept
        // by this adapter.
        return GDTAdapterProxy.getInstance().isInit();
    }

    @Override
    public int getAdapterVersion() {
        return adapterVersion;
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Each wrapped ad checks for itself whether the activity is the one it was connected to,
        // so ads shown elsewhere ignore this call.
        if (nativeADDataList != null) {
            for (NativeADData nativeADData : nativeADDataList) {
                if (nativeADData instanceof GDTNativeAdData) {
                    ((GDTNativeAdData) nativeADData).resume(activity);
                }
            }
        }
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }
}
