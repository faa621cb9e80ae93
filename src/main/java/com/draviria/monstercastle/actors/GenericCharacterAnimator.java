/*
 * Draws an atlas animation for a GenericCharacter and, every 5 to 9 seconds, switches it to
 * another random animation type, updating the character's current type.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.draviria.general.Direction;
import com.draviria.monstercastle.db.CharacterAnimation;

public class GenericCharacterAnimator extends AtlasAnimator {

	protected int nextTime;
	protected GenericCharacter character;
	
	public GenericCharacterAnimator(GenericCharacter parent, String actorId, CharacterAnimation animation, float offsetX, float offsetY, Direction direction, float scale, float rotation){
		super(actorId, animation, offsetX, offsetY, scale, rotation, direction);
		character = parent;
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		
		// Whole seconds from the wall clock, not server time.
		int currentTime = (int) (System.currentTimeMillis() / 1000);

		if (currentTime > nextTime) {
			// On the first draw nextTime is 0, so the animation is only scheduled, not changed.
			if (nextTime != 0) {
				//changing state for next iteration
				setCurrentAnimation(getNewAnimation());
			}

			// The random part truncates to 0..4, so the next change comes 5 to 9 seconds later.
			nextTime = currentTime + 5 + (int) (Math.random()
					* (10 - 5));
		}
		super.draw(batch, parentAlpha);
	}
	
	protected CharacterAnimation getNewAnimation(){
		CharacterAnimation newAnimation;
		
		if(character.animationTypes.size() == 0){
			// An empty list yields null as the animation passed to setCurrentAnimation.
			newAnimation = null;
		} else {
			int animationIndex =(int) (Math.random() * (character.animationTypes.size()));
			
			
			// A pick equal to the current type moves one step on, wrapping past the end to 0; with
			// a single type the same type comes back.
			if(character.animationTypes.get(animationIndex).equals(character.currentAnimationType)){
				animationIndex +=1;
			}
			
			if(animationIndex == character.animationTypes.size())
				animationIndex = 0;
			
			character.currentAnimationType = character.animationTypes.get(animationIndex);
			newAnimation = CharacterAnimation.getAnimation(character.characterId, character.currentAnimationType.toString());
		}
			
			return newAnimation;
	}
	
}
