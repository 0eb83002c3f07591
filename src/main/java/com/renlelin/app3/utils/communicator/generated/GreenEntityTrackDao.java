/*
 * Maps GreenEntityTrack onto the SQLite table GREEN_ENTITY_TRACK for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. bindValues copies an entity into insert or update
 * parameters 1 to 11, while readKey and readEntity turn a cursor row back into a key or an entity,
 * and updateKeyAfterInsert stores the new row id. One column order has to stay the same across the
 * Properties ordinals, the CREATE TABLE statement, the bind indices (ordinal plus one) and the
 * cursor offsets. The DAO also gives loaded tracks its session and answers GreenEntityContent's
 * track-list query, sorted by POSITION.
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
 * DAO for table "GREEN_ENTITY_TRACK".
 */
public class GreenEntityTrackDao extends AbstractDao<GreenEntityTrack, Long> {

    public static final String TABLENAME = "GREEN_ENTITY_TRACK";

    /**
     * Properties of entity GreenEntityTrack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the column's cursor offset and equals its bind index minus one; true
         * marks TrackId as the primary key.
         */
        public final static Property TrackId = new Property(0, Long.class, "trackId", true, "TRACK_ID");
        public final static Property EntityId = new Property(1, Long.class, "entityId", false, "ENTITY_ID");
        public final static Property Id = new Property(2, long.class, "id", false, "ID");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Position = new Property(4, Integer.class, "position", false, "POSITION");
        public final static Property Mp3 = new Property(5, String.class, "mp3", false, "MP3");
        public final static Property Embed = new Property(6, String.class, "embed", false, "EMBED");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property Token = new Property(8, String.class, "token", false, "TOKEN");
        public final static Property Savetime = new Property(9, Long.class, "savetime", false, "SAVETIME");
        public final static Property Downloaded = new Property(10, Boolean.class, "downloaded", false, "DOWNLOADED");
    }

    /**
     * Set only by the two-argument constructor; with the other one attachEntity hands tracks a
     * null session, and their owner lookup then throws.
     */
    private DaoSession daoSession;

    /**
     * Built on the first list request and reused for every later one.
     */
    private Query<GreenEntityTrack> greenEntityContent_GreenEntityTrackListQuery;

    public GreenEntityTrackDao(DaoConfig config) {
        super(config);
    }

    public GreenEntityTrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it does
        // nothing when the table already exists; with false an existing table makes execSQL fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column is SQLite's rowid, so inserting with a null trackId lets
        // SQLite pick the key, which updateKeyAfterInsert then copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"GREEN_ENTITY_TRACK\" (" + //
                "\"TRACK_ID\" INTEGER PRIMARY KEY ," + // 0: trackId
                "\"ENTITY_ID\" INTEGER," + // 1: entityId
                "\"ID\" INTEGER NOT NULL ," + // 2: id
                "\"TYPE\" TEXT," + // 3: type
                "\"POSITION\" INTEGER," + // 4: position
                "\"MP3\" TEXT," + // 5: mp3
                "\"EMBED\" TEXT," + // 6: embed
                "\"TITLE\" TEXT," + // 7: title
                "\"TOKEN\" TEXT," + // 8: token
                "\"SAVETIME\" INTEGER," + // 9: savetime
                "\"DOWNLOADED\" INTEGER);"); // 10: downloaded
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREEN_ENTITY_TRACK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GreenEntityTrack entity) {
        // The statement is reused across entities and null fields are skipped rather than bound.
        // Clearing first makes every skipped parameter NULL instead of the previous entity's
        // value.
        stmt.clearBindings();
 
        Long trackId = entity.getTrackId();
        if (trackId != null) {
            stmt.bindLong(1, trackId);
        }
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(2, entityId);
        }
 
        // Bound unconditionally because the getter returns a primitive and the column is NOT NULL.
        stmt.bindLong(3, entity.getId());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(5, position);
        }
 
        String mp3 = entity.getMp3();
        if (mp3 != null) {
            stmt.bindString(6, mp3);
        }
 
        String embed = entity.getEmbed();
        if (embed != null) {
            stmt.bindString(7, embed);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(9, token);
        }
 
        Long savetime = entity.getSavetime();
        if (savetime != null) {
            stmt.bindLong(10, savetime);
        }
 
        Boolean downloaded = entity.getDownloaded();
        if (downloaded != null) {
            // Booleans are stored as integers: true binds 1 and false binds 0.
            stmt.bindLong(11, downloaded ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GreenEntityTrack entity) {
        // Same bindings as the DatabaseStatement overload, for the platform SQLiteStatement; the
        // two must be changed together.
        stmt.clearBindings();
 
        Long trackId = entity.getTrackId();
        if (trackId != null) {
            stmt.bindLong(1, trackId);
        }
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(2, entityId);
        }
 
        stmt.bindLong(3, entity.getId());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(5, position);
        }
 
        String mp3 = entity.getMp3();
        if (mp3 != null) {
            stmt.bindString(6, mp3);
        }
 
        String embed = entity.getEmbed();
        if (embed != null) {
            stmt.bindString(7, embed);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(9, token);
        }
 
        Long savetime = entity.getSavetime();
        if (savetime != null) {
            stmt.bindLong(10, savetime);
        }
 
        Boolean downloaded = entity.getDownloaded();
        if (downloaded != null) {
            stmt.bindLong(11, downloaded ? 1L: 0L);
        }
    }

    @Override
    protected final void attachEntity(GreenEntityTrack entity) {
        // The session is set after the base attach, so every track that passes through here can
        // resolve its owning content.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the row, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GreenEntityTrack readEntity(Cursor cursor, int offset) {
        // offset lets the row begin anywhere in a wider cursor. Each column is read at offset plus
        // its ordinal, and any nonzero stored downloaded value reads back as true.
        GreenEntityTrack entity = new GreenEntityTrack( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // trackId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // entityId
            cursor.getLong(offset + 2), // id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // position
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mp3
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // embed
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // token
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // savetime
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0 // downloaded
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GreenEntityTrack entity, int offset) {
        // Overwrites every field of an existing instance in place, in the same column order as the
        // constructor form.
        entity.setTrackId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEntityId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setId(cursor.getLong(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPosition(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMp3(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEmbed(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSavetime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setDownloaded(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GreenEntityTrack entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so a later update or delete finds the
        // same row.
        entity.setTrackId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GreenEntityTrack entity) {
        if(entity != null) {
            return entity.getTrackId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GreenEntityTrack entity) {
        // Unlike getKey, this does not check entity for null.
        return entity.getTrackId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows rows of this table to be updated, not only inserted and deleted.
        return true;
    }
    
    /** Internal query to resolve the "GreenEntityTrackList" to-many relationship of GreenEntityContent. */
    public List<GreenEntityTrack> _queryGreenEntityContent_GreenEntityTrackList(Long entityId) {
        // The lock keeps two threads from both building the shared query the first time.
        synchronized (this) {
            if (greenEntityContent_GreenEntityTrackListQuery == null) {
                QueryBuilder<GreenEntityTrack> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, which is filled with the caller's
                // entityId on every call.
                queryBuilder.where(Properties.EntityId.eq(null));
                // T is the alias the query builder gives the table. Tracks come back in ascending
                // POSITION, and SQLite sorts NULL positions first.
                queryBuilder.orderRaw("T.'POSITION' ASC");
                greenEntityContent_GreenEntityTrackListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting the parameter here
        // does not race with other threads using the shared query.
        Query<GreenEntityTrack> query = greenEntityContent_GreenEntityTrackListQuery.forCurrentThread();
        query.setParameter(0, entityId);
        return query.list();
    }

}
