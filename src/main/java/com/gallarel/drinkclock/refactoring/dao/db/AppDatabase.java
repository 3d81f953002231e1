/*
 * Holds the single xUtils DbManager for the "drank_new.db" database, which is built when the
 * singleton is first requested. The configuration turns on transactions at schema version 1, and
 * the upgrade listener only logs, so a version bump runs no migration.
 */
package com.gallarel.drinkclock.refactoring.dao.db;

import android.util.Log;

import org.xutils.DbManager;
import org.xutils.x;

public class AppDatabase {

    private final static String DB_NAME = "drank_new.db";
    private static final String TAG = AppDatabase.class.getSimpleName();

    private DbManager dbManager;

    public void init(){
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setAllowTransaction(true)
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        Log.d(TAG, "~~~ onUpgrade: db " + oldVersion + " -->> " + newVersion);
                    }
                });
        dbManager = x.getDb(config);
    }

    private AppDatabase(){
        init();
    }

    private static class AppDatabaseHolder {
        /**
         * The JVM runs this initializer once, on first access to the holder, so the constructor
         * and init run at the first getInstance call and not before.
         */
        private static AppDatabase instance = new AppDatabase();
    }

    public static AppDatabase getInstance(){
        return AppDatabaseHolder.instance;
    }

    public DbManager getDbManager() {
        // Throws instead of returning null; dbManager stays null only if init never assigned it.
        if (dbManager == null) {
            throw new IllegalStateException("DwDbManager haven't inited");
        }
        return dbManager;
    }
}
