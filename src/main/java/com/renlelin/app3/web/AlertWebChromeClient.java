/*
 * A chrome client that forwards page titles to an optional PageListener, shows JavaScript alert()
 * calls as AppCompat dialogs, and handles fullscreen custom views such as video. onShowCustomView
 * hides the page and adds the custom view to the window's root view, storing it in customView.
 * onHideCustomView makes the page visible again and detaches the stored view, so the two calls
 * work as a pair.
 */
package com.renlelin.app3.web;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.renlelin.app3.activities.MainActivity;

public final class AlertWebChromeClient extends WebChromeClient {
    private final WebView webView;
    private final PageListener pageListener;
    /**
     * The fullscreen view currently attached to the root view, or null when none is showing.
     */
    private View customView;

    public AlertWebChromeClient(WebView webView, MainActivity activity, PageListener pageListener) {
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
        // The view is recorded and the page hidden only when a WebView was given. The custom view
        // then shows over the whole screen, in the window's root view.
        if(webView != null) {
            this.customView = view;
            webView.setVisibility(View.INVISIBLE);
            ((ViewGroup) webView.getRootView()).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void onHideCustomView() {
        super.onHideCustomView();
        if(this.webView != null) {
            this.webView.setVisibility(View.VISIBLE);
        }
        // The view is detached through whatever parent it has at this point, and the field is then
        // cleared, so a second hide call finds null and removes nothing.
        View customView = this.customView;
        if(customView != null) {
            ((ViewGroup) customView.getParent()).removeView(customView);
            this.customView = null;
        }
    }

    /**
     * The context comes from the calling WebView, so a null view ends in a NullPointerException
     * before any dialog is built.
     */
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Context context = view != null ? view.getContext() : null;
        if(context == null) {
            throw new NullPointerException();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("OK", DismissClickListener.instance);
        Dialog dialog = builder.create();
        dialog.show();
        // The result is confirmed right after show(), without waiting for the OK tap, so the
        // page's script resumes while the dialog is still on screen.
        if(result != null) {
            result.confirm();
        }

        // Handled here, so the WebView shows no default dialog of its own.
        return true;
    }
}
