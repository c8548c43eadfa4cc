/*
 * Checks the dialog that asks before an app ad downloads. A click on a shown native app ad opens a
 * dialog with a WebView of the app-info page. The tip text is visible only when the flags passed
 * to the confirm listener carry the 0x100 bit. Cancel and back reach the callback's onCancel. The
 * last test counts shown dialogs to see that the reward, interstitial and splash adapters ask only
 * when showDownloadDialog is exactly "1".
 */
package com.sigmob.gdt;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.sigmob.sdk.common.models.ADStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import example.AdapterExample;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadApkConfirmDialogWebViewTest {

    @Test
    public void aClickOnANativeAppAdShowsTheAppInfoPageWithTheInstallTipAndConfirmStartsTheDownload() throws Exception {
        // Gdt.show loads one ad from the shipped creatives and shows it. The test then expects the
        // latest dialog to be the confirm dialog, with the page loaded in its WebView.
        AdapterExample ex = Gdt.show(Gdt.SHIPPED, "gdt_native", 1, new ArrayList<>());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        WebView page = (WebView) Gdt.find(dialog, v -> v instanceof WebView);
        assertEquals("https://app-info.example.com/gdt/app?id=1001", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, Gdt.text(dialog, "下载完成后将自动安装应用").getVisibility());
        // The confirm button is found by its text. idle runs the posted work, so the dismiss and
        // the status callback have happened before the asserts.
        Gdt.text(dialog, "立即下载").performClick();
        AdapterExample.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After confirming, the status change reaches the host with 0% progress, and the shown
        // ad's CTA button text follows it.
        assertEquals("onADStatusChanged 0%", Gdt.last(ex));
        assertEquals("0%", GDTNativeUnifiedAdapterTest.text(ex, "btn_cta"));
    }

    @Test
    public void withoutBit0x100NoInstallTipAndCancelOrBackReachTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        DownloadConfirmCallBack callBack = new DownloadConfirmCallBack() {
            public void onConfirm() {
                answers.add("confirm");
            }

            public void onCancel() {
                answers.add("cancel");
            }
        };
        // 0x200 lacks the 0x100 bit, so the tip stays GONE. The second call below passes 0x100 but
        // is only cancelled.
        GDTAdapterProxy.DOWNLOAD_CONFIRM_LISTENER.onDownloadConfirm(activity, 0x200, "https://app-info.example.com/a", callBack);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, Gdt.text(dialog.getWindow().getDecorView(), "下载完成后将自动安装应用").getVisibility());
        Gdt.text(dialog.getWindow().getDecorView(), "取消").performClick();
        GDTAdapterProxy.DOWNLOAD_CONFIRM_LISTENER.onDownloadConfirm(activity, 0x100, "https://app-info.example.com/b", callBack);
        // Dialog.cancel() is what the back key calls, so this covers leaving by back.
        ShadowDialog.getLatestDialog().cancel();
        AdapterExample.idle();
        // The cancel button and the dialog's cancel each give one onCancel call. onConfirm is
        // never reached.
        assertEquals(asList("cancel", "cancel"), answers);
    }

    @Test
    public void fullScreenAndSplashAppAdsAskOnlyWithShowDownloadDialogOne() throws Exception {
        // One temp creative serves every adapter under placement "app": an app ad that is clicked,
        // is not a full-screen video, expires after 60000 ms and has an app-info URL.
        String dir = Gdt.creatives("app", "isAppAd=true;click=true;fullScreenVideo=false;expireAfterMs=60000;appInfoUrl=https://app-info.example.com/c");
        for (Class<?> adapter : new Class<?>[]{GDTRewardVideoAdapter.class, GDTInterstitialAdapter.class, GDTSplashAdAdapter.class}) {
            for (String option : new String[]{"1", "true"}) {
                AdapterExample ex = Gdt.start(adapter, dir);
                // subType=2 makes GDTInterstitialAdapter load its normal interstitial. The other
                // adapters get the same options.
                ADStrategy s = Gdt.strategy("app", false, "subType=2", "showDownloadDialog=" + option);
                ex.adapter.initializeSdk(ex.activity, s);
                ex.load(s, 1);
                int shown = ShadowDialog.getShownDialogs().size();
                ex.present(s);
                // Only "1" adds exactly one shown dialog, while "true" leaves the count unchanged.
                // The message joins the adapter and the option so a failure names its case.
                assertEquals(adapter + option, option.equals("1") ? shown + 1 : shown, ShadowDialog.getShownDialogs().size());
            }
        }
    }
}
