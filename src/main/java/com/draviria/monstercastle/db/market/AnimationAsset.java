/*
 * Describes a sprite-sheet animation stored in the animation_assets table. When built with the
 * full constructor, it loads id + ".png" and slices it into frames. The sizeX by sizeY region is
 * split into a frameRows by frameCols grid, and frames are read row by row. Each frame's U and U2
 * texture coordinates are kept alongside it for an Animation played at 0.08 seconds per frame.
 * numberOfFrames and animation are not database columns, so they are set only by that constructor.
 */
package com.draviria.monstercastle.db.market;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.general.Animation;

@DatabaseTable(tableName = "animation_assets")
public class AnimationAsset extends BaseDaoEnabled<AnimationAsset, String>  {

	@DatabaseField
	public String id;

	@DatabaseField
	public int sizeX;
	@DatabaseField
	public int sizeY;
	@DatabaseField
	public int frameCols;
	@DatabaseField
	public int frameRows;
	@DatabaseField
	public boolean walkable = false;
	@DatabaseField
	public float stepSize;
	@DatabaseField
	public float xoffset;
	public int numberOfFrames;

	public Animation animation;
	
	/**
	 * Used by ORMLite to build rows; it leaves animation null and numberOfFrames at zero.
	 */
	public AnimationAsset()
	{
		
	}
	
	public AnimationAsset (String id, int sizeX, int sizeY, int frameCols, int frameRows, boolean walkable, float stepSize, int xOffset)
	{
		this.id = id;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.frameCols = frameCols;
		this.frameRows = frameRows;
		this.walkable = walkable;
		this.stepSize = stepSize;
		this.xoffset = xOffset;
		
		int w = sizeX;
		int h = sizeY;
		Texture walkSheet = new Texture(Gdx.files.internal(id+".png")); 
		TextureRegion tr = new TextureRegion(walkSheet, 0, 0, w, h);
		// Integer division gives the frame size: a 512x256 sheet with 4 columns and 2 rows yields
		// 128x128 frames, and zero columns or rows throws ArithmeticException.
		TextureRegion[][] temp = tr.split(w/frameCols, h/frameRows);
		TextureRegion[] walkFrames = new TextureRegion[frameCols * frameRows];
		Vector2[] UandU2 = new Vector2[frameCols * frameRows];
		int index = 0;
		for(int i = 0; i<frameRows; i++){
			for(int j = 0; j<frameCols; j++){
				UandU2[index] = new Vector2(temp[i][j].getU(), temp[i][j].getU2());
				walkFrames[index++] = temp[i][j]; 
			}
		}
		numberOfFrames = frameCols*frameRows;
		animation = new Animation(0.08f, walkFrames, UandU2);
	}
}
