/*
 * Opens a named SQLite database through greenDAO's generated CommunicatorDaoMaster helper and
 * builds its tables when the database is first created.
 */
package com.renlelin.app3.content.feed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renlelin.app3.utils.communicator.persisted.CommunicatorDaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the persistent settings/stats database; tables are created on first open.
 */
public class MnemonicDbHelper extends CommunicatorDaoMaster.OpenHelper {

    public MnemonicDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onCreate(Database db) {
        // false creates the tables without an existence check, which is enough because onCreate
        // runs only for a new database.
        CommunicatorDaoMaster.createAllTables(db, false);
    }
}
