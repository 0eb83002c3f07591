/*
 * Holds one row of GREEN_ENTITY_TRACK: the primary key trackId, the owning content's key in
 * entityId, and the track's own fields. The DAO builds it from a cursor, reads it back through the
 * getters when binding statements, and hands it a session on attach. getContentEntityForTrack
 * needs that session to load the owning GreenEntityContent on demand. The cached owner counts as
 * valid only while contentEntityForTrack__resolvedKey equals entityId, so changing entityId makes
 * the next call reload it.
 */
package com.renlelin.app3.utils.communicator.generated;

import org.greenrobot.greendao.DaoException;

import java.io.Serializable;

/**
 * Track row keyed by the track's EntityKey iid; entityId is the iid of the owning
 * GreenEntityContent.
 */
public class GreenEntityTrack implements Serializable {

    /**
     * Stays null until the row is inserted; the DAO then writes the new row id here, and while it
     * is null hasKey reports no key.
     */
    private Long trackId;
    private Long entityId;
    /**
     * Primitive, so it is never null and defaults to 0 with the no-argument constructor; its
     * column is NOT NULL and is always bound.
     */
    private long id;
    private String type;
    /**
     * The DAO's list query sorts an owner's tracks by this value, ascending.
     */
    private Integer position;
    private String mp3;
    private String embed;
    private String title;
    private String token;
    private Long savetime;
    /**
     * Stored as 1 or 0; a null value is left unbound and so is stored as NULL.
     */
    private Boolean downloaded;

    private GreenEntityContent contentEntityForTrack;

    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /**
     * Key the cached owner was loaded for. It is compared with entityId on each access to decide
     * whether the cache still matches.
     */
    private transient Long contentEntityForTrack__resolvedKey;

    public GreenEntityTrack() {
    }

    /**
     * Argument order follows the column order, which is the order the DAO's readEntity passes
     * cursor values in.
     */
    public GreenEntityTrack(Long trackId, Long entityId, long id, String type, Integer position,
            String mp3, String embed, String title, String token, Long savetime, Boolean downloaded) {
        this.trackId = trackId;
        this.entityId = entityId;
        this.id = id;
        this.type = type;
        this.position = position;
        this.mp3 = mp3;
        this.embed = embed;
        this.title = title;
        this.token = token;
        this.savetime = savetime;
        this.downloaded = downloaded;
    }

    public Long getTrackId() {
        return trackId;
    }

    public void setTrackId(Long trackId) {
        this.trackId = trackId;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getEmbed() {
        return embed;
    }

    public void setEmbed(String embed) {
        this.embed = embed;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getSavetime() {
        return savetime;
    }

    public void setSavetime(Long savetime) {
        this.savetime = savetime;
    }

    public Boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(Boolean downloaded) {
        this.downloaded = downloaded;
    }

    /** To-one relationship, resolved on first access. */
    public GreenEntityContent getContentEntityForTrack() {
        Long __key = this.entityId;
        // Example: with entityId 7 and resolved key 7 the cached owner is returned; after
        // setEntityId(9) the keys differ and the owner is loaded again. While entityId is null the
        // resolved key is null too, so every call goes to the DAO.
        if (contentEntityForTrack__resolvedKey == null || !contentEntityForTrack__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // Happens for an object that was never attached, and also after deserialization,
                // because both the session and the resolved key are transient.
                throw new DaoException("Entity is detached from DAO context");
            }
            GreenEntityContentDao targetDao = daoSession.getGreenEntityContentDao();
            GreenEntityContent contentEntityForTrackNew = targetDao.load(__key);
            // Only the two assignments are locked, so the cached owner and its key always change
            // together while the load itself runs unlocked.
            synchronized (this) {
                contentEntityForTrack = contentEntityForTrackNew;
                contentEntityForTrack__resolvedKey = __key;
            }
        }
        return contentEntityForTrack;
    }

    public void setContentEntityForTrack(GreenEntityContent contentEntityForTrack) {
        synchronized (this) {
            this.contentEntityForTrack = contentEntityForTrack;
            // Passing null clears entityId as well, so setting the owner and setting the foreign
            // key cannot disagree.
            entityId = contentEntityForTrack == null ? null : contentEntityForTrack.getIid();
            contentEntityForTrack__resolvedKey = entityId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
