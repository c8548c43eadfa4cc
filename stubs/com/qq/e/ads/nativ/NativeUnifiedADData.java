// Stand-in for the GDT SDK's native ad: its fields come from the creative (title, desc, iconUrl,
// imgUrl, imgList, patternType, isAppAd, appStatus, progress, appInfoUrl, scenes, videoDuration);
// bound, it reports its exposure, and a click on a bound view reports a click and, for an app ad,
// asks the download-confirm listener (confirming starts the download: status 4). click=true
// makes the user click the first click view once the ad is exposed.
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import java.util.List;
import java.util.Properties;

import stub.Creatives;

public class NativeUnifiedADData {

    private final Properties creative;
    private int appStatus;
    private DownloadConfirmListener downloadConfirmListener;
    private NativeADEventListener eventListener;
    private NativeADMediaListener mediaListener;
    private boolean destroyed;

    NativeUnifiedADData(Properties creative) {
        this.creative = creative;
        this.appStatus = Integer.parseInt(creative.getProperty("appStatus", "0"));
    }

    public String getTitle() {
        return creative.getProperty("title");
    }

    public String getDesc() {
        return creative.getProperty("desc");
    }

    public String getIconUrl() {
        return creative.getProperty("iconUrl");
    }

    public int getAdPatternType() {
        return Integer.parseInt(creative.getProperty("patternType", "0"));
    }

    public boolean isAppAd() {
        return Boolean.parseBoolean(creative.getProperty("isAppAd"));
    }

    public int getAppStatus() {
        return appStatus;
    }

    public int getProgress() {
        return Integer.parseInt(creative.getProperty("progress", "0"));
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        this.downloadConfirmListener = listener;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * This stub ignores container and adLogoParams, so no ad logo is added, whereas the GDT SDK
     * places its ad logo in the container as adLogoParams lays it out.
     */
    public void bindAdToView(final Context context, NativeAdContainer container, FrameLayout.LayoutParams adLogoParams,
                             final List<View> clickViews, List<View> ctaViews) {
        View.OnClickListener onClick = view -> {
            if (eventListener != null) {
                eventListener.onADClicked();
            }
            if (isAppAd() && downloadConfirmListener != null) {
                downloadConfirmListener.onDownloadConfirm((Activity) context, Integer.decode(creative.getProperty("scenes", "0")),
                        creative.getProperty("appInfoUrl"), new DownloadConfirmCallBack() {
                            @Override
                            public void onConfirm() {
                                appStatus = 4;
                                Creatives.post(() -> {
                                    if (eventListener != null) {
                                        eventListener.onADStatusChanged();
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        };
        for (View view : clickViews) {
            view.setOnClickListener(onClick);
        }
        for (View view : ctaViews) {
            view.setOnClickListener(onClick);
        }
        // This stub reports the exposure as soon as the ad is bound, whether or not the view ever
        // reaches the screen, whereas the GDT SDK reports it only once the ad view is actually
        // shown.
        Creatives.post(() -> {
            if (eventListener != null && !destroyed) {
                eventListener.onADExposed();
                if (Boolean.parseBoolean(creative.getProperty("click")) && !clickViews.isEmpty()) {
                    clickViews.get(0).performClick();
                }
            }
        });
    }

    /** Shows the ad's images: the three of imgList for pattern 3, else imgUrl. */
    public void bindImageViews(List<ImageView> imageViews, int defaultImageRes) {
        String[] urls = getAdPatternType() == 3 ? creative.getProperty("imgList", "").split(",")
                : new String[]{creative.getProperty("imgUrl", "")};
        for (int i = 0; i < imageViews.size(); i++) {
            Bitmap bitmap = i < urls.length ? Creatives.image(urls[i].trim()) : null;
            if (bitmap != null) {
                imageViews.get(i).setImageBitmap(bitmap);
            } else if (defaultImageRes != 0) {
                imageViews.get(i).setImageResource(defaultImageRes);
            }
        }
    }

    /** Plays the video to its end in the media view. */
    public void bindMediaView(MediaView mediaView, VideoOption videoOption, final NativeADMediaListener listener) {
        // This stub ignores mediaView and videoOption and reports the whole playback at once,
        // whatever the autoplay policy or mute setting, whereas the GDT SDK plays the video inside
        // the media view as the options set.
        this.mediaListener = listener;
        Creatives.post(() -> {
            listener.onVideoInit();
            listener.onVideoLoading();
            listener.onVideoReady();
            listener.onVideoLoaded(Integer.parseInt(creative.getProperty("videoDuration", "0")));
            listener.onVideoStart();
            listener.onVideoCompleted();
        });
    }

    public void resume() {
        resumeVideo();
    }

    public void startVideo() {
        Creatives.post(() -> {
            if (mediaListener != null) {
                mediaListener.onVideoStart();
            }
        });
    }

    public void pauseVideo() {
        Creatives.post(() -> {
            if (mediaListener != null) {
                mediaListener.onVideoPause();
            }
        });
    }

    public void resumeVideo() {
        Creatives.post(() -> {
            if (mediaListener != null) {
                mediaListener.onVideoResume();
            }
        });
    }

    public void stopVideo() {
        Creatives.post(() -> {
            if (mediaListener != null) {
                mediaListener.onVideoStop();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        eventListener = null;
        mediaListener = null;
    }
}
