// Stands in for the old libGDX engine (0.9.x era). A table drawn with an up/down/checked nine-patch that reports clicks to its ClickListener.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;

public class Button extends Table {
	private ButtonStyle style;
	private boolean isChecked, isPressed;

	public Button(ButtonStyle style) {
		this(style, null);
	}

	public Button(ButtonStyle style, String name) {
		super(name);
		setStyle(style);
		width = getPrefWidth();
		height = getPrefHeight();
	}

	public void setStyle(ButtonStyle style) {
		this.style = style;
		setBackground(style == null ? null : isPressed && style.down != null ? style.down : isChecked && style.checked != null ? style.checked : style.up);
		invalidateHierarchy();
	}

	public ButtonStyle getStyle() {
		return style;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		setStyle(style);
	}

	/**
	 * The style's pressedOffsetX and pressedOffsetY are never read here, so a pressed button's
	 * content does not shift, unlike libGDX, whose Button offsets its children by them while
	 * pressed.
	 */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (style != null) {
			NinePatch patch = isPressed && style.down != null ? style.down : isChecked && style.checked != null ? style.checked : style.up;
			if (patch != getBackground()) setBackground(patch);
		}
		super.draw(batch, parentAlpha);
	}

	@Override
	public Actor hit(float x, float y) {
		return inside(x, y) ? this : null;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		isPressed = true;
		return true;
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		isPressed = false;
		if (inside(x, y)) {
			ClickListener listener = getClickListener();
			if (listener != null) listener.click(this, x, y);
		}
	}

	public static class ButtonStyle {
		public NinePatch down, up, checked;
		public float pressedOffsetX, pressedOffsetY;

		public ButtonStyle() {
		}

	}
}
