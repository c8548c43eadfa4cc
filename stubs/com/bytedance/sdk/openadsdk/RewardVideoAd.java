// Stand-in for the Pangle SDK's reward video ad: a show plays to its end, rewards and closes.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.Properties;

import stub.Creatives;

class RewardVideoAd implements TTRewardVideoAd {

    private final Properties creative;
    private RewardAdInteractionListener listener;

    RewardVideoAd(Properties creative) {
        this.creative = creative;
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored here, so no download progress comes, unlike in the SDK.
     */
    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** Plays the video to its end; click=true in the creative has the user click its bar meanwhile. */
    @Override
    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener l = listener;
        Creatives.post(l::onAdShow);
        if (Boolean.parseBoolean(creative.getProperty("click"))) {
            Creatives.post(l::onAdVideoBarClick);
        }
        Creatives.post(l::onVideoComplete);
        Creatives.post(() -> l.onRewardVerify(Boolean.parseBoolean(creative.getProperty("reward_verify")),
                Integer.parseInt(creative.getProperty("reward_amount", "0")), creative.getProperty("reward_name"), 0, null));
        Creatives.post(l::onAdClose);
    }
}
