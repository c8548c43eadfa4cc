// Stand-in for the Pangle SDK's TTNativeAd: the fields and interaction of a native (feed) ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTNativeAd {

    String getTitle();

    String getDescription();

    String getButtonText();

    TTImage getIcon();

    List<TTImage> getImageList();

    Bitmap getAdLogo();

    int getInteractionType();

    int getImageMode();

    TTAdDislike getDislikeDialog(Activity activity);

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, View dislikeView, AdInteractionListener listener);

    void setActivityForDownloadApp(Activity activity);

    void setDownloadListener(TTAppDownloadListener listener);

    void setExpressRenderListener(ExpressRenderListener listener);

    void render();

    void destroy();

    interface AdInteractionListener {

        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    interface ExpressRenderListener {

        void onRenderSuccess(View view, float width, float height, boolean isSuccess);
    }
}
