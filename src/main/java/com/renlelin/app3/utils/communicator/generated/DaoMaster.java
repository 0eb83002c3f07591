/*
 * Entry point to the greenDAO database. It records schema version 1082, registers the nine DAO
 * classes whose configs form daoConfigMap, and builds DaoSession objects from that map. The nested
 * helpers open the SQLite file: OpenHelper creates every table on first open, and DevOpenHelper
 * answers any version change by dropping and recreating all tables, which loses stored rows.
 * Creating and dropping both go through createAllTables and dropAllTables, which call each DAO in
 * the same fixed order.
 */
package com.renlelin.app3.utils.communicator.generated;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * Master of DAO (schema version 1082): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both open helpers. Raising it makes the helper see a version change on the next
     * open, which under DevOpenHelper wipes every table.
     */
    public static final int SCHEMA_VERSION = 1082;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists false, an existing table makes the CREATE fail. With true, existing
        // tables and their rows are left as they are.
        GreenEntityTagDao.createTable(db, ifNotExists);
        GreenEntitySlideDao.createTable(db, ifNotExists);
        GreenEntityTrackDao.createTable(db, ifNotExists);
        GreenEntityCommentDao.createTable(db, ifNotExists);
        GreenEntityVideoDao.createTable(db, ifNotExists);
        GreenEntityGalleryDao.createTable(db, ifNotExists);
        GreenEntityContentDao.createTable(db, ifNotExists);
        GreenEntityTagReferenceDao.createTable(db, ifNotExists);
        GreenListItemDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        GreenEntityTagDao.dropTable(db, ifExists);
        GreenEntitySlideDao.dropTable(db, ifExists);
        GreenEntityTrackDao.dropTable(db, ifExists);
        GreenEntityCommentDao.dropTable(db, ifExists);
        GreenEntityVideoDao.dropTable(db, ifExists);
        GreenEntityGalleryDao.dropTable(db, ifExists);
        GreenEntityContentDao.dropTable(db, ifExists);
        GreenEntityTagReferenceDao.dropTable(db, ifExists);
        GreenListItemDao.dropTable(db, ifExists);
    }

    public static DaoSession newDevSession(Context context, String name) {
        // Opens the file read-write through DevOpenHelper, so a schema version change triggers its
        // drop-and-recreate upgrade at this point.
        org.greenrobot.greendao.database.Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Each registerDaoClass adds a config for that DAO to daoConfigMap. DaoSession looks up all
     * nine, so a DAO left out here makes the session constructor fail.
     */
    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(GreenEntityTagDao.class);
        registerDaoClass(GreenEntitySlideDao.class);
        registerDaoClass(GreenEntityTrackDao.class);
        registerDaoClass(GreenEntityCommentDao.class);
        registerDaoClass(GreenEntityVideoDao.class);
        registerDaoClass(GreenEntityGalleryDao.class);
        registerDaoClass(GreenEntityContentDao.class);
        registerDaoClass(GreenEntityTagReferenceDao.class);
        registerDaoClass(GreenListItemDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Defaults to a session-wide identity scope, so loading the same row twice in one session
        // returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(org.greenrobot.greendao.database.Database, boolean)} in {@link #onCreate(org.greenrobot.greendao.database.Database)}.
     */
    public abstract static class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a database that has no tables
            // yet.
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all tables on upgrade.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with ifExists true so that tables absent from the old schema do not fail the
            // upgrade; onCreate then recreates them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
