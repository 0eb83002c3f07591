package com.renlelin.app3.feed;

import com.renlelin.app3.utils.communicator.generated.GreenEntityComment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The site API's urls, e.g. https://www.site.example/api5/list/Home/0?json.
 */
public class UrlBuilder {
    private final String scheme;
    private final String host;
    private final String api;

    public UrlBuilder(String scheme, String host, String apiPrefix, String[] imageHosts) {
        this.scheme = scheme;
        this.host = host;
        this.api = scheme + "://" + host + "/" + apiPrefix + "/";
    }

    public String getListUrl(String listName, int page, String extra) {
        // extra is appended unencoded after ?json, so it has to start with & and already be
        // encoded; e.g. Home, page 0 and "" give .../list/Home/0?json.
        return api + "list/" + listName + "/" + page + "?json" + extra;
    }

    public String getTagUrl(EntityKey tag, String contentType, int page) {
        // e.g. a tag key of type tag and id 12, with contentType song and page 1, gives
        // .../tag/tag/12/song/1?json.
        return api + "tag/" + tag.type + "/" + tag.id + "/" + contentType + "/" + page + "?json";
    }

    public String getSearchUrl(String query, String contentType, int page) {
        return api + "search/" + contentType + "/" + page + "?q=" + encode(query) + "&json";
    }

    /**
     * @param ids the wanted entities by type, e.g. "song(3,5,)article(7,)"
     */
    public String getEntitiesUrl(String ids) {
        return api + "entities?ids=" + encode(ids) + "&json";
    }

    /**
     * @param reloadParam "" or "&time=..." appended to the query
     */
    public String getCommentsUrl(EntityKey entityKey, int page, String reloadParam) {
        return api + "comments/" + entityKey.type + "/" + entityKey.id + "/" + page + "?json" + reloadParam;
    }

    public String getTrackSourcesUrl() {
        return api + "tracks?json";
    }

    /**
     * Web link to a comment, shown on the item's page.
     */
    public String buildCommentUrl(GreenEntityComment comment) {
        // The comment stores the combined iid, so EntityKey.of splits it back into type and id.
        // E.g. iid 49 gives id 49 / 16 = 3 and type index 49 % 16 = 1, which is song, so the link
        // is .../song.3.html#comment-<commentId>.
        EntityKey key = EntityKey.of(comment.getEntityId());
        return scheme + "://" + host + "/" + key.type + "." + key.id + ".html#comment-" + comment.getCommentId();
    }

    private static String encode(String value) {
        try {
            // UTF-8 support is guaranteed, so the catch only satisfies the checked exception;
            // spaces become +.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
