// Stand-in for the Vungle SDK's entry point: consent, init, load, canPlayAd and play. A played ad
// is watched to its end; its creative's rewarded=true rewards, and rewarded=false has the user
// leave before the end.
package com.vungle.warren;

import android.content.Context;
import android.text.TextUtils;

import com.vungle.warren.error.VungleException;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import stub.Creatives;

public class Vungle {

    public enum Consent { OPTED_IN, OPTED_OUT }

    private static Consent consent;
    private static boolean initialized;
    private static final Map<String, Properties> loaded = new HashMap<>();

    /**
     * Only the status is kept; the consent message version is ignored here, while Vungle records
     * it with the consent.
     */
    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consent = status;
    }

    public static void init(String appId, Context context, InitCallback callback) {
        Creatives.post(() -> {
            initialized = !TextUtils.isEmpty(appId);
            if (initialized) {
                callback.onSuccess();
            } else {
                callback.onError(new VungleException("invalid app id " + appId));
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(String id, LoadAdCallback callback) {
        boolean started = initialized;
        Properties creative = Creatives.find(id);
        Creatives.post(() -> {
            if (!started) {
                callback.onError(id, new VungleException("Vungle is not initialized"));
            } else if (creative == null) {
                callback.onError(id, new VungleException("no fill"));
            } else {
                loaded.put(id, creative);
                callback.onAdLoad(id);
            }
        });
    }

    public static boolean canPlayAd(String id) {
        return loaded.containsKey(id);
    }

    /**
     * adConfig is ignored in this stub; in Vungle an AdConfig sets playback options such as muting
     * the ad.
     */
    public static void playAd(String id, Object adConfig, PlayAdCallback callback) {
        Properties creative = loaded.remove(id);
        Creatives.post(() -> {
            if (creative == null) {
                callback.onError(id, new VungleException("no ad to play"));
                return;
            }
            boolean click = Boolean.parseBoolean(creative.getProperty("click"));
            callback.onAdStart(id);
            callback.onAdViewed(id);
            if (click) {
                callback.onAdClick(id);
                callback.onAdLeftApplication(id);
            }
            if (Boolean.parseBoolean(creative.getProperty("rewarded"))) {
                callback.onAdRewarded(id);
            }
            callback.onAdEnd(id, !"false".equals(creative.getProperty("rewarded")), click);
            callback.onAdEnd(id);
        });
    }
}
