/*
 * Base for feed items: subclasses supply id, token and type, from which it builds an EntityKey;
 * type "article" is labelled "news".
 */
package com.renlelin.app3.content.model;

import com.renlelin.app3.feed.EntityKey;

public abstract class ContentItem {

    public EntityKey getKey() {
        return new EntityKey(getType(), getId(), getToken());
    }

    public abstract long getId();

    public abstract String getToken();

    public abstract String getType();

    public String getTypeLabel() {
        return "article".equals(getType()) ? "news" : getType();
    }
}
