// Stand-in for the Pangle SDK's TTFeedAd: a feed ad, with its video view for video image modes.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTFeedAd extends TTNativeAd {

    View getAdView();

    int getAdViewWidth();

    int getAdViewHeight();

    void setVideoAdListener(VideoAdListener listener);

    interface VideoAdListener {

        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
