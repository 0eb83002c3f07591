/*
 * Decides where each link tapped in a WebView goes, and both shouldOverrideUrlLoading overloads
 * pass every url to handleUrl. Artist profile urls are resolved to an entity and opened in the app
 * once saving the link completes. Spotify embed, SoundCloud and YouTube links are sent to other
 * apps as VIEW intents. Other http urls are either loaded in this WebView or opened through
 * FragmentNavigator's browser, and any remaining scheme becomes a VIEW intent. Page-finished
 * events reach the optional PageListener after the base class handles them.
 */
package com.renlelin.app3.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlelin.app3.content.EntityUtils;
import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.home.FragmentNavigator;

import kotlin.text.StringsKt;
import timber.log.Timber;

public class IntentWebViewClient extends WebViewClient {
    private final Context context;
    /**
     * When true, plain http links stay in this WebView and are reported to urlListener. When
     * false, they leave through FragmentNavigator.openBrowser.
     */
    private final boolean loadInWebView;
    private final UrlLoadListener urlListener;
    private final PageListener pageListener;

    public interface UrlLoadListener {
        void onUrlLoaded(WebView view, String url);
    }

    public IntentWebViewClient(Context context, boolean loadInWebView, UrlLoadListener urlListener, PageListener pageListener) {
        super();
        this.context = context;
        this.loadInWebView = loadInWebView;
        this.urlListener = urlListener;
        this.pageListener = pageListener;
    }

    /**
     * The intent is limited to browsable activities, and its explicit component and selector are
     * cleared, so only implicit resolution picks the target. It starts only when some activity
     * resolves it. A missing handler, or any exception from starting it, is logged and otherwise
     * ignored.
     */
    private final void startIntentSafely(Intent intent) {
        try {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            if(intent.resolveActivity(this.context.getPackageManager()) != null) {
                this.context.startActivity(intent);
            }
        } catch (Exception e) {
            Timber.d(e, "fail to run activity");
        }

    }

    /**
     * The checks run in order and the first match wins, so a profile url never reaches the host
     * checks and a YouTube url is never loaded in the WebView. Every branch returns true, meaning
     * the WebView never loads a url on its own here.
     */
    private final boolean handleUrl(WebView view, String url) {
        EntityKey entityKey = EntityUtils.INSTANCE.findArtistKeyByProfileUrl(url);
        if(entityKey != null) {
            EntityUtils.INSTANCE.saveEntityLink(entityKey, new OpenLinkCallback(entityKey));
            return true;
        } else {
            String spotifyUri;
            // For a Spotify embed, the uri query parameter is opened directly. For example, an
            // embed url ending in ?uri=abc produces a VIEW intent for abc. Without that parameter,
            // the embed url itself is sent.
            if(StringsKt.contains(url, "embed.spotify.com", false)) {
                spotifyUri = Uri.parse(url).getQueryParameter("uri");
                if(spotifyUri != null) {
                    Intent spotifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(spotifyUri));
                    this.startIntentSafely(spotifyIntent);
                } else {
                    Intent spotifyIntent = new Intent(Intent.ACTION_VIEW);
                    spotifyIntent.setData(Uri.parse(url));
                    this.startIntentSafely(spotifyIntent);
                }

                return true;
            } else if(StringsKt.contains(url, "soundcloud.com", false)) {
                Intent soundCloudIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                this.startIntentSafely(soundCloudIntent);
                return true;
            } else if(StringsKt.contains(url, "youtube.com", false)) {
                Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                this.startIntentSafely(youtubeIntent);
                return true;
            } else if(StringsKt.startsWith(url, "http", false)) {
                if(this.loadInWebView) {
                    view.loadUrl(url);
                    UrlLoadListener listener = this.urlListener;
                    if(listener != null) {
                        listener.onUrlLoaded(view, url);
                    }

                    return true;
                } else {
                    FragmentNavigator.INSTANCE.openBrowser(url);
                    return true;
                }
            } else {
                // Anything else, such as a mailto: or tel: link, is handed to whichever app
                // handles its scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                this.startIntentSafely(intent);
                return true;
            }
        }
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        PageListener pageListener = this.pageListener;
        if(pageListener != null) {
            pageListener.onPageFinished(view, url);
        }

    }

    /**
     * Called on API 24 and newer with a request object. The url is turned into a string so both
     * overloads share handleUrl.
     */
    @TargetApi(24)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        return this.handleUrl(view, url);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return this.handleUrl(view, url);
    }
}
