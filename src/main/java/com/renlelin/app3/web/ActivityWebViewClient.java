/*
 * Routes link taps in a WebView. A url that EntityUtils matches to an artist profile becomes
 * in-app navigation to that entity, and any other url is handed to the UrlChangeListener instead
 * of being loaded. Page-finished events go to the optional PageListener before the base class sees
 * them, and a null listener is simply skipped.
 */
package com.renlelin.app3.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlelin.app3.activities.MainActivity;
import com.renlelin.app3.content.EntityUtils;
import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.home.FragmentNavigator;

public final class ActivityWebViewClient extends WebViewClient {
    private final MainActivity activity;
    private final UrlChangeListener urlListener;
    private final PageListener pageListener;

    public interface UrlChangeListener {
        void onUrlChanged(String url);
    }

    public ActivityWebViewClient(MainActivity activity, boolean navigateEnabled, UrlChangeListener urlListener, PageListener pageListener) {
        super();
        this.activity = activity;
        this.urlListener = urlListener;
        this.pageListener = pageListener;
    }

    public void onPageFinished(WebView view, String url) {
        PageListener pageListener = this.pageListener;
        if(pageListener != null) {
            pageListener.onPageFinished(view, url);
        }
        super.onPageFinished(view, url);
    }

    /**
     * Both branches return true, so the WebView itself never loads the tapped url. What happens
     * next is left to FragmentNavigator or to the url listener.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        EntityKey entityKey = EntityUtils.INSTANCE.findArtistKeyByProfileUrl(url);
        EntityUtils.INSTANCE.saveEntityLink(entityKey, null);
        if(entityKey != null) {
            FragmentNavigator.INSTANCE.navigateToEntity(entityKey);
            return true;
        } else {
            UrlChangeListener listener = this.urlListener;
            if(listener != null) {
                listener.onUrlChanged(url);
            }

            return true;
        }
    }
}
