/*
 * Maps GreenEntityComment objects to and from rows of the GREEN_ENTITY_COMMENT SQLite table
 * through greenDAO's AbstractDao, keyed by the Long commentId. Writes go through bindValues, which
 * puts each non-null field into statement parameters 1 to 21. Reads go through readEntity, which
 * takes columns offset+0 to offset+20. Both follow the order of Properties and createTable, so a
 * column added or moved in one place must be moved in all of them. Loaded entities get the
 * DaoSession attached, and a lazily built, shared query returns the comments whose ENTITY_ID
 * matches a given id, sorted by POSITION.
 */
package com.renlelin.app3.utils.communicator.generated;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "GREEN_ENTITY_COMMENT".
 */
public class GreenEntityCommentDao extends AbstractDao<GreenEntityComment, Long> {

    /**
     * The same table name is also written out literally in the createTable and dropTable SQL, so a
     * rename must touch all three.
     */
    public static final String TABLENAME = "GREEN_ENTITY_COMMENT";
    /**
     * Stays null when the one-argument constructor is used, and attachEntity then hands that null
     * to every entity it attaches.
     */
    private DaoSession daoSession;


    /**
     * Properties of entity GreenEntityComment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal equals the cursor offset in readEntity and is one less than the
         * bind position in bindValues, so CommentId is ordinal 0 and parameter 1. CommentId is the
         * only property marked as primary key.
         */
        public final static Property CommentId = new Property(0, Long.class, "commentId", true, "COMMENT_ID");
        public final static Property EntityId = new Property(1, Long.class, "entityId", false, "ENTITY_ID");
        public final static Property Position = new Property(2, Long.class, "position", false, "POSITION");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Created = new Property(4, Long.class, "created", false, "CREATED");
        public final static Property Uid = new Property(5, Long.class, "uid", false, "UID");
        public final static Property UserName = new Property(6, String.class, "userName", false, "USER_NAME");
        public final static Property UserCreated = new Property(7, Long.class, "userCreated", false, "USER_CREATED");
        public final static Property UserAvatar = new Property(8, String.class, "userAvatar", false, "USER_AVATAR");
        public final static Property GoogleId = new Property(9, String.class, "googleId", false, "GOOGLE_ID");
        public final static Property TwitterId = new Property(10, String.class, "twitterId", false, "TWITTER_ID");
        public final static Property FacebookId = new Property(11, String.class, "facebookId", false, "FACEBOOK_ID");
        /**
         * The column name LIKE is an SQL keyword, but it works here because createTable
         * double-quotes every column name.
         */
        public final static Property Like = new Property(12, Long.class, "like", false, "LIKE");
        public final static Property Report = new Property(13, Long.class, "report", false, "REPORT");
        public final static Property Parent = new Property(14, Long.class, "parent", false, "PARENT");
        /**
         * The four Boolean properties are stored in INTEGER columns as 1 or 0, and NULL when the
         * field is null.
         */
        public final static Property IsAdmin = new Property(15, Boolean.class, "isAdmin", false, "IS_ADMIN");
        public final static Property Pinned = new Property(16, Boolean.class, "pinned", false, "PINNED");
        public final static Property PinnedAll = new Property(17, Boolean.class, "pinnedAll", false, "PINNED_ALL");
        public final static Property IsTopComment = new Property(18, Boolean.class, "isTopComment", false, "IS_TOP_COMMENT");
        public final static Property Icons = new Property(19, String.class, "icons", false, "ICONS");
        public final static Property Dislike = new Property(20, Long.class, "dislike", false, "DISLIKE");
    }

    /**
     * Built on the first call to _queryGreenEntityContent_GreenEntityCommentList and then reused
     * for every later call. Callers never use it directly; they take a per-thread copy.
     */
    private Query<GreenEntityComment> greenEntityContent_GreenEntityCommentListQuery;

    /**
     * Without a session, daoSession stays null.
     */
    public GreenEntityCommentDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session so that attachEntity can pass it to each entity.
     */
    public GreenEntityCommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, true yields "CREATE TABLE IF NOT EXISTS ...", so calling it again on an
        // existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Long maps to INTEGER, String to TEXT and Boolean to INTEGER. Because COMMENT_ID is
        // declared INTEGER PRIMARY KEY, it becomes SQLite's rowid alias, so an insert that leaves
        // it NULL gets a fresh rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"GREEN_ENTITY_COMMENT\" (" +
                "\"COMMENT_ID\" INTEGER PRIMARY KEY ," + // 0: commentId
                "\"ENTITY_ID\" INTEGER," + // 1: entityId
                "\"POSITION\" INTEGER," + // 2: position
                "\"CONTENT\" TEXT," + // 3: content
                "\"CREATED\" INTEGER," + // 4: created
                "\"UID\" INTEGER," + // 5: uid
                "\"USER_NAME\" TEXT," + // 6: userName
                "\"USER_CREATED\" INTEGER," + // 7: userCreated
                "\"USER_AVATAR\" TEXT," + // 8: userAvatar
                "\"GOOGLE_ID\" TEXT," + // 9: googleId
                "\"TWITTER_ID\" TEXT," + // 10: twitterId
                "\"FACEBOOK_ID\" TEXT," + // 11: facebookId
                "\"LIKE\" INTEGER," + // 12: like
                "\"REPORT\" INTEGER," + // 13: report
                "\"PARENT\" INTEGER," + // 14: parent
                "\"IS_ADMIN\" INTEGER," + // 15: isAdmin
                "\"PINNED\" INTEGER," + // 16: pinned
                "\"PINNED_ALL\" INTEGER," + // 17: pinnedAll
                "\"IS_TOP_COMMENT\" INTEGER," + // 18: isTopComment
                "\"ICONS\" TEXT," + // 19: icons
                "\"DISLIKE\" INTEGER);"); // 20: dislike
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail instead of
        // being ignored.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREEN_ENTITY_COMMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GreenEntityComment entity) {
        // The statement may be reused across entities, and null fields below are skipped rather
        // than bound. Clearing first makes each skipped parameter NULL; without it, a value left
        // from the previous entity would be written again.
        stmt.clearBindings();

        // A null commentId leaves parameter 1 NULL, so SQLite assigns a rowid, which
        // updateKeyAfterInsert then copies back into the entity.
        Long commentId = entity.getCommentId();
        if (commentId != null) {
            stmt.bindLong(1, commentId);
        }
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(2, entityId);
        }
 
        Long position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(3, position);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        Long created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(5, created);
        }
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(6, uid);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(7, userName);
        }
 
        Long userCreated = entity.getUserCreated();
        if (userCreated != null) {
            stmt.bindLong(8, userCreated);
        }
 
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(9, userAvatar);
        }
 
        String googleId = entity.getGoogleId();
        if (googleId != null) {
            stmt.bindString(10, googleId);
        }
 
        String twitterId = entity.getTwitterId();
        if (twitterId != null) {
            stmt.bindString(11, twitterId);
        }
 
        String facebookId = entity.getFacebookId();
        if (facebookId != null) {
            stmt.bindString(12, facebookId);
        }
 
        Long like = entity.getLike();
        if (like != null) {
            stmt.bindLong(13, like);
        }
 
        Long report = entity.getReport();
        if (report != null) {
            stmt.bindLong(14, report);
        }
 
        Long parent = entity.getParent();
        if (parent != null) {
            stmt.bindLong(15, parent);
        }
 
        // For example, true binds 1 and false binds 0, while null binds nothing and stays NULL, so
        // readEntity restores null rather than false.
        Boolean isAdmin = entity.getIsAdmin();
        if (isAdmin != null) {
            stmt.bindLong(16, isAdmin ? 1L: 0L);
        }
 
        Boolean pinned = entity.getPinned();
        if (pinned != null) {
            stmt.bindLong(17, pinned ? 1L: 0L);
        }
 
        Boolean pinnedAll = entity.getPinnedAll();
        if (pinnedAll != null) {
            stmt.bindLong(18, pinnedAll ? 1L: 0L);
        }
 
        Boolean isTopComment = entity.getIsTopComment();
        if (isTopComment != null) {
            stmt.bindLong(19, isTopComment ? 1L: 0L);
        }
 
        String icons = entity.getIcons();
        if (icons != null) {
            stmt.bindString(20, icons);
        }
 
        // The last column, so this is position 21, which is Property ordinal 20 plus one.
        Long dislike = entity.getDislike();
        if (dislike != null) {
            stmt.bindLong(21, dislike);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GreenEntityComment entity) {
        // Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement. The
        // two must change together, or the two statement paths would write different columns.
        stmt.clearBindings();
 
        Long commentId = entity.getCommentId();
        if (commentId != null) {
            stmt.bindLong(1, commentId);
        }
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(2, entityId);
        }
 
        Long position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(3, position);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        Long created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(5, created);
        }
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(6, uid);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(7, userName);
        }
 
        Long userCreated = entity.getUserCreated();
        if (userCreated != null) {
            stmt.bindLong(8, userCreated);
        }
 
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(9, userAvatar);
        }
 
        String googleId = entity.getGoogleId();
        if (googleId != null) {
            stmt.bindString(10, googleId);
        }
 
        String twitterId = entity.getTwitterId();
        if (twitterId != null) {
            stmt.bindString(11, twitterId);
        }
 
        String facebookId = entity.getFacebookId();
        if (facebookId != null) {
            stmt.bindString(12, facebookId);
        }
 
        Long like = entity.getLike();
        if (like != null) {
            stmt.bindLong(13, like);
        }
 
        Long report = entity.getReport();
        if (report != null) {
            stmt.bindLong(14, report);
        }
 
        Long parent = entity.getParent();
        if (parent != null) {
            stmt.bindLong(15, parent);
        }
 
        Boolean isAdmin = entity.getIsAdmin();
        if (isAdmin != null) {
            stmt.bindLong(16, isAdmin ? 1L: 0L);
        }
 
        Boolean pinned = entity.getPinned();
        if (pinned != null) {
            stmt.bindLong(17, pinned ? 1L: 0L);
        }
 
        Boolean pinnedAll = entity.getPinnedAll();
        if (pinnedAll != null) {
            stmt.bindLong(18, pinnedAll ? 1L: 0L);
        }
 
        Boolean isTopComment = entity.getIsTopComment();
        if (isTopComment != null) {
            stmt.bindLong(19, isTopComment ? 1L: 0L);
        }
 
        String icons = entity.getIcons();
        if (icons != null) {
            stmt.bindString(20, icons);
        }
 
        Long dislike = entity.getDislike();
        if (dislike != null) {
            stmt.bindLong(21, dislike);
        }
    }

    @Override
    protected final void attachEntity(GreenEntityComment entity) {
        // The base class attaches first, then the entity gets the session so its own relation
        // lookups can reach other DAOs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long getKey(GreenEntityComment entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getCommentId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GreenEntityComment entity) {
        // An entity whose commentId is still null, such as one not yet inserted, reports no key.
        return entity.getCommentId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class refresh already-loaded entities in place through the
        // three-argument readEntity.
        return true;
    }
    
    /** Internal query to resolve the "GreenEntityCommentList" to-many relationship of GreenEntityContent. */
    public List<GreenEntityComment> _queryGreenEntityContent_GreenEntityCommentList(Long entityId) {
        // Locking on the DAO makes concurrent first calls build the shared query only once. The
        // parameter is set outside the lock on a per-thread copy.
        synchronized (this) {
            if (greenEntityContent_GreenEntityCommentListQuery == null) {
                QueryBuilder<GreenEntityComment> queryBuilder = queryBuilder();
                // The null here only reserves parameter 0, and each call fills it in with
                // setParameter.
                queryBuilder.where(Properties.EntityId.eq(null));
                // T is the alias greenDAO's query builder gives the main table. Rows with equal
                // POSITION have no defined order between them.
                queryBuilder.orderRaw("T.'POSITION' ASC");
                greenEntityContent_GreenEntityCommentListQuery = queryBuilder.build();
            }
        }
        // Gives this thread its own instance, so setting the parameter cannot change another
        // thread's pending query.
        Query<GreenEntityComment> query = greenEntityContent_GreenEntityCommentListQuery.forCurrentThread();
        // A null entityId yields ENTITY_ID = NULL, which in SQL matches no rows, so the result is
        // an empty list.
        query.setParameter(0, entityId);
        return query.list();
    }

    @Override
    public GreenEntityComment readEntity(Cursor cursor, int offset) {
        // Offset is where this entity's first column sits in the cursor; it can be above zero when
        // the row also carries other columns ahead of these. Each NULL column becomes a null field
        // instead of 0 or false.
        GreenEntityComment entity = new GreenEntityComment(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // commentId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // entityId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // position
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // created
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // uid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userName
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // userCreated
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userAvatar
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // googleId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // twitterId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // facebookId
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // like
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // report
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // parent
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // isAdmin
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // pinned
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // pinnedAll
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // isTopComment
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // icons
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20) // dislike
        );
        // Returns a new object each time; this method itself does no identity-scope lookup.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GreenEntityComment entity, int offset) {
        // Fills an existing object with the same offsets as the other readEntity, so the two must
        // change together. Every field is overwritten, including those that come back null.
        entity.setCommentId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEntityId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPosition(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreated(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUid(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setUserName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserCreated(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setUserAvatar(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGoogleId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTwitterId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFacebookId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLike(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setReport(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setParent(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setIsAdmin(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setPinned(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setPinnedAll(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setIsTopComment(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setIcons(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDislike(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GreenEntityComment entity, long rowId) {
        // Since COMMENT_ID is the rowid alias, the insert's rowId is the stored key. For example,
        // inserting with a null commentId and getting rowId 42 sets commentId to 42 and returns
        // 42.
        entity.setCommentId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, so a key can be obtained without building a whole
        // entity; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
}
