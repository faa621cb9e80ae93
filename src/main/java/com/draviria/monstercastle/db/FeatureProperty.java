/*
 * Maps feature_properties rows and turns lists of feature names into their strength or weakness
 * texts. It uses a static map filled from the table when first needed. Output lists keep the
 * input's size and order.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName="feature_properties")
public class FeatureProperty extends BaseDaoEnabled<FeatureProperty, String>
{
	public FeatureProperty() {
		
	}
	@DatabaseField(id=true)
	public String feature;

	@DatabaseField
	public String strength;
	
	@DatabaseField
	public String weakness;
	/**
	 * Filled only while empty, so an empty table is queried again on every call; once filled, the
	 * map is never refreshed.
	 */
	public  static HashMap<String, FeatureProperty> allProps=new HashMap<String, FeatureProperty>();
	
	public static List<String> getAllStrengths(List<String> features) {
		getAllFeatureProps();
		List<String> strength = new ArrayList<String>();
		for(String feature:features)
		{
			// An unknown feature is passed through as its own name, and a null feature as the text
			// "null".
			if(allProps.get(feature)==null) {
				if(feature==null)
					strength.add("null");
				else
					strength.add(feature);
			} else {
				strength.add(allProps.get(feature).strength);
			}
		}
		return strength ;
	}
	
	public static List<String> getAllWeaknesses(List<String> features) {
		getAllFeatureProps();
		List<String> weaknesses = new ArrayList<String>();
		for(String feature:features)
		{
			FeatureProperty prop = allProps.get(feature);
			if(prop == null)
				weaknesses.add(feature == null ? "null" : feature);
			else
				weaknesses.add(prop.weakness);
		}
		return weaknesses ;
	}
	
	private static void getAllFeatureProps(){
		if(allProps.keySet().isEmpty())
		{
			Dao<FeatureProperty,String> dao= DbObjectCache.getDao(FeatureProperty.class, "");
			try {
				for(FeatureProperty f:dao.queryForAll()){
					allProps.put(f.feature, f);}
				} catch (SQLException e) {
				
				e.printStackTrace();
			}
		}
	}
	
	
}
