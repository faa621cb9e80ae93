/*
 * Draws an image backed by a TextureAsset that may still be loading. Once the asset reports
 * loaded, each draw refreshes the region, or the patch when a file name is set, resizes the image
 * to the asset and draws normally. Until then, and only if a loading asset is set, it draws that
 * placeholder tinted gray with a centred spinner actor, and unloads the main asset after more than
 * five seconds of summed frame time.
 */
package com.draviria.general;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.draviria.monstercastle.assets.AnimationAsset;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager.TextureAsset;

public class TextureAssetImage extends Image{

	public String fileName;
	protected boolean assetChanged = false;

	/**
	 * Seconds of frame time summed while waiting; compared against 5 in draw and reset to zero on
	 * each unload.
	 */
	private float lastRetryTime = 0;
	public SpriteAnimator loadingAnimator;
	public TextureAsset asset;
	private TextureAsset loadingAsset;
	private boolean showLoadingAnimator = true;
	/**
	 * Boxed so null means unset; setLoadTextureAsset applies them only when both are non-null.
	 */
	public Integer regionWidth, regionHeight;
	public static final String LOADING_ASSET = "loadingAsset"; 
	public boolean setBatchColor = true;

	
	public TextureAssetImage(){
		super();
	}
	public TextureAssetImage(TextureAsset asset){
		super(asset.getTextureRegion());
		this.asset = asset;
	}
	
	public TextureAssetImage(TextureAsset asset, Scaling scaling, int align, String name){
		super(asset.getTextureRegion(), scaling, align, name);
		this.asset = asset;
	}
		
	
	public void setTextureAsset(TextureAsset asset){
		this.asset = asset;
		assetChanged = true;
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (asset == null || (asset == FixedGameAsset.NULLROOM && getRegion() == null) )
			return;
		if(asset != null && asset.isLoaded()){
			// A non-null fileName switches drawing to the asset's patch instead of its region.
			if (fileName == null)
				setRegion(asset.getTextureRegion());
			else
				this.setPatch(asset.getPatch());
			// Width and height are overwritten from the asset on every loaded draw, so sizes set
			// by callers do not persist.
			setDimensions();
			asset.onDraw();
			super.draw(batch, parentAlpha);
		}
		else {
			TextureAsset loadingAsset = getLoadingAsset();
					if(loadingAsset != null){
						if(setBatchColor)
							batch.setColor(Color.GRAY.r, Color.GRAY.g, Color.GRAY.b, color.a * parentAlpha);
						loadingAsset.syncLoad();
						if(loadingAsset.isLoaded()){
							// Placeholder size fills in only dimensions that are still zero.
							if(width == 0) width = loadingAsset.getWidth();
							if(height == 0) height = loadingAsset.getHeight();
							loadingAsset.onDraw();
							batch.draw(loadingAsset.getTextureRegion(), x, y, width, height);
						}
						batch.setColor(Color.WHITE);
						// Creates the spinner on first need, so its offsets use the width and
						// height at that moment.
						getLoadingAnimator();
						if(showLoadingAnimator){
							loadingAnimator.x = this.x;
							loadingAnimator.y = this.y;
							loadingAnimator.draw(batch, parentAlpha);
						}
						// unload the asset every 5 seconds so that it is requested again
						lastRetryTime += Gdx.graphics.getDeltaTime();
						if(lastRetryTime > 5){
							lastRetryTime = 0;
							asset.unload();
						}
					}
		}
	}
	
	private SpriteAnimator getLoadingAnimator() {
		if(loadingAnimator == null){
			AnimationAsset.LOADING_ASSET.syncLoad();
			// Offsets centre the spinner frame: a 200 by 100 image with a 40 by 40 frame gives
			// offsets 80 and 30.
			loadingAnimator = new SpriteAnimator(LOADING_ASSET, AnimationAsset.LOADING_ASSET, width/2 - AnimationAsset.LOADING_ASSET.frameWidth/2,  height/2 - AnimationAsset.LOADING_ASSET.frameHeight/2);
		}
		return loadingAnimator;
	}
	
	public TextureAsset getLoadingAsset() {
		return loadingAsset;
	}


	public void setDimensions(){
			width = asset.getWidth();
			height = asset.getHeight();
	}
	
	public void setLoadingAsset(TextureAsset loadingAsset) {
		this.loadingAsset = loadingAsset;
	}	
	public void setRegionHeight(int regionHeight) {
		this.regionHeight = regionHeight;
	}
	public void setRegionWidth(int regionWidth) {
		this.regionWidth = regionWidth;
	}
	public void setTextureFile(String fileName){
		// For example "menu" becomes ui/NewFixedAsset/menu.png, which is then fetched with sync
		// false.
		this.fileName = "ui/NewFixedAsset/" + fileName + ".png";
		setLoadTextureAsset(false);
	}
	
	public void setLoadTextureAsset(boolean sync){
		TextureAsset tAsset = TextureAsset.getTextureAsset(fileName, sync);
		if(regionHeight != null && regionWidth != null)
			tAsset.setRegion(regionWidth, regionHeight);
		asset = tAsset;
	}

	public void showLoadingAnimator(boolean showLoadingAnimator) {
		this.showLoadingAnimator = showLoadingAnimator;
	}
	
}
