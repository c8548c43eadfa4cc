/*
 * Adapts Tapjoy reward video placements to the WindAd adapter contract, turning Tapjoy callbacks
 * into calls on the stored WindAdConnector. initWithAdConnector stores the connector,
 * initializeSdk keeps the context and delegates setup to TapJoyAdapterProxy, and loadAd connects
 * to Tapjoy, builds a placement with its listeners and requests content. presentVideoAd shows that
 * placement only once it reports ready. loadAd passes the context stored by initializeSdk to
 * Tapjoy.connect, so mContext is null unless initializeSdk ran first. mIsComplete is reset per
 * load, set when the video completes and reported when the ad is dismissed.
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

public class TapJoyRewardVideoAdapter extends WindAdAdapter {
    /**
     * Passed as the adapter argument of every connector callback; inside the anonymous Tapjoy
     * listeners this field still refers to the outer adapter.
     */
    private WindAdAdapter adAdapter = this;

    private WindAdConnector mWindAdConnector;
    /**
     * Assigned only inside onConnectSuccess, so it stays null or holds the previous load's
     * placement until the asynchronous connect succeeds; isReady and presentVideoAd both read it.
     */
    private TJPlacement tjPlacement;
    private Context mContext;

    /**
     * False at the start of each loadAd and set to true by onVideoComplete; onContentDismiss
     * forwards its value, so a user who closes the ad before the video ends gets false.
     */
    private boolean mIsComplete;
    /**
     * Value returned as-is by getAdapterVersion.
     */
    private int adapterVersion = 3100;

    @Override
    public void initWithAdConnector(WindAdBaseConnector connector) {
        // The cast throws ClassCastException unless the connector is a WindAdConnector; all later
        // failure and success reports go through this field.
        mWindAdConnector = (WindAdConnector) connector;

    }

    private WindAdConnector getWindVideoAdConnector() {
        return this.mWindAdConnector;
    }

    @Override
    public void initializeSdk(final Context context, final ADStrategy adStrategy) {
        try {
            this.mContext = context;
            // Any Throwable from proxy setup is only logged, so the connector hears of no failure
            // here.
            TapJoyAdapterProxy.getInstance().initializeSdk(adStrategy, getWindVideoAdConnector(),adAdapter);
        } catch (Throwable e) {
            SigmobLog.e("init TapJoy fail : " + e.getMessage());
        }
    }

    @Override
    public void loadAd(final Activity activity, final ViewGroup parentContainer, final WindAdRequest request, final ADStrategy adStrategy) {
        try {
            // Reset so that dismissing this load's ad cannot report a completion left over from an
            // earlier load.
            mIsComplete = false;

            // A null activity fails the load at once, since the connect callback later hands this
            // activity to Tapjoy.setActivity.
            if (activity == null) {
                if (mWindAdConnector != null) {
                    WindAdAdapterError error = new WindAdAdapterError(0, getClass().getSimpleName() + " loadAd need activity");
                    mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, error);
                }
                return;
            }


            // adStrategy is not null-checked; a null value throws here and the outer catch reports
            // it as a load failure carrying the exception message.
            final String appKey = adStrategy.getAppKey();
            final String codeId = adStrategy.getPlacement_id();
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + codeId);
            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            Tapjoy.setDebugEnabled(true);

            // The connect is asynchronous: the outer try has already returned when these callbacks
            // run, so onConnectSuccess has its own try to turn exceptions into load failures.
            Tapjoy.connect(mContext, appKey, connectFlags, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    SigmobLog.i(TapJoyRewardVideoAdapter.this.adAdapter.getClass().getSimpleName() + "onConnectSuccess()");
                    try {
                        // The activity is set before the placement is created and content
                        // requested.
                        Tapjoy.setActivity(activity);
                        tjPlacement = Tapjoy.getPlacement(codeId, new TJPlacementListener() {
                            @Override
                            public void onRequestSuccess(TJPlacement tjPlacement) {
                                SigmobLog.i(TapJoyRewardVideoAdapter.this.adAdapter.getClass().getSimpleName() + "onRequestSuccess and is content available " + tjPlacement.isContentAvailable() + " for placement " + tjPlacement.getName());
                                // A successful request without content is reported as a load
                                // failure; when content exists, success is reported later by
                                // onContentReady, not here.
                                if (!tjPlacement.isContentAvailable()) {
                                    if (getWindVideoAdConnector() != null) {
                                        WindAdAdapterError error = new WindAdAdapterError(0, "No content available for placement " + codeId);
                                        getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, error);
                                    }
                                }

                            }

                            @Override
                            public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                                SigmobLog.i(TapJoyRewardVideoAdapter.this.adAdapter.getClass().getSimpleName() + " onRequestFailure:" + tjPlacement.getName() + ":" + tjError.message);
                                if (getWindVideoAdConnector() != null) {
                                    // Tapjoy's error code is kept as the adapter error code, and
                                    // the placement id is appended to the message.
                                    WindAdAdapterError error = new WindAdAdapterError(tjError.code, tjError.message + " codeId " + codeId);
                                    getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, error);
                                }
                            }

                            @Override
                            public void onContentReady(TJPlacement tjPlacement) {
                                SigmobLog.i(TapJoyRewardVideoAdapter.this.adAdapter.getClass().getSimpleName() + " onContentReady()");
                                if (getWindVideoAdConnector() != null) {
                                    getWindVideoAdConnector().adapterDidLoadAdSuccessAd(adAdapter, adStrategy);
                                }
                            }

                            @Override
                            public void onContentShow(TJPlacement tjPlacement) {
                                SigmobLog.i(TapJoyRewardVideoAdapter.this.adAdapter.getClass().getSimpleName() + " onContentShow:" + tjPlacement);
                            }

                            @Override
                            public void onContentDismiss(TJPlacement tjPlacement) {
                                SigmobLog.i(TapJoyRewardVideoAdapter.this.adAdapter.getClass().getSimpleName() + " onContentDismiss:" + tjPlacement.getName());
                                if (getWindVideoAdConnector() != null) {
                                    // Reports whether onVideoComplete fired before the dismiss,
                                    // through mIsComplete.
                                    getWindVideoAdConnector().adapterDidCloseAd(adAdapter, adStrategy, mIsComplete);
                                }
                            }

                            @Override
                            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
                                SigmobLog.i(TapJoyRewardVideoAdapter.this.adAdapter.getClass().getSimpleName() + "onPurchaseRequest()");
                                // Purchase and reward action requests are marked completed without
                                // any other handling or connector call.
                                tjActionRequest.completed();

                            }

                            @Override
                            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {
                                SigmobLog.i(TapJoyRewardVideoAdapter.this.adAdapter.getClass().getSimpleName() + "onRewardRequest ()");
                                tjActionRequest.completed();
                            }

                            @Override
                            public void onClick(TJPlacement tjPlacement) {
                                SigmobLog.i(TapJoyRewardVideoAdapter.this.adAdapter.getClass().getSimpleName() + " onClick:" + tjPlacement.getName());
                                if (getWindVideoAdConnector() != null) {
                                    getWindVideoAdConnector().adapterDidAdClick(adAdapter, adStrategy);
                                }
                            }
                        });
                        // The video listener is attached before requestContent, so start, error
                        // and completion events of this placement reach the connector.
                        tjPlacement.setVideoListener(new TJPlacementVideoListener() {
                            @Override
                            public void onVideoStart(TJPlacement tjPlacement) {
                                SigmobLog.i(TapJoyRewardVideoAdapter.this.adAdapter.getClass().getSimpleName() + " onVideoStart:" + tjPlacement.getName());
                                if (getWindVideoAdConnector() != null) {
                                    getWindVideoAdConnector().adapterDidStartPlayingAd(adAdapter, adStrategy);
                                }
                            }

                            @Override
                            public void onVideoError(TJPlacement tjPlacement, String message) {
                                SigmobLog.i(TapJoyRewardVideoAdapter.this.adAdapter.getClass().getSimpleName() + " onVideoError:" + tjPlacement.getName() + ":" + message);

                                if (getWindVideoAdConnector() != null) {
                                    WindAdAdapterError error = new WindAdAdapterError(0, message + " codeId " + codeId);
                                    getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, error);
                                }
                            }

                            @Override
                            public void onVideoComplete(TJPlacement tjPlacement) {
                                SigmobLog.i(TapJoyRewardVideoAdapter.this.adAdapter.getClass().getSimpleName() + " onVideoComplete:" + tjPlacement.getName());
                                mIsComplete = true;
                            }
                        });

                        // Starts the content request whose outcome arrives through
                        // onRequestSuccess, onRequestFailure or onContentReady.
                        tjPlacement.requestContent();
                    } catch (Throwable e) {
                        // Catches failures while setting up or requesting the placement inside the
                        // connect callback and reports them as load failures.
                        SigmobLog.e("TapJoy loadAd fail:", e);
                        if (getWindVideoAdConnector() != null) {
                            WindAdAdapterError error = new WindAdAdapterError(0, e.getMessage());
                            getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, error);
                        }
                    }

                }

                @Override
                public void onConnectFailure() {
                    // getClass() here resolves to the anonymous listener class, not the adapter,
                    // so the logged name differs from the other log lines.
                    SigmobLog.i(getClass().getName() + "onConnectFailure: ");
                    if (mWindAdConnector != null) {
                        WindAdAdapterError error = new WindAdAdapterError(0, "TapJoy onConnectFailure");
                        mWindAdConnector.adapterDidFailToLoadAd(adAdapter, adStrategy, error);
                    }

                }
            });


        } catch (Throwable e) {
            // Catches synchronous failures before or during the Tapjoy.connect call, such as a
            // null adStrategy.
            SigmobLog.e("TapJoy loadAd fail:", e);
            if (getWindVideoAdConnector() != null) {
                WindAdAdapterError error = new WindAdAdapterError(0, e.getMessage());
                getWindVideoAdConnector().adapterDidFailToLoadAd(adAdapter, adStrategy, error);
            }
        }

    }

    @Override
    public boolean isReady(ADStrategy adStrategy) throws IllegalArgumentException {
        try {
            if (tjPlacement != null) {
                return tjPlacement.isContentReady();
            }
        } catch (Throwable e) {
            SigmobLog.e("TapJoy isReady fail:", e);
        }
        return false;
    }

    @Override
    public void presentVideoAd(Activity activity, ViewGroup container, final ADStrategy adStrategy) {
        try {
            SigmobLog.i(getClass().getName() + " presentVideoAd:" + adStrategy.getPlacement_id());
            // Content is shown only when a placement exists and is ready; otherwise the connector
            // gets a playing failure instead of a show.
            if (tjPlacement != null && tjPlacement.isContentReady()) {
                tjPlacement.showContent();
            } else {
                if (getWindVideoAdConnector() != null) {
                    WindAdAdapterError error = new WindAdAdapterError(0, "Please load the ad successfully and then show the ad !");
                    getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, error);

                }
            }
        } catch (Throwable e) {
            SigmobLog.e("TapJoy showAd fail:", e);
            if (getWindVideoAdConnector() != null) {
                WindAdAdapterError error = new WindAdAdapterError(0, e.getMessage());
                getWindVideoAdConnector().adapterDidFailToPlayingAd(adAdapter, adStrategy, error);

            }
        }
    }

    @Override
    public void destroy() {
        if (tjPlacement != null) {
            // Only the reference is dropped, so isReady returns false and presentVideoAd reports a
            // failure until the next successful load.
            tjPlacement = null;
        }
    }

    @Override
    public boolean isInit() {
        // Initialization state lives in the TapJoyAdapterProxy singleton, not in this adapter
        // instance.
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
        // Start and stop are forwarded to Tapjoy; the other lifecycle hooks do nothing.
        Tapjoy.onActivityStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Tapjoy.onActivityStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }
}
