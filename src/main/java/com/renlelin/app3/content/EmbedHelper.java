/*
 * Sets up Android WebViews to show embedded media for content items, either by loading a URL
 * directly or by loading HTML fragments with injected CSS and a script. The shared singleton is
 * reached through the static instance field. loadEntity works out on a background thread which
 * embed source a GreenEntityContent offers, then hops to the UI thread and hands the chosen HTML
 * or URL to loadEmbed. loadEmbed attaches the chrome and view clients, applies the settings and
 * either loads the URL or loads the styled HTML. hasEmbed gives a synchronous yes/no for the same
 * kinds of sources, and destroyWebView tears a view down once it is no longer needed.
 */
package com.renlelin.app3.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renlelin.app3.AppConfig;
import com.renlelin.app3.R;
import com.renlelin.app3.activities.MainActivity;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.utils.communicator.generated.GreenEntityTrack;
import com.renlelin.app3.utils.communicator.generated.GreenEntityVideo;
import com.renlelin.app3.web.ActivityWebViewClient;
import com.renlelin.app3.web.AdvancedWebView;
import com.renlelin.app3.web.AlertWebChromeClient;
import com.renlelin.app3.web.FullscreenWebChromeClient;
import com.renlelin.app3.web.IntentWebViewClient;
import com.renlelin.app3.web.PageListener;
import com.renlelin.app3.web.WebLoadListener;
import com.renlelin.app3.widgets.SoundCloudBridge;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

@SuppressLint("SetJavaScriptEnabled")
public final class EmbedHelper {
    /**
     * Single shared instance; the constructor is private, so callers, including the callbacks in
     * loadEntity, go through this field.
     */
    public static final EmbedHelper instance = new EmbedHelper();

    public enum EmbedType {
        NONE,
        YOUTUBE,
        SOUNDCLOUD,
        SOUNDCLOUD_PLAYLIST,
        TWITTER,
        GETTY,
        INSTAGRAM,
        AUDIOMAC,
        SPOTIFY,
        URL,
        HTML,
        EMPTY
    }

    static {
        // Host patterns of the supported embed providers
        CollectionsKt.listOf(new Pair<>("soundcloud\\.com", EmbedType.SOUNDCLOUD), new Pair<>("audiomack\\.com", EmbedType.AUDIOMAC),
                new Pair<>("spotify\\.com", EmbedType.SPOTIFY), new Pair<>("gettyimages\\.com", EmbedType.GETTY),
                new Pair<>("(twitter\\.com)|(t\\.co)|(twimg\\.com)", EmbedType.TWITTER),
                new Pair<>("(instagram\\.com)|(instagr\\.am)", EmbedType.INSTAGRAM),
                new Pair<>("(youtube\\.com)|(youtu\\.be)", EmbedType.YOUTUBE));
    }

    private EmbedHelper() {
    }

    public final String getYoutubeId(String str) {
        if (str == null || StringsKt.isBlank(str)) {
            return null;
        }
        Matcher matcher = Pattern.compile("(?:youtube(?:-nocookie)?\\.com/(?:[^/\\n\\s]+/\\S+/|(?:v|e(?:mbed)?)/|\\S*?[?&]v=)|youtu\\.be/|media-portal\\.example/youtube-embed/)([a-zA-Z0-9_-]{11})", Pattern.CASE_INSENSITIVE).matcher(str);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Appends a style block and a script after the given HTML rather than wrapping it. The CSS
     * stretches video and iframe elements to full width and caps image width. The script zeroes
     * the margin of each iframe, video or img element's parent, and its try/catch swallows any
     * page error so loading goes on.
     */
    public final String injectStyles(String str) {
        return str + "<style>    body {      margin: 0;      padding: 0;      position:relative;    }    p {      margin: 10px;      padding: 0 !important;    }    video,iframe {      width: 100% !important;      overflow: auto;    }    img {      max-width:100% !important;      height: auto !important;    }    a {      color: #EF3E38;    }</style><script>    try{      var n = document.querySelectorAll('iframe, video, img');      for(var i=0;i<n.length;i++){        n[i].parentNode.style['margin'] = 0;      };    }catch(e){}</script>";
    }

    /**
     * Convenience overload: no progress listener, links are not kept inside the WebView, and the
     * default base URL is used.
     */
    public final void loadEmbed(WebView webView, String content, Context context) {
        loadEmbed(webView, content, context, "http://media-portal.example", false, null);
    }

    /**
     * Calls run() rather than start(), so the body executes synchronously on the calling thread,
     * which must be the thread that owns the WebView. A null context returns before the WebView is
     * touched at all.
     */
    public final void loadEmbed(final WebView webView, final String content, final Context context, final String baseUrl, final boolean loadInWebView, final WebLoadListener webLoadListener) {
        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public final void run() {
                CookieManager.getInstance().setAcceptCookie(true);
                webView.setWebChromeClient(new FullscreenWebChromeClient(webView, null) {
                    // Ensures onLoadStart fires once per chrome client, on the first progress
                    // report above zero.
                    private boolean progressStarted;

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        if (newProgress > 0) {
                            if (!this.progressStarted && webLoadListener != null) {
                                webLoadListener.onLoadStart();
                            }
                            this.progressStarted = true;
                        }
                        if (webLoadListener != null) {
                            webLoadListener.onProgress(newProgress);
                        }
                        // Fires on every report of 100, not just once. A page reporting 10, 50 and
                        // 100 gives one start, three progress calls and one end.
                        if (newProgress == 100 && webLoadListener != null) {
                            webLoadListener.onLoadEnd();
                        }
                    }
                });
                webView.setWebViewClient(new IntentWebViewClient(context, loadInWebView, null, null));
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setDomStorageEnabled(true);
                settings.setMediaPlaybackRequiresUserGesture(false);
                settings.setLoadsImagesAutomatically(true);
                // Serves cached resources even when they have expired, and goes to the network
                // only on a cache miss.
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                // Anything that is not an http or https URL is treated as an HTML fragment.
                // YouTube iframes are rewritten, styles are appended, and the result is loaded
                // against baseUrl so that relative links and same-origin rules resolve.
                if (!URLUtil.isHttpUrl(content) && !URLUtil.isHttpsUrl(content)) {
                    String replaceYoutubeIframes = EntityUtils.INSTANCE.replaceYoutubeIframes(content);
                    webView.loadDataWithBaseURL(baseUrl, EmbedHelper.instance.injectStyles(replaceYoutubeIframes), "text/html", "UTF-8", null);
                    // Entities are extracted from the rewritten HTML before styling, so the
                    // injected CSS and script are not scanned.
                    EntityUtils.INSTANCE.extractEntitiesFromText(replaceYoutubeIframes);
                    return;
                }
                webView.loadUrl(content);
            }
        }).run();
    }

    /**
     * Same split between URL and HTML as loadEmbed, but run inline on the caller's thread. It uses
     * the activity-aware clients, also enables the database API, prepends the viewport resource
     * string, and scans the original content for entities rather than a rewritten copy.
     */
    public final void configureWebView(MainActivity mainActivity, final WebView webView, final String content, boolean navigateEnabled, ActivityWebViewClient.UrlChangeListener urlChangeListener, PageListener pageListener) {
        CookieManager.getInstance().setAcceptCookie(true);
        AlertWebChromeClient alertWebChromeClient = new AlertWebChromeClient(webView, mainActivity, pageListener);
        ActivityWebViewClient activityWebViewClient = new ActivityWebViewClient(mainActivity, navigateEnabled, urlChangeListener, pageListener);
        webView.setWebChromeClient(alertWebChromeClient);
        webView.setWebViewClient(activityWebViewClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (!URLUtil.isHttpUrl(content) && !URLUtil.isHttpsUrl(content)) {
            // A null MIME type and encoding leave the WebView to fall back to its defaults for the
            // data.
            webView.loadDataWithBaseURL("http://media-portal.example", mainActivity.getString(R.string.webview_viewport_property) + injectStyles(content), null, null, null);
            EntityUtils.INSTANCE.extractEntitiesFromText(content);
            return;
        }
        webView.loadUrl(content);
    }

    /**
     * Sources are tried in a fixed order, and the first hit wins: the item's own embed, then the
     * SoundCloud player, then embedded media, then HTML built by EmbedProvider. The decision runs
     * off the UI thread; each load is posted back through uiThread because WebView calls need the
     * UI thread.
     */
    public final void loadEntity(final MainActivity mainActivity, final GreenEntityContent greenEntityContent, final AdvancedWebView advancedWebView, final WebLoadListener webLoadListener) {
        AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<EmbedHelper>, Unit>() {
            @Override
            public Unit invoke(AnkoAsyncContext<EmbedHelper> context) {
                buildEmbed(context);
                return Unit.INSTANCE;
            }

            public final void buildEmbed(AnkoAsyncContext<EmbedHelper> context) {
                String embed = greenEntityContent.getEmbed();
                // A non-empty top-level embed beats every track or video source.
                if (embed != null && embed.length() != 0) {
                    AsyncKt.uiThread(context, new Function1<EmbedHelper, Unit>() {
                        @Override
                        public Unit invoke(EmbedHelper embedHelper) {
                            loadEntityEmbed(embedHelper);
                            return Unit.INSTANCE;
                        }

                        public final void loadEntityEmbed(EmbedHelper embedHelper) {
                            EmbedHelper.instance.loadEmbed(advancedWebView, greenEntityContent.getEmbed(), mainActivity, "http://media-portal.example", false, webLoadListener);
                        }
                    });
                    return;
                }
                List<GreenEntityTrack> greenEntityTrackList = greenEntityContent.getGreenEntityTrackList();
                String html = null;
                GreenEntityTrack greenEntityTrack;
                String trackEmbed;
                // getOrNull avoids an exception when the track list is empty.
                if (greenEntityTrackList != null && (greenEntityTrack = CollectionsKt.getOrNull(greenEntityTrackList, 0)) != null) {
                    trackEmbed = greenEntityTrack.getEmbed();
                } else {
                    trackEmbed = null;
                }
                if (EntityUtils.INSTANCE.isSoundCloudItem(greenEntityContent)) {
                    AsyncKt.uiThread(context, new Function1<EmbedHelper, Unit>() {
                        @Override
                        public Unit invoke(EmbedHelper embedHelper) {
                            loadSoundcloudPlayer(embedHelper);
                            return Unit.INSTANCE;
                        }

                        public final void loadSoundcloudPlayer(EmbedHelper embedHelper) {
                            // The bridge is exposed to page script as HNHHSoundcloud and has to be
                            // registered before the player page loads, so that its script can
                            // reach it.
                            advancedWebView.addJavascriptInterface(new SoundCloudBridge(greenEntityContent), "HNHHSoundcloud");
                            String readAssetFile = EntityUtils.INSTANCE.readAssetFile(mainActivity, "html/soundcloudPlayer.html");
                            List<GreenEntityTrack> trackList = greenEntityContent.getGreenEntityTrackList();
                            GreenEntityTrack firstTrack;
                            String trackEmbed;
                            if (trackList != null && (firstTrack = CollectionsKt.getOrNull(trackList, 0)) != null) {
                                trackEmbed = firstTrack.getEmbed();
                            } else {
                                trackEmbed = null;
                            }
                            // The asset template's {{URL}} placeholder is filled with the first
                            // track's embed. A SoundCloud item whose first track has no embed ends
                            // in a NullPointerException on the UI thread.
                            if (trackEmbed != null) {
                                EmbedHelper.instance.loadEmbed(advancedWebView, StringsKt.replace(readAssetFile, "{{URL}}", trackEmbed, false), mainActivity, "https://w.soundcloud.com", false, webLoadListener);
                            } else {
                                throw new NullPointerException();
                            }
                        }
                    });
                    return;
                }
                if (EntityUtils.INSTANCE.hasEmbeddedMedia(greenEntityContent)) {
                    AsyncKt.uiThread(context, new Function1<EmbedHelper, Unit>() {
                        @Override
                        public Unit invoke(EmbedHelper embedHelper) {
                            loadFirstTrackEmbed(embedHelper);
                            return Unit.INSTANCE;
                        }

                        // Needs a non-null track list. If that list is empty, it needs a video
                        // list with at least one entry, since neither access is guarded.
                        public final void loadFirstTrackEmbed(EmbedHelper embedHelper) {
                            String firstEmbed;
                            if (greenEntityContent.getGreenEntityTrackList().size() > 0) {
                                firstEmbed = greenEntityContent.getGreenEntityTrackList().get(0).getEmbed();
                            } else {
                                firstEmbed = greenEntityContent.getGreenEntityVideoList().get(0).getEmbed();
                            }
                            EmbedHelper.instance.loadEmbed(advancedWebView, EntityUtils.INSTANCE.replaceYoutubeIframes(firstEmbed), mainActivity, "http://media-portal.example", false, webLoadListener);
                        }
                    });
                    return;
                }
                if (trackEmbed != null) {
                    html = EmbedProvider.INSTANCE.embedHtml(trackEmbed);
                }
                // When both a first track and a video exist, the video's HTML overwrites the
                // track's. With track embed A and video embed B, only embedHtml(B) is loaded.
                if (greenEntityContent.getGreenEntityVideoList() != null && greenEntityContent.getGreenEntityVideoList().size() > 0) {
                    html = EmbedProvider.INSTANCE.embedHtml(greenEntityContent.getGreenEntityVideoList().get(0).getEmbed());
                }
                if (html != null) {
                    final String framedHtml;
                    // Only HTML is boxed in a div 150 to 190 pixels high. A URL is passed through
                    // untouched so that loadEmbed can still spot it and call loadUrl.
                    if (!URLUtil.isHttpUrl(html) && !URLUtil.isHttpsUrl(html)) {
                        framedHtml = "<div style='min-height:150px; height:190px; width:100%;'>" + html + "</div>";
                    } else {
                        framedHtml = html;
                    }
                    // If neither a track nor a video gave HTML, nothing is posted and the WebView
                    // keeps whatever it showed before.
                    AsyncKt.uiThread(context, new Function1<EmbedHelper, Unit>() {
                        @Override
                        public Unit invoke(EmbedHelper embedHelper) {
                            loadHtml(embedHelper);
                            return Unit.INSTANCE;
                        }

                        public final void loadHtml(EmbedHelper embedHelper) {
                            EmbedHelper.instance.loadEmbed(advancedWebView, framedHtml, mainActivity, "http://media-portal.example", false, webLoadListener);
                            EntityUtils.INSTANCE.extractEntitiesFromText(framedHtml);
                        }
                    });
                }
            }
        });
    }

    /**
     * For items with native tracks, only the top-level embed counts. Otherwise a first track or
     * first video whose embed is non-empty and not the literal text "null" is enough, with the
     * top-level embed as the last fallback.
     */
    public final boolean hasEmbed(GreenEntityContent greenEntityContent) {
        if (greenEntityContent.hasNativeTracks()) {
            String embed = greenEntityContent.getEmbed();
            if (embed == null || embed.length() == 0) {
                return false;
            }
        }
        List<GreenEntityTrack> greenEntityTrackList = greenEntityContent.getGreenEntityTrackList();
        GreenEntityTrack greenEntityTrack = greenEntityTrackList != null ? CollectionsKt.getOrNull(greenEntityTrackList, 0) : null;
        if (greenEntityTrack != null) {
            String trackEmbed = greenEntityTrack.getEmbed();
            if (trackEmbed != null && trackEmbed.length() != 0 && !"null".equals(trackEmbed)) {
                return true;
            }
        }
        List<GreenEntityVideo> greenEntityVideoList = greenEntityContent.getGreenEntityVideoList();
        GreenEntityVideo greenEntityVideo = greenEntityVideoList != null ? CollectionsKt.getOrNull(greenEntityVideoList, 0) : null;
        if (greenEntityVideo != null) {
            String videoEmbed = greenEntityVideo.getEmbed();
            if (videoEmbed != null && videoEmbed.length() != 0 && !"null".equals(videoEmbed)) {
                return true;
            }
        }
        String embed = greenEntityContent.getEmbed();
        return !(embed == null || embed.length() == 0);
    }

    /**
     * A null view is ignored. The steps run in order: pause, clear history, clear the cache
     * including disk files, stop loading, then destroy, which means the view must not be used
     * after this call.
     */
    public final void destroyWebView(WebView webView) {
        if (webView != null) {
            try {
                // Keeps the checked exceptions below catchable
                if (false) {
                    throw (IllegalAccessException) null;
                }
                if (false) {
                    throw (InvocationTargetException) null;
                }
                if (false) {
                    throw (ClassNotFoundException) null;
                }
                if (false) {
                    throw (NoSuchMethodException) null;
                }
                webView.onPause();
                webView.clearHistory();
                webView.clearCache(true);
                webView.stopLoading();
                webView.destroy();
            } catch (IllegalAccessException e2) {
                // Any of these exceptions is logged under the app tag and swallowed, so callers
                // never see a failure from teardown.
                Timber.e(e2, AppConfig.INSTANCE.getAppTag());
            } catch (InvocationTargetException e3) {
                Timber.e(e3, AppConfig.INSTANCE.getAppTag());
            } catch (ClassNotFoundException e4) {
                Timber.e(e4, AppConfig.INSTANCE.getAppTag());
            } catch (NoSuchMethodException e5) {
                Timber.e(e5, AppConfig.INSTANCE.getAppTag());
            }
        }
    }
}
