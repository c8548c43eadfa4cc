/*
 * Runs MintegralInterstitialAdapter through AdapterExample with placement "p". The expected lines
 * show that subType "1" needs a video unit and that other subTypes load the image unit, and that
 * each shown ad is refused on a second present.
 */
package com.sigmob.Mintegral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sigmob.sdk.common.models.ADStrategy;

import example.AdapterExample;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MintegralInterstitialAdapterTest {

    /**
     * The failure line every refused present produces, after a shown ad or a failed load.
     */
    private static final String REFUSED = "adapterDidFailToPlayingAd p 0:成功加载广告后再进行广告展示！";
    private final AdapterExample ex = new AdapterExample();

    @Before
    public void setUp() throws Exception {
        System.setProperty("creatives", "stubs/creatives");
        ex.start(MintegralInterstitialAdapter.class.getName());
        ex.init(strategy("p", null, null));
        // setUp's init success is cleared, so each test compares only its own callbacks.
        ex.connector.lines.clear();
    }

    /**
     * A null unitId or subType leaves the option out entirely; the app id and key are fixed.
     */
    private ADStrategy strategy(String placement, String unitId, String subType) {
        Map<String, Object> options = new HashMap<>();
        if (unitId != null) options.put("unitId", unitId);
        if (subType != null) options.put("subType", subType);
        return new ADStrategy("100001", "mintegral_app_key", placement, options, false, false);
    }

    @Test
    public void initStartsTheSdkOnceAndReportsSuccess() throws Exception {
        // Resetting the proxy singleton makes the next init the first on a fresh proxy, so the two
        // inits yield exactly one success line.
        Field instance = MintegralVideoProxy.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ADStrategy s = strategy("p", null, null);
        ex.init(s);
        ex.init(s);
        assertEquals(List.of("adapterDidInitSuccess p"), ex.connector.lines);
        assertTrue(ex.adapter.isInit());
    }

    @Test
    public void subType1LoadsVideoOnlyOnceItsVideoIsLoadedAndPlaysItMuted() {
        // An image unit under subType 1 fails with "no video", then the video unit loads.
        ex.load(strategy("p", "mintegral_iv_image", "1"), 1);
        ADStrategy s = strategy("p", "mintegral_iv_video", "1");
        ex.load(s, 1);
        ex.present(s);
        // Closing reports isComplete true, and the repeat present is refused.
        ex.present(s);
        assertEquals(List.of("adapterDidFailToLoadAd p 0:no video for unit mintegral_iv_image", "isReady p false",
                "adapterDidLoadAdSuccessAd p", "isReady p true", "adapterDidStartPlayingAd p",
                "adapterDidAdClick p", "adapterDidCloseAd p true", REFUSED), ex.connector.lines);
        // The first MBridge log line ends in " muted".
        assertTrue(ShadowLog.getLogsForTag("MBridge").get(0).msg.endsWith(" muted"));
    }

    @Test
    public void otherSubTypeLoadsImageThatIsNotReadyAfterItsShow() {
        ADStrategy s = strategy("p", "mintegral_iv_image", "2");
        ex.load(s, 1);
        ex.present(s);
        ex.present(s);
        assertEquals(List.of("adapterDidLoadAdSuccessAd p", "isReady p true", "adapterDidStartPlayingAd p",
                "adapterDidAdClick p", "adapterDidCloseAd p false", REFUSED), ex.connector.lines);
    }

    @Test
    public void missingIdsSubTypeOrFillFailTheLoadAndPresentIsRefused() {
        // An empty placement prints a blank id, hence the double space, and fails with "placement
        // id is empty".
        ex.load(strategy("", "mintegral_iv_image", "2"), 1);
        // An empty unitId and a missing one both fail with the same "placement id is empty"
        // message.
        ex.load(strategy("p", "", "2"), 1);
        ex.load(strategy("p", null, "2"), 1);
        // With no subType the load fails with "can not get mtg adType", and the present is
        // refused.
        ADStrategy s = strategy("p", "mintegral_iv_image", null);
        ex.load(s, 1);
        ex.present(s);
        // A unit with nothing to fill fails the load, naming the unit.
        s = strategy("p", "mintegral_none", "2");
        ex.load(s, 1);
        ex.present(s);
        assertEquals(List.of("adapterDidFailToLoadAd  0:placement id is empty", "isReady  false",
                "adapterDidFailToLoadAd p 0:placement id is empty", "isReady p false",
                "adapterDidFailToLoadAd p 0:placement id is empty", "isReady p false",
                "adapterDidFailToLoadAd p 0:can not get mtg adType", "isReady p false", REFUSED,
                "adapterDidFailToLoadAd p 0:no fill for unit mintegral_none", "isReady p false", REFUSED),
                ex.connector.lines);
    }
}
