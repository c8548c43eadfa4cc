/*
 * Connects the Sigmob ad connector to a OneWay rewarded video ad. initWithAdConnector must come
 * first, because load, play, click, close and failure reports all go through that connector and
 * are skipped when it is null. loadAd creates an OWRewardedAd whose listener forwards SDK events,
 * and it records when playback finishes so the close report can say whether the reward was earned.
 * presentVideoAd plays the ad only when isReady holds. The per-placement busy flag lives in
 * OneWayAdapterProxy and is shared with the interstitial adapter, so one placement id never has
 * two loads running at once.
 */
package com.sigmob.oneway;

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

import mobi.oneway.export.Ad.OWRewardedAd;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class OneWayRewardVideoAdapter extends WindAdAdapter {


    private WindAdConnector mWindAdConnector;
    private OWRewardedAd owRewardedAd;
    /**
     * This adapter, passed to the connector from inside the anonymous listener, where 'this' would
     * mean the listener.
     */
    private WindAdAdapter adAdapter = this;
    /**
     * Fixed value returned by getAdapterVersion.
     */
    private int adapterVersion = 3100;
    /**
     * Set false at each load and true by onAdFinish; onAdClose passes it on, so closing without a
     * finish event reports false.
     */
    private boolean mIsComplete;
    /**
     * Placement id of the latest started load, used by destroy to clear the busy flag.
     */
    private String mCodeId;

    @Override
    public void initWithAdConnector(WindAdBaseConnector adConnector) {
        // Throws ClassCastException if the framework supplies a connector that is not a
        // WindAdConnector.
        this.mWindAdConnector = (WindAdConnector) adConnector;
    }

    private WindAdConnector getWindVideoAdConnector() {
        return mWindAdConnector;
    }

    @Override
    public void initializeSdk(Context context, ADStrategy adStrategy) {
        try {
            // Configuration happens once through the proxy; failures are only logged and never
            // reach the connector.
            OneWayAdapterProxy.getInstance().initializeSdk(context, adStrategy, getWindVideoAdConnector(), adAdapter);
        } catch (Throwable throwable) {
            SigmobLog.e("init OneWay fail : " + throwable.getMessage());
        }
    }

    /**
     * Step order: validate input, refuse a placement that is already loading, build the ad with
     * its listener, mark the placement busy, then start the load. The busy mark is cleared on
     * close, on SDK error, by failToOut, or at destroy.
     */
    @Override
    public void loadAd(Activity activity, ViewGroup viewGroup, final WindAdRequest windRequest, final ADStrategy adStrategy) {
        // Empty before assignment, so if getPlacement_id throws, the catch passes "" to failToOut
        // and no busy flag is changed.
        String codeId = "";
        try {
            mIsComplete = false;
            codeId = adStrategy.getPlacement_id();
            SigmobLog.i(this.getClass().getSimpleName() + " loadAd:" + codeId);
            // Without an activity or placement id, the failure is reported at once and no rewarded
            // ad is built.
            if (activity == null || TextUtils.isEmpty(codeId)) {
                failToOut(0, this.getClass().getSimpleName() + " loadAd need activity or codeId", adStrategy, codeId);
                return;
            }
            // 此处需要判断placementId信号 并且只允许广告拉取时同时只有一个请求
            if(OneWayAdapterProxy.getInstance().isLoading(codeId)){
                // An empty id leaves the running load's busy flag as it is.
                failToOut(0, "OneWay not support one placementId load at same time", adStrategy, "");
                return;
            }
            // codeId 不是 effectively final，匿名内部类中使用其副本
            String id = codeId;
            mCodeId = codeId;
            // Replaces any earlier rewarded ad held here; the listener keeps id and adStrategy
            // from this call.
            owRewardedAd = new OWRewardedAd(activity, codeId, new OWRewardedAdListener() {
                @Override
                public void onAdReady() {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdReady()");
                    if (getWindVideoAdConnector() != null) {
                        getWindVideoAdConnector().adapterDidLoadAdSuccessAd(adAdapter, adStrategy);
                    }
                }

                @Override
                public void onAdShow(String tag) {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdShow:" + tag);
                    if (getWindVideoAdConnector() != null) {
                        getWindVideoAdConnector().adapterDidStartPlayingAd(adAdapter, adStrategy);
                    }
                }

                @Override
                public void onAdClick(String tag) {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdClick:" + tag);
                    if (getWindVideoAdConnector() != null) {
                        getWindVideoAdConnector().adapterDidAdClick(adAdapter, adStrategy);
                    }
                }

                @Override
                public void onAdClose(String tag, OnewayAdCloseType onewayAdCloseType) {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdClose:" + tag + ",type:" + onewayAdCloseType);
                    if (getWindVideoAdConnector() != null) {
                        // Clears the busy flag only when a connector exists, before the connector
                        // is told the ad closed.
                        OneWayAdapterProxy.getInstance().setLoading(id, false);
                        getWindVideoAdConnector().adapterDidCloseAd(adAdapter, adStrategy, mIsComplete);
                    }
                }

                @Override
                public void onAdFinish(String tag, OnewayAdCloseType onewayAdCloseType, String sessionId) {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdFinish:" + tag + ",s1:" + sessionId + ",type:" + onewayAdCloseType);
                    // Marks playback as finished; the following close then reports completion
                    // true.
                    mIsComplete = true;
                }

                @Override
                public void onSdkError(OnewaySdkError onewaySdkError, String message) {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onSdkError:" + onewaySdkError + ":" + message);
                    // Uses the error's enum ordinal as the code and clears this placement's flag
                    // through failToOut.
                    failToOut(onewaySdkError.ordinal(), message + " codeId " + id, adStrategy, id);
                }
            });
            // Set before loadAd, so a callback that clears the flag during the call keeps the
            // placement free afterwards.
            OneWayAdapterProxy.getInstance().setLoading(codeId, true);
            owRewardedAd.loadAd();
        } catch (Throwable throwable) {
            SigmobLog.e("OneWay loadAd fail:", throwable);
            // Clears the flag of whatever placement id was read before the throw, then reports the
            // failure.
            failToOut(0, throwable.getMessage(), adStrategy, codeId);
        }
    }


    /**
     * Clears id's busy flag and reports a load failure, but only while a connector exists;
     * otherwise the flag stays set. An empty id is ignored by setLoading.
     */
    private void failToOut(int error, String msg, ADStrategy adStrategy, String id) {
        if (getWindVideoAdConnector() != null) {
            OneWayAdapterProxy.getInstance().setLoading(id, false);
            WindAdAdapterError adError = new WindAdAdapterError(error, msg);
            getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, adError);
        }
    }


    @Override
    public boolean isReady(ADStrategy adStrategy) {
        try {
            if (owRewardedAd != null) {
                return owRewardedAd.isReady();
            }
        } catch (Throwable throwable) {
            SigmobLog.e("OneWay isReady fail:", throwable);
        }
        return false;
    }

    @Override
    public void presentVideoAd(Activity activity, ViewGroup viewGroup, ADStrategy adStrategy) {
        try {
            String placement_id = adStrategy.getPlacement_id();
            SigmobLog.i(this.getClass().getSimpleName() + " presentVideoAd:" + placement_id);
            // Plays only a built, ready ad; otherwise it reports a play failure with code 0 and
            // the not-ready message.
            if (owRewardedAd != null && owRewardedAd.isReady()) {
                owRewardedAd.show(activity);
            } else {
                if (getWindVideoAdConnector() != null) {
                    WindAdAdapterError adError = new WindAdAdapterError(0, WindAdError.ERROR_SIGMOB_NOT_READY.getMessage());
                    getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, adError);
                }
            }
        } catch (Throwable throwable) {
            // An exception thrown while showing is logged and reported as a play failure with its
            // message.
            SigmobLog.e("OneWay showAd fail:", throwable);
            if (getWindVideoAdConnector() != null) {
                WindAdAdapterError adError = new WindAdAdapterError(0, throwable.getMessage());
                getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, adError);
            }
        }
    }

    @Override
    public void destroy() {
        //释放内存
        if (owRewardedAd != null) {
            // Drops the reference and frees the placement for a later load.
            OneWayAdapterProxy.getInstance().setLoading(mCodeId, false);
            owRewardedAd = null;
        }
    }

    @Override
    public boolean isInit() {
        // Uses the shared proxy flag, true once any OneWay adapter has configured the SDK.
        return OneWayAdapterProxy.getInstance().isInit();
    }

    /**
     * 获取当前适配器版本所对应Android SDK版本
     */
    @Override
    public int getAdapterVersion() {
        return adapterVersion;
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
}
