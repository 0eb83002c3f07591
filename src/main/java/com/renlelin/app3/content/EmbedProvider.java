/*
 * Sorts a user-supplied embed string into a kind and turns it into something a web view can show.
 * detect returns EMPTY for blank input, HTML for anything that is not an http(s) URL, a platform
 * when a host pattern matches, or URL otherwise. embedHtml switches on that result to build an
 * iframe, return an Audiomack player URL, pass HTML through, or return null. The two extract
 * methods pull ids out of Audiomack and YouTube links by regex.
 */
package com.renlelin.app3.content;

import android.text.TextUtils;
import android.webkit.URLUtil;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public final class EmbedProvider {
  /**
   * Keys are regex sources rather than literal hosts, so their dots are escaped, and detect
   * compiles them again on each call.
   */
  private static final HashMap<String, EmbedProvider.EmbedPlatform> detectors = MapsKt.hashMapOf(
      new Pair<>("soundcloud\\.com", EmbedPlatform.SOUNDCLOUD),
      new Pair<>("audiomack\\.com", EmbedPlatform.AUDIOMAC),
      new Pair<>("spotify\\.com", EmbedPlatform.SPOTIFY),
      new Pair<>("gettyimages\\.com", EmbedPlatform.GETTY),
      new Pair<>("(twitter\\.com)|(t\\.co)|(twimg\\.com)", EmbedPlatform.TWITTER),
      new Pair<>("(instagram\\.com)|(instagr\\.am)", EmbedPlatform.INSTAGRAM),
      new Pair<>("(youtube\\.com)|(youtu\\.be)", EmbedPlatform.YOUTUBE));
  public static final EmbedProvider INSTANCE = new EmbedProvider();
  private static String audiomackSongPattern = "(?:audiomack\\.com/song/)([^?]*)";

  @NotNull
  public final EmbedPlatform detect(String str) {
    // Logs every input at error level, null included.
    Timber.e("embed: " + str);

    if (str == null) {
      return EmbedPlatform.EMPTY;
    }
    String trimmed = str.trim();
    if (Intrinsics.areEqual("", trimmed)) {
      return EmbedPlatform.EMPTY;
    }
    // Any string that is not an http or https URL, such as <iframe src=...>, is treated as raw
    // HTML.
    if (!URLUtil.isHttpUrl(trimmed) && !URLUtil.isHttpsUrl(trimmed)) {
      return EmbedPlatform.HTML;
    }
    // The first host pattern found in the URL decides the platform.
    for (String pattern : detectors.keySet()) {
      // Case-insensitive, so "YouTube.com" matches too. Patterns are unanchored
      // and searched anywhere in the URL, path and query included.
      if (Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(trimmed).find()) {
        return detectors.get(pattern);
      }
    }
    return EmbedPlatform.URL;
  }

  @Nullable
  public final String extractAudiomackId(String str) {
    if (str != null) {
      if (str.trim().length() == 0) {
        return null;
      } else {
        // Unlike detect, this checks the untrimmed string, so leading spaces make it return null.
        if (!URLUtil.isHttpUrl(str) && !URLUtil.isHttpsUrl(str)) {
          return null;
        } else {
          Matcher matcher = Pattern.compile(audiomackSongPattern, Pattern.CASE_INSENSITIVE).matcher(str);
          return matcher.find() ? matcher.group(1) : null;
        }
      }
    } else {
      return null;
    }
  }

  @Nullable
  public final String extractYoutubeId(String str) {
    if (str != null) {
      if (str.trim().length() == 0) {
        return null;
      } else {
        Matcher matcher = Pattern.compile("(?:youtube(?:-nocookie)?\\.com/(?:[^/\\n\\s]+/\\S+/|(?:v|e(?:mbed)?)/|\\S*?[?&]v=)|youtu\\.be/)([a-zA-Z0-9_-]{11})", Pattern.CASE_INSENSITIVE).matcher(str);
        return matcher.find() ? matcher.group(1) : null;
      }
    } else {
      return null;
    }
  }

  @Nullable
  public final String embedHtml(@NotNull String src) {
    Intrinsics.checkParameterIsNotNull(src, "src");
    EmbedPlatform type = this.detect(src);
    String html;
    switch(type) {
      case AUDIOMAC:
        String audiomackId = INSTANCE.extractAudiomackId(src);
        if (audiomackId != null) {
          // For Audiomack the result is a player URL rather than markup, and its query carries the
          // player colours.
          String audiomackFormat = "http://m.audiomack.com/embed4/%s?c1=E55B5B&amp;bg=F5F5F5&amp;c2=777777";
          Object[] audiomackArgs = new Object[]{audiomackId};
          html = String.format(audiomackFormat, Arrays.copyOf(audiomackArgs, audiomackArgs.length));
          Intrinsics.checkExpressionValueIsNotNull(html, "java.lang.String.format(format, *args)");
          break;
        }
        // Without a song id there is nothing to embed.
      default:
        html = null;
        break;
      case SPOTIFY:
        // The whole src, HTML-escaped, becomes the uri parameter, and %% in the format prints a
        // literal percent, so width and height come out as 100%.
        String spotifyFormat = "<iframe src='https://embed.spotify.com/?uri=%s' frameborder='0' allowfullscreen width='100%%' height='100%%'></iframe>";
        Object[] spotifyArgs = new Object[]{TextUtils.htmlEncode(src)};
        html = String.format(spotifyFormat, Arrays.copyOf(spotifyArgs, spotifyArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(html, "java.lang.String.format(format, *args)");
        break;
      case URL:
        String urlFormat = "<iframe src='%s' frameborder='0' allowfullscreen width='100%%' height='100%%'></iframe>";
        Object[] urlArgs = new Object[]{TextUtils.htmlEncode(src)};
        html = String.format(urlFormat, Arrays.copyOf(urlArgs, urlArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(html, "java.lang.String.format(format, *args)");
        break;
      case HTML:
        html = src;
        break;
    }

    return html;
  }

  private EmbedProvider() {
  }

  public static enum EmbedPlatform {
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
    EMPTY;

  }
}
