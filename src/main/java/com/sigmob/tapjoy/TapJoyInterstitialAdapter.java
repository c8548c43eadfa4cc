/*
 * Bridges TapJoy placements to the WindAd adapter interface. initializeSdk stores the context and
 * goes through the shared proxy; loadAd later passes that stored context to Tapjoy.connect, so
 * initializeSdk is expected to run first. On connect success, loadAd builds a placement with a
 * request listener and a video listener, then requests content. Those listeners turn TapJoy events
 * into connector callbacks for load, play, click and close. presentVideoAd shows the placement
 * only when its content is ready, and mIsComplete carries video completion from onVideoComplete to
 * the close report.
 */
package com.sigmob.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdBaseConnector;
import com.sigmob.windad.base.WindAdConnector;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapJoyInterstitialAdapter extends WindAdAdapter {

    /**
     * Set by initWithAdConnector. Every report below first checks it for null and skips the report
     * when it is missing.
     */
    private WindAdConnector mWindAdConnector;
    /**
     * Holds this adapter itself, so the anonymous listener classes can pass the outer adapter to
     * the connector instead of their own this.
     */
    private WindAdAdapter adAdapter;
    private int adapterVersion = 3100;

    /**
     * Placement from the latest successful connect. Each load replaces it, isReady and
     * presentVideoAd read it, and destroy clears it.
     */
    private TJPlacement tjPlacement;
    private Context mContext;
    private boolean mIsComplete;


    public TapJoyInterstitialAdapter() {
        this.adAdapter = this;
    }

    @Override
    public void initWithAdConnector(WindAdBaseConnector windAdBaseConnector) {
        // The cast expects a WindAdConnector; any other connector type makes it throw
        // ClassCastException.
        mWindAdConnector = (WindAdConnector) windAdBaseConnector;

    }

    private WindAdConnector getWindVideoAdConnector() {
        return mWindAdConnector;
    }


    @Override
    public void initializeSdk(Context context, ADStrategy adStrategy) {

        try {
            mContext = context;

            // The proxy body runs only once per process. Later adapters still store their context
            // here but get no second success callback.
            TapJoyAdapterProxy.getInstance().initializeSdk(adStrategy, getWindVideoAdConnector(), adAdapter);

        } catch (Throwable t) {
            SigmobLog.e("init TapJoy fail : " + t.getMessage());

        }
    }

    @Override
    public void loadAd(final Activity activity, ViewGroup container, WindAdRequest windAdRequest, final ADStrategy adStrategy) {
        try {

            // Cleared on each load; onVideoComplete sets it, and the close callback reports it.
            mIsComplete = false;
            // Without an activity the load fails at once, because the connect-success path hands
            // this activity to TapJoy.
            if (activity == null) {
                if (getWindVideoAdConnector() != null) {
                    WindAdAdapterError error = new WindAdAdapterError(0, getClass().getSimpleName() + " loadAd need activity");
                    getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, error);
                }
                return;
            }

            final String appKey = adStrategy.getAppKey();
            final String codeId = adStrategy.getPlacement_id();

            SigmobLog.i(getClass().getSimpleName() + " loadAd " + codeId);

            // Logging and debug mode are switched on for every load, with no condition.
            Hashtable<String, Object> connectFlags = new Hashtable<>();
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

            Tapjoy.setDebugEnabled(true);

            // Connect runs on each loadAd, not only once. The load goes on inside this listener,
            // not after the call returns.
            Tapjoy.connect(mContext, appKey, connectFlags, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {

                    SigmobLog.i(getClass().getName() + "onConnectSuccess: ");

                    try {
                        Tapjoy.setActivity(activity);


                        // Assigns the field and replaces any placement from an earlier load. The
                        // listener parameters named tjPlacement shadow this field inside the
                        // callbacks.
                        tjPlacement = Tapjoy.getPlacement(codeId, new TJPlacementListener() {

                            @Override
                            public void onRequestSuccess(TJPlacement tjPlacement) {
                                SigmobLog.i(adAdapter.getClass().getSimpleName() + "onRequestSuccess" + " and is content available " + tjPlacement.isContentAvailable() + " for placement " + tjPlacement.getName());

                                // A successful request that has no content is reported as a load
                                // failure. Load success is reported only from onContentReady.
                                if (!tjPlacement.isContentAvailable()) {
                                    if (getWindVideoAdConnector() != null) {
                                        WindAdAdapterError error = new WindAdAdapterError(0, "No content available for placement " + codeId);
                                        getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, error);
                                    }
                                }

                            }

                            @Override
                            public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {

                                SigmobLog.i(adAdapter.getClass().getSimpleName() + " onRequestFailure:" + tjError.message + ":" + tjError.code);
                                if (getWindVideoAdConnector() != null) {
                                    WindAdAdapterError error = new WindAdAdapterError(tjError.code, tjError.message + " codeId " + codeId);
                                    getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, error);
                                }

                            }

                            @Override
                            public void onContentReady(TJPlacement tjPlacement) {
                                SigmobLog.i(adAdapter.getClass().getSimpleName() + "onContentReady" + " for placement " + tjPlacement.getName());


                                if (getWindVideoAdConnector() != null) {
                                    getWindVideoAdConnector().adapterDidLoadAdSuccessAd(adAdapter, adStrategy);
                                }


                            }

                            @Override
                            public void onContentShow(TJPlacement tjPlacement) {
                                SigmobLog.i(adAdapter.getClass().getSimpleName() + "onContentShow" + " for placement " + tjPlacement.getName());
                            }

                            @Override
                            public void onContentDismiss(TJPlacement tjPlacement) {
                                SigmobLog.i(adAdapter.getClass().getSimpleName() + "onContentDismiss" + " for placement " + tjPlacement.getName());


                                // mIsComplete is passed as it is, so the value is false if
                                // onVideoComplete never fired after this load began.
                                if (getWindVideoAdConnector() != null) {
                                    getWindVideoAdConnector().adapterDidCloseAd(adAdapter, adStrategy, mIsComplete);
                                }

                            }

                            @Override
                            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
                                SigmobLog.i(adAdapter.getClass().getSimpleName() + "onPurchaseRequest()");
                                // Purchase and reward requests are acknowledged with completed()
                                // and not forwarded, so no reward event reaches the connector from
                                // this adapter.
                                tjActionRequest.completed();
                            }

                            @Override
                            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {
                                SigmobLog.i(adAdapter.getClass().getSimpleName() + "onRewardRequest()");
                                tjActionRequest.completed();
                            }

                            @Override
                            public void onClick(TJPlacement tjPlacement) {
                                SigmobLog.i(adAdapter.getClass().getSimpleName() + "onClick" + " for placement " + tjPlacement.getName());

                                if (getWindVideoAdConnector() != null) {
                                    getWindVideoAdConnector().adapterDidAdClick(adAdapter, adStrategy);
                                }

                            }


                        });

                        // The video listener is attached before requestContent is called.
                        tjPlacement.setVideoListener(new TJPlacementVideoListener() {

                            @Override
                            public void onVideoStart(TJPlacement tjPlacement) {
                                SigmobLog.i(adAdapter.getClass().getSimpleName() + "onVideoStart" + " for placement " + tjPlacement.getName());

                                if (getWindVideoAdConnector() != null) {
                                    getWindVideoAdConnector().adapterDidStartPlayingAd(adAdapter, adStrategy);
                                }

                            }

                            @Override
                            public void onVideoError(TJPlacement tjPlacement, String message) {
                                SigmobLog.i(adAdapter.getClass().getSimpleName() + "onVideoError" + " for placement " + tjPlacement.getName() + ":" + message);

                                if (getWindVideoAdConnector() != null) {
                                    // Video errors use code 0 and are reported as playback
                                    // failures, not load failures.
                                    WindAdAdapterError error = new WindAdAdapterError(0, message + " codeId " + codeId);
                                    getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, error);
                                }

                            }

                            @Override
                            public void onVideoComplete(TJPlacement tjPlacement) {
                                SigmobLog.i(adAdapter.getClass().getSimpleName() + "onVideoComplete" + " for placement " + tjPlacement.getName());
                                mIsComplete = true;
                            }
                        });

                        tjPlacement.requestContent();

                    } catch (Throwable t) {
                        SigmobLog.e("TapJoy loadAd fail:", t);

                        if (getWindVideoAdConnector() != null) {
                            WindAdAdapterError error = new WindAdAdapterError(0, t.getMessage());
                            getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, error);
                        }

                    }
                }

                @Override
                public void onConnectFailure() {
                    SigmobLog.i(getClass().getName() + "onConnectFailure");

                    if (mWindAdConnector != null) {
                        // Connect failure carries no TapJoy error detail, so a fixed message with
                        // code 0 is reported.
                        WindAdAdapterError error = new WindAdAdapterError(0, "TapJoy onConnectFailure");
                        mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, error);
                    }
                }
            });


        } catch (Throwable t) {
            SigmobLog.e("TapJoy loadAd fail:", t);
            if (getWindVideoAdConnector() != null) {
                WindAdAdapterError error = new WindAdAdapterError(0, t.getMessage());
                getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, error);
            }
        }

    }

    /**
     * Returns false until a placement exists and TapJoy reports its content ready. Errors are
     * logged and also give false, and the adStrategy argument is not used.
     */
    @Override
    public boolean isReady(ADStrategy adStrategy) throws IllegalArgumentException {

        try {
            if (tjPlacement != null) {
                return tjPlacement.isContentReady();
            }

        } catch (Throwable t) {
            SigmobLog.e("TapJoy isReady fail:", t);
        }
        return false;
    }

    @Override
    public void presentVideoAd(final Activity activity, ViewGroup container, ADStrategy adStrategy) throws IllegalArgumentException {

        try {

            SigmobLog.i(getClass().getName() + " presentVideoAd:" + adStrategy.getPlacement_id());
            // Showing without ready content is reported to the connector as a playback failure,
            // not thrown.
            if (tjPlacement != null && tjPlacement.isContentReady()) {
                tjPlacement.showContent();

            } else {

                if (getWindVideoAdConnector() != null) {
                    WindAdAdapterError error = new WindAdAdapterError(0, "Please load the ad successfully and then show the ad !");
                    getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, error);
                }
            }
        } catch (Throwable t) {
            // Exceptions while showing are logged and reported as playback failures with code 0.
            SigmobLog.e("TapJoy showAd fail:", t);
            if (getWindVideoAdConnector() != null) {
                WindAdAdapterError error = new WindAdAdapterError(0, t.getMessage());
                getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, error);
            }
        }

    }

    @Override
    public void destroy() {
        // Only drops the reference; the placement's listeners are not detached here.
        if (tjPlacement != null)
            tjPlacement = null;
    }


    @Override
    public boolean isInit() {
        // Reads the proxy's process-wide flag, so every adapter instance gives the same answer.
        return TapJoyAdapterProxy.getInstance().isInit();
    }

    @Override
    public int getAdapterVersion() {
        return adapterVersion;
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {
        // Only activity start and stop are forwarded to TapJoy; the other lifecycle hooks are
        // empty.
        Tapjoy.onActivityStart(activity);
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

        Tapjoy.onActivityStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {

    }

}
