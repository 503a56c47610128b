package com.quatenex.networkchecker.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets up a WebView to open every page inside itself and reports page start and finish to the
 * LoadingInterface.
 */
public class WebviewHelper {
    private WebView webView;
    private LoadingInterface loadingInterface;

    public WebviewHelper(Context context, WebView webView) {
        this.webView = webView;
    }

    public void init() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open in this web view, not in a browser.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (loadingInterface != null) {
                    loadingInterface.startLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingInterface != null) {
                    loadingInterface.FinishLoading();
                }
            }
        });
    }

    public void setLoadingInterface(LoadingInterface loadingInterface) {
        this.loadingInterface = loadingInterface;
    }

    /**
     * 释放 WebView: stops it, takes it out of its parent and destroys it.
     */
    public void clearLeak() {
        loadingInterface = null;
        if (webView != null) {
            webView.stopLoading();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    public interface LoadingInterface {
        void startLoading();

        void FinishLoading();
    }
}
