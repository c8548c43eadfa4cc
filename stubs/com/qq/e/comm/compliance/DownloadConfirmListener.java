// Stand-in for the GDT SDK's listener asked before an app ad's download starts; message is the
// URL of the app-info page.
package com.qq.e.comm.compliance;

import android.app.Activity;

public interface DownloadConfirmListener {

    void onDownloadConfirm(Activity activity, int scenes, String message, DownloadConfirmCallBack callBack);
}
