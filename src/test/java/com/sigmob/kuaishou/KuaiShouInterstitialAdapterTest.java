/*
 * Checks KuaiShouInterstitialAdapter in the same host. Init starts KsAdSDK once, passing the
 * strategy's id and key, the appName option and a custom controller. The controller allows each
 * kind of data access only with the matching runtime permission, and under Constants.IS_MOCK the
 * SDK gets fixed ids instead. Other tests load and present, parse placement ids as numbers, set
 * the activity's orientation from playDirection, and fail loads and shows from temp creatives. The
 * SDK's config is read back by reflection on KsAdSDK's static fields.
 */
package com.sigmob.kuaishou;

import static android.Manifest.permission.*;
import static android.content.pm.ActivityInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.SdkConfig;
import com.sigmob.sdk.common.Constants;
import com.sigmob.sdk.common.models.ADStrategy;

import example.AdapterExample;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class KuaiShouInterstitialAdapterTest {

    /**
     * Only the first key and value are used, and one option needs both. The id is "500" and the
     * key "key".
     */
    private static ADStrategy strategy(String placement, String... option) {
        Map<String, Object> options = new HashMap<>();
        if (option.length > 0) {
            options.put(option[0], option[1]);
        }
        return new ADStrategy("500", "key", placement, options, false, true);
    }

    /**
     * The host is initialized with placement "0" and its lines are cleared, so each test's lines
     * start at its own load.
     */
    private static AdapterExample example(String creatives) throws Exception {
        System.setProperty("creatives", creatives);
        AdapterExample ex = new AdapterExample();
        ex.start(KuaiShouInterstitialAdapter.class.getName());
        ex.init(strategy("0"));
        ex.connector.lines.clear();
        return ex;
    }

    private static Object get(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Object config(String name) throws Exception {
        // Reads a field of the SdkConfig held in KsAdSDK's static config.
        return get(SdkConfig.class, get(KsAdSDK.class, null, "config"), name);
    }

    private static void resetProxy() throws Exception {
        Field instance = KuaiShouAdapterProxy.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void initStartsKsAdSdkOnce() throws Exception {
        resetProxy();
        AdapterExample ex = new AdapterExample();
        ex.start(KuaiShouInterstitialAdapter.class.getName());
        ex.init(strategy("1", "appName", "Demo"));
        // The second init adds no line and keeps "Demo" from the first, so the SDK starts once.
        ex.init(strategy("1"));
        assertEquals(List.of("adapterDidInitSuccess 1"), ex.connector.lines);
        assertEquals("500 key Demo true", config("appId") + " " + config("appKey") + " " + config("appName") + " "
                + get(KsAdSDK.class, null, "personalRecommend"));

        // The controller denies each kind of access until the matching permission is granted.
        KsCustomController controller = (KsCustomController) config("customController");
        assertFalse(controller.canReadLocation() || controller.canUsePhoneState() || controller.canUseNetworkState()
                || controller.canUseStoragePermission());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(ACCESS_COARSE_LOCATION, READ_PHONE_STATE, ACCESS_NETWORK_STATE, WRITE_EXTERNAL_STORAGE);
        assertTrue(controller.canReadLocation() && controller.canUsePhoneState() && controller.canUseNetworkState()
                && controller.canUseStoragePermission());
        // Location stays readable with fine location alone once coarse is denied.
        app.denyPermissions(ACCESS_COARSE_LOCATION);
        app.grantPermissions(ACCESS_FINE_LOCATION);
        assertTrue(controller.canReadLocation());

        resetProxy();
        // IS_MOCK is static and is restored in finally so later tests run without it. With the
        // proxy cleared, init then passes fixed ids, the package name as appName, and false for
        // personalRecommend.
        Constants.IS_MOCK = true;
        try {
            ex.init(new ADStrategy("500", "key", "1", new HashMap<>(), false, false));
        } finally {
            Constants.IS_MOCK = false;
        }
        assertEquals("YOUR_APP_ID YOUR_APP_KEY " + ex.activity.getPackageName() + " false", config("appId") + " "
                + config("appKey") + " " + config("appName") + " " + get(KsAdSDK.class, null, "personalRecommend"));
    }

    @Test
    public void loadsAndPresents() throws Exception {
        AdapterExample ex = example("stubs/creatives");
        // The trailing L, and l as in the parsing test, still loads, while "abc" fails with the
        // number-format message.
        ADStrategy s = strategy("5000001L");
        ex.load(s, 1);
        ex.present(s);
        assertEquals(List.of("adapterDidLoadAdSuccessAd 5000001L", "isReady 5000001L true", "adapterDidStartPlayingAd 5000001L",
                "adapterDidAdClick 5000001L", "adapterDidCloseAd 5000001L false"), ex.connector.lines);
    }

    @Test
    public void adWithoutAnExpiryLoadsAndPresents() throws Exception {
        Path dir = Files.createTempDirectory("ks");
        // The creative has no expiry and no click, so the close follows the start without a click
        // line.
        Files.writeString(dir.resolve("7.properties"), "click=false");
        AdapterExample ex = example(dir.toString());
        ex.load(strategy("7"), 1);
        ex.present(strategy("7"));
        assertEquals(List.of("adapterDidLoadAdSuccessAd 7", "isReady 7 true", "adapterDidStartPlayingAd 7", "adapterDidCloseAd 7 false"),
                ex.connector.lines);
    }

    @Test
    public void placementIdParsing() throws Exception {
        AdapterExample ex = example("stubs/creatives");
        ex.load(strategy("abc"), 1);
        ex.load(strategy("5000001l"), 1);
        assertEquals(List.of("adapterDidFailToLoadAd abc 0:For input string: \"abc\"", "isReady abc false",
                "adapterDidLoadAdSuccessAd 5000001l", "isReady 5000001l true"), ex.connector.lines);
    }

    @Test
    public void playDirectionPicksTheOrientation() throws Exception {
        // null, empty and "0" leave the orientation unspecified; only "1" requests landscape.
        for (String direction : new String[]{null, "", "0", "1"}) {
            AdapterExample ex = example("stubs/creatives");
            ADStrategy s = strategy("5000001", "playDirection", direction);
            ex.load(s, 1);
            // The orientation is read right after presentVideoAd, before idling. The idle then
            // lets that show finish before the next case.
            ex.adapter.presentVideoAd(ex.activity, ex.container(), s);
            assertEquals(direction, "1".equals(direction) ? SCREEN_ORIENTATION_LANDSCAPE : SCREEN_ORIENTATION_UNSPECIFIED,
                    ex.activity.getRequestedOrientation());
            AdapterExample.idle();
        }
    }

    @Test
    public void failsWithoutAUsableAd() throws Exception {
        Path dir = Files.createTempDirectory("ks");
        // Placement 4 has no file and fails with -2, and 1 has count=0 so its list is null.
        // Placement 2 expires at once, so it loads but is not ready. Placement 3 fails playback
        // with code 2 and message 404, then closes.
        Files.writeString(dir.resolve("1.properties"), "count=0\nexpireSeconds=60");
        Files.writeString(dir.resolve("2.properties"), "expireSeconds=0");
        Files.writeString(dir.resolve("3.properties"), "expireSeconds=60\nplayError=2,404");
        AdapterExample ex = example(dir.toString());
        // A present before any load fails with the not-ready message.
        ex.present(strategy("2"));
        for (String placement : new String[]{"4", "1", "2", "3"}) {
            ex.load(strategy(placement), 1);
            ex.present(strategy(placement));
        }
        // Each load is followed by its isReady line and each present by its result. Placement 3
        // reports the play failure, then a close with false.
        assertEquals(List.of("adapterDidFailToPlayingAd 2 0:ad not ready",
                "adapterDidFailToLoadAd 4 -2:no ad codeId 4", "isReady 4 false", "adapterDidFailToPlayingAd 4 0:ad not ready",
                "adapterDidFailToLoadAd 1 0:adList is null for codeId 1", "isReady 1 false", "adapterDidFailToPlayingAd 1 0:ad not ready",
                "adapterDidLoadAdSuccessAd 2", "isReady 2 false", "adapterDidFailToPlayingAd 2 0:ad not ready",
                "adapterDidLoadAdSuccessAd 3", "isReady 3 true", "adapterDidFailToPlayingAd 3 2:404 codeId 3",
                "adapterDidCloseAd 3 false"), ex.connector.lines);
    }
}
