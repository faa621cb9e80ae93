/*
 * Attaches looping construction-worker animations to a building actor and removes them again. A
 * first worker is always added, and a second, mirrored worker is added on the right edge only when
 * the building spans more than one tile. The second worker picks its next animation by avoiding
 * both its own current type and the first worker's current type, so the two workers tend to show
 * different actions.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.draviria.general.AnimatedActor;
import com.draviria.general.Direction;
import com.draviria.monstercastle.assets.AtlasAnimationAsset;
import com.draviria.monstercastle.db.CharacterAnimation;

import java.util.ArrayList;
import java.util.Arrays;

public class ConstructionAnimationHandler {

	private static final String CONSTRUCTION = "construction";
	private static final String CONSTRUCTIONMINION_ID = "constructionminion";
	
	/**
	 * Each animator is named "construction1" or "construction2" by appending the number to
	 * CONSTRUCTION, and removeConstructionAnimators relies on exactly these names.
	 */
	public static void addConstructionAnimators(final AnimatedActor pactor) {
		final GenericCharacter minion = new GenericCharacter(CONSTRUCTIONMINION_ID, null, new ArrayList<AnimationType>(Arrays.asList(AnimationType.HAMMERING, AnimationType.PAINTING, AnimationType.SAWING)));
		// The animation for the first worker's starting type is also handed to the second worker,
		// so both begin with the same clip.
		CharacterAnimation defaultAnimation = CharacterAnimation.getAnimation(minion.characterId, minion.currentAnimationType.toString());
		minion.animator = new GenericCharacterAnimator(minion, CONSTRUCTION + 1, defaultAnimation, 0, 0, Direction.LEFT, 0, 256);
		pactor.animations.addActor(minion.animator);
		if (pactor.getTilesX() > 1) {
			final GenericCharacter minion2 = new GenericCharacter(CONSTRUCTIONMINION_ID, null, new ArrayList<AnimationType>(Arrays.asList(AnimationType.HAMMERING, AnimationType.PAINTING, AnimationType.SAWING)));
			// The second worker gets an x range from width - 256 to width, which places it on the
			// right edge. For a 512-wide building, that range is 256 to 512.
			minion2.animator = new GenericCharacterAnimator(minion2, CONSTRUCTION + 2, defaultAnimation, pactor.width - 256, 0, Direction.LEFT, pactor.width - 256, pactor.width) {
				@Override
				protected CharacterAnimation getNewAnimation() {
					CharacterAnimation animation;
					if (minion2.animationTypes.size() == 0)
						animation = null;
					else {
						// The pick starts at a random index, then steps forward at most twice,
						// wrapping at the end. For example, with [HAMMERING, PAINTING, SAWING],
						// start 0, own type HAMMERING and partner type PAINTING, the index goes 0
						// → 1 → 2 and SAWING is chosen.
						int index = (int) (Math.random() * minion2.animationTypes.size());
						for (int k = 0; k < 2; k++) {
							if (minion2.animationTypes.get(index).equals(minion2.currentAnimationType) || minion2.animationTypes.get(index).equals(minion.currentAnimationType)) 
								index++;
							if (index == minion2.animationTypes.size())
								index = 0;
						}
						
						minion2.currentAnimationType = minion2.animationTypes.get(index);
						animation = CharacterAnimation.getAnimation(minion2.characterId, minion2.currentAnimationType.toString());
					}
					return animation;
				}
				
				@Override
				public float getStepSize(AtlasAnimationAsset animationAsset) {
					// A step size of zero is reported for this worker.
					return 0;
				}
				
				@Override
				public boolean isWalkable(AtlasAnimationAsset animationAsset) {
					return true;
				}
				
				@Override
				public void draw(SpriteBatch batch, float parentAlpha) {
					super.draw(batch, parentAlpha);
				}
			};
			// This forces every frame of the second worker to be drawn mirrored.
			minion2.animator.alwaysFlipped = true;
			pactor.animations.addActor(minion2.animator);
		}
	}
	
	public static void removeConstructionAnimators(AnimatedActor pactor) {
		pactor.removeAnimator(CONSTRUCTION + 1);
		// The same tile check as when adding is used, so only an animator that was actually
		// created is removed.
		if (pactor.getTilesX() > 1) {
			pactor.removeAnimator(CONSTRUCTION + 2);
		}
	}
}
