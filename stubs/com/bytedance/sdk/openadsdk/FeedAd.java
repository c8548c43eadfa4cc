// Stand-in for the Pangle SDK's feed ad: every field comes from the creative; clicks, show, video
// play, dislike dialog and a download ad's progress are reported as the SDK reports them.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import stub.Creatives;

class FeedAd implements TTFeedAd {

    private final Properties creative;
    private final AdSlot adSlot;
    private final Context context;
    private ExpressRenderListener renderListener;
    private VideoAdListener videoListener;
    private TTAppDownloadListener downloadListener;
    private Activity downloadActivity;
    private View adView;

    FeedAd(Properties creative, AdSlot adSlot, Context context) {
        this.creative = creative;
        this.adSlot = adSlot;
        this.context = context;
    }

    private int number(String key) {
        return Integer.parseInt(creative.getProperty(key, "0"));
    }

    @Override
    public String getTitle() {
        return creative.getProperty("title");
    }

    @Override
    public String getDescription() {
        return creative.getProperty("description");
    }

    @Override
    public String getButtonText() {
        return creative.getProperty("button_text");
    }

    @Override
    public TTImage getIcon() {
        return new TTImage(creative.getProperty("icon"));
    }

    @Override
    public List<TTImage> getImageList() {
        List<TTImage> images = new ArrayList<>();
        for (String url : creative.getProperty("images", "").split(",")) {
            images.add(new TTImage(url));
        }
        return images;
    }

    @Override
    public Bitmap getAdLogo() {
        return Creatives.image(creative.getProperty("ad_logo"));
    }

    @Override
    public int getInteractionType() {
        return number("interaction_type");
    }

    @Override
    public int getImageMode() {
        return number("image_mode");
    }

    @Override
    public int getAdViewWidth() {
        return number("video_width");
    }

    @Override
    public int getAdViewHeight() {
        return number("video_height");
    }

    /** The video view of a video ad (image mode 5 or 15); it plays through once it is on screen. */
    @Override
    public View getAdView() {
        // Only the video image modes 5 and 15 get a view here, and it is a blank View that plays
        // nothing: attaching it posts load, start and complete at once, while the Pangle SDK's
        // view plays the actual video.
        if (adView == null && (getImageMode() == 5 || getImageMode() == 15)) {
            adView = new View(context);
            adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    VideoAdListener l = videoListener;
                    Creatives.post(() -> l.onVideoLoad(FeedAd.this));
                    Creatives.post(() -> l.onVideoAdStartPlay(FeedAd.this));
                    Creatives.post(() -> l.onVideoAdComplete(FeedAd.this));
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return adView;
    }

    @Override
    public void setVideoAdListener(VideoAdListener listener) {
        this.videoListener = listener;
    }

    @Override
    public void setExpressRenderListener(ExpressRenderListener listener) {
        this.renderListener = listener;
    }

    @Override
    public void render() {
        // This stub always reports a successful render at the slot's express size without laying
        // out any view, unlike the Pangle SDK, which renders the ad first.
        Creatives.post(() -> renderListener.onRenderSuccess(getAdView(), adSlot.expressWidth, adSlot.expressHeight, true));
    }

    /** Shows the ad: exposure, then the user's click when the creative says click=true. */
    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, View dislikeView, AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                listener.onAdClicked(v, this);
                download();
            });
        }
        for (View view : creativeViews) {
            view.setOnClickListener(v -> {
                listener.onAdCreativeClick(v, this);
                download();
            });
        }
        Creatives.post(() -> listener.onAdShow(this));
        if (Boolean.parseBoolean(creative.getProperty("click"))) {
            Creatives.post(container::performClick);
        }
    }

    @Override
    public void setActivityForDownloadApp(Activity activity) {
        this.downloadActivity = activity;
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * A click on a download ad (interaction type 4) that was given an activity downloads its app:
     * each step of the creative's download list (bytes done of app_size, or paused, failed,
     * finished, installed) is reported to the download listener.
     */
    private void download() {
        String steps = creative.getProperty("download");
        // Only interaction type 4, with an activity, a listener and a download list, downloads
        // here; the steps are replayed from the creative instead of fetched, and onIdle is never
        // called.
        if (getInteractionType() != 4 || downloadActivity == null || downloadListener == null || steps == null) {
            return;
        }
        long size = Long.parseLong(creative.getProperty("app_size", "0"));
        String app = creative.getProperty("app_name");
        long done = 0;
        for (String step : steps.split(",")) {
            if (step.matches("\\d+")) {
                done = Long.parseLong(step);
            }
            long bytes = done;
            Creatives.post(() -> {
                switch (step) {
                    case "paused":
                        downloadListener.onDownloadPaused(size, bytes, null, app);
                        break;
                    case "failed":
                        downloadListener.onDownloadFailed(size, bytes, null, app);
                        break;
                    case "finished":
                        downloadListener.onDownloadFinished(size, null, app);
                        break;
                    case "installed":
                        downloadListener.onInstalled(null, app);
                        break;
                    default:
                        downloadListener.onDownloadActive(size, bytes, null, app);
                }
            });
        }
    }

    /** A plain dialog listing the creative's dislike reasons (comma-separated). */
    @Override
    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike() {
            private DislikeInteractionCallback callback;

            @Override
            public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
                this.callback = callback;
            }

            @Override
            public void showDislikeDialog() {
                String[] reasons = creative.getProperty("dislike", "").split(",");
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setItems(reasons, (d, which) -> callback.onSelected(which, reasons[which], false))
                        .setOnCancelListener(d -> callback.onCancel())
                        .create();
                dialog.setOnShowListener(d -> callback.onShow());
                dialog.show();
            }
        };
    }

    /**
     * This is empty in the stub, while the Pangle SDK releases the ad's resources here.
     */
    @Override
    public void destroy() {
    }
}
