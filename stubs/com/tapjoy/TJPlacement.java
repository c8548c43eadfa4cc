// Stand-in for the Tapjoy SDK's placement: requests its content from the creative folder and shows
// it as a video watched to its end and dismissed.
// Creative keys: click=true (the user clicks during the show), video_error=<message> (the video
// fails), purchase=<product id>, reward_item=<item id> and reward_quantity=<n> (the content asks
// the app to complete a purchase / reward request, and goes on once it is completed).
package com.tapjoy;

import java.util.Properties;

import stub.Creatives;

public class TJPlacement {

    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private Properties creative;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public boolean isContentAvailable() {
        return creative != null;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void requestContent() {
        Tapjoy.log("requestContent " + name);
        if (!Tapjoy.connected) {
            Creatives.post(() -> listener.onRequestFailure(this, new TJError(0, "Tapjoy is not connected")));
            return;
        }
        Properties found = Creatives.find(name);
        Creatives.post(() -> {
            creative = found;
            listener.onRequestSuccess(this);
            if (found != null) {
                Creatives.post(() -> {
                    contentReady = true;
                    listener.onContentReady(this);
                });
            }
        });
    }

    public void showContent() {
        Tapjoy.log("showContent " + name);
        contentReady = false;
        play(0);
    }

    /** Runs the show one posted step at a time; an action request holds it until completed. */
    private void play(int step) {
        Creatives.post(() -> {
            String error = creative.getProperty("video_error");
            switch (step) {
                case 0:
                    listener.onContentShow(this);
                    break;
                case 1:
                    if (videoListener != null) {
                        videoListener.onVideoStart(this);
                    }
                    break;
                case 2:
                    if (Boolean.parseBoolean(creative.getProperty("click"))) {
                        listener.onClick(this);
                    }
                    break;
                case 3:
                    if (videoListener != null && error != null) {
                        videoListener.onVideoError(this, error);
                    } else if (videoListener != null) {
                        videoListener.onVideoComplete(this);
                    }
                    break;
                case 4:
                    if (error == null && creative.getProperty("purchase") != null) {
                        listener.onPurchaseRequest(this, new TJActionRequest(() -> play(5)), creative.getProperty("purchase"));
                        return;
                    }
                    break;
                case 5:
                    if (error == null && creative.getProperty("reward_item") != null) {
                        listener.onRewardRequest(this, new TJActionRequest(() -> play(6)), creative.getProperty("reward_item"),
                                Integer.parseInt(creative.getProperty("reward_quantity", "1")));
                        return;
                    }
                    break;
                default:
                    listener.onContentDismiss(this);
                    return;
            }
            play(step + 1);
        });
    }
}
