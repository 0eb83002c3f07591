/*
 * Maps GreenSettings objects to the GREEN_SETTINGS table, whose primary key is the text NAME
 * column. Writes go through bindValues, which fills statement slots 1 to 6 in Properties order.
 * Reads go through readEntity, which reads cursor columns offset to offset+5 in that same order.
 * The Properties ordinals, the CREATE TABLE column order, the bind slots and the cursor offsets
 * must therefore all change together. Entities the DAO attaches are given the session so they can
 * delete themselves.
 */
package com.renlelin.app3.utils.communicator.persisted;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;

public class GreenSettingsDao extends org.greenrobot.greendao.AbstractDao<GreenSettings, String> {

    public static final String TABLENAME = "GREEN_SETTINGS";

    private CommunicatorDaoSession session;

    /**
     * Properties of entity GreenSettings.<br/>
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set to true marks NAME as the key column. The
         * ordinals are the column positions that readEntity uses.
         */
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
        public final static Property SValue = new Property(1, String.class, "sValue", false, "S_VALUE");
        public final static Property IValue = new Property(2, Integer.class, "iValue", false, "I_VALUE");
        public final static Property LValue = new Property(3, Long.class, "lValue", false, "L_VALUE");
        public final static Property FromValue = new Property(4, Integer.class, "fromValue", false, "FROM_VALUE");
        public final static Property ToValue = new Property(5, Integer.class, "toValue", false, "TO_VALUE");
    }

    public GreenSettingsDao(org.greenrobot.greendao.internal.DaoConfig config, CommunicatorDaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS "GREEN_SETTINGS"
        // (...), so calling it again leaves an existing table in place instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GREEN_SETTINGS\" (" +
                "\"NAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: name
                "\"S_VALUE\" TEXT," + // 1: sValue
                "\"I_VALUE\" INTEGER," + // 2: iValue
                "\"L_VALUE\" INTEGER," + // 3: lValue
                "\"FROM_VALUE\" INTEGER," + // 4: fromValue
                "\"TO_VALUE\" INTEGER);"); // 5: toValue
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GreenSettings entity) {
        // Bindings are cleared first because the statement may be reused. A null field is then
        // left unbound, and SQLite treats an unbound slot as NULL.
        stmt.clearBindings();

        String name = entity.getName();
        if (name != null) {
            // A null name is left unbound, so the row would get a NULL key, which the NOT NULL
            // constraint on NAME rejects.
            stmt.bindString(1, name);
        }

        String sValue = entity.getSValue();
        if (sValue != null) {
            stmt.bindString(2, sValue);
        }

        Integer iValue = entity.getIValue();
        if (iValue != null) {
            stmt.bindLong(3, iValue);
        }

        Long lValue = entity.getLValue();
        if (lValue != null) {
            stmt.bindLong(4, lValue);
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
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, GreenSettings entity) {
        // Binds the same slots as the SQLiteStatement overload above, for greenDAO's Database
        // statement wrapper. Keep both overloads in step.
        stmt.clearBindings();

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }

        String sValue = entity.getSValue();
        if (sValue != null) {
            stmt.bindString(2, sValue);
        }

        Integer iValue = entity.getIValue();
        if (iValue != null) {
            stmt.bindLong(3, iValue);
        }

        Long lValue = entity.getLValue();
        if (lValue != null) {
            stmt.bindLong(4, lValue);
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
    protected final void attachEntity(GreenSettings entity) {
        super.attachEntity(entity);
        // The entity is handed this session so that its delete method can reach this DAO.
        entity.attach(session);
    }

    @Override
    public String getKey(GreenSettings entity) {
        if (entity != null) {
            return entity.getName();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GreenSettings entity) {
        // Unlike getKey, this method does not check for a null entity, so passing null throws
        // NullPointerException.
        return entity.getName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public GreenSettings readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+5. For example, with offset 2, name comes from
        // column 2 and toValue from column 7. A NULL column becomes a null field rather than 0.
        GreenSettings entity = new GreenSettings(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sValue
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // iValue
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // lValue
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // fromValue
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // toValue
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GreenSettings entity, int offset) {
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIValue(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLValue(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setFromValue(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setToValue(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the name stored in the first column of the entity's block.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected final String updateKeyAfterInsert(GreenSettings entity, long rowId) {
        // The rowid that SQLite returns is ignored, because the key is the name the entity already
        // carries.
        return entity.getName();
    }

}
