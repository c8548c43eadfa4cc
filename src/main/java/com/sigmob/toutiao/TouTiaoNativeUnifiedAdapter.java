/*
 * Loads feed ads through the TTAdNative held by ToutiaoAdapterProxy and passes them to a
 * WindAdNativeConnector as TouTiaoNativeAdData items. initWithAdConnector must set the connector
 * before loadAd, because every result, success or failure, goes only to it and is dropped while it
 * is null. loadAd takes one of two paths, chosen by the strategy's "templateType" option. With
 * render control, each ad is rendered and added to the list when its render callback arrives;
 * without it, all ads are wrapped at once. isReady only tells whether the last load returned at
 * least one ad, and the lifecycle hooks, presentVideoAd and destroy do nothing here.
 */
package com.sigmob.toutiao;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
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

/**
 * Bridges the feed (native) ad loader to the WindAd connector. Each loadAd call resets the ready
 * flag, and each successful load fills a list of ad data of its own.
 */
public class TouTiaoNativeUnifiedAdapter extends WindAdAdapter {

    /**
     * Lets the anonymous listeners pass this adapter to the connector, since a bare this inside
     * them would mean the listener itself.
     */
    private WindAdAdapter adAdapter = this;
    private WindAdNativeConnector mWindAdConnector;
    private int adapterVersion = 3520;
    private List<NativeADData> nativeADDataList;
    /**
     * Cleared at the start of each loadAd and set only when a load returns a non-empty list, so it
     * stays false after a failed or empty load.
     */
    private boolean isReady = false;
    /**
     * Chosen on each loadAd and read later inside the feed callback to decide which path the
     * loaded ads take.
     */
    private boolean isSupportRenderControl=false;

    public TouTiaoNativeUnifiedAdapter() {
        nativeADDataList = new ArrayList<>();
    }

    @Override
    public void initWithAdConnector(WindAdBaseConnector windAdBaseConnector) {
        mWindAdConnector = (WindAdNativeConnector) windAdBaseConnector;
    }

    private WindAdNativeConnector getWindVideoAdConnector() {
        return mWindAdConnector;
    }

    @Override
    public void onCreate(Activity activity) {
        
    }

    @Override
    public void onStart(Activity activity) {
        
    }

    @Override
    public void onResume(Activity activity) {
        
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

    @Override
    public void initializeSdk(Context context, ADStrategy adStrategy) {
        try {
            // A failure is only logged and never reaches the connector; isInit reads the proxy's
            // state, so a failed init shows up there instead.
            ToutiaoAdapterProxy.getInstance().initializeSdk(context, adStrategy);
        } catch (Throwable e) {
            SigmobLog.e("init tt fail : " + e.getMessage());
        }
    }

    @Override
    public void loadAd(Activity activity, ViewGroup viewGroup, WindAdRequest windAdRequest, ADStrategy adStrategy) {
        try {
            // Both flags are reset before anything can throw, so an exception further down still
            // leaves the adapter not ready.
            isReady = false;
            isSupportRenderControl = false;
            String placement_id = adStrategy.getPlacement_id();
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placement_id);


            final TTAdNative ttAdNative = ToutiaoAdapterProxy.getInstance().getTTAdNative();

            AdSlot.Builder builder = new AdSlot.Builder()
                    .setCodeId(placement_id)
                    .setImageAcceptedSize(640, 320)
                    .setAdCount(windAdRequest.getAdCount())
                    .setSupportDeepLink(true)
                    .setUserID("");

            Object template_type = adStrategy.getOptions().get("templateType");

            // A missing or empty value, or the String "0", selects render control; the tests
            // compare against Strings, so a non-String value such as Integer 0 does not match, and
            // any other value leaves render control off.
            if (template_type == null || template_type.equals("") || template_type.equals("0")) {
                //代表广告类型选择自渲染
                builder.supportRenderControl();
                builder.setExpressViewAcceptedSize(350, 300);
                isSupportRenderControl = true;
            }

            // The listener captures placement_id and adStrategy from this call, so its error and
            // success reports name the placement that was requested.
            ttAdNative.loadFeedAd(builder.build(), new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int code, String message) {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onError:" + code + ":" + message);
                    if (getWindVideoAdConnector() != null) {
                        WindAdAdapterError windAdAdapterError = new WindAdAdapterError(code, message + " codeId " + placement_id);
                        getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, windAdAdapterError);
                    }
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> ads) {

                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onFeedAdLoad()");

                    // An empty or null result counts as a load failure with code 0, and isReady
                    // stays false.
                    if (ads == null || ads.isEmpty()) {
                        if (getWindVideoAdConnector() != null) {
                            WindAdAdapterError windAdAdapterError = new WindAdAdapterError(0, "ads is null or size be 0 " + placement_id);
                            getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, windAdAdapterError);
                        }
                        return;
                    }

                    isReady = true;

                    // A new list on each successful load, so a list handed on earlier stays as it
                    // is, and a late render callback of an earlier load adds only to its own list.
                    final List<NativeADData> loadList = nativeADDataList = new ArrayList<>();
                    Log.d("lance","-------------isSupportRenderControl-----------"+isSupportRenderControl);
                    for (int i = 0; i < ads.size(); i++) {
                        TTFeedAd ad = ads.get(i);

                        // On this path an item enters the list only when its render callback
                        // fires, and the callback that adds the last item reports the success.
                        if (isSupportRenderControl) {
                            ad.setExpressRenderListener(new TTNativeAd.ExpressRenderListener() {
                                @Override
                                public void onRenderSuccess(View view, float width, float height, boolean isSuccess) {
                                    Log.d("lance","-------------onRenderSuccess-----------"+isSuccess);
                                    TouTiaoNativeAdData touTiaoNativeAdData = new TouTiaoNativeAdData(ad, adAdapter, adStrategy, mWindAdConnector);
                                    loadList.add(touTiaoNativeAdData);
                                    // Example: with three ads, the third render callback brings
                                    // loadList to size three and triggers the single success
                                    // report; while fewer callbacks have arrived, nothing is
                                    // reported for this load.
                                    if (loadList.size() == ads.size() && getWindVideoAdConnector() != null) {
                                        getWindVideoAdConnector().adapterDidLoadNativeAdSuccessAd(adAdapter, adStrategy, loadList);
                                    }
                                }
                            });
                            ad.render();
                        } else {
                            TouTiaoNativeAdData touTiaoNativeAdData = new TouTiaoNativeAdData(ad, adAdapter, adStrategy, mWindAdConnector);
                            nativeADDataList.add(touTiaoNativeAdData);
                        }
                    }

                    // Without render control, success is reported straight after the loop.
                    if (!isSupportRenderControl && getWindVideoAdConnector() != null) {
                        getWindVideoAdConnector().adapterDidLoadNativeAdSuccessAd(adAdapter, adStrategy, nativeADDataList);
                    }
                }
            });


        } catch (Throwable t) {
            // Any throw while preparing the request, such as from a null strategy or options map,
            // becomes a load failure with code 0 and the throwable's message.
            SigmobLog.e("tt load ", t);
            if (getWindVideoAdConnector() != null) {
                WindAdAdapterError windAdAdapterError = new WindAdAdapterError(0, t.getMessage());
                getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, windAdAdapterError);
            }
        }
    }

    @Override
    public boolean isReady(ADStrategy adStrategy) {
        // Ignores its argument and returns the flag set by the most recent load.
        return isReady;
    }

    @Override
    public void presentVideoAd(Activity activity, ViewGroup parentView, ADStrategy adStrategy) {
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isInit() {
        // Delegates to the shared proxy, so both adapters in this package report the same
        // initialization state.
        return ToutiaoAdapterProxy.getInstance().isInit();
    }

    @Override
    public int getAdapterVersion() {
        return adapterVersion;
    }

}
