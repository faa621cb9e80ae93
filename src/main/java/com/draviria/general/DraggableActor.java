/*
 * Lets the player drag a grid actor. touchDown records where inside the actor it was grabbed and
 * fades it to half opacity. Each touchDragged turns the pointer movement into a new stage
 * position, rejects positions outside the 32-cell map or cells that the subclass's moveable()
 * refuses, and otherwise moves the actor there at once. Final placement on release is left to
 * subclasses through Draggable.placeActor.
 */
package com.draviria.general;

import com.badlogic.gdx.math.Vector2;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.ui.CustomMoveTo;

public abstract class DraggableActor<T extends MarketItem> extends AnimatedActor<T> implements Draggable {

	/**
	 * Grab point in actor space, kept so the same spot on the actor stays under the finger while
	 * dragging.
	 */
	public float offsetX;
	public float offsetY;
	
	/**
	 * Cleared on each new touch; nothing shown here sets it again.
	 */
	public boolean overlaps = false;
	
	public DraggableActor(String name, GameAssetManager.TextureAsset asset, int mapX, int mapY, T marketObj) {
		super(name,asset,mapX,mapY,marketObj);
	}
	
	public DraggableActor(String name, GameAssetManager.TextureAsset asset, int mapX, int mapY) {
		super(name,asset,mapX,mapY);
	}
	
	public DraggableActor(String name, GameAssetManager.TextureAsset asset) {
		super(name,asset);
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		this.offsetX = x;
		this.offsetY = y;
		this.fadeOut();
		this.overlaps = false;
		return super.touchDown(x, y, pointer);
	}

	@Override
	public void touchDragged(float x, float y, int pointer) {
		// Move the Actor by (touchX - offsetX)
		float xTranslate = x - offsetX;
		float yTranslate = y - offsetY;
		
		Vector2 position = getNewPosition(xTranslate, yTranslate);
		Vector2 mapCoordinates = getMapCoordinates(position.x, position.y);

		// Stay inside the 32x32 tile map
		if(mapCoordinates.x < 0 || mapCoordinates.y < 0 || mapCoordinates.x > 32 - getTilesX() + 1 || mapCoordinates.y > 32 - getTilesY() + 1) {
		} else if (moveable((int)mapCoordinates.x, (int)mapCoordinates.y)) {
			// A zero-duration move action places the actor on the next act step, not in this call.
			this.action(CustomMoveTo.$(position.x, position.y, 0));
		}
	}

	protected Vector2 getNewPosition(float xTranslate, float yTranslate) {
		return  new Vector2(this.x + xTranslate, this.y + yTranslate);
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		super.touchUp(x, y, pointer);
	}
}
