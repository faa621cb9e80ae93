/*
 * Represents a game object on a grid whose cells are 256 stage units square, and converts between
 * map cells, stage coordinates and screen pixels. Its size comes from the attached market item's
 * tile counts, or from the texture when there is no item. Screen positions are found by adding
 * each parent's scale and offset up the actor tree, then projecting through the camera of
 * GameStage.gameStage. It also toggles touch and visibility, runs fade actions, and reports
 * whether an actor is attached and visible through all its ancestors. The game-server callbacks
 * are left empty for subclasses to override.
 */
package com.draviria.general;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Scaling;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.monstercastle.actors.CullableActor;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.ui.CustomFadeIn;
import com.draviria.monstercastle.ui.CustomFadeto;

public class BaseActor<T extends MarketItem> extends CullableActor implements GameServerNotifier {
	/**
	 * Grid cell of the bottom-left corner; the stage x and y are always derived from these by
	 * multiplying by 256.
	 */
	public int mapX;
	public int mapY;
	public T marketObj;
	public AssetState state;
	public String source;
	public long elapsedTime = 0;
	public String id;
	
	/**
	 * Size is fixed before position: a 2x3-tile market item gives 512x768, and map cell (3,4)
	 * gives stage position (768,1024). The item is stored only after sizing, which reads the
	 * parameter directly.
	 */
	public BaseActor(String name, GameAssetManager.TextureAsset asset, int mapX, int mapY, T marketObj) {
		super(asset, Scaling.stretch, 8, name);
		id  = name;
		this.asset = asset;
		this.touchable = true;
		this.mapX = mapX;
		this.mapY = mapY;
		// With no market item, the texture's own size is used instead of a tile multiple.
		if(marketObj != null) {
			this.width = marketObj.asset.numTilesX * 256;
			this.height = marketObj.asset.numTilesY * 256;
		}
		else {
			this.width = asset.getWidth();
			this.height = asset.getHeight();
		}
		Vector2 stageCoordinates = getStageCoordinates(mapX,mapY);
		this.x = stageCoordinates.x;
		this.y = stageCoordinates.y;
		
		
		this.marketObj = marketObj;
	
	}
	public BaseActor(String name, GameAssetManager.TextureAsset asset) {
		this(name,asset,0,0,null);
	}
	public BaseActor(String name, GameAssetManager.TextureAsset asset, int mapX, int mapY) {
		this(name,asset,mapX,mapY,null);
	}
	/**
	 * Returning true claims the touch, so this actor goes on to receive the drag and release
	 * events for that pointer.
	 */
	@Override
	public boolean touchDown(float x, float y, int pointer) {
		return true;
	}
	
    /**
     * Gives fractional cells, e.g. stage (640,300) becomes (2.5,1.17); callers cast to int to pick
     * a cell.
     */
    public Vector2 getMapCoordinates( float stageX, float stageY) {
    	return new Vector2(stageX / 256, stageY / 256);
    }
    
    public Vector2 getStageCoordinates( int mapX, int mapY) {
    	return new Vector2(mapX * 256, mapY * 256);
    }
    
    /**
     * Converts coordinates relative to the {@link Actor} to stage coordinates. Each actor has an actor space coordinate system
     * where 0,0 is the bottom left and its width and height.
     * 
     * @param x the x coordinate in actor space.
     * @param y the y coordinate in actor space.
     */
    protected Vector2 toStageCoordinates (float x, float y) {
        Vector3 point = new Vector3(x, y, 0);

        Actor actor = parent;

        // Walk up the parent chain, applying each parent's scale and offset.
        while (actor != null) {
            if (actor != null) {
                point.x *= actor.scaleX;
                point.y *= actor.scaleY;
            }

            point.x += actor.x;
            point.y += actor.y;
            actor = actor.parent;
        }

        return new Vector2(point.x, point.y);
    }
    
    /**
     * Converts through the parent chain first, then projects through the shared GameStage camera,
     * so the result depends on the current zoom and pan.
     */
    public Vector2 toScreenCoordinates (float stageX, float stageY) {
    	Vector2 point = toStageCoordinates(stageX, stageY);
        Vector3 point3 = new Vector3(point.x, point.y, 0);
        GameStage.gameStage.getCamera().project(point3);
        return new Vector2(point3.x,point3.y);
    }
    
    public Vector2 toStageCoordinatesBottomLeft() {
    	return toStageCoordinates(this.x,this.y);
    }

    /**
     * RIGHTCENTER gives the midpoint of the right edge; any other value, including null-free
     * defaults, falls back to the top-center point.
     */
    public Vector2 toScreenCoordinates (RelativePosition position) {
    	Vector2 point;
    	switch (position) {
		case RIGHTCENTER:
			point = toScreenCoordinatesRightCenter();
			break;
		default:
			point = toScreenCoordinatesTopCenter();
		}
    	return point;
    }
    
    private Vector2 toScreenCoordinatesRightCenter() {
    	return toScreenCoordinates(this.x+this.width, this.y+(this.height / 2));
    }
    
    private Vector2 toScreenCoordinatesTopCenter() {
    	return toScreenCoordinates(this.x+(this.width / 2), this.y+(this.height));
    }
    public void tap(int count) {
    }
    
    /**
     * The stage position is recomputed from the new cell right away, with no animation.
     */
    public void updatePosition(int mapX, int mapY) {
    	this.mapX = mapX;
			this.mapY = mapY;
    	Vector2 stageCoordinates = getStageCoordinates(this.mapX,this.mapY);
			this.x = stageCoordinates.x;
			this.y = stageCoordinates.y;
    }
    
    /**
     * Hiding also stops touch, so a deactivated actor neither draws nor takes input until
     * activate() is called.
     */
    public void deactivate() {
		this.touchable = false;
		this.visible = false;
	}
    
	public void activate() {
		this.touchable = true;
		this.visible = true;
	}
	
	public void fadeIn() {
		this.action(CustomFadeIn.$(0.05f));
	}
	
	public void fadeOut() {
		this.action(CustomFadeto.$(0.5f, 0.05f));
	}
	
	public void setTransparent() {
		this.action(CustomFadeto.$(0.0f, 0.0f));
	}

	public T getMarketObj() {
		return marketObj;
	}
	public void setMarketObj(T marketObj) {
		this.marketObj = marketObj;
	}
	

	/**
	 * Returns 0 when no market item is attached, which widens the drag bounds used by
	 * DraggableActor.
	 */
	public int getTilesX() {
		return (marketObj != null) ? marketObj.asset.numTilesX : 0;
	}
	public int getTilesY() {
		return (marketObj != null) ? marketObj.asset.numTilesY : 0;
	}
	
	/**
	 * Sizing is recomputed with the same rule the constructor uses, so it follows a market item
	 * replaced through setMarketObj.
	 */
	@Override
	public void setDimensions() {
		this.width = getWidth();
		this.height = getHeight();
	}
	
	private float getHeight() {
		return (this.marketObj != null) ? marketObj.asset.numTilesY * 256 : this.asset.height;
	}
	
	private float getWidth() {
		return (this.marketObj != null) ? marketObj.asset.numTilesX * 256 : this.asset.width;
	}
	
	public String display() {
		return "BaseActor: " + name + "x = " + mapX + "y = " + mapY;
	}
	
	/**
	 * Walks up the parents recursively: the result is true only if this actor and every ancestor
	 * are visible and the top ancestor has a stage. A null actor, or a visible one with no parent
	 * and no stage, gives false.
	 */
	public static boolean isVisibleOnScreen (Actor actor) {
		boolean visible = false;
		if(actor == null) {
			return visible;
		}
		if(!actor.visible) {
			visible = actor.visible;
			return visible;
		}
		else if(actor.parent != null) {
			visible = isVisibleOnScreen(actor.parent);
		}
		else if(actor.getStage() != null) {
			visible = true;
		}
		return visible;
	}
	
	@Override
	public void onGameServerRequestFailure() {
	}
	@Override
	public void onGameServerResponse(GameResponse response) {
	}

	/**
	 * Leaves the URL unchanged; subclasses can override it to add their own identifier.
	 */
	@Override
	public String updateUserAssetIdInUrl(String url) {
		return url;
	}
	
	public void setSource(String source) {
		this.source = source;
	}

	public String getId() {
		return id;
	}
}
