// Stands in for the old libGDX engine (0.9.x era). A horizontal slider whose knob follows the pointer and reports value changes.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Slider extends Actor {
	private SliderStyle style;
	private float min, max, steps, value;
	private ValueChangedListener listener;

	public Slider(float min, float max, float steps, SliderStyle style, String name) {
		super(name);
		this.style = style;
		this.steps = steps;
		setRange(min, max);
		width = getPrefWidth();
		height = getPrefHeight();
	}

	public void setRange(float min, float max) {
		if (min >= max) throw new IllegalArgumentException("min must be < max");
		this.min = min;
		this.max = max;
		value = Math.min(Math.max(value, min), max);
	}

	/** Sets the value (clamped to the range) and tells the listener when it changed. */
	public void setValue(float value) {
		value = Math.min(Math.max(value, min), max);
		if (value == this.value) return;
		this.value = value;
		if (listener != null) listener.changed(this, value);
	}

	public void setValueChangedListener(ValueChangedListener listener) {
		this.listener = listener;
	}

	private void calculateValue(float x) {
		float percent = width <= 0 ? 0 : Math.min(Math.max(x / width, 0), 1);
		float v = min + (max - min) * percent;
		if (steps > 0) v = min + Math.round((v - min) / steps) * steps;
		setValue(v);
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		calculateValue(x);
		return true;
	}

	@Override
	public void touchDragged(float x, float y, int pointer) {
		calculateValue(x);
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		calculateValue(x);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Only the knob is drawn in this stub. libGDX's Slider first draws the style's slider
		// nine-patch as the track under the knob, but here that patch only raises the preferred
		// height.
		if (style == null || style.knob == null) return;
		float knobX = (value - min) / (max - min) * (width - style.knob.getRegionWidth());
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(style.knob, x + knobX, y + (height - style.knob.getRegionHeight()) / 2);
	}

	@Override
	public Actor hit(float x, float y) {
		return inside(x, y) ? this : null;
	}

	@Override
	public float getPrefWidth() {
		return 140;
	}

	@Override
	public float getPrefHeight() {
		float h = style != null && style.knob != null ? style.knob.getRegionHeight() : 0;
		if (style != null && style.slider != null) h = Math.max(h, style.slider.getTotalHeight());
		return h;
	}

	public static class SliderStyle {
		public NinePatch slider;
		public TextureRegion knob;

		public SliderStyle() {
		}

	}

	public interface ValueChangedListener {
		void changed(Slider slider, float value);
	}
}
