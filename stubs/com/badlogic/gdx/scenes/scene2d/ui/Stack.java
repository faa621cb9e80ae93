// Stands in for the old libGDX engine (0.9.x era). A group whose children all fill its bounds, one over another.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class Stack extends Group {
	public Stack() {
		super();
		transform = false;
	}

	public Stack(String name) {
		super(name);
		transform = false;
	}

	@Override
	public void validate() {
		for (Actor child : getActors()) {
			child.x = 0;
			child.y = 0;
			child.width = width;
			child.height = height;
			child.validate();
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		validate();
		super.draw(batch, parentAlpha);
	}

	@Override
	public Actor hit(float x, float y) {
		validate();
		return super.hit(x, y);
	}

	@Override
	public float getPrefWidth() {
		float w = 0;
		for (Actor child : getActors())
			w = Math.max(w, child.getPrefWidth());
		return w;
	}

	@Override
	public float getPrefHeight() {
		float h = 0;
		for (Actor child : getActors())
			h = Math.max(h, child.getPrefHeight());
		return h;
	}
}
