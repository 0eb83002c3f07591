/*
 * Holds one tag as a greenDAO entity that is also a ContentItem and a ContentEntity: a numeric id,
 * type, title, token, position, dictionary value and URL. The table key tagId can be reached
 * through two accessor pairs, getTagId/setTagId for the DAO and getIid/setIid for ContentEntity
 * callers, and both read and write the same field. id is a primitive, so it defaults to 0 when
 * never set, and it goes into a NOT NULL column.
 */
package com.renlelin.app3.utils.communicator.generated;

import com.renlelin.app3.content.model.ContentEntity;
import com.renlelin.app3.content.model.ContentItem;

import java.io.Serializable;

/**
 * Tag row keyed by the EntityKey iid (tagId). Also parsed by Gson from the server's tag JSON.
 */
public class GreenEntityTag extends ContentItem implements ContentEntity, Serializable {

    private Long tagId;
    /**
     * Primitive, unlike the other numeric fields, so it is never null and the DAO binds it without
     * a check.
     */
    private long id;
    private String type;
    private String title;
    private String token;
    private Integer position;
    private Integer dictionary;
    private String url;

    public GreenEntityTag() {
    }

    public GreenEntityTag(Long tagId, long id, String type, String title, String token,
            Integer position, Integer dictionary, String url) {
        this.tagId = tagId;
        this.id = id;
        this.type = type;
        this.title = title;
        this.token = token;
        this.position = position;
        this.dictionary = dictionary;
        this.url = url;
    }

    /**
     * Returns the table key; it is the same value getTagId returns.
     */
    public Long getIid() {
        return tagId;
    }

    /**
     * Writes the same field as setTagId, so setting the iid sets the row's key; a null makes
     * SQLite choose one on insert.
     */
    @Override
    public void setIid(Long iid) {
        this.tagId = iid;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getDictionary() {
        return dictionary;
    }

    public void setDictionary(Integer dictionary) {
        this.dictionary = dictionary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
