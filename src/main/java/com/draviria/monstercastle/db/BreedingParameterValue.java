/*
 * One offspring monster type and its probability. The row links through breeding_parameter_id to
 * the BreedingParameter whose eager values collection contains it.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "breeding_parameter_values")
public class BreedingParameterValue extends BaseDaoEnabled<BreedingParameterValue, Integer>{
	@DatabaseField(id = true)
	public int id;
	
	@DatabaseField(foreign = true, columnName="breeding_parameter_id")
	public BreedingParameter breedingParameter;
	
	@DatabaseField()
	public String monsterType;
	
	@DatabaseField()
	public float probability;
	
	
}
