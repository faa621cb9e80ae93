/*
 * Draws an image only when its bounds overlap the zoomed camera view on the game stage, and always
 * draws it on any other stage. It records whether it was drawn, both on itself and, cumulatively,
 * on its shared asset.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Scaling;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.stage.GameStage;

public class CullableActor extends TextureAssetImage {
	/**
	 * These static rectangles are reused by every instance on each draw to avoid allocations, so
	 * draw calls must not interleave across threads.
	 */
	public static Rectangle camRect = new Rectangle();
	private static Rectangle actorRect = new Rectangle();

	protected boolean drawn;
	public CullableActor(GameAssetManager.TextureAsset textureAsset) {
		super(textureAsset);
	}
	
	public CullableActor(GameAssetManager.TextureAsset textureAsset, Scaling scaling,
			int align, String actorName) {
		super(textureAsset, scaling, align, actorName);
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (stage instanceof GameStage) {
			OrthographicCamera cam = (OrthographicCamera) stage.getCamera();
			// The view is centred on the camera and scaled by zoom. For example, at position (400,
			// 240), zoom 2 and an 800×480 viewport, the rectangle is (-400, -240) with size
			// 1600×960.
			camRect.set(cam.position.x - cam.zoom * cam.viewportWidth / 2, cam.position.y - cam.zoom * cam.viewportHeight / 2, cam.zoom * cam.viewportWidth, cam.zoom * cam.viewportHeight);
			actorRect.set(x, y, width, height);
        	if (camRect.overlaps(actorRect)) {
        		super.draw(batch, parentAlpha);
        		drawn = true;
        	}
        	else 
        		drawn = false;
		}
		else {
        	super.draw(batch, parentAlpha);
        	drawn = true;
		}
		// The asset's flag is an OR: once any actor sharing the asset draws it, this line does not
		// set it back to false.
		asset.drawn = asset.drawn || drawn == true ? true : false;
	}
}
