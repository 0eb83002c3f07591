/*
 * Persistent greenDAO entity for one comment row that also acts as a ContentItem and can go
 * through Java serialization. It keeps twenty-one nullable boxed fields, read and written by plain
 * getters and setters. Once attached through __setDaoSession, it holds the session's comment DAO,
 * and delete, update and refresh each run through that DAO after a detachment check. Both DAO
 * references are transient, so a copy produced by deserialization is detached until the session is
 * set again.
 */
package com.renlelin.app3.utils.communicator.generated;

import com.renlelin.app3.content.model.ContentEntity;
import com.renlelin.app3.content.model.ContentItem;

import org.greenrobot.greendao.DaoException;

import java.io.Serializable;

public class GreenEntityComment extends ContentItem implements ContentEntity, Serializable {

    /**
     * Boxed types let every value be null, so a getter returns null for a field that was never
     * set.
     */
    private Long commentId;
    private Long entityId;
    private Long position;
    private String content;
    private Long created;
    private Long uid;
    private String userName;
    private Long userCreated;
    private String userAvatar;
    private String googleId;
    private String twitterId;
    private String facebookId;
    private Long like;
    private Long report;
    private Long parent;
    private Boolean isAdmin;
    private Boolean pinned;
    private Boolean pinnedAll;
    private Boolean isTopComment;
    private String icons;
    private Long dislike;

    /**
     * Parent value that isCommentReply treats as having no parent.
     */
    private static final int NO_PARENT = 0;

    /**
     * Transient, so Java serialization drops it; after deserializing, call __setDaoSession again
     * before using the active-entity methods.
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient GreenEntityCommentDao myDao;

    public GreenEntityComment() {
    }

    /**
     * Sets only commentId and leaves every other field null.
     */
    public GreenEntityComment(Long commentId) {
        this.commentId = commentId;
    }

    /**
     * Arguments are positional and follow field order. Many share the Long or Boolean type, so a
     * swapped pair compiles without complaint.
     */
    public GreenEntityComment(Long commentId, Long entityId, Long position, String content,
            Long created, Long uid, String userName, Long userCreated, String userAvatar,
            String googleId, String twitterId, String facebookId, Long like, Long report,
            Long parent, Boolean isAdmin, Boolean pinned, Boolean pinnedAll,
            Boolean isTopComment, String icons, Long dislike) {
        // Plain assignments with no validation or defaulting, so null arguments stay null.
        this.commentId = commentId;
        this.entityId = entityId;
        this.position = position;
        this.content = content;
        this.created = created;
        this.uid = uid;
        this.userName = userName;
        this.userCreated = userCreated;
        this.userAvatar = userAvatar;
        this.googleId = googleId;
        this.twitterId = twitterId;
        this.facebookId = facebookId;
        this.like = like;
        this.report = report;
        this.parent = parent;
        this.isAdmin = isAdmin;
        this.pinned = pinned;
        this.pinnedAll = pinnedAll;
        this.isTopComment = isTopComment;
        this.icons = icons;
        this.dislike = dislike;
    }

    /**
     * Passing null detaches the entity: myDao becomes null, and delete, update and refresh then
     * throw DaoException.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO is taken from the session rather than created, so the entity works through the
        // session's identity scope.
        myDao = daoSession != null ? daoSession.getGreenEntityCommentDao() : null;
    }

    @Override
    public String getType() {
        return null;
    }

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getUserCreated() {
        return userCreated;
    }

    public void setUserCreated(Long userCreated) {
        this.userCreated = userCreated;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public Long getLike() {
        return like;
    }

    public void setLike(Long like) {
        this.like = like;
    }

    public Long getReport() {
        return report;
    }

    public void setReport(Long report) {
        this.report = report;
    }

    public Long getParent() {
        return parent;
    }

    public void setParent(Long parent) {
        this.parent = parent;
    }

    public Boolean getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public Boolean getPinned() {
        return pinned;
    }

    public void setPinned(Boolean pinned) {
        this.pinned = pinned;
    }

    public Boolean getPinnedAll() {
        return pinnedAll;
    }

    public void setPinnedAll(Boolean pinnedAll) {
        this.pinnedAll = pinnedAll;
    }

    public Boolean getIsTopComment() {
        return isTopComment;
    }

    public void setIsTopComment(Boolean isTopComment) {
        this.isTopComment = isTopComment;
    }

    public String getIcons() {
        return icons;
    }

    public void setIcons(String icons) {
        this.icons = icons;
    }

    public Long getDislike() {
        return dislike;
    }

    public void setDislike(Long dislike) {
        this.dislike = dislike;
    }

    /**
     * Compares the unboxed parent with 0, so parent 0 gives false and parent 42 gives true. A null
     * parent throws NullPointerException on unboxing, so parent must be set first.
     */
    public boolean isCommentReply() {
        return parent != NO_PARENT;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context.
     */
    public void delete() {
        // Checked before use so that a detached entity fails with a DaoException naming the cause,
        // rather than a NullPointerException on myDao.
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}. Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        // Writes this object's current field values to its stored row.
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}. Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        // Overwrites the in-memory fields with the values currently stored in the database.
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // Only myDao is checked, since delete, update and refresh use nothing else from the
        // session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public String getToken() {
        return null;
    }

    public Long getIid() {
        return null;
    }

    @Override
    public void setIid(Long iid) {
    }

}
