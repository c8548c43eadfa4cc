/*
 * Tests the Tapjoy interstitial and rewarded adapters through AdapterExample, comparing the
 * connector lines and the log lines tagged "Tapjoy" with the expected runs. Each started adapter
 * first clears the static proxy, so its init line is recorded, and setUp points creatives at
 * stubs/creatives unless a test writes its own folder. Most tests loop over both adapters and
 * expect identical lines from each. The tests cover one-time init, full runs, connecting with the
 * app key, forwarding the activity lifecycle, failures on an empty key, no content or a null
 * activity, a refused early show, and a video error that becomes a play failure.
 */
package com.sigmob.tapjoy;

import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import example.AdapterExample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TapJoyAdapterTest {

    /**
     * Both adapters are expected to behave alike, so tests loop over this list with the same
     * expectations.
     */
    private static final List<Class<?>> BOTH = List.of(TapJoyInterstitialAdapter.class, TapJoyRewardVideoAdapter.class);
    private static final String INIT = "adapterDidInitSuccess ";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Reset before every test because videoErrorIsAPlayFailureAndClosesIncomplete points the
        // process-wide property at a temporary folder and never restores it.
        System.setProperty("creatives", "stubs/creatives");
    }

    /**
     * The second argument is the key that load passes to connect ("connect key-…" in the log); an
     * empty key makes the connection fail.
     */
    private static ADStrategy strategy(String key, String placement) {
        return new ADStrategy("app", key, placement, new HashMap<>(), false, false);
    }

    /** A started and initialized adapter; the process-wide proxy is reset first, so init is reported. */
    private static AdapterExample started(Class<?> adapter, ADStrategy s) throws Exception {
        Field instance = TapJoyAdapterProxy.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdapterExample example = new AdapterExample();
        example.start(adapter.getName());
        example.init(s);
        return example;
    }

    /**
     * Unlike the OneWay helper, the init line is kept, and finish runs after present, so every
     * expected list here starts with the init line.
     */
    private static List<String> run(Class<?> adapter, String key, String placement) throws Exception {
        ADStrategy s = strategy(key, placement);
        AdapterExample example = started(adapter, s);
        example.load(s, 1);
        example.present(s);
        example.finish();
        return example.connector.lines;
    }

    @Test
    public void proxyReportsInitOnce() throws Exception {
        AdapterExample first = started(TapJoyInterstitialAdapter.class, strategy("k", "p1"));
        // The second adapter is started without clearing the proxy, so it records no init line but
        // still reports isInit as true.
        AdapterExample second = new AdapterExample();
        second.start(TapJoyRewardVideoAdapter.class.getName());
        second.init(strategy("k", "p2"));
        assertEquals(List.of(INIT + "p1"), first.connector.lines);
        assertEquals(List.of(), second.connector.lines);
        assertTrue(second.adapter.isInit());
    }

    @Test
    public void interstitialPlaysClickedAndClosesCompleteAfterPurchaseAndRewardRequests() throws Exception {
        String p = "tapjoy_interstitial";
        assertEquals(List.of(INIT + p, "adapterDidLoadAdSuccessAd " + p, "isReady " + p + " true", "adapterDidStartPlayingAd " + p,
                "adapterDidAdClick " + p, "adapterDidCloseAd " + p + " true"), run(TapJoyInterstitialAdapter.class, "k", p));
    }

    @Test
    public void rewardedPlaysClickedAndClosesCompleteAfterPurchaseAndRewardRequests() throws Exception {
        String p = "tapjoy_rewarded";
        assertEquals(List.of(INIT + p, "adapterDidLoadAdSuccessAd " + p, "isReady " + p + " true", "adapterDidStartPlayingAd " + p,
                "adapterDidAdClick " + p, "adapterDidCloseAd " + p + " true"), run(TapJoyRewardVideoAdapter.class, "k", p));
    }

    @Test
    public void loadConnectsWithTheAppKeyAndSetsTheActivityAndStartStopReachTapjoy() throws Exception {
        for (Class<?> adapter : BOTH) {
            ADStrategy s = strategy("key-" + adapter.getSimpleName(), "p");
            AdapterExample example = started(adapter, s);
            // Clears logs written during start and init, so only the load and the lifecycle calls
            // are compared, in the order connect, setActivity, requestContent, start, stop.
            ShadowLog.clear();
            example.load(s, 1);
            example.adapter.onStart(example.activity);
            example.adapter.onStop(example.activity);
            assertEquals(List.of("connect key-" + adapter.getSimpleName(), "setActivity " + example.activity, "requestContent p",
                    "onActivityStart " + example.activity, "onActivityStop " + example.activity),
                    ShadowLog.getLogsForTag("Tapjoy").stream().map(log -> log.msg).collect(Collectors.toList()));
        }
    }

    @Test
    public void loadFailsOnEmptyKeyNoContentOrNullActivityAndPresentBeforeReadyIsRefused() throws Exception {
        String refused = "adapterDidFailToPlayingAd p 0:Please load the ad successfully and then show the ad !";
        for (Class<?> adapter : BOTH) {
            // An empty key fails at connect; isReady then stays false and present is refused,
            // while finish adds no line.
            assertEquals(List.of(INIT + "p", "adapterDidFailToLoadAd p 0:TapJoy onConnectFailure", "isReady p false", refused),
                    run(adapter, "", "p"));
            // With a key, placement p has no content in the default creatives folder, so the load
            // fails with the placement named.
            assertEquals(List.of(INIT + "p", "adapterDidFailToLoadAd p 0:No content available for placement p", "isReady p false",
                    refused), run(adapter, "k", "p"));
            ADStrategy s = strategy("k", "p");
            AdapterExample example = started(adapter, s);
            // A null activity fails before any connect, and the message carries the adapter's
            // simple name.
            example.adapter.loadAd(null, null, new WindAdRequest(1), s);
            AdapterExample.idle();
            assertEquals(List.of(INIT + "p", "adapterDidFailToLoadAd p 0:" + adapter.getSimpleName() + " loadAd need activity"),
                    example.connector.lines);
        }
    }

    @Test
    public void videoErrorIsAPlayFailureAndClosesIncomplete() throws Exception {
        // A one-line creative for p whose video_error value becomes the play failure text, with "
        // codeId p" appended, followed by a close with false.
        Files.writeString(tmp.getRoot().toPath().resolve("p.properties"), "video_error=decoder failed\n");
        System.setProperty("creatives", tmp.getRoot().getPath());
        for (Class<?> adapter : BOTH) {
            assertEquals(List.of(INIT + "p", "adapterDidLoadAdSuccessAd p", "isReady p true", "adapterDidStartPlayingAd p",
                    "adapterDidFailToPlayingAd p 0:decoder failed codeId p", "adapterDidCloseAd p false"), run(adapter, "k", "p"));
        }
    }
}
