/*
 * Loads and shows a rewarded video through the TTAdNative held by ToutiaoAdapterProxy and passes
 * its events on to a WindAdConnector. loadAd resets the per-ad flags, builds the slot from the
 * strategy options and registers a listener. The loaded ad is stored as soon as it arrives, but
 * the adapter becomes ready only when the cached callback fires. presentVideoAd shows the stored
 * ad only when both the ad and the ready flag are set. A close is reported from the ad's close
 * callback or from onDestroy of the SDK's standard activity; when the strategy enables the extra
 * close callback, mIsCloseToOut keeps this to one report per load.
 */
package com.sigmob.toutiao;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.adapter.activity.TTStandardActivity;
import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdBaseConnector;
import com.sigmob.windad.base.WindAdConnector;

public class TouTiaoRewardVideoAdapter extends WindAdAdapter {

    /**
     * Gives the anonymous listeners a reference to this adapter to pass to the connector, since
     * this inside them would mean the listener.
     */
    private WindAdAdapter adAdapter = this;
    private WindAdConnector mWindAdConnector;
    /**
     * Holds the last strategy passed to initializeSdk, loadAd or presentVideoAd; onAdClose and
     * onDestroy read it to decide whether the extra close callback applies.
     */
    private ADStrategy mADStrategy;

    private int adapterVersion = 3520;
    /**
     * Set when the load callback delivers an ad and cleared by destroy; isReady and presentVideoAd
     * both need it non-null.
     */
    private TTRewardVideoAd ttRewardVideoAd;

    private boolean isReady = false;

    //奖励已验证
    private boolean mIsComplete;
    /**
     * Becomes true once a close has been sent in extra close callback mode, so whichever of
     * onAdClose and onDestroy runs second sends nothing.
     */
    private boolean mIsCloseToOut;
    /**
     * Set in onAdShow; onDestroy reports a close only after this callback has fired for the
     * current load.
     */
    private boolean mIsShown;

    @Override
    public void initWithAdConnector(WindAdBaseConnector windAdBaseConnector) {
        mWindAdConnector = (WindAdConnector) windAdBaseConnector;
    }

    private WindAdConnector getWindVideoAdConnector() {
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
    public void initializeSdk(Context context, ADStrategy adStrategy) {
        try {

            // Stored before init so that onDestroy has a strategy to read even if no load has run
            // yet.
            this.mADStrategy = adStrategy;
            ToutiaoAdapterProxy.getInstance().initializeSdk(context, adStrategy);
        } catch (Throwable e) {
            SigmobLog.e("init tt fail : " + e.getMessage());
        }
    }

    @Override
    public void loadAd(Activity activity, ViewGroup viewGroup, WindAdRequest windAdRequest, ADStrategy adStrategy) {
        try {
            mADStrategy = adStrategy;
            // Readiness, reward, close and shown tracking all start fresh for each load.
            isReady = false;
            mIsComplete = false;
            mIsCloseToOut = false;
            mIsShown = false;

            String placement_id = adStrategy.getPlacement_id();

            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placement_id);

            TTAdNative.RewardVideoAdListener rewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {

                @Override
                public void onError(int code, String message) {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onError()");
                    if (getWindVideoAdConnector() != null) {
                        WindAdAdapterError windAdAdapterError = new WindAdAdapterError(code, message + " codeId " + placement_id);
                        getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, windAdAdapterError);
                    }
                }

                @Override
                public void onRewardVideoAdLoad(final TTRewardVideoAd ttRewardVideoAd) {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onRewardVideoAdLoad()");
                    // Kept before the listeners are attached, but the adapter is still not ready
                    // until onRewardVideoCached delivers the ad.
                    TouTiaoRewardVideoAdapter.this.ttRewardVideoAd = ttRewardVideoAd;

                    ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            mIsShown = true;
                            SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdShow()");
                            if (getWindVideoAdConnector() != null) {
                                getWindVideoAdConnector().adapterDidStartPlayingAd(adAdapter, adStrategy);
                            }
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdVideoBarClick()");
                            if (getWindVideoAdConnector() != null) {
                                getWindVideoAdConnector().adapterDidAdClick(adAdapter, adStrategy);
                            }
                        }

                        @Override
                        public void onAdClose() {
                            SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdClose()");
                            // In extra close callback mode the close is sent once per load and may
                            // already have gone out from onDestroy; otherwise every onAdClose is
                            // forwarded. The reward flag sent is whatever onRewardVerify last set,
                            // or false if it has not fired for this load.
                            if (mADStrategy.isExtraCloseCallBack()) {
                                if (getWindVideoAdConnector() != null && !mIsCloseToOut) {
                                    //关闭广告
                                    getWindVideoAdConnector().adapterDidCloseAd(adAdapter, adStrategy, mIsComplete);
                                    mIsCloseToOut = true;
                                }
                            } else {
                                if (getWindVideoAdConnector() != null) {
                                    //关闭广告
                                    getWindVideoAdConnector().adapterDidCloseAd(adAdapter, adStrategy, mIsComplete);
                                }
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            SigmobLog.i(adAdapter.getClass().getSimpleName() + " onVideoComplete()");
                        }

                        @Override
                        public void onVideoError() {
                            SigmobLog.i(adAdapter.getClass().getSimpleName() + " onVideoError()");
                            // A playback error is reported as a play failure with code 0; it
                            // changes neither isReady nor the close state.
                            if (getWindVideoAdConnector() != null) {
                                WindAdAdapterError windAdAdapterError = new WindAdAdapterError(0, "tt onVideoError codeId " + placement_id);
                                getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, windAdAdapterError);
                            }
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                            SigmobLog.i(adAdapter.getClass().getSimpleName() + " onRewardVerify " + rewardVerify);
                            // Only the verify result is kept; the amount, name and error arguments
                            // are not used.
                            mIsComplete = rewardVerify;
                        }

                        @Override
                        public void onSkippedVideo() {
                            SigmobLog.i(adAdapter.getClass().getSimpleName() + " onSkippedVideo()");
                        }
                    });
                    // Every download callback is empty, so no download progress is passed to the
                    // connector.
                    ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }
                    });
                }

                // This overload does nothing; readiness comes only from the overload that receives
                // the ad.
                @Override
                public void onRewardVideoCached() {

                }

                @Override
                public void onRewardVideoCached(final TTRewardVideoAd ttRewardVideoAd) {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onRewardVideoCached()");
                    // A null ad leaves isReady false and sends nothing to the connector.
                    if (ttRewardVideoAd != null) {
                        isReady = true;
                        if (getWindVideoAdConnector() != null) {
                            getWindVideoAdConnector().adapterDidLoadAdSuccessAd(adAdapter, adStrategy);
                        }
                    }
                }

            };

            final TTAdNative ttAdNative = ToutiaoAdapterProxy.getInstance().getTTAdNative();

            AdSlot.Builder builder = new AdSlot.Builder().setCodeId(placement_id).setSupportDeepLink(true).setUserID("");

            Object template_type = adStrategy.getOptions().get("templateType");

            // A missing or empty value, or the String "0", sets the express view size; any other
            // value, including a non-String such as Integer 0, leaves it unset.
            if (template_type == null || template_type.equals("") || template_type.equals("0")) {
                //代表广告支持模版类型
                builder.setExpressViewAcceptedSize(500, 500);
            }

            Object showDownloadDialog = adStrategy.getOptions().get("showDownloadDialog");

            // Only the String "1" selects download type 1; a missing value or any other value,
            // including Integer 1, gives 0.
            if (showDownloadDialog != null && showDownloadDialog.equals("1")) {
                builder.setDownloadType(1);
            } else {
                builder.setDownloadType(0);
            }

            // Results arrive later through rewardVideoAdListener; the catch below handles
            // exceptions thrown while preparing or starting the request.
            ttAdNative.loadRewardVideoAd(builder.build(), rewardVideoAdListener);
        } catch (Throwable t) {
            SigmobLog.e("tt load ", t);
            if (getWindVideoAdConnector() != null) {
                WindAdAdapterError windAdAdapterError = new WindAdAdapterError(0, t.getMessage());
                getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, windAdAdapterError);
            }
        }
    }

    @Override
    public boolean isReady(ADStrategy adStrategy) {
        try {
            // Both the flag and the stored ad are required, so after destroy this returns false
            // even if the last load reached the cached state.
            if (isReady && ttRewardVideoAd != null) {
                return true;
            }
        } catch (Throwable e) {
            SigmobLog.e("rewardedAd isReady", e);
        }
        return false;
    }

    @Override
    public void presentVideoAd(Activity activity, ViewGroup parentView, ADStrategy adStrategy) {
        try {
            SigmobLog.i(getClass().getSimpleName() + " presentVideoAd " + adStrategy.getPlacement_id());
            mADStrategy = adStrategy;
            // isReady is not cleared by showing; it changes only on the next loadAd.
            if (ttRewardVideoAd != null && isReady) {
                ttRewardVideoAd.showRewardVideoAd(activity);
            } else {
                if (getWindVideoAdConnector() != null) {
                    // Reported when no ready ad is held, for example before any load has been
                    // cached or after destroy.
                    WindAdAdapterError windAdAdapterError = new WindAdAdapterError(0, "成功加载广告后再进行广告展示！");
                    getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, windAdAdapterError);
                }
            }
        } catch (Throwable t) {
            SigmobLog.e("tt show ", t);
            if (getWindVideoAdConnector() != null) {
                WindAdAdapterError windAdAdapterError = new WindAdAdapterError(0, t.getMessage());
                getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, windAdAdapterError);
            }
        }
    }

    @Override
    public void destroy() {
        // With the reference dropped, isReady and presentVideoAd treat the adapter as having no ad
        // until the next load delivers one.
        if (ttRewardVideoAd != null) {
            ttRewardVideoAd = null;
        }
    }

    @Override
    public boolean isInit() {
        return ToutiaoAdapterProxy.getInstance().isInit();
    }

    @Override
    public int getAdapterVersion() {
        return adapterVersion;
    }

    @Override
    public void onDestroy(Activity activity) {
        try {
            // Runs for any activity; the checks below limit the close report to the SDK's standard
            // activity.
            SigmobLog.e(getClass().getSimpleName() + " onDestroy " + activity.getClass().getSimpleName());
            // Without extra close callback mode this method sends nothing and closes come only
            // from onAdClose; if no strategy has been stored yet, the resulting exception is
            // caught below.
            if (mADStrategy.isExtraCloseCallBack()) {
                String name = activity.getClass().getName();
                TTAdNative ttAdNative = ToutiaoAdapterProxy.getInstance().getTTAdNative();
                // package prefix (first two segments) of the SDK implementation class
                String cla = ttAdNative.getClass().getName();
                // Example: for a class name "a.b.C" the first dot is at 1, the next dot is at 1
                // within the rest "b.C", so index becomes 1 + 1 + 1 = 3 and cla is "a.b"; with a
                // single dot, as in "a.B", index becomes 1 + (-1) + 1 = 1 and cla is "a".
                int index = cla.indexOf(".");
                index = index + cla.substring(index + 1).indexOf(".") + 1;
                cla = cla.substring(0, index);

                // The close is sent only when the destroyed activity is a TTStandardActivity whose
                // class name starts with the SDK's package prefix, the ad was shown and no close
                // has gone out for this load, so destroying any other activity sends nothing.
                if (activity instanceof TTStandardActivity) {
                    if (name.startsWith(cla)) {
                        if (getWindVideoAdConnector() != null && !mIsCloseToOut && mIsShown) {
                            //关闭广告
                            getWindVideoAdConnector().adapterDidCloseAd(adAdapter, mADStrategy, mIsComplete);
                            mIsCloseToOut = true;
                        }
                    }
                }

            }
        } catch (Exception e) {
            // An exception here, including one from a missing strategy, is printed and swallowed,
            // so it does not reach the caller.
            e.printStackTrace();
        }
    }
}
