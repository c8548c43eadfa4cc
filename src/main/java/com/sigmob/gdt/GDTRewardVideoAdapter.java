/*
 * Bridges the WindAd mediation layer to a RewardVideoAD reward video. loadAd builds the ad with an
 * anonymous listener and starts loading it. The listener's callbacks report load, start, click,
 * close and failure to the connector set by initWithAdConnector. isReady and presentVideoAd gate
 * on the same load flag, the ad's hasShown state and its expiry before anything is shown. The
 * per-ad flags are reset on each load and shared by the listener, presentVideoAd and the activity
 * lifecycle hooks. When the strategy asks for an extra close callback, onDestroy may also report
 * the close, and mIsCloseToOut lets only one of the two paths report it.
 */
package com.sigmob.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.ads.ADActivity;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdBaseConnector;
import com.sigmob.windad.base.WindAdConnector;

import java.util.Map;

public class GDTRewardVideoAdapter extends WindAdAdapter {


    private WindAdConnector mWindAdConnector;
    private Context mContext;
    private ADStrategy mADStrategy;
    /**
     * Holds this adapter so the anonymous listener, where `this` means the listener, can pass the
     * adapter to the connector.
     */
    private WindAdAdapter adAdapter = GDTRewardVideoAdapter.this;
    private int adapterVersion = 3500;
    private RewardVideoAD rewardVideoAD;

    /**
     * Counts ADActivity instances from com.qq.e.ads that were created but not yet destroyed;
     * onDestroy may report a close when it drops back to zero.
     */
    private int adActivityCount = 0;
    /**
     * Set only in onADLoad, and only when a connector exists; onError also reads it to choose
     * between a load failure and a play failure.
     */
    private boolean isReady = false;
    /**
     * Set by onReward and passed to adapterDidCloseAd as the completion argument of whichever path
     * reports the close.
     */
    private boolean mIsComplete = false;
    /**
     * Guards extra-close mode so the close reaches the connector once, whether onADClose or
     * onDestroy gets there first.
     */
    private boolean mIsCloseToOut = false;


    /**
     * Set by onADShow; onDestroy reports a close only after the ad has shown.
     */
    private boolean mIsShown = false;
    /**
     * True only when the strategy options hold "showDownloadDialog" equal to "1"; onADLoad reads
     * it to attach the download confirm listener.
     */
    private boolean showDownloadDialog = false;

    @Override
    public void initWithAdConnector(WindAdBaseConnector adConnector) {
        mWindAdConnector = (WindAdConnector) adConnector;
    }

    @Override
    public void initializeSdk(Context context, ADStrategy adStrategy) {
        this.mContext = context;
        this.mADStrategy = adStrategy;
        GDTAdapterProxy.getInstance().initializeSdk(context, adStrategy);
    }

    @Override
    public void loadAd(Activity activity, ViewGroup adContainer, WindAdRequest adRequest, final ADStrategy adStrategy) {

        try {
            this.mADStrategy = adStrategy;

            // Every load resets these flags so a previous ad's ready, reward, shown or closed
            // state cannot carry over to the new ad.
            isReady = false;
            mIsComplete = false;
            mIsCloseToOut = false;
            mIsShown = false;
            showDownloadDialog = false;

            final String placeId = this.mADStrategy.getPlacement_id();


            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placeId);
            // Uses mContext from initializeSdk, so initializeSdk must run before loadAd.
            rewardVideoAD = new RewardVideoAD(mContext, placeId, new RewardVideoADListener() {

                @Override
                public void onADLoad() {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onADLoad()");
                    // showDownloadDialog is set after the ad is constructed but before loadAD, so
                    // it is already decided when this load callback reads it.
                    if (null != rewardVideoAD && showDownloadDialog) {
                        rewardVideoAD.setDownloadConfirmListener(GDTAdapterProxy.DOWNLOAD_CONFIRM_LISTENER);
                    }
                    if (mWindAdConnector != null) {
                        isReady = true;
                        mWindAdConnector.adapterDidLoadAdSuccessAd(adAdapter, adStrategy);
                    }
                }

                @Override
                public void onVideoCached() {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onVideoCached()");
                }

                @Override
                public void onADShow() {
                    mIsShown = true;
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onADShow()");
                }

                @Override
                public void onADExpose() {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onADExpose()");
                    if (mWindAdConnector != null) {
                        mWindAdConnector.adapterDidStartPlayingAd(adAdapter, adStrategy);
                    }

                }

                @Override
                public void onReward(Map<String, Object> map) {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onReward()");
                    mIsComplete = true;

                }

                @Override
                public void onADClick() {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onADClick()");

                    if (mWindAdConnector != null) {
                        mWindAdConnector.adapterDidAdClick(adAdapter, adStrategy);
                    }

                }

                @Override
                public void onVideoComplete() {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onVideoComplete()");
                }

                @Override
                public void onADClose() {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onADClose()");
                    // In extra-close mode onDestroy can also report the close, so the flag stops a
                    // second report. Otherwise each onADClose is forwarded.
                    if (mADStrategy.isExtraCloseCallBack()) {

                        if (mWindAdConnector != null && !mIsCloseToOut) {

                            mWindAdConnector.adapterDidCloseAd(adAdapter, adStrategy, mIsComplete);
                            mIsCloseToOut = true;
                        }
                    } else {
                        if (mWindAdConnector != null) {
                            mWindAdConnector.adapterDidCloseAd(adAdapter, adStrategy, mIsComplete);
                        }

                    }


                }

                @Override
                public void onError(AdError adError) {

                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onError " + adError.getErrorCode() + ":" + adError.getErrorMsg());
                    WindAdAdapterError error = new WindAdAdapterError(adError.getErrorCode(), adError.getErrorMsg());

                    // An error after a successful load comes from playing, so it is reported as a
                    // play failure; before that it is a load failure.
                    if (isReady) {
                        failToPlaying(adStrategy, error);
                    } else {
                        failToLoad(adStrategy, error);
                    }
                }
            }, false);

            Map<String, Object> adStrategyOptions = adStrategy.getOptions();
            if (adStrategyOptions != null) {
                Object download = adStrategyOptions.get("showDownloadDialog");
                if (null != download) {
                    // Only a String "1" matches here; for example, an Integer 1 in the options
                    // leaves the dialog off.
                    if (download.equals("1")) {
                        showDownloadDialog = true;
                    }
                }
            }

            rewardVideoAD.loadAD();

        } catch (Throwable throwable) {
            SigmobLog.i(getClass().getSimpleName() + " catch throwable " + throwable);

            // Any throwable from building or loading the ad, including from the constructor,
            // becomes a load failure with code 0.
            WindAdAdapterError error = new WindAdAdapterError(0, throwable.getMessage());
            failToLoad(adStrategy, error);
        }
    }

    @Override
    public boolean isReady(ADStrategy adStrategy) {
        try {
            if (!isReady) {
                SigmobLog.e("GDT isReady false ");
                return false;
            }

            if (null == rewardVideoAD) {
                SigmobLog.e("GDT isReady false rewardVideoAD is null ");
                return false;
            }
            if (isAdExpire(rewardVideoAD.getExpireTimestamp())) {
                SigmobLog.e("GDT isReady false ad is Expire  ");
                return false;
            }
            if (rewardVideoAD.hasShown()) {
                SigmobLog.e("GDT isReady false ad is hasShown  ");
                return false;
            }

        } catch (Throwable throwable) {
            SigmobLog.e("GDT isReady error", throwable);
            return false;
        }

        return true;
    }

    @Override
    public void presentVideoAd(Activity activity, ViewGroup adContainer, ADStrategy adStrategy) {
        try {
            this.mADStrategy = adStrategy;
            SigmobLog.i(getClass().getSimpleName() + " presentVideoAd " + this.mADStrategy.getPlacement_id());
            // The same conditions as isReady are checked, but each failing case is reported to the
            // connector as a play failure instead of returning false.
            if (!isReady || rewardVideoAD == null) {

                failToPlaying(adStrategy, new WindAdAdapterError(0, "成功加载广告后再进行广告展示！"));

            } else if (rewardVideoAD.hasShown()) {

                failToPlaying(adStrategy, new WindAdAdapterError(0, "此条广告已经展示过，请再次请求广告后进行广告展示！"));
            } else if (isAdExpire(rewardVideoAD.getExpireTimestamp())) {

                failToPlaying(adStrategy, new WindAdAdapterError(0, "激励视频广告已过期，请再次请求广告后进行广告展示！"));
            } else {
                rewardVideoAD.showAD();
            }
        } catch (Throwable throwable) {
            failToPlaying(adStrategy, new WindAdAdapterError(0, this.getClass().getSimpleName() + " catch " + throwable.getMessage()));
        }
    }

    private void failToLoad(ADStrategy strategy, WindAdAdapterError error) {
        if (this.mWindAdConnector != null) {
            this.mWindAdConnector.adapterDidFailToLoadAd(this.adAdapter, strategy, error);
        }

    }

    private void failToPlaying(ADStrategy strategy, WindAdAdapterError error) {


        if (this.mWindAdConnector != null) {
            this.mWindAdConnector.adapterDidFailToPlayingAd(this.adAdapter, strategy, error);
        }
    }

    // Treats the ad as expired one second before its actual expiry time.
    private boolean isAdExpire(long expireTimestamp) {
        // Compares against SystemClock.elapsedRealtime(), so the timestamp is read on that clock.
        // For example, an expiry of 60000 ms counts as expired from 59000 ms onward.
        return SystemClock.elapsedRealtime() >= expireTimestamp - 1000;
    }

    @Override
    public void destroy() {
        // Only the ad reference is dropped and the flags stay as they are; isReady and
        // presentVideoAd then fail on their null check.
        if (null != rewardVideoAD) {
            rewardVideoAD = null;
        }
    }

    @Override
    public boolean isInit() {
        return GDTAdapterProxy.getInstance().isInit();
    }

    @Override
    public int getAdapterVersion() {
        return adapterVersion;
    }

    @Override
    public void onCreate(Activity activity) {


        SigmobLog.e(getClass().getSimpleName() + " GDT onCreate activity:" + activity.getClass().getName());
        String activityName = activity.getClass().getName();
        // Counts only ADActivity instances whose class name starts with com.qq.e.ads, and
        // onDestroy uses the same test, so the two stay balanced.
        if (activity instanceof ADActivity && activityName.startsWith("com.qq.e.ads")) {
            adActivityCount++;
            SigmobLog.e(getClass().getSimpleName() + "GDT onCreate activity:" + activity.getClass().getSimpleName() + "-" + adActivityCount);
        }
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

        try {

            SigmobLog.e(getClass().getSimpleName() + " GDT onDestroy activity:" + activity.getClass().getName());
            String activityName = activity.getClass().getName();

            if (activity instanceof ADActivity && activityName.startsWith("com.qq.e.ads")) {
                adActivityCount--;
                SigmobLog.e(getClass().getSimpleName() + mADStrategy.isExtraCloseCallBack() + " GDT onDestroy activity:" + activity.getClass().getSimpleName() + "-" + adActivityCount);

                // Example: two ad activities are created, so the count is 2. The first destroy
                // leaves 1 and reports nothing. The second leaves 0 and reports the close if the
                // ad was shown and not already closed.
                if (mADStrategy.isExtraCloseCallBack() && adActivityCount == 0) {

                    if (mWindAdConnector != null && !mIsCloseToOut && mIsShown) {
                        mWindAdConnector.adapterDidCloseAd(adAdapter, mADStrategy, mIsComplete);
                        mIsCloseToOut = true;
                        adActivityCount = 0;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here is printed and not rethrown to the lifecycle caller.
            e.printStackTrace();

        }
    }
}
