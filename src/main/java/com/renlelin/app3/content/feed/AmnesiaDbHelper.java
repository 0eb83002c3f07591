package com.renlelin.app3.content.feed;

import android.content.Context;

import com.renlelin.app3.utils.communicator.generated.DaoMaster;

/**
 * Opens the "amnesia" cache database. As a DevOpenHelper it drops and recreates every table on a
 * schema upgrade.
 */
public class AmnesiaDbHelper extends DaoMaster.DevOpenHelper {

    public static final String DB_NAME = "amnesia";

    public AmnesiaDbHelper(Context context) {
        super(context, DB_NAME);
    }
}
