/*
 * Loads and shows a Mintegral interstitial video through MBInterstitialVideoHandler for the
 * wrapper adapter that created it. loadAd creates a handler for the unit and placement IDs and
 * attaches a listener that maps the SDK's events onto AdListener calls carrying the constructor's
 * strategy. It then mutes playback and starts the load. Unlike the image path, no local flag is
 * kept: readiness and the guard in showAd both ask the handler's own isReady.
 */
package com.sigmob.Mintegral;

import android.app.Activity;
import android.content.Context;

import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;

public class MintegralInterstitialVideoAdapter extends MintegralInterstitialAd {
    private Context mContext;
    private MBInterstitialVideoHandler mInterstitialVideoHandler;
    private ADStrategy mADStrategy;
    private MintegralInterstitialAd.AdListener mInterstitialAdListener;

    public MintegralInterstitialVideoAdapter(Context context, ADStrategy adStrategy, MintegralInterstitialAd.AdListener interstitialAdListener) {
        this.mContext = context;
        this.mADStrategy = adStrategy;
        this.mInterstitialAdListener = interstitialAdListener;
    }

    @Override
    public void loadAd(String unitId, String placementId, ADStrategy adStrategy) {

        try {
            // A new handler per load replaces the earlier one. This SDK class takes the IDs
            // directly rather than as a map.
            mInterstitialVideoHandler = new MBInterstitialVideoHandler(mContext, unitId, placementId);

            mInterstitialVideoHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
                // The two load stages are reported separately. This first one becomes a pre-load
                // event, which the wrapper does not forward, and onVideoLoadSuccess below becomes
                // the real load success.
                @Override
                public void onLoadSuccess(String loadedPlacementId, String loadedUnitId) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdPreLoadSuccess(mADStrategy);
                    }
                }

                @Override
                public void onVideoLoadSuccess(String loadedPlacementId, String loadedUnitId) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdLoadSuccess(mADStrategy);
                    }
                }

                @Override
                public void onVideoLoadFail(String errorMsg) {
                    failToOutWhenLoad(new WindAdAdapterError(0, errorMsg), mADStrategy);
                }

                @Override
                public void onAdShow() {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdStartPlaying(mADStrategy);
                    }
                }

                @Override
                public void onAdClose(boolean isCompleteView) {
                    if (mInterstitialAdListener != null) {
                        // isCompleteView from the SDK tells whether the video was watched to
                        // its end.
                        mInterstitialAdListener.onInterstitialAdClose(mADStrategy, isCompleteView);
                    }
                }

                @Override
                public void onShowFail(String errorMsg) {
                    failToOutWhenShow(new WindAdAdapterError(0, errorMsg), mADStrategy);
                }

                @Override
                public void onVideoAdClicked(String clickedPlacementId, String clickedUnitId) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdClick(mADStrategy);
                    }

                }

                // Completion, end-card and reward-close events are not forwarded; the wrapper
                // learns of completion only through the flag on onAdClose.
                @Override
                public void onVideoComplete(String completedPlacementId, String completedUnitId) {

                }

                @Override
                public void onEndcardShow(String shownPlacementId, String shownUnitId) {

                }

                @Override
                public void onAdCloseWithIVReward(boolean isComplete, int rewardAlertStatus) {

                }
            });
            // The listener is set and muting applied before load starts, so both are in place for
            // the first callback.
            if (mInterstitialVideoHandler != null) {
                mInterstitialVideoHandler.playVideoMute(1);
                mInterstitialVideoHandler.load();
            }
        } catch (Throwable tr) {
            // Any exception while building the handler or starting the load ends as a load failure
            // reporting the adStrategy argument.
            failToOutWhenLoad(new WindAdAdapterError(0, "mtg catch error load " + tr.getMessage()), adStrategy);
        }
    }


    @Override
    public void showAd(Activity activity, ADStrategy adStrategy) {
        try {
            // Showing needs the handler itself to report ready. A missing handler and a video that
            // is not yet loaded both end in the same play failure.
            if (mInterstitialVideoHandler != null && mInterstitialVideoHandler.isReady()) {
                mInterstitialVideoHandler.show();
            } else {
                failToOutWhenShow(new WindAdAdapterError(0, "mInterstitialVideoHandler is null when show"), adStrategy);
            }
        } catch (Throwable tr) {
            failToOutWhenShow(new WindAdAdapterError(0, "mtg catch error when show " + tr.getMessage()), adStrategy);
        }
    }

    @Override
    public boolean isReady(ADStrategy adStrategy) {
        // Readiness comes from the handler alone; before any load it is false because the handler
        // is still null.
        if (mInterstitialVideoHandler != null && mInterstitialVideoHandler.isReady()) {
            return true;
        }
        return false;
    }

    private void failToOutWhenLoad(WindAdAdapterError error, ADStrategy adStrategy) {
        // Both helpers drop the error when no listener was given, so neither loadAd nor showAd
        // throws to its caller.
        if (mInterstitialAdListener != null) {
            mInterstitialAdListener.onInterstitialAdFailToLoad(error, adStrategy);
        }
    }

    private void failToOutWhenShow(WindAdAdapterError error, ADStrategy adStrategy) {
        if (mInterstitialAdListener != null) {
            mInterstitialAdListener.onInterstitialAdFailToPlaying(error, adStrategy);
        }
    }


}
