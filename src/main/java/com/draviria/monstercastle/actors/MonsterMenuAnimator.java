/*
 * Draws menu monster animations scaled about their centre. Each position getter subtracts half the
 * size gained from scaling, so the scaled frame stays centred on its unscaled spot.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.draviria.monstercastle.db.IAnimation;

public class MonsterMenuAnimator extends AtlasAnimator {

	public MonsterMenuAnimator(String fType, IAnimation animationPath,
			float assetImageX, float assetImageY)
	{
		super(fType, animationPath, assetImageX, assetImageY);
	}

	/**
	 * Over ride it so that the animations are centered in the x as well.
	 */
	@Override
	public float getUpdatedX(boolean isSightSeeing) {
		TextureAtlas.AtlasRegion animatedImage = (TextureAtlas.AtlasRegion)this.currentAnimationFrame;
		float updatedX =  super.getUpdatedX(isSightSeeing);
		
		if (animatedImage != null)
		{
			// Example: region width 100 at scaleX 1.5 grows by 50, so x shifts left by 25; with no
			// frame, the base x is returned.
			float dx = (Math.abs(animatedImage.getRegionWidth()) * (scaleX - 1.0f))/2;
			updatedX -= dx;
		}
		return updatedX;
	}

	@Override
	public float getUpdatedY() {
		TextureAtlas.AtlasRegion animatedImage = (TextureAtlas.AtlasRegion)this.currentAnimationFrame;
		float updatedY = super.getUpdatedY();
		if (animatedImage != null)
		{
			float dy = (Math.abs(animatedImage.getRegionHeight()) * (scaleY - 1.0f))/2;
			updatedY -= dy;
		}
		return updatedY;
	}
}
