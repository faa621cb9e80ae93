/*
 * A group that can insert an actor beneath its existing children. While visiting a neighbour, it
 * refuses Image actors.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.draviria.general.Config;

import java.util.ArrayList;
import java.util.List;

public class AnimationGroup extends Group {

	public AnimationGroup() {}

	/**
	 * Adds the new actor first, then removes and re-adds each earlier child. This leaves the new
	 * one first in draw order, so it is drawn under the rest.
	 */
	public void addActorAtBottom(Actor actor) {
		List<Actor> oldActors = new ArrayList<Actor>(super.getActors());
		addActor(actor);
		for(Actor oactor : oldActors) {
			super.removeActor(oactor);
			addActor(oactor);
		}
	}

	public void addActor(Actor actor) {
		if(!Config.VISITING_NEIGHBOR || !(actor instanceof Image)) {
			super.addActor(actor);
		}
	}

}
