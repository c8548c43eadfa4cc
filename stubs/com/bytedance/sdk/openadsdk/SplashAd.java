// Stand-in for the Pangle SDK's splash ad: its view shows the creative's image until time is over.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.Properties;

import stub.Creatives;

class SplashAd implements TTSplashAd {

    private final Properties creative;
    private final ImageView view;

    SplashAd(Properties creative, Context context) {
        this.creative = creative;
        view = new ImageView(context);
        view.setImageBitmap(Creatives.image(creative.getProperty("image")));
    }

    @Override
    public View getSplashView() {
        return view;
    }

    /** Setting the listener starts the show; click=true in the creative has the user click the view. */
    @Override
    public void setSplashInteractionListener(AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        int type = Integer.parseInt(creative.getProperty("interaction_type", "0"));
        view.setOnClickListener(v -> listener.onAdClicked(v, type));
        Creatives.post(() -> listener.onAdShow(view, type));
        if (Boolean.parseBoolean(creative.getProperty("click"))) {
            Creatives.post(view::performClick);
        }
        Creatives.post(listener::onAdTimeOver);
    }

    /**
     * Ignored here, so no download progress is reported, unlike in the SDK.
     */
    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    @Override
    public void setSplashClickEyeListener(SplashClickEyeListener listener) {
    }
}
