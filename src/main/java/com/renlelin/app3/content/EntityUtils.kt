/*
 * Bundles stateless helpers for feed content: reading assets, formatting dates and durations,
 * merging loaded lists, parsing portal links into entity keys, and building the HTML shown in
 * article views. Link handling runs in a chain: extractEntitiesFromText finds links,
 * findArtistKeyByProfileUrl resolves them (trying parseEntityLink first), and fetchEntities hands
 * the keys to the shared communicator. Article rendering runs buildArticleHtml, then
 * replaceYoutubeIframes, then extractLinkFromText and buildYoutubeEmbedHtml. The only state
 * touched is on the entities passed in, the DAO sessions and the communicator reached through
 * ServiceLocator.
 */
package com.renlelin.app3.content

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.format.DateUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import com.renlelin.app3.AppConfig
import com.renlelin.app3.feed.EntityCallback
import com.renlelin.app3.feed.EntityKey
import com.renlelin.app3.feed.EntityList
import com.renlelin.app3.signin.AuthManager
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent
import com.renlelin.app3.utils.communicator.generated.GreenEntityContentDao
import java.io.BufferedReader
import java.io.InputStreamReader
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * Singleton holder, so every function is called as EntityUtils.name without creating an instance.
 */
object EntityUtils {

    /**
     * Each line is re-terminated with a single newline, so CRLF files come back with LF endings
     * and any non-empty result ends in a newline. A missing asset makes assets.open throw before
     * the reader exists.
     */
    fun readAssetFile(context: Context, file: String): String {
        val br = BufferedReader(InputStreamReader(context.assets.open(file), "UTF-8"))
        val buf = StringBuilder()

        // use closes the reader, and with it the asset stream, even when readLine throws.
        br.use {
            var line = br.readLine()
            while (line != null) {
                buf.append(line)
                buf.appendLine()
                line = br.readLine()
            }
        }

        return buf.toString()
    }

    /**
     * Moves the instant to local midnight of its day and returns epoch seconds. Milliseconds are
     * not cleared, but the division by 1000 drops them. A null argument throws at the !! unwrap.
     */
    fun toDayStartSeconds(millis: Long?): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = millis!!
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        return cal.timeInMillis / 1000
    }

    /**
     * Takes epoch seconds, not millis. Example: a timestamp from yesterday afternoon has the same
     * day-start seconds as now minus one day, so it gives "Yesterday". A timestamp from two days
     * ago falls through to the long date.
     */
    fun formatRelativeDate(seconds: Long): String {
        val now = java.util.Date()
        val msec = 1000L * seconds
        val date = Date(msec)

        // Compared with toDayStartSeconds(msec), so both sides are local-midnight seconds.
        val yesterdaySeconds = toDayStartSeconds(now.time - DateUtils.DAY_IN_MILLIS)

        return if (DateUtils.isToday(msec)) {
            "Today"
        } else if (yesterdaySeconds == toDayStartSeconds(msec)) {
            "Yesterday"
        } else {
            // No locale is passed, so day and month names follow the device default locale.
            SimpleDateFormat("EEEE, MMM dd, yyyy").format(date)
        }

    }

    /**
     * Appends only entries whose iid is non-null and not already in to, and returns how many were
     * appended. Entries in from that share an iid with each other are not deduplicated against one
     * another. Example: to has iids {1,2}, from has {2,3,null}, so 3 is appended and the result is
     * 1.
     */
    fun mergeContents(to: MutableList<GreenEntityContent>, from: List<GreenEntityContent>): Int {
        val appendant = mutableListOf<GreenEntityContent>()

        //filter out bad ones
        from.filterTo(appendant) { it.iid != null }

        //remove if already available
        to.forEach { current -> appendant.removeAll { item -> item.iid == current.iid} }

        to.addAll(appendant)
        return appendant.size
    }

    /**
     * Same merge rule as mergeContents, keyed on entityId instead of iid; the return value is the
     * count appended to to.
     */
    fun mergeListItems(to: MutableList<com.renlelin.app3.utils.communicator.generated.GreenListItem>, from: List<com.renlelin.app3.utils.communicator.generated.GreenListItem>): Int {
        val appendant = mutableListOf<com.renlelin.app3.utils.communicator.generated.GreenListItem>()

        //filter out bad ones
        from.filterTo(appendant) { it.entityId != null }

        //remove if already available
        to.forEach { current -> appendant.removeAll { item -> item.entityId == current.entityId} }

        to.addAll(appendant)
        return appendant.size
    }

    /**
     * Only portal URLs can resolve; any other non-null URL returns null. A URL with a typed id
     * suffix is parsed directly. Otherwise the path segment before /profile is looked up among
     * locally stored artist contents.
     */
    fun findArtistKeyByProfileUrl(url: String?): EntityKey? {
        if (url == null) {
            return null
        }

        var key = parseEntityLink(url)
        if (url.contains("media-portal.example")) {
            if (key != null)
                return key

            // Segments cannot contain a slash, so for a URL ending in /foo/profile the group is
            // foo.
            val m = Pattern.compile("/([^/]*)/profile").matcher(url)
            if (m.find()) {
                val urlParam = m.group(1)
                // LIKE with a trailing % matches stored Url values that begin with /foo/profile. A
                // null DAO or query builder gives null, which the check below treats as no match.
                val artists = ServiceLocator.daoAmnesiaSession.greenEntityContentDao?.let { qb ->
                    qb.queryBuilder()?.where(GreenEntityContentDao.Properties.Type.eq(EntityKey.ContentType.Artist.stringName),
                            GreenEntityContentDao.Properties.Url.like("/$urlParam/profile%"))
                            ?.list()
                }
                if (artists != null && artists.size > 0)
                    return artists[0].key
            }
        }
        return null
    }


    /**
     * Counts blockquote openings and RELATED strong headings separately, as non-overlapping
     * occurrences, and returns the smaller count. Example: three blockquotes and two RELATED
     * headings give 2.
     */
    fun countRelatedSections(str: String): Int {
        // Line breaks are removed first, so a tag split across lines still matches.
        val content = str.replace("\n", "").replace("\r", "")
        var blockCnt = 0
        var strongCnt = 0

        var i = 0
        while (i != -1) {
            i = content.indexOf("<blockquote>", i)
            if (i != -1) {
                blockCnt++
                i += "<blockquote>".length
            }
        }

        i = 0
        while (i != -1) {
            i = content.indexOf("<strong>RELATED", i)
            if (i != -1) {
                strongCnt++
                i += "<strong>RELATED".length
            }
        }

        return Math.min(blockCnt, strongCnt)
    }

    /**
     * After each closing-blockquote token it inserts a full-width image paragraph and one caption
     * paragraph for the next slide. The caption is the title, unless the title is the literal
     * string "null", in which case it is the credit.
     */
    fun addSlideCaptions(content: String, slides: List<com.renlelin.app3.utils.communicator.generated.GreenEntitySlide>): String {
        val token = "</a></em></p></blockquote>"
        var startIdx = content.indexOf(token)
        // Starts at index 1, so the first token gets slides[1] and slides[0] is never inserted. At
        // most slides.size - 1 tokens are expanded.
        var i = 1
        val sb = StringBuilder(content)
        while (startIdx != -1 && i < slides.size) {
            val insertString = StringBuilder()
            insertString.append(token)
                    .append("\n").append("<p style=\"font-size:12px; font-weight: bold; color:#444444; line-height:10px; margin:0;\"><img src=\"").append(slides[i].url).append("\" ")
                    .append("style=\"width:100%;height:100%;\"></p>\n")
                    // the credit is only shown when the slide has no title
                    .append(if (slides[i].title != "null") "\n<p style=\"font-size:12px; font-weight: bold; color:#555555; line-height:10px; margin:0; margin-left: 1em;\">" + (slides[i].title ?: "") + "</p>\n"
                            else "" + if (slides[i].credit != "null") "\n<p style=\"font-size:12px; font-weight: bold; color:#555555; line-height:10px; margin:0; margin-left: 1em;\">" + (slides[i].credit ?: "") + "</p>\n" else "")
            sb.replace(startIdx, startIdx + token.length, insertString.toString())
            // The search resumes after the inserted text because that text begins with the token
            // again; starting earlier would match the same spot forever.
            startIdx = sb.indexOf(token, startIdx + insertString.length)
            i++
        }

        return sb.toString()
    }

    /**
     * Reads the type word and the digits from a suffix such as -song.123.html on a portal URL,
     * giving EntityKey("song", 123, ""). News links become type "article".
     */
    fun parseEntityLink(url: String?): EntityKey? {
        var headerItem: EntityKey? = null

        if (url != null) {
            val pattern = Pattern.compile("-(news|song|mixtape|video)\\.(\\d*)\\.html")
            if (url.contains("media-portal.example")) {
                val m = pattern.matcher(url)
                if (m.find()) {
                    try {
                        val type = m.group(1)
                        val id = m.group(2)

                        val contentType = EntityUtils.normalizeLinkType(type)
                        // An empty digit group, as in -video..html, makes toLong throw. The catch
                        // then logs it and the function returns null.
                        val numberId = id.toLong()
                        headerItem = EntityKey(contentType, numberId, "")
                    } catch (e: Exception) {
                        timber.log.Timber.e(e, "error link parse " + url)
                    }

                }
            }
        }

        return headerItem
    }

    /**
     * Convenience wrapper that fetches one key; a null key does nothing and the listener is not
     * called.
     */
    fun saveEntityLink(entityKey: EntityKey?, listener: EntityCallback? = null) {
        if (entityKey != null) {
            val ids = ArrayList<EntityKey>()
            ids.add(entityKey)
            fetchEntities(ids, listener)
        }
    }

    /**
     * An empty list skips the request entirely, so the listener is not invoked.
     */
    fun fetchEntities(entityKeys: java.util.ArrayList<EntityKey>, listener: EntityCallback? = null) {
        if (entityKeys.size > 0)
            ServiceLocator.communicator.loadEntitiesWithCallback(entityKeys,
                    EntityList.FetchMode(EntityList.ListType.None),
                    "",
                    null, 0, androidx.collection.LongSparseArray(), listener)
    }

    /**
     * From API 24 the mode-taking overload is required; older releases only have the
     * single-argument form.
     */
    fun toSpanned(html: String): Spanned {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            return Html.fromHtml(html)
        }

    }

    /**
     * Builds a text such as "A, B & C  Ft. D  Prod. E" from the artist, featured and producer tags
     * and caches it on the entity. Only tags whose dictionary maps to ARTIST are written. An empty
     * result is rebuilt on each call, since the early return only skips non-empty values.
     */
    fun buildArtistTitles(entity: com.renlelin.app3.utils.communicator.generated.GreenEntityContent): String {
        if (!entity.artistTitles.isNullOrEmpty())
            return entity.artistTitles

        val sb = StringBuffer()

        val artists = entity.getTags("artist", AppConfig.ItemType.ARTIST.`val`.toInt())
        artists.forEach {
            if(it != null && AppConfig.ItemType.Companion.fromValue(it.dictionary!!) == AppConfig.ItemType.ARTIST) {
                // The separator depends on the tag's position in the whole list: first gets none,
                // last gets " & ", and all others get ", ".
                if (artists.indexOf(it) == 0) {
                } else if (artists.indexOf(it) == artists.size - 1) {
                    sb.append(" & ")
                } else {
                    sb.append(", ")
                }
                sb.append(it.title)
            }
        }

        val featuredArtists = entity.getTags("featured", AppConfig.ItemType.ARTIST.`val`.toInt())
        featuredArtists.forEach {
            if(it != null && AppConfig.ItemType.Companion.fromValue(it.dictionary!!) == AppConfig.ItemType.ARTIST) {
                if (featuredArtists.indexOf(it) == 0) {
                    sb.append("  Ft. ")
                } else if (featuredArtists.indexOf(it) == featuredArtists.size - 1) {
                    sb.append(" & ")
                } else {
                    sb.append(", ")
                }
                sb.append(it.title)
            }
        }

        val producers = entity.getTags("producer", AppConfig.ItemType.ARTIST.`val`.toInt())
        producers.forEach {
            if(it != null && AppConfig.ItemType.Companion.fromValue(it.dictionary!!) == AppConfig.ItemType.ARTIST) {
                if (producers.indexOf(it) == 0) {
                    sb.append("  Prod. ")
                } else if (producers.indexOf(it) == producers.size - 1) {
                    sb.append(" & ")
                } else {
                    sb.append(", ")
                }
                sb.append(it.title)
            }
        }

        // Stored on the entity so later calls return it without re-reading tags.
        entity.artistTitles = sb.toString()
        return entity.artistTitles;
    }

    /**
     * Produces a linked thumbnail with a 90x60 play icon. The -30px and -45px margins are half its
     * height and width, which centres it on the 50% offsets.
     */
    private fun buildYoutubeEmbedHtml(videoId: String): String {
        return "<a href=\"https://www.youtube.com/watch?v=" + videoId +
                "\"><div style=\"position: relative;\"><img src=\"https://img.youtube.com/vi/" + videoId +
                "/0.jpg\" /><div style=\"width: 90px; height: 60px; position: absolute; top: 50%; left: 50%; margin: -30px 0 0 -45px; background: url(http://img-cdn.example/public/userfiles/2016/11/YouTube-icon-full_color.png) no-repeat center; background-size: cover;\"></div></div></a>"
    }

    /**
     * Swaps each matching video iframe for a static thumbnail link. If the whole input is itself a
     * bare http(s) URL with a video id, the result is only that thumbnail block.
     */
    fun replaceYoutubeIframes(html: String): String {
        var html = html
        val p = Pattern.compile("<iframe[^>]*src=[^>]*(youtube\\.com|youtu\\.be|shortlink\\.example)[^>]*></iframe>")
        val m = p.matcher(html)

        // The matcher scans the original text while replacements go into the copy, so later
        // iframes are still found after earlier ones are replaced.
        while (m.find()) {
            val link = extractLinkFromText(m.group(0))
            if (link != null) {
                val id = EmbedProvider.INSTANCE.extractYoutubeId(link)

                if (id != null) {
                    // The ignore-case replace changes every identical copy of this iframe tag, not
                    // just the matched one.
                    html = html.replace(m.group(0), buildYoutubeEmbedHtml(id), true)
                }
            }
        }

        if ((URLUtil.isHttpUrl(html) || URLUtil.isHttpsUrl(html))) {
            val videoId = EmbedHelper.instance.getYoutubeId(html)
            if (!videoId.isNullOrEmpty())
                html = EntityUtils.buildYoutubeEmbedHtml(videoId)
        }

        return html
    }

    /**
     * Input is milliseconds. Example: 3,723,000 gives 1 h 2 m 3 s, so "01:02:03". Example:
     * 90,000,000 is 25 hours, so days is 1 and hours is 1, giving "01:01:00:00". The hours field
     * appears only when hours or days are non-zero.
     */
    fun formatDuration(duration: Int): String {
        val seconds = duration / 1000 % 60
        val minutes = duration / 1000 / 60 % 60
        // The % 24 keeps hours within a day, because whole days are shown in their own field.
        val hours = duration / 1000 / 3600 % 3600 % 24
        val days = duration / 1000 / 86400

        var result = String.format("%02d:%02d", minutes, seconds)

        if (hours > 0 || days > 0) {
            result = String.format("%02d:", hours) + result
        }

        if (days > 0) {
            result = String.format("%02d:", days) + result
        }
        return result
    }

    /**
     * Only the first track's embed is inspected; an item with no tracks returns false.
     */
    fun isSoundCloudItem(item: com.renlelin.app3.utils.communicator.generated.GreenEntityContent): Boolean {
        if (item.greenEntityTrackList.size > 0) {
            val track = item.greenEntityTrackList[0]
            val embedPlatform = EmbedProvider.INSTANCE.detect(track.getEmbed())
            if (embedPlatform == EmbedProvider.EmbedPlatform.SOUNDCLOUD)
                return true
        }

        return false
    }

    /**
     * Checks the first video's embed, then the first track's embed. Missing lists or null embeds
     * give a null URL.
     */
    fun hasEmbeddedMedia(item: com.renlelin.app3.utils.communicator.generated.GreenEntityContent): Boolean {
        val videoEmbedUrl: String? = item.greenEntityVideoList.getOrNull(0)?.embed
        if (isYoutubeEmbedUrl(videoEmbedUrl))
            return true

        val trackEmbedUrl: String? = item.greenEntityTrackList.getOrNull(0)?.embed
        return isYoutubeEmbedUrl(trackEmbedUrl)
    }

    /**
     * True for a detected YOUTUBE platform, or for an HTML embed whose text contains a YouTube
     * domain. A null URL can only pass through the platform check.
     */
    fun isYoutubeEmbedUrl(embedUrl: String?): Boolean {

        val embedPlatform = EmbedProvider.INSTANCE.detect(embedUrl)
        if (embedPlatform == EmbedProvider.EmbedPlatform.YOUTUBE)
            return true

        return embedPlatform == EmbedProvider.EmbedPlatform.HTML && embedUrl != null
                && (embedUrl.contains("youtube.com") || embedUrl.contains("youtu.be"))
    }

    /**
     * Assembles a standalone page: a style block, a bold summary, a meta line with author, posting
     * time and view count, then the body. Entity text is concatenated without changes.
     */
    fun buildArticleHtml(entity: com.renlelin.app3.utils.communicator.generated.GreenEntityContent): String {

        var html = "<!DOCTYPE html>\n<head>\n" +
                "<link href=\"https://fonts.googleapis.com/css?family=Roboto:400,400i,700,700i\" rel=\"stylesheet\">\n" +
                "<style>\n" +
                "\n" +
                ".content p{\n" +
                "\tcolor: #444444;\n" +
                "\tfont-family: 'Roboto', sans-serif;\n" +
                "\tline-height: 1.5;\n" +
                "\tfont-size: 1.15em;\n" +
                "}\n" +
                "\n" +
                "blockquote {\n" +
                "\tmargin-left: 10px;\n" +
                "\tmargin-right: 10px;\n" +
                "\tword-wrap: break-word;\n" +
                "\toverflow: hidden;\n" +
                "\tborder-top: 1px solid #dddddd;\n" +
                "\tborder-bottom: 1px solid #dddddd;\n" +
                "\t-o-text-overflow: ellipsis;\n" +
                "\ttext-overflow: ellipsis;\n" +
                "    font-size: 0.85em;\n" +
                "}\n" +
                "\n" +
                "blockquote p{\n" +
                "\tcolor: #444444;\n" +
                "\tfont-family: 'Roboto', sans-serif;\n" +
                "\ttext-decoration: none;\n" +
                "\tfont-style: normal;   \n" +
                "\tpadding:0;\n" +
                "\tmargin:5px;\n" +
                "    line-height: 1;\n" +
                "\tmargin-left:0;\n" +
                "}\n" +
                "\n" +
                "blockquote a{\n" +
                "\tfont-style: normal;   \n" +
                "\ttext-decoration: none;\n" +
                "\tfont-family: 'Roboto', sans-serif;\n" +
                "\tpadding:0;\n" +
                "    line-height: 1;\n" +
                "\tmargin:0;\n" +
                "}\n" +
                "\n" +
                ".meta-string{\n" +
                "\tdisplay: table;\n" +
                "\twidth: 100%;\n" +
                "\tmargin: 10px;\n" +
                "}\n" +
                "\n" +
                ".meta-string p{\n" +
                "\tdisplay: table-cell; \n" +
                "\tvertical-align: middle; \n" +
                "\twidth: 100%;\n" +
                "\theight: 3.5em;\n" +
                "\t-o-text-overflow: ellipsis;\n" +
                "\ttext-overflow: ellipsis;\n" +
                "\tborder-top: 1px solid #dddddd;\n" +
                "\tborder-bottom: 1px solid #dddddd;\n" +
                "\tline-height: 1.5em;\n" +
                "\tcolor: #666666;\n" +
                "\tfont-style: normal;   \n" +
                "\ttext-decoration: none;\n" +
                "\tfont-family: 'Roboto', sans-serif;\n" +
                "\tfont-size: 0.9em;\n" +
                "}\n" +
                "\n" +
                ".summary p{\n" +
                "\tcolor: #444444;\n" +
                "    font-family: 'Roboto', sans-serif;\n" +
                "    font-size: 700;\n" +
                "    font-size: 1.2em;\n" +
                "}\n" +
                "</style>\n" +
                "</head>\n" +
                "<div style='min-height:300px;'>" +
                "<div class = 'summary'>" +
                "<p><b>" + entity.summary + "</b></p>" +
                "</div>" +

                "<div style='color: #212121;' class = 'meta-string'>" +
                "<p>"

        html += "By&nbsp;<b>" + entity.authorName + "</b>" + "&nbsp;|&nbsp;"
        // posted is epoch seconds, hence the * 1000. Locale.US keeps month names and the AM/PM
        // marker in English whatever the device language.
        html += SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.US).format(Date(entity.posted * 1000)) + "</br>" +
                entity.views + " Views" +
                "</p>" +
                "</div>" +
                "<div class = 'content'>"
        // Items flagged with nudity get an empty body. Otherwise the description, with its video
        // iframes replaced, is used, and a null description also gives an empty body.
        val safeHtml = if (entity.contains_nudity == "yes") "" else entity.description?.let { replaceYoutubeIframes(it) } ?: ""
        html += safeHtml + "</div></div>"

        return html
    }

    fun extractLinkFromText(text: String): String? {
        val p = Pattern.compile("\\(?\\b(http://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]")
        val m = p.matcher(text)
        if (m.find()) {
            var urlStr: String = m.group()
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length - 1)
            }
            return urlStr
        } else if (text.contains("youtube-embed")) {
            val ptr = Pattern.compile("youtube\\-embed\\/(.*)\\?show")
            val mtr = ptr.matcher(text)
            if (mtr.find()) {
                val vidID = mtr.group()
                var embedLink = vidID.replace("youtube-embed/", "")
                embedLink = embedLink.replace("?show", "")
                return "https://www.youtube.com/watch?v=" + embedLink
            }
        }
        return null
    }

    /**
     * Returns 32 lowercase hex characters of the MD5 of the key's UTF-8 bytes.
     */
    fun md5Hash(key: String): String {

        try {
            val instance = MessageDigest.getInstance("MD5")
            instance.update(key.toByteArray())
            return toHex(instance.digest())
        } catch (e: NoSuchAlgorithmException) {
            // Fallback when MD5 is unavailable: the decimal String.hashCode, which is not the same
            // format as the hex digest.
            return key.hashCode().toString()
        }

    }

    /**
     * Masking with 0xFF turns signed bytes into 0..255, and single digits get a leading zero.
     * Example: -1 gives "ff" and 10 gives "0a".
     */
    private fun toHex(array: ByteArray): String {
        val sb = StringBuilder()
        for (b in array) {
            var str = Integer.toHexString(b.toInt() and 0xFF)

            if (str.length == 1) {
                sb.append('0')
            }

            sb.append(str)
        }
        return sb.toString()
    }

    /**
     * Maps the link word "news" to the type name "article"; every other word passes through
     * unchanged.
     */
    private fun normalizeLinkType(type: String): String {
        return if (type == "news") "article" else type
    }

    /**
     * Hiding needs a window token, which is taken from the focused view. With no focused view, or
     * a null activity, nothing happens.
     */
    fun hideKeyboard(activity: Activity?) {
        if (activity == null)
            return

        // Check if no view has focus:
        val view = activity.currentFocus
        if (view != null) {
            val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * True only when both the id entry and the token entry load from settings; a null settings DAO
     * gives false.
     */
    fun hasStoredSession(): Boolean {
        val dao = ServiceLocator.daoMnemonicSession.settingsDao
        val credentials1 = dao?.load(AuthManager.getIdKey())
        val credentials2 = dao?.load(AuthManager.getTokenKey())
        return credentials2 != null && credentials1 != null
    }

    /**
     * Maps one hex digit to 0..15, in either case, or returns -1. Example: 'c' is 99 - 97 + 10 =
     * 12, and 'F' is 70 - 65 + 10 = 15.
     */
    fun hexDigitValue(c: Char): Int {
        if ('0' <= c && c <= '9') {
            return c - '0'
        } else if ('A' <= c && c <= 'F') {
            return c.toInt() - 65 + 10
        } else if ('a' <= c && c <= 'f') {
            return c.toInt() - 97 + 10
        } else {
            return -1
        }
    }

    /**
     * Two characters make one byte, high digit first. Example: "1aFF" gives 0x1A and 0xFF, the
     * latter stored as -1. Odd length or a non-hex character throws IllegalArgumentException.
     */
    fun hexToBytes(s: String): ByteArray {
        var len = s.length
        if (len % 2 != 0)
            throw IllegalArgumentException("hexBinary needs to be even-length: $s")

        var out = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            val h = hexDigitValue(s[i])
            val l = hexDigitValue(s[i + 1])
            if (h == -1 || l == -1) {
                throw IllegalArgumentException("contains illegal character for hexBinary: $s")
            }

            // Shifting the high digit by 4 and adding the low gives 0..255; toByte keeps the low 8
            // bits, so values over 127 become negative.
            out[i / 2] = ((h shl 4) + l).toByte()
            i += 2
        }
        return out
    }

    /**
     * Collects every typed portal link in the text, resolves each to a key and requests them all
     * in one batch with no listener. A null text, or text without links, sends nothing.
     */
    fun extractEntitiesFromText(text: String?) {
        if (text == null)
            return

        // The lazy quantifier stops at the first -type.digits.html suffix, so two links written
        // next to each other are matched separately.
        val p = Pattern.compile("(http://www\\.media-portal\\.example[^\"'\\s]*?-(news|song|mixtape|video)\\.\\d*\\.html)")
        val entityKeys = ArrayList<EntityKey>()

        val m = p.matcher(text)
        while (m.find()) {
            val link = m.group(1)
            findArtistKeyByProfileUrl(link)?.let { entityKeys.add(it) }
        }
        // Links that resolve to no key are skipped; with an empty key list fetchEntities makes no
        // request.
        EntityUtils.fetchEntities(entityKeys)
    }
}
