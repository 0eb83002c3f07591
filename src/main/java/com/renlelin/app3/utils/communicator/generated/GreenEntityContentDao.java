/*
 * Maps GreenEntityContent objects to rows of the SQLite table GREEN_ENTITY_CONTENT and back, on
 * top of greenDAO's AbstractDao with a Long key. Five places describe the same 47 columns in the
 * same order: the Properties ordinals, the column list in createTable, the bind positions in both
 * bindValues methods and the cursor offsets in both readEntity methods. They must change together.
 * On a write, bindValues fills a reused statement from the entity's getters, and after an insert
 * updateKeyAfterInsert copies the new row id into entityId. On a read, readKey and readEntity turn
 * a cursor row back into a key or an entity, and attachEntity passes the stored DaoSession to
 * entities as they are attached.
 */
package com.renlelin.app3.utils.communicator.generated;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * The Long key type is the entityId column. The separate id field is an ordinary NOT NULL column,
 * not the key.
 */
public class GreenEntityContentDao extends AbstractDao<GreenEntityContent, Long> {

    /**
     * createTable and dropTable spell out the same quoted table name rather than using this
     * constant, so a rename must touch all three places.
     */
    public static final String TABLENAME = "GREEN_ENTITY_CONTENT";

    /**
     * Properties of entity GreenEntityContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 maps to cursor column offset + 0 and to bind position 1. The true argument
         * marks it as the primary key, and its boxed Long type lets it stay null until the first
         * insert.
         */
        public final static Property EntityId = new Property(0, Long.class, "entityId", true, "ENTITY_ID");
        /**
         * long.class is the primitive long, so this field can never be null. That matches its NOT
         * NULL column.
         */
        public final static Property Id = new Property(1, long.class, "id", false, "ID");
        /**
         * Together with Id, this column forms the unique index built in createTable, so no two
         * rows may share the same id and type pair.
         */
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Token = new Property(4, String.class, "token", false, "TOKEN");
        /**
         * Integer properties live in INTEGER columns: they are widened to long by bindLong and
         * read back with getInt.
         */
        public final static Property Position = new Property(5, Integer.class, "position", false, "POSITION");
        public final static Property Cover = new Property(6, String.class, "cover", false, "COVER");
        public final static Property CoverRect = new Property(7, String.class, "coverRect", false, "COVER_RECT");
        public final static Property Thumb = new Property(8, String.class, "thumb", false, "THUMB");
        public final static Property Thumb2 = new Property(9, String.class, "thumb2", false, "THUMB2");
        public final static Property Colors = new Property(10, String.class, "colors", false, "COLORS");
        public final static Property AuthorName = new Property(11, String.class, "authorName", false, "AUTHOR_NAME");
        public final static Property Url = new Property(12, String.class, "url", false, "URL");
        public final static Property Embed = new Property(13, String.class, "embed", false, "EMBED");
        public final static Property Contains_nudity = new Property(14, String.class, "contains_nudity", false, "CONTAINS_NUDITY");
        public final static Property ExternalUrl = new Property(15, String.class, "externalUrl", false, "EXTERNAL_URL");
        public final static Property ShortUrl = new Property(16, String.class, "shortUrl", false, "SHORT_URL");
        public final static Property ShareUrl = new Property(17, String.class, "shareUrl", false, "SHARE_URL");
        public final static Property Player = new Property(18, String.class, "player", false, "PLAYER");
        public final static Property Summary = new Property(19, String.class, "summary", false, "SUMMARY");
        public final static Property Description = new Property(20, String.class, "description", false, "DESCRIPTION");
        public final static Property CoverFixed = new Property(21, String.class, "coverFixed", false, "COVER_FIXED");
        public final static Property ThumbSq = new Property(22, String.class, "thumbSq", false, "THUMB_SQ");
        public final static Property CoverSq = new Property(23, String.class, "coverSq", false, "COVER_SQ");
        public final static Property Review = new Property(24, String.class, "review", false, "REVIEW");
        public final static Property Views = new Property(25, Integer.class, "views", false, "VIEWS");
        public final static Property Downloads = new Property(26, Integer.class, "downloads", false, "DOWNLOADS");
        public final static Property Comments = new Property(27, Integer.class, "comments", false, "COMMENTS");
        /**
         * The four Boolean properties, ordinals 28 to 31, are stored in INTEGER columns as 1 or 0.
         */
        public final static Property App_notification = new Property(28, Boolean.class, "app_notification", false, "APP_NOTIFICATION");
        public final static Property App_exclusive_streaming = new Property(29, Boolean.class, "app_exclusive_streaming", false, "APP_EXCLUSIVE_STREAMING");
        public final static Property Copyrighted = new Property(30, Boolean.class, "copyrighted", false, "COPYRIGHTED");
        public final static Property Empty = new Property(31, Boolean.class, "empty", false, "EMPTY");
        public final static Property RateUpDownVotes = new Property(32, Integer.class, "rateUpDownVotes", false, "RATE_UP_DOWN_VOTES");
        /**
         * Float properties use REAL columns: they are written through bindDouble and read back
         * with getFloat.
         */
        public final static Property RateUpDownAvg = new Property(33, Float.class, "rateUpDownAvg", false, "RATE_UP_DOWN_AVG");
        public final static Property RateUpDownVote0 = new Property(34, Integer.class, "rateUpDownVote0", false, "RATE_UP_DOWN_VOTE0");
        public final static Property RateUpDownVote1 = new Property(35, Integer.class, "rateUpDownVote1", false, "RATE_UP_DOWN_VOTE1");
        public final static Property RateUserRatingVotes = new Property(36, Integer.class, "rateUserRatingVotes", false, "RATE_USER_RATING_VOTES");
        public final static Property RateUserRatingAvg = new Property(37, Float.class, "rateUserRatingAvg", false, "RATE_USER_RATING_AVG");
        public final static Property RateUserRatingVote0 = new Property(38, Integer.class, "rateUserRatingVote0", false, "RATE_USER_RATING_VOTE0");
        public final static Property RateUserRatingVote1 = new Property(39, Integer.class, "rateUserRatingVote1", false, "RATE_USER_RATING_VOTE1");
        public final static Property RateUserRatingVote2 = new Property(40, Integer.class, "rateUserRatingVote2", false, "RATE_USER_RATING_VOTE2");
        public final static Property RateUserRatingVote3 = new Property(41, Integer.class, "rateUserRatingVote3", false, "RATE_USER_RATING_VOTE3");
        public final static Property RateUserRatingVote4 = new Property(42, Integer.class, "rateUserRatingVote4", false, "RATE_USER_RATING_VOTE4");
        /**
         * Long properties keep their full 64-bit range, since they are bound with bindLong and
         * read with getLong rather than getInt.
         */
        public final static Property Posted = new Property(43, Long.class, "posted", false, "POSTED");
        public final static Property Savetime = new Property(44, Long.class, "savetime", false, "SAVETIME");
        public final static Property Search = new Property(45, String.class, "search", false, "SEARCH");
        /**
         * This is the last ordinal, 46, so a row spans 47 columns and the highest bind position is
         * 47.
         */
        public final static Property BuyLinks = new Property(46, String.class, "buyLinks", false, "BUY_LINKS");
    }

    /**
     * Stays null when the one-argument constructor is used. attachEntity passes whatever value is
     * here on to each attached entity.
     */
    private DaoSession daoSession;


    /**
     * Builds the DAO without a session, so attachEntity will hand entities a null DaoSession.
     */
    public GreenEntityContentDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeps the session both in the base class and in its own field, because attachEntity reads
     * the field.
     */
    public GreenEntityContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same IF NOT EXISTS prefix goes on both the table and the unique index, so calling
        // with true against an existing schema leaves both untouched.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ENTITY_ID as INTEGER PRIMARY KEY makes it an alias of SQLite's rowid, so a row inserted
        // with no bound entityId gets a fresh id, which updateKeyAfterInsert writes back. ID, TYPE
        // and TITLE are NOT NULL, which matches the unconditional binds in bindValues. The unique
        // index on ID and TYPE is created right after the table.
        db.execSQL("CREATE TABLE " + constraint + "\"GREEN_ENTITY_CONTENT\" (" + //
                "\"ENTITY_ID\" INTEGER PRIMARY KEY ," + // 0: entityId
                "\"ID\" INTEGER NOT NULL ," + // 1: id
                "\"TYPE\" TEXT NOT NULL ," + // 2: type
                "\"TITLE\" TEXT NOT NULL ," + // 3: title
                "\"TOKEN\" TEXT," + // 4: token
                "\"POSITION\" INTEGER," + // 5: position
                "\"COVER\" TEXT," + // 6: cover
                "\"COVER_RECT\" TEXT," + // 7: coverRect
                "\"THUMB\" TEXT," + // 8: thumb
                "\"THUMB2\" TEXT," + // 9: thumb2
                "\"COLORS\" TEXT," + // 10: colors
                "\"AUTHOR_NAME\" TEXT," + // 11: authorName
                "\"URL\" TEXT," + // 12: url
                "\"EMBED\" TEXT," + // 13: embed
                "\"CONTAINS_NUDITY\" TEXT," + // 14: contains_nudity
                "\"EXTERNAL_URL\" TEXT," + // 15: externalUrl
                "\"SHORT_URL\" TEXT," + // 16: shortUrl
                "\"SHARE_URL\" TEXT," + // 17: shareUrl
                "\"PLAYER\" TEXT," + // 18: player
                "\"SUMMARY\" TEXT," + // 19: summary
                "\"DESCRIPTION\" TEXT," + // 20: description
                "\"COVER_FIXED\" TEXT," + // 21: coverFixed
                "\"THUMB_SQ\" TEXT," + // 22: thumbSq
                "\"COVER_SQ\" TEXT," + // 23: coverSq
                "\"REVIEW\" TEXT," + // 24: review
                "\"VIEWS\" INTEGER," + // 25: views
                "\"DOWNLOADS\" INTEGER," + // 26: downloads
                "\"COMMENTS\" INTEGER," + // 27: comments
                "\"APP_NOTIFICATION\" INTEGER," + // 28: app_notification
                "\"APP_EXCLUSIVE_STREAMING\" INTEGER," + // 29: app_exclusive_streaming
                "\"COPYRIGHTED\" INTEGER," + // 30: copyrighted
                "\"EMPTY\" INTEGER," + // 31: empty
                "\"RATE_UP_DOWN_VOTES\" INTEGER," + // 32: rateUpDownVotes
                "\"RATE_UP_DOWN_AVG\" REAL," + // 33: rateUpDownAvg
                "\"RATE_UP_DOWN_VOTE0\" INTEGER," + // 34: rateUpDownVote0
                "\"RATE_UP_DOWN_VOTE1\" INTEGER," + // 35: rateUpDownVote1
                "\"RATE_USER_RATING_VOTES\" INTEGER," + // 36: rateUserRatingVotes
                "\"RATE_USER_RATING_AVG\" REAL," + // 37: rateUserRatingAvg
                "\"RATE_USER_RATING_VOTE0\" INTEGER," + // 38: rateUserRatingVote0
                "\"RATE_USER_RATING_VOTE1\" INTEGER," + // 39: rateUserRatingVote1
                "\"RATE_USER_RATING_VOTE2\" INTEGER," + // 40: rateUserRatingVote2
                "\"RATE_USER_RATING_VOTE3\" INTEGER," + // 41: rateUserRatingVote3
                "\"RATE_USER_RATING_VOTE4\" INTEGER," + // 42: rateUserRatingVote4
                "\"POSTED\" INTEGER," + // 43: posted
                "\"SAVETIME\" INTEGER," + // 44: savetime
                "\"SEARCH\" TEXT," + // 45: search
                "\"BUY_LINKS\" TEXT);"); // 46: buyLinks
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_GREEN_ENTITY_CONTENT_ID_TYPE ON GREEN_ENTITY_CONTENT" +
                " (\"ID\",\"TYPE\");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail. SQLite
        // removes the unique index together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREEN_ENTITY_CONTENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void attachEntity(GreenEntityContent entity) {
        super.attachEntity(entity);
        // Hands the entity this DAO's session after the base class work. With the one-argument
        // constructor the value passed is null.
        entity.__setDaoSession(daoSession);
    }

    /**
     * Fills one reused statement from the entity. The bind position is the property ordinal + 1,
     * because SQLite parameters count from 1. For example, title has ordinal 3 and is bound at 4.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GreenEntityContent entity) {
        // The statement is shared between calls, so old values are cleared first. Without this, a
        // field that is null now would keep the previous entity's value instead of being written
        // as NULL.
        stmt.clearBindings();

        // A null entityId leaves position 1 unbound, which is NULL after clearBindings. An insert
        // then lets the rowid alias pick a new key.
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(1, entityId);
        }
        // id is a primitive long and is always bound. type and title are bound with no null check,
        // so they must be set before any write because their columns are NOT NULL.
        stmt.bindLong(2, entity.getId());
        stmt.bindString(3, entity.getType());
        stmt.bindString(4, entity.getTitle());

        // From here on every column is nullable. Each value is bound only when present, and a
        // skipped position stays NULL.
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(5, token);
        }

        // The Integer widens to long: a position of 7 is bound as 7L at parameter 6, and a null
        // position leaves parameter 6 NULL.
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(6, position);
        }

        // Text is stored as given, so an empty string stays an empty value, distinct from a NULL
        // column.
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(7, cover);
        }

        String coverRect = entity.getCoverRect();
        if (coverRect != null) {
            stmt.bindString(8, coverRect);
        }

        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(9, thumb);
        }

        String thumb2 = entity.getThumb2();
        if (thumb2 != null) {
            stmt.bindString(10, thumb2);
        }

        String colors = entity.getColors();
        if (colors != null) {
            stmt.bindString(11, colors);
        }

        String authorName = entity.getAuthorName();
        if (authorName != null) {
            stmt.bindString(12, authorName);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(13, url);
        }

        String embed = entity.getEmbed();
        if (embed != null) {
            stmt.bindString(14, embed);
        }

        String contains_nudity = entity.getContains_nudity();
        if (contains_nudity != null) {
            stmt.bindString(15, contains_nudity);
        }

        String externalUrl = entity.getExternalUrl();
        if (externalUrl != null) {
            stmt.bindString(16, externalUrl);
        }

        String shortUrl = entity.getShortUrl();
        if (shortUrl != null) {
            stmt.bindString(17, shortUrl);
        }

        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(18, shareUrl);
        }

        String player = entity.getPlayer();
        if (player != null) {
            stmt.bindString(19, player);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(20, summary);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(21, description);
        }

        String coverFixed = entity.getCoverFixed();
        if (coverFixed != null) {
            stmt.bindString(22, coverFixed);
        }

        String thumbSq = entity.getThumbSq();
        if (thumbSq != null) {
            stmt.bindString(23, thumbSq);
        }

        String coverSq = entity.getCoverSq();
        if (coverSq != null) {
            stmt.bindString(24, coverSq);
        }

        String review = entity.getReview();
        if (review != null) {
            stmt.bindString(25, review);
        }

        // Counters are written only when present, so a null count is stored as NULL, not as 0, and
        // reads back as null.
        Integer views = entity.getViews();
        if (views != null) {
            stmt.bindLong(26, views);
        }

        Integer downloads = entity.getDownloads();
        if (downloads != null) {
            stmt.bindLong(27, downloads);
        }

        Integer comments = entity.getComments();
        if (comments != null) {
            stmt.bindLong(28, comments);
        }

        // true is written as 1L and false as 0L. readEntity compares the stored value with 0, so 1
        // reads back as true and 0 as false.
        Boolean app_notification = entity.getApp_notification();
        if (app_notification != null) {
            stmt.bindLong(29, app_notification ? 1L : 0L);
        }

        Boolean app_exclusive_streaming = entity.getApp_exclusive_streaming();
        if (app_exclusive_streaming != null) {
            stmt.bindLong(30, app_exclusive_streaming ? 1L : 0L);
        }

        Boolean copyrighted = entity.getCopyrighted();
        if (copyrighted != null) {
            stmt.bindLong(31, copyrighted ? 1L : 0L);
        }

        Boolean empty = entity.getEmpty();
        if (empty != null) {
            stmt.bindLong(32, empty ? 1L : 0L);
        }

        Integer rateUpDownVotes = entity.getRateUpDownVotes();
        if (rateUpDownVotes != null) {
            stmt.bindLong(33, rateUpDownVotes);
        }

        // The Float widens to double for bindDouble and is narrowed again by getFloat in
        // readEntity, so 3.5f goes in as 3.5 and comes out as 3.5f.
        Float rateUpDownAvg = entity.getRateUpDownAvg();
        if (rateUpDownAvg != null) {
            stmt.bindDouble(34, rateUpDownAvg);
        }

        // Each vote bucket is bound on its own. Nothing here relates it to the total at position
        // 33 or the average at position 34.
        Integer rateUpDownVote0 = entity.getRateUpDownVote0();
        if (rateUpDownVote0 != null) {
            stmt.bindLong(35, rateUpDownVote0);
        }

        Integer rateUpDownVote1 = entity.getRateUpDownVote1();
        if (rateUpDownVote1 != null) {
            stmt.bindLong(36, rateUpDownVote1);
        }

        Integer rateUserRatingVotes = entity.getRateUserRatingVotes();
        if (rateUserRatingVotes != null) {
            stmt.bindLong(37, rateUserRatingVotes);
        }

        Float rateUserRatingAvg = entity.getRateUserRatingAvg();
        if (rateUserRatingAvg != null) {
            stmt.bindDouble(38, rateUserRatingAvg);
        }

        // The five user-rating buckets take parameters 39 to 43, which are property ordinals 38 to
        // 42.
        Integer rateUserRatingVote0 = entity.getRateUserRatingVote0();
        if (rateUserRatingVote0 != null) {
            stmt.bindLong(39, rateUserRatingVote0);
        }

        Integer rateUserRatingVote1 = entity.getRateUserRatingVote1();
        if (rateUserRatingVote1 != null) {
            stmt.bindLong(40, rateUserRatingVote1);
        }

        Integer rateUserRatingVote2 = entity.getRateUserRatingVote2();
        if (rateUserRatingVote2 != null) {
            stmt.bindLong(41, rateUserRatingVote2);
        }

        Integer rateUserRatingVote3 = entity.getRateUserRatingVote3();
        if (rateUserRatingVote3 != null) {
            stmt.bindLong(42, rateUserRatingVote3);
        }

        Integer rateUserRatingVote4 = entity.getRateUserRatingVote4();
        if (rateUserRatingVote4 != null) {
            stmt.bindLong(43, rateUserRatingVote4);
        }

        // posted and savetime are Long, so they bind directly as 64-bit values with no widening.
        Long posted = entity.getPosted();
        if (posted != null) {
            stmt.bindLong(44, posted);
        }

        Long savetime = entity.getSavetime();
        if (savetime != null) {
            stmt.bindLong(45, savetime);
        }

        String search = entity.getSearch();
        if (search != null) {
            stmt.bindString(46, search);
        }

        // Parameter 47 is the last one. A new column must be appended at matching positions here,
        // in the other bindValues, in createTable, in Properties and in both readEntity methods.
        String buyLinks = entity.getBuyLinks();
        if (buyLinks != null) {
            stmt.bindString(47, buyLinks);
        }
    }

    /**
     * Returning true lets the base DAO issue updates against existing rows of this entity type.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * A null entity and an entity not yet inserted both yield null.
     */
    @Override
    public Long getKey(GreenEntityContent entity) {
        if (entity != null) {
            return entity.getEntityId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this calls entity.getEntityId() directly, so it needs a non-null argument. It
     * is false until an insert or an explicit setEntityId gives the entity a key.
     */
    @Override
    public boolean hasKey(GreenEntityContent entity) {
        return entity.getEntityId() != null;
    }

    /**
     * Reads only the key column at offset + 0 and maps SQL NULL to null. Because ENTITY_ID is the
     * rowid alias, a stored row always has a value there.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public GreenEntityContent readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 47 consecutive columns starting at offset: offset 0 reads
        // entityId from column 0 and buyLinks from column 46, while offset 10 reads them from
        // columns 10 and 56. id, type and title are read without an isNull check, since their
        // columns are NOT NULL. Every other column maps SQL NULL to Java null. Constructor
        // arguments follow the Properties order and must stay in step with it.
        GreenEntityContent entity = new GreenEntityContent( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // entityId
                cursor.getLong(offset + 1), // id
                cursor.getString(offset + 2), // type
                cursor.getString(offset + 3), // title
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // token
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // position
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // cover
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // coverRect
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // thumb
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // thumb2
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // colors
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // authorName
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // url
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // embed
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // contains_nudity
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // externalUrl
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // shortUrl
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // shareUrl
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // player
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // summary
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // description
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // coverFixed
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // thumbSq
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // coverSq
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // review
                cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // views
                cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // downloads
                cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27), // comments
                cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0, // app_notification
                cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0, // app_exclusive_streaming
                cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0, // copyrighted
                cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0, // empty
                cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32), // rateUpDownVotes
                cursor.isNull(offset + 33) ? null : cursor.getFloat(offset + 33), // rateUpDownAvg
                cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34), // rateUpDownVote0
                cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35), // rateUpDownVote1
                cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36), // rateUserRatingVotes
                cursor.isNull(offset + 37) ? null : cursor.getFloat(offset + 37), // rateUserRatingAvg
                cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38), // rateUserRatingVote0
                cursor.isNull(offset + 39) ? null : cursor.getInt(offset + 39), // rateUserRatingVote1
                cursor.isNull(offset + 40) ? null : cursor.getInt(offset + 40), // rateUserRatingVote2
                cursor.isNull(offset + 41) ? null : cursor.getInt(offset + 41), // rateUserRatingVote3
                cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42), // rateUserRatingVote4
                cursor.isNull(offset + 43) ? null : cursor.getLong(offset + 43), // posted
                cursor.isNull(offset + 44) ? null : cursor.getLong(offset + 44), // savetime
                cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // search
                cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46) // buyLinks
        );
        // The entity is returned as built. This method does not call attachEntity, so no session
        // is set here.
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, GreenEntityContent entity, int offset) {
        // Overwrites every field of an existing instance from the same column layout, so each
        // stale value is replaced, by null where the column is NULL.
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // These reads match the constructor path one for one. A change to one readEntity method
        // needs the same change in the other.
        entity.setId(cursor.getLong(offset + 1));
        entity.setType(cursor.getString(offset + 2));
        entity.setTitle(cursor.getString(offset + 3));
        entity.setToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPosition(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCover(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCoverRect(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setThumb(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setThumb2(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setColors(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAuthorName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEmbed(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setContains_nudity(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExternalUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setShortUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setShareUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPlayer(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSummary(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDescription(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setCoverFixed(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setThumbSq(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCoverSq(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setReview(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setViews(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setDownloads(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        entity.setComments(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
        // getShort compared with 0 matches the 1L and 0L written by bindValues, so a stored 1
        // gives true and 0 gives false.
        entity.setApp_notification(cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0);
        entity.setApp_exclusive_streaming(cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0);
        entity.setCopyrighted(cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0);
        entity.setEmpty(cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0);
        entity.setRateUpDownVotes(cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32));
        // getFloat narrows the REAL value back to the float that bindDouble widened, so a stored
        // 3.5 becomes 3.5f.
        entity.setRateUpDownAvg(cursor.isNull(offset + 33) ? null : cursor.getFloat(offset + 33));
        entity.setRateUpDownVote0(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34));
        entity.setRateUpDownVote1(cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35));
        entity.setRateUserRatingVotes(cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36));
        entity.setRateUserRatingAvg(cursor.isNull(offset + 37) ? null : cursor.getFloat(offset + 37));
        entity.setRateUserRatingVote0(cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38));
        entity.setRateUserRatingVote1(cursor.isNull(offset + 39) ? null : cursor.getInt(offset + 39));
        entity.setRateUserRatingVote2(cursor.isNull(offset + 40) ? null : cursor.getInt(offset + 40));
        entity.setRateUserRatingVote3(cursor.isNull(offset + 41) ? null : cursor.getInt(offset + 41));
        entity.setRateUserRatingVote4(cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42));
        // Long columns are read with getLong, so 64-bit values written by bindLong come back
        // unchanged.
        entity.setPosted(cursor.isNull(offset + 43) ? null : cursor.getLong(offset + 43));
        entity.setSavetime(cursor.isNull(offset + 44) ? null : cursor.getLong(offset + 44));
        entity.setSearch(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        // The last read is offset + 46, which pairs with bind position 47 in bindValues.
        entity.setBuyLinks(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(GreenEntityContent entity, long rowId) {
        // Writes the row id that SQLite assigned into entityId, so an entity inserted with a null
        // key can later be updated or deleted by key. Because ENTITY_ID is the rowid alias, the
        // row id and the key are the same value.
        entity.setEntityId(rowId);
        // The same row id is returned as the entity's key.
        return rowId;
    }

    /**
     * Performs the same binding as the DatabaseStatement version, but on Android's SQLiteStatement
     * directly. Both must keep identical positions and null handling, or rows written through one
     * path would differ from rows written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GreenEntityContent entity) {
        // Unbound positions must be NULL, not values left over from the entity bound before.
        stmt.clearBindings();

        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(1, entityId);
        }
        // Positions 2 to 4 hold the NOT NULL columns ID, TYPE and TITLE and are bound
        // unconditionally here too.
        stmt.bindLong(2, entity.getId());
        stmt.bindString(3, entity.getType());
        stmt.bindString(4, entity.getTitle());

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(5, token);
        }

        // A position of 7 is bound as 7L at parameter 6, and a null position leaves parameter 6
        // NULL.
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(6, position);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(7, cover);
        }

        String coverRect = entity.getCoverRect();
        if (coverRect != null) {
            stmt.bindString(8, coverRect);
        }

        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(9, thumb);
        }

        String thumb2 = entity.getThumb2();
        if (thumb2 != null) {
            stmt.bindString(10, thumb2);
        }

        String colors = entity.getColors();
        if (colors != null) {
            stmt.bindString(11, colors);
        }

        String authorName = entity.getAuthorName();
        if (authorName != null) {
            stmt.bindString(12, authorName);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(13, url);
        }

        String embed = entity.getEmbed();
        if (embed != null) {
            stmt.bindString(14, embed);
        }

        // The getter keeps the property's underscore name, and the value goes in as text at
        // parameter 15, ordinal 14.
        String contains_nudity = entity.getContains_nudity();
        if (contains_nudity != null) {
            stmt.bindString(15, contains_nudity);
        }

        String externalUrl = entity.getExternalUrl();
        if (externalUrl != null) {
            stmt.bindString(16, externalUrl);
        }

        String shortUrl = entity.getShortUrl();
        if (shortUrl != null) {
            stmt.bindString(17, shortUrl);
        }

        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(18, shareUrl);
        }

        String player = entity.getPlayer();
        if (player != null) {
            stmt.bindString(19, player);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(20, summary);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(21, description);
        }

        String coverFixed = entity.getCoverFixed();
        if (coverFixed != null) {
            stmt.bindString(22, coverFixed);
        }

        String thumbSq = entity.getThumbSq();
        if (thumbSq != null) {
            stmt.bindString(23, thumbSq);
        }

        String coverSq = entity.getCoverSq();
        if (coverSq != null) {
            stmt.bindString(24, coverSq);
        }

        String review = entity.getReview();
        if (review != null) {
            stmt.bindString(25, review);
        }

        // A null view count stays NULL in the column, so readEntity gives null for it, not 0.
        Integer views = entity.getViews();
        if (views != null) {
            stmt.bindLong(26, views);
        }

        Integer downloads = entity.getDownloads();
        if (downloads != null) {
            stmt.bindLong(27, downloads);
        }

        Integer comments = entity.getComments();
        if (comments != null) {
            stmt.bindLong(28, comments);
        }

        // true is stored as 1L and false as 0L, the same encoding as in the other bindValues.
        Boolean app_notification = entity.getApp_notification();
        if (app_notification != null) {
            stmt.bindLong(29, app_notification ? 1L : 0L);
        }

        Boolean app_exclusive_streaming = entity.getApp_exclusive_streaming();
        if (app_exclusive_streaming != null) {
            stmt.bindLong(30, app_exclusive_streaming ? 1L : 0L);
        }

        Boolean copyrighted = entity.getCopyrighted();
        if (copyrighted != null) {
            stmt.bindLong(31, copyrighted ? 1L : 0L);
        }

        Boolean empty = entity.getEmpty();
        if (empty != null) {
            stmt.bindLong(32, empty ? 1L : 0L);
        }

        Integer rateUpDownVotes = entity.getRateUpDownVotes();
        if (rateUpDownVotes != null) {
            stmt.bindLong(33, rateUpDownVotes);
        }

        // Widening a float to double is exact, so the REAL column holds the same value the entity
        // had.
        Float rateUpDownAvg = entity.getRateUpDownAvg();
        if (rateUpDownAvg != null) {
            stmt.bindDouble(34, rateUpDownAvg);
        }

        Integer rateUpDownVote0 = entity.getRateUpDownVote0();
        if (rateUpDownVote0 != null) {
            stmt.bindLong(35, rateUpDownVote0);
        }

        Integer rateUpDownVote1 = entity.getRateUpDownVote1();
        if (rateUpDownVote1 != null) {
            stmt.bindLong(36, rateUpDownVote1);
        }

        Integer rateUserRatingVotes = entity.getRateUserRatingVotes();
        if (rateUserRatingVotes != null) {
            stmt.bindLong(37, rateUserRatingVotes);
        }

        Float rateUserRatingAvg = entity.getRateUserRatingAvg();
        if (rateUserRatingAvg != null) {
            stmt.bindDouble(38, rateUserRatingAvg);
        }

        Integer rateUserRatingVote0 = entity.getRateUserRatingVote0();
        if (rateUserRatingVote0 != null) {
            stmt.bindLong(39, rateUserRatingVote0);
        }

        Integer rateUserRatingVote1 = entity.getRateUserRatingVote1();
        if (rateUserRatingVote1 != null) {
            stmt.bindLong(40, rateUserRatingVote1);
        }

        Integer rateUserRatingVote2 = entity.getRateUserRatingVote2();
        if (rateUserRatingVote2 != null) {
            stmt.bindLong(41, rateUserRatingVote2);
        }

        Integer rateUserRatingVote3 = entity.getRateUserRatingVote3();
        if (rateUserRatingVote3 != null) {
            stmt.bindLong(42, rateUserRatingVote3);
        }

        // Parameter 43 is ordinal 42, the last of the five user-rating buckets.
        Integer rateUserRatingVote4 = entity.getRateUserRatingVote4();
        if (rateUserRatingVote4 != null) {
            stmt.bindLong(43, rateUserRatingVote4);
        }

        Long posted = entity.getPosted();
        if (posted != null) {
            stmt.bindLong(44, posted);
        }

        Long savetime = entity.getSavetime();
        if (savetime != null) {
            stmt.bindLong(45, savetime);
        }

        String search = entity.getSearch();
        if (search != null) {
            stmt.bindString(46, search);
        }

        // Parameter 47 ends the list. Any parameter not bound above stays NULL after
        // clearBindings.
        String buyLinks = entity.getBuyLinks();
        if (buyLinks != null) {
            stmt.bindString(47, buyLinks);
        }
    }

}
