/*
 * Checks GDTNativeUnifiedAdapter as driven through NativeAdUnitySupport. Loaded ads become
 * GDTNativeAdData, and the first is bound into a template whose views depend on the creative's
 * patternType. The CTA text follows the app status, and a video ad resumes only with its own
 * activity. Views are found by resource id name, and visibility is compared as the View constants'
 * ints: 0 for VISIBLE, 8 for GONE. The text helper is package-private because the dialog test uses
 * it too.
 */
package com.sigmob.gdt;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.nativ.MediaView;
import com.sigmob.sdk.NativeAdUnitySupport;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.natives.NativeADData;
import com.sigmob.windad.natives.WindNativeUnifiedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import example.AdapterExample;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GDTNativeUnifiedAdapterTest {

    @Test
    public void loadsTheRequestedAdsAndShowsTheFirstInTheTemplateUntilDislikedOrDestroyed() throws Exception {
        // Two ads are requested and both load, as the count 2 in the first line shows, but only
        // the first is shown.
        AdapterExample ex = Gdt.show(Gdt.SHIPPED, "gdt_native", 2, new ArrayList<>());
        // showAd gets ex.connector as its listener too, so the onAD lines interleave with the
        // adapter's own callbacks.
        assertEquals(asList("adapterDidLoadNativeAdSuccessAd gdt_native 2", "isReady gdt_native true", "onADExposed",
                "adapterDidStartPlayingAd gdt_native", "onADClicked", "adapterDidAdClick gdt_native"), ex.connector.lines);
        assertTrue(ex.nativeAds.get(1) instanceof GDTNativeAdData);
        assertEquals("GDT 三图应用 三张图的应用下载广告 下载", text(ex, "text_title") + " " + text(ex, "text_desc") + " " + text(ex, "btn_cta"));
        // GDT pattern 3: the three images from the creative
        assertEquals("8 0 8", visibility(ex));
        for (String id : new String[]{"img_logo", "img_1", "img_2", "img_3"}) {
            assertTrue(id, ((ImageView) Gdt.view(ex, id)).getDrawable() instanceof BitmapDrawable);
        }
        // The dislike click removes the ad view, leaving the container empty.
        Gdt.view(ex, "iv_dislike").performClick();
        assertEquals(0, ex.container().getChildCount());
        // The destroy must reach every loaded ad, the unshown second one included, and set
        // destroyed on its inner data.
        NativeAdUnitySupport.getInstance().destroyAd(new WindNativeUnifiedAd(ex.nativeAds));
        AdapterExample.idle();
        for (NativeADData ad : ex.nativeAds) {
            assertEquals(true, Gdt.field(Gdt.field(ad, "nativeUnifiedADData"), "destroyed"));
        }
    }

    @Test
    public void patternTypesChooseTheViewsAndEmptyTextsFallBack() throws Exception {
        // The four creatives differ only in patternType. Only 1 and 4 carry a poster image.
        String dir = Gdt.creatives("p1", "patternType=1;imgUrl=stubs/creatives/gdt_poster.png", "p4", "patternType=4;imgUrl=stubs/creatives/gdt_poster.png",
                "p2", "patternType=2", "p0", "patternType=0");
        // GDT pattern: visibility of the poster, the three images and the media layout
        for (String[] c : new String[][]{{"p1", "0 8 8"}, {"p4", "0 8 8"}, {"p2", "8 8 0"}, {"p0", "0 0 0"}}) {
            // Patterns 1 and 4 show only the poster, 2 only the media layout, and 0 leaves all
            // three VISIBLE.
            AdapterExample ex = Gdt.show(dir, c[0], 1, new ArrayList<>());
            assertEquals(c[0], c[1], visibility(ex));
            // These creatives give no texts, so title and description fall back to fixed strings,
            // and the logo is GONE (8).
            assertEquals(c[0], "点开有惊喜 听说点开它的人都交了好运! 8", text(ex, "text_title") + " " + text(ex, "text_desc") + " "
                    + Gdt.view(ex, "img_logo").getVisibility());
            // Pattern 2 puts a MediaView first in the media layout. Patterns 1 and 4 draw the
            // poster bitmap, and pattern 0 is not checked further.
            if (c[0].equals("p2")) {
                assertTrue(((ViewGroup) Gdt.view(ex, "media_layout")).getChildAt(0) instanceof MediaView);
            } else if (!c[0].equals("p0")) {
                assertTrue(((ImageView) Gdt.view(ex, "img_poster")).getDrawable() instanceof BitmapDrawable);
            }
        }
    }

    @Test
    public void ctaTextFollowsTheAppStatus() throws Exception {
        // Each case pairs a creative with the expected CTA text. A non-app ad with status 1 gets
        // the same text as an app ad with status 2. Status 4 shows the progress as a percent, so
        // progress=45 gives "45%". Status 32 gives the same text as 0.
        for (String[] c : new String[][]{{"isAppAd=false;appStatus=1", "浏览"}, {"isAppAd=true;appStatus=0", "下载"}, {"isAppAd=true;appStatus=1", "启动"},
                {"isAppAd=true;appStatus=4;progress=45", "45%"}, {"isAppAd=true;appStatus=8", "安装"}, {"isAppAd=true;appStatus=16", "重新下载"},
                {"isAppAd=true;appStatus=32", "下载"}, {"isAppAd=true;appStatus=2", "浏览"}}) {
            AdapterExample ex = Gdt.start(GDTNativeUnifiedAdapter.class, Gdt.creatives("app", c[0]));
            ADStrategy s = Gdt.strategy("app", false);
            ex.init(s);
            ex.load(s, 1);
            assertEquals(c[0], c[1], ex.nativeAds.get(0).getCTAText());
        }
    }

    @Test
    public void onResumeResumesTheAdsShownInThatActivity() throws Exception {
        List<String> media = new ArrayList<>();
        // media records the name of each NativeADMediaListener call. The 15-second pattern-2 video
        // loads, starts and completes during the show.
        AdapterExample ex = Gdt.show(Gdt.creatives("video", "patternType=2;videoDuration=15"), "video", 1, media);
        assertEquals(asList("onVideoLoad", "onVideoStart", "onVideoCompleted"), media);
        media.clear();
        // Another activity starting and resuming must not resume this ad's video.
        Robolectric.buildActivity(android.app.Activity.class).setup();
        AdapterExample.idle();
        assertEquals(0, media.size());
        // Pausing and resuming the ad's own activity gives exactly one onVideoResume.
        ex.controller.pause().resume();
        AdapterExample.idle();
        assertEquals(asList("onVideoResume"), media);
    }

    static String text(AdapterExample ex, String id) {
        return ((TextView) Gdt.view(ex, id)).getText().toString();
    }

    /**
     * Gives the visibility of the poster, the three-image container and the media layout as
     * space-separated ints.
     */
    private static String visibility(AdapterExample ex) {
        return Gdt.view(ex, "img_poster").getVisibility() + " " + Gdt.view(ex, "native_3img_ad_container").getVisibility() + " "
                + Gdt.view(ex, "media_layout").getVisibility();
    }
}
