// Stand-in for the host SDK's native ad, the type each network's native ad is wrapped in.
package com.sigmob.windad.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sigmob.windad.WindAdError;

import java.util.List;

public interface NativeADData {

    String getTitle();

    String getDesc();

    String getCTAText();

    String getIconUrl();

    Bitmap getAdLogo();

    int getAdPatternType();

    void connectAdToView(Activity activity, WindNativeAdContainer container, WindNativeAdRender render);

    void bindViewForInteraction(Context context, View containerView, List<View> clickViewList, List<View> creativeViewList, View disLikeView, NativeADEventListener listener);

    void bindImageViews(Context context, List<ImageView> imageViews, int placeholderResId);

    void bindMediaView(Context context, ViewGroup mediaLayout, NativeADMediaListener listener);

    void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback);

    void startVideo();

    void pauseVideo();

    void resumeVideo();

    void stopVideo();

    void destroy();

    interface DislikeInteractionCallback {

        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    interface NativeADMediaListener {

        void onVideoLoad();

        void onVideoError(WindAdError error);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoCompleted();
    }
}
