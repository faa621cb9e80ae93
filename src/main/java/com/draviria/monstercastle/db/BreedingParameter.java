/*
 * Maps an ordered pair of parent monster types to offspring probabilities by monster type. The
 * values come from a breeding_parameters row and its child breeding_parameter_values, and each
 * result is memoised in a static map under the key "parent1-parent2". Because the key is ordered,
 * ("a","b") and ("b","a") are cached separately.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.HashMap;

@DatabaseTable(tableName = "breeding_parameters")
public class BreedingParameter extends BaseDaoEnabled<BreedingParameter, Integer> {

	@DatabaseField(id = true)
	public int id;

	@DatabaseField()
	public String parentMonster1;

	@DatabaseField()
	public String parentMonster2;


	public static String MONSTER1_TYPE = "parentMonster1";
	public static String MONSTER2_TYPE = "parentMonster2";

	/**
	 * Eager loading fills this collection together with its parent row, so getProbabilityMap can
	 * iterate it without issuing further queries.
	 */
	@ForeignCollectionField(eager = true)
	public java.util.Collection<BreedingParameterValue> values;
	
	public static HashMap<String, HashMap<String, Float> > probabilityMap;

	/**
	 * On a cache hit this returns the stored map itself, so callers share one instance. Otherwise
	 * it builds a map from monsterType to probability, caches it and returns it. If two rows have
	 * the same monster type, the later one wins.
	 */
	public static HashMap<String, Float> getProbabilityMap(String parent1, String parent2){
		if(probabilityMap != null){
			HashMap<String, Float> probabilities = probabilityMap.get(parent1+"-"+parent2);
			if(probabilities != null){
				return probabilities;
			}
		}
		
		if(probabilityMap == null) {
			probabilityMap = new HashMap<String, HashMap<String, Float>>();
		}
		HashMap<String, Float> probabilities = new HashMap<String, Float>();
		BreedingParameter bp = null;
		try {
			bp = AssetHelper.getBreedingParameter(parent1, parent2);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for(BreedingParameterValue value : bp.values){
			probabilities.put(value.monsterType, value.probability);
		}
		
		probabilityMap.put(parent1+"-"+parent2, probabilities);
		return probabilities;
		
	}
}
