/*
 * Checks GDTSplashAdAdapter. A load fetches the ad, and present shows it in the container, where
 * one ImageView remains. The dismiss is reported as a close with true. Readiness lasts until the
 * expiry, and failed loads and shows are reported with codes.
 */
package com.sigmob.gdt;

import android.view.View;
import android.widget.ImageView;

import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.AdapterExample;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GDTSplashAdAdapterTest {

    @Test
    public void fetchesThenShowsIntoTheContainerAndReportsTheDismissAsClose() throws Exception {
        AdapterExample ex = Gdt.start(GDTSplashAdAdapter.class, Gdt.SHIPPED);
        ADStrategy s = Gdt.strategy("gdt_splash", false);
        ex.init(s);
        ex.load(s, 1);
        // A view added before present lets the assert below show that the container ends with only
        // the ad's ImageView.
        ex.container().addView(new View(ex.activity));
        ex.present(s);
        assertEquals(asList("adapterDidLoadAdSuccessAd gdt_splash", "isReady gdt_splash true", "adapterDidStartPlayingAd gdt_splash",
                "adapterDidAdClick gdt_splash", "adapterDidCloseAd gdt_splash true"), ex.connector.lines);
        assertEquals(1, ex.container().getChildCount());
        assertTrue(ex.container().getChildAt(0) instanceof ImageView);
    }

    @Test
    public void isReadyUntilTheExpiryAndFailedLoadsAreReported() throws Exception {
        AdapterExample ex = Gdt.start(GDTSplashAdAdapter.class, Gdt.SHIPPED);
        ADStrategy s = Gdt.strategy("gdt_splash", false);
        ex.init(s);
        assertFalse(ex.adapter.isReady(s));
        ex.load(s, 1);
        // The ad is ready 1799999 ms after the load and not at 1800000, with no one-second margin
        // as in the reward adapter.
        Gdt.advance(1800000 - 1);
        assertTrue(ex.adapter.isReady(s));
        Gdt.advance(1);
        assertFalse(ex.adapter.isReady(s));

        // A null activity fails at once, and that failure is the last line.
        ex.adapter.loadAd(null, ex.container(), new WindAdRequest(1), s);
        assertEquals("adapterDidFailToLoadAd gdt_splash 0:activity is null", Gdt.last(ex));
        ex.load(Gdt.strategy("gdt_none", false), 1);
        // The 5004 failure is second to last, followed by its isReady line.
        assertEquals("adapterDidFailToLoadAd gdt_none 5004:no ad for gdt_none", ex.connector.lines.get(ex.connector.lines.size() - 2));
        ex.present(Gdt.strategy("gdt_none", false));
        // Presenting a placement that never loaded reports through the load-failure callback with
        // 4014, not through a play failure.
        assertEquals("adapterDidFailToLoadAd gdt_none 4014:no ad loaded to show for gdt_none", Gdt.last(ex));
    }
}
