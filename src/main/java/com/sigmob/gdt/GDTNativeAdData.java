/*
 * Wraps one loaded GDT unified native ad so the Sigmob native API can read its text, lay it out
 * and receive its events. A host first calls connectAdToView, which creates the GDT container and
 * lets the render fill it. It then calls bindViewForInteraction, which hands that container to GDT
 * and forwards exposure, click, error and status events to both the host listener and the Sigmob
 * connector. bindMediaView relays video events the same way, while resume, destroy and the video
 * controls pass through to the wrapped ad, and the dislike view saved at binding is what
 * setDislikeInteractionCallback later attaches to.
 */
package com.sigmob.gdt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdAdapterError;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.base.WindAdAdapter;
import com.sigmob.windad.base.WindAdNativeConnector;
import com.sigmob.windad.natives.NativeADData;
import com.sigmob.windad.natives.NativeADEventListener;
import com.sigmob.windad.natives.WindNativeAdContainer;
import com.sigmob.windad.natives.WindNativeAdRender;

import java.lang.ref.WeakReference;
import java.util.List;

public class GDTNativeAdData implements NativeADData {

    /**
     * The wrapped GDT ad; most methods check it for null and then fall back to an empty string, 0
     * or doing nothing.
     */
    private NativeUnifiedADData nativeUnifiedADData;
    private WindAdAdapter adAdapter;
    private ADStrategy adStrategy;
    private WindAdNativeConnector windAdConnector;
    private NativeADEventListener nativeAdListener;
    /**
     * Held weakly so this object does not keep the activity alive; resume compares against it to
     * act only for the activity that connected the ad.
     */
    private WeakReference<Activity> activityWeakReference;
    /**
     * Created in connectAdToView and later handed to GDT in bindViewForInteraction, so
     * connectAdToView with a non-null container has to come first or the binding step does
     * nothing.
     */
    private NativeAdContainer nativeAdContainer;
    /**
     * Saved by bindViewForInteraction; setDislikeInteractionCallback only attaches a click handler
     * if this was set before it runs.
     */
    private View disLikeView;

    public GDTNativeAdData(NativeUnifiedADData nativeUnifiedADData, WindAdAdapter adAdapter, ADStrategy adStrategy, WindAdNativeConnector windAdConnector) {
        this.nativeUnifiedADData = nativeUnifiedADData;
        this.adAdapter = adAdapter;
        this.adStrategy = adStrategy;
        this.windAdConnector = windAdConnector;
        // Stamps the strategy with an offer id made from the wrapped ad's hashCode as text;
        // skipped when either object is null.
        if (this.adStrategy != null && this.nativeUnifiedADData != null) {
            this.adStrategy.setOffer_id(String.valueOf(this.nativeUnifiedADData.hashCode()));
        }
    }

    /**
     * Chooses the call-to-action label from the ad's app state. Non-app ads and unrecognized
     * statuses share one label, statuses 1, 8 and 16 each have their own fixed label, and status 4
     * shows download progress. For example, an app ad with status 4 and progress 37 returns "37%".
     */
    static String getAdAction(NativeUnifiedADData ad) {
        if (!ad.isAppAd()) {
            return "浏览";
        }
        int appStatus = ad.getAppStatus();
        // Status 0 skips the whole chain, and 32 is the only value that leaves the chain without
        // returning, so both reach the final label below.
        if (appStatus != 0) {
            if (appStatus == 1) {
                return "启动";
            } else if (appStatus == 4) {
                return ad.getProgress() + "%";
            } else if (appStatus == 8) {
                return "安装";
            } else if (appStatus == 16) {
                return "重新下载";
            } else if (appStatus != 32) {
                return "浏览";
            }
        }
        return "下载";
    }

    @Override
    public String getTitle() {
        if (null != nativeUnifiedADData) {
            return nativeUnifiedADData.getTitle();
        }
        return "";
    }

    @Override
    public String getDesc() {
        if (null != nativeUnifiedADData) {
            return nativeUnifiedADData.getDesc();
        }
        return "";
    }

    /**
     * The label is recomputed on each call, so it follows the ad's current app status rather than
     * its status at load time.
     */
    @Override
    public String getCTAText() {
        if (null != nativeUnifiedADData) {
            return getAdAction(nativeUnifiedADData);
        }
        return "";
    }

    @Override
    public String getIconUrl() {
        if (null != nativeUnifiedADData) {
            return nativeUnifiedADData.getIconUrl();
        }
        return "";
    }

    @Override
    public Bitmap getAdLogo() {
        // No logo bitmap is supplied for GDT ads; callers always get null.
        return null;
    }

    @Override
    public int getAdPatternType() {
        if (null != nativeUnifiedADData) {
            // maps the GDT pattern type onto the Sigmob pattern type
            int pattern = nativeUnifiedADData.getAdPatternType();
            // For example, GDT 1 or 4 becomes 2, 3 stays 3 and 2 becomes 4; any other value, or a
            // null ad, gives 0.
            if (pattern == 4 || pattern == 1) {
                return 2;
            } else if (pattern == 3) {
                return 3;
            } else if (pattern == 2) {
                return 4;
            }
        }
        return 0;
    }

    @Override
    public void connectAdToView(Activity activity, WindNativeAdContainer container, final WindNativeAdRender nativeAdRender) {
        Log.d("gdt_native", "connectAdToView");
        // Remembered for resume, which ignores calls made with any other activity.
        activityWeakReference = new WeakReference<>(activity);
        if (container != null) {
            // A fresh GDT container replaces whatever the Sigmob container held.
            nativeAdContainer = new NativeAdContainer(activity);
            container.removeAllViews();
            // Full width with wrapped height, so the rendered ad view decides how tall the
            // container is.
            container.addView(nativeAdContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (nativeAdRender != null) {
            int pattern = getAdPatternType();
            // The render receives the mapped pattern type from getAdPatternType and builds the
            // view it uses for that type.
            final View adView = nativeAdRender.createView(activity, pattern);
            // Clearing the GDT container first means a repeated call shows only the newest
            // rendered view.
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The render gets this wrapper so it can pull the title, description, icon and CTA
            // text into the view.
            nativeAdRender.renderAdView(adView, GDTNativeAdData.this);
        }
    }

    @Override
    public void bindViewForInteraction(Context context, View containerView, List<View> clickViewList, List<View> creativeViewList, View disLikeView, NativeADEventListener nativeADEventListener) {
        Log.d("gdt_native", "bindViewForInteraction:"+clickViewList.size());
        // Stored in fields so the anonymous GDT listener below reads them when events fire; a
        // later bind replaces them.
        nativeAdListener = nativeADEventListener;
        this.disLikeView = disLikeView;
        if (nativeUnifiedADData != null && nativeAdContainer != null) {
            // GDT is given the container made in connectAdToView together with the click and
            // creative views.
            nativeUnifiedADData.bindAdToView(context, nativeAdContainer, null, clickViewList, creativeViewList);
            // Each GDT event goes to the host listener and, where relevant, to the connector,
            // which reports it with this ad's adapter and strategy.
            nativeUnifiedADData.setNativeAdEventListener(new com.qq.e.ads.nativ.NativeADEventListener() {

                @Override
                public void onADExposed() {
                    Log.d("gdt_native", "onADExposed: ");
                    if (nativeAdListener != null) {
                        nativeAdListener.onADExposed();
                    }
                    if (windAdConnector != null) {
                        // Exposure is reported to the connector as the ad starting to play.
                        windAdConnector.adapterDidStartPlayingAd(adAdapter, adStrategy);
                    }

                }

                @Override
                public void onADClicked() {
                    Log.d("gdt_native", "onADClicked: ");
                    if (nativeAdListener != null) {
                        nativeAdListener.onADClicked();
                    }
                    if (windAdConnector != null) {
                        windAdConnector.adapterDidAdClick(adAdapter, adStrategy);
                    }
                }

                @Override
                public void onADError(AdError adError) {
                    Log.d("gdt_native", "onADError: ");
                    if (nativeAdListener != null) {
                        // The host receives the request-error value carrying GDT's error text,
                        // while the connector below gets GDT's raw code and message.
                        WindAdError windAdError = WindAdError.ERROR_SIGMOB_REQUEST;
                        windAdError.setMessage(adError.toString());
                        nativeAdListener.onADError(windAdError);
                    }
                    if (windAdConnector != null) {
                        WindAdAdapterError adapterError = new WindAdAdapterError(adError.getErrorCode(), adError.getErrorMsg());
                        windAdConnector.adapterDidFailToPlayingAd(adAdapter, adStrategy, adapterError);
                    }
                }

                @Override
                public void onADStatusChanged() {
                    Log.d("gdt_native", "onADStatusChanged: ");
                    if (nativeUnifiedADData != null) {
                        // The CTA label is recomputed on each status change so the host can update
                        // its button, such as showing "37%" during a download.
                        String buttonText = GDTNativeAdData.getAdAction(nativeUnifiedADData);
                        if (nativeAdListener != null) {
                            nativeAdListener.onADStatusChanged(buttonText);
                        }
                    }

                }
            });
        }
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int errorResId) {
        // An empty image view list skips binding entirely.
        if (nativeUnifiedADData != null && !imageViews.isEmpty()) {
            nativeUnifiedADData.bindImageViews(imageViews, errorResId);
        }
    }

    @Override
    public void bindMediaView(Context context, ViewGroup viewGroup, final NativeADMediaListener nativeADMediaListener) {
        Log.d("gdt_native", "bindMediaView");
        if (nativeUnifiedADData != null) {
            MediaView mediaView = null;
            // A new black MediaView replaces the contents of viewGroup; with a null viewGroup the
            // ad is bound with a null media view.
            if (viewGroup != null) {
                mediaView = new MediaView(context);
                mediaView.setBackgroundColor(Color.BLACK);
                ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
                // A freshly constructed view has no layout params yet, so this fallback of full
                // width and wrapped height is what gets applied.
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                viewGroup.removeAllViews();
                viewGroup.addView(mediaView,layoutParams);
            }
            // GDT video callbacks are mapped onto the Sigmob media listener; init, loading, ready,
            // stop and click are only logged.
            nativeUnifiedADData.bindMediaView(
                    mediaView,
                  getVideoOption(),
                    new com.qq.e.ads.nativ.NativeADMediaListener() {
                        @Override
                        public void onVideoInit() {
                            Log.d("gdt_native", "onVideoInit: ");
                            //可以忽略
                        }

                        @Override
                        public void onVideoLoading() {
                            Log.d("gdt_native", "onVideoLoading: ");
                            //开始加载 可以忽略
                        }

                        @Override
                        public void onVideoReady() {
                            Log.d("gdt_native", "onVideoReady");
                            //已经准备就绪
                        }

                        @Override
                        public void onVideoLoaded(int duration) {
                            Log.d("gdt_native", "onVideoLoaded: ");
                            //视频素材下载完成
                            if (nativeADMediaListener != null) {
                                nativeADMediaListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onVideoStart() {
                            Log.d("gdt_native", "onVideoStart");
                            //开始播放
                            if (nativeADMediaListener != null) {
                                nativeADMediaListener.onVideoStart();
                            }
                        }

                        @Override
                        public void onVideoPause() {
                            Log.d("gdt_native", "onVideoPause: ");
                            //暂停播放
                            if (nativeADMediaListener != null) {
                                nativeADMediaListener.onVideoPause();
                            }
                        }

                        @Override
                        public void onVideoResume() {
                            Log.d("gdt_native", "onVideoResume: ");
                            //播放继续
                            if (nativeADMediaListener != null) {
                                nativeADMediaListener.onVideoResume();
                            }
                        }

                        @Override
                        public void onVideoCompleted() {
                            Log.d("gdt_native", "onVideoCompleted: ");
                            //播放完成
                            if (nativeADMediaListener != null) {
                                nativeADMediaListener.onVideoCompleted();
                            }
                        }

                        @Override
                        public void onVideoError(AdError error) {
                            Log.d("gdt_native", "onVideoError: ");
                            if (nativeADMediaListener != null) {
                                // The host receives the ad-play error value carrying GDT's error
                                // text.
                                WindAdError adError = WindAdError.ERROR_SIGMOB_AD_PLAY;
                                adError.setMessage(error.toString());
                                nativeADMediaListener.onVideoError(adError);
                            }
                        }

                        @Override
                        public void onVideoStop() {
                            //播放停止
                            Log.d("gdt_native", "onVideoStop");
                        }

                        @Override
                        public void onVideoClicked() {
                            //视频区域被点击
                            Log.d("gdt_native", "onVideoClicked");
                        }
                    }
            );
        }
    }

    /**
     * Autoplays every time, muted in the feed but with sound on the detail page, with a cover
     * image and a progress bar, the detail page enabled and user controls turned off.
     */
    private VideoOption getVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS);
        builder.setAutoPlayMuted(true);
        builder.setDetailPageMuted(false);
        builder.setNeedCoverImage(true);
        builder.setNeedProgressBar(true);
        builder.setEnableDetailPage(true);
        builder.setEnableUserControl(false);
        return builder.build();
    }

    /**
     * Resumes the ad only when called with the same activity that connected it; before
     * connectAdToView, or once that activity has been collected, it does nothing.
     */
    public void resume(Activity activity) {
        Log.d("gdt_native", "---------resume----------");
        if (activityWeakReference != null && activity.equals(activityWeakReference.get())) {
            if (nativeUnifiedADData != null) {
                nativeUnifiedADData.resume();
            }
        }

    }

    @Override
    public void destroy() {
        if (nativeUnifiedADData != null) {
            nativeUnifiedADData.destroy();
        }
    }

    /**
     * This and the other video controls pass straight to the wrapped GDT ad and do nothing when it
     * is null.
     */
    @Override
    public void startVideo() {
        if (nativeUnifiedADData != null) {
            nativeUnifiedADData.startVideo();
        }
    }

    @Override
    public void pauseVideo() {
        if (nativeUnifiedADData != null) {
            nativeUnifiedADData.pauseVideo();
        }
    }

    @Override
    public void resumeVideo() {
        if (nativeUnifiedADData != null) {
            nativeUnifiedADData.resumeVideo();
        }
    }

    @Override
    public void stopVideo() {
        if (nativeUnifiedADData != null) {
            nativeUnifiedADData.stopVideo();
        }
    }

    /**
     * Replaces any earlier click listener on the saved dislike view; a click reports index 0, the
     * text "gdt" and true to the callback. Without a prior bindViewForInteraction there is no view
     * and nothing is attached.
     */
    @Override
    public void setDislikeInteractionCallback(Activity activity, final DislikeInteractionCallback dislikeInteractionCallback) {
        if (this.disLikeView != null) {
            this.disLikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != dislikeInteractionCallback) {
                        dislikeInteractionCallback.onSelected(0, "gdt", true);
                    }
                }
            });
        }
    }
}
