/*
 * Holds reel motion fields, a symbol array and positions, but draws nothing, and hit() always
 * returns null, so it never takes touch input.
 */
package com.draviria.monstercastle.slots;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.general.TextureAssetImage;

public class SlotWheel extends TextureAssetImage {
	/**
	 * Its state field uses SlotWheelState, not this nested enum.
	 */
	public enum State {
		Stopped,
		Starting,
		Started,
		Stopping, Reversing
	}
	
	public SlotWheelState state;
	public float maxVelocity = 25;
	public float velocity;
	public float acceleration = 15;
	public float deceleration = 8;
	public float stopSpeed = 4;
	public int cheatSymbol = -1;
	public float position;
	public float endPosition;
	public Symbol[] symbols;
	public float rollbackStartPosition;

    @Override
    public Actor hit(float x, float y) {
        return null;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {

    }
}
