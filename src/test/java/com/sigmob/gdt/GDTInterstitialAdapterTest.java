/*
 * Checks GDTInterstitialAdapter through the AdapterExample host. subType 1 loads the full-screen
 * video, and other values load the normal interstitial. A placement of the wrong kind fails the
 * load with 4011, and a duration window the video misses gives no fill, 5004. A missing subType or
 * activity fails with code 0. The host records each callback as a line in ex.connector.lines, and
 * the asserts compare those lines in order. A second test reads the built ad's video settings by
 * reflection to show how option strings become values.
 */
package com.sigmob.gdt;

import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import example.AdapterExample;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GDTInterstitialAdapterTest {

    @Test
    public void subTypeOneLoadsAndShowsTheFullScreenVideoAnyOtherTheNormalOne() throws Exception {
        // The video ad loads, plays and closes with false, and reports no click, unlike the normal
        // interstitial after it.
        assertEquals(asList("adapterDidLoadAdSuccessAd gdt_interstitial_video", "isReady gdt_interstitial_video true",
                "adapterDidStartPlayingAd gdt_interstitial_video", "adapterDidCloseAd gdt_interstitial_video false"),
                run("gdt_interstitial_video", "subType=1"));
        assertEquals(asList("adapterDidLoadAdSuccessAd gdt_interstitial", "isReady gdt_interstitial true", "adapterDidStartPlayingAd gdt_interstitial",
                "adapterDidAdClick gdt_interstitial", "adapterDidCloseAd gdt_interstitial false"), run("gdt_interstitial", "subType=2"));
        // a placement of the other kind refuses the other load call
        assertEquals("adapterDidFailToLoadAd gdt_interstitial 4011:gdt_interstitial is not a full-screen video placement",
                run("gdt_interstitial", "subType=1").get(0));
        // This is the reverse mismatch: subType=0 asks for the normal kind on the video placement.
        assertEquals("adapterDidFailToLoadAd gdt_interstitial_video 4011:gdt_interstitial_video is a full-screen video placement",
                run("gdt_interstitial_video", "subType=0").get(0));
        // a full-screen video outside the duration window is no fill
        assertEquals("adapterDidFailToLoadAd gdt_interstitial_video 5004:no ad for gdt_interstitial_video of 20 to 30 s",
                run("gdt_interstitial_video", "subType=1", "minVideoDuration=20", "maxVideoDuration=30").get(0));
        // a missing subType ends the load, and the show, with its one failure
        assertEquals(asList("adapterDidFailToLoadAd gdt_interstitial 0:can not get gdt adType", "isReady gdt_interstitial false",
                "adapterDidFailToPlayingAd gdt_interstitial 0:成功加载广告后再进行广告展示！"), run("gdt_interstitial"));

        AdapterExample ex = Gdt.start(GDTInterstitialAdapter.class, Gdt.SHIPPED);
        ADStrategy s = Gdt.strategy("gdt_interstitial", false, "subType=2");
        ex.init(s);
        // loadAd is called directly with a null activity, and the only line recorded is that
        // failure.
        ex.adapter.loadAd(null, ex.container(), new WindAdRequest(1), s);
        AdapterExample.idle();
        assertEquals(asList("adapterDidFailToLoadAd gdt_interstitial 0:GDTInterstitialAdapter loadAd need activity"), ex.connector.lines);
        ex.load(s, 1);
        // The load used subType=2 and succeeded, but this present passes a strategy without
        // subType. So the show fails with the adType message even though the ad was ready.
        ex.present(Gdt.strategy("gdt_interstitial", false));
        assertEquals("adapterDidFailToPlayingAd gdt_interstitial 0:can not get gdt adType", Gdt.last(ex));
        // The isReady line true sits just before that failure.
        assertEquals("isReady gdt_interstitial true", ex.connector.lines.get(ex.connector.lines.size() - 2));
    }

    /**
     * The first case maps NEVER to 2, "0" to false and "1" to true. The second shows that one
     * duration outside 5..60 leaves both unset: minVideoDuration=3 gives 0 and 0, though 30 alone
     * would fit.
     */
    @Test
    public void videoOptionStringsReachTheAdAsTheCodeSetsThem() throws Exception {
        // autoPlayPolicy autoPlayMuted detailPageMuted minVideoDuration maxVideoDuration videoPlayPolicy
        assertOptions("2 false true 10 30 1", "autoPlayPolicy=NEVER", "autoPlayMuted=0", "detailPageMuted=1",
                "minVideoDuration=10", "maxVideoDuration=30");
        // other strings keep the defaults; durations outside 5..60 are not set
        assertOptions("0 true false 0 0 1", "autoPlayPolicy=SOMETIMES", "autoPlayMuted=2", "detailPageMuted=2",
                "minVideoDuration=3", "maxVideoDuration=30");
        // durations that are no numbers give 5..60
        assertOptions("1 true false 5 60 1", "autoPlayPolicy=ALWAYS", "autoPlayMuted=1", "detailPageMuted=0",
                "minVideoDuration=ten", "maxVideoDuration=30");
    }

    /**
     * Loads with the given options and reads six values by reflection, from videoOption and from
     * the ad itself. They are joined with single spaces in the order of the comment in the test
     * above.
     */
    private static void assertOptions(String expected, String... options) throws Exception {
        AdapterExample ex = Gdt.start(GDTInterstitialAdapter.class, Gdt.SHIPPED);
        ADStrategy s = Gdt.strategy("gdt_interstitial", false, options);
        // subType is forced to "2" after the strategy is built, overriding any given value, so
        // every case builds the normal interstitial whose options are read.
        s.getOptions().put("subType", "2");
        ex.init(s);
        ex.load(s, 1);
        Object ad = Gdt.field(ex.adapter, "unifiedInterstitialAD");
        Object o = Gdt.field(ad, "videoOption");
        assertEquals(expected, Gdt.field(o, "autoPlayPolicy") + " " + Gdt.field(o, "autoPlayMuted") + " " + Gdt.field(o, "detailPageMuted")
                + " " + Gdt.field(ad, "minVideoDuration") + " " + Gdt.field(ad, "maxVideoDuration") + " " + Gdt.field(ad, "videoPlayPolicy"));
    }

    /**
     * Runs one start, init, load of one ad and present with the same strategy, and returns every
     * callback line in order.
     */
    private static List<String> run(String placement, String... options) throws Exception {
        AdapterExample ex = Gdt.start(GDTInterstitialAdapter.class, Gdt.SHIPPED);
        ADStrategy s = Gdt.strategy(placement, false, options);
        ex.init(s);
        ex.load(s, 1);
        ex.present(s);
        return ex.connector.lines;
    }
}
