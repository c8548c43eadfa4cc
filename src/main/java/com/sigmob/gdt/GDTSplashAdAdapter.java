/*
 * Loads and shows a SplashAD splash ad for the WindAd layer. The class is itself the ad's
 * listener, so loadAd creates the ad and calls fetchAdOnly, and the callbacks report back through
 * the connector. mExpireTimestamp also serves as the load state. It is zero until onADLoaded
 * stores the expiry, isReady compares it with elapsedRealtime, and onNoAD uses it to tell load
 * failures from play failures. presentVideoAd clears the given container and shows the fetched ad
 * in it.
 */
package com.sigmob.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdBaseConnector;
import com.sigmob.windad.base.WindAdConnector;

import java.util.Map;

public class GDTSplashAdAdapter extends WindAdAdapter implements SplashADListener {

    private SplashAD mSplashAD;
    private WindAdConnector mWindAdConnector;
    private ADStrategy mADStrategy;
    private int adapterVersion = 3500;

    private long mExpireTimestamp;
    /**
     * True only when the options hold "showDownloadDialog" equal to the String "1"; onADLoaded
     * then attaches the download confirm listener.
     */
    private boolean showDownloadDialog = false;

    @Override
    public void initWithAdConnector(WindAdBaseConnector adConnector) {
        mWindAdConnector = (WindAdConnector) adConnector;
    }

    @Override
    public void initializeSdk(Context context, ADStrategy adStrategy) {

        this.mADStrategy = adStrategy;
        GDTAdapterProxy.getInstance().initializeSdk(context, adStrategy);
    }

    @Override
    public void loadAd(Activity activity, ViewGroup adContainer, WindAdRequest adRequest, final ADStrategy adStrategy) {

        try {
            this.mADStrategy = adStrategy;
            showDownloadDialog = false;

            // A null activity is reported as a load failure and no ad is created, so mSplashAD
            // keeps any earlier ad.
            if (null == activity) {
                if (mWindAdConnector != null) {
                    mWindAdConnector.adapterDidFailToLoadAd(this, adStrategy,
                            convertError(0, "activity is null"));
                }
            } else {

                String pid = mADStrategy.getPlacement_id();

                Map<String, Object> optionsMap = mADStrategy.getOptions();

                if (optionsMap != null) {

                    Object download = optionsMap.get("showDownloadDialog");

                    if (null != download) {
                        if (download.equals("1")) {

                            showDownloadDialog = true;
                        }

                    }
                }

                SigmobLog.i(getClass().getSimpleName() + " loadAd:" + pid);
                // Readiness is reset before the new ad is made, so a throw below leaves it unready
                // and an onADLoaded fired inside fetchAdOnly keeps the timestamp it stored.
                mExpireTimestamp = 0;
                mSplashAD = new SplashAD(activity, pid, this, 0);
                mSplashAD.fetchAdOnly();
            }
        } catch (Exception e) {
            // Any exception while creating or fetching the ad becomes a load failure with code 0.
            if (mWindAdConnector != null) {
                mWindAdConnector.adapterDidFailToLoadAd(this, mADStrategy, convertError(0, e.getMessage()));
            }
        }

    }

    @Override
    public boolean isReady(ADStrategy adStrategy) {
        // Example: with a stored expiry of 50000 ms, the ad is ready at an elapsed time of 49999
        // but not at 50000. There is no one-second margin and no shown check here.
        return mExpireTimestamp > 0 && SystemClock.elapsedRealtime() < mExpireTimestamp;
    }

    @Override
    public void presentVideoAd(Activity activity, ViewGroup adContainer, ADStrategy adStrategy) {


        try {
            this.mADStrategy = adStrategy;
            if (mSplashAD != null)   //判断是否广告
            {
                // The container is emptied first so the splash is its only child. A null container
                // throws here and is reported as a play failure.
                adContainer.removeAllViews();

                mSplashAD.showAd(adContainer);

            } else{
                if (mWindAdConnector != null) {
                    mWindAdConnector.adapterDidFailToPlayingAd(this, adStrategy, convertError(0, "mSplashAD is null"));
                }
            }
        } catch (Exception e) {
            if (mWindAdConnector != null) {
                mWindAdConnector.adapterDidFailToPlayingAd(this, adStrategy, convertError(0, e.getMessage()));
            }
        }
    }

    @Override
    public void destroy() {

        // Only the ad reference is dropped; mExpireTimestamp is left, so isReady still depends on
        // the stored expiry.
        if (null != mSplashAD) {
            mSplashAD = null;
        }
    }


    @Override
    public int getAdapterVersion() {
        return adapterVersion;
    }

    private WindAdAdapterError convertError(int code, String message) {
        return new WindAdAdapterError(code, message);
    }

    @Override
    public boolean isInit() {
        return GDTAdapterProxy.getInstance().isInit();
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
    public void onADClicked() {
        SigmobLog.i(getClass().getSimpleName() +" onADClicked");
        if (this.mWindAdConnector != null) {
            mWindAdConnector.adapterDidAdClick(this, mADStrategy);
        }
    }

    @Override
    public void onADDismissed() {
        SigmobLog.i(getClass().getSimpleName() +" onADDismissed");
        if (this.mWindAdConnector != null) {
            // The splash close is always reported with true as its completion argument.
            mWindAdConnector.adapterDidCloseAd(this, mADStrategy, true);
        }
    }

    @Override
    public void onADExposure() {

        SigmobLog.i(getClass().getSimpleName() +" onADExposure");
    }

    @Override
    public void onADLoaded(long expireTimestamp) {

        SigmobLog.i(getClass().getSimpleName() +" onADLoaded");

        // Storing a nonzero expiry is what makes isReady true and makes later onNoAD calls count
        // as play failures.
        this.mExpireTimestamp = expireTimestamp;

        // The download confirm listener is attached only once the ad has loaded, and only when the
        // options asked for it.
        if (null != mSplashAD && showDownloadDialog) {
            mSplashAD.setDownloadConfirmListener(GDTAdapterProxy.DOWNLOAD_CONFIRM_LISTENER);
        }

        if (mWindAdConnector != null) {
            mWindAdConnector.adapterDidLoadAdSuccessAd(this, mADStrategy);
        }
    }

    @Override
    public void onADPresent() {

        SigmobLog.i(getClass().getSimpleName() +" onADPresent");

        if (this.mWindAdConnector != null) {
            // The start of playing is reported when the ad is presented; onADExposure only logs.
            mWindAdConnector.adapterDidStartPlayingAd(this, mADStrategy);
        }
    }

    @Override
    public void onADTick(long millisUntilFinished) {

    }

    @Override
    public void onNoAD(AdError adError) {
        // A failure after the ad has loaded comes from its show, and is reported as a play failure.
        SigmobLog.i(getClass().getName() + " onError: "+adError.getErrorCode()+":" + adError.getErrorMsg());
        if (mWindAdConnector != null && mExpireTimestamp > 0) {
            mWindAdConnector.adapterDidFailToPlayingAd(this, mADStrategy, convertError(adError.getErrorCode(), adError.getErrorMsg()));
        } else if (mWindAdConnector != null) {
            mWindAdConnector.adapterDidFailToLoadAd(this, mADStrategy, convertError(adError.getErrorCode(), adError.getErrorMsg()));
        }
    }
}
