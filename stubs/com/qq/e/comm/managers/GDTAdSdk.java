// Stand-in for the GDT SDK's entry point: init starts the SDK with the app id; the stand-in's ads
// answer a load with an error until it has run.
package com.qq.e.comm.managers;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import com.qq.e.comm.util.AdError;

import java.util.Properties;

public class GDTAdSdk {

    private static String appId;

    public static void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }

    /** For the stand-in's ads: the error a load answers with, or null when the creative fills. */
    public static AdError loadError(String posId, Properties creative) {
        if (appId == null) {
            return new AdError(4001, "GDTAdSdk.init has not run");
        }
        return creative == null ? new AdError(5004, "no ad for " + posId) : null;
    }

    /** For the stand-in's full-screen ads: a click on an app ad asks the download-confirm listener. */
    public static void confirmDownload(Activity activity, Properties creative, DownloadConfirmListener listener) {
        if (Boolean.parseBoolean(creative.getProperty("isAppAd")) && listener != null) {
            listener.onDownloadConfirm(activity, Integer.decode(creative.getProperty("scenes", "0")),
                    creative.getProperty("appInfoUrl"), new DownloadConfirmCallBack() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }
}
