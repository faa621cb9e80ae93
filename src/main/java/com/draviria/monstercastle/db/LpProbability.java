/*
 * Rolls a random lp bonus for an obstacle level from the lp_probabilities table, caching each
 * level's row, or a zero default, in a shared static map.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName = "lp_probabilities")
public class LpProbability extends BaseDaoEnabled<LpProbability, Integer> {

    @DatabaseField(columnName = "lp_probability_id", id = true)
    private int id;

    @DatabaseField
    private Integer monsterLevel;

    @DatabaseField
    private Float probability;

    @DatabaseField
    private Integer units;

    public LpProbability() {}

    public LpProbability(float probability, int units) {
        this.probability = probability;
        this.units = units;
    }

    /**
     * The row is looked up once per level, and a missing level caches the zero default so the
     * table is not queried again. With probability 0.25 and 3 units, a draw of 0.1 gives 3 and a
     * draw of 0.6 gives 0.
     */
    public static Integer getLpBonus(int obstacleLevel) {
        float randomNum = MonsterAnimation.random.nextFloat();
        LpProbability lpProbability = probabilityMap.get(obstacleLevel);
        if (lpProbability == null) {
          lpProbability =  getLpProbability(obstacleLevel);
            if (lpProbability == null) {
                lpProbability = defaultLpProbability;
            }
            probabilityMap.put(obstacleLevel, lpProbability);
        }
        return randomNum <= lpProbability.probability ? lpProbability.units : Integer.valueOf(0);
    }

    /**
     * Returns the first row whose monsterLevel matches, or null when none does or the query
     * throws.
     */
    private static LpProbability getLpProbability(int monsterLevel) {
        Dao dao = DbObjectCache.getDao(LpProbability.class, new Integer(1));
        QueryBuilder queryBuilder = dao.queryBuilder();
        Where where = queryBuilder.where();
        LpProbability lpProbability = null;
        try {
            where.eq(MONSTER_LEVEL_COLUMN, monsterLevel);
            List list = queryBuilder.query();
            lpProbability = list.size() > 0 ? (LpProbability)queryBuilder.query().get(0) : null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lpProbability;
    }

    /**
     * Probability 0 with 0 units, so a level without a row always yields 0, even for a draw of
     * exactly 0.
     */
    private static final LpProbability defaultLpProbability = new LpProbability(0, 0);
    private static final String MONSTER_LEVEL_COLUMN = "monsterLevel";
    /**
     * Public and static, so it is shared by all callers and holds one entry for each level
     * requested.
     */
    public static HashMap<Integer, LpProbability> probabilityMap = new HashMap<>();
}
