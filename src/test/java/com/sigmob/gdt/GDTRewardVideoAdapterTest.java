/*
 * Checks GDTRewardVideoAdapter. A full cycle ends with a close carrying the reward flag, and an ad
 * already shown or past its expiry is refused. Init needs an app id and keeps the first one. The
 * main looper's clock is moved through Gdt.advance, so expiry is checked to the millisecond. The
 * last test also covers GDTInterstitialAdapter: it ends Robolectric-built ADActivity instances
 * through onDestroy to see which close report wins.
 */
package com.sigmob.gdt;

import android.os.Looper;

import com.qq.e.ads.ADActivity;
import com.qq.e.comm.managers.GDTAdSdk;
import com.sigmob.sdk.common.models.ADStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import example.AdapterExample;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GDTRewardVideoAdapterTest {

    @Test
    public void loadsShowsAndClosesWithTheRewardThenRefusesTheShownAd() throws Exception {
        AdapterExample ex = Gdt.start(GDTRewardVideoAdapter.class, Gdt.SHIPPED);
        ADStrategy s = Gdt.strategy("gdt_reward", false);
        ex.init(s);
        ex.load(s, 1);
        ex.present(s);
        // The final true is the close's reward flag; the next test gets false from a creative with
        // rewarded=false.
        assertEquals(asList("adapterDidLoadAdSuccessAd gdt_reward", "isReady gdt_reward true", "adapterDidStartPlayingAd gdt_reward",
                "adapterDidAdClick gdt_reward", "adapterDidCloseAd gdt_reward true"), ex.connector.lines);
        // Once shown, the ad is no longer ready, and a second present fails with the already-shown
        // message.
        assertFalse(ex.adapter.isReady(s));
        ex.present(s);
        assertEquals("adapterDidFailToPlayingAd gdt_reward 0:此条广告已经展示过，请再次请求广告后进行广告展示！", Gdt.last(ex));
    }

    @Test
    public void closesWithoutTheRewardWhenTheUserLeavesBeforeTheEnd() throws Exception {
        // The temp creative sets rewarded=false and a 60000 ms expiry.
        AdapterExample ex = Gdt.start(GDTRewardVideoAdapter.class, Gdt.creatives("gdt_left", "expireAfterMs=60000;rewarded=false"));
        ADStrategy s = Gdt.strategy("gdt_left", false);
        ex.init(s);
        ex.load(s, 1);
        ex.present(s);
        assertEquals("adapterDidCloseAd gdt_left false", Gdt.last(ex));
    }

    @Test
    public void initStartsTheSdkOnceAndOnlyWithAnAppId() throws Exception {
        // The proxy singleton is cleared by reflection so this test's inits run as if first.
        Field proxy = GDTAdapterProxy.class.getDeclaredField("mInstance");
        proxy.setAccessible(true);
        proxy.set(null, null);
        AdapterExample ex = Gdt.start(GDTRewardVideoAdapter.class, Gdt.SHIPPED);
        // With an empty app id, init leaves the adapter uninitialized.
        ex.init(new ADStrategy("", "", "gdt_reward", new HashMap<>(), false, false));
        assertFalse(ex.adapter.isInit());
        ex.init(Gdt.strategy("gdt_reward", false));
        // A later init with app id "other" does not replace the id set by the strategy helper,
        // which the SDK still holds below.
        ex.init(new ADStrategy("other", "", "gdt_reward", new HashMap<>(), false, false));
        assertTrue(ex.adapter.isInit());
        Field appId = GDTAdSdk.class.getDeclaredField("appId");
        appId.setAccessible(true);
        assertEquals("1101152570", appId.get(null));
    }

    @Test
    public void refusesAnAdNotLoadedOrExpiredAndReportsNoFill() throws Exception {
        AdapterExample ex = Gdt.start(GDTRewardVideoAdapter.class, Gdt.SHIPPED);
        ADStrategy s = Gdt.strategy("gdt_reward", false);
        ex.init(s);
        // Before any load, isReady is false and present fails with the load-first message.
        assertFalse(ex.adapter.isReady(s));
        ex.present(s);
        assertEquals("adapterDidFailToPlayingAd gdt_reward 0:成功加载广告后再进行广告展示！", Gdt.last(ex));
        // the creative expires 30 minutes after the load; the adapter gives up one second earlier
        ex.load(s, 1);
        // 1800000 ms is 30 minutes. At 1798999 ms after the load the ad is still ready, and at
        // 1799000, one second before expiry, it is not.
        Gdt.advance(1800000 - 1001);
        assertTrue(ex.adapter.isReady(s));
        Gdt.advance(1);
        assertFalse(ex.adapter.isReady(s));
        ex.present(s);
        assertEquals("adapterDidFailToPlayingAd gdt_reward 0:激励视频广告已过期，请再次请求广告后进行广告展示！", Gdt.last(ex));
        // gdt_none has no creative, so the load fails with 5004 and is followed by isReady false.
        ex.load(Gdt.strategy("gdt_none", false), 1);
        assertEquals(asList("adapterDidFailToLoadAd gdt_none 5004:no ad for gdt_none", "isReady gdt_none false"),
                ex.connector.lines.subList(ex.connector.lines.size() - 2, ex.connector.lines.size()));
    }

    @Test
    public void extraCloseIsReportedOnceFromOnCloseOrTheLastAdActivityWhicheverComesFirst() throws Exception {
        // Each row holds a placement, an adapter class name and the flag that adapter's onADClose
        // reports: true for reward, false for interstitial.
        for (String[] ad : new String[][]{{"gdt_reward", GDTRewardVideoAdapter.class.getName(), "true"},
                {"gdt_interstitial", GDTInterstitialAdapter.class.getName(), "false"}}) {
            Class<?> adapter = Class.forName(ad[1]);
            // the last ad activity goes first, after the ad was shown: it reports the close
            AdapterExample ex = closes(adapter, ad[0], true, false, 2);
            // With two ad activities and only the first callback run, the end of the last activity
            // reports the close with false.
            assertEquals(ad[0], asList("adapterDidCloseAd " + ad[0] + " false"), ex.connector.lines);
            // onADClose goes first: the ad activity's end reports nothing more
            ex = closes(adapter, ad[0], true, true, 1);
            assertEquals(ad[0], asList("adapterDidCloseAd " + ad[0] + " " + ad[2]), ex.connector.lines);
            // without the extra close, only onADClose reports
            ex = closes(adapter, ad[0], false, false, 1);
            assertEquals(ad[0], asList("adapterDidCloseAd " + ad[0] + " " + ad[2]), ex.connector.lines);
        }
    }

    /** Shows the ad over adActivities ad activities, which end after its first callback (or its close). */
    private static AdapterExample closes(Class<?> adapter, String placement, boolean extraClose, boolean closeFirst, int adActivities)
            throws Exception {
        AdapterExample ex = Gdt.start(adapter, Gdt.SHIPPED);
        // extraClose goes into the strategy. subType=2 picks the normal interstitial, and the
        // reward adapter gets the same option.
        ADStrategy s = Gdt.strategy(placement, extraClose, "subType=2");
        ex.init(s);
        ex.load(s, 1);
        // The ad activities are built and set up before the show.
        List<ADActivity> adActivity = new ArrayList<>();
        for (int i = 0; i < adActivities; i++) {
            adActivity.add(Robolectric.buildActivity(ADActivity.class).setup().get());
        }
        ex.adapter.presentVideoAd(ex.activity, ex.container(), s);
        // Idling runs every posted ad callback, onADClose included, before the activities end.
        // Otherwise only the first posted task runs.
        if (closeFirst) {
            AdapterExample.idle();
        } else {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // onDestroy goes in build order, so the last activity built ends last.
        for (ADActivity a : adActivity) {
            ex.adapter.onDestroy(a);
        }
        AdapterExample.idle();
        // Only close lines are kept, so each assert counts close reports alone.
        ex.connector.lines.removeIf(line -> !line.startsWith("adapterDidCloseAd"));
        return ex;
    }
}
