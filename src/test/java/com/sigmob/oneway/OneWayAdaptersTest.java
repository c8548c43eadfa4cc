/*
 * Tests the OneWay interstitial and rewarded adapters by driving them through AdapterExample and
 * comparing the lines they record on the connector. The helpers start and initialise an adapter,
 * read creatives from stubs/creatives, and then clear the init line, so each test sees only its
 * own load, show and close lines. The tests check that init through the shared proxy happens once,
 * that a full load-show-close run reports the expected lines, and that a placementId can have only
 * one load in flight across adapter instances. They also check the failures for a missing
 * activity, an empty placement and showing an ad that is not ready.
 */
package com.sigmob.oneway;

import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.base.WindAdAdapter;

import example.AdapterExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OneWayAdaptersTest {

    /**
     * The app id is fixed and the option map is empty, with both flags false, so the placement is
     * the only thing that changes between calls.
     */
    private static ADStrategy strategy(String placementId) {
        return new ADStrategy("oneway_app_1", "", placementId, Collections.emptyMap(), false, false);
    }

    private static AdapterExample start(Class<?> adapterClass) throws Exception {
        // System properties are shared by the whole JVM, and TapJoyAdapterTest points this one at
        // a temporary folder, so it is set again before every start.
        System.setProperty("creatives", "stubs/creatives");
        AdapterExample example = new AdapterExample();
        example.start(adapterClass.getName());
        example.init(strategy("p"));
        // Clears the init success line so play() returns only the lines from load onward, which is
        // why the expected lists below start with adapterDidLoadAdSuccessAd.
        example.connector.lines.clear();
        return example;
    }

    /**
     * Idles first so posted callbacks have run, then returns the newest line; with nothing
     * recorded, lines.size() - 1 is -1 and get throws instead of returning a value.
     */
    private static String last(AdapterExample example) {
        AdapterExample.idle();
        List<String> lines = example.connector.lines;
        return lines.get(lines.size() - 1);
    }

    /**
     * Calls loadAd directly with a null container and a request of 1, so nothing is idled here;
     * the outcome is recorded only once the test idles or calls last().
     */
    private static void load(AdapterExample example, WindAdAdapter adapter, String placementId) {
        adapter.loadAd(example.activity, null, new WindAdRequest(1), strategy(placementId));
    }

    @Test
    public void initConfiguresOnceAndReportsSuccessOnce() throws Exception {
        // mInstance is a static singleton that outlives a single test; clearing it makes this the
        // first init, so exactly one success line is expected even though init runs twice.
        Field instance = OneWayAdapterProxy.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdapterExample example = new AdapterExample();
        example.start(OneWayRewardVideoAdapter.class.getName());
        example.init(strategy("p"));
        example.init(strategy("p"));

        assertEquals(Arrays.asList("adapterDidInitSuccess p"), example.connector.lines);
        assertTrue(example.adapter.isInit());
    }

    @Test
    public void interstitialLoadsShowsIsClickedAndClosesIncomplete() throws Exception {
        // The interstitial and rewarded runs take the same steps but close with false and true
        // respectively, so the completion flag depends on the adapter type.
        assertEquals(Arrays.asList("adapterDidLoadAdSuccessAd oneway_interstitial", "isReady oneway_interstitial true",
                "adapterDidStartPlayingAd oneway_interstitial", "adapterDidAdClick oneway_interstitial",
                "adapterDidCloseAd oneway_interstitial false"), play(OneWayInterstitialAdapter.class, "oneway_interstitial"));
    }

    @Test
    public void rewardedClosesCompleteAfterFinish() throws Exception {
        assertEquals(Arrays.asList("adapterDidLoadAdSuccessAd oneway_rewarded", "isReady oneway_rewarded true",
                "adapterDidStartPlayingAd oneway_rewarded", "adapterDidAdClick oneway_rewarded",
                "adapterDidCloseAd oneway_rewarded true"), play(OneWayRewardVideoAdapter.class, "oneway_rewarded"));
    }

    /**
     * Starts a fresh adapter (init line already cleared), loads one ad, shows it and returns every
     * recorded line.
     */
    private static List<String> play(Class<?> adapterClass, String placementId) throws Exception {
        AdapterExample example = start(adapterClass);
        example.load(strategy(placementId), 1);
        example.present(strategy(placementId));
        return example.connector.lines;
    }

    @Test
    public void onePlacementLoadsOnceAtATimeAndIsFreeAfterCloseErrorOrDestroy() throws Exception {
        AdapterExample example = start(OneWayInterstitialAdapter.class);
        WindAdAdapter other = new OneWayRewardVideoAdapter();
        other.initWithAdConnector(example.connector);

        // The first load is still pending when the second adapter and then the first adapter ask
        // for the same placement, so both later calls fail as busy; after idling, the two failures
        // are listed ahead of the first load's success.
        load(example, example.adapter, "oneway_rewarded");
        load(example, other, "oneway_rewarded");
        load(example, example.adapter, "oneway_rewarded");
        String busy = "adapterDidFailToLoadAd oneway_rewarded 0:OneWay not support one placementId load at same time";
        AdapterExample.idle();
        assertEquals(Arrays.asList(busy, busy, "adapterDidLoadAdSuccessAd oneway_rewarded"), example.connector.lines);
        // Showing runs through to a close, which frees oneway_rewarded again.
        example.present(strategy("oneway_rewarded"));

        load(example, example.adapter, "oneway_interstitial");
        AdapterExample.idle();
        example.present(strategy("oneway_interstitial"));
        // The interstitial placement was loaded and shown by the first adapter, so a second
        // adapter can load it once that ad has closed.
        load(example, other, "oneway_interstitial");
        assertEquals("adapterDidLoadAdSuccessAd oneway_interstitial", last(example));
        other.presentVideoAd(example.activity, null, strategy("oneway_interstitial"));

        // No fill reports code 1; the same failure from the second adapter shows that a failed
        // load does not leave the placement busy.
        String noFill = "adapterDidFailToLoadAd oneway_none 1:no ad for oneway_none codeId oneway_none";
        load(example, example.adapter, "oneway_none");
        assertEquals(noFill, last(example));
        load(example, other, "oneway_none");
        assertEquals(noFill, last(example));

        // This load succeeds but is never shown; destroy must release the placement, or the other
        // adapter's load below would fail as busy.
        load(example, example.adapter, "oneway_rewarded");
        AdapterExample.idle();
        example.adapter.destroy();
        load(example, other, "oneway_rewarded");
        assertEquals("adapterDidLoadAdSuccessAd oneway_rewarded", last(example));
    }

    @Test
    public void missingActivityOrPlacementFailsLoadAndUnreadyAdFailsPresent() throws Exception {
        AdapterExample example = start(OneWayRewardVideoAdapter.class);
        // The message names the adapter class, and a failure with a null activity or an empty
        // placement ends with this text.
        String needs = " 0:OneWayRewardVideoAdapter loadAd need activity or codeId";

        // Showing before any load fails with "ad not ready" rather than being ignored.
        example.present(strategy("oneway_rewarded"));
        assertEquals("adapterDidFailToPlayingAd oneway_rewarded 0:ad not ready", last(example));
        example.adapter.loadAd(null, null, new WindAdRequest(1), strategy("oneway_rewarded"));
        assertEquals("adapterDidFailToLoadAd oneway_rewarded" + needs, last(example));
        load(example, example.adapter, "");
        // With an empty placement the placement field is blank, so two spaces separate the event
        // name from the code.
        assertEquals("adapterDidFailToLoadAd " + needs, last(example));
    }
}
