/*
 * Shows a web page in a dialog with a close button; the page starts loading in the constructor,
 * before show is called, and closing only dismisses it.
 */
package com.ralrolia.period.views;

import android.content.Context;
import android.webkit.WebView;

import com.ralrolia.period.R;

public class WebViewDialog {
    private final android.support.v7.app.AlertDialog dialog;

    public WebViewDialog(Context context, String url) {
        WebView webView = new WebView(context);
        webView.loadUrl(url);
        dialog = new android.support.v7.app.AlertDialog.Builder(context)
            .setPositiveButton(context.getString(R.string.app_close), null)
            .setView(webView)
            .create();
    }

    public void show() {
        dialog.show();
    }
}
