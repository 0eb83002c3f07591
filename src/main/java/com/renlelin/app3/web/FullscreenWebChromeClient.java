/*
 * A chrome client that forwards received page titles to an optional PageListener and shows
 * fullscreen custom views, such as video, over the page. On show it hides the WebView and attaches
 * the view to the window's root view, keeping it in customView. On hide it restores the WebView
 * and detaches the stored view. Unlike AlertWebChromeClient, it is not final and does not handle
 * JavaScript alerts.
 */
package com.renlelin.app3.web;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class FullscreenWebChromeClient extends WebChromeClient {
    private final WebView webView;
    private final PageListener pageListener;
    private View customView;

    public FullscreenWebChromeClient(WebView webView, PageListener pageListener) {
        super();
        this.webView = webView;
        this.pageListener = pageListener;
    }

    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        PageListener pageListener = this.pageListener;
        if(pageListener != null) {
            pageListener.onTitleChanged(view, title);
        }
    }

    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        WebView webView = this.webView;
        // Without a WebView nothing is attached and customView stays null, so a later hide has
        // nothing to remove.
        if(webView != null) {
            this.customView = view;
            webView.setVisibility(View.INVISIBLE);
            // The layout params are set on the view first, so addView below keeps them and the
            // view fills the root.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Its parent is the window's root view, so it shows over the whole screen.
            ((ViewGroup) webView.getRootView()).addView(view);
        }
    }

    public void onHideCustomView() {
        super.onHideCustomView();
        WebView webView = this.webView;
        if(webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        // The field is cleared after removal, so a repeated hide call leaves the view hierarchy
        // unchanged.
        View customView = this.customView;
        if(customView != null) {
            ((ViewGroup) customView.getParent()).removeView(customView);
            this.customView = null;
        }
    }
}
