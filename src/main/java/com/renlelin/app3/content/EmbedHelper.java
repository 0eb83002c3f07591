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
        Matcher matcher = Pattern.compile("(?:youtube(?:-nocookie)?\\.com/(?:[^/\\n\\s]+/\\S+/|(?:v|e(?:mbed)?)/|\\S*?[?&]v=)|youtu\\.be/|media-portal\\.example/youtube-embed/)([a-zA-Z0-9_-]{11})", 2).matcher(str);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    public final String injectStyles(String str) {
        return str + "<style>    body {      margin: 0;      padding: 0;      position:relative;    }    p {      margin: 10px;      padding: 0 !important;    }    video,iframe {      width: 100% !important;      overflow: auto;    }    img {      max-width:100% !important;      height: auto !important;    }    a {      color: #EF3E38;    }</style><script>    try{      var n = document.querySelectorAll('iframe, video, img');      for(var i=0;i<n.length;i++){        n[i].parentNode.style['margin'] = 0;      };    }catch(e){}</script>";
    }

    public final void loadEmbed(WebView webView, String str, Context context) {
        loadEmbed(webView, str, context, "http://media-portal.example", false, null);
    }

    public final void loadEmbed(final WebView webView, final String str, final Context context, final String str2, final boolean z, final WebLoadListener webLoadListener) {
        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public final void run() {
                CookieManager.getInstance().setAcceptCookie(true);
                webView.setWebChromeClient(new FullscreenWebChromeClient(webView, null) {
                    private boolean progressStarted;

                    @Override
                    public void onProgressChanged(WebView view, int i2) {
                        super.onProgressChanged(view, i2);
                        if (i2 > 0) {
                            if (!this.progressStarted && webLoadListener != null) {
                                webLoadListener.onLoadStart();
                            }
                            this.progressStarted = true;
                        }
                        if (webLoadListener != null) {
                            webLoadListener.onProgress(i2);
                        }
                        if (i2 == 100 && webLoadListener != null) {
                            webLoadListener.onLoadEnd();
                        }
                    }
                });
                webView.setWebViewClient(new IntentWebViewClient(context, z, null, null));
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                WebSettings settings2 = webView.getSettings();
                settings2.setJavaScriptCanOpenWindowsAutomatically(true);
                                WebSettings settings3 = webView.getSettings();
                settings3.setDomStorageEnabled(true);
                WebSettings settings4 = webView.getSettings();
                settings4.setMediaPlaybackRequiresUserGesture(false);
                WebSettings settings5 = webView.getSettings();
                settings5.setLoadsImagesAutomatically(true);
                WebSettings settings6 = webView.getSettings();
                settings6.setCacheMode(1);
                if (!URLUtil.isHttpUrl(str) && !URLUtil.isHttpsUrl(str)) {
                    String replaceYoutubeIframes = EntityUtils.INSTANCE.replaceYoutubeIframes(str);
                    webView.loadDataWithBaseURL(str2, EmbedHelper.instance.injectStyles(replaceYoutubeIframes), "text/html", "UTF-8", null);
                    EntityUtils.INSTANCE.extractEntitiesFromText(replaceYoutubeIframes);
                    return;
                }
                webView.loadUrl(str);
            }
        }).run();
    }

    public final void configureWebView(MainActivity mainActivity, final WebView webView, final String str, boolean z, ActivityWebViewClient.UrlChangeListener urlChangeListener, PageListener pageListener) {
        CookieManager.getInstance().setAcceptCookie(true);
        AlertWebChromeClient alertWebChromeClient = new AlertWebChromeClient(webView, mainActivity, pageListener);
        ActivityWebViewClient activityWebViewClient = new ActivityWebViewClient(mainActivity, z, urlChangeListener, pageListener);
        webView.setWebChromeClient(alertWebChromeClient);
        webView.setWebViewClient(activityWebViewClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(1);
        if (!URLUtil.isHttpUrl(str) && !URLUtil.isHttpsUrl(str)) {
            webView.loadDataWithBaseURL("http://media-portal.example", mainActivity.getString(R.string.webview_viewport_property) + injectStyles(str), null, null, null);
            EntityUtils.INSTANCE.extractEntitiesFromText(str);
            return;
        }
        webView.loadUrl(str);
    }

    public final void loadEntity(final MainActivity mainActivity, final GreenEntityContent greenEntityContent, final AdvancedWebView advancedWebView, final WebLoadListener webLoadListener) {
        AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<EmbedHelper>, Unit>() {
            @Override
            public Unit invoke(AnkoAsyncContext<EmbedHelper> context) {
                buildEmbed(context);
                return Unit.INSTANCE;
            }

            public final void buildEmbed(AnkoAsyncContext<EmbedHelper> context) {
                String embed = greenEntityContent.getEmbed();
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
                String str = null;
                GreenEntityTrack greenEntityTrack;
                String str2;
                if (greenEntityTrackList != null && (greenEntityTrack = CollectionsKt.getOrNull(greenEntityTrackList, 0)) != null) {
                    str2 = greenEntityTrack.getEmbed();
                } else {
                    str2 = null;
                }
                if (EntityUtils.INSTANCE.isSoundCloudItem(greenEntityContent)) {
                    AsyncKt.uiThread(context, new Function1<EmbedHelper, Unit>() {
                        @Override
                        public Unit invoke(EmbedHelper embedHelper) {
                            loadSoundcloudPlayer(embedHelper);
                            return Unit.INSTANCE;
                        }

                        public final void loadSoundcloudPlayer(EmbedHelper embedHelper) {
                            advancedWebView.addJavascriptInterface(new SoundCloudBridge(greenEntityContent), "HNHHSoundcloud");
                            String readAssetFile = EntityUtils.INSTANCE.readAssetFile(mainActivity, "html/soundcloudPlayer.html");
                            List<GreenEntityTrack> greenEntityTrackList2 = greenEntityContent.getGreenEntityTrackList();
                            GreenEntityTrack greenEntityTrack2;
                            String embed2;
                            if (greenEntityTrackList2 != null && (greenEntityTrack2 = CollectionsKt.getOrNull(greenEntityTrackList2, 0)) != null) {
                                embed2 = greenEntityTrack2.getEmbed();
                            } else {
                                embed2 = null;
                            }
                            if (embed2 != null) {
                                EmbedHelper.instance.loadEmbed(advancedWebView, StringsKt.replace(readAssetFile, "{{URL}}", embed2, false), mainActivity, "https://w.soundcloud.com", false, webLoadListener);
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

                        public final void loadFirstTrackEmbed(EmbedHelper embedHelper) {
                            String embed2;
                            if (greenEntityContent.getGreenEntityTrackList().size() > 0) {
                                GreenEntityTrack greenEntityTrack2 = greenEntityContent.getGreenEntityTrackList().get(0);
                                embed2 = greenEntityTrack2.getEmbed();
                            } else {
                                GreenEntityVideo greenEntityVideo2 = greenEntityContent.getGreenEntityVideoList().get(0);
                                embed2 = greenEntityVideo2.getEmbed();
                            }
                            EntityUtils entityUtils = EntityUtils.INSTANCE;
                            EmbedHelper.instance.loadEmbed(advancedWebView, entityUtils.replaceYoutubeIframes(embed2), mainActivity, "http://media-portal.example", false, webLoadListener);
                        }
                    });
                    return;
                }
                if (str2 != null) {
                    str = EmbedProvider.INSTANCE.embedHtml(str2);
                }
                if (greenEntityContent.getGreenEntityVideoList() != null && greenEntityContent.getGreenEntityVideoList().size() > 0) {
                    EmbedProvider embedProvider = EmbedProvider.INSTANCE;
                    GreenEntityVideo greenEntityVideo = greenEntityContent.getGreenEntityVideoList().get(0);
                    String embed2 = greenEntityVideo.getEmbed();
                    str = embedProvider.embedHtml(embed2);
                }
                if (str != null) {
                    final String str3;
                    if (!URLUtil.isHttpUrl(str) && !URLUtil.isHttpsUrl(str)) {
                        str3 = "<div style='min-height:150px; height:190px; width:100%;'>" + str + "</div>";
                    } else {
                        str3 = str;
                    }
                    AsyncKt.uiThread(context, new Function1<EmbedHelper, Unit>() {
                        @Override
                        public Unit invoke(EmbedHelper embedHelper) {
                            loadHtml(embedHelper);
                            return Unit.INSTANCE;
                        }

                        public final void loadHtml(EmbedHelper embedHelper) {
                            EmbedHelper.instance.loadEmbed(advancedWebView, str3, mainActivity, "http://media-portal.example", false, webLoadListener);
                            EntityUtils.INSTANCE.extractEntitiesFromText(str3);
                        }
                    });
                }
            }
        });
    }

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
