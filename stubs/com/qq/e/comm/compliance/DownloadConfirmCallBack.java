// Stand-in for the GDT SDK's answer to a download confirmation: the user confirmed or cancelled.
package com.qq.e.comm.compliance;

public interface DownloadConfirmCallBack {

    void onConfirm();

    void onCancel();
}
