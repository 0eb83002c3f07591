/*
 * Maps GreenEntityTagReference objects to the GREEN_ENTITY_TAG_REFERENCE SQLite table for
 * greenDAO's AbstractDao and wires them to the DaoSession. createTable and dropTable manage the
 * schema. bindValues and the readEntity overloads move five fields between entities and cursor
 * columns whose order matches the Properties ordinals. attachEntity gives every loaded or inserted
 * reference this DAO's session, which the reference needs to resolve its tag. The lazily built
 * relation query returns all references of one content entity, ordered by position.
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
 * DAO for table "GREEN_ENTITY_TAG_REFERENCE".
 */
public class GreenEntityTagReferenceDao extends AbstractDao<GreenEntityTagReference, Long> {

    public static final String TABLENAME = "GREEN_ENTITY_TAG_REFERENCE";

    /**
     * Properties of entity GreenEntityTagReference.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 must match createTable's column order and readEntity's offsets; bind
         * indexes are ordinal plus one.
         */
        public final static Property TagReferenceId = new Property(0, Long.class, "tagReferenceId", true, "TAG_REFERENCE_ID");
        public final static Property Position = new Property(1, Integer.class, "position", false, "POSITION");
        public final static Property Field = new Property(2, String.class, "field", false, "FIELD");
        public final static Property TagId = new Property(3, Long.class, "tagId", false, "TAG_ID");
        public final static Property EntityId = new Property(4, Long.class, "entityId", false, "ENTITY_ID");
    }

    /**
     * Set only by the two-argument constructor; after the one-argument constructor it stays null,
     * and attached references then cannot resolve their tag.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and shared by all threads; each call takes a per-thread copy before
     * setting the content id.
     */
    private Query<GreenEntityTagReference> greenEntityContent_GreenEntityTagReferenceListQuery;

    public GreenEntityTagReferenceDao(DaoConfig config) {
        super(config);
    }

    public GreenEntityTagReferenceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TAG_ID and ENTITY_ID are plain INTEGER columns with no REFERENCES clause, so the
        // database does not check that the tag or content exists; the key uses AUTOINCREMENT, so
        // ids of deleted rows are not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"GREEN_ENTITY_TAG_REFERENCE\" (" + //
                "\"TAG_REFERENCE_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: tagReferenceId
                "\"POSITION\" INTEGER," + // 1: position
                "\"FIELD\" TEXT," + // 2: field
                "\"TAG_ID\" INTEGER," + // 3: tagId
                "\"ENTITY_ID\" INTEGER);"); // 4: entityId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops every stored reference; with ifExists false the statement fails when the table is
        // missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREEN_ENTITY_TAG_REFERENCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GreenEntityTagReference entity) {
        // The statement is reused, so this reset keeps a previous reference's value from staying
        // bound where this entity's field is null and skipped.
        stmt.clearBindings();
 
        Long tagReferenceId = entity.getTagReferenceId();
        if (tagReferenceId != null) {
            stmt.bindLong(1, tagReferenceId);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(2, position);
        }
 
        String field = entity.getField();
        if (field != null) {
            stmt.bindString(3, field);
        }
 
        Long tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindLong(4, tagId);
        }
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(5, entityId);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for the platform SQLiteStatement; both must change
     * together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GreenEntityTagReference entity) {
        stmt.clearBindings();
 
        Long tagReferenceId = entity.getTagReferenceId();
        if (tagReferenceId != null) {
            stmt.bindLong(1, tagReferenceId);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(2, position);
        }
 
        String field = entity.getField();
        if (field != null) {
            stmt.bindString(3, field);
        }
 
        Long tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindLong(4, tagId);
        }
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(5, entityId);
        }
    }

    @Override
    protected final void attachEntity(GreenEntityTagReference entity) {
        // Calls the base class first, then hands over this DAO's session so getGreenEntityTag on a
        // reference loaded or inserted here can reach the tag DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 at this offset is TAG_REFERENCE_ID; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GreenEntityTagReference readEntity(Cursor cursor, int offset) {
        // NULL in any column becomes a null wrapper; the new instance has no session until the
        // library attaches it.
        GreenEntityTagReference entity = new GreenEntityTagReference( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // tagReferenceId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // position
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // field
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // tagId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // entityId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GreenEntityTagReference entity, int offset) {
        // Refills an existing reference in place; setTagId here leaves the cached tag alone, but
        // its resolved key no longer matches if the id changed, so the next get reloads it.
        entity.setTagReferenceId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPosition(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setField(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTagId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setEntityId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GreenEntityTagReference entity, long rowId) {
        // Copies SQLite's row id into the key; in a new table with no deletions, the first
        // inserted reference gets 1.
        entity.setTagReferenceId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GreenEntityTagReference entity) {
        if(entity != null) {
            // A null entity yields a null key instead of an exception.
            return entity.getTagReferenceId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GreenEntityTagReference entity) {
        // True once tagReferenceId is set by the caller or by updateKeyAfterInsert.
        return entity.getTagReferenceId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the library update and refresh existing references and write keys back into them.
        return true;
    }
    
    /** Internal query to resolve the "GreenEntityTagReferenceList" to-many relationship of GreenEntityContent. */
    public List<GreenEntityTagReference> _queryGreenEntityContent_GreenEntityTagReferenceList(Long entityId) {
        // Builds the query once under this DAO's lock so concurrent first callers don't both build
        // it.
        synchronized (this) {
            if (greenEntityContent_GreenEntityTagReferenceListQuery == null) {
                QueryBuilder<GreenEntityTagReference> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the content id is set on each call below,
                // and rows with a NULL ENTITY_ID never match.
                queryBuilder.where(Properties.EntityId.eq(null));
                // T is the builder's alias for this table; references come back by POSITION
                // ascending, so positions 3, 1, 2 are returned as 1, 2, 3.
                queryBuilder.orderRaw("T.'POSITION' ASC");
                greenEntityContent_GreenEntityTagReferenceListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting the parameter cannot
        // disturb a query running on another thread.
        Query<GreenEntityTagReference> query = greenEntityContent_GreenEntityTagReferenceListQuery.forCurrentThread();
        query.setParameter(0, entityId);
        // Loads every reference of that content entity; an id with none gives an empty list.
        return query.list();
    }

}
