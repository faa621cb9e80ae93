/*
 * Looks up the lp cost for a monster level in the lp_costs table, with no caching, so every call
 * runs a fresh query.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "lp_costs")
public class LpCost extends BaseDaoEnabled<LpCost, Integer> {

    @DatabaseField(columnName = "lp_cost_id", id = true)
    private int id;

    @DatabaseField
    private Integer monsterLevel;

    @DatabaseField
    private Integer lp;

    private static final String MONSTER_LEVEL_COLUMN = "monsterLevel";

    /**
     * Returns 0 when no row matches the level or the query fails.
     */
    public static int getLpCost(int monsterLevel) {
        LpCost lpCost = getLpCostFromDb(monsterLevel);
        return lpCost != null ? lpCost.lp : 0;
    }

    /**
     * Filters on the monsterLevel column and returns the first matching row, or null when there is
     * none or an SQLException is caught and printed.
     */
    private static LpCost getLpCostFromDb(int monsterLevel) {
        Dao dao = DbObjectCache.getDao(LpCost.class, new Integer(1));
        QueryBuilder queryBuilder = dao.queryBuilder();
        Where where = queryBuilder.where();
        LpCost lpCost = null;
        try {
            where.eq(MONSTER_LEVEL_COLUMN, monsterLevel);
            List list = queryBuilder.query();
            lpCost = list.size() > 0 ? (LpCost)queryBuilder.query().get(0) : null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lpCost;
    }
}
