// Stands in for the old libGDX engine's table layout (EsotericSoftware tablelayout, 0.9.x era): one cell of a Table.
// Size values keep their string form ("200"); alignment bits: CENTER=1, TOP=2, BOTTOM=4, LEFT=8, RIGHT=16.
package com.esotericsoftware.tablelayout;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.TableLayout;

public class Cell<C extends Actor> {
	public static final int CENTER = 1, TOP = 2, BOTTOM = 4, LEFT = 8, RIGHT = 16;

	public String name;
	public C widget;
	public TableLayout layout;
	public String minWidth, minHeight, prefWidth, prefHeight, maxWidth, maxHeight;
	public Float padTop, padLeft, padBottom, padRight, spaceTop, spaceLeft, spaceBottom, spaceRight;
	public Float fillX, fillY;
	public Integer align, expandX, expandY, colspan;
	public Boolean ignore;
	/** Place in the grid and bounds of the widget, set by the layout. */
	public int column, row;
	public boolean endRow;
	public float widgetX, widgetY, widgetWidth, widgetHeight;

	public Cell() {
	}

	public Cell(TableLayout layout) {
		this.layout = layout;
	}

	/** Copies every value that is set on the other cell. */
	public void merge(Cell<?> other) {
		if (other == null) return;
		if (other.minWidth != null) minWidth = other.minWidth;
		if (other.minHeight != null) minHeight = other.minHeight;
		if (other.prefWidth != null) prefWidth = other.prefWidth;
		if (other.prefHeight != null) prefHeight = other.prefHeight;
		if (other.maxWidth != null) maxWidth = other.maxWidth;
		if (other.maxHeight != null) maxHeight = other.maxHeight;
		if (other.padTop != null) padTop = other.padTop;
		if (other.padLeft != null) padLeft = other.padLeft;
		if (other.padBottom != null) padBottom = other.padBottom;
		if (other.padRight != null) padRight = other.padRight;
		if (other.spaceTop != null) spaceTop = other.spaceTop;
		if (other.spaceLeft != null) spaceLeft = other.spaceLeft;
		if (other.spaceBottom != null) spaceBottom = other.spaceBottom;
		if (other.spaceRight != null) spaceRight = other.spaceRight;
		if (other.fillX != null) fillX = other.fillX;
		if (other.fillY != null) fillY = other.fillY;
		if (other.align != null) align = other.align;
		if (other.expandX != null) expandX = other.expandX;
		if (other.expandY != null) expandY = other.expandY;
		if (other.colspan != null) colspan = other.colspan;
		if (other.ignore != null) ignore = other.ignore;
	}

	public C getWidget() {
		return widget;
	}

	/** Replaces the widget in place (the old one leaves the table, the new one joins it). */
	@SuppressWarnings("unchecked")
	public Cell<C> setWidget(Object widget) {
		if (layout != null) layout.replaceWidget(this, (Actor) widget);
		else this.widget = (C) widget;
		return this;
	}

	@SuppressWarnings("unchecked")
	public void setWidgetOnly(Actor widget) {
		this.widget = (C) widget;
	}

	public String getName() {
		return name;
	}

	public String getPrefHeight() {
		return prefHeight;
	}

	public String getMaxWidth() {
		return maxWidth;
	}

	public int getColspan() {
		return colspan == null ? 1 : colspan;
	}

	public boolean getIgnore() {
		return ignore != null && ignore;
	}

	private Cell<C> changed() {
		if (layout != null) layout.invalidate();
		return this;
	}

	/** Sets min, pref and max width. */
	public Cell<C> width(int width) {
		minWidth = prefWidth = maxWidth = String.valueOf(width);
		return changed();
	}

	public Cell<C> height(int height) {
		minHeight = prefHeight = maxHeight = String.valueOf(height);
		return changed();
	}

	public Cell<C> minWidth(int width) {
		minWidth = String.valueOf(width);
		return changed();
	}

	public Cell<C> prefWidth(int width) {
		prefWidth = String.valueOf(width);
		return changed();
	}

	public Cell<C> prefSize(int size) {
		return prefSize(size, size);
	}

	public Cell<C> prefSize(int width, int height) {
		prefWidth = String.valueOf(width);
		prefHeight = String.valueOf(height);
		return changed();
	}

	public Cell<C> padTop(int pad) {
		padTop = (float) pad;
		return changed();
	}

	public Cell<C> padLeft(int pad) {
		padLeft = (float) pad;
		return changed();
	}

	public Cell<C> padBottom(int pad) {
		padBottom = (float) pad;
		return changed();
	}

	public Cell<C> padRight(int pad) {
		padRight = (float) pad;
		return changed();
	}

	public Cell<C> space(int space) {
		return space(space, space, space, space);
	}

	public Cell<C> space(int top, int left, int bottom, int right) {
		spaceTop = (float) top;
		spaceLeft = (float) left;
		spaceBottom = (float) bottom;
		spaceRight = (float) right;
		return changed();
	}

	public Cell<C> spaceRight(int space) {
		spaceRight = (float) space;
		return changed();
	}

	public Cell<C> colspan(int colspan) {
		this.colspan = colspan;
		return changed();
	}

	public Cell<C> align(Integer align) {
		this.align = align;
		return changed();
	}

	/** Words "center", "top", "bottom", "left", "right", combined with spaces or commas. */
	public Cell<C> align(String align) {
		return align(TableLayout.parseAlign(align));
	}

	public Cell<C> center() {
		return align(CENTER);
	}

	public Cell<C> expandX() {
		expandX = 1;
		return changed();
	}

	public Cell<C> fill() {
		fillX = fillY = 1f;
		return changed();
	}

	/** An ignored cell keeps its widget but takes no part in the layout. */
	public Cell<C> ignore() {
		return ignore(true);
	}

	public Cell<C> ignore(boolean ignore) {
		this.ignore = ignore;
		return changed();
	}

	public static float f(Float value) {
		return value == null ? 0 : value;
	}
}
