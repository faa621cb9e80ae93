/*
 * Keeps one market-version number in the market_version table under row key 1. getVersion reads
 * that row and returns 0 when the row is absent or the query throws. updateVersion writes the row
 * with createOrUpdate, so the first call inserts it and later calls overwrite it.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable(tableName = "market_version")
public class MarketVersion extends BaseDaoEnabled<MarketVersion, Integer> {
    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    public long version;

    MarketVersion() {
    }

    public MarketVersion(int id, Integer version) {
        this.id = 1;
        this.version = version;
    }

    public static long getVersion() {
        MarketVersion latestVersion;
        try {
            latestVersion = getDao().queryForId(1);
            if (latestVersion != null) {
                return latestVersion.version;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Zero is the answer both for a missing row and for a failed query.
        return 0;
    }

    public static Dao<MarketVersion, Integer> getDao() {
        return DbObjectCache.getDao(MarketVersion.class, 1);
    }

    public static void updateVersion(Integer version) {
        try {
            getDao().createOrUpdate(new MarketVersion(1, version));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
