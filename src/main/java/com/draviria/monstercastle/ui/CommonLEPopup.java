/*
 * Shows a popup announcing a limited-edition item, with a title, a description and a banner image
 * cropped to a region. The constructors only store values. update checks that the image path
 * resolves, fills the image and labels, records the asset id string in preferences and then shows
 * the popup. The close button hides it, and the start-breeding button pans to the romance room,
 * scrolling the market to its item if panning fails.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GamePreference;
import com.draviria.general.GameSound;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.stage.GameStage;

public class CommonLEPopup extends Popup implements IClickListener {
	private static final String CLOSE 						= "close";
	private static final String LIMITED_EDITION_IMAGE 		= "leimage";
	private static final String DESCRIPTION 				= "description";
	private static final String TITLE 				        = "title";
	private static final String START_BREEDING 	            = "startbreeding";
	private static final String SHOP				        = "shop";
	private static final int 	DEFAULT_REGION_WIDTH		=	415;
	private static final int 	DEFAULT_REGION_HEIGHT		=	213;
	private TextureAssetImage image 	= null;
	private String imagePath;
	private int regionWidth; 
	private int regionHeight;
	private String description;
	private String title;
	/**
	 * Texture for the banner, created in update with the region size applied.
	 */
	public GameAssetManager.TextureAsset tAsset;
	private String id;
	public static final String NEW_ASSET_STRING = "new_asset_";
		
	/**
	 * The arguments run title, desc, layoutName; the shorter constructor takes layoutName before
	 * desc and reorders them when it forwards.
	 */
	public CommonLEPopup (String assetIdString, String title, String desc, String layoutName, String imagePathParam, int regionWidth, int regionHeight) {
		super (FixedGameAsset.NEW_SKIN, layoutName, FixedGameAsset.LEVEL_UP_POPUP, "limitededitionpopup");
        setListener (this);
        this.id = assetIdString;
        this.imagePath = imagePathParam;
        this.regionWidth = regionWidth;
        this.regionHeight = regionHeight;
        this.description = desc;
        this.title =title;
    }
	
	/**
	 * Uses the default 415 by 213 image region.
	 */
	public CommonLEPopup (String assetIdString, String title, String layoutName, String desc, String imagePathParam) {
		this(assetIdString, title, desc, layoutName, imagePathParam, DEFAULT_REGION_WIDTH, DEFAULT_REGION_HEIGHT);
    }
	
	@Override
    protected void setDimensions() {
        pad (0);
        width = Config.CONGRATS_POPUP_WIDTH;
        height = Config.NURSERY_JAM_POPUP_HEIGHT;
        resetCoordinates();
    }

	/**
	 * Returns false without showing when the image path does not resolve or the loaded texture is
	 * null.
	 */
	protected boolean update () {
    	if (!GameAssetManager.assetManager.resolve(imagePath)) {
    		return false;
    	}
		replaceLabelTextResizing(TITLE, title, "bold_32", FixedGameAsset.NEW_SKIN);
    	Cell leImageCell 	= getCell (LIMITED_EDITION_IMAGE);
		if (leImageCell != null) {
			tAsset = GameAssetManager.TextureAsset.getTextureAsset(imagePath, true);
			tAsset.setRegion(regionWidth, regionHeight);
			// If the texture is not loaded yet, the cell keeps its layout widget and the popup
			// still shows.
			if (tAsset.isLoaded()) {
				if (tAsset.getTexture() == null) {
		    		return false;
				}
				image  = new TextureAssetImage(tAsset);
				leImageCell.setWidget(image);
			}
		}
		Table firstDayTable = (Table) getCell ("firstDayStack").getWidget();
		firstDayTable.visible = true;
		replaceLabelAlignCenter(DESCRIPTION, description);
	    // Stores "true" under the asset id string, giving other code a preference key that marks
	    // this popup as shown.
	    if (id != null) {
	    	GamePreference.getPreferences().putString(id, "true");
	    }
		show ();
        return true;
    } 

	@Override
	public void click (String buttonName) {
		if (isShown) {
			if (buttonName.equals(CLOSE)) {
				GameSound.getSound ("TAP").playSound();
				hide ();
			} 
			else if (buttonName.equals (START_BREEDING)) {
				GameSound.getSound ("TAP").playSound();
				// Scrolls the market only if panning to the romance room fails; the popup hides
				// either way.
				if (!GameStage.panToRomanceRoom())
					MarketTable.scrollToRomanceRoomMarketItem ();
				hide();
			}
		}
	}
}
