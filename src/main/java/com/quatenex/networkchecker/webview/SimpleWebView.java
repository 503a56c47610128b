/*
 * A WebView subclass whose setup is handed to a WebviewHelper in every constructor. It relays the
 * helper's loading start and finish callbacks to an optional LoadingInterface set by the caller.
 * It forwards scroll changes to an optional WebViewChangeListener and, when enabled, swallows a
 * quick second touch-down to block double-tap zoom. releaseAllView detaches the scroll listener,
 * loads a blank page and asks the helper to clear its references.
 */
package com.quatenex.networkchecker.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;

public class SimpleWebView extends CustomActionWebView {
    private WebViewChangeListener webViewChangeListener;
    private WebviewHelper webviewHelper;
    /**
     * When true, onTouchEvent consumes any ACTION_DOWN that comes within 300 ms of the previous
     * one.
     */
    private boolean isNotDoubleClickZoom;
    public LoadingInterface loadingInterface;

    public void setNotDoubleClickZoom(boolean isNotDoubleClickZoom) {
        this.isNotDoubleClickZoom = isNotDoubleClickZoom;
    }

    public SimpleWebView(Context context) {
        super(context);
        init(context);
    }

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * @param enable
     * 设为false,不可以缩放
     * 设为true,可以两指缩放,并显示缩放控制条
     */
    public void setBuiltInZoomControls(boolean enable){
        // Zoom support, the on-screen zoom controls and built-in pinch zoom are always switched
        // together.
        WebSettings settings = getSettings();
        settings.setSupportZoom(enable);
        settings.setDisplayZoomControls(enable);
        settings.setBuiltInZoomControls(enable);
    }

    private void init(Context context) {
        webviewHelper = new WebviewHelper(context, this);
        webviewHelper.init();
        // The adapter reads the loadingInterface field when each callback fires, so a listener set
        // after construction still gets events. While the field is null, the events are dropped.
        webviewHelper.setLoadingInterface(new WebviewHelper.LoadingInterface() {
            @Override
            public void startLoading() {
                if (loadingInterface != null) {
                    loadingInterface.startLoading();
                }
            }

            @Override
            public void FinishLoading() {
                if (loadingInterface != null) {
                    loadingInterface.FinishLoading();
                }
            }

        });
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (webViewChangeListener != null) {
            webViewChangeListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setScrollChangeListener(WebViewChangeListener webViewChangeListener) {
        this.webViewChangeListener = webViewChangeListener;
    }


    public void setLoadingInterface(LoadingInterface loadingInterface) {
        this.loadingInterface = loadingInterface;
    }

    /**
     * 释放所有资源
     */
    public void releaseAllView() {
        setScrollChangeListener(null);
        // Any Throwable from blanking the page or from the helper's cleanup is swallowed, so
        // release never throws to the caller.
        try {
            loadUrl("about:blank");
            webviewHelper.clearLeak();
        } catch (Throwable e) {
        }
    }

    private long last_time = 0;//记录上次 ACTION_DOWN 的时间来判断距离上次 ACTION_DOWN 是否在 300 ms内

    public interface WebViewChangeListener {
        void onScrollChanged(SimpleWebView mWebView, int l, int t, int oldl, int oldt);
    }

    public interface LoadingInterface {
        void startLoading();
        void FinishLoading();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction()  == MotionEvent.ACTION_DOWN) {
            long cur_time = System.currentTimeMillis();

            // Example with the flag on: a down at 1000 ms passes, and a down at 1250 ms is
            // consumed. last_time becomes 1250, so a third down at 1500 ms is consumed as well.
            if (cur_time - last_time < 300 && isNotDoubleClickZoom) {
                last_time = cur_time;
                //返回true，消费掉此次事件，避免双击缩放
                return true;
            }
            // last_time is updated even while the flag is off, so turning it on takes effect from
            // the next touch. The first touch always passes, because last_time starts at 0.
            last_time = cur_time;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Hands a download URL to whatever app handles ACTION_VIEW. NEW_TASK is needed because
     * getContext() may not be an Activity. If no app handles the URL, the exception is logged and
     * nothing opens.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }
}
