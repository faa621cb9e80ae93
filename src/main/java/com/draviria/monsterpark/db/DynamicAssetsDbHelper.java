/*
 * Opens the game's SQLite database through ORMLite and shares helper instances across callers. One
 * cached helper serves NEW_DATABASE_NAME and a second serves any other name. Callers get instances
 * through getHelper. checkAndCloseHelper closes the current-database helper and drops it, while
 * clearHelper only drops the reference. When the database file is first created, the schema is
 * built by GenericDbHelper.updateSchema. An SQLException there is stored in Game.sqlException and
 * not thrown, so opening goes on.
 */
package com.draviria.monsterpark.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.GenericDbHelper;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class DynamicAssetsDbHelper extends OrmLiteSqliteOpenHelper {

    private static final int DATABASE_VERSION = 37;
    public static final String NEW_DATABASE_NAME = "monstercastle1.db";
    public static final String ORIGINAL_DATABASE_NAME = "monstercastle.db";
    public static final String[] OLD_DATABASE_NAMES = new String[]{"monstercastle0.db", "monstercastle.db"};
    /**
     * Only ever reset to zero here, when checkAndCloseHelper closes the current helper.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    private static DynamicAssetsDbHelper helper = null;
    /**
     * Created by the first request for any name other than NEW_DATABASE_NAME. After that it is
     * returned for every such name, so getHelper(c, "monstercastle0.db") followed by getHelper(c,
     * "monstercastle.db") yields the helper opened on monstercastle0.db.
     */
    private static DynamicAssetsDbHelper oldhelper = null;
    /**
     * Overwritten by each constructor and getHelper call, so it holds the most recently passed
     * context.
     */
    private static Context ctx = null;

    public DynamicAssetsDbHelper(Context context) {
        this(context, NEW_DATABASE_NAME);
    }

    public DynamicAssetsDbHelper(Context context, String databaseName) {

        super(context, databaseName, null, DATABASE_VERSION);
        ctx = context;
    }

    public synchronized static DynamicAssetsDbHelper getHelper(Context context) {
        return getHelper(context, NEW_DATABASE_NAME);
    }

    /**
     * Synchronized with getHelper, so a caller cannot receive the helper while it is being closed
     * and nulled here. The next getHelper call builds a new instance.
     */
    public synchronized static void checkAndCloseHelper() {
        if (helper != null) {
            helper.close();
            if (usageCounter != null) {
                usageCounter.set(0);
            }
            helper = null;
        }
    }

    public synchronized static DynamicAssetsDbHelper getHelper(Context context, String databaseName) {
        if (NEW_DATABASE_NAME.equals(databaseName)) {
            if (helper == null) {
                helper = new DynamicAssetsDbHelper(context, databaseName);
            }
            ctx = context;
            return helper;
        } else {
            if (oldhelper == null) {
                oldhelper = new DynamicAssetsDbHelper(context, databaseName);
            }
            ctx = context;
            return oldhelper;
        }
    }

    /**
     * Drops the cached current-database helper without closing it or resetting usageCounter. A
     * later getHelper then opens a fresh instance.
     */
    public synchronized static void clearHelper() {
        helper = null;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // update schema of all tables
        try {
            GenericDbHelper.updateSchema(connectionSource);
        } catch (SQLException e) {
            Game.sqlException = e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int old_db_version, int new_db_version) {

    }

    @Override
    public void close() {
        super.close();
    }

    public static int getDatabaseVersion() {
        return DATABASE_VERSION;
    }
}
