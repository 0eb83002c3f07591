/*
 * A WebView that loads pages through EmbedHelper and lets its scrollable flag decide whether
 * ancestor views may take its touch gestures. While scrollable is true, each touch asks the parent
 * chain not to intercept. Reaching an overscroll edge releases that request, so an enclosing
 * scroller can carry on.
 */
package com.renlelin.app3.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.renlelin.app3.content.EmbedHelper;

import kotlin.text.StringsKt;

public final class AdvancedWebView extends WebView {

    private boolean scrollable;

    public AdvancedWebView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    private final void init() {
    }


    /**
     * The url goes to EmbedHelper together with this view and its context, rather than to loadUrl
     * directly.
     */
    public final void loadSafeUrl(String url) {
        // A missing or blank url is loaded as an empty one
        if (url == null || StringsKt.isBlank(url)) {
            url = "";
        }

        EmbedHelper.instance.loadEmbed(this, url, getContext());
    }

    public final void destroyWebView() {
        EmbedHelper.instance.destroyWebView(this);
    }

    public final boolean getScrollable() {
        return this.scrollable;
    }

    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        this.requestDisallowInterceptTouchEvent(false);
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * The request is applied again on every event, so a change to scrollable takes effect from the
     * next touch.
     */
    public boolean onTouchEvent(MotionEvent event) {
        this.requestDisallowInterceptTouchEvent(this.scrollable);
        return super.onTouchEvent(event);
    }

    public final void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
