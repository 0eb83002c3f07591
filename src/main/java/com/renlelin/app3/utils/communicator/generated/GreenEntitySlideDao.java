/*
 * Maps GreenEntitySlide objects to the GREEN_ENTITY_SLIDE SQLite table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema; bindValues writes an entity's twelve fields into a
 * compiled statement; the readEntity overloads and readKey turn cursor columns back into fields.
 * The column order in createTable, the Properties ordinals, the bind indexes (ordinal plus one)
 * and the cursor offsets must all agree. After an insert, updateKeyAfterInsert copies SQLite's row
 * id into slideId. The lazily built relation query returns one gallery's slides sorted by
 * position.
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
 * DAO for table "GREEN_ENTITY_SLIDE".
 */
public class GreenEntitySlideDao extends AbstractDao<GreenEntitySlide, Long> {

    public static final String TABLENAME = "GREEN_ENTITY_SLIDE";

    /**
     * Properties of entity GreenEntitySlide.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 11 here must match the column order in createTable and the offsets read in
         * readEntity; a new column needs all three changed in step.
         */
        public final static Property SlideId = new Property(0, Long.class, "slideId", true, "SLIDE_ID");
        public final static Property Position = new Property(1, Integer.class, "position", false, "POSITION");
        public final static Property Embed = new Property(2, String.class, "embed", false, "EMBED");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Thumb = new Property(4, String.class, "thumb", false, "THUMB");
        public final static Property Thumb2 = new Property(5, String.class, "thumb2", false, "THUMB2");
        public final static Property Colors = new Property(6, String.class, "colors", false, "COLORS");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property Credit = new Property(8, String.class, "credit", false, "CREDIT");
        public final static Property Savetime = new Property(9, Long.class, "savetime", false, "SAVETIME");
        public final static Property Token = new Property(10, String.class, "token", false, "TOKEN");
        public final static Property GalleryId = new Property(11, Long.class, "galleryId", false, "GALLERY_ID");
    }

    /**
     * Built on first use and shared by every thread; each caller takes its own per-thread copy
     * before setting the gallery id.
     */
    private Query<GreenEntitySlide> greenEntityGallery_GreenEntitySlideListQuery;

    public GreenEntitySlideDao(DaoConfig config) {
        super(config);
    }

    public GreenEntitySlideDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the CREATE becomes a no-op when the table already exists; with
        // false it fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SLIDE_ID is INTEGER PRIMARY KEY, so it is SQLite's rowid, and AUTOINCREMENT keeps ids of
        // deleted rows from being handed out again; no other column is NOT NULL, matching the
        // entity's nullable wrapper types.
        db.execSQL("CREATE TABLE " + constraint + "\"GREEN_ENTITY_SLIDE\" (" + //
                "\"SLIDE_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: slideId
                "\"POSITION\" INTEGER," + // 1: position
                "\"EMBED\" TEXT," + // 2: embed
                "\"URL\" TEXT," + // 3: url
                "\"THUMB\" TEXT," + // 4: thumb
                "\"THUMB2\" TEXT," + // 5: thumb2
                "\"COLORS\" TEXT," + // 6: colors
                "\"TITLE\" TEXT," + // 7: title
                "\"CREDIT\" TEXT," + // 8: credit
                "\"SAVETIME\" INTEGER," + // 9: savetime
                "\"TOKEN\" TEXT," + // 10: token
                "\"GALLERY_ID\" INTEGER);"); // 11: galleryId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops every stored slide; with ifExists false the statement fails if the table is
        // missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREEN_ENTITY_SLIDE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GreenEntitySlide entity) {
        // Needed because the compiled statement is reused across entities: null fields are skipped
        // below, and without this clear the previous entity's value would stay bound at that index
        // instead of NULL.
        stmt.clearBindings();
 
        Long slideId = entity.getSlideId();
        if (slideId != null) {
            // A null slideId leaves parameter 1 as NULL, so on insert SQLite picks the key itself.
            stmt.bindLong(1, slideId);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            // The Integer is widened to long; SQLite stores every integer as up to 64 bits, so no
            // value is lost.
            stmt.bindLong(2, position);
        }
 
        String embed = entity.getEmbed();
        if (embed != null) {
            stmt.bindString(3, embed);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(5, thumb);
        }
 
        String thumb2 = entity.getThumb2();
        if (thumb2 != null) {
            stmt.bindString(6, thumb2);
        }
 
        String colors = entity.getColors();
        if (colors != null) {
            stmt.bindString(7, colors);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
 
        String credit = entity.getCredit();
        if (credit != null) {
            stmt.bindString(9, credit);
        }
 
        Long savetime = entity.getSavetime();
        if (savetime != null) {
            stmt.bindLong(10, savetime);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(11, token);
        }
 
        Long galleryId = entity.getGalleryId();
        if (galleryId != null) {
            // Index 12 is the last of the twelve columns, GALLERY_ID.
            stmt.bindLong(12, galleryId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GreenEntitySlide entity) {
        // Same binding as the DatabaseStatement overload, but for the platform SQLiteStatement;
        // both overloads must change together when a column is added or reordered.
        stmt.clearBindings();
 
        Long slideId = entity.getSlideId();
        if (slideId != null) {
            stmt.bindLong(1, slideId);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(2, position);
        }
 
        String embed = entity.getEmbed();
        if (embed != null) {
            stmt.bindString(3, embed);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(5, thumb);
        }
 
        String thumb2 = entity.getThumb2();
        if (thumb2 != null) {
            stmt.bindString(6, thumb2);
        }
 
        String colors = entity.getColors();
        if (colors != null) {
            stmt.bindString(7, colors);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
 
        String credit = entity.getCredit();
        if (credit != null) {
            stmt.bindString(9, credit);
        }
 
        Long savetime = entity.getSavetime();
        if (savetime != null) {
            stmt.bindLong(10, savetime);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(11, token);
        }
 
        Long galleryId = entity.getGalleryId();
        if (galleryId != null) {
            stmt.bindLong(12, galleryId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the same reader works when
        // slide columns follow other columns in a joined cursor; column 0 is SLIDE_ID.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GreenEntitySlide readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, so SQL NULL becomes a null wrapper instead of a
        // primitive default such as 0.
        GreenEntitySlide entity = new GreenEntitySlide( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // slideId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // position
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // embed
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thumb
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // thumb2
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // colors
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // credit
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // savetime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // token
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // galleryId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GreenEntitySlide entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructor-based
        // reader, so any object already holding this slide sees the new values.
        entity.setSlideId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPosition(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setEmbed(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumb(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setThumb2(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setColors(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCredit(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSavetime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setToken(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setGalleryId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GreenEntitySlide entity, long rowId) {
        // Because SLIDE_ID is the rowid, the insert's row id is the slide's key: in a new table
        // with no deletions, the third inserted slide gets 3.
        entity.setSlideId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GreenEntitySlide entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getSlideId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GreenEntitySlide entity) {
        // True once slideId is set, either by the caller or by updateKeyAfterInsert after an
        // insert.
        return entity.getSlideId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the library update and refresh existing instances and write keys back into them.
        return true;
    }
    
    /** Internal query to resolve the "GreenEntitySlideList" to-many relationship of GreenEntityGallery. */
    public List<GreenEntitySlide> _queryGreenEntityGallery_GreenEntitySlideList(Long galleryId) {
        // Builds the query once under this DAO's lock, so two threads calling at the same moment
        // don't both build it; later calls find it set and skip the block.
        synchronized (this) {
            if (greenEntityGallery_GreenEntitySlideListQuery == null) {
                QueryBuilder<GreenEntitySlide> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real gallery id is set on each call
                // below.
                queryBuilder.where(Properties.GalleryId.eq(null));
                // T is the alias the query builder gives this table; slides come back by POSITION
                // ascending, so stored positions 2, 0, 1 are returned as 0, 1, 2.
                queryBuilder.orderRaw("T.'POSITION' ASC");
                greenEntityGallery_GreenEntitySlideListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting its parameter cannot
        // change a query running on another thread.
        Query<GreenEntitySlide> query = greenEntityGallery_GreenEntitySlideListQuery.forCurrentThread();
        query.setParameter(0, galleryId);
        // Runs the query and loads every matching slide; a gallery id with no slides gives an
        // empty list.
        return query.list();
    }

}
