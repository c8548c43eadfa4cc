/*
 * Runs the Unity Ads interstitial and rewarded adapters through AdapterExample. Each placement's
 * behaviour comes from a properties file named after it in the folder that the creatives property
 * points at. The expected lines tie "disabled=true" to "ad slot is closed" and "finish=SKIPPED" to
 * a close with false.
 */
package com.sigmob.UnityAds;

import android.content.SharedPreferences;

import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.WindAds;
import com.unity3d.ads.UnityAds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;

import example.AdapterExample;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsAdapterTest {

    /**
     * Adapter class names are passed as strings to AdapterExample.start.
     */
    private static final String I = "com.sigmob.UnityAds.UnityAdsInterstitialAdapter";
    private static final String R = "com.sigmob.UnityAds.UnityAdsRewardVideoAdapter";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes "<id>.properties" with the given text and points creatives at the temp folder;
     * earlier files there stay in place.
     */
    private void put(String id, String creative) throws Exception {
        Files.writeString(new File(tmp.getRoot(), id + ".properties").toPath(), creative);
        System.setProperty("creatives", tmp.getRoot().getPath());
    }

    private static ADStrategy st(String appId, String id) {
        return new ADStrategy(appId, "", id, new HashMap<>(), false, false);
    }

    /**
     * Starts and inits a fresh instance, then clears its lines so only later callbacks are
     * compared.
     */
    private static AdapterExample ex(String adapter, ADStrategy strategy) throws Exception {
        AdapterExample a = new AdapterExample();
        a.start(adapter);
        a.init(strategy);
        a.connector.lines.clear();
        return a;
    }

    @Test
    public void proxyCommitsConsentBeforeInitAndInitsOnce() throws Exception {
        // Clearing the proxy singleton and the SDK's initialized flag makes this test's first init
        // the first one in the process.
        Field proxy = UnityAdsAdapterProxy.class.getDeclaredField("mInstance");
        Field sdk = UnityAds.class.getDeclaredField("initialized");
        proxy.setAccessible(true);
        sdk.setAccessible(true);
        proxy.set(null, null);
        sdk.set(null, false);
        // The consent value is read back from these preferences as a string.
        SharedPreferences meta = RuntimeEnvironment.getApplication().getSharedPreferences("unityads_metadata", 0);

        WindAds.sharedAds().setCanCollectPersonalInformation(false);
        AdapterExample a = new AdapterExample();
        a.start(I);
        // With an empty game id, init fails, yet consent "false" is already written, so consent is
        // committed before the id check.
        a.init(st("", "u_p"));
        assertEquals("false", meta.getString("gdpr.consent", null));
        WindAds.sharedAds().setCanCollectPersonalInformation(true);
        // A second init on the same proxy with a game id succeeds and rewrites consent as "true".
        a.init(st("g1", "u_p"));
        assertEquals("true", meta.getString("gdpr.consent", null));
        AdapterExample b = new AdapterExample();
        b.start(R);
        // A new rewarded adapter on the already-inited proxy gets no init callback, hence "[]".
        b.init(st("g1", "u_q"));
        assertEquals("[adapterDidInitFail u_p 0:game id is empty, adapterDidInitSuccess u_p]", a.connector.lines.toString());
        assertEquals("[]", b.connector.lines.toString());
    }

    @Test
    public void adaptersShowOnlyTheirOwnPlacementUntilDestroyed() throws Exception {
        System.setProperty("creatives", "stubs/creatives");
        ADStrategy si = st("g1", "unity_interstitial"), sr = st("g1", "unity_reward");
        // Each instance has its own activity and connector, so the two adapters' lines stay apart.
        AdapterExample a = ex(I, si), b = ex(R, sr);
        a.load(si, 1);
        b.load(sr, 1);
        a.present(si);
        b.present(sr);
        // The interstitial records a click and closes false; the rewarded one has no click and
        // closes true.
        assertEquals("[adapterDidLoadAdSuccessAd unity_interstitial, isReady unity_interstitial true, adapterDidStartPlayingAd unity_interstitial, "
                + "adapterDidAdClick unity_interstitial, adapterDidCloseAd unity_interstitial false]", a.connector.lines.toString());
        assertEquals("[adapterDidLoadAdSuccessAd unity_reward, isReady unity_reward true, adapterDidStartPlayingAd unity_reward, "
                + "adapterDidCloseAd unity_reward true]", b.connector.lines.toString());

        a.finish();
        b.finish();
        AdapterExample c = ex(I, si);
        c.load(si, 1);
        c.load(sr, 1);
        // The sizes stay at 5 and 4, so after finish the destroyed adapters record nothing from
        // c's loads.
        assertEquals(5, a.connector.lines.size());
        assertEquals(4, b.connector.lines.size());
        assertEquals("[adapterDidLoadAdSuccessAd unity_interstitial, isReady unity_interstitial true, "
                + "adapterDidLoadAdSuccessAd unity_reward, isReady unity_reward true]", c.connector.lines.toString());
        c.finish();
    }

    @Test
    public void loadWaitsForReadyAnswersReadyAtOnceAndFailsDisabledOrEmpty() throws Exception {
        // This placement's file disables it, which the load reports as "ad slot is closed".
        put("u_off", "disabled=true");
        String[] adapters = {I, R};
        for (int i = 0; i < 2; i++) {
            put("u_w" + i, "");
            ADStrategy w = st("g1", "u_w" + i);
            AdapterExample a = ex(adapters[i], w);
            // Presenting before any load fails with "ad not ready".
            a.present(w);
            // Called directly, without idle; the "idle" marker shows the success arrives only once
            // the looper runs.
            a.adapter.loadAd(a.activity, a.container(), new WindAdRequest(1), w);
            a.connector.lines.add("idle");
            AdapterExample.idle();
            // Once the ad is ready, a second load succeeds before "again" is added, with no idle
            // needed.
            a.adapter.loadAd(a.activity, a.container(), new WindAdRequest(1), w);
            a.connector.lines.add("again");
            a.load(st("g1", "u_off"), 1);
            // An empty placement id fails with "invalid ad slot id" and prints a blank id.
            a.load(st("g1", ""), 1);
            a.finish();
            assertEquals("[adapterDidFailToPlayingAd u_w" + i + " 0:ad not ready, idle, adapterDidLoadAdSuccessAd u_w" + i
                    + ", adapterDidLoadAdSuccessAd u_w" + i + ", again, adapterDidFailToLoadAd u_off 0:ad slot is closed, isReady u_off false, "
                    + "adapterDidFailToLoadAd  0:invalid ad slot id, isReady  false]", a.connector.lines.toString());
        }
    }

    @Test
    public void rewardClosesCompleteOnlyWhenCompleted() throws Exception {
        put("u_skip", "finish=SKIPPED");
        ADStrategy s = st("g1", "u_skip");
        AdapterExample a = ex(R, s);
        a.load(s, 1);
        a.present(s);
        a.finish();
        // Index 3 follows load success, isReady and start: a skipped reward closes with false.
        assertEquals("adapterDidCloseAd u_skip false", a.connector.lines.get(3));
    }
}
