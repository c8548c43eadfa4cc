/*
 * Adapts a single TTFeedAd to the NativeADData interface, so a renderer can read its title,
 * description, icon, button text and layout type and bind its views. Call order matters:
 * connectAdToView stores the activity and has the renderer build the view, and
 * bindViewForInteraction registers clickable views and keeps the listener and dislike view that
 * later steps read. setDislikeInteractionCallback only acts once a dislike view has been bound.
 * Click, exposure, video and download callbacks from the ad are relayed to the caller's listeners,
 * and clicks and exposure are also reported to the connector with the stored adapter and strategy.
 */
package com.sigmob.toutiao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.sdk.common.utils.ImageManager;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdNativeConnector;
import com.sigmob.windad.natives.NativeADData;
import com.sigmob.windad.natives.NativeADEventListener;
import com.sigmob.windad.natives.WindNativeAdContainer;
import com.sigmob.windad.natives.WindNativeAdRender;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Every getter checks ttFeedAd for null and falls back to an empty string, null or 0, so a wrapper
 * built around a null ad still answers but binds nothing.
 */
public class TouTiaoNativeAdData implements NativeADData {

    /**
     * Records the one download listener currently registered for each feed ad. Weak keys let an ad
     * be collected without this map holding it, and each listener checks this map to tell whether
     * it is still the current one.
     */
    private Map<TTFeedAd, TTAppDownloadListener> mTTAppDownloadListenerMap = new WeakHashMap();

    /**
     * Set by bindViewForInteraction and read at event time by the click, exposure and download
     * callbacks, so a later bind redirects all of them to the new listener.
     */
    private NativeADEventListener nativeAdListener;
    private TTFeedAd ttFeedAd;
    /**
     * Also set by bindViewForInteraction; setDislikeInteractionCallback does nothing while it is
     * null.
     */
    private View disLikeView;
    private WindAdAdapter adAdapter;
    private ADStrategy adStrategy;
    private WindAdNativeConnector windAdConnector;
    /**
     * Held weakly so this object does not keep the activity alive; filled by connectAdToView and
     * read when binding a download ad.
     */
    private WeakReference<Activity> activityWeakReference;


    /**
     * Any argument may be null. When both strategy and ad are present, the strategy's offer id
     * becomes the ad's hash code as a decimal string, e.g. a hash of 123456 gives "123456", and
     * that strategy is what every click and exposure report passes to the connector.
     */
    public TouTiaoNativeAdData(TTFeedAd ttFeedAd, WindAdAdapter adAdapter, ADStrategy adStrategy, WindAdNativeConnector windAdConnector) {
        this.ttFeedAd = ttFeedAd;

        this.adAdapter = adAdapter;
        this.adStrategy = adStrategy;
        this.windAdConnector = windAdConnector;

        if (this.adStrategy != null && ttFeedAd != null) {
            this.adStrategy.setOffer_id(String.valueOf(this.ttFeedAd.hashCode()));
        }

    }

    @Override
    public Bitmap getAdLogo() {
        if (ttFeedAd != null) {
            return ttFeedAd.getAdLogo();
        }
        return null;
    }

    @Override
    public String getTitle() {
        if (ttFeedAd != null) {
            return ttFeedAd.getTitle();
        }
        return "";
    }

    @Override
    public String getDesc() {
        if (ttFeedAd != null) {
            return ttFeedAd.getDescription();
        }
        return "";
    }

    @Override
    public String getIconUrl() {
        if (ttFeedAd != null) {
            TTImage icon = ttFeedAd.getIcon();
            // An icon that is missing or reports itself invalid yields an empty string rather than
            // null.
            if (icon != null && icon.isValid()) {
                return icon.getImageUrl();
            }
        }
        return "";
    }

    @Override
    public String getCTAText() {
        if (ttFeedAd != null) {
            // Interaction types 2, 3, 4 and 5 get fixed labels chosen here; any other type returns
            // the ad's own button text exactly as the ad gives it.
            int interactionType = ttFeedAd.getInteractionType();
            switch (interactionType) {
                case 4:
                    return "开始下载";
                case 5:
                    return "立即拨打";
                case 2:
                case 3:
                    return "查看详情";
                default:
                    return ttFeedAd.getButtonText();
            }
        }
        return "";
    }

    @Override
    public int getAdPatternType() {

        // maps the feed ad image mode to the native ad pattern type
        if (ttFeedAd != null) {
            // Modes 3 and 16 share pattern 2, and 5 and 15 share pattern 4; e.g. mode 16 returns
            // 2, while an unlisted mode such as 1 falls through to 0, the same as a null ad.
            if (ttFeedAd.getImageMode() == 2) {
                return 1;
            } else if (ttFeedAd.getImageMode() == 3 || ttFeedAd.getImageMode() == 16) {
                return 2;
            } else if (ttFeedAd.getImageMode() == 4) {
                return 3;
            } else if (ttFeedAd.getImageMode() == 5 || ttFeedAd.getImageMode() == 15) {
                return 4;
            }
        }

        return 0;

    }

    @Override
    public void connectAdToView(Activity activity, final WindNativeAdContainer nativeAdContainer, final WindNativeAdRender nativeAdRender) {
        Log.d("lance", "connectAdToView");
        // Stored before rendering so that a later bindViewForInteraction on a download ad can hand
        // the activity to the ad; binding before this call leaves it unset.
        this.activityWeakReference = new WeakReference<Activity>(activity);
        if (nativeAdRender != null) {
            // The renderer builds a layout for this ad's pattern type and is then given this
            // object to populate that view.
            View adView = nativeAdRender.createView(activity, getAdPatternType());
            nativeAdRender.renderAdView(adView, this);
            if (nativeAdContainer != null) {
                // Clearing first leaves a reused container holding only this ad's view, which is
                // added at full width and content height.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

    }

    @Override
    public void setDislikeInteractionCallback(Activity activity, final NativeADData.DislikeInteractionCallback dislikeInteractionCallback) {

        // Nothing happens unless bindViewForInteraction has already stored a dislike view and the
        // ad is present; when called earlier, the callback is dropped without notice.
        if (disLikeView != null && ttFeedAd != null) {
            final TTAdDislike ttAdDislike = ttFeedAd.getDislikeDialog(activity);
            if (ttAdDislike != null) {
                // Each dislike event is relayed to the caller's callback, which may be null.
                ttAdDislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {

                    @Override
                    public void onShow() {
                        if (dislikeInteractionCallback != null) {
                            dislikeInteractionCallback.onShow();
                        }
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        if (dislikeInteractionCallback != null) {
                            dislikeInteractionCallback.onSelected(position, value, enforce);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (dislikeInteractionCallback != null) {
                            dislikeInteractionCallback.onCancel();
                        }
                    }
                });
            }

            // This replaces any click listener set on the dislike view through setOnClickListener;
            // a click shows the dislike dialog only when one was obtained.
            disLikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ttAdDislike != null) {
                        ttAdDislike.showDislikeDialog();
                    }
                }
            });
        }

    }

    @Override
    public void bindViewForInteraction(Context context, View clickRootView, List<View> clickViewList, List<View> creativeViewList, View disLikeView, NativeADEventListener nativeAdListener) {
        // clickViewList must not be null, since its size is read for the log before anything else.
        Log.d("lance", "bindViewForInteraction:" + clickViewList.size());
        // Listener and dislike view are stored even when the ad is null, so a later
        // setDislikeInteractionCallback still sees the view.
        this.nativeAdListener = nativeAdListener;
        this.disLikeView = disLikeView;
        if (ttFeedAd != null) {

            // clickRootView is cast to ViewGroup, so passing any other view throws
            // ClassCastException.
            ttFeedAd.registerViewForInteraction((ViewGroup) clickRootView, clickViewList, creativeViewList, disLikeView, new TTNativeAd.AdInteractionListener() {
                // Plain clicks and creative clicks both notify the listener and report a click to
                // the connector, so the two handlers behave alike apart from the log text.
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    if (TouTiaoNativeAdData.this.nativeAdListener != null) {
                        TouTiaoNativeAdData.this.nativeAdListener.onADClicked();
                    }
                    if (ad != null) {
                        Log.d("lance", "onAdClicked:" + ad.getTitle());
                    }

                    if (TouTiaoNativeAdData.this.windAdConnector != null) {
                        TouTiaoNativeAdData.this.windAdConnector.adapterDidAdClick(TouTiaoNativeAdData.this.adAdapter, TouTiaoNativeAdData.this.adStrategy);
                    }
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    if (TouTiaoNativeAdData.this.nativeAdListener != null) {
                        TouTiaoNativeAdData.this.nativeAdListener.onADClicked();
                    }
                    if (ad != null) {
                        Log.d("lance", "onAdCreativeClick:" + ad.getTitle());
                    }

                    if (TouTiaoNativeAdData.this.windAdConnector != null) {
                        TouTiaoNativeAdData.this.windAdConnector.adapterDidAdClick(TouTiaoNativeAdData.this.adAdapter, TouTiaoNativeAdData.this.adStrategy);
                    }

                }

                @Override
                public void onAdShow(TTNativeAd ad) {

                    if (TouTiaoNativeAdData.this.nativeAdListener != null) {
                        TouTiaoNativeAdData.this.nativeAdListener.onADExposed();
                    }
                    if (ad != null) {
                        Log.d("lance", "onAdShow:" + ad.getTitle());
                    }

                    // Exposure is reported to the connector as the start of ad playback, with the
                    // same adapter and strategy used for clicks.
                    if (TouTiaoNativeAdData.this.windAdConnector != null) {
                        TouTiaoNativeAdData.this.windAdConnector.adapterDidStartPlayingAd(TouTiaoNativeAdData.this.adAdapter, TouTiaoNativeAdData.this.adStrategy);
                    }
                }
            });
            // download-type ads need an activity and a download listener
            if (ttFeedAd.getInteractionType() == 4) {
                // The activity is passed only if connectAdToView ran and the activity has not been
                // collected; the download listener is bound either way.
                if (activityWeakReference != null && activityWeakReference.get() != null) {
                    ttFeedAd.setActivityForDownloadApp(activityWeakReference.get());
                }
                bindDownloadListener(ttFeedAd);
            }
        }
    }

    @Override
    public void bindMediaView(Context context, final ViewGroup mediaLayout, final NativeADMediaListener nativeADMediaListener) {
        if (ttFeedAd != null) {
            // Video events are relayed one to one to the media listener, which may be null;
            // progress updates are only logged.
            ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                @Override
                public void onVideoLoad(TTFeedAd ad) {
                    Log.d("lance", "onVideoLoad:" + ad.getTitle());

                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    Log.d("lance", "onVideoError:" + errorCode + ":" + extraCode);

                    if (nativeADMediaListener != null) {
                        WindAdError error = WindAdError.ERROR_SIGMOB_AD_PLAY;
                        // The error and extra codes are joined into the message, e.g. codes 3 and
                        // 10 give "3------10".
                        error.setMessage(errorCode + "------" + extraCode);
                        nativeADMediaListener.onVideoError(error);
                    }
                }

                @Override
                public void onVideoAdStartPlay(TTFeedAd ad) {
                    Log.d("lance", "onVideoAdStartPlay:" + ad.getTitle());

                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoStart();
                    }
                }

                @Override
                public void onVideoAdPaused(TTFeedAd ad) {
                    Log.d("lance", "onVideoAdPaused:" + ad.getTitle());

                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoPause();
                    }
                }

                @Override
                public void onVideoAdContinuePlay(TTFeedAd ad) {
                    Log.d("lance", "onVideoAdContinuePlay:" + ad.getTitle());

                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoResume();
                    }
                }

                @Override
                public void onProgressUpdate(long current, long duration) {
                    Log.e("VideoAdListener", "===onProgressUpdate current:" + current + " duration:" + duration);
                }

                @Override
                public void onVideoAdComplete(TTFeedAd ad) {
                    Log.e("VideoAdListener", "===onVideoAdComplete");
                    if (nativeADMediaListener != null) {
                        nativeADMediaListener.onVideoCompleted();
                    }
                }
            });
            if (mediaLayout != null) {
                ttFeedAd.getAdView().getLayoutParams();
                // Sizing is deferred to a posted task so it runs after the current layout work,
                // when mediaLayout is more likely to have a measured width.
                mediaLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        int width = mediaLayout.getWidth();
                        int originWidth = ttFeedAd.getAdViewWidth();
                        int originHeight = ttFeedAd.getAdViewHeight();
                        // Height keeps the ad's aspect ratio at the layout's width: a 1280x720 ad
                        // in a 1080-wide layout gives a ratio of about 1.78 and a height of 607.5
                        // truncated to 607.
                        double ratio = (double) originWidth / originHeight;

                        setViewSize(mediaLayout, width, (int) (width / ratio));
                        View videoView = ttFeedAd.getAdView();
                        // The ad view is attached only when it has no parent, so a view already
                        // placed elsewhere stays there and the layout keeps its old children.
                        if (videoView != null && videoView.getParent() == null) {
                            mediaLayout.removeAllViews();
                            mediaLayout.addView(videoView);
                        }
                    }
                });
            }
        }
    }

    /**
     * Resizes a view by editing its existing layout params, whose class must match the parent type
     * tested. A parent other than FrameLayout, RelativeLayout or LinearLayout, or no parent at
     * all, leaves the view unchanged; in bindMediaView it is the media layout's own parent that
     * decides.
     */
    public static void setViewSize(View view, int width, int height) {
        if (view.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams mediaLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            mediaLayoutParams.width = width;
            mediaLayoutParams.height = height;
            view.setLayoutParams(mediaLayoutParams);
            view.requestLayout();

        } else if (view.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams mediaLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            mediaLayoutParams.width = width;
            mediaLayoutParams.height = height;
            view.setLayoutParams(mediaLayoutParams);
            view.requestLayout();

        } else if (view.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams mediaLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            mediaLayoutParams.width = width;
            mediaLayoutParams.height = height;
            view.setLayoutParams(mediaLayoutParams);
            view.requestLayout();
        }
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageList, int placeholderResId) {

        // A null ad or an empty image view list binds nothing, and image modes other than 2, 3, 4
        // and 16 also bind nothing.
        if (ttFeedAd != null && !imageList.isEmpty()) {
            // These modes use a single image: the ad's first image goes into the first view, and
            // any extra views are left untouched.
            if (ttFeedAd.getImageMode() == 2 || ttFeedAd.getImageMode() == 3 || ttFeedAd.getImageMode() == 16) {
                if (ttFeedAd.getImageList() != null) {
                    TTImage ttImage = ttFeedAd.getImageList().get(0);
                    if (ttImage != null && ttImage.isValid()) {
                        ImageManager.with(context).load(ttImage.getImageUrl()).placeholder(placeholderResId).error(placeholderResId).into(imageList.get(0));
                    }
                }
            } else if (ttFeedAd.getImageMode() == 4) {
                if (ttFeedAd.getImageList() != null) {
                    // Binds pairs up to the shorter list, e.g. three views and two ad images load
                    // two; an invalid image is skipped and its view keeps whatever it showed.
                    int minSize = Math.min(imageList.size(), ttFeedAd.getImageList().size());
                    for (int i = 0; i < minSize; i++) {
                        TTImage ttImage = ttFeedAd.getImageList().get(i);
                        if (ttImage != null && ttImage.isValid()) {
                            ImageManager.with(context).load(ttImage.getImageUrl()).placeholder(placeholderResId).error(placeholderResId).into(imageList.get(i));
                        }
                    }
                }
            }
        }

    }

    @Override
    public void pauseVideo() {

    }

    @Override
    public void resumeVideo() {

    }

    @Override
    public void startVideo() {

    }

    @Override
    public void stopVideo() {

    }

    @Override
    public void destroy() {
        // Only the wrapped ad is released; the stored listeners, views and activity reference
        // remain in the fields.
        if (ttFeedAd != null) {
            ttFeedAd.destroy();
        }
    }

    /**
     * Builds a listener that turns download events into status text for nativeAdListener,
     * registers it on the ad and records it as that ad's current listener. Rebinding the same ad
     * replaces the map entry, so the older listener's isValid check fails and it stops reporting.
     */
    private void bindDownloadListener(final TTFeedAd model) {
        TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                // Each callback first checks that it is still the recorded listener for model,
                // then reads the current nativeAdListener field, which may be null.
                if (!isValid()) {
                    return;
                }
                if (nativeAdListener != null) {
                    // Idle, failed, finished and installed each send a fixed label; only active
                    // and paused downloads report a percentage.
                    nativeAdListener.onADStatusChanged("开始下载");
                }
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                if (nativeAdListener != null) {
                    // A non-positive total reports 0% instead of dividing by zero. Otherwise the
                    // percent uses truncating integer division, e.g. 1023 of 2048 bytes gives
                    // 102300 / 2048 = 49%.
                    if (totalBytes <= 0L) {
                        nativeAdListener.onADStatusChanged("0%");
                    } else {
                        nativeAdListener.onADStatusChanged((currBytes * 100 / totalBytes) + "%");
                    }
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                if (nativeAdListener != null) {
                    nativeAdListener.onADStatusChanged("重新下载");
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                if (nativeAdListener != null) {
                    nativeAdListener.onADStatusChanged("点击打开");
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                if (nativeAdListener != null) {
                    nativeAdListener.onADStatusChanged("点击安装");
                }
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                if (nativeAdListener != null) {
                    // Paused progress uses the same percent text as active downloads, so the label
                    // alone does not tell a paused download from an active one.
                    if (totalBytes <= 0L) {
                        nativeAdListener.onADStatusChanged("0%");
                    } else {
                        nativeAdListener.onADStatusChanged((currBytes * 100 / totalBytes) + "%");
                    }
                }
            }

            private boolean isValid() {
                // Identity comparison: true only while the map still holds this exact instance for
                // model.
                return mTTAppDownloadListenerMap.get(model) == this;
            }
        };
        //注册下载监听器
        model.setDownloadListener(downloadListener);
        // Recorded after registering the listener on the ad; this entry is what isValid compares
        // against.
        mTTAppDownloadListenerMap.put(model, downloadListener);
    }
}
