// Stands in for the old libGDX engine (0.9.x API): cached text of a BitmapFont at a position. It keeps the text,
// position, colour and bounds; drawing does nothing visible.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;

public class BitmapFontCache {
	private final BitmapFont font;
	private final Color color = new Color(1, 1, 1, 1);
	private final TextBounds textBounds = new TextBounds();
	private CharSequence text = "";
	private float x, y;

	public BitmapFontCache (BitmapFont font) {
		this.font = font;
	}

	public TextBounds setText (CharSequence str, float x, float y) {
		this.text = str;
		this.x = x;
		this.y = y;
		textBounds.set(font.getBounds(str));
		return textBounds;
	}

	public void draw (SpriteBatch spriteBatch) {
		font.draw(spriteBatch, text, x, y);
	}

	public void setColor (Color tint) {
		color.set(tint);
	}

	public Color getColor () {
		return color;
	}

	public TextBounds getBounds () {
		return textBounds;
	}

	public BitmapFont getFont () {
		return font;
	}
}
