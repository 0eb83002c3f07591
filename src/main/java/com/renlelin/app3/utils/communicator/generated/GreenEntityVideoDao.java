/*
 * Maps GreenEntityVideo onto the SQLite table GREEN_ENTITY_VIDEO for greenDAO's AbstractDao, along
 * the same lines as the track DAO but with seven columns and no relation of its own. bindValues
 * writes parameters 1 to 7, readKey and readEntity read the columns at offset plus ordinal, and
 * updateKeyAfterInsert copies the new row id into videoId. The Properties ordinals, the CREATE
 * TABLE order, the bind indices and the cursor offsets must stay aligned. The DAO also answers
 * GreenEntityContent's video-list query, sorted by POSITION.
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
 * DAO for table "GREEN_ENTITY_VIDEO".
 */
public class GreenEntityVideoDao extends AbstractDao<GreenEntityVideo, Long> {

    public static final String TABLENAME = "GREEN_ENTITY_VIDEO";

    /**
     * Properties of entity GreenEntityVideo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is a cursor offset and one less than the bind index; VideoId is flagged as
         * the primary key.
         */
        public final static Property VideoId = new Property(0, Long.class, "videoId", true, "VIDEO_ID");
        public final static Property EntityId = new Property(1, Long.class, "entityId", false, "ENTITY_ID");
        public final static Property Id = new Property(2, long.class, "id", false, "ID");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Position = new Property(4, Integer.class, "position", false, "POSITION");
        public final static Property Embed = new Property(5, String.class, "embed", false, "EMBED");
        public final static Property Token = new Property(6, String.class, "token", false, "TOKEN");
    }

    /**
     * Built on the first list request and then reused.
     */
    private Query<GreenEntityVideo> greenEntityContent_GreenEntityVideoListQuery;

    public GreenEntityVideoDao(DaoConfig config) {
        super(config);
    }

    public GreenEntityVideoDao(DaoConfig config, DaoSession daoSession) {
        // The session is passed only to the base class; this DAO does not override attachEntity,
        // because videos hold no session.
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // VIDEO_ID as INTEGER PRIMARY KEY is the rowid, so inserting a video with a null videoId
        // lets SQLite assign its key.
        db.execSQL("CREATE TABLE " + constraint + "\"GREEN_ENTITY_VIDEO\" (" + //
                "\"VIDEO_ID\" INTEGER PRIMARY KEY ," + // 0: videoId
                "\"ENTITY_ID\" INTEGER," + // 1: entityId
                "\"ID\" INTEGER NOT NULL ," + // 2: id
                "\"TYPE\" TEXT," + // 3: type
                "\"POSITION\" INTEGER," + // 4: position
                "\"EMBED\" TEXT," + // 5: embed
                "\"TOKEN\" TEXT);"); // 6: token
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREEN_ENTITY_VIDEO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GreenEntityVideo entity) {
        // The statement is reused between entities, and null fields are skipped. Clearing first
        // leaves them NULL instead of carrying over the previous video's values.
        stmt.clearBindings();
 
        Long videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindLong(1, videoId);
        }
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(2, entityId);
        }
 
        // Always bound, because id is primitive and its column rejects NULL.
        stmt.bindLong(3, entity.getId());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(5, position);
        }
 
        String embed = entity.getEmbed();
        if (embed != null) {
            stmt.bindString(6, embed);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(7, token);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GreenEntityVideo entity) {
        // Mirrors the DatabaseStatement overload for the platform SQLiteStatement; keep both in
        // step.
        stmt.clearBindings();
 
        Long videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindLong(1, videoId);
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
 
        String embed = entity.getEmbed();
        if (embed != null) {
            stmt.bindString(6, embed);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(7, token);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GreenEntityVideo readEntity(Cursor cursor, int offset) {
        // Reads each column at offset plus its ordinal, mapping SQL NULL to Java null for all
        // columns except id.
        GreenEntityVideo entity = new GreenEntityVideo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // videoId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // entityId
            cursor.getLong(offset + 2), // id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // position
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // embed
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // token
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GreenEntityVideo entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructor form.
        entity.setVideoId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEntityId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setId(cursor.getLong(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPosition(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setEmbed(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setToken(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GreenEntityVideo entity, long rowId) {
        // Stores the id SQLite assigned, so the entity now addresses its own row.
        entity.setVideoId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GreenEntityVideo entity) {
        if(entity != null) {
            return entity.getVideoId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GreenEntityVideo entity) {
        // Dereferences entity without a null check, unlike getKey.
        return entity.getVideoId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "GreenEntityVideoList" to-many relationship of GreenEntityContent. */
    public List<GreenEntityVideo> _queryGreenEntityContent_GreenEntityVideoList(Long entityId) {
        // Synchronized so that concurrent first calls build the shared query only once.
        synchronized (this) {
            if (greenEntityContent_GreenEntityVideoListQuery == null) {
                QueryBuilder<GreenEntityVideo> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, which is replaced with the caller's
                // entityId on each call.
                queryBuilder.where(Properties.EntityId.eq(null));
                queryBuilder.orderRaw("T.'POSITION' ASC");
                greenEntityContent_GreenEntityVideoListQuery = queryBuilder.build();
            }
        }
        // A per-thread copy of the query, so setting its parameter does not disturb other threads.
        Query<GreenEntityVideo> query = greenEntityContent_GreenEntityVideoListQuery.forCurrentThread();
        query.setParameter(0, entityId);
        return query.list();
    }

}
