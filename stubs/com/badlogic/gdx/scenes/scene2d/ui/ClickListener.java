// Stands in for the old libGDX engine (0.9.x era). Told when a pointer goes down and then up over a widget.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface ClickListener {
	void click(Actor actor, float x, float y);
}
