/*
 * Adapts the Toutiao open-ad SDK's splash ad to the WindAd adapter contract: the connector set in
 * initWithAdConnector receives load, show, click, skip, close and failure events. loadAd resets
 * per-load flags, builds an AdSlot from the strategy options and passes this object to
 * loadSplashAd as the listener, so onSplashAdLoad, onError or onTimeout arrive later. Once the ad
 * is loaded, presentVideoAd puts the splash view into the caller's container and registers this
 * object for interaction callbacks, and skip and time-over both end in handleAdClose. The two
 * Boolean flags limit failure and close reports to one per load, and destroy detaches listeners
 * and drops the ad.
 */
package com.sigmob.toutiao;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdBaseConnector;
import com.sigmob.windad.base.WindAdConnector;

/**
 * 头条开屏
 */
public class TouTiaoSplashAdAdapter extends WindAdAdapter implements TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener {

    /**
     * Set only by onSplashAdLoad with a non-null ad and cleared by destroy; isReady and
     * presentVideoAd both depend on it.
     */
    private TTSplashAd mSplashAD;
    private boolean isReady = false;
    private ADStrategy mADStrategy;
    private WindAdConnector mWindAdConnector;
    /**
     * Guards handleAdClose so adapterDidCloseAd is sent once even when both the skip and time-over
     * callbacks fire; loadAd resets it.
     */
    private Boolean isCloseToOut = false;
    /**
     * Guards handleAdFail so an error followed by a timeout, or the reverse, produces one failure
     * report per load.
     */
    private Boolean isFailToOut = false;


    private int adapterVersion = 3520;

    @Override
    public void initWithAdConnector(WindAdBaseConnector adConnector) {
        // The cast assumes the framework passes a WindAdConnector; any other connector type throws
        // ClassCastException here.
        this.mWindAdConnector = (WindAdConnector) adConnector;
    }

    @Override
    public void initializeSdk(Context context, ADStrategy strategy) {
        // Any Throwable from SDK init is logged and swallowed, so isInit then depends only on
        // whether the proxy finished initializing.
        try {
            mADStrategy = strategy;
            ToutiaoAdapterProxy.getInstance().initializeSdk(context, strategy);

        } catch (Throwable e) {
            SigmobLog.e("init tt fail : " + e.getMessage());
        }
    }

    public void loadAd(Activity context, ViewGroup container, WindAdRequest request, ADStrategy adStrategy) {

        try {
            this.mADStrategy = adStrategy;
            // Reset before the request so state left by a previous load cannot make isReady true
            // or suppress this load's failure and close reports.
            this.isReady = false;
            this.isCloseToOut = false;
            this.isFailToOut = false;

            // Without an Activity no TTAdNative can be created, so the load fails at once through
            // the connector.
            if (context == null) {
                if (this.mWindAdConnector != null) {
                    this.mWindAdConnector.adapterDidFailToLoadAd(this, adStrategy, convertError(0, "activity is null"));
                }
                return;
            }

            String posId = adStrategy.getPlacement_id();

            SigmobLog.i(this.getClass().getSimpleName() + " loadAd " + posId);

            // A fresh TTAdNative is created for each load from the Activity, not taken from the
            // proxy's application-context instance.
            TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);

            AdSlot.Builder slotBuilder = new AdSlot.Builder().setCodeId(posId).setSupportDeepLink(true);

            /** 按模板类型选择图片尺寸或模板尺寸 **/
            Object templateType = adStrategy.getOptions().get("templateType");
            // Any templateType except missing, "" or "0" selects the express size, e.g. "1" leads
            // to setExpressViewAcceptedSize(1080, 1920), while null or "0" leads to
            // setImageAcceptedSize with the same size; equals compares against Strings, so an
            // Integer 0 also counts as express.
            if (templateType != null && !templateType.equals("") && !templateType.equals("0")) {
                slotBuilder.setExpressViewAcceptedSize(1080, 1920);
            } else {
                slotBuilder.setImageAcceptedSize(1080, 1920);
            }

            /** 点击区域类型 **/
            Object clickType = adStrategy.getOptions().get("clickType");
            // Only the exact String "1" selects button type 1; any other value, including null or
            // an Integer 1, falls back to 2.
            if (clickType != null && clickType.equals("1")) {
                slotBuilder.setSplashButtonType(1);
            } else {
                slotBuilder.setSplashButtonType(2);
            }

            /** 下载类型 **/
            Object showDownloadDialog = adStrategy.getOptions().get("showDownloadDialog");
            // Same rule as clickType: only the String "1" gives download type 1, anything else
            // gives 0.
            if (showDownloadDialog != null && showDownloadDialog.equals("1")) {
                slotBuilder.setDownloadType(1);
            } else {
                slotBuilder.setDownloadType(0);
            }

            AdSlot adSlot = slotBuilder.build();
            // Because this object is the listener, the result arrives asynchronously in
            // onSplashAdLoad, onError or onTimeout.
            ttAdNative.loadSplashAd(adSlot, this);
        } catch (Exception e) {

            // Synchronous exceptions, such as one from a null adStrategy, are reported as load
            // failures with code 0 instead of propagating.
            if (this.mWindAdConnector != null) {
                this.mWindAdConnector.adapterDidFailToLoadAd(this, adStrategy, convertError(0, e.getMessage()));
            }
        }
    }

    @Override
    public boolean isReady(ADStrategy adStrategy) {

        // Both checks are needed because isReady can still be true after destroy has nulled
        // mSplashAD.
        return isReady && mSplashAD != null;
    }

    @Override
    public void presentVideoAd(Activity context, ViewGroup container, ADStrategy adStrategy) {

        try {
            this.mADStrategy = adStrategy;
            SigmobLog.i(this.getClass().getSimpleName() + " presentVideoAd " + adStrategy.getPlacement_id());

            if (mSplashAD != null) {
                View view = mSplashAD.getSplashView();
                // Existing children are cleared so the splash view is the only content of the
                // container.
                container.removeAllViews();
                container.addView(view);
                // The interaction listener is attached only when the ad is presented, so show,
                // click, skip and time-over events reach this adapter only after presentVideoAd.
                mSplashAD.setSplashInteractionListener(this);
            } else if (this.mWindAdConnector != null) {
                this.mWindAdConnector.adapterDidFailToPlayingAd(this, adStrategy, convertError(0, "mKsSplashScreenAd is null"));
            }
        } catch (Exception e) {
            if (this.mWindAdConnector != null) {
                this.mWindAdConnector.adapterDidFailToPlayingAd(this, adStrategy, convertError(0, e.getMessage()));
            }
        }
    }

    @Override
    public void destroy() {

        if (mSplashAD != null) {
            // Listeners are cleared before the reference is dropped so the SDK's ad object no
            // longer calls back into this adapter.
            mSplashAD.setSplashInteractionListener(null);
            mSplashAD.setDownloadListener(null);
            mSplashAD.setSplashClickEyeListener(null);
            mSplashAD = null;
        }
    }

    @Override
    public void onError(int code, String message) {

        SigmobLog.i(this.getClass().getSimpleName() + " onError: " + code + ":" + message);

        // The SDK's error code and message are forwarded unchanged inside a WindAdAdapterError.
        handleAdFail(convertError(code, message));
    }

    @Override
    public void onTimeout() {
        SigmobLog.i(this.getClass().getSimpleName() + " onTimeout");
        handleAdFail(convertError(0, "ttSplashAd is onTimeout"));
    }

    /**
     * loadAd resets isFailToOut, so this reports at most one failure per load; later errors for
     * the same load are only logged by the callers.
     */
    private void handleAdFail(WindAdAdapterError error) {
        if (!isFailToOut) {
            if (this.mWindAdConnector != null) {
                this.mWindAdConnector.adapterDidFailToLoadAd(this, mADStrategy, error);
            }
            isFailToOut = true;
        }
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {

        SigmobLog.i(this.getClass().getSimpleName() + " onSplashAdLoad");

        // A null ad is reported as a load failure directly, bypassing handleAdFail and its
        // isFailToOut flag.
        if (ad == null) {
            if (this.mWindAdConnector != null) {
                this.mWindAdConnector.adapterDidFailToLoadAd(this, mADStrategy, convertError(0, "ttSplashAd is null"));
            }
            return;
        }

        mSplashAD = ad;
        isReady = true;

        if (this.mWindAdConnector != null) {
            this.mWindAdConnector.adapterDidLoadAdSuccessAd(this, mADStrategy);
        }
    }

    @Override
    public int getAdapterVersion() {
        return adapterVersion;
    }

    private WindAdAdapterError convertError(int code, String msg) {
        return new WindAdAdapterError(code, msg);
    }

    @Override
    public boolean isInit() {
        return ToutiaoAdapterProxy.getInstance().isInit();
    }

    private void handleAdClose() {

        if (mSplashAD != null) {
            View view = mSplashAD.getSplashView();
            // The splash view is detached from whatever parent holds it, normally the container
            // filled by presentVideoAd, before the close is reported.
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
        }
        // onAdSkip and onAdTimeOver both end here, and on a second call the flag reduces this
        // method to removing the view.
        if (!isCloseToOut) {
            if (this.mWindAdConnector != null) {
                this.mWindAdConnector.adapterDidCloseAd(this, mADStrategy, true);
            }
            isCloseToOut = true;
        }
    }

    @Override
    public void onAdClicked(View view, int type) {
        SigmobLog.i(this.getClass().getSimpleName() + " onAdClicked");

        if (this.mWindAdConnector != null) {
            this.mWindAdConnector.adapterDidAdClick(this, mADStrategy);
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        SigmobLog.i(this.getClass().getSimpleName() + " onAdShow");
        if (this.mWindAdConnector != null) {
            // The SDK's show event is reported to the connector as the start of playing.
            this.mWindAdConnector.adapterDidStartPlayingAd(this, mADStrategy);
        }
    }

    @Override
    public void onAdSkip() {
        SigmobLog.i(this.getClass().getSimpleName() + " onAdSkip");

        // Skip is reported before the close, so the connector sees adapterDidSkipAd and then
        // adapterDidCloseAd.
        if (this.mWindAdConnector != null) {
            this.mWindAdConnector.adapterDidSkipAd(this, mADStrategy);
        }
        handleAdClose();
    }

    @Override
    public void onAdTimeOver() {
        SigmobLog.i(this.getClass().getSimpleName() + " onAdTimeOver");
        // The end of the countdown is treated as a normal close with no skip event.
        handleAdClose();
    }

    /**
     * The Activity lifecycle hooks are no-ops for this splash adapter.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }
}
