/*
 * Maps GreenListItem objects to the GREEN_LIST_ITEM SQLite table for greenDAO's AbstractDao. It
 * creates and drops the table, binds an object's fields to statement parameters 1 to 14, and reads
 * cursor columns back into objects. Column order is shared by Properties, createTable, bindValues
 * and readEntity, so a column added or moved must change all four. Objects handled by the DAO are
 * attached to the DaoSession so their lazy relation and update methods work. The deep methods use
 * a LEFT JOIN on GREEN_ENTITY_CONTENT and fill each item's content from the same row, reading the
 * content columns right after this table's columns.
 */
package com.renlelin.app3.utils.communicator.generated;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "GREEN_LIST_ITEM".
 */
public class GreenListItemDao extends AbstractDao<GreenListItem, Long> {

    /**
     * Must match the table name written as literals in createTable, dropTable and the deep SELECT.
     */
    public static final String TABLENAME = "GREEN_LIST_ITEM";

    /**
     * Properties of entity GreenListItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column index readEntity reads at offset plus that index, and
         * bindValues binds at that index plus one. For example, Ready is index 4: it is read at
         * offset+4 and bound to parameter 5. Only ListItemId is marked as primary key.
         */
        public final static Property ListItemId = new Property(0, Long.class, "listItemId", true, "LIST_ITEM_ID");
        public final static Property EntityId = new Property(1, Long.class, "entityId", false, "ENTITY_ID");
        public final static Property ListId = new Property(2, Integer.class, "listId", false, "LIST_ID");
        public final static Property Position = new Property(3, Integer.class, "position", false, "POSITION");
        public final static Property Ready = new Property(4, Boolean.class, "ready", false, "READY");
        public final static Property ListName = new Property(5, String.class, "listName", false, "LIST_NAME");
        public final static Property Suffix = new Property(6, String.class, "suffix", false, "SUFFIX");
        public final static Property PanelTime = new Property(7, String.class, "panelTime", false, "PANEL_TIME");
        public final static Property PostedDate = new Property(8, Long.class, "postedDate", false, "POSTED_DATE");
        public final static Property Page = new Property(9, Long.class, "page", false, "PAGE");
        public final static Property Savetime = new Property(10, Long.class, "savetime", false, "SAVETIME");
        public final static Property ListDate = new Property(11, Long.class, "listDate", false, "LIST_DATE");
        public final static Property Trend = new Property(12, Integer.class, "trend", false, "TREND");
        public final static Property WeeksInTop = new Property(13, Integer.class, "weeksInTop", false, "WEEKS_IN_TOP");
    }

    /**
     * Set only by the two-argument constructor; attachEntity hands it to each object, and the deep
     * queries get the content DAO from it.
     */
    private DaoSession daoSession;

    /**
     * Cached deep SELECT text, built on first use by getSelectDeep.
     */
    private String selectDeep;

    public GreenListItemDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public GreenListItemDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // LIST_ITEM_ID is INTEGER PRIMARY KEY, so SQLite uses it as the row id. An insert with
        // that parameter unbound gets a new id, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"GREEN_LIST_ITEM\" (" +
                "\"LIST_ITEM_ID\" INTEGER PRIMARY KEY ," + // 0: listItemId
                "\"ENTITY_ID\" INTEGER," + // 1: entityId
                "\"LIST_ID\" INTEGER," + // 2: listId
                "\"POSITION\" INTEGER," + // 3: position
                "\"READY\" INTEGER," + // 4: ready
                "\"LIST_NAME\" TEXT," + // 5: listName
                "\"SUFFIX\" TEXT," + // 6: suffix
                "\"PANEL_TIME\" TEXT," + // 7: panelTime
                "\"POSTED_DATE\" INTEGER," + // 8: postedDate
                "\"PAGE\" INTEGER," + // 9: page
                "\"SAVETIME\" INTEGER," + // 10: savetime
                "\"LIST_DATE\" INTEGER," + // 11: listDate
                "\"TREND\" INTEGER," + // 12: trend
                "\"WEEKS_IN_TOP\" INTEGER);"); // 13: weeksInTop
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREEN_LIST_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GreenListItem entity) {
        // Clearing first matters: a reused statement would otherwise keep a previous object's
        // value in any slot skipped below as null, whereas cleared slots bind as NULL.
        stmt.clearBindings();
 
        Long listItemId = entity.getListItemId();
        if (listItemId != null) {
            stmt.bindLong(1, listItemId);
        }
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(2, entityId);
        }
 
        Integer listId = entity.getListId();
        if (listId != null) {
            stmt.bindLong(3, listId);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(4, position);
        }
 
        Boolean ready = entity.getReady();
        if (ready != null) {
            // Booleans are stored as 1 or 0, and readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(5, ready ? 1L: 0L);
        }
 
        String listName = entity.getListName();
        if (listName != null) {
            stmt.bindString(6, listName);
        }
 
        String suffix = entity.getSuffix();
        if (suffix != null) {
            stmt.bindString(7, suffix);
        }
 
        String panelTime = entity.getPanelTime();
        if (panelTime != null) {
            stmt.bindString(8, panelTime);
        }
 
        Long postedDate = entity.getPostedDate();
        if (postedDate != null) {
            stmt.bindLong(9, postedDate);
        }
 
        Long page = entity.getPage();
        if (page != null) {
            stmt.bindLong(10, page);
        }
 
        Long savetime = entity.getSavetime();
        if (savetime != null) {
            stmt.bindLong(11, savetime);
        }
 
        Long listDate = entity.getListDate();
        if (listDate != null) {
            stmt.bindLong(12, listDate);
        }
 
        Integer trend = entity.getTrend();
        if (trend != null) {
            stmt.bindLong(13, trend);
        }
 
        Integer weeksInTop = entity.getWeeksInTop();
        if (weeksInTop != null) {
            stmt.bindLong(14, weeksInTop);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GreenListItem entity) {
        // Same binding as the DatabaseStatement overload but for Android's SQLiteStatement; the
        // two must stay identical.
        stmt.clearBindings();
 
        Long listItemId = entity.getListItemId();
        if (listItemId != null) {
            stmt.bindLong(1, listItemId);
        }
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(2, entityId);
        }
 
        Integer listId = entity.getListId();
        if (listId != null) {
            stmt.bindLong(3, listId);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(4, position);
        }
 
        Boolean ready = entity.getReady();
        if (ready != null) {
            stmt.bindLong(5, ready ? 1L: 0L);
        }
 
        String listName = entity.getListName();
        if (listName != null) {
            stmt.bindString(6, listName);
        }
 
        String suffix = entity.getSuffix();
        if (suffix != null) {
            stmt.bindString(7, suffix);
        }
 
        String panelTime = entity.getPanelTime();
        if (panelTime != null) {
            stmt.bindString(8, panelTime);
        }
 
        Long postedDate = entity.getPostedDate();
        if (postedDate != null) {
            stmt.bindLong(9, postedDate);
        }
 
        Long page = entity.getPage();
        if (page != null) {
            stmt.bindLong(10, page);
        }
 
        Long savetime = entity.getSavetime();
        if (savetime != null) {
            stmt.bindLong(11, savetime);
        }
 
        Long listDate = entity.getListDate();
        if (listDate != null) {
            stmt.bindLong(12, listDate);
        }
 
        Integer trend = entity.getTrend();
        if (trend != null) {
            stmt.bindLong(13, trend);
        }
 
        Integer weeksInTop = entity.getWeeksInTop();
        if (weeksInTop != null) {
            stmt.bindLong(14, weeksInTop);
        }
    }

    @Override
    protected final void attachEntity(GreenListItem entity) {
        // After the base attach, handing over the session lets the object's delete, refresh,
        // update and lazy content load work.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset; offset is non-zero when this table's columns
        // follow others in a row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GreenListItem readEntity(Cursor cursor, int offset) {
        // Each column maps SQL NULL to a null field. For example, READY stored as 0 gives false, 1
        // gives true, and NULL gives null.
        GreenListItem entity = new GreenListItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // listItemId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // entityId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // listId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // position
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // ready
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // listName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // suffix
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // panelTime
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // postedDate
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // page
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // savetime
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // listDate
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // trend
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13) // weeksInTop
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GreenListItem entity, int offset) {
        // Overwrites every field of an existing object in place, including the key, as refresh
        // needs.
        entity.setListItemId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEntityId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setListId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPosition(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setReady(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setListName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSuffix(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPanelTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPostedDate(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setPage(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setSavetime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setListDate(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setTrend(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setWeeksInTop(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GreenListItem entity, long rowId) {
        // Copies the insert's row id into the object, so a later update or delete addresses the
        // right row.
        entity.setListItemId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GreenListItem entity) {
        // A null object yields a null key rather than an exception.
        if(entity != null) {
            return entity.getListItemId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(GreenListItem entity) {
        // Key presence depends only on listItemId.
        return entity.getListItemId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update and refresh on objects of this table.
        return true;
    }
    
    /**
     * Builds (once) the SELECT clause that joins each list item with its entity content.
     */
    protected String getSelectDeep() {
        // Built once and then reused; the text includes the content DAO's column list, taken from
        // daoSession.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // This table's columns come first under alias T; their count is the offset where
            // loadCurrentDeep starts reading content columns.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getGreenEntityContentDao().getAllColumns());
            builder.append(" FROM GREEN_LIST_ITEM T");
 
            // The LEFT JOIN keeps list items whose ENTITY_ID matches no content row; those rows
            // carry NULL in every content column.
            builder.append(" LEFT JOIN GREEN_ENTITY_CONTENT T0 ON T.\"ENTITY_ID\"=T0.\"ENTITY_ID\"");
 
            // The trailing space lets loadDeep and queryDeep append WHERE or other clauses
            // directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected  GreenListItem loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads this table's columns starting at cursor index 0; lock is passed on to greenDAO's
        // loadCurrent.
        GreenListItem entity = loadCurrent(cursor, 0, lock);
        // With 14 columns in this table, the content columns start at cursor index 14.
        int offset = getAllColumns().length;
 
        // setGreenEntityContent also sets entityId and marks the content as resolved, so
        // getGreenEntityContent will not query it again.
        GreenEntityContent greenEntityContent = loadCurrentOther(daoSession.getGreenEntityContentDao(), cursor, offset);
        entity.setGreenEntityContent(greenEntityContent);
 
        return entity;    
    }

    public  GreenListItem loadDeep(Long key) {
        // Requires a single primary key column, which here is LIST_ITEM_ID.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }
 
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on T's primary key with a ? placeholder, which is bound to the
        // key's text below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
         
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
         
        try {
            // No row gives null; more than one row throws, because a key lookup must match at most
            // one row.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closing in finally releases the cursor on every path, including the throw above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new GreenListItem objects. */
    public  List<GreenListItem> loadAllDeepFromCursor(Cursor cursor) {
        // The list is pre-sized to the row count; an empty cursor returns an empty list.
        int count = cursor.getCount();
        List<GreenListItem> list = new ArrayList<GreenListItem>(count);
         
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and sized for count entries,
            // which is why loadCurrentDeep gets lock false for each row.
            org.greenrobot.greendao.identityscope.IdentityScope<Long, GreenListItem> identityScope = this.identityScope;
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
			try {
	            do {
	                list.add(loadCurrentDeep(cursor, false));
	            } while (cursor.moveToNext());
			} finally {
				// Unlocking in finally keeps a failing row from leaving the identity scope locked.
				if (identityScope != null) {
                    identityScope.unlock();
                }
			}
        }
        // The cursor is not closed here; loadDeepAllAndCloseCursor does that.
        return list;
    }
    
    protected List<GreenListItem> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Closes the cursor whether the read succeeds or throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<GreenListItem> queryDeep(String where, String... selectionArg) {
        // where is appended raw after the SELECT's trailing space, so it must start with WHERE or
        // another clause and use ? for selectionArg values. For example, queryDeep("WHERE
        // T.\"LIST_ID\"=?", "3") returns the items with list id 3, each with its content.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
