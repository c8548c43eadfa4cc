// Stand-in for the Pangle SDK's TTAdNative implementation: loads answer from the creative folder.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import stub.Creatives;

class AdNative implements TTAdNative {

    private final Context context;

    AdNative(Context context) {
        this.context = context;
    }

    /** 0 when the slot fills, else the error code: -1 before init, 20001 for no fill. */
    private static int error(Properties creative) {
        return !TTAdSdk.initialized ? -1 : creative == null ? 20001 : 0;
    }

    private static String message(int code) {
        return code == -1 ? "TTAdSdk is not initialized" : "no ad";
    }

    @Override
    public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
        Log.i("TTAdNative", "loadFeedAd " + adSlot);
        Properties creative = Creatives.find(adSlot.codeId);
        int code = error(creative);
        if (code != 0) {
            Creatives.post(() -> listener.onError(code, message(code)));
            return;
        }
        List<TTFeedAd> ads = new ArrayList<>();
        for (int i = 0; i < adSlot.adCount; i++) {
            ads.add(new FeedAd(creative, adSlot, context));
        }
        Creatives.post(() -> listener.onFeedAdLoad(ads));
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        Log.i("TTAdNative", "loadRewardVideoAd " + adSlot);
        Properties creative = Creatives.find(adSlot.codeId);
        int code = error(creative);
        if (code != 0) {
            Creatives.post(() -> listener.onError(code, message(code)));
            return;
        }
        TTRewardVideoAd ad = new RewardVideoAd(creative);
        Creatives.post(() -> listener.onRewardVideoAdLoad(ad));
        Creatives.post(() -> listener.onRewardVideoCached(ad));
    }

    @Override
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener) {
        Log.i("TTAdNative", "loadSplashAd " + adSlot);
        Properties creative = Creatives.find(adSlot.codeId);
        int code = error(creative);
        if (code != 0) {
            Creatives.post(() -> listener.onError(code, message(code)));
            return;
        }
        TTSplashAd ad = new SplashAd(creative, context);
        Creatives.post(() -> listener.onSplashAdLoad(ad));
    }
}
