/*
 * Callback for page events from the web clients: a page finished loading or a title was received.
 */
package com.renlelin.app3.web;

import android.webkit.WebView;

public interface PageListener {
    void onPageFinished(WebView view, String url);

    void onTitleChanged(WebView webView, String title);
}
