/*
 * Maps GreenEntityTag objects to the GREEN_ENTITY_TAG SQLite table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes an entity's eight fields into a
 * compiled statement, and the readEntity overloads and readKey rebuild fields from cursor columns.
 * The Properties ordinals, the createTable column order, the bind indexes (ordinal plus one) and
 * the cursor offsets must stay aligned. Unlike the slide table, the key has no AUTOINCREMENT, so a
 * tagId supplied by the caller is stored as given. After insert, the row id is copied back into
 * tagId.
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
 * DAO for table "GREEN_ENTITY_TAG".
 */
public class GreenEntityTagDao extends AbstractDao<GreenEntityTag, Long> {

    public static final String TABLENAME = "GREEN_ENTITY_TAG";

    /**
     * Properties of entity GreenEntityTag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must follow createTable's column order and readEntity's offsets; Id is the only
         * property typed as a primitive long, so it has no null state.
         */
        public final static Property TagId = new Property(0, Long.class, "tagId", true, "TAG_ID");
        public final static Property Id = new Property(1, long.class, "id", false, "ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Token = new Property(4, String.class, "token", false, "TOKEN");
        public final static Property Position = new Property(5, Integer.class, "position", false, "POSITION");
        public final static Property Dictionary = new Property(6, Integer.class, "dictionary", false, "DICTIONARY");
        public final static Property Url = new Property(7, String.class, "url", false, "URL");
    }

    public GreenEntityTagDao(DaoConfig config) {
        super(config);
    }

    public GreenEntityTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TAG_ID is the rowid without AUTOINCREMENT: an explicit tagId is kept as given, and a
        // null one makes SQLite pick one more than the largest key in use, which can reuse a key
        // freed by deleting the top row.
        db.execSQL("CREATE TABLE " + constraint + "\"GREEN_ENTITY_TAG\" (" + //
                "\"TAG_ID\" INTEGER PRIMARY KEY ," + // 0: tagId
                "\"ID\" INTEGER NOT NULL ," + // 1: id
                "\"TYPE\" TEXT," + // 2: type
                "\"TITLE\" TEXT," + // 3: title
                "\"TOKEN\" TEXT," + // 4: token
                "\"POSITION\" INTEGER," + // 5: position
                "\"DICTIONARY\" INTEGER," + // 6: dictionary
                "\"URL\" TEXT);"); // 7: url
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREEN_ENTITY_TAG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GreenEntityTag entity) {
        // Resets every parameter to NULL, so a field skipped below for being null cannot keep the
        // previous tag's value in this reused statement.
        stmt.clearBindings();
 
        Long tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindLong(1, tagId);
        }
 
        // Bound with no null check because id is a primitive; an id that was never set is stored
        // as 0, which satisfies the NOT NULL column.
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
 
        Integer dictionary = entity.getDictionary();
        if (dictionary != null) {
            stmt.bindLong(7, dictionary);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for the platform SQLiteStatement; keep both in step
     * when columns change.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GreenEntityTag entity) {
        stmt.clearBindings();
 
        Long tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindLong(1, tagId);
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
 
        Integer dictionary = entity.getDictionary();
        if (dictionary != null) {
            stmt.bindLong(7, dictionary);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 at this offset is TAG_ID; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GreenEntityTag readEntity(Cursor cursor, int offset) {
        // Column 1 is read without an isNull check because it is NOT NULL and feeds the primitive
        // id; every other column maps NULL to null.
        GreenEntityTag entity = new GreenEntityTag( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // tagId
            cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // token
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // position
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // dictionary
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // url
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GreenEntityTag entity, int offset) {
        // Refills an existing tag in place using the same offsets as the constructor-based reader.
        entity.setTagId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPosition(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDictionary(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GreenEntityTag entity, long rowId) {
        // Since TAG_ID is the rowid, this equals the tagId the caller supplied, or the key SQLite
        // chose when it was null.
        entity.setTagId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GreenEntityTag entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getTagId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GreenEntityTag entity) {
        // True once tagId is set by the caller, through setIid or after an insert.
        return entity.getTagId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the library update and refresh existing tag instances and write keys back into
        // them.
        return true;
    }

}
