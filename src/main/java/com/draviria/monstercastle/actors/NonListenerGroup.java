/*
 * Scene2d group that ignores touch, skips transform math and does nothing in act.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.scenes.scene2d.Group;

public class NonListenerGroup extends Group {

	public NonListenerGroup(String name) {
		super(name);
		touchable = false;
		transform = false;
	}
	
	@Override
	public void act(float delta) {
		
	}

}
