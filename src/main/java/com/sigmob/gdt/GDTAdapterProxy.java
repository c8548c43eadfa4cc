/*
 * Starts the GDT ad SDK once, using the strategy's app id, through a lazily created singleton, and
 * records success in a volatile flag that isInit reads. It also holds one shared download-confirm
 * listener that shows a DownloadApkConfirmDialogWebView for the given activity, message and
 * callback.
 */
package com.sigmob.gdt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.models.ADStrategy;

public class GDTAdapterProxy {

    private static GDTAdapterProxy mInstance = null;

    public static final DownloadConfirmListener DOWNLOAD_CONFIRM_LISTENER = new DownloadConfirmListener() {
        @Override
        public void onDownloadConfirm(Activity activity, int scenes, String message, DownloadConfirmCallBack callBack) {
            try {
                Log.i("adtrace", " onDownloadConfirm:" + message);
                DownloadApkConfirmDialogWebView downloadApkConfirmDialogWebView = new DownloadApkConfirmDialogWebView(activity, message, callBack);
                // When this bit of scenes is set, the dialog is switched to its install tip before
                // showing.
                if ((scenes & 0x100) != 0) {
                    downloadApkConfirmDialogWebView.setInstallTip();
                }
                downloadApkConfirmDialogWebView.show();
            } catch (Throwable e) {
                SigmobLog.e(" show DownloadApkConfirmDialogWebView fail", e);
            }
        }
    };

    /**
     * The method is synchronized on the class, so concurrent callers get the same instance.
     */
    public static synchronized GDTAdapterProxy getInstance() {
        if (mInstance == null) {
            synchronized (GDTAdapterProxy.class) {
                mInstance = new GDTAdapterProxy();
            }
        }
        return mInstance;
    }

    private volatile boolean isInit = false;


    protected synchronized void initializeSdk(Context context, ADStrategy adStrategy) {
        try {
            // A null or empty app id leaves isInit false, so a later call can retry.
            if (!isInit) {

                String gdtAppId = adStrategy.getAppId();

                if (!TextUtils.isEmpty(gdtAppId)) {
                    GDTAdSdk.init(context, gdtAppId);

                    isInit = true;

                    SigmobLog.i(this.getClass().getSimpleName() + " initializeSdk:" + gdtAppId);

                }
            }
        } catch (Throwable throwable) {
            // A throw from GDTAdSdk.init resets the flag so the next call tries again.
            isInit = false;
            SigmobLog.e("init gdt fail : " + throwable.getMessage());
        }
    }


    public boolean isInit() {
        return isInit;
    }
}
