/*
 * Joins a content entity and a tag: each row stores the content's entityId, the tag's tagId, a
 * field name and a position for ordering. getGreenEntityTag lazily loads the tag through the
 * DaoSession and caches it with the key it was loaded for, so the cache is reloaded after tagId
 * changes. setGreenEntityTag goes the other way and sets tagId and the cache together. The session
 * arrives only through __setDaoSession, which the DAO calls when it attaches an entity. Until
 * then, or after deserialization, resolving the tag throws.
 */
package com.renlelin.app3.utils.communicator.generated;

import com.renlelin.app3.content.model.ContentItem;

import org.greenrobot.greendao.DaoException;

import java.io.Serializable;

/**
 * Links a GreenEntityContent (entityId) to a GreenEntityTag (tagId) under a field name such as
 * "artist".
 */
public class GreenEntityTagReference extends ContentItem implements Serializable {

    private Long tagReferenceId;
    private Integer position;
    private String field;
    private Long tagId;
    private Long entityId;

    /**
     * Cached target of the to-one relation; valid only while greenEntityTag__resolvedKey equals
     * tagId.
     */
    private GreenEntityTag greenEntityTag;

    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /**
     * Key the cached tag was loaded for; comparing it with tagId makes a change through setTagId
     * force a reload on the next get. Being transient, it is empty after Java deserialization,
     * just like the session.
     */
    private transient Long greenEntityTag__resolvedKey;

    public GreenEntityTagReference() {
    }

    public GreenEntityTagReference(Long tagReferenceId, Integer position, String field, Long tagId,
            Long entityId) {
        this.tagReferenceId = tagReferenceId;
        this.position = position;
        this.field = field;
        this.tagId = tagId;
        this.entityId = entityId;
    }

    public Long getTagReferenceId() {
        return tagReferenceId;
    }

    public void setTagReferenceId(Long tagReferenceId) {
        this.tagReferenceId = tagReferenceId;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    /** To-one relationship, resolved on first access. */
    public GreenEntityTag getGreenEntityTag() {
        Long __key = this.tagId;
        // Reloads when nothing is cached yet or tagId has changed; while tagId is null the
        // resolved key stays null too, so this branch runs on every call.
        if (greenEntityTag__resolvedKey == null || !greenEntityTag__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // The session comes only from the DAO attaching this entity on load or insert; an
                // instance made with new, or deserialized, has none.
                throw new DaoException("Entity is detached from DAO context");
            }
            GreenEntityTagDao targetDao = daoSession.getGreenEntityTagDao();
            // The load runs outside the lock; only the paired update of the two cache fields below
            // is synchronized.
            GreenEntityTag greenEntityTagNew = targetDao.load(__key);
            synchronized (this) {
                greenEntityTag = greenEntityTagNew;
                greenEntityTag__resolvedKey = __key;
            }
        }
        return greenEntityTag;
    }

    public void setGreenEntityTag(GreenEntityTag greenEntityTag) {
        synchronized (this) {
            this.greenEntityTag = greenEntityTag;
            // Keeps tagId and the resolved key in step with the given tag, so the next get returns
            // it with no database load; passing null clears the link.
            tagId = greenEntityTag == null ? null : greenEntityTag.getTagId();
            greenEntityTag__resolvedKey = tagId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public String getToken() {
        return null;
    }

}
