/*
 * Holds one row of the GREEN_LIST_ITEM table as a mutable object with fourteen column fields,
 * which GreenListItemDao reads and writes through the getters and setters. When the DAO attaches
 * the object, __setDaoSession stores the session and this table's DAO. That enables delete,
 * refresh and update, and lets getGreenEntityContent lazily load the linked GreenEntityContent by
 * entityId. The loaded content is cached together with the key it was loaded for. So a later
 * setEntityId forces a reload on the next access, while setGreenEntityContent keeps the cache and
 * entityId in step.
 */
package com.renlelin.app3.utils.communicator.generated;

import org.greenrobot.greendao.DaoException;

public class GreenListItem {

    /**
     * Primary key; it may be null before insert, and GreenListItemDao.updateKeyAfterInsert then
     * writes the new row id here.
     */
    private Long listItemId;
    /**
     * Key used by getGreenEntityContent to load the related GreenEntityContent, and the column the
     * deep join matches against GREEN_ENTITY_CONTENT.ENTITY_ID.
     */
    private Long entityId;
    private Integer listId;
    private Integer position;
    /**
     * Stored by the DAO as INTEGER 1 or 0, with null kept as SQL NULL.
     */
    private Boolean ready;
    private String listName;
    private String suffix;
    private String panelTime;
    private Long postedDate;
    private Long page;
    private Long savetime;
    private Long listDate;
    private Integer trend;
    private Integer weeksInTop;
    /**
     * Cached related content, valid only while greenEntityContent__resolvedKey equals entityId.
     */
    private GreenEntityContent greenEntityContent;
    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;
    /**
     * Used for active entity operations.
     */
    private transient GreenListItemDao myDao;
    /**
     * The entityId value the cached content was loaded for; null forces a load on the next
     * getGreenEntityContent call.
     */
    private transient Long greenEntityContent__resolvedKey;

    public GreenListItem() {
    }

    /**
     * Sets only the key and leaves every other column null.
     */
    public GreenListItem(Long listItemId) {
        this.listItemId = listItemId;
    }

    /**
     * Arguments follow the table's column order, which GreenListItemDao.readEntity relies on when
     * building an object from one cursor row.
     */
    public GreenListItem(Long listItemId, Long entityId, Integer listId,
            Integer position, Boolean ready, String listName, String suffix,
            String panelTime, Long postedDate, Long page, Long savetime,
            Long listDate, Integer trend, Integer weeksInTop) {
        this.listItemId = listItemId;
        this.entityId = entityId;
        this.listId = listId;
        this.position = position;
        this.ready = ready;
        this.listName = listName;
        this.suffix = suffix;
        this.panelTime = panelTime;
        this.postedDate = postedDate;
        this.page = page;
        this.savetime = savetime;
        this.listDate = listDate;
        this.trend = trend;
        this.weeksInTop = weeksInTop;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the object: myDao becomes null, so delete, refresh, update and any
        // content load that needs the database then throw DaoException.
        myDao = daoSession != null ? daoSession.getGreenListItemDao() : null;
    }

    public Long getEntityId() {
        return this.entityId;
    }

    public Long getListDate() {
        return this.listDate;
    }

    public Integer getListId() {
        return this.listId;
    }

    public Long getListItemId() {
        return this.listItemId;
    }

    public String getListName() {
        return this.listName;
    }

    public Long getPage() {
        return this.page;
    }

    public String getPanelTime() {
        return this.panelTime;
    }

    public Integer getPosition() {
        return this.position;
    }

    public Long getPostedDate() {
        return this.postedDate;
    }

    public Boolean getReady() {
        return this.ready;
    }

    public Long getSavetime() {
        return this.savetime;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public Integer getTrend() {
        return this.trend;
    }

    public Integer getWeeksInTop() {
        return this.weeksInTop;
    }

    /**
     * Leaves the cached content alone; getGreenEntityContent sees that the key no longer matches
     * greenEntityContent__resolvedKey and reloads.
     */
    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public void setListDate(Long listDate) {
        this.listDate = listDate;
    }

    public void setListId(Integer listId) {
        this.listId = listId;
    }

    /**
     * Also called by the DAO after an insert, with the new row id.
     */
    public void setListItemId(Long listItemId) {
        this.listItemId = listItemId;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setPage(Long page) {
        this.page = page;
    }

    public void setPanelTime(String panelTime) {
        this.panelTime = panelTime;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setPostedDate(Long postedDate) {
        this.postedDate = postedDate;
    }

    public void setReady(Boolean ready) {
        this.ready = ready;
    }

    public void setSavetime(Long savetime) {
        this.savetime = savetime;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setTrend(Integer trend) {
        this.trend = trend;
    }

    public void setWeeksInTop(Integer weeksInTop) {
        this.weeksInTop = weeksInTop;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public GreenEntityContent getGreenEntityContent() {
        Long __key = this.entityId;
        // Reloads when nothing is resolved yet or the key changed. Example: content is cached for
        // key 5 and entityId becomes 7; since 7 differs from 5, content with key 7 is loaded and
        // cached.
        if (greenEntityContent__resolvedKey == null
                || !greenEntityContent__resolvedKey.equals(__key)) {
            // A reload needs the session, so a detached object fails here with DaoException.
            __throwIfDetached();
            GreenEntityContentDao targetDao = daoSession.getGreenEntityContentDao();
            // The load runs outside the lock; the lock only makes the content and its key change
            // together.
            GreenEntityContent greenEntityContentNew = targetDao.load(__key);
            synchronized (this) {
                greenEntityContent = greenEntityContentNew;
                greenEntityContent__resolvedKey = __key;
            }
        }
        return greenEntityContent;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setGreenEntityContent(GreenEntityContent greenEntityContent) {
        synchronized (this) {
            this.greenEntityContent = greenEntityContent;
            // entityId follows the given object so the cache stays consistent; null clears the key
            // and the resolved marker.
            entityId = greenEntityContent == null ? null : greenEntityContent.getEntityId();
            greenEntityContent__resolvedKey = entityId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Removes this object's row through the attached DAO, so the object must have been
        // attached first.
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        // Re-reads every column from the database into this object, overwriting unsaved changes.
        __throwIfDetached();
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // Writes all current field values to this object's row.
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Checks only myDao, which __setDaoSession sets or clears together with daoSession.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }
}
