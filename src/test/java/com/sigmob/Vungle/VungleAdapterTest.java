/*
 * Runs VungleInterstitialAdapter and VungleRewardVideoAdapter through AdapterExample. State shared
 * across the process must be reset before each scenario: the proxy's instance, its isInitializing
 * flag, and its initListeners map keyed by adapter, plus the Vungle SDK's initialized, consent and
 * loaded statics. A load issued while an init is pending waits in initListeners and is answered
 * when that init ends. Without a pending init it fails at once.
 */
package com.sigmob.Vungle;

import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.base.WindAdAdapter;
import com.vungle.warren.Vungle;

import example.AdapterExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VungleAdapterTest {

    /**
     * The rewarded placement id; the load-failure tests also use it with the interstitial adapter.
     */
    private static final String R = "vungle_rewarded";
    private static final Class<?>[] ADAPTERS = {VungleInterstitialAdapter.class, VungleRewardVideoAdapter.class};

    /** A fresh proxy and a Vungle SDK not yet started: both are process-wide. */
    private static AdapterExample start(Class<?> adapter) throws Exception {
        System.setProperty("creatives", "stubs/creatives");
        // The proxy is nulled so the next adapter gets a fresh one.
        Field proxy = VungleAdapterProxy.class.getDeclaredField("mInstance");
        proxy.setAccessible(true);
        proxy.set(null, null);
        VungleAdapterProxy.isInitializing = false;
        VungleAdapterProxy.initListeners.clear();
        // Un-starting Vungle and then clearing its loaded map means no init or loaded ad from an
        // earlier scenario carries over.
        Field started = Vungle.class.getDeclaredField("initialized");
        started.setAccessible(true);
        started.set(null, false);
        ((Map<?, ?>) vungle("loaded")).clear();
        AdapterExample ex = new AdapterExample();
        ex.start(adapter.getName());
        return ex;
    }

    /**
     * Reads a static field of Vungle by reflection, since these fields are not public.
     */
    private static Object vungle(String field) throws Exception {
        Field f = Vungle.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Takes an app id and a placement, with an empty app key and no options.
     */
    private static ADStrategy s(String appId, String placement) {
        return new ADStrategy(appId, "", placement, new HashMap<>(), false, false);
    }

    /** Compares the recorded callbacks, '@' standing for the placement id, and clears them. */
    private static void check(String expected, AdapterExample ex, String id) {
        // Lines are joined with '|' and '@' is replaced by the id; for example, "isReady @ true"
        // with R becomes "isReady vungle_rewarded true". Clearing lets each check see only newer
        // lines.
        assertEquals(expected.replace("@", id), String.join("|", ex.connector.lines));
        ex.connector.lines.clear();
    }

    @Test
    public void proxySetsConsentAndInitsVungleOnceWithTheAppId() throws Exception {
        for (boolean allowed : new boolean[]{true, false}) {
            // Consent comes from this flag: true gives OPTED_IN and false gives OPTED_OUT.
            WindAds.sharedAds().setCanCollectPersonalInformation(allowed);
            AdapterExample ex = start(VungleRewardVideoAdapter.class);
            ex.adapter.initializeSdk(ex.activity, s("app", R));
            // initializeSdk followed by init on one fresh proxy still yields a single success
            // line.
            ex.init(s("app", R));
            assertEquals(allowed ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, vungle("consent"));
            check("adapterDidInitSuccess @", ex, R);
        }
        AdapterExample ex = start(VungleRewardVideoAdapter.class);
        ex.init(s("", R));
        // An empty app id fails the init with "invalid app id " and its trailing space.
        check("adapterDidInitFail @ 0:invalid app id ", ex, R);
    }

    @Test
    public void adaptersLoadPlayAndCloseThenFailToPlayAgain() throws Exception {
        for (Class<?> adapter : ADAPTERS) {
            boolean rewarded = adapter == VungleRewardVideoAdapter.class;
            String id = rewarded ? R : "vungle_interstitial";
            AdapterExample ex = start(adapter);
            ex.init(s("app", id));
            ex.load(s("app", id), 1);
            ex.present(s("app", id));
            check("adapterDidInitSuccess @|adapterDidLoadAdSuccessAd @|isReady @ true|adapterDidStartPlayingAd @|"
                    + (rewarded ? "adapterDidCloseAd @ true" : "adapterDidAdClick @|adapterDidCloseAd @ false"), ex, id);
            ex.present(s("app", id));
            // The shown ad is used up, so a second present finds nothing to play.
            check("adapterDidFailToPlayingAd @ 0:no ad to play", ex, id);
        }
    }

    @Test
    public void loadWaitsForAPendingInitAndFailsWithoutOneOrWithoutAnId() throws Exception {
        for (Class<?> adapter : ADAPTERS) {
            AdapterExample ex = start(adapter);
            ex.load(s("app", R), 1);
            // With no init started, the load fails at once, and the message ends with "id" and the
            // placement.
            check("adapterDidFailToLoadAd @ 0:Vungle is not Initialized and isInitializing is false id @|isReady @ false", ex, R);
            ex.load(s("app", ""), 1);
            check("adapterDidFailToLoadAd  0:invalid ad slot id id |isReady  false", ex, "");

            ex = start(adapter);
            // initializeSdk without idle leaves the init pending, so the load waits and then
            // succeeds.
            ex.adapter.initializeSdk(ex.activity, s("app", R));
            ex.load(s("app", R), 1);
            check("adapterDidInitSuccess @|adapterDidLoadAdSuccessAd @|isReady @ true", ex, R);

            ex = start(adapter);
            // A pending init that fails passes its error to the waiting load and empties
            // initListeners.
            ex.adapter.initializeSdk(ex.activity, s("", R));
            ex.load(s("", R), 1);
            check("adapterDidInitFail @ 0:invalid app id |adapterDidFailToLoadAd @ 0:invalid app id  id @|isReady @ false", ex, R);
            assertTrue(VungleAdapterProxy.initListeners.isEmpty());
            // the init has ended: a later load fails at once
            ex.load(s("", R), 1);
            check("adapterDidFailToLoadAd @ 0:Vungle is not Initialized and isInitializing is false id @|isReady @ false", ex, R);
        }
    }

    @Test
    public void eachLoadWaitingOnAFailedInitGetsOneFailure() throws Exception {
        AdapterExample ex = start(VungleInterstitialAdapter.class);
        WindAdAdapter rewarded = new VungleRewardVideoAdapter();
        rewarded.initWithAdConnector(ex.connector);
        ex.adapter.initializeSdk(ex.activity, s("", R));
        // Two adapters on one connector each wait on the same failed init; each gets exactly one
        // failure.
        ex.adapter.loadAd(ex.activity, ex.container(), new WindAdRequest(1), s("", "vi"));
        rewarded.loadAd(ex.activity, ex.container(), new WindAdRequest(1), s("", R));
        AdapterExample.idle();
        // Sorting keeps the check independent of the order in which waiting listeners are
        // answered.
        Collections.sort(ex.connector.lines);
        check("adapterDidFailToLoadAd vi 0:invalid app id  id vi|adapterDidFailToLoadAd @ 0:invalid app id  id @|adapterDidInitFail @ 0:invalid app id ", ex, R);
    }

    @Test
    public void rewardedVideoLeftBeforeItsEndClosesWithFalse() throws Exception {
        AdapterExample ex = start(VungleRewardVideoAdapter.class);
        File creatives = Files.createTempDirectory("vungle").toFile();
        // "rewarded=false" makes a started rewarded video close with false.
        Files.write(new File(creatives, "left.properties").toPath(), "rewarded=false".getBytes());
        System.setProperty("creatives", creatives.getPath());
        ex.init(s("app", "left"));
        ex.load(s("app", "left"), 1);
        ex.present(s("app", "left"));
        check("adapterDidInitSuccess @|adapterDidLoadAdSuccessAd @|isReady @ true|adapterDidStartPlayingAd @|adapterDidCloseAd @ false", ex, "left");
    }

    @Test
    public void pendingInitListenerIsDroppedAfterLoadErrorEndOrPlayError() throws Exception {
        for (Class<?> adapter : ADAPTERS) {
            AdapterExample ex = start(adapter);
            // The placement "none" gets no fill, and the waiting listener is removed after the
            // load error.
            ex.adapter.initializeSdk(ex.activity, s("app", "none"));
            ex.load(s("app", "none"), 1);
            check("adapterDidInitSuccess @|adapterDidFailToLoadAd @ 0:no fill id @|isReady @ false", ex, "none");
            assertTrue(VungleAdapterProxy.initListeners.isEmpty());

            for (String shown : new String[]{R, "none"}) {
                ex = start(adapter);
                ex.adapter.initializeSdk(ex.activity, s("app", R));
                ex.load(s("app", R), 1);
                // After a successful load the adapter's listener stays registered.
                assertTrue(VungleAdapterProxy.initListeners.containsKey(ex.adapter));
                // Presenting either the loaded placement or an unloaded one removes the adapter's
                // listener, by the play ending or by a play error.
                ex.present(s("app", shown));
                assertFalse(VungleAdapterProxy.initListeners.containsKey(ex.adapter));
            }
        }
    }
}
