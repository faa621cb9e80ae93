// Stands in for the old libGDX engine (0.9.x era). Shows a nine-patch or region scaled and aligned inside its bounds; no GL, so drawing shows nothing.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Scaling;

public class Image extends Actor {
	private TextureRegion region;
	private NinePatch patch;
	private Scaling scaling;
	private int align = 1;
	private float imageX, imageY, imageWidth, imageHeight;
	private ClickListener clickListener;

	public Image() {
		this((TextureRegion) null, Scaling.stretch, 1, null);
	}

	public Image(Texture texture) {
		this(new TextureRegion(texture));
	}

	public Image(TextureRegion region) {
		this(region, Scaling.stretch, 1, null);
	}

	public Image(TextureRegion region, Scaling scaling, int align, String name) {
		super(name);
		this.region = region;
		this.scaling = scaling;
		this.align = align;
		pack();
	}

	public Image(NinePatch patch) {
		this(patch, Scaling.stretch, 1, null);
	}

	public Image(NinePatch patch, Scaling scaling, int align, String name) {
		super(name);
		this.patch = patch;
		this.scaling = scaling;
		this.align = align;
		pack();
	}

	/** Places the image inside the actor bounds following the scaling and alignment (1 center, 2 top, 4 bottom, 8 left, 16 right). */
	@Override
	public void validate() {
		float w = getPrefWidth(), h = getPrefHeight();
		if (patch != null || scaling == null || scaling == Scaling.stretch || w == 0 || h == 0) {
			w = width;
			h = height;
		} else if (scaling == Scaling.fit || scaling == Scaling.fill) {
			float ratio = w / h, target = height == 0 ? 0 : width / height;
			boolean byWidth = scaling == Scaling.fit ? target < ratio : target > ratio;
			float scale = byWidth ? width / w : height / h;
			w *= scale;
			h *= scale;
		}
		imageWidth = w;
		imageHeight = h;
		imageX = (align & 8) != 0 ? 0 : (align & 16) != 0 ? width - w : (width - w) / 2;
		imageY = (align & 4) != 0 ? 0 : (align & 2) != 0 ? height - h : (height - h) / 2;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		validate();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// This stub ignores rotation, scaleX, scaleY and the origin, whereas libGDX's Image draws
		// a region through the rotated and scaled batch.draw overload when any of them is set.
		if (patch != null) patch.draw(batch, x + imageX, y + imageY, imageWidth, imageHeight);
		else if (region != null) batch.draw(region, x + imageX, y + imageY, imageWidth, imageHeight);
	}

	@Override
	public Actor hit(float x, float y) {
		return inside(x, y) ? this : null;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		return clickListener != null;
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		if (clickListener != null && inside(x, y)) clickListener.click(this, x, y);
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setPatch(NinePatch patch) {
		this.patch = patch;
		if (patch != null) region = null;
	}

	public NinePatch getPatch() {
		return patch;
	}

	public void setRegion(TextureRegion region) {
		this.region = region;
		if (region != null) patch = null;
	}

	public TextureRegion getRegion() {
		return region;
	}

	public void setScaling(Scaling scaling) {
		this.scaling = scaling;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public void pack() {
		width = getPrefWidth();
		height = getPrefHeight();
	}

	@Override
	public float getPrefWidth() {
		if (patch != null) return patch.getTotalWidth();
		return region != null ? Math.abs(region.getRegionWidth()) : 0;
	}

	@Override
	public float getPrefHeight() {
		if (patch != null) return patch.getTotalHeight();
		return region != null ? Math.abs(region.getRegionHeight()) : 0;
	}

	public float getImageWidth() {
		validate();
		return imageWidth;
	}

	public float getImageHeight() {
		validate();
		return imageHeight;
	}
}
