/*
 * A group that draws its children without a transform of its own. It offers subclasses a helper
 * that draws the animations of a given group's direct children that are AnimatedActors.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.general.AnimatedActor;

import java.util.List;

public class AnimatedGroup extends Group{
	
	public AnimatedGroup(String bgGroupName) {
		super(bgGroupName);
		// With transform off, scene2d draws the children at the group's offset without pushing a
		// transform matrix, so rotation and scale of the group are not applied.
		transform = false;
	}
	
	public void draw (SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}
	
	/**
	 * Only direct children are visited; nested groups' animated actors are not reached. Other
	 * actor types are skipped.
	 */
	protected void drawAnimatedChildren (SpriteBatch batch, float parentAlpha, Group group) {
		List<Actor> actors = group.getActors();
		
		for (int i = 0; i < actors.size(); i++) {
			Actor actor = actors.get(i);
			if (actor instanceof AnimatedActor) {
				AnimatedActor animatedActor = (AnimatedActor)actor;
				animatedActor.drawAnimations(batch, parentAlpha);
			}
		}
	}
}
