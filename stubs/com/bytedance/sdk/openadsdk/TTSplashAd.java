// Stand-in for the Pangle SDK's TTSplashAd: a loaded splash ad, its view and show listener.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {

    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    void setSplashClickEyeListener(SplashClickEyeListener listener);

    interface AdInteractionListener {

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    /** The listener of the splash's small after-close window. */
    interface SplashClickEyeListener {
    }
}
