/*
 * Maps GreenStats objects to the GREEN_STATS table, keyed by an autoincrement integer ID.
 * bindValues fills statement slots 1 to 6 and readEntity reads cursor columns offset to offset+5,
 * both in Properties order. The ordinals, CREATE TABLE columns, bind slots and cursor offsets must
 * therefore change together. After an insert, the generated rowid is copied into the entity's id.
 */
package com.renlelin.app3.utils.communicator.persisted;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;

public class GreenStatsDao extends org.greenrobot.greendao.AbstractDao<GreenStats, Long> {

    public static final String TABLENAME = "GREEN_STATS";

    private CommunicatorDaoSession session;

    /**
     * Properties of entity GreenStats.<br/>
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set to true makes ID the key. The other ordinals are
         * cursor positions relative to the row offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property SValue = new Property(2, String.class, "sValue", false, "S_VALUE");
        public final static Property IValue = new Property(3, Integer.class, "iValue", false, "I_VALUE");
        public final static Property FromValue = new Property(4, Integer.class, "fromValue", false, "FROM_VALUE");
        public final static Property ToValue = new Property(5, Integer.class, "toValue", false, "TO_VALUE");
    }

    public GreenStatsDao(org.greenrobot.greendao.internal.DaoConfig config, CommunicatorDaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // An empty constraint makes the statement fail if the table already exists, while "IF NOT
        // EXISTS " turns a repeated call into a no-op.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT lets SQLite assign ids that are not reused after rows are deleted,
        // whenever id is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"GREEN_STATS\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"S_VALUE\" TEXT," + // 2: sValue
                "\"I_VALUE\" INTEGER," + // 3: iValue
                "\"FROM_VALUE\" INTEGER," + // 4: fromValue
                "\"TO_VALUE\" INTEGER);"); // 5: toValue
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GreenStats entity) {
        // Clearing first stops values from an earlier use of the statement from appearing in
        // columns whose field is now null.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so SQLite assigns the next key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String sValue = entity.getSValue();
        if (sValue != null) {
            stmt.bindString(3, sValue);
        }

        Integer iValue = entity.getIValue();
        if (iValue != null) {
            stmt.bindLong(4, iValue);
        }

        Integer fromValue = entity.getFromValue();
        if (fromValue != null) {
            stmt.bindLong(5, fromValue);
        }

        Integer toValue = entity.getToValue();
        if (toValue != null) {
            stmt.bindLong(6, toValue);
        }
    }

    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, GreenStats entity) {
        // Mirrors the SQLiteStatement overload above for greenDAO's Database statement. The two
        // overloads must bind the same slots.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String sValue = entity.getSValue();
        if (sValue != null) {
            stmt.bindString(3, sValue);
        }

        Integer iValue = entity.getIValue();
        if (iValue != null) {
            stmt.bindLong(4, iValue);
        }

        Integer fromValue = entity.getFromValue();
        if (fromValue != null) {
            stmt.bindLong(5, fromValue);
        }

        Integer toValue = entity.getToValue();
        if (toValue != null) {
            stmt.bindLong(6, toValue);
        }
    }

    @Override
    protected final void attachEntity(GreenStats entity) {
        super.attachEntity(entity);
        // Calls GreenStats.attach, which only looks up the stats DAO, so attaching stores no
        // reference in the entity.
        entity.attach(session);
    }

    @Override
    public Long getKey(GreenStats entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GreenStats entity) {
        // Throws NullPointerException for a null entity, unlike getKey, which returns null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public GreenStats readEntity(Cursor cursor, int offset) {
        // With offset 0, the id comes from column 0 and toValue from column 5. A NULL column
        // yields a null field, not the 0 that getInt would return.
        GreenStats entity = new GreenStats(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sValue
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // iValue
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // fromValue
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // toValue
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GreenStats entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIValue(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setFromValue(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setToValue(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at the start of the entity's block.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(GreenStats entity, long rowId) {
        // Copying the rowid into the entity means that, for example, a new row given rowid 7
        // leaves the object with id 7, so a later update or delete can find that row.
        entity.setId(rowId);
        return rowId;
    }

}
