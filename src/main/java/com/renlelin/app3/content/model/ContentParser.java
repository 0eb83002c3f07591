/*
 * Turns JSON objects into entities with Gson. parseEntity reads the "type" field and sends song,
 * video, article, mixtape and artist to parseContent, "tag" to parseTag and "gallery" to
 * parseGallery. Each of these goes through parseObject, which deserialises the JSON text and then
 * sets an iid built from the parsed type and id. An unknown type, a missing "type" field or a Gson
 * failure yields null rather than an exception.
 */
package com.renlelin.app3.content.model;

import androidx.annotation.Nullable;

import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.utils.communicator.generated.GreenEntityGallery;
import com.renlelin.app3.utils.communicator.generated.GreenEntityTag;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentParser {
    private static Gson gson = new Gson();

    public static GreenEntityContent parseContent(JSONObject json) {
        return parseObject(json, GreenEntityContent.class);
    }

    @Nullable
    public static GreenEntityTag parseTag(JSONObject json) {
        return parseObject(json, GreenEntityTag.class);
    }

    @Nullable
    public static GreenEntityGallery parseGallery(JSONObject json) {
        return parseObject(json, GreenEntityGallery.class);
    }

    @Nullable
    public static ContentItem parseEntity(JSONObject json) {
        try {
            String type = json.getString("type");
            if ("song".equals(type) ||
                    "video".equals(type) || "article".equals(type) ||
                    "mixtape".equals(type)
                    || "artist".equals(type)) {
                return parseContent(json);
            }
            if ("tag".equals(type)) {
                return parseTag(json);
            }
            // Any other type, for example "user", falls through to null.
            return "gallery".equals(type) ? parseGallery(json) : null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A Gson failure is logged together with the JSON text and leaves the entity null, so the
     * method returns null.
     */
    private static <T extends ContentEntity> T parseObject(JSONObject json, Class<T> cls) {
        ContentEntity contentEntity = null;
        try {
            contentEntity = gson.fromJson(json.toString(), cls);
        } catch (Exception e) {
            timber.log.Timber.e(e, "parse: " + e.getMessage() + json.toString());
        }
        if (contentEntity != null) {
            // The iid is set only after a successful parse and overwrites whatever Gson filled in.
            contentEntity.setIid(EntityKey.buildIid(contentEntity.getType(), contentEntity.getId()));
        }
        return (T) contentEntity;
    }
}
