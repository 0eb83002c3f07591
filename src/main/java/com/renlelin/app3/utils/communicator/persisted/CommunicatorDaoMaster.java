/*
 * Registers the GreenSettingsDao and GreenStatsDao classes against a greenDAO database at schema
 * version 2001, and hands out sessions that build both DAOs from the config map those
 * registrations fill. createAllTables creates both tables. OpenHelper passes the same version
 * number to greenDAO's open helper, so the stored schema version matches the version the master
 * was built with.
 */
package com.renlelin.app3.utils.communicator.persisted;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.StandardDatabase;

public class CommunicatorDaoMaster extends org.greenrobot.greendao.AbstractDaoMaster {

    public CommunicatorDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public CommunicatorDaoMaster(org.greenrobot.greendao.database.Database db) {
        // Keep this version equal to the one in OpenHelper. Each registerDaoClass call adds an
        // entry to daoConfigMap, which newSession passes on to every session it creates.
        super(db, 2001);
        registerDaoClass(GreenSettingsDao.class);
        registerDaoClass(GreenStatsDao.class);
    }

    @Override
    public CommunicatorDaoSession newSession() {
        return new CommunicatorDaoSession(db, org.greenrobot.greendao.identityscope.IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public CommunicatorDaoSession newSession(org.greenrobot.greendao.identityscope.IdentityScopeType type) {
        return new CommunicatorDaoSession(db, type, daoConfigMap);
    }

    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        GreenSettingsDao.createTable(db, ifNotExists);
        GreenStatsDao.createTable(db, ifNotExists);
    }

    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 2001);
        }
    }

}
