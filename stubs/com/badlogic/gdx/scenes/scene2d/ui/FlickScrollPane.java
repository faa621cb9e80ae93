// Stands in for the old libGDX engine (0.9.x era). Scrolls one child widget by dragging, with fling, friction and overscroll.
// Touches go to the widget under the pointer until the drag passes a small threshold; from then on it is a pan.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class FlickScrollPane extends Group {
	private static final float PAN_THRESHOLD = 10, FLING_TIME = 1f;
	private Actor widget;
	private float amountX, amountY, maxX, maxY, velocityX, velocityY, flingTimer;
	private boolean scrollX, scrollY, disableX, disableY, forceOverscrollX, forceOverscrollY, clamp = true;
	private boolean panning, touching;
	private float overscrollDistance = 50, overscrollSpeedMin = 30, overscrollSpeedMax = 200;
	private float downX, downY, lastX, lastY;
	private Actor childFocus;
	private int pointer = -1;
	private final Vector2 point = new Vector2();

	public FlickScrollPane() {
		this(null, null);
	}

	public FlickScrollPane(Actor widget, String name) {
		super(name);
		transform = false;
		setWidget(widget);
	}

	public void setWidget(Actor widget) {
		if (this.widget != null) removeActor(this.widget);
		this.widget = widget;
		if (widget != null) addActor(widget);
	}

	public Actor getWidget() {
		return widget;
	}

	/** Sizes the widget to at least the pane and places it at the scroll position. */
	@Override
	public void validate() {
		if (widget == null) return;
		widget.width = Math.max(width, widget.getPrefWidth());
		widget.height = Math.max(height, widget.getPrefHeight());
		maxX = widget.width - width;
		maxY = widget.height - height;
		scrollX = !disableX && (maxX > 0 || forceOverscrollX);
		scrollY = !disableY && (maxY > 0 || forceOverscrollY);
		widget.x = -amountX;
		widget.y = height - widget.height + amountY;
		widget.validate();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (flingTimer > 0) {
			float alpha = flingTimer / FLING_TIME;
			amountX -= velocityX * alpha * delta;
			amountY += velocityY * alpha * delta;
			flingTimer -= delta;
			if (clamp) clampOverscroll();
		}
		if (!touching && clamp) {
			amountX = springBack(amountX, maxX, delta);
			amountY = springBack(amountY, maxY, delta);
		}
		validate();
	}

	private float springBack(float amount, float max, float delta) {
		float over = amount < 0 ? -amount : amount > max ? amount - Math.max(max, 0) : 0;
		if (over == 0) return amount;
		float speed = overscrollSpeedMin + (overscrollSpeedMax - overscrollSpeedMin) * Math.min(1, over / overscrollDistance);
		float step = Math.min(over, speed * delta * 10);
		return amount < 0 ? amount + step : amount - step;
	}

	private void clampOverscroll() {
		amountX = Math.min(Math.max(amountX, -overscrollDistance), Math.max(maxX, 0) + overscrollDistance);
		amountY = Math.min(Math.max(amountY, -overscrollDistance), Math.max(maxY, 0) + overscrollDistance);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		validate();
		// In this stub the widget is drawn without being clipped to the pane's bounds, unlike
		// libGDX, whose scroll pane clips its children with a scissor rectangle.
		super.draw(batch, parentAlpha);
	}

	@Override
	public Actor hit(float x, float y) {
		if (!inside(x, y)) return null;
		validate();
		Actor hit = super.hit(x, y);
		return hit != null ? hit : this;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		if (this.pointer != -1) return false;
		validate();
		this.pointer = pointer;
		touching = true;
		panning = false;
		flingTimer = 0;
		downX = lastX = x;
		downY = lastY = y;
		velocityX = velocityY = 0;
		childFocus = null;
		Stage stage = getStage();
		if (super.touchDown(x, y, pointer) && stage != null) childFocus = stage.getTouchFocus(pointer);
		if (stage != null) stage.setTouchFocus(this, pointer);
		return true;
	}

	@Override
	public void touchDragged(float x, float y, int pointer) {
		if (pointer != this.pointer) return;
		if (!panning && (Math.abs(x - downX) > PAN_THRESHOLD || Math.abs(y - downY) > PAN_THRESHOLD) && (scrollX || scrollY)) {
			panning = true;
			childFocus = null;
		}
		if (panning) {
			float dx = x - lastX, dy = y - lastY;
			if (scrollX) amountX -= dx;
			if (scrollY) amountY += dy;
			if (clamp) clampOverscroll();
			velocityX = scrollX ? dx * 30 : 0;
			velocityY = scrollY ? dy * 30 : 0;
			validate();
		} else if (childFocus != null) {
			forward(childFocus, x, y);
			childFocus.touchDragged(point.x, point.y, pointer);
		}
		lastX = x;
		lastY = y;
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		if (pointer != this.pointer) return;
		this.pointer = -1;
		touching = false;
		if (panning) {
			panning = false;
			if (Math.abs(velocityX) > 50 || Math.abs(velocityY) > 50) flingTimer = FLING_TIME;
		} else if (childFocus != null) {
			forward(childFocus, x, y);
			childFocus.touchUp(point.x, point.y, pointer);
		}
		childFocus = null;
	}

	/** Converts pane coordinates into the given descendant's coordinates (into point). */
	private void forward(Actor actor, float x, float y) {
		point.set(x, y);
		localToStage(this, point);
		stageToLocal(actor, point);
	}

	public void setScrollingDisabled(boolean x, boolean y) {
		disableX = x;
		disableY = y;
	}

	public void setForceOverscroll(boolean x, boolean y) {
		forceOverscrollX = x;
		forceOverscrollY = y;
	}

	public void setClamp(boolean clamp) {
		this.clamp = clamp;
	}

	public void setupOverscroll(float distance, float speedMin, float speedMax) {
		overscrollDistance = distance;
		overscrollSpeedMin = speedMin;
		overscrollSpeedMax = speedMax;
	}

	public float getScrollY() {
		return amountY;
	}

	public void setScrollY(float pixels) {
		amountY = pixels;
	}

	public float getMaxY() {
		return maxY;
	}

	public float getScrollPercentY() {
		return maxY <= 0 ? 0 : Math.min(Math.max(amountY / maxY, 0), 1);
	}

	public void setScrollPercentY(float percent) {
		validate();
		amountY = maxY * percent;
	}

	public boolean isPanning() {
		return panning;
	}

	public boolean isFlinging() {
		return flingTimer > 0;
	}

	@Override
	public float getPrefWidth() {
		return widget == null ? 0 : widget.getPrefWidth();
	}

	@Override
	public float getPrefHeight() {
		return widget == null ? 0 : widget.getPrefHeight();
	}
}
