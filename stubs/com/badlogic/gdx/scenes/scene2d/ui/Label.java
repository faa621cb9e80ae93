// Stands in for the old libGDX engine (0.9.x era). Text in a BitmapFont with its own colour, alignment and optional wrap; no GL, so drawing shows nothing.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Label extends Actor {
	private LabelStyle style;
	private CharSequence text = "";
	private final Color fontColor = new Color(1, 1, 1, 1);
	private int labelAlign = 8, lineAlign = 8;
	private boolean wrap;

	public Label(CharSequence text, LabelStyle style) {
		this(text, style, null);
	}

	public Label(CharSequence text, LabelStyle style, String name) {
		super(name);
		setStyle(style);
		setText(text);
		width = getPrefWidth();
		height = getPrefHeight();
	}

	public Label(CharSequence text, String fontName, Color color, Skin skin) {
		this(text, new LabelStyle(skin.getFont(fontName), color));
	}

	public void setStyle(LabelStyle style) {
		this.style = style;
		if (style != null && style.fontColor != null) fontColor.set(style.fontColor);
	}

	public LabelStyle getStyle() {
		return style;
	}

	public void setText(CharSequence text) {
		this.text = text == null ? "" : text;
	}

	public CharSequence getText() {
		return text;
	}

	public void setColor(Color color) {
		fontColor.set(color);
	}

	public Color getColor() {
		return fontColor;
	}

	public void setAlignment(int align) {
		setAlignment(align, align);
	}

	public void setAlignment(int labelAlign, int lineAlign) {
		this.labelAlign = labelAlign;
		this.lineAlign = lineAlign;
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	/** Text bounds: wrapped to the width when wrapping, one line per newline otherwise. */
	private BitmapFont.TextBounds bounds() {
		if (style == null || style.font == null) return null;
		if (wrap && width > 0) return style.font.getWrappedBounds(text, width);
		return style.font.getMultiLineBounds(text);
	}

	@Override
	public float getPrefWidth() {
		if (wrap) return 0;
		BitmapFont.TextBounds bounds = bounds();
		return bounds == null ? 0 : bounds.width;
	}

	@Override
	public float getPrefHeight() {
		BitmapFont.TextBounds bounds = bounds();
		return bounds == null ? 0 : bounds.height;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (style == null || style.font == null) return;
		float textHeight = getPrefHeight(), textWidth = wrap ? width : getPrefWidth();
		float tx = (labelAlign & 8) != 0 ? 0 : (labelAlign & 16) != 0 ? width - textWidth : (width - textWidth) / 2;
		float ty = (labelAlign & 2) != 0 ? height : (labelAlign & 4) != 0 ? textHeight : (height + textHeight) / 2;
		style.font.setColor(fontColor.r * color.r, fontColor.g * color.g, fontColor.b * color.b, fontColor.a * color.a * parentAlpha);
		// The stub stores lineAlign but never reads it and draws all the text with one font.draw
		// call at the label alignment, whereas libGDX's Label uses lineAlign to align each wrapped
		// or multi-line line within the text block.
		style.font.draw(batch, text, x + tx, y + ty);
	}

	@Override
	public Actor hit(float x, float y) {
		return inside(x, y) ? this : null;
	}

	public static class LabelStyle {
		public BitmapFont font;
		public Color fontColor;

		public LabelStyle() {
		}

		public LabelStyle(BitmapFont font, Color fontColor) {
			this.font = font;
			this.fontColor = fontColor;
		}
	}
}
