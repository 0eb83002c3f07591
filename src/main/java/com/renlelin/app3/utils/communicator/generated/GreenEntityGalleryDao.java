/*
 * Maps GreenEntityGallery objects to rows of the GREEN_ENTITY_GALLERY table through greenDAO's
 * AbstractDao. One column order, 0 to 7, is shared by Properties, createTable, the 1-based bind
 * indices in bindValues and the cursor offsets in readEntity, so a column change must be made in
 * all of them together. The galleryId primary key is filled in from the SQLite row id after an
 * insert. The list for GreenEntityContent's gallery relation comes from one query that is built
 * once, cached and then run with a new entityId per call.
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
 * DAO for table "GREEN_ENTITY_GALLERY".
 */
public class GreenEntityGalleryDao extends AbstractDao<GreenEntityGallery, Long> {

    public static final String TABLENAME = "GREEN_ENTITY_GALLERY";

    /**
     * Properties of entity GreenEntityGallery.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's ordinal is its cursor offset in readEntity and one less than its bind
         * index in bindValues. GalleryId is the only primary key property.
         */
        public final static Property GalleryId = new Property(0, Long.class, "galleryId", true, "GALLERY_ID");
        /**
         * Id is a primitive long, which matches the NOT NULL column, so it is never null when read
         * or bound.
         */
        public final static Property Id = new Property(1, long.class, "id", false, "ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Token = new Property(4, String.class, "token", false, "TOKEN");
        public final static Property Position = new Property(5, Integer.class, "position", false, "POSITION");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property EntityId = new Property(7, Long.class, "entityId", false, "ENTITY_ID");
    }

    /**
     * This stays null when the one-argument constructor is used, and attachEntity then passes null
     * to each entity.
     */
    private DaoSession daoSession;

    private Query<GreenEntityGallery> greenEntityContent_GreenEntityGalleryListQuery;

    public GreenEntityGalleryDao(DaoConfig config) {
        super(config);
    }

    public GreenEntityGalleryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GREEN_ENTITY_GALLERY\" (" + //
                "\"GALLERY_ID\" INTEGER PRIMARY KEY ," + // 0: galleryId
                "\"ID\" INTEGER NOT NULL ," + // 1: id
                "\"TYPE\" TEXT," + // 2: type
                "\"TITLE\" TEXT," + // 3: title
                "\"TOKEN\" TEXT," + // 4: token
                "\"POSITION\" INTEGER," + // 5: position
                "\"DESCRIPTION\" TEXT," + // 6: description
                "\"ENTITY_ID\" INTEGER);"); // 7: entityId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREEN_ENTITY_GALLERY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GreenEntityGallery entity) {
        // The statement is reused across entities, so clearing first makes any null field left
        // unbound go in as SQL NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long galleryId = entity.getGalleryId();
        if (galleryId != null) {
            // Bind indices are 1-based. For example, ENTITY_ID at property 7 is bound at index 8.
            stmt.bindLong(1, galleryId);
        }
 
        // This is the only value bound without a null check, since getId returns a primitive.
        stmt.bindLong(2, entity.getId());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(5, token);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(6, position);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(8, entityId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GreenEntityGallery entity) {
        // This mirrors the DatabaseStatement overload index for index, so both must change
        // together.
        stmt.clearBindings();
 
        Long galleryId = entity.getGalleryId();
        if (galleryId != null) {
            stmt.bindLong(1, galleryId);
        }
 
        stmt.bindLong(2, entity.getId());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(5, token);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(6, position);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(8, entityId);
        }
    }

    @Override
    protected final void attachEntity(GreenEntityGallery entity) {
        super.attachEntity(entity);
        // Handing the session to the entity lets it resolve its relations later.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row, so the key is read at
        // offset plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GreenEntityGallery readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order. Nullable columns are checked with isNull
        // first, because getLong or getInt would give 0 for a NULL.
        GreenEntityGallery entity = new GreenEntityGallery( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // galleryId
            cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // token
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // position
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // entityId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GreenEntityGallery entity, int offset) {
        // Same mapping as the constructor version, but it refills an existing entity in place.
        entity.setGalleryId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPosition(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEntityId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GreenEntityGallery entity, long rowId) {
        // The GALLERY_ID column is an INTEGER PRIMARY KEY, so in SQLite it is the row id, and the
        // insert's rowId is the new galleryId.
        entity.setGalleryId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GreenEntityGallery entity) {
        if(entity != null) {
            return entity.getGalleryId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GreenEntityGallery entity) {
        return entity.getGalleryId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "GreenEntityGalleryList" to-many relationship of GreenEntityContent. */
    public List<GreenEntityGallery> _queryGreenEntityContent_GreenEntityGalleryList(Long entityId) {
        // The lock makes sure the cached query is built only once when several threads call this
        // at the same time.
        synchronized (this) {
            if (greenEntityContent_GreenEntityGalleryListQuery == null) {
                QueryBuilder<GreenEntityGallery> queryBuilder = queryBuilder();
                // The null here is only a placeholder for parameter 0, which is set to the real
                // entityId below.
                queryBuilder.where(Properties.EntityId.eq(null));
                // Rows are returned in ascending POSITION order. In SQLite, rows with a NULL
                // position come first.
                queryBuilder.orderRaw("T.'POSITION' ASC");
                greenEntityContent_GreenEntityGalleryListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter
        // cannot change a query another thread is running.
        Query<GreenEntityGallery> query = greenEntityContent_GreenEntityGalleryListQuery.forCurrentThread();
        query.setParameter(0, entityId);
        return query.list();
    }

}
