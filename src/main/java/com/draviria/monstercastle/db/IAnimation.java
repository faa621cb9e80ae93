/*
 * Describes a named frame animation: frame count, frame rate, walkability, step size and its atlas
 * asset.
 */
package com.draviria.monstercastle.db;

import com.draviria.monstercastle.assets.AtlasAnimationAsset;

public interface IAnimation {
	
	String getName();
	
	int getTotalFrames();
	
	int getFPS(); 
	
	boolean isWalkable();
	
	float getStepSize(); 
	
	AtlasAnimationAsset getAnimationAsset();
}
