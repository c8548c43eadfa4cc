package com.sigmob.gdt;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;

/**
 * Asks the user to confirm an app download: the app-info page at the given URL is shown in a
 * WebView, with an optional install tip, and the confirm and cancel buttons answer the GDT
 * callback. Backing out of the dialog counts as cancel.
 */
public class DownloadApkConfirmDialogWebView extends Dialog {

    private final DownloadConfirmCallBack callBack;
    private final TextView installTip;

    public DownloadApkConfirmDialogWebView(Activity activity, String url, DownloadConfirmCallBack callBack) {
        super(activity);
        this.callBack = callBack;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        WebView webView = new WebView(activity);
        // With a WebViewClient set, links in the page open inside this WebView instead of going to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        // Height 0 with weight 1: the page takes whatever height the tip and buttons leave.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        installTip = new TextView(activity);
        installTip.setText("下载完成后将自动安装应用");
        installTip.setVisibility(View.GONE);
        layout.addView(installTip);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
        // Zero width and equal weights split the row evenly between the two buttons.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(activity);
        confirm.setText("立即下载");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);

        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Back cancels the dialog, which answers the callback as a cancel.
        setOnCancelListener(dialog -> answer(false));
    }

    /**
     * Shows the tip that the app is installed once its download completes.
     */
    public void setInstallTip() {
        installTip.setVisibility(View.VISIBLE);
    }

    private void answer(boolean confirmed) {
        // dismiss() does not fire the cancel listener, so a button press answers the callback
        // exactly once.
        dismiss();
        if (confirmed) {
            callBack.onConfirm();
        } else {
            callBack.onCancel();
        }
    }
}
