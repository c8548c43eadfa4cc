/*
 * Shows the first ad of a WindNativeUnifiedAd as a full-width view at the top of an Activity's
 * content root, and removes or destroys it later. The shared instance keeps the activity and
 * container from the last showAd, which destroyAd then uses. Before building a new container,
 * showAd removes the previous one, so at most one container from this instance is on screen. All
 * view work is posted to a main-thread Handler, so showAd and destroyAd may be called from any
 * thread and run in the order they were posted.
 */
package com.sigmob.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sigmob.windad.natives.NativeADData;
import com.sigmob.windad.natives.NativeADEventListener;
import com.sigmob.windad.natives.WindNativeAdContainer;
import com.sigmob.windad.natives.WindNativeUnifiedAd;

import java.util.List;

/**
 * 模板信息流Unity助手
 */
public class NativeAdUnitySupport {

    /**
     * Created eagerly. The constructor is public, though, and any other instance has its own
     * handler, activity and container.
     */
    private static NativeAdUnitySupport mInstance = new NativeAdUnitySupport();
    private static volatile NativeAdUnitySupport sManager;
    /**
     * Activity passed to the last showAd call; destroyAd removes the container from this activity.
     */
    private Activity mContext;
    private WindNativeAdContainer windContainer;
    private Handler mHandler;

    public NativeAdUnitySupport() {
        if (mHandler == null) {
            // Bound to the main looper, so every posted runnable runs on the UI thread, where
            // views may be changed.
            mHandler = new Handler(Looper.getMainLooper());
        }
    }


    public static NativeAdUnitySupport getInstance() {
        return mInstance;
    }


    public ViewGroup getRootLayout(Activity context) {
        if (context == null) {
            return null;
        }

        // The content FrameLayout holds the activity's own layout, so a view added here is drawn
        // over it.
        return context.findViewById(android.R.id.content);
    }


    /**
     * 添加view
     */
    public void addAdView(Activity context, View adView, ViewGroup.LayoutParams layoutParams) {

        if (context == null || adView == null || layoutParams == null)
            return;

        ViewGroup rootGroup = getRootLayout(context);
        if (rootGroup == null)
            return;
        rootGroup.addView(adView, layoutParams);

    }

    /**
     * 移除view
     */
    public void removeAdView(Activity context, View adView) {
        // A null container, as before the first showAd, returns here without touching the root.
        if (context == null || adView == null)
            return;

        ViewGroup rootGroup = getRootLayout(context);
        if (rootGroup == null)
            return;

        rootGroup.removeView(adView);
    }

    public void destroyAd(WindNativeUnifiedAd nativeUnifiedAd) {
        // Posted to the same queue as showAd's runnable, so a destroy requested after a show runs
        // after that show has finished.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                removeAdView(mContext, windContainer);

                if (nativeUnifiedAd == null) return;

                List<NativeADData> nativeADDataList = nativeUnifiedAd.getNativeADDataList();
                if (nativeADDataList == null || nativeADDataList.size() == 0) return;

                // Every ad in the list is destroyed, not only the first one that showAd displays.
                for (NativeADData adData : nativeADDataList) {
                    adData.destroy();
                }
            }
        });
    }


    /**
     * Returns null for a null or empty list; otherwise index must lie inside the list, and
     * nativeUnifiedAd must not be null.
     */
    public NativeADData getNativeADData(WindNativeUnifiedAd nativeUnifiedAd, int index) {

        NativeADData nativeADData = null;

        List<NativeADData> adDataList = nativeUnifiedAd.getNativeADDataList();

        if (adDataList != null && adDataList.size() > 0) {
            nativeADData = adDataList.get(index);
        }

        return nativeADData;
    }


    /**
     * 在主线程中把第一条广告以全宽加到根布局，x 为左右边距，y 为上边距
     */
    public void showAd(final Activity activity, WindNativeUnifiedAd nativeUnifiedAd, float x, float y, NativeADEventListener nativeADEventListener, NativeADData.DislikeInteractionCallback dislikeInteractionCallback, NativeADData.NativeADMediaListener nativeADMediaListener) {


        // Only the first ad in the list is ever shown.
        final NativeADData nativeADData = getNativeADData(nativeUnifiedAd, 0);

        if (activity == null || nativeADData == null) return;

        if (nativeADData == null) return;

        // Stored before posting, so a destroyAd called right after this sees the new activity.
        mContext = activity;

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // Removing the previous container first keeps a second ad from stacking over the
                // first.
                removeAdView(activity, windContainer);

                windContainer = new WindNativeAdContainer(activity);
                NativeAdRender nativeAdRender = new NativeAdRender(nativeADEventListener, nativeADMediaListener);
                // The renderer receives the caller's listeners, so its forwarded callbacks reach
                // them.
                nativeADData.connectAdToView(activity, windContainer, nativeAdRender);

                nativeADData.setDislikeInteractionCallback(activity, new NativeADData.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                        Log.d("adsupport", "onShow: ");

                        if (dislikeInteractionCallback != null) {
                            dislikeInteractionCallback.onShow();
                        }
                    }


                    /**
                     * 点击不喜欢的原因回调
                     */
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        // Picking a dislike reason removes the ad from the screen before the
                        // caller's callback runs.
                        removeAdView(activity, windContainer);

                        if (dislikeInteractionCallback != null) {
                            dislikeInteractionCallback.onSelected(position, value, enforce);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.d("adsupport", "onCancel: ");

                        if (dislikeInteractionCallback != null) {
                            dislikeInteractionCallback.onCancel();
                        }
                    }
                });

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // The values are cast straight to pixels with no dp conversion; for example, x =
                // 16.7 and y = 40 give left and right margins of 16 and a top margin of 40.
                layoutParams.setMargins((int) x, (int) y, (int) x, 0);
                addAdView(activity, windContainer, layoutParams);
            }
        });
    }


    private int dip2Px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; for example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0,
        // which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

}
