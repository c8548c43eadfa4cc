/*
 * Tests the Toutiao reward video, splash and feed adapters and their shared proxy by driving them
 * through AdapterExample. It checks connector lines, the TTAdSdk and TTAdNative log lines that
 * show the init parameters and the requested AdSlot, and the views placed in the container.
 * strategy() turns a "key=value;…" string into the option map, creative() writes a per-placement
 * properties file and redirects the creatives folder to it, and runOne() runs a single main-looper
 * task so the state between two posted callbacks can be asserted. start() must run first in each
 * test because lines(), count() and show() read the ex field it sets.
 */
package com.sigmob.toutiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.adapter.activity.TTStandardActivity;
import com.sigmob.sdk.NativeAdUnitySupport;
import com.sigmob.sdk.R;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.natives.NativeADData;
import com.sigmob.windad.natives.WindNativeUnifiedAd;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import example.AdapterExample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToutiaoAdaptersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AdapterExample ex;

    @Before
    public void shippedCreatives() {
        System.setProperty("creatives", "stubs/creatives");
    }

    /**
     * Pairs without '=' are skipped, so "" gives an empty map; values stay strings such as "1" or
     * "true", and a pair such as "a=" throws, because split drops the trailing empty part and
     * index 1 does not exist.
     */
    private static ADStrategy strategy(String placement, String options, boolean extraClose, boolean personal) {
        Map<String, Object> map = new HashMap<>();
        for (String pair : options.split(";")) {
            if (pair.contains("=")) {
                map.put(pair.split("=")[0], pair.split("=")[1]);
            }
        }
        // App id 5001 shows up in the init log; extraClose turns on the extra close report and
        // personal switches personal_ads_type from "0" to "1".
        return new ADStrategy("5001", "key", placement, map, extraClose, personal);
    }

    private static ADStrategy strategy(String placement, String options) {
        return strategy(placement, options, false, false);
    }

    private AdapterExample start(Class<?> adapter, ADStrategy strategy) throws Exception {
        ex = new AdapterExample();
        ex.start(adapter.getName());
        ex.init(strategy);
        return ex;
    }

    private List<String> lines() {
        return ex.connector.lines;
    }

    private int count(String line) {
        return Collections.frequency(lines(), line);
    }

    /** The AdSlot the last load asked the stand-in SDK for. */
    private static String slot() {
        // Each load logs its method name followed by the AdSlot, so contains checks on this string
        // test the slot's fields; with no load yet, index -1 throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TTAdNative");
        return logs.get(logs.size() - 1).msg;
    }

    private void creative(String placement, String body) throws Exception {
        // Semicolons become newlines to form a properties file. After this, the creatives property
        // points at the temporary folder for the rest of the test, until @Before resets it.
        Files.write(new File(folder.getRoot(), placement + ".properties").toPath(), body.replace(';', '\n').getBytes("UTF-8"));
        System.setProperty("creatives", folder.getRoot().getPath());
    }

    private static void runOne() {
        // Runs only the next queued main-looper task, for example the load callback without the
        // cached callback that follows it.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    private static void resetProxy() throws Exception {
        Field instance = ToutiaoAdapterProxy.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void proxyInitsTheSdkOnceWithAppIdLabelPersonalDataAndPermissionGatedController() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only coarse location and wifi state are granted, which is why the init log below reads
        // location=true and wifiState=true with the other two false.
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_WIFI_STATE");
        resetProxy();
        ToutiaoAdapterProxy proxy = ToutiaoAdapterProxy.getInstance();
        assertFalse(proxy.isInit());
        TouTiaoRewardVideoAdapter adapter = new TouTiaoRewardVideoAdapter();
        // The second initializeSdk call must not init the SDK again, so a single TTAdSdk log line
        // is expected.
        adapter.initializeSdk(app, strategy("p", ""));
        adapter.initializeSdk(app, strategy("p", ""));
        assertEquals(1, ShadowLog.getLogsForTag("TTAdSdk").size());
        assertEquals("init appId=5001 appName=" + app.getPackageManager().getApplicationLabel(app.getApplicationInfo())
                        + " data=[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]"
                        + " location=true phoneState=false wifiState=true writeExternal=false",
                ShadowLog.getLogsForTag("TTAdSdk").get(0).msg);
        assertTrue(proxy.isInit());
        assertTrue(adapter.isInit());
        assertNotNull(proxy.getTTAdNative());

        // After a reset, init runs again and appends a second log line, this time with
        // personal_ads_type "1" because personal is true.
        resetProxy();
        adapter.initializeSdk(app, strategy("p", "", false, true));
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").get(1).msg.contains("\"value\":\"1\""));
    }

    @Test
    public void rewardVideoLoadsShowsClicksAndClosesWithTheReward() throws Exception {
        ADStrategy strategy = strategy("toutiao_reward", "");
        start(TouTiaoRewardVideoAdapter.class, strategy).load(strategy, 1);
        // With no options the reward slot requests a 500x500 express size and download type 0.
        assertTrue(slot(), slot().contains("expressSize=500x500") && slot().contains("downloadType=0"));
        ex.present(strategy);
        ex.finish();
        assertEquals(Arrays.asList("adapterDidLoadAdSuccessAd toutiao_reward", "isReady toutiao_reward true",
                "adapterDidStartPlayingAd toutiao_reward", "adapterDidAdClick toutiao_reward",
                "adapterDidCloseAd toutiao_reward true"), lines());
    }

    @Test
    public void rewardVideoOptionsReadinessAndRefusals() throws Exception {
        ADStrategy strategy = strategy("toutiao_reward", "templateType=1;showDownloadDialog=1");
        start(TouTiaoRewardVideoAdapter.class, strategy).present(strategy);
        // start records no line for this adapter, so the refusal of a show before any load is the
        // first line.
        assertEquals("adapterDidFailToPlayingAd toutiao_reward 0:成功加载广告后再进行广告展示！", lines().get(0));

        // A direct loadAd followed by runOne delivers only the load callback; isReady stays false
        // until the cached callback runs when the test idles.
        ex.adapter.loadAd(ex.activity, ex.container(), new WindAdRequest(1), strategy);
        // templateType=1 sets the express size to 0x0, and showDownloadDialog=1 sets download type
        // 1.
        assertTrue(slot(), slot().contains("expressSize=0x0") && slot().contains("downloadType=1"));
        runOne();
        assertFalse("ready only once cached", ex.adapter.isReady(strategy));
        AdapterExample.idle();
        assertTrue(ex.adapter.isReady(strategy));

        // templateType=0 and showDownloadDialog=true both give the defaults (500x500, download
        // type 0), so "true" is not treated as 1; placement none has no creative and fails with
        // 20001.
        ex.load(strategy("none", "templateType=0;showDownloadDialog=true"), 1);
        assertTrue(slot(), slot().contains("expressSize=500x500") && slot().contains("downloadType=0"));
        assertTrue(lines().contains("adapterDidFailToLoadAd none 20001:no ad codeId none"));
    }

    /** Toutiao's SDK activity is a TTStandardActivity whose name starts with the loader's package root. */
    public static class OtherStandardActivity extends TTStandardActivity {
    }

    @Test
    public void extraCloseIsReportedOnceFromOnAdCloseOrFromTheSdkActivityDestroy() throws Exception {
        // The third argument turns on extraClose for this strategy.
        ADStrategy strategy = strategy("toutiao_reward", "", true, false);
        start(TouTiaoRewardVideoAdapter.class, strategy).load(strategy, 1);
        // Destroying the SDK activity before any show reports nothing.
        ex.adapter.onDestroy(new TTStandardActivity());
        ex.adapter.presentVideoAd(ex.activity, ex.container(), strategy);
        runOne();
        // A plain Activity and a TTStandardActivity subclass from another package are both
        // ignored, even while an ad is showing.
        ex.adapter.onDestroy(new Activity());
        ex.adapter.onDestroy(new OtherStandardActivity());
        assertEquals("not shown yet, or not the SDK's activity", 0, count("adapterDidCloseAd toutiao_reward false"));
        // The SDK activity is destroyed mid-show, which reports one close with false; idling
        // afterwards adds neither a second false close nor a true one.
        ex.adapter.onDestroy(new TTStandardActivity());
        AdapterExample.idle();
        assertEquals(1, count("adapterDidCloseAd toutiao_reward false"));
        assertEquals(0, count("adapterDidCloseAd toutiao_reward true"));

        // After a full show has closed with true, destroying the SDK activity adds no further true
        // close.
        ex.load(strategy, 1);
        ex.present(strategy);
        ex.adapter.onDestroy(new TTStandardActivity());
        assertEquals(1, count("adapterDidCloseAd toutiao_reward true"));

        // Without extraClose, destroying the SDK activity mid-show reports nothing; the true close
        // comes only from the ad's own callbacks once the test idles, which raises the count to 2.
        ADStrategy plain = strategy("toutiao_reward", "");
        ex.load(plain, 1);
        ex.adapter.presentVideoAd(ex.activity, ex.container(), plain);
        runOne();
        ex.adapter.onDestroy(new TTStandardActivity());
        assertEquals(1, count("adapterDidCloseAd toutiao_reward true"));
        AdapterExample.idle();
        assertEquals(2, count("adapterDidCloseAd toutiao_reward true"));
    }

    @Test
    public void splashShowsInTheContainerAndReportsShowClickAndClose() throws Exception {
        ADStrategy strategy = strategy("toutiao_splash", "clickType=1;showDownloadDialog=1");
        start(TouTiaoSplashAdAdapter.class, strategy).load(strategy, 1);
        // Default template: image 1080x1920 and express 0x0; clickType=1 maps to splashButtonType
        // 1 and showDownloadDialog=1 to download type 1.
        assertTrue(slot(), slot().contains("imageSize=1080x1920, expressSize=0x0") && slot().contains("downloadType=1, splashButtonType=1"));
        ex.adapter.presentVideoAd(ex.activity, ex.container(), strategy);
        // Presenting adds the splash ImageView to the container straight away, before any idle.
        assertEquals(1, ex.container().getChildCount());
        assertTrue(((ImageView) ex.container().getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        AdapterExample.idle();
        assertEquals("time over removes the view", 0, ex.container().getChildCount());
        assertEquals(Arrays.asList("adapterDidLoadAdSuccessAd toutiao_splash", "isReady toutiao_splash true",
                "adapterDidStartPlayingAd toutiao_splash", "adapterDidAdClick toutiao_splash",
                "adapterDidCloseAd toutiao_splash true"), lines());
    }

    @Test
    public void splashOptionsSkipAndOnceOnlyFailureAndClose() throws Exception {
        // templateType=1 swaps the sizes (image 0x0, express 1080x1920); clickType=2 gives
        // splashButtonType 2 and showDownloadDialog=0 gives download type 0.
        ADStrategy strategy = strategy("toutiao_splash", "templateType=1;clickType=2;showDownloadDialog=0");
        start(TouTiaoSplashAdAdapter.class, strategy).load(strategy, 1);
        assertTrue(slot(), slot().contains("imageSize=0x0, expressSize=1080x1920") && slot().contains("downloadType=0, splashButtonType=2"));
        TouTiaoSplashAdAdapter splash = (TouTiaoSplashAdAdapter) ex.adapter;
        splash.presentVideoAd(ex.activity, ex.container(), strategy);
        // The skip is called before idling, so skip and close are recorded first and the queued
        // start and click follow; six lines in total show that the ad's own flow adds no second
        // close.
        splash.onAdSkip();
        AdapterExample.idle();
        assertEquals(Arrays.asList("adapterDidSkipAd toutiao_splash", "adapterDidCloseAd toutiao_splash true",
                "adapterDidStartPlayingAd toutiao_splash", "adapterDidAdClick toutiao_splash"), lines().subList(2, 6));
        assertEquals(6, lines().size());

        // A null activity fails at index 6 with "activity is null".
        splash.loadAd(null, ex.container(), new WindAdRequest(1), strategy);
        assertEquals("adapterDidFailToLoadAd toutiao_splash 0:activity is null", lines().get(6));
        ex.load(strategy("none", ""), 1);
        // A timeout after the no-fill failure adds no further line, so the total stays at 9.
        splash.onTimeout();
        assertEquals(Arrays.asList("adapterDidFailToLoadAd none 20001:no ad", "isReady none false"), lines().subList(7, 9));
        assertEquals(9, lines().size());
    }

    private View show(NativeADData.DislikeInteractionCallback dislike) {
        // Wraps the loaded native ads, shows them at position 0,0 with the given dislike callback,
        // idles, and returns the container's first child; it assumes the container held no earlier
        // view.
        NativeAdUnitySupport.getInstance().showAd(ex.activity, new WindNativeUnifiedAd(ex.nativeAds), 0, 0, ex.connector, dislike, null);
        AdapterExample.idle();
        return ex.container().getChildAt(0);
    }

    @Test
    public void feedAdsRenderThenShowThroughUnitySupportWithClicksDownloadAndDislike() throws Exception {
        ADStrategy strategy = strategy("toutiao_feed", "");
        start(TouTiaoNativeUnifiedAdapter.class, strategy).load(strategy, 2);
        // Feed defaults are image 640x320, express 350x300 and renderControl true, and the slot's
        // adCount matches the count passed to load.
        assertTrue(slot(), slot().contains("adCount=2, imageSize=640x320, expressSize=350x300, renderControl=true"));
        assertEquals("adapterDidLoadNativeAdSuccessAd toutiao_feed 2", lines().get(0));
        assertTrue(ex.nativeAds.get(0) instanceof TouTiaoNativeAdData);

        View ad = show(new NativeADData.DislikeInteractionCallback() {
            public void onShow() {
            }

            public void onSelected(int position, String value, boolean enforce) {
                // Records the choice on the connector so it can be asserted in order with the
                // adapter's own lines.
                ex.connector.record("dislike " + position + " " + value);
            }

            public void onCancel() {
            }
        });
        assertEquals("头条应用", ((TextView) ad.findViewById(R.id.text_title)).getText().toString());
        assertEquals("一款下载类信息流广告", ((TextView) ad.findViewById(R.id.text_desc)).getText().toString());
        assertTrue(((ImageView) ad.findViewById(R.id.img_poster)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) ad.findViewById(R.id.img_logo)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) ad.findViewById(R.id.channel_ad_logo)).getDrawable() instanceof BitmapDrawable);
        assertEquals("点击打开", ((TextView) ad.findViewById(R.id.btn_cta)).getText().toString());
        // Exposure and click each give a listener line followed by an adapter line, then download
        // status changes run from 0% through 100% to 点击安装 and finally 点击打开, which matches the CTA
        // text above.
        assertEquals(Arrays.asList("onADExposed", "adapterDidStartPlayingAd toutiao_feed", "onADClicked", "adapterDidAdClick toutiao_feed",
                "onADStatusChanged 0%", "onADStatusChanged 25%", "onADStatusChanged 100%", "onADStatusChanged 点击安装",
                "onADStatusChanged 点击打开"), lines().subList(2, 11));

        // The dislike button opens a dialog with three choices; picking item 1 reports position 1
        // with 看过了 and removes the ad view from the container.
        ad.findViewById(R.id.iv_dislike).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(1);
        AdapterExample.idle();
        assertEquals("dislike 1 看过了", lines().get(lines().size() - 1));
        assertEquals(0, ex.container().getChildCount());
    }

    @Test
    public void feedPatternsCtaLabelsPlainPathAndFailures() throws Exception {
        ADStrategy plain = strategy("tt_1", "templateType=1");
        // templateType=1 gives express size 0x0 and renderControl false, and three ads are loaded
        // from the one creative.
        creative("tt_1", "title=t;image_mode=1;interaction_type=1;button_text=去看看");
        start(TouTiaoNativeUnifiedAdapter.class, plain).load(plain, 3);
        assertTrue(slot(), slot().contains("expressSize=0x0, renderControl=false"));
        assertEquals("adapterDidLoadNativeAdSuccessAd tt_1 3", lines().get(0));
        // Each row is {image_mode, expected pattern type, interaction_type}. For example,
        // image_mode 3 with interaction 5 gives pattern 2 and the label 立即拨打, while interaction 0
        // or 1 keeps the creative's button text 去看看.
        int[][] modes = {{2, 1, 4}, {3, 2, 5}, {16, 2, 2}, {4, 3, 3}, {5, 4, 0}, {15, 4, 1}, {1, 0, 1}};
        String[] labels = {"开始下载", "立即拨打", "查看详情", "查看详情", "去看看", "去看看", "去看看"};
        for (int i = 0; i < modes.length; i++) {
            creative("tt_" + i, "image_mode=" + modes[i][0] + ";interaction_type=" + modes[i][2] + ";button_text=去看看");
            // Alternating templateType=0 with no options shows that neither the pattern nor the
            // label depends on the template setting.
            ex.load(strategy("tt_" + i, i % 2 == 0 ? "templateType=0" : ""), 1);
            assertEquals(modes[i][1], ex.nativeAds.get(0).getAdPatternType());
            assertEquals(labels[i], ex.nativeAds.get(0).getCTAText());
        }

        ex.load(strategy("none", ""), 1);
        assertTrue(lines().contains("adapterDidFailToLoadAd none 20001:no ad codeId none"));
        // A count of 0 requests no ads, so the empty list fails with "ads is null or size be 0".
        ex.load(strategy("tt_1", ""), 0);
        assertTrue(lines().contains("adapterDidFailToLoadAd tt_1 0:ads is null or size be 0 tt_1"));
    }

    @Test
    public void feedAdWithoutALogoShowsNoLogo() throws Exception {
        ADStrategy strategy = strategy("tt_2", "templateType=0");
        // This creative has no logo entry, so the channel logo view is hidden (GONE).
        creative("tt_2", "title=t;image_mode=2;interaction_type=4");
        start(TouTiaoNativeUnifiedAdapter.class, strategy).load(strategy, 1);
        assertEquals(View.GONE, show(null).findViewById(R.id.channel_ad_logo).getVisibility());
    }

    @Test
    public void videoFeedAdIsSizedByItsAspectRatioAndReportsZeroSizeAndFailedDownloads() throws Exception {
        ADStrategy strategy = strategy("tt_video", "");
        // A 1280x720 video with app_size 0, whose download reports 500 bytes, then a pause, then a
        // failure.
        creative("tt_video", "image_mode=15;video_width=1280;video_height=720;interaction_type=4;app_size=0;download=500,paused,failed;click=true");
        start(TouTiaoNativeUnifiedAdapter.class, strategy).load(strategy, 1);
        View ad = show(null);
        ViewGroup media = ad.findViewById(R.id.media_layout);
        assertEquals(View.VISIBLE, media.getVisibility());
        assertEquals(1, media.getChildCount());
        assertTrue(media.getWidth() > 0);
        // The height follows the 16:9 ratio: width / (1280 / 720.0), so a width of 1080 gives 1080
        // / 1.777… = 607.5, which is truncated to 607.
        assertEquals((int) (media.getWidth() / (1280 / 720.0)), media.getLayoutParams().height);
        // With app_size 0, progress stays at 0% for both the 500-byte step and the pause, and the
        // failure relabels the button 重新下载.
        assertEquals(Arrays.asList("onADStatusChanged 0%", "onADStatusChanged 0%", "onADStatusChanged 重新下载"), lines().subList(lines().size() - 3, lines().size()));
    }
}
