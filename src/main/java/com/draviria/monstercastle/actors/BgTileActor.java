/*
 * Draws one 256×256 castle border tile at a grid cell, shown only where the map cell holds 0, 6 or
 * 7. getNewActor picks one of five themed border textures at random and reuses its cached texture
 * asset, building a new one when none exists.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager.TextureAsset;
import com.draviria.monstercastle.db.MonsterAnimation;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.themes.ThemeAsset;

public class BgTileActor extends CullableActor {

	private static String CASTLE_BORDERS_NAME = FixedGameAsset.CASTLE_BORDERS_NAME;
	public int mapX;
	public int mapY;

	public BgTileActor(int i, int j, TextureAsset asset) {
		super(asset);
		this.mapX = i;
		this.mapY = j;
		// The grid position is scaled by the 256-pixel tile size to get world coordinates.
		this.x  = i*256;
		this.y  = j*256;
		width = 256;
		height = 256;
		touchable = false;
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if(GameStage.Map[mapX][mapY] == 0 || GameStage.Map[mapX][mapY] == 6 || GameStage.Map[mapX][mapY] == 7) {
			super.draw(batch, parentAlpha);
		}
	}
	
	public static BgTileActor getNewActor(int i, int j) {	
		// Gives 1 to 5, the range of border variants requested from the theme.
		int number = MonsterAnimation.random.nextInt(5)+1;
		String borderName = ThemeAsset.getCastleBorderAsset(number).getPath();

		TextureAsset asset = TextureAsset.get(borderName);
		if (asset==null) {
			asset = new TextureAsset(borderName, 0,0,256, 
					256, Format.RGB565,AssetType.GAMEASSET);
		}
		return new BgTileActor(i, j, asset);
	}
}
