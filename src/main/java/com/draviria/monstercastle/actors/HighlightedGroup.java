/*
 * Draws the group as usual, then its animated children on top.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class HighlightedGroup extends AnimatedGroup {
	public HighlightedGroup(String id) {
		super(id);
	}


	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		drawAnimatedChildren(batch, parentAlpha, this);
	}

}
