/*
 * Renders one native ad item. createView inflates a shared layout, and renderAdView finds its
 * child views and fills the icon, title, description and ad logo. It then picks the poster,
 * three-image or video area from the ad's pattern type, binds the click, CTA and dislike views,
 * and binds the images or media to the ad data. Event and media callbacks go to the listeners
 * given to the constructor, either of which may be null, and are also logged. Status changes
 * rewrite the CTA button through updateAdAction. The view fields are reassigned on each render, so
 * they always point into the most recently rendered view.
 */
package com.sigmob.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sigmob.sdk.common.utils.ImageManager;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.natives.NativeADData;
import com.sigmob.windad.natives.NativeADEventListener;
import com.sigmob.windad.natives.WindNativeAdRender;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板信息流渲染视图
 */
public class NativeAdRender implements WindNativeAdRender<NativeADData> {

    private static final String TAG = "NativeAdRender";
    /**
     * Set only by renderAdView; before the first render these fields are null, so updateAdAction
     * depends on a render having happened.
     */
    private ImageView img_logo;
    private ImageView ad_logo;
    private TextView iv_dislike;
    private TextView text_desc;
    private FrameLayout mMediaViewLayout;
    private ImageView mImagePoster;
    private LinearLayout native_3img_ad_container;
    private ImageView img_1;
    private ImageView img_2;
    private ImageView img_3;
    private TextView text_title;
    private Button mCTAButton;
    /**
     * Outer listeners that the bound callbacks forward to; every forward checks for null first.
     */
    private final NativeADEventListener mNativeADEventListener;

    private final NativeADData.NativeADMediaListener mNativeADMediaListener;

    /**
     * Package-private, so only code in this package builds a renderer, passing the listeners it
     * wants events forwarded to.
     */
    NativeAdRender(NativeADEventListener nativeADEventListener, NativeADData.NativeADMediaListener nativeADMediaListener) {
        this.mNativeADEventListener = nativeADEventListener;
        this.mNativeADMediaListener = nativeADMediaListener;
    }


    @Override
    public View createView(Context context, int adPatternType) {
        Log.d(TAG, "---------createView----------" + adPatternType);
        // Without a context nothing can be inflated, so the caller gets null instead of a view.
        if (context == null)
            return null;
        // The layout is looked up by name at runtime, so the same layout serves every pattern
        // type; adPatternType is only logged here.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "native_ad_item_normal"), null);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }


    @Override
    public void renderAdView(View view, NativeADData ad) {

        // A null view or ad leaves the view exactly as it was.
        if (view == null || ad == null)
            return;

        Context context = view.getContext();
        Log.d(TAG, "renderAdView:" + ad.getTitle());

        // Every id must exist in the layout, because the code below calls methods on each result
        // without a null check.
        img_logo = view.findViewById(ResourceUtil.getId(context, "img_logo"));
        ad_logo = view.findViewById(ResourceUtil.getId(context, "channel_ad_logo"));
        iv_dislike = view.findViewById(ResourceUtil.getId(context, "iv_dislike"));
        text_desc = view.findViewById(ResourceUtil.getId(context, "text_desc"));

        mMediaViewLayout = view.findViewById(ResourceUtil.getId(context, "media_layout"));
        mImagePoster = view.findViewById(ResourceUtil.getId(context, "img_poster"));

        native_3img_ad_container = view.findViewById(ResourceUtil.getId(context, "native_3img_ad_container"));
        img_1 = view.findViewById(ResourceUtil.getId(context, "img_1"));
        img_2 = view.findViewById(ResourceUtil.getId(context, "img_2"));
        img_3 = view.findViewById(ResourceUtil.getId(context, "img_3"));

        text_title = view.findViewById(ResourceUtil.getId(context, "text_title"));
        mCTAButton = view.findViewById(ResourceUtil.getId(context, "btn_cta"));

        // GONE rather than INVISIBLE, so a missing icon frees its space for the title and
        // description.
        if(!TextUtils.isEmpty(ad.getIconUrl())){
            img_logo.setVisibility(View.VISIBLE);
            ImageManager.with(view.getContext()).load(ad.getIconUrl()).into(img_logo);
        }else{
            img_logo.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(ad.getTitle())) {
            text_title.setText(ad.getTitle());
        } else {
            // An empty or null title falls back to fixed placeholder text, so the title line never
            // shows blank.
            text_title.setText("点开有惊喜");
        }

        if (!TextUtils.isEmpty(ad.getDesc())) {
            text_desc.setText(ad.getDesc());
        } else {
            text_desc.setText("听说点开它的人都交了好运!");
        }


        // The ad logo is a bitmap already held by the ad data, so it is set directly with no image
        // loading.
        if (ad.getAdLogo() != null){
            ad_logo.setVisibility(View.VISIBLE);
            ad_logo.setImageBitmap(ad.getAdLogo());
        }else{
            ad_logo.setVisibility(View.GONE);
        }

        // The whole item is always clickable; the pattern branches below add the visible image
        // area as well.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(view);

        // Only the button is registered as a call-to-action view, separate from the general click
        // views.
        List<View> ctaViews = new ArrayList<>();
        ctaViews.add(mCTAButton);

        List<ImageView> imgList = new ArrayList<>();
        //模板类型
        int patternType = ad.getAdPatternType();
        Log.d(TAG, "patternType:" + patternType);

        // Pattern types 1 and 2 share the single poster image, type 3 shows the three small
        // images. Any other type leaves imgList empty, so the later branch decides the layout.
        if (patternType == 1 || patternType == 2) {//小图 -- 大图
            mImagePoster.setVisibility(View.VISIBLE);
            native_3img_ad_container.setVisibility(View.GONE);
            mMediaViewLayout.setVisibility(View.GONE);
            clickViews.add(mImagePoster);
            imgList.add(mImagePoster);
        } else if (patternType == 3) {//三小图
            mImagePoster.setVisibility(View.GONE);
            native_3img_ad_container.setVisibility(View.VISIBLE);
            mMediaViewLayout.setVisibility(View.GONE);
            clickViews.add(native_3img_ad_container);
            imgList.add(img_1);
            imgList.add(img_2);
            imgList.add(img_3);
        }


        // iv_dislike is handed over as the dislike trigger, and this wrapper forwards each event
        // to the outer listener before logging it.
        ad.bindViewForInteraction(context, view, clickViews, ctaViews, iv_dislike, new NativeADEventListener() {
            @Override
            public void onADExposed() {
                if (mNativeADEventListener != null) {
                    mNativeADEventListener.onADExposed();
                }

                Log.d(TAG, "onADExposed: ");
            }

            @Override
            public void onADClicked() {
                if (mNativeADEventListener != null) {
                    mNativeADEventListener.onADClicked();
                }
                Log.d(TAG, "onADClicked: ");

            }

            @Override
            public void onADError(WindAdError error) {
                if (mNativeADEventListener != null) {
                    mNativeADEventListener.onADError(error);
                }
                Log.d(TAG, "onADError error code :" + error.toString());
            }


            @Override
            public void onADStatusChanged(String status) {
                if (mNativeADEventListener != null) {
                    mNativeADEventListener.onADStatusChanged(status);
                }
                Log.d(TAG, "onADStatusChanged: " + status);

                // The status string becomes the new button label; an empty status hides the
                // button.
                updateAdAction(status);

            }

        });

        // imgList is filled only for pattern types 1 to 3, so this branch and the video branch
        // never both run.
        if (!imgList.isEmpty()) {//图片类型的广告需要调用bindImageViews绑定，在render里面可以执行效果
            ad.bindImageViews(context, imgList, 0);
        } else if (patternType == 4) {//视频
            mImagePoster.setVisibility(View.GONE);
            native_3img_ad_container.setVisibility(View.GONE);
            mMediaViewLayout.setVisibility(View.VISIBLE);

            ad.bindMediaView(context, mMediaViewLayout, new NativeADData.NativeADMediaListener() {
                @Override
                public void onVideoStart() {
                    if (mNativeADMediaListener != null) {
                        mNativeADMediaListener.onVideoStart();
                    }
                    Log.d(TAG, "onVideoStart: ");
                }

                @Override
                public void onVideoPause() {
                    if (mNativeADMediaListener != null) {
                        mNativeADMediaListener.onVideoPause();
                    }
                    Log.d(TAG, "onVideoPause: ");
                }

                @Override
                public void onVideoResume() {
                    if (mNativeADMediaListener != null) {
                        mNativeADMediaListener.onVideoResume();
                    }
                    Log.d(TAG, "onVideoResume: ");
                }

                @Override
                public void onVideoCompleted() {
                    if (mNativeADMediaListener != null) {
                        mNativeADMediaListener.onVideoCompleted();
                    }
                    Log.d(TAG, "onVideoCompleted: ");
                }

                @Override
                public void onVideoError(WindAdError windAdError) {
                    if (mNativeADMediaListener != null) {
                        mNativeADMediaListener.onVideoError(windAdError);
                    }
                    Log.d(TAG, "onVideoError: " + windAdError.toString());
                }

                @Override
                public void onVideoLoad() {
                    if (mNativeADMediaListener != null) {
                        mNativeADMediaListener.onVideoLoad();
                    }
                    Log.d(TAG, "onVideoLoad: ");
                }
            });
        }


        // The CTA label is applied last, so the button starts with it and later status callbacks
        // overwrite it.
        String ctaText = ad.getCTAText();

        Log.d(TAG, "ctaText:" + ctaText);

        updateAdAction(ctaText);
    }

    /**
     * An empty label makes the button INVISIBLE rather than GONE, so it keeps its space and the
     * rest of the item does not shift.
     */
    private void updateAdAction(String status) {
        if (!TextUtils.isEmpty(status)) {
            mCTAButton.setText(status);
            mCTAButton.setVisibility(View.VISIBLE);
        } else {
            mCTAButton.setVisibility(View.INVISIBLE);
        }
    }
}
