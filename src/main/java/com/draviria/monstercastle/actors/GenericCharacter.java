/*
 * Holds a character's id, its animation types and the type now shown; GenericCharacterAnimator
 * reads and replaces currentAnimationType.
 */
package com.draviria.monstercastle.actors;

import java.util.List;

public class GenericCharacter {

	protected String characterId;
	protected List<AnimationType> animationTypes;
	protected AnimationType currentAnimationType;
	protected GenericCharacterAnimator animator;
	
	/**
	 * A null initial type picks a random entry, so the list must be non-empty then.
	 */
	public GenericCharacter(String characterId, AnimationType initialAnimationType, List<AnimationType> animationTypes){
		
		this.characterId = characterId;
		this.animationTypes = animationTypes;
		//Choose animation at random from the list
		if(initialAnimationType != null)
			this.currentAnimationType = initialAnimationType;
		else
			this.currentAnimationType = this.animationTypes.get((int)(this.animationTypes.size()*Math.random()));
	}
}
