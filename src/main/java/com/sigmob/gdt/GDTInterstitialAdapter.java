/*
 * Adapts the library's UnifiedInterstitialAD to the WindAdAdapter contract. loadAd builds the ad
 * with a listener, applies video options from the strategy's option map, and uses the "subType"
 * option to choose a full-screen or a normal load. presentVideoAd shows the ad only after a render
 * success has set isReady. The listener turns ad events into connector calls for load success,
 * load or play failure, start of play, click and close. Per-load flags are reset on each load and
 * are shared by the listener and the activity lifecycle hooks, which may also report the close.
 */
package com.sigmob.gdt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qq.e.ads.ADActivity;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdBaseConnector;
import com.sigmob.windad.base.WindAdConnector;

import java.util.Map;

public class GDTInterstitialAdapter extends WindAdAdapter {
    /**
     * Set only in onRenderSuccess and cleared on each load. It gates presentVideoAd and decides
     * whether later errors count as load failures or play failures.
     */
    private boolean isReady;
    /**
     * Lets the anonymous listener hand the adapter itself, rather than the listener object, to the
     * connector.
     */
    private WindAdAdapter adAdapter = this;
    private int adapterVersion = 3500;
    private WindAdConnector mWindAdConnector;
    private UnifiedInterstitialAD unifiedInterstitialAD;
    /**
     * Set by updateStatus, and true only when subType is "1". It selects loadFullScreenAD and
     * showFullScreenAD over loadAD and show.
     */
    private boolean isVideoInterstitial;
    private ADStrategy mADStrategy;
    /**
     * Number of live library ADActivity instances counted through onCreate and onDestroy.
     * onDestroy reports the close when this count drops back to zero.
     */
    private int adActivityCount = 0;
    /**
     * Reset to false on each load and passed as the completion flag of every close callback.
     */
    private boolean mIsComplete;
    /**
     * In extra-close mode, this limits adapterDidCloseAd to one call per load, whichever of
     * onADClosed or onDestroy comes first.
     */
    private boolean mIsCloseToOut;
    /**
     * Set by onADOpened. onDestroy reports a close only when this is true, so an ADActivity
     * destroyed before the ad opened raises no close.
     */
    private boolean mIsShown = false;
    private boolean showDownloadDialog = false;

    @Override
    public void initWithAdConnector(WindAdBaseConnector connector) {
        // The connector must be a WindAdConnector; any other type throws ClassCastException here.
        this.mWindAdConnector = (WindAdConnector) connector;
    }

    @Override
    public void initializeSdk(Context context, ADStrategy adStrategy) {
        // Kept so close handling can read isExtraCloseCallBack. SDK setup itself is delegated to
        // the shared proxy singleton.
        mADStrategy = adStrategy;
        GDTAdapterProxy.getInstance().initializeSdk(context, adStrategy);
    }

    @Override
    public void loadAd(Activity activity, ViewGroup viewGroup, WindAdRequest adRequest, final ADStrategy adStrategy) {
        try {
            mADStrategy = adStrategy;
            // Clears state left by the previous ad. Otherwise a stale isReady of true would let
            // presentVideoAd show the new ad before it has rendered.
            isReady = false;
            mIsComplete = false;
            mIsCloseToOut = false;
            mIsShown = false;
            showDownloadDialog = false;
            // Without an activity no ad object is built, and the failure goes straight to the
            // connector.
            if (activity == null) {
                if (mWindAdConnector != null) {
                    WindAdAdapterError windAdAdapterError = new WindAdAdapterError(0,
                            getClass().getSimpleName() + " loadAd need activity");
                    mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, windAdAdapterError);
                }
                return;
            }

            String placement_id = adStrategy.getPlacement_id();
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placement_id);
            unifiedInterstitialAD = new UnifiedInterstitialAD(activity, placement_id, new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onADReceive()");
                }

                @Override
                public void onVideoCached() {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onVideoCached()");
                }

                @Override
                public void onADOpened() {
                	mIsShown = true;
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onADOpened()");

                }

                @Override
                public void onADExposure() {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onADExposure()");
                    // Exposure is what the connector receives as the start of play.
                    if (mWindAdConnector != null) {
                        mWindAdConnector.adapterDidStartPlayingAd(adAdapter, adStrategy);
                    }

                }

                @Override
                public void onADClicked() {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onADClicked()");
                    if (mWindAdConnector != null) {
                        mWindAdConnector.adapterDidAdClick(adAdapter, adStrategy);
                    }
                }

                @Override
                public void onADLeftApplication() {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onADLeftApplication()");
                }

                @Override
                public void onADClosed() {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onADClosed()");
                    // In extra-close mode the close is reported at most once per load. Otherwise
                    // each onADClosed reports it again.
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
                public void onRenderSuccess() {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onRenderSuccess()");
                    // The download confirmation listener is attached only when the option asked
                    // for it, and before load success is reported.
                    if (unifiedInterstitialAD != null && showDownloadDialog) {
                        unifiedInterstitialAD.setDownloadConfirmListener(GDTAdapterProxy.DOWNLOAD_CONFIRM_LISTENER);
                    }
                    // isReady is set only when a connector exists, so without one the ad never
                    // counts as ready.
                    if (mWindAdConnector != null) {
                        isReady = true;
                        mWindAdConnector.adapterDidLoadAdSuccessAd(adAdapter, adStrategy);
                    }
                }

                @Override
                public void onRenderFail() {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onRenderFail()");
                    WindAdAdapterError windAdAdapterError = new WindAdAdapterError(0,
                            adAdapter.getClass().getSimpleName() + " onRenderFail");
                    // A render failure after a successful render is reported as a play failure,
                    // not a load failure.
                    if (isReady) {
                        failToPlaying(adStrategy, windAdAdapterError);
                    } else {
                        failToLoad(adStrategy, windAdAdapterError);
                    }
                }

                @Override
                public void onNoAD(AdError error) {
                    SigmobLog.i(adAdapter.getClass().getSimpleName() + " onNoAD " + error.getErrorCode() + ":" + error.getErrorMsg());
                    // The library's error code and message are passed through unchanged.
                    WindAdAdapterError windAdAdapterError = new WindAdAdapterError(error.getErrorCode(), error.getErrorMsg());
                    if (isReady) {
                        failToPlaying(adStrategy, windAdAdapterError);
                    } else {
                        failToLoad(adStrategy, windAdAdapterError);
                    }
                }
            }, null);


            // Options are applied to the ad object before either load call starts.
            setVideoOption(unifiedInterstitialAD, adStrategy);

            // updateStatus sets isVideoInterstitial from the "subType" option, and that choice
            // decides between the full-screen and normal load calls below. A missing subType
            // ends the load with its failure.
            if (!updateStatus(adStrategy, true)) {
                return;
            }
            if (isVideoInterstitial) {
                unifiedInterstitialAD.loadFullScreenAD();
            } else {
                unifiedInterstitialAD.loadAD();
            }
        } catch (Throwable throwable) {
            // Any throwable raised during setup, including one from setVideoOption or
            // updateStatus, becomes a load failure instead of propagating.
            SigmobLog.i(getClass().getSimpleName() + " loadAd catch throwable " + throwable.getMessage());
            failToLoad(adStrategy, new WindAdAdapterError(0,
                    getClass().getSimpleName() + " loadAd catch throwable " + throwable.getMessage()));
        }
    }

    private void setVideoOption(UnifiedInterstitialAD unifiedInterstitialAD, ADStrategy adStrategy) {
        //视频相关
        Map<String, Object> optionMap = adStrategy.getOptions();
        // Object.equals is used, so only the String "1" turns the dialog on; an Integer 1 would
        // not match.
        if (optionMap != null) {
            Object showDialog = optionMap.get("showDownloadDialog");
            if (showDialog != null && showDialog.equals("1")) {
                showDownloadDialog = true;
            }
        }

        Object autoPlayPolicy = optionMap.get("autoPlayPolicy");
        Object autoPlayMuted = optionMap.get("autoPlayMuted");
        Object detailPageMuted = optionMap.get("detailPageMuted");

        VideoOption.Builder builder = new VideoOption.Builder();

        // The option values are cast to CharSequence. A non-text value throws here, and the catch
        // in loadAd reports it as a load failure.
        if (!TextUtils.isEmpty((CharSequence) autoPlayPolicy)) {
            // Matching is exact and case-sensitive. An unknown value such as "wifi" leaves the
            // builder's default policy.
            if (autoPlayPolicy.equals("WIFI")) {
                builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI);
            } else if (autoPlayPolicy.equals("ALWAYS")) {
                builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS);
            } else if (autoPlayPolicy.equals("NEVER")) {
                builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.NEVER);
            }
        }


        // Only "1" or "0" set the muting flags. Any other text leaves the builder default.
        if (!TextUtils.isEmpty((CharSequence) autoPlayMuted)) {
            if (autoPlayMuted.equals("1")) {
                builder.setAutoPlayMuted(true);
            } else if (autoPlayMuted.equals("0")) {
                builder.setAutoPlayMuted(false);
            }
        }
        if (!TextUtils.isEmpty((CharSequence) detailPageMuted)) {
            if (detailPageMuted.equals("1")) {
                builder.setDetailPageMuted(true);
            } else if (detailPageMuted.equals("0")) {
                builder.setDetailPageMuted(false);
            }
        }

        unifiedInterstitialAD.setVideoOption(builder.build());

        Object minVideoDuration = optionMap.get("minVideoDuration");  //视频最短时长
        Object maxVideoDuration = optionMap.get("maxVideoDuration");   // 视频最长时长

        // Both bounds must be present. For example, min "5" and max "30" are applied; min "3" sets
        // neither bound because 3 is below 5. A non-numeric value such as "x" falls to the catch,
        // which sets 5 and 60.
        if (!TextUtils.isEmpty((CharSequence) minVideoDuration) && !TextUtils.isEmpty((CharSequence) maxVideoDuration)) {
            try {
                int min = Integer.parseInt((String) minVideoDuration);
                int max = Integer.parseInt((String) maxVideoDuration);

                if (min >= 5 && max <= 60) {
                    unifiedInterstitialAD.setMinVideoDuration(min);
                    unifiedInterstitialAD.setMaxVideoDuration(max);
                }

            } catch (Exception e) {
                unifiedInterstitialAD.setMinVideoDuration(5);
                unifiedInterstitialAD.setMaxVideoDuration(60);
            }
        }

        // The play policy is AUTO whatever the options say.
        unifiedInterstitialAD.setVideoPlayPolicy(VideoOption.VideoPlayPolicy.AUTO);

    }

    /**
     * Returns false when subType is absent or empty, reporting a load failure if isLoad is true
     * and a play failure otherwise. A subType of "1" selects the full-screen path; any other
     * non-empty value, such as "2", selects the normal path.
     */
    public boolean updateStatus(ADStrategy adStrategy, boolean isLoad) {
        Object subType = adStrategy.getOptions().get("subType");

        SigmobLog.i(getClass().getSimpleName() + " subType: " + subType);

        if (TextUtils.isEmpty((CharSequence) subType)) {
            WindAdAdapterError error = new WindAdAdapterError(0, "can not get gdt adType");
            if (isLoad) {
                failToLoad(adStrategy, error);
            } else {
                failToPlaying(adStrategy, error);
            }
            return false;
        }

        if (subType.equals("1")) {
            isVideoInterstitial = true;
        } else {
            isVideoInterstitial = false;
        }
        return true;
    }

    @Override
    public boolean isReady(ADStrategy adStrategy) {
        // Returns true only if a render success has happened since the last load and destroy has
        // not cleared the ad object. Errors are logged, never thrown.
        boolean result = false;
        try {
            if (!isReady) {
                SigmobLog.e("GDT isReady false ");
            } else if (unifiedInterstitialAD == null) {
                SigmobLog.e("GDT isReady false unifiedInterstitialAD is null ");
            } else {
                result = true;
            }
        } catch (Throwable throwable) {
            SigmobLog.e("GDT isReady error", throwable);
        }

        return result;
    }

    @Override
    public void presentVideoAd(Activity activity, ViewGroup viewGroup, ADStrategy adStrategy) {
        try {
            mADStrategy = adStrategy;
            SigmobLog.i(getClass().getSimpleName() + " presentVideoAd " + mADStrategy.getPlacement_id());
            // Both checks are needed, because destroy drops the ad object but leaves isReady
            // unchanged.
            if (isReady && unifiedInterstitialAD != null) {
                // subType is read again at show time, so the show call matches the current
                // strategy. A missing subType is then reported as a play failure, and nothing
                // is shown.
                if (!updateStatus(adStrategy, false)) {
                    return;
                }
                if (isVideoInterstitial) {
                    unifiedInterstitialAD.showFullScreenAD(activity);
                } else {
                    unifiedInterstitialAD.show(activity);
                }
            } else {
                // Showing before a successful load is reported as a play failure.
                WindAdAdapterError error = new WindAdAdapterError(0, "成功加载广告后再进行广告展示！");
                failToPlaying(adStrategy, error);
            }
        } catch (Throwable throwable) {
            // Exceptions raised by the show calls become play failures instead of reaching the
            // caller.
            failToPlaying(adStrategy, new WindAdAdapterError(0,
                    getClass().getSimpleName() + " catch " +throwable.getMessage()));
        }
    }


    /**
     * Connector relay that does nothing when no connector has been set; failToPlaying below works
     * the same way.
     */
    private void failToLoad(ADStrategy adStrategy, WindAdAdapterError error) {
        if (mWindAdConnector != null) {
            mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, error);
        }
    }

    private void failToPlaying(ADStrategy adStrategy, WindAdAdapterError error) {
        if (mWindAdConnector != null) {
            mWindAdConnector.adapterDidFailToPlayingAd(adAdapter, adStrategy, error);
        }
    }

    @Override
    public void destroy() {
        // After this, isReady returns false and presentVideoAd reports a play failure until the
        // next load builds a new ad.
        if (unifiedInterstitialAD != null) {
            unifiedInterstitialAD.close();
            unifiedInterstitialAD.destroy();
            unifiedInterstitialAD = null;
        }
    }

    @Override
    public boolean isInit() {
        // The init state comes from the shared proxy rather than from this adapter.
        return GDTAdapterProxy.getInstance().isInit();
    }

    @Override
    public int getAdapterVersion() {
        return adapterVersion;
    }

    @Override
    public void onCreate(Activity activity) {
        String name = activity.getClass().getName();
        // Only ADActivity instances whose class is in the library's package are counted; other
        // activities leave the count alone.
        if (activity instanceof ADActivity && name.startsWith("com.qq.e.ads")) {
            adActivityCount++;
            SigmobLog.e(getClass().getSimpleName() + " onCreate " + activity.getClass().getSimpleName() + "-" + adActivityCount);
        }
    }

    /**
     * Start, stop, pause and resume need no work; only creation and destruction drive the activity
     * count.
     */
    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        try {
            String name = activity.getClass().getName();
            if (activity instanceof ADActivity && name.startsWith("com.qq.e.ads")) {
                adActivityCount--;
                SigmobLog.e(getClass().getSimpleName() + " onDestroy " + activity.getClass().getSimpleName() + "-" + adActivityCount);
                // In extra-close mode, the close is reported from here when the last ad activity
                // is gone, the ad was opened, and onADClosed has not already reported it.
                if (mADStrategy.isExtraCloseCallBack()) {
                    if (adActivityCount == 0) {
                        if (mWindAdConnector != null && !mIsCloseToOut && mIsShown) {
                            mWindAdConnector.adapterDidCloseAd(adAdapter, mADStrategy, mIsComplete);
                            mIsCloseToOut = true;
                            adActivityCount = 0;
                        }
                    }
                }
            }

        }
        catch (Exception e){
            // Exceptions are printed and not passed on, so a lifecycle callback never fails
            // because of this hook.
            e.printStackTrace();
        }
    }
    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }
}
