/*
 * Wraps a KsAdSDK full-screen video ad as a Wind interstitial adapter. The connector stored by
 * initWithAdConnector receives the load, play, click and close events, and initializeSdk hands off
 * to the shared KuaiShouAdapterProxy. loadAd requests ads for the strategy's placement and keeps
 * the first one returned in ksFullScreenVideoAd. isReady and presentVideoAd read that field and
 * destroy clears it, so playback needs a successful load first. Each entry point catches Throwable
 * and turns it into a connector failure callback or a log line.
 */
package com.sigmob.kuaishou;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdBaseConnector;
import com.sigmob.windad.base.WindAdConnector;

import java.util.List;

public class KuaiShouInterstitialAdapter extends WindAdAdapter {

    /**
     * Kept so the anonymous listeners can pass this adapter to the connector.
     */
    private WindAdAdapter adAdapter = this;
    /**
     * Every callback null-checks this field, so events raised before initWithAdConnector are not
     * reported, though loading and showing still run.
     */
    private WindAdConnector mWindAdConnector;
    /**
     * Holds only the latest loaded ad. A new successful load replaces it and destroy clears it.
     */
    private KsFullScreenVideoAd ksFullScreenVideoAd;

    private int adapterVersion = 3510;
    @Override
    public void initWithAdConnector(WindAdBaseConnector adConnector) {

        // Throws ClassCastException if the base connector is not a WindAdConnector.
        mWindAdConnector = (WindAdConnector) adConnector;

    }

    private WindAdConnector getWindVideoAdConnector() {
        return mWindAdConnector;
    }

    @Override
    public void initializeSdk(Context context, ADStrategy adStrategy) {

        try {
            // A Throwable from the proxy is only logged. No failure callback is sent, and the
            // proxy's init flag stays false.
            KuaiShouAdapterProxy.getInstance().initializeSdk(context, adStrategy, getWindVideoAdConnector(), adAdapter);
        } catch (Throwable e) {
            SigmobLog.e("init ks fail : " + e.getMessage());
        }
    }


    /**
     * The lifecycle hooks below do nothing for this ad type.
     */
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
    public void loadAd(Activity activity, ViewGroup parentView, WindAdRequest request, ADStrategy adStrategy) {

        try
        {
            String placement_id = adStrategy.getPlacement_id();
            // A trailing L or l is stripped so Long.valueOf can parse the id, e.g. "12345L"
            // becomes "12345". A non-numeric id throws NumberFormatException, which the catch
            // below reports as a load failure.
            if(placement_id.endsWith("L") ||placement_id.endsWith("l"))
            {
                placement_id = placement_id.substring(0 , placement_id.length() -1);
            }

            SigmobLog.i(getClass().getSimpleName() + " loadAd:" + placement_id);

            // Final copy of the stripped id for use in the listener's error messages.
            final String finalCodeId = placement_id;
            KsScene scene = new KsScene.Builder(Long.valueOf(placement_id)).build();
            KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene,
                    new KsLoadManager.FullScreenVideoAdListener() {
                        @Override
                        public void onError(int code, String msg) {
                            SigmobLog.i(adAdapter.getClass().getName() + " onError:" + code + ":" + msg);
                            if (getWindVideoAdConnector() != null) {
                                // The placement id is appended to the SDK message, e.g. "timeout
                                // codeId 12345".
                                WindAdAdapterError adapterError = new WindAdAdapterError(code, msg + " codeId " + finalCodeId);
                                getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, adapterError);
                            }
                        }

                        @Override
                        public void onRequestResult(int adNumber) {

                            SigmobLog.i(adAdapter.getClass().getSimpleName() + " onRequestResult:" + adNumber);
                        }

                        @Override
                        public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList) {

                            SigmobLog.i(adAdapter.getClass().getName() + " onFullScreenVideoAdLoad:" + (adList != null ? adList.size() : 0));
                            // Only the first ad is kept. A null or empty list is reported as a
                            // load failure with code 0.
                            if (adList != null && adList.size() > 0) {
                                ksFullScreenVideoAd = adList.get(0);

                                if (getWindVideoAdConnector() != null) {
                                    getWindVideoAdConnector().adapterDidLoadAdSuccessAd(adAdapter, adStrategy);
                                }

                            } else {

                                if (getWindVideoAdConnector() != null) {
                                    WindAdAdapterError adapterError = new WindAdAdapterError(0, "adList is null for codeId " + finalCodeId);
                                    getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, adapterError);
                                }
                            }
                        }
                    });

        }catch (Throwable throwable)
        {
            // Parse and SDK request errors end here and are reported as a load failure with code 0
            // and the exception message.
            SigmobLog.e("ks loadAd fail:",throwable);
            if (getWindVideoAdConnector() != null) {
                WindAdAdapterError adapterError = new WindAdAdapterError(0, throwable.getMessage());
                getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, adapterError);
            }
        }
    }


    @Override
    public boolean isReady(ADStrategy adStrategy){

        try {

            // Ready means an ad was loaded and the SDK still reports it enabled. An exception
            // counts as not ready.
            if(ksFullScreenVideoAd != null) {
                return ksFullScreenVideoAd.isAdEnable();
            }

            return false;
        }catch (Throwable throwable)
        {
            SigmobLog.e("ks isReady fail:",throwable);
        }
        return false;
    }

    /**
     * With the playDirection option null, "" or "0", the ad is shown with a null config. Any other
     * value, e.g. "1", forces landscape. The checks compare against strings, so a non-String
     * option such as Integer 0 also selects landscape.
     */
    public void showAd(KsFullScreenVideoAd ksFullScreenVideoAd, Activity context , ADStrategy adStrategy ) {

        try {

            final Object playDirection = adStrategy.getOptions().get("playDirection");
            if (playDirection == null || playDirection.equals("") || playDirection.equals("0")) {
                ksFullScreenVideoAd.showFullScreenVideoAd(context, null);
            } else {
                ksFullScreenVideoAd.showFullScreenVideoAd(context, new KsVideoPlayConfig.Builder()
                        .showLandscape(true)
                        .build());
            }


        } catch (Throwable throwable) {
            SigmobLog.e("ks showAd fail:",throwable);
            // Show errors are reported as a play failure with code 0 rather than a load failure.
            if (getWindVideoAdConnector() != null) {
                WindAdAdapterError adapterError = new WindAdAdapterError(0, throwable.getMessage());
                getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, adapterError);
            }
        }
    }

    @Override
    public void presentVideoAd(Activity activity, ViewGroup parentView, ADStrategy adStrategy) {

        try{


            String codeId = adStrategy.getPlacement_id();

            SigmobLog.i(getClass().getSimpleName() + " presentVideoAd:" + codeId);

            // Checked again here so an unloaded or expired ad sends a not-ready failure instead of
            // being shown.
            if(ksFullScreenVideoAd != null && ksFullScreenVideoAd.isAdEnable())
            {
                // The listener is attached before showAd so the events from this showing reach the
                // connector.
                ksFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdClicked() {
                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onAdClicked");

                        if (getWindVideoAdConnector() != null) {
                            getWindVideoAdConnector().adapterDidAdClick(adAdapter, adStrategy);
                        }
                    }

                    @Override
                    public void onPageDismiss() {

                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onPageDismiss");

                        if (getWindVideoAdConnector() != null) {
                            // Dismissal is reported as a close with false passed as the third
                            // argument.
                            getWindVideoAdConnector().adapterDidCloseAd(adAdapter,adStrategy,false);
                        }

                    }

                    @Override
                    public void onVideoPlayError(int code, int extra) {
                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onVideoPlayError:" + code + ":" + extra);

                        if (getWindVideoAdConnector() != null) {
                            // The integer extra becomes the message text, e.g. code 1 and extra 2
                            // give "2 codeId 12345". Here codeId is the raw placement id, without
                            // the L stripping that loadAd applies.
                            WindAdAdapterError adapterError = new WindAdAdapterError(code, extra + " codeId " + codeId);
                            getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, adapterError);
                        }
                    }

                    @Override
                    public void onVideoPlayEnd() {

                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onVideoPlayEnd");
                    }

                    @Override
                    public void onVideoPlayStart() {
                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onVideoPlayStart");

                        if (getWindVideoAdConnector() != null) {
                            getWindVideoAdConnector().adapterDidStartPlayingAd(adAdapter, adStrategy);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        SigmobLog.i(adAdapter.getClass().getSimpleName() + " onSkippedVideo");
                    }
                });

                showAd(ksFullScreenVideoAd , activity, adStrategy);
            }
            else
            {
                if (getWindVideoAdConnector() != null) {
                    // A missing or disabled ad is reported as a play failure with code 0 and the
                    // not-ready message.
                    WindAdAdapterError ks_not_ready = new WindAdAdapterError(0, WindAdError.ERROR_SIGMOB_NOT_READY.getMessage());
                    getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, ks_not_ready);
                }
            }
        }catch (Throwable throwable)
        {
            // The throwable is reported to the connector but not logged.
            if (getWindVideoAdConnector() != null) {
                WindAdAdapterError adapterError = new WindAdAdapterError(0, throwable.getMessage());
                getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, adapterError);
            }
        }
    }


    @Override
    public void destroy() {

        // Dropping the reference makes isReady return false, and presentVideoAd reports not-ready
        // until the next successful load.
        if(ksFullScreenVideoAd  != null)
        {
            ksFullScreenVideoAd =null;
        }
    }

    @Override
    public boolean isInit() {
        // Delegates to the shared proxy, so every adapter instance sees the same init state.
        return KuaiShouAdapterProxy.getInstance().isInit();
    }

    @Override
    public int getAdapterVersion() {
        return adapterVersion;
    }
}
