/*
 * Holds one gallery record with its scalar columns and a lazily loaded list of slides. The slide
 * list is fetched through the slide DAO of the DaoSession set by __setDaoSession, keyed by
 * galleryId, and cached until resetGreenEntitySlideList clears it. delete, refresh and update go
 * through the gallery DAO and throw DaoException while the entity is detached.
 */
package com.renlelin.app3.utils.communicator.generated;

import com.renlelin.app3.content.model.ContentItem;
import com.renlelin.app3.content.model.ContentEntity;

import org.greenrobot.greendao.DaoException;

import java.io.Serializable;
import java.util.List;

public class GreenEntityGallery extends ContentItem implements ContentEntity, Serializable {
    /**
     * Null until first fetched or after a reset. The query key is galleryId, not entityId.
     */
    private List<GreenEntitySlide> greenEntitySlideList;
    private Long entityId;

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<GreenEntitySlide> getGreenEntitySlideList() {
        if (greenEntitySlideList == null) {
            __throwIfDetached();
            GreenEntitySlideDao targetDao = daoSession.getGreenEntitySlideDao();
            List<GreenEntitySlide> greenEntitySlideListNew = targetDao._queryGreenEntityGallery_GreenEntitySlideList(galleryId);
            // The query above runs outside the lock. This synchronized re-check keeps only the
            // first stored result when two threads miss together.
            synchronized (this) {
                if (greenEntitySlideList == null) {
                    greenEntitySlideList = greenEntitySlideListNew;
                }
            }
        }
        return greenEntitySlideList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetGreenEntitySlideList() {
        greenEntitySlideList = null;
    }

    public GreenEntityGallery(Long galleryId) {
        this.galleryId = galleryId;
    }

    /**
     * getIid/setIid and getGalleryId/setGalleryId read and write the same galleryId field.
     */
    public Long getIid() {
        return galleryId;
    }

    @Override
    public void setIid(Long iid) {
        this.galleryId = iid;
    }

    public Long getGalleryId() {
        return this.galleryId;
    }

    public void setGalleryId(Long galleryId) {
        this.galleryId = galleryId;
    }

    @Override
    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getPosition() {
        return this.position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getEntityId() {
        return this.entityId;
    }

    /**
     * entityId is separate from galleryId and is not used by the slide query.
     */
    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    /**
     * Attaches this entity to a DAO session; passing null detaches it.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGreenEntityGalleryDao() : null;
    }

    private Long galleryId;
    private long id;
    private String type;
    private String title;
    private String token;
    private Integer position;
    private String description;

    public GreenEntityGallery(Long galleryId, long id, String type, String title, String token, Integer position,
            String description, Long entityId) {
        this.galleryId = galleryId;
        this.id = id;
        this.type = type;
        this.title = title;
        this.token = token;
        this.position = position;
        this.description = description;
        this.entityId = entityId;
    }

    /**
     * Marked transient, so a deserialized gallery is detached until __setDaoSession runs again.
     */
    private transient DaoSession daoSession;
    private transient GreenEntityGalleryDao myDao;

    /**
     * Deletes this entity through its DAO.
     * The entity must be attached to a DAO session.
     */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Reloads this entity through its DAO.
     * The entity must be attached to a DAO session.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    /**
     * Stores this entity through its DAO.
     * The entity must be attached to a DAO session.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    public GreenEntityGallery() {
    }

    /**
     * Tests myDao only, since __setDaoSession assigns it together with daoSession.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }


}
